/*
 * Drives the calendar screen under Robolectric against the test's server: each test calls logIn,
 * opens the screen from the home page or the drawer, then clicks days, dialogs and arrows and
 * checks the drawables and markers that the grid cells show. The helpers hide the waiting: shown
 * and reloadAfter wait for the month's data-set stamp in the calendar's extra data to appear or
 * change, then idle the main looper, so assertions see the redrawn grid. The calendar data is
 * saved before each test and restored after it, and tests that stop the server or replace its
 * handlers start a fresh server in finally.
 */
package app.alert.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import com.google.gson.JsonElement;
import com.google.gson.JsonParser;

import hirondelle.date4j.DateTime;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.IOException;
import java.time.Duration;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.Function;

import app.adapters.CalendarGridAdapter;
import app.adapters.CalendarHistoryAdapter;
import standin.ApiServer;
import standin.StandInServer;
import vn.melnonia.mariahospital.R;
import vn.melnonia.mariahospital.StandInTestBase;
import vn.melnonia.mariahospital.activities.LoginActivity;
import vn.melnonia.mariahospital.activities.MainActivity;
import vn.melnonia.mariahospital.activities.MainActivityTest;
import vn.melnonia.mariahospital.fragments.CalendarHistoryFragment;
import vn.melnonia.mariahospital.fragments.CalendarMemoFragment;
import vn.melnonia.mariahospital.fragments.HomeFragment;
import vn.melnonia.mariahospital.fragments.dialogs.CalendarActionDialogFragment;
import vn.melnonia.mariahospital.fragments.dialogs.CalendarDeleteDialogFragment;
import vn.melnonia.mariahospital.fragments.dialogs.StatusDialogFragment;

@RunWith(RobolectricTestRunner.class)
public class CalendarFragmentTest extends StandInTestBase {
    /**
     * The first day of the current month when the class loads. Every day used here is an offset
     * from it, so all of them fall in the month the screen opens on.
     */
    private static final LocalDate FIRST = LocalDate.now().withDayOfMonth(1);
    /**
     * A copy of the server's calendars data, taken before each test and put back after it.
     */
    private JsonElement calendars;

    @Before
    public void keepCalendars() {
        // deepCopy keeps entries that a test adds through hold, or changes through the server, out
        // of the saved copy.
        calendars = server.api.data.get("calendars").deepCopy();
    }

    @After
    public void restoreCalendars() {
        // add replaces the member under the same key, so the next test starts from the saved data.
        server.api.data.add("calendars", calendars);
    }

    @Test
    public void monthFromHomePageArrowsAndHomeButton() {
        MainActivity main = logIn("김하나", "19880412", 1);
        // Opens the calendar from the home page's button rather than from the drawer.
        main.findViewById(R.id.home_btn).performClick();
        CalendarFragment calendar = shown(main);
        // The screen opens on the current month, kept as yyyyMM text.
        assertEquals(FIRST.format(DateTimeFormatter.ofPattern("yyyyMM")), calendar.currentMonth);
        assertEquals(View.VISIBLE, calendar.calendarFragment.getRightArrowButton().getVisibility());
        // the month title reads on the band behind it
        TextView title = calendar.calendarFragment.getMonthTitleTextView();
        View band = title;
        while (band.getBackground() == null) band = (View) band.getParent();
        assertNotEquals(((ColorDrawable) band.getBackground()).getColor(), title.getCurrentTextColor());
        reloadAfter(calendar, calendar.calendarFragment.getRightArrowButton());
        assertEquals(FIRST.plusMonths(1).format(DateTimeFormatter.ofPattern("yyyyMM")), calendar.currentMonth);
        // Two steps back from next month land on the previous month.
        reloadAfter(calendar, calendar.calendarFragment.getLeftArrowButton());
        reloadAfter(calendar, calendar.calendarFragment.getLeftArrowButton());
        assertEquals(FIRST.minusMonths(1).format(DateTimeFormatter.ofPattern("yyyyMM")), calendar.currentMonth);
        calendar.getView().findViewById(R.id.calendar_home_btn).performClick();
        // The calendar's own home button returns to the home page.
        waitUntil(() -> top(main) instanceof HomeFragment);
    }

