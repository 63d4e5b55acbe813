/*
 * Tests the chart and grow tabs: day, month and year line charts with their summary texts, clock
 * and pie charts, moving the day, empty states and the Korean growth and formula standards. Charts
 * are drawn into a legacy ShadowCanvas and checked through its drawing history (circle counts,
 * arcs, text). The chart fragments keep date, date type and chart type in statics, reset around
 * each test. open() builds MainActivity once per test and switches tabs; chart() picks the inner
 * tab again after each click, because a click can rebuild the screen.
 */
package com.garretia.teo.baby;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTabHost;
import android.view.View;
import android.widget.TextView;

import com.garretia.teo.baby.fragment.chart.line.FeedLineChartFragment;
import com.garretia.teo.baby.repository.TimerSQLiteHandler;
import com.garretia.teo.baby.repository.mapper.GrowMapper;
import com.garretia.teo.baby.repository.mapper.TimerMapper;
import com.garretia.teo.baby.repository.mapper.UserMapper;
import com.garretia.teo.baby.repository.type.GenderType;
import com.garretia.teo.baby.repository.type.TimerType;

import org.joda.time.DateTime;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowCanvas;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

/** Charts are read from the legacy canvas's drawing history (no native graphics on Linux Arm). */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.LEGACY)
public class ChartTest {

    /**
     * Midnight today; records are placed at hour offsets from it so they fall on today.
     */
    private final DateTime today = DateTime.now().withTimeAtStartOfDay();
    private TimerSQLiteHandler handler;
    private MainActivity activity;

    /** The chart fragments keep date, date type and chart type in statics that outlive a test. */
    @Before
    @After
    public void resetChartStatics() {
        // An instance serves only to reach the static setters; null clears each value.
        FeedLineChartFragment charts = new FeedLineChartFragment();
        charts.setDate(null);
        charts.setDateType(null);
        charts.setChartType(null);
    }

    @Before
    public void setUp() {
        handler = TimerSQLiteHandler.open(RuntimeEnvironment.getApplication());
        // Runs after the reset; the user carries a date three months before today.
        handler.insertUser(new UserMapper(null, "teo", "Teo", null, today.minusMonths(3).toDate(), GenderType.MALE, null));
    }

    private void timer(TimerType type, int minutes, DateTime start) {
        // The duration is given in milliseconds and the same length again in minutes.
        handler.insertTimer(new TimerMapper(null, type, minutes * 60000L, minutes, start.toDate(), start.plusMinutes(minutes).toDate(), null, 0, ""));
    }

    private View open(String tab) {
        // Reuses the activity within a test; newChartScreenOpensOnToday sets it to null to force a
        // new screen.
        if (activity == null) {
            activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        }
        ((FragmentTabHost) activity.findViewById(android.R.id.tabhost)).setCurrentTabByTag(tab);
        shadowOf(Looper.getMainLooper()).idle();
        // The top-level fragment is registered under its tab's tag.
        return activity.getSupportFragmentManager().findFragmentByTag(tab).getView();
    }

    /** Opens one of the chart tabs, or after a click that rebuilt the screen, finds its view again. */
    private View chart(String tab) {
        // Idling first lets a rebuild started by the previous click finish before the fragment is
        // looked up.
        shadowOf(Looper.getMainLooper()).idle();
        Fragment charts = activity.getSupportFragmentManager().findFragmentByTag("chart");
        ((FragmentTabHost) charts.getView()).setCurrentTabByTag(tab);
        shadowOf(Looper.getMainLooper()).idle();
        return charts.getChildFragmentManager().findFragmentByTag(tab).getView();
    }

    private static ShadowCanvas draw(View view) {
        // Needs a laid-out view, since createBitmap rejects a zero width or height.
        Canvas canvas = new Canvas(Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888));
        view.draw(canvas);
        return shadowOf(canvas);
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    private static boolean shown(View root, int id) {
        return root.findViewById(id).getVisibility() == View.VISIBLE;
    }

