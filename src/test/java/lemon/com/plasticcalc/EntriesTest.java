/*
 * Robolectric tests of logging plastic in MainActivity: adding an entry through the add button's
 * popup, moving to another day in the calendar dialog, and deleting through a confirmation dialog.
 * Each check reads back four sums (the user's total, the overall total, and the per-day values for
 * the user and for everyone) along with the entry node, the Realm record and the RecyclerView.
 * Days are formatted as yyyy-MM-dd from the device calendar, the form the tests expect in entry
 * dates and daily sum paths.
 */
package lemon.com.plasticcalc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.widget.CalendarView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.firebase.database.FirebaseDatabase;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import io.realm.Realm;

import java.lang.reflect.Field;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Map;

public class EntriesTest extends AppTestBase {
    static final String TODAY = day(0);

    /**
     * Moves today back by daysAgo on the default calendar before formatting, so daysAgo 1 gives
     * the previous day even across a month or year boundary.
     */
    static String day(int daysAgo) {
        Calendar calendar = Calendar.getInstance();
        calendar.add(Calendar.DATE, -daysAgo);
        return new SimpleDateFormat("yyyy-MM-dd").format(calendar.getTime());
    }

    static void add(MainActivity main, String item) {
        main.findViewById(R.id.add_btn).performClick();
        idle();
        // The popup item is matched by its full title, which carries the weight the app takes from
        // it.
        clickPopupItem(item);
    }

    static RecyclerView list(MainActivity main) {
        return main.findViewById(R.id.today_added_rv);
    }

    @Test
    public void addEntrySavesItAndAddsItsWeightToTheFourSums() {
        MainActivity main = signedInMain();
        add(main, "330 ml bottle - 14.31 g");

        // Exactly one entry sits under the user's node; its generated key is also stored inside it
        // as key.
        Map<?, ?> entries = (Map<?, ?>) value("Entries/" + uid());
        assertEquals(1, entries.size());
        Map<?, ?> entry = (Map<?, ?>) entries.values().iterator().next();
        assertEquals("330 ml bottle - 14.31 g", entry.get("label"));
        assertEquals(TODAY, entry.get("date"));
        assertEquals(14.31, value("User sum/" + uid()));
        assertEquals(14.31, value("Total sum"));
        assertEquals(14.31, value("Daily User Sums/" + uid() + "/" + TODAY));
        assertEquals(14.31, value("Daily Sums/" + TODAY));
        // The Realm record keeps the entry's key and one flag per sum, and all four are set once
        // each sum update is confirmed.
        EntryRealmModel model = Realm.getDefaultInstance().where(EntryRealmModel.class).findFirst();
        assertEquals(entry.get("key"), model.getKey());
        assertTrue(model.isUserSumUpdated() && model.isTotalSumUpdated()
                && model.isDailyUserSumsUpdated() && model.isDailySumsUpdated());
        assertEquals(1, list(main).getAdapter().getItemCount());
        assertTrue(shows(list(main), "330 ml bottle - 14.31 g"));
    }

    @Test
    public void weightIsTheLastDecimalNumberOfTheTitle() {
        add(signedInMain(), "1.5 l bottle - 38.20 g");
        // The title holds two decimals, 1.5 and 38.20; the total of 38.2 shows the later one was
        // taken.
        assertEquals(38.2, value("Total sum"));
    }

    /** Picks a day in the calendar dialog, as a tap on that day would. */
    static void pickDay(MainActivity main, int daysAgo) throws Exception {
        main.findViewById(R.id.calendar_button).performClick();
        idle();
        CalendarView calendarView = ShadowDialog.getLatestDialog().findViewById(R.id.calendarView);
        // CalendarView hands its work to an inner picker that keeps the date-change listener in a
        // private field; calling that listener directly plays a tap on the chosen day.
        Field delegate = CalendarView.class.getDeclaredField("mDelegate");
        delegate.setAccessible(true);
        Object picker = delegate.get(calendarView);
        Field listener = picker.getClass().getDeclaredField("mOnDateChangeListener");
        listener.setAccessible(true);
        // The month is reduced by one because Calendar months count from 0, so a month of 03 is
        // passed as 2.
        String[] day = day(daysAgo).split("-");
        ((CalendarView.OnDateChangeListener) listener.get(picker)).onSelectedDayChange(calendarView,
                Integer.parseInt(day[0]), Integer.parseInt(day[1]) - 1, Integer.parseInt(day[2]));
        idle();
    }