    @Test
    public void startAndEndOfPeriod() {
        CalendarFragment calendar = fromDrawer(logIn("김하나", "19880412", 1));
        // Tapping the 3rd of the month opens the action dialog, which shows the day as two digits.
        CalendarActionDialogFragment actions = tap(calendar, FIRST.plusDays(2));
        assertEquals("03", ((TextView) actions.getView().findViewById(R.id.dialog_calendar_date)).getText().toString());
        // Marks the start, then a tap four days later marks the end, and each step waits for the
        // month to reload.
        reloadAfter(calendar, actions.start);
        reloadAfter(calendar, tap(calendar, FIRST.plusDays(6)).end);
        CalendarGridAdapter.CellViewHolder start = cell(calendar, FIRST.plusDays(2)), end = cell(calendar, FIRST.plusDays(6));
        assertEquals(R.drawable.bg_calendar_date_start, res(start.dateText.getBackground()));
        // The start day carries marker 5 and nothing else.
        assertEquals(Arrays.asList(5), start.markers);
        assertTrue(start.isStart);
        assertEquals(R.drawable.bg_calendar_date_end, res(end.dateText.getBackground()));
        assertFalse(end.isStart);
    }

    @Test
    public void intercourseAdmissionAndMemo() {
        MainActivity main = logIn("김하나", "19880412", 1);
        CalendarFragment calendar = fromDrawer(main);
        LocalDate day = FIRST.plusDays(9);
        // Each dialog action reloads the month, so the day is tapped again to open a new dialog
        // for the next action.
        reloadAfter(calendar, tap(calendar, day).intercourse);
        reloadAfter(calendar, tap(calendar, day).admission);
        // The memo action opens a memo screen instead of reloading, so the test waits for that
        // fragment to be on top.
        tap(calendar, day).memo.performClick();
        waitUntil(() -> top(main) instanceof CalendarMemoFragment);
        CalendarMemoFragment memo = (CalendarMemoFragment) top(main);
        assertEquals("", memo.text.getText().toString());
        memo.text.setText("clinic at 9");
        // Saving the memo reloads the month.
        reloadAfter(calendar, memo.btn);
        CalendarGridAdapter.CellViewHolder cell = cell(calendar, day);
        assertEquals(Arrays.asList(1, 2, 3), cell.markers);
        assertEquals("clinic at 9", cell.eventLabel);
        // The bottom icons do not follow the marker order: the cross fills the first slot, ahead
        // of the red heart of marker 1.
        assertEquals(R.drawable.cross, res(cell.bottomImage1.getDrawable()));
        assertEquals(R.drawable.heart_red, res(cell.bottomImage2.getDrawable()));
        assertEquals(R.drawable.text, res(cell.bottomImage3.getDrawable()));
        tap(calendar, day).memo.performClick();
        waitUntil(() -> top(main) instanceof CalendarMemoFragment);
        // The reopened memo screen shows the saved text, read back from the reloaded month.
        assertEquals("clinic at 9", ((CalendarMemoFragment) top(main)).text.getText().toString());
    }

    @Test
    public void deleteOffersOnlyTheTypesOfTheDay() {
        // Seeds a period start on the 3rd with no end, and gives the 10th types 1, 2 and 3 with a
        // memo.
        hold("[['" + sent(FIRST.plusDays(2)) + "', null]]", "{'" + sent(FIRST.plusDays(9)) + "': {'type': [1, 2, 3], 'content': 'x'}}");
        CalendarFragment calendar = fromDrawer(logIn("김하나", "19880412", 1));
        CalendarDeleteDialogFragment delete = delete(calendar, FIRST.plusDays(9));
        // The delete dialog wires only the options the day actually has: the 10th has intercourse,
        // admission and memo but no period edge.
        assertTrue(delete.optionIntercourse.hasOnClickListeners() && delete.optionAdmission.hasOnClickListeners() && delete.optionMemo.hasOnClickListeners());
        assertFalse(delete.optionStart.hasOnClickListeners() || delete.optionEnd.hasOnClickListeners());
        // Two options are picked before confirming; the confirm reloads the month and leaves only
        // marker 2.
        delete.optionIntercourse.performClick();
        delete.optionMemo.performClick();
        reloadAfter(calendar, delete.confirm);
        assertEquals(Arrays.asList(2), cell(calendar, FIRST.plusDays(9)).markers);
        delete = delete(calendar, FIRST.plusDays(2));
        // The 3rd is a start without an end, so only the start option is live.
        assertTrue(delete.optionStart.hasOnClickListeners());
        assertFalse(delete.optionEnd.hasOnClickListeners() || delete.optionMemo.hasOnClickListeners());
        delete.optionStart.performClick();
        reloadAfter(calendar, delete.confirm);
        // Deleting the start leaves the cell with no markers at all.
        assertEquals(Arrays.asList(), cell(calendar, FIRST.plusDays(2)).markers);
    }