    @Test
    public void dayLineChartsDrawRecordsAndSummary() {
        timer(TimerType.LEFT_FEED, 10, today.plusHours(8));
        timer(TimerType.RIGHT_FEED, 20, today.plusHours(11));
        timer(TimerType.SLEEP, 60, today.plusHours(13));
        open("chart");

        View feed = chart("feed");
        // Left and right feeds count together: 10 plus 20 gives 30 minutes over 2 feeds, while the
        // left text counts only the 10-minute one.
        assertEquals(" 2 times 30min  (every 3h 1min on average)", text(feed, R.id.totalFeedChartText));
        assertEquals(" 1 times 10min", text(feed, R.id.leftFeedChartText));
        ShadowCanvas total = draw(feed.findViewById(R.id.totalFeedChart));
        // Newest first: the 20-minute feed at 11:00 is the higher point, labelled with its time.
        assertEquals(2, total.getCirclePaintHistoryCount());
        assertTrue(total.getDrawnCircle(0).centerY < total.getDrawnCircle(1).centerY);
        // The first text drawn is the point's time in "a h:mm" form.
        assertEquals(today.plusHours(11).toString("a h:mm"), total.getDrawnTextEvent(0).text);

        View sleep = chart("sleep");
        assertEquals(" 1 times 60min", text(sleep, R.id.sleepChartText));
        assertTrue(shown(sleep, R.id.sleepChartView));
        // One sleep record gives one point.
        assertEquals(1, draw(sleep.findViewById(R.id.sleepChart)).getCirclePaintHistoryCount());
    }

    @Test
    public void dateTypeButtonCyclesDayMonthYearWithSums() {
        timer(TimerType.LEFT_FEED, 10, today.plusHours(8));
        timer(TimerType.RIGHT_FEED, 20, today.plusHours(11));
        open("chart");

        // The first press moves from day to month, the second to year, the third back to day, as
        // the date formats show.
        chart("feed").findViewById(R.id.switchDateType).performClick();
        View month = chart("feed");
        assertEquals(today.toString("yyyy.MM"), text(month, R.id.pieChartDate));
        // Both records fall on one day, so one day with 30 minutes and a daily average of 30.
        assertEquals(" 1 days 30min (daily avg 30min)", text(month, R.id.totalFeedChartText));
        // One point per day up to today, today's sum first.
        ShadowCanvas line = draw(month.findViewById(R.id.totalFeedChart));
        // On the 1st of a month this count is 1.
        assertEquals(today.getDayOfMonth(), line.getCirclePaintHistoryCount());

        month.findViewById(R.id.switchDateType).performClick();
        View year = chart("feed");
        assertEquals(today.toString("yyyy"), text(year, R.id.pieChartDate));
        // Both records fall in one month, so one month with 30 minutes.
        assertEquals(" 1 months 30min (monthly avg 30min)", text(year, R.id.totalFeedChartText));

        year.findViewById(R.id.switchDateType).performClick();
        assertEquals(today.toString("yyyy.MM.dd"), text(chart("feed"), R.id.pieChartDate));
    }

    @Test
    public void chartTypeButtonShowsClockChartsAndLeftRightShare() {
        timer(TimerType.LEFT_FEED, 10, today.plusHours(8));
        timer(TimerType.RIGHT_FEED, 30, today.plusHours(11));
        open("chart");

        // Switches to the clock charts.
        chart("feed").findViewById(R.id.chartType).performClick();
        View feed = chart("feed");
        // Advances the main looper 2.5 seconds so delayed work posted by the switch runs before
        // drawing.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2500));
        assertTrue(shown(feed, R.id.leftFeedClockChart));
        assertEquals(View.GONE, feed.findViewById(R.id.leftFeedChartView).getVisibility());
        // 08:00 on a 24-hour face starting at the top is 30 degrees past 3 o'clock.
        assertEquals(30f, draw(feed.findViewById(R.id.leftFeedClockChart)).getDrawnArc(0).startAngle, 0.01f);

        assertTrue(shown(feed, R.id.feedPieChartView));
        ShadowCanvas pie = draw(feed.findViewById(R.id.feedPieChart));
        // Shares of 40 feed minutes: the 30-minute right feed is 30/40 of 360, 270 degrees, drawn
        // first; the 10-minute left feed is 90.
        assertEquals(270f, pie.getDrawnArc(0).sweepAngle, 0.01f);
        assertEquals(90f, pie.getDrawnArc(1).sweepAngle, 0.01f);
    }