    @Test
    public void anotherDayShowsItsOwnEntriesAndTakesNewOnes() throws Exception {
        MainActivity main = signedInMain();
        add(main, "330 ml bottle - 14.31 g");
        pickDay(main, 1);
        assertEquals(day(1), ((TextView) main.findViewById(R.id.add_plastic_tv)).getText().toString());
        // The day before has no entries, so the label shows that day and the list empties.
        assertEquals(0, list(main).getAdapter().getItemCount());

        add(main, "Plastic bag - 5.50 g");
        // An entry added while that day is picked goes into that day's sums.
        assertEquals(5.5, value("Daily Sums/" + day(1)));
        assertEquals(1, list(main).getAdapter().getItemCount());
        pickDay(main, 0);
        assertEquals(1, list(main).getAdapter().getItemCount());
        assertTrue(shows(list(main), "330 ml bottle - 14.31 g"));
    }

    @Test
    public void offlineTheCalendarGivesAToast() {
        MainActivity main = signedInMain();
        // Offline, the calendar button shows calendar_warning instead of opening the dialog.
        FirebaseDatabase.getInstance().goOffline();
        idle();
        main.findViewById(R.id.calendar_button).performClick();
        assertEquals(main.getString(R.string.calendar_warning), ShadowToast.getTextOfLatestToast());
    }

    static void clickDelete(MainActivity main) {
        // Uses the first visible row, so the RecyclerView must already be laid out with at least
        // one child.
        list(main).getChildAt(0).findViewById(R.id.delete_entry_button).performClick();
        idle();
    }

    static void deleteFirstEntry(MainActivity main) {
        clickDelete(main);
        ShadowDialog.getLatestDialog().findViewById(R.id.yesDelete).performClick();
        idle();
    }

    static double number(String path) {
        // A sum may come back as a Long or a Double, so it is read through Number.
        return ((Number) value(path)).doubleValue();
    }

    static void assertSums(double expected) {
        // The 1e-9 tolerance absorbs floating-point error from repeated adding and subtracting,
        // e.g. 16.5 minus 5.5 twice.
        assertEquals(expected, number("User sum/" + uid()), 1e-9);
        assertEquals(expected, number("Total sum"), 1e-9);
        assertEquals(expected, number("Daily User Sums/" + uid() + "/" + TODAY), 1e-9);
        assertEquals(expected, number("Daily Sums/" + TODAY), 1e-9);
    }

    @Test
    public void deleteRemovesTheEntryAndTakesItsWeightOffTheSums() {
        MainActivity main = signedInMain();
        add(main, "330 ml bottle - 14.31 g");
        add(main, "600 ml bottle - 19.71 g");
        deleteFirstEntry(main);

        assertEquals(1, ((Map<?, ?>) value("Entries/" + uid())).size());
        // Deleting the first row took off 14.31, leaving 19.71 in every sum.
        assertSums(19.71);
        assertEquals(1, list(main).getAdapter().getItemCount());
        assertTrue(shows(list(main), "600 ml bottle - 19.71 g"));
    }

    /** The database gives a whole number back as a Long: 5.5 + 5.5 is read as 11. */
    @Test
    public void sumsThatReachAWholeNumberStillAddAndSubtract() {
        MainActivity main = signedInMain();
        add(main, "Plastic bag - 5.50 g");
        add(main, "Plastic bag - 5.50 g");
        add(main, "Plastic bag - 5.50 g");
        // On the way to 16.5 the sums pass through 11, which the database returns as a Long.
        assertSums(16.5);

        deleteFirstEntry(main);
        deleteFirstEntry(main);
        assertSums(5.5);
    }

    @Test
    public void cancelOrOfflineKeepsTheEntry() {
        MainActivity main = signedInMain();
        add(main, "330 ml bottle - 14.31 g");
        clickDelete(main);
        Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(R.id.cancelDelete).performClick();
        idle();
        // Cancel only closes the dialog.
        assertTrue(!dialog.isShowing());

        FirebaseDatabase.getInstance().goOffline();
        idle();
        clickDelete(main);
        // Offline, the delete button shows delete_warning instead of the dialog, and the entry,
        // the total and the row all stay.
        assertEquals(main.getString(R.string.delete_warning), ShadowToast.getTextOfLatestToast());
        assertEquals(1, ((Map<?, ?>) value("Entries/" + uid())).size());
        assertEquals(14.31, value("Total sum"));
        assertEquals(1, list(main).getAdapter().getItemCount());
    }
}
