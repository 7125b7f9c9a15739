/*
 * Chart marker that shows the highlighted point's value in grams. Every override except
 * refreshContent only passes the call on to MarkerView. refreshContent writes the entry's y value
 * into the tvContent text view from the given layout, so a point with y 12.5 reads "12.5 g".
 */
package lemon.com.plasticcalc;

import android.content.Context;
import android.graphics.Canvas;
import android.widget.TextView;

import com.github.mikephil.charting.charts.Chart;
import com.github.mikephil.charting.components.MarkerView;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.utils.MPPointF;

public class MyCustomMarkerView extends MarkerView {

    private TextView textViewContent;

    public MyCustomMarkerView(Context context, int layoutResource) {
        super(context, layoutResource);

        // The layout passed to the constructor must contain a TextView with id tvContent;
        // refreshContent writes into it.
        textViewContent = findViewById(R.id.tvContent);
    }

    @Override
    public void setOffset(MPPointF offset) {
        super.setOffset(offset);
    }

    @Override
    public void setOffset(float offsetX, float offsetY) {
        super.setOffset(offsetX, offsetY);
    }

    @Override
    public MPPointF getOffset() {
        return super.getOffset();
    }

    @Override
    public void setChartView(Chart chart) {
        super.setChartView(chart);
    }

    @Override
    public Chart getChartView() {
        return super.getChartView();
    }

    @Override
    public MPPointF getOffsetForDrawingAtPoint(float posX, float posY) {
        return super.getOffsetForDrawingAtPoint(posX, posY);
    }

    @Override
    public void refreshContent(Entry entry, Highlight highlight) {
        super.refreshContent(entry, highlight);

        // The float is turned into text by string concatenation, so 40.0 shows as "40.0 g".
        textViewContent.setText(entry.getY() + " g");
    }

    @Override
    public void draw(Canvas canvas, float posX, float posY) {
        super.draw(canvas, posX, posY);
    }
}
