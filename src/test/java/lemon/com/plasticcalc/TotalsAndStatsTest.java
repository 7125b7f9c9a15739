/*
 * Checks through Robolectric how MainActivity shows plastic totals and the stats chart from values
 * written with set. Each test opens the main screen with AppTestBase helpers, writes values, lets
 * the app catch up with idle and then reads the views: the total texts, the first data set of the
 * LineChart, its x-axis labels and its marker. statsScreen seeds the daily sums and moves the
 * pager to its third page. From there the range spinner and the all-users radio button change what
 * the chart shows.
 */
package lemon.com.plasticcalc;

import static lemon.com.plasticcalc.EntriesTest.day;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.formatter.ValueFormatter;
import com.github.mikephil.charting.interfaces.datasets.ILineDataSet;
import com.google.firebase.auth.FirebaseAuth;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.text.SimpleDateFormat;

public class TotalsAndStatsTest extends AppTestBase {

    /**
     * Also used by other tests; returns what the TextView shows as a String.
     */
    static String text(MainActivity main, int id) {
        return ((TextView) main.findViewById(id)).getText().toString();
    }

    @Test
    public void totalsAreRoundedToTwoPlacesAndZeroWhenMissing() {
        MainActivity main = signedInMain();
        // Before anything is written, each total shows 0.0 rather than an empty string.
        assertEquals("0.0", text(main, R.id.currentUserPlasticAmount));
        assertEquals("0.0", text(main, R.id.allUsersAmount));
        set("User sum/" + uid(), 3.14159);
        set("Total sum", 7.456);
        // Totals are rounded to two places: 3.14159 shows as 3.14 and 7.456 as 7.46, and no idle
        // call is needed between the write and the read.
        assertEquals("3.14", text(main, R.id.currentUserPlasticAmount));
        assertEquals("7.46", text(main, R.id.allUsersAmount));
    }

    /**
     * Seeds four sums: day(1) and day(3) fall inside the seven-point chart, day(40) only inside
     * the widest range, and the everybody sum only at day(1).
     */
    static MainActivity statsScreen() {
        MainActivity main = signedInMain();
        set("Daily User Sums/" + uid() + "/" + day(1), 5.0);
        set("Daily User Sums/" + uid() + "/" + day(3), 2.5);
        set("Daily User Sums/" + uid() + "/" + day(40), 1.0);
        set("Daily Sums/" + day(1), 9.0);
        ((ViewPager) main.findViewById(R.id.main_tabs_pager)).setCurrentItem(2);
        idle();
        return main;
    }

    /**
     * Only the first data set is read; getData is null until the chart is first filled, so calling
     * this earlier throws.
     */
    static ILineDataSet shown(MainActivity main) {
        return ((LineChart) main.findViewById(R.id.yourGraph)).getData().getDataSetByIndex(0);
    }

    static String label(MainActivity main, int x) {
        ValueFormatter formatter = ((LineChart) main.findViewById(R.id.yourGraph)).getXAxis().getValueFormatter();
        return formatter.getFormattedValue(x);
    }

    @Test
    public void statsChartTheLastSevenDaysByWeekday() throws Exception {
        MainActivity main = statsScreen();
        ILineDataSet set = shown(main);
        // The seven points end with day(1): index 6 holds its 5.0, index 4 holds the 2.5 of
        // day(3), and index 5, a day with no sum, charts 0.
        assertEquals(7, set.getEntryCount());
        assertEquals(5.0f, set.getEntryForIndex(6).getY(), 0);
        assertEquals(2.5f, set.getEntryForIndex(4).getY(), 0);
        assertEquals(0f, set.getEntryForIndex(5).getY(), 0);
        // The last point's x label is day(1)'s short weekday name in the default locale.
        assertEquals(new SimpleDateFormat("EE").format(new SimpleDateFormat("yyyy-MM-dd").parse(day(1))), label(main, 6));

        LineChart chart = main.findViewById(R.id.yourGraph);
        long now = SystemClock.uptimeMillis();
        // A tap at the right edge picks the last point (in the chart stub, round(width / width ×
        // 6) = 6), and the marker then reads its 5.0 g.
        chart.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, chart.getWidth(), 10, 0));
        chart.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, chart.getWidth(), 10, 0));
        assertEquals("5.0 g", ((TextView) chart.getMarker().findViewById(R.id.tvContent)).getText().toString());
    }

    @Test
    public void otherRangesAndEverybodysSums() throws Exception {
        MainActivity main = statsScreen();
        Spinner spinner = main.findViewById(R.id.stats_spinner);
        // Spinner position 1 charts 30 points, and the last one is labelled with day(1) as
        // month/day.
        spinner.setSelection(1);
        idle();
        assertEquals(30, shown(main).getEntryCount());
        assertEquals(day(1).substring(5).replace('-', '/'), label(main, 29));

        // Position 4 gives 40 points here, reaching back to day(40), whose 1.0 is the first point.
        spinner.setSelection(4);
        idle();
        assertEquals(40, shown(main).getEntryCount());
        assertEquals(1.0f, shown(main).getEntryForIndex(0).getY(), 0);

        // The all-users radio button switches the line to the Daily Sums, whose last point is
        // everybody's 9.0 for day(1).
        main.findViewById(R.id.radio_all_user_stats).performClick();
        idle();
        assertEquals(9.0f, shown(main).getEntryForIndex(shown(main).getEntryCount() - 1).getY(), 0);
    }

    @Test
    public void inTheBackgroundTheTabsStopListeningAndCatchUpOnReturn() {
        FirebaseAuth.getInstance().signInAnonymously();
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity main = controller.get();
        ((ViewPager) main.findViewById(R.id.main_tabs_pager)).setCurrentItem(1);
        idle();
        // Writes made while the activity is stopped must not reach the screen: the list stays
        // empty, the total stays at 0.0 and the chart has no data.
        controller.pause().stop();
        set("Entries/" + uid() + "/-k", new PlasticEntry(day(0), 5.5, "-k", "Plastic bag - 5.50 g").toMap());
        set("Total sum", 7.0);
        set("Daily User Sums/" + uid() + "/" + day(1), 5.0);
        assertEquals(0, EntriesTest.list(main).getAdapter().getItemCount());
        assertEquals("0.0", text(main, R.id.allUsersAmount));
        assertNull(((LineChart) main.findViewById(R.id.yourGraph)).getData());

        // After start and resume the screens read the data again and show all three writes.
        controller.start().resume();
        idle();
        assertEquals(1, EntriesTest.list(main).getAdapter().getItemCount());
        assertEquals("7.0", text(main, R.id.allUsersAmount));
        assertEquals(5.0f, shown(main).getEntryForIndex(0).getY(), 0);
    }
}