    @Test
    public void tipsAndHistoryOpenAndClose() {
        // Uses the second user, whose history the helper waits to see with three rows.
        MainActivity main = logIn("이두리", "19910725", 2);
        CalendarFragment calendar = fromDrawer(main);
        calendar.getView().findViewById(R.id.calendar_tips).performClick();
        waitUntil(() -> top(main) instanceof CalendarTipFragment);
        top(main).getView().findViewById(R.id.calendar_tips_close).performClick();
        // Closing the tips goes back to the same calendar fragment instance.
        assertEquals(calendar, top(main));
        CalendarHistoryFragment history = history(main, calendar);
        assertEquals("나의 생리주기(평균:30일)", history.title.getText().toString());
        // Rows are read through the view holder kept in each row's tag; the first row on screen is
        // numbered 3.
        CalendarHistoryAdapter.HistoryViewHolder row = (CalendarHistoryAdapter.HistoryViewHolder) history.mListView.getChildAt(0).getTag();
        assertEquals(Arrays.asList("3", "2024-03-01", "2024-03-05", "32"), Arrays.asList(row.orderText.getText().toString(),
                row.startText.getText().toString(), row.endText.getText().toString(), row.avgText.getText().toString()));
        history.getView().findViewById(R.id.calendar_history_close).performClick();
        assertEquals(calendar, top(main));
    }

    @Test
    public void historyAverageStaysOnRedraw() {
        MainActivity main = logIn("이두리", "19910725", 2);
        CalendarHistoryFragment history = history(main, fromDrawer(main));
        // The title is checked after two full redraws, so binding the rows again must not change
        // the average it shows.
        for (int i = 0; i < 2; i++) {
            history.adapter.notifyDataSetChanged();
            idle();
        }
        assertEquals("나의 생리주기(평균:30일)", history.title.getText().toString());
    }