    @Test
    public void clockChartTapOpensThatDaysLineChart() {
        // Only yesterday has a record, so the test first steps back a day before switching to the
        // clock chart.
        timer(TimerType.SLEEP, 60, today.minusDays(1).plusHours(13));
        open("chart");
        chart("sleep").findViewById(R.id.leftArrow).performClick();
        chart("sleep").findViewById(R.id.chartType).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2500));

        // Tapping the clock chart switches back to the line chart for the same day.
        chart("sleep").findViewById(R.id.sleepClockChart).performClick();
        View sleep = chart("sleep");
        assertTrue(shown(sleep, R.id.sleepChartView));
        assertEquals(today.minusDays(1).toString("yyyy.MM.dd"), text(sleep, R.id.pieChartDate));
    }

    @Test
    public void arrowsAndPickerMoveTheDayButNotPastToday() {
        timer(TimerType.SLEEP, 60, today.minusDays(1).plusHours(13));
        open("chart");
        // From today the right arrow does not move forward.
        chart("sleep").findViewById(R.id.rightArrow).performClick();
        assertEquals(today.toString("yyyy.MM.dd"), text(chart("sleep"), R.id.pieChartDate));

        // The frame around the left arrow moves back a day like the arrow itself.
        chart("sleep").findViewById(R.id.leftArrowFrame).performClick();
        View sleep = chart("sleep");
        assertEquals(today.minusDays(1).toString("yyyy.MM.dd"), text(sleep, R.id.pieChartDate));
        assertEquals(" 1 times 60min", text(sleep, R.id.sleepChartText));

        sleep.findViewById(R.id.pieChartDate).performClick();
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // DatePicker months are zero-based, so 2 is March, shown as 2024.03.05.
        picker.updateDate(2024, 2, 5);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertEquals("2024.03.05", text(chart("sleep"), R.id.pieChartDate));
    }

    /** A new chart screen hands its own day to its charts, not the day an earlier screen left. */
    @Test
    public void newChartScreenOpensOnToday() {
        open("chart");
        chart("sleep").findViewById(R.id.leftArrow).performClick();
        assertEquals(today.minusDays(1).toString("yyyy.MM.dd"), text(chart("sleep"), R.id.pieChartDate));

        // The statics are not reset between these two screens, so the new screen itself must set
        // today.
        activity = null;
        open("chart");
        assertEquals(today.toString("yyyy.MM.dd"), text(chart("milk"), R.id.pieChartDate));
    }

    @Test
    public void typeWithoutRecordsShowsEmptyBoxThatToasts() {
        open("chart");
        View diaper = chart("diaper");
        // With no pee records the box with empty text shows in place of the chart.
        assertTrue(shown(diaper, R.id.peeChartEmptyText));
        assertEquals(View.GONE, diaper.findViewById(R.id.peeChartView).getVisibility());

        diaper.findViewById(R.id.peeChartEmptyText).performClick();
        assertEquals("'Pee' has no records for this period.", ShadowToast.getTextOfLatestToast());
    }

    @Test
    @Config(qualifiers = "ko")
    public void koreanGrowthAndFormulaShowTheirStandards() {
        // Two growth entries 20 days apart, each dated today as its second date.
        handler.saveGrow(new GrowMapper(null, 60f, 6f, today.minusDays(20).toDate(), today.toDate(), null));
        handler.saveGrow(new GrowMapper(null, 63f, 7f, today.toDate(), today.toDate(), null));
        View grow = open("grow");

        assertTrue(shown(grow, R.id.heightChartView));
        assertTrue(shown(grow, R.id.growStandardGraphText));
        // Two points each for the standard line and the measured line.
        assertEquals(4, draw(grow.findViewById(R.id.heightChart)).getCirclePaintHistoryCount());
        assertEquals(4, draw(grow.findViewById(R.id.weightChart)).getCirclePaintHistoryCount());
        // The formula standard for the baby's age shows on the milk chart too.
        open("chart");
        // The standard text must be filled in as well as visible.
        assertTrue(text(chart("milk"), R.id.powderMilkStandardText).length() > 0);
        assertTrue(shown(chart("milk"), R.id.powderMilkStandardText));
    }

    @Test
    public void growthWithoutEntriesShowsEmptyBoxes() {
        View grow = open("grow");
        // With no growth entries both empty boxes show in place of the charts.
        assertTrue(shown(grow, R.id.heightEmptyTextView));
        assertTrue(shown(grow, R.id.weightEmptyTextView));
        assertEquals(View.GONE, grow.findViewById(R.id.heightChartView).getVisibility());
    }
}
