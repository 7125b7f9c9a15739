/*
 * Stand-in for MPAndroidChart (com.github.PhilJay:MPAndroidChart), which the registry does not serve:
 * a chart view that keeps what it is given and draws it plainly, a line through the points.
 * A tap on the chart shows the marker for the nearest point.
 */
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.github.mikephil.charting.components.Description;
import com.github.mikephil.charting.components.MarkerView;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.interfaces.datasets.ILineDataSet;

public abstract class Chart<T extends LineData> extends View {
    private final XAxis xAxis = new XAxis();
    private final Description description = new Description();
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private T data;
    private MarkerView marker;
    private Entry highlighted;
    private boolean touchEnabled = true;

    public Chart(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public XAxis getXAxis() {
        return xAxis;
    }

    public Description getDescription() {
        return description;
    }

    public void setTouchEnabled(boolean enabled) {
        touchEnabled = enabled;
    }

    public void setMarker(MarkerView marker) {
        this.marker = marker;
        marker.setChartView(this);
    }

    public MarkerView getMarker() {
        return marker;
    }

    public void setData(T data) {
        this.data = data;
        highlighted = null;
    }

    public T getData() {
        return data;
    }

    public void notifyDataSetChanged() {
        requestLayout();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int count = data == null ? 0 : data.getDataSetByIndex(0).getEntryCount();
        if (!touchEnabled || count == 0 || marker == null) {
            return false;
        }
        if (event.getAction() == MotionEvent.ACTION_UP) {
            // Unlike MPAndroidChart, which finds the value nearest the touch through its axis
            // transform, this stub spreads the points evenly across the width and ignores their x
            // values. With seven points, a tap at the right edge gives round(1 × 6) = 6, the last
            // point.
            int index = Math.round(event.getX() / Math.max(1, getWidth()) * (count - 1));
            highlighted = data.getDataSetByIndex(0).getEntryForIndex(Math.max(0, Math.min(count - 1, index)));
            marker.refreshContent(highlighted, new Highlight());
            invalidate();
        }
        return true;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        paint.setColor(Color.DKGRAY);
        paint.setTextSize(20);
        canvas.drawText(description.getText(), 8, getHeight() - 8, paint);
        if (data == null) {
            return;
        }
        // Only the first data set is drawn, on a y range that starts at zero and whose top is at
        // least 1.
        ILineDataSet set = data.getDataSetByIndex(0);
        float max = 1;
        for (int i = 0; i < set.getEntryCount(); i++) {
            max = Math.max(max, set.getEntryForIndex(i).getY());
        }
        paint.setColor(set.getColor());
        paint.setStrokeWidth(set.getLineWidth());
        float previousX = 0, previousY = 0;
        for (int i = 0; i < set.getEntryCount(); i++) {
            Entry entry = set.getEntryForIndex(i);
            float x = set.getEntryCount() == 1 ? getWidth() / 2f : i * getWidth() / (set.getEntryCount() - 1f);
            float y = (getHeight() - 48) * (1 - entry.getY() / max) + 8;
            if (i > 0) {
                canvas.drawLine(previousX, previousY, x, y, paint);
            }
            if (entry == highlighted) {
                marker.draw(canvas, x, y);
            }
            previousX = x;
            previousY = y;
        }
    }
}