    @Test
    public void gridDrawsEachDayType() {
        // A 28-day cycle from the 1st: next start on day 29, ovulation on day 15, fertile 10-16, recommended 13-15.
        hold("[['" + sent(FIRST) + "', '" + sent(FIRST.plusDays(4)) + "']]", "{'" + sent(FIRST.plusDays(13)) + "': {'type': [1]}, '"
                + sent(FIRST.plusDays(19)) + "': {'type': [6]}, '" + sent(FIRST.plusDays(28)) + "': {'type': [1, 2, 3], 'content': 'x'}}");
        // Logs in with the name, birth date and branch that hold used, so the held calendar is the
        // one this user gets.
        CalendarFragment calendar = fromDrawer(logIn("김하나", "19880412", 1));
        assertEquals(R.drawable.bg_calendar_date_start, res(cell(calendar, FIRST).dateText.getBackground()));
        assertEquals(R.drawable.bg_calendar_date_end, res(cell(calendar, FIRST.plusDays(4)).dateText.getBackground()));
        // The fertile window draws as a band: a left cap on day 10, middle pieces inside it and a
        // right cap on day 16.
        assertEquals(R.drawable.calendar_range_left, res(cell(calendar, FIRST.plusDays(9)).textWrap.getBackground()));
        CalendarGridAdapter.CellViewHolder mid = cell(calendar, FIRST.plusDays(11));
        assertEquals(R.drawable.calendar_range_mid, res(mid.textWrap.getBackground()));
        assertEquals(R.drawable.bg_calendar_date_range, res(mid.dateText.getBackground()));
        // Day 12 lies outside the recommended days, so it has no bottom icon, while day 13 gets
        // the orange heart.
        assertEquals(0, res(mid.bottomImage1.getDrawable()));
        assertEquals(R.drawable.heart_orange, res(cell(calendar, FIRST.plusDays(12)).bottomImage1.getDrawable()));
        CalendarGridAdapter.CellViewHolder intercourse = cell(calendar, FIRST.plusDays(13));
        // Day 14 holds type 1, so its first slot shows the red heart instead of the orange
        // recommended one, and the second slot stays empty.
        assertEquals(R.drawable.heart_red, res(intercourse.bottomImage1.getDrawable()));
        assertEquals(0, res(intercourse.bottomImage2.getDrawable()));
        assertEquals(R.drawable.bg_calendar_date_ovulation, res(cell(calendar, FIRST.plusDays(14)).dateText.getBackground()));
        assertEquals(R.drawable.calendar_range_right, res(cell(calendar, FIRST.plusDays(15)).textWrap.getBackground()));
        // Day 20 holds type 6, which draws this background.
        assertEquals(R.drawable.bg_calendar_date_emr, res(cell(calendar, FIRST.plusDays(19)).dateText.getBackground()));
        // Four icons (cross, drop, red heart, text) fill only the three slots.
        CalendarGridAdapter.CellViewHolder full = cell(calendar, FIRST.plusDays(28));
        assertEquals(Arrays.asList(R.drawable.cross, R.drawable.drop, R.drawable.heart_red), Arrays.asList(res(full.bottomImage1.getDrawable()),
                res(full.bottomImage2.getDrawable()), res(full.bottomImage3.getDrawable())));
    }

    @Test
    public void monthWithoutDaysOrWithoutPeriods() throws Exception {
        LocalDate next = FIRST.plusMonths(1);
        try {
            // The month list answers with an empty res_period list, so the first month has no days
            // at all and its cells must still draw, with no markers.
            server.api.on("calendar/getMyCalendarList", call -> ApiServer.result("200", "res_period", new ArrayList<>()));
            CalendarFragment calendar = fromDrawer(logIn("김하나", "19880412", 1));
            assertEquals(Arrays.asList(), cell(calendar, FIRST).markers);
            // Then it answers with a res_calendar list holding one type-1 day of next month and no
            // periods; that day's date uses the dashed ISO form rather than the one sent produces.
            server.api.on("calendar/getMyCalendarList", call -> ApiServer.result("200", "res_calendar",
                    Arrays.asList(JsonParser.parseString("{'date': '" + next.plusDays(2) + "', 'type': [1]}"))));
            reloadAfter(calendar, calendar.calendarFragment.getRightArrowButton());
            assertEquals(R.drawable.heart_red, res(cell(calendar, next.plusDays(2)).bottomImage1.getDrawable()));
        } finally {
            // A fresh server replaces this one whatever the outcome, so the handler set with on
            // does not carry over to other tests.
            server.stop();
            server = StandInServer.start();
        }
    }

    @Test
    public void withoutSessionTheMonthShowsTheSessionDialog() {
        // Builds MainActivity directly without logIn, so the calendar request has no session.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.navigationDrawerFragment.getView().findViewById(R.id.navigation_full_menu_item_calendar).performClick();
        StatusDialogFragment dialog = notice(main);
        assertEquals("세션 만료", dialog.tv_title.getText().toString());
        // the back key leaves it up, so no later error of the screen is dropped unseen
        dialog.getDialog().onBackPressed();
        idle();
        assertTrue(dialog.isAdded() && dialog.getDialog().isShowing());
        dialog.btn_positive.performClick();
        // Robolectric records the started intent instead of launching it, and the test reads that
        // intent's component.
        assertEquals(LoginActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void failedCallShowsTheNetworkError() throws Exception {
        MainActivity main = logIn("김하나", "19880412", 1);
        // Stopping the server after login makes the calendar request fail to connect, which brings
        // up the network-error notice.
        server.stop();
        try {
            main.navigationDrawerFragment.getView().findViewById(R.id.navigation_full_menu_item_calendar).performClick();
            assertEquals(main.getString(R.string.dialog_network_error_title), notice(main).tv_title.getText().toString());
        } finally {
            // A new server replaces the stopped one for the tests that follow.
            server = StandInServer.start();
        }
    }

    /** Puts this calendar for 김하나 on the server. */
    private static void hold(String periods, String days) {
        // Appends one more calendar entry, matched by name, birth date and branch. periods and
        // days are JSON text with single quotes, which Gson's lenient parser accepts.
        server.api.data.getAsJsonArray("calendars").add(JsonParser.parseString(
                "{'name': '김하나', 'birth': '19880412', 'branch': 1, 'periods': " + periods + ", 'days': " + days + "}"));
    }

    private static String sent(LocalDate day) {
        // Basic ISO form, year, month and day with no separators; days in the held data are keyed
        // in this form.
        return day.format(DateTimeFormatter.BASIC_ISO_DATE);
    }

    private static CalendarFragment fromDrawer(MainActivity main) {
        // Opens the calendar from the drawer's menu entry.
        main.navigationDrawerFragment.getView().findViewById(R.id.navigation_full_menu_item_calendar).performClick();
        return shown(main);
    }

    /** The calendar screen once its first month has been loaded and drawn. */
    private static CalendarFragment shown(MainActivity main) {
        // Waits for the data-set key as well as the fragment, so no test reads the grid of a month
        // that has not loaded.
        waitUntil(() -> top(main) instanceof CalendarFragment
                && ((CalendarFragment) top(main)).calendarFragment.getExtraData().get(CalendarFragment.dataSetKey) != null);
        // idle lets the layout and drawing posted after the data arrived run.
        idle();
        return (CalendarFragment) top(main);
    }

    /** Clicks the view and waits until the month has been loaded again and drawn. */
    private static void reloadAfter(CalendarFragment calendar, View view) {
        // The stamp is the object stored under dataSetKey before the click, so a reload is
        // detected only when it stores an object that is not equal to the old one.
        Object stamp = calendar.calendarFragment.getExtraData().get(CalendarFragment.dataSetKey);
        view.performClick();
        waitUntil(() -> !stamp.equals(calendar.calendarFragment.getExtraData().get(CalendarFragment.dataSetKey)));
        idle();
    }

    private static void idle() {
        // Runs the main-looper tasks that fall due within the next 100 ms of Robolectric's clock.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
    }

    private static GridView grid(CalendarFragment calendar) {
        // The pager page shown now, whose grid holds the current month.
        return calendar.calendarFragment.getFragments().get(calendar.calendarFragment.getCurrentVirtualPosition()).getGridView();
    }

    private static int position(CalendarFragment calendar, LocalDate day) {
        // Finds the day's index in the adapter's date list with a midnight DateTime. The same
        // index is then used as the child index in the grid, which assumes the grid's first
        // laid-out child is its first cell and that the day's cell is laid out.
        return ((CalendarGridAdapter) grid(calendar).getAdapter()).getDatetimeList()
                .indexOf(new DateTime(day.getYear(), day.getMonthValue(), day.getDayOfMonth(), 0, 0, 0, 0));
    }

    private static CalendarGridAdapter.CellViewHolder cell(CalendarFragment calendar, LocalDate day) {
        // Each cell keeps its view holder in the child view's tag.
        return (CalendarGridAdapter.CellViewHolder) grid(calendar).getChildAt(position(calendar, day)).getTag();
    }

    /** Taps the day's cell and returns the action dialog it opens. */
    private static CalendarActionDialogFragment tap(CalendarFragment calendar, LocalDate day) {
        int position = position(calendar, day);
        // performItemClick runs the grid's item click listener with the cell view and its
        // position.
        grid(calendar).performItemClick(grid(calendar).getChildAt(position), position, 0);
        idle();
        // Dialogs are found under the shared NoticeDialogTag, so this returns whichever dialog is
        // shown under it now.
        return (CalendarActionDialogFragment) calendar.getActivity().getSupportFragmentManager().findFragmentByTag("NoticeDialogTag");
    }

    private static CalendarDeleteDialogFragment delete(CalendarFragment calendar, LocalDate day) {
        // Delete is reached through the day's action dialog, and afterwards the delete dialog is
        // the one found under the shared tag.
        tap(calendar, day).delete.performClick();
        idle();
        return (CalendarDeleteDialogFragment) calendar.getActivity().getSupportFragmentManager().findFragmentByTag("NoticeDialogTag");
    }

    private static CalendarHistoryFragment history(MainActivity main, CalendarFragment calendar) {
        calendar.getView().findViewById(R.id.calendar_history_btn).performClick();
        // Waits until three rows have loaded, the row count the callers' user has.
        waitUntil(() -> top(main) instanceof CalendarHistoryFragment && ((CalendarHistoryFragment) top(main)).adapter.getCount() == 3);
        idle();
        return (CalendarHistoryFragment) top(main);
    }

    private static StatusDialogFragment notice(MainActivity main) {
        // Waits until the fragment under the shared tag is a StatusDialogFragment, so an action
        // dialog still shown there does not count.
        waitUntil(() -> main.getSupportFragmentManager().findFragmentByTag("NoticeDialogTag") instanceof StatusDialogFragment);
        idle();
        return (StatusDialogFragment) main.getSupportFragmentManager().findFragmentByTag("NoticeDialogTag");
    }

    private static int res(Drawable drawable) {
        // Robolectric's shadow remembers the resource a drawable was created from; a missing
        // drawable counts as 0, which the tests read as an empty slot.
        return drawable == null ? 0 : shadowOf(drawable).getCreatedFromResId();
    }

    @Test
    public void failingHistoryServerLeavesTheListEmpty() throws Exception {
        MainActivity main = logIn("이두리", "19910725", 2);
        CalendarFragment calendar = fromDrawer(main);
        // Only the history call fails, after the calendar itself has loaded.
        server.api.on("calendar/getMyCalendarHistory", call -> {
            throw new IOException("test: the server fails");
        });
        try {
            calendar.getView().findViewById(R.id.calendar_history_btn).performClick();
            // The failure shows a notice; settle and idle then let the follow-up work finish
            // before the row count is checked.
            notice(main);
            MainActivityTest.settle();
            idle();
            assertEquals(0, ((CalendarHistoryFragment) top(main)).adapter.getCount());
        } finally {
            server.stop();
            server = StandInServer.start();
        }
    }

    @Test
    public void failingServerLeavesTheMonthAsItWas() throws Exception {
        // Seeds a start on the 3rd, so the delete dialog later offers the start option.
        hold("[['" + sent(FIRST.plusDays(2)) + "', null]]", "{}");
        MainActivity main = logIn("김하나", "19880412", 1);
        CalendarFragment calendar = fromDrawer(main);
        // Every change call and the month list fail, so each step below ends as a failed call.
        for (String path : new String[] {"setPeriodStart", "setPeriodEnd", "setMyCalendar", "deleteMyCalendarType", "getMyCalendarList"}) {
            server.api.on("calendar/" + path, call -> {
                throw new IOException("test: the server fails");
            });
        }
        try {
            // each change and the next month end as after a failed call
            List<Function<CalendarActionDialogFragment, View>> actions = Arrays.asList(a -> a.start, a -> a.end, a -> a.intercourse);
            for (int i = 0; i < actions.size(); i++) {
                // Start, end and intercourse are tried on the 5th, 6th and 7th in turn. The looper
                // is settled instead of using reloadAfter, because a failed call need not change
                // the stamp.
                actions.get(i).apply(tap(calendar, FIRST.plusDays(4 + i))).performClick();
                MainActivityTest.settle();
                idle();
            }
            CalendarDeleteDialogFragment delete = delete(calendar, FIRST.plusDays(2));
            delete.optionStart.performClick();
            delete.confirm.performClick();
            MainActivityTest.settle();
            idle();
            // The next month's load fails too, and the notice left at the end must be the network
            // error.
            calendar.calendarFragment.getRightArrowButton().performClick();
            MainActivityTest.settle();
            idle();
            assertEquals(main.getString(R.string.dialog_network_error_title), notice(main).tv_title.getText().toString());
        } finally {
            server.stop();
            server = StandInServer.start();
        }
    }
}
