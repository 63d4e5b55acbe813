/*
 * Checks the record-keeping flows of the timer screen against the database: adding a record
 * through a dialog, browsing a day's list, updating and deleting from it, and the last-action
 * panel. Each test starts with a user stored by the @Before method. It seeds timers and memos
 * through insert and saveMemo, and only then opens the activity, so the screens load that data.
 * Dialogs are found by fragment tag, clicks are followed by a one-second idle of the main looper,
 * and list rows are read past the header. One test hosts the add dialog in a small activity with
 * only timer callbacks.
 */
package com.garretia.teo.baby;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.garretia.teo.baby.fragment.TimerFragment;
import com.garretia.teo.baby.fragment.option.TimerAddOptionFragment;
import com.garretia.teo.baby.listener.OnTimerFragmentInteractionListener;
import com.garretia.teo.baby.repository.TimerSQLiteHandler;
import com.garretia.teo.baby.repository.mapper.MemoMapper;
import com.garretia.teo.baby.repository.mapper.TimerMapper;
import com.garretia.teo.baby.repository.mapper.UserMapper;
import com.garretia.teo.baby.repository.type.MemoType;
import com.garretia.teo.baby.repository.type.TimerType;
import com.garretia.teo.baby.service.TimerService;
import com.garretia.teo.baby.utils.DateUtils;
import com.garretia.teo.baby.widget.ListViewItem;

import org.joda.time.DateTime;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.Date;

/**
 * The records jobs reached from the timer screen: the add dialog, the day list with its update and
 * delete, and the last-action panel those jobs refresh.
 */
@RunWith(RobolectricTestRunner.class)
public class RecordsTest {

    private TimerSQLiteHandler db;
    private MainActivity activity;

    /**
     * Stores a user with a name and birthday before each test, so the activity does not start on
     * the first-launch profile screen.
     */
    @Before
    public void user() {
        db = TimerSQLiteHandler.open(RuntimeEnvironment.getApplication());
        UserMapper user = new UserMapper();
        user.setName("Teo");
        user.setBirthday(new Date());
        db.insertUser(user);
    }

    /**
     * Kept apart from setup so a test can insert records first and the activity loads them when it
     * starts.
     */
    private void open() {
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        idle();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    private View dialog(String tag) {
        // Reads the dialog fragment's own content view, where the dialog's buttons and fields
        // live.
        return ((DialogFragment) activity.getSupportFragmentManager().findFragmentByTag(tag)).getView();
    }

    /**
     * Idles after each click so the click's posted work and dialog transactions finish before the
     * next step.
     */
    private static void click(View root, int id) {
        root.findViewById(id).performClick();
        idle();
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    private View screen() {
        return activity.getWindow().getDecorView();
    }

    private View openList() {
        click(screen(), R.id.listTimer);
        return dialog("timerList");
    }

    private static View row(View list) {
        // getChildAt counts the list's laid-out children, so index 1 is the first record row only
        // while that row is on screen.
        return ((ListView) list.findViewById(R.id.timerListView)).getChildAt(1); // 0 is the header
    }

    /**
     * The stored duration is end minus start in milliseconds. first holds the head record's id for
     * a follower in a feeding chain, and switching marks chain records with 1. Returns the new row
     * id.
     */
    private long insert(TimerType type, DateTime start, DateTime end, int quantity, Integer first, int switching) {
        return db.insertTimer(new TimerMapper(null, type, end.getMillis() - start.getMillis(), quantity,
                start.toDate(), end.toDate(), first, switching, ""));
    }

    @Test
    public void addDialogStoresARecordThatTheListShows() {
        open();
        click(screen(), R.id.addTimer);
        View add = dialog("timerAdd");
        // Picks formula in the add dialog and types 120 ml before saving.
        click(add, R.id.powderMilk);
        ((EditText) add.findViewById(R.id.milkQuantity)).setText("120");
        click(add, R.id.milkOk);

        TimerMapper saved = db.lastTimerOrderbyId();
        assertEquals(TimerType.POWDER_MILK, saved.getType());
        assertEquals(Integer.valueOf(120), saved.getQuantity());
        // A record added by hand is saved with switching 0, outside any chain.
        assertEquals(Integer.valueOf(0), saved.getSwitching());
        // The dialog starts 5 minutes ago and ends now; the panel shows the new record.
        assertEquals("5 min ago", text(screen(), R.id.lastActionBeforeTime));
        assertEquals("Formula 120 ml", text(screen(), R.id.lastActionDuringTime));

        View list = openList();
        // The record starts 5 minutes before the save. A save just after midnight therefore starts
        // on the previous day, and the list must step back a day to show it.
        if (!DateUtils.format(saved.getStartAt(), "yyyy.MM.dd").equals(text(list, R.id.pieChartDate))) {
            click(list, R.id.leftArrowFrame); // saved just after midnight: it is on the day before
        }
        // The row shows 6 minutes for a record that spans 5 minutes.
        assertEquals("Formula 120 ml (6 min)", text(row(list), R.id.quantity));
    }

    /** A screen with only the timer callbacks: the add dialog still saves, tells it and refreshes. */
    @Test
    public void addDialogSavesForAHostWithOnlyTimerCallbacks() {
        // The host activity implements only the timer listener, and Saver is attached as the
        // dialog's target fragment with request code 1234.
        TimerOnlyHost host = Robolectric.buildActivity(TimerOnlyHost.class).setup().get();
        TimerOnlyHost.Saver saver = new TimerOnlyHost.Saver();
        host.getSupportFragmentManager().beginTransaction().add(saver, "saver").commitNow();
        TimerAddOptionFragment add = TimerAddOptionFragment.newInstance(null, null, null);
        add.setTargetFragment(saver, 1234);
        add.show(host.getSupportFragmentManager(), "timerAdd");
        idle();
        click(add.getView(), R.id.powderMilk);
        ((EditText) add.getView().findViewById(R.id.milkQuantity)).setText("120");
        click(add.getView(), R.id.milkOk);

        // The checks show the chosen type reaching the target fragment's onSaveTimer, one refresh
        // call on the host, and the save toast.
        assertEquals(TimerType.POWDER_MILK, saver.saved);
        assertEquals(1, host.refreshed);
        assertEquals(host.getString(R.string.timer_save_msg), ShadowToast.getTextOfLatestToast());
    }

    /**
     * Implements the timer callbacks as no-ops, apart from counting refresh calls in refreshed.
     */
    public static class TimerOnlyHost extends AppCompatActivity implements OnTimerFragmentInteractionListener {
        int refreshed;

        @Override public void onTimerStartInteraction(TimerType timerType, Date startAt) { }
        @Override public long onSaveTimer(TimerType timerType, DateTime startAt, DateTime endAt, Integer quantity, Integer firstTimerId, boolean switching) { return 0; }
        @Override public void onShowLastTimer(Long timerId) { }
        @Override public void onUpdateTimerInteraction(Integer timerId, DateTime startAt, DateTime endAt, Integer amount) { }
        @Override public void onRefereshDataInteraction() { refreshed++; }

        /**
         * Target fragment for the add dialog. It records the type passed to onSaveTimer and
         * returns 1 as the new id.
         */
        public static class Saver extends Fragment implements OnTimerFragmentInteractionListener {
            TimerType saved;

            @Override public void onTimerStartInteraction(TimerType timerType, Date startAt) { }
            @Override public long onSaveTimer(TimerType timerType, DateTime startAt, DateTime endAt, Integer quantity, Integer firstTimerId, boolean switching) { saved = timerType; return 1; }
            @Override public void onShowLastTimer(Long timerId) { }
            @Override public void onUpdateTimerInteraction(Integer timerId, DateTime startAt, DateTime endAt, Integer amount) { }
            @Override public void onRefereshDataInteraction() { }
        }
    }

    /** Picking a day keeps the time of day that start and end had. */
    @Test
    public void updateDialogDatePickersKeepTheTimeOfDay() {
        // Seeds a sleep record from 10:00 to 11:00 yesterday. The list opens on today, so the left
        // arrow steps back to it before the row is selected.
        DateTime yesterday = DateTime.now().withTimeAtStartOfDay().minusDays(1);
        int id = (int) insert(TimerType.SLEEP, yesterday.plusHours(10), yesterday.plusHours(11), 60, null, 0);
        open();
        View list = openList();
        click(list, R.id.leftArrow);
        row(list).performClick();
        click(list, R.id.listUpdateBtn);
        View update = dialog("timerUpdate");

        // Moving only the start day back by one gives 10:00 two days ago to 11:00 yesterday: 25
        // hours, stored as 25 * 60 = 1500 minutes.
        DateTime before = yesterday.minusDays(1);
        click(update, R.id.startDate);
        pick(before);
        click(update, R.id.endDate);
        pick(yesterday);
        click(update, R.id.milkOk);

        TimerMapper updated = db.findTimerOne(id);
        assertEquals(before.plusHours(10).toDate(), updated.getStartAt());
        assertEquals(yesterday.plusHours(11).toDate(), updated.getEndAt());
        assertEquals(Integer.valueOf(25 * 60), updated.getQuantity());
    }

    /**
     * Sets the latest date-picker dialog to the given day and confirms it. Joda months run 1 to 12
     * while DatePicker months run 0 to 11, hence the minus one.
     */
    private static void pick(DateTime day) {
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        picker.updateDate(day.getYear(), day.getMonthOfYear() - 1, day.getDayOfMonth());
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
    }

    @Test
    public void updateDialogChangesTheSelectedRecordsAmount() {
        DateTime start = DateTime.now().withTimeAtStartOfDay();
        int id = (int) insert(TimerType.POWDER_MILK, start, start.plusMinutes(10), 100, null, 0);
        open();
        View list = openList();
        View listUpdate = list.findViewById(R.id.listUpdateBtn);
        // The update button stays disabled until a row is selected.
        assertFalse(listUpdate.isEnabled());
        row(list).performClick();
        assertTrue(listUpdate.isEnabled());
        click(list, R.id.listUpdateBtn);

        View update = dialog("timerUpdate");
        assertEquals("100", text(update, R.id.milkQuantity));
        // Each plus adds 1 to the amount: 100 becomes 102. The start and end times stay unchanged.
        click(update, R.id.milkPlus);
        click(update, R.id.milkPlus);
        click(update, R.id.milkOk);

        TimerMapper updated = db.findTimerOne(id);
        assertEquals(Integer.valueOf(102), updated.getQuantity());
        assertEquals(start.toDate(), updated.getStartAt());
        assertEquals(start.plusMinutes(10).toDate(), updated.getEndAt());
        // The still-open list refreshes its row. A 10-minute record shows "(11 min)", as the add
        // test's 5-minute record shows 6.
        assertEquals("Formula 102 ml (11 min)", text(row(list), R.id.quantity));
    }

    @Test
    public void deletingAFeedingChainFromTheDayBeforeRemovesItsFollowers() {
        // Head: left feed 10:00–10:06 yesterday, switching 1. Follower: right feed 10:06–10:10,
        // with first pointing at the head. A memo is attached to the head.
        DateTime start = DateTime.now().withTimeAtStartOfDay().minusDays(1).plusHours(10);
        int head = (int) insert(TimerType.LEFT_FEED, start, start.plusMinutes(6), 6, null, 1);
        int follower = (int) insert(TimerType.RIGHT_FEED, start.plusMinutes(6), start.plusMinutes(10), 4, head, 1);
        db.saveMemo(new MemoMapper(null, "sleepy", head, MemoType.TIMER, start.toDate(), start.toDate(), new Date(), null));
        open();
        View list = openList();
        // Today's list starts empty because both records are dated yesterday.
        assertEquals(View.VISIBLE, list.findViewById(R.id.emptyTextView).getVisibility());

        click(list, R.id.leftArrow);
        View row = row(list);
        // The chain shows as one row spanning the head's start to the follower's end, with
        // per-side minutes and the last side fed.
        assertEquals(DateUtils.getDatehhmm(start.toDate()) + " ~ " + DateUtils.getDatehhmm(start.plusMinutes(10).toDate()), text(row, R.id.duration));
        assertEquals("Left:6min, Right:4min, Last:Right", text(row, R.id.quantity));
        assertEquals("sleepy", text(row, R.id.memo));

        row.performClick();
        // A linked chain can be deleted but not updated.
        assertTrue(list.findViewById(R.id.listDeleteBtn).isEnabled());
        assertFalse(list.findViewById(R.id.listUpdateBtn).isEnabled());
        assertTrue(list.findViewById(R.id.memoBtn).isEnabled());
        assertTrue(list.findViewById(R.id.alarmBtn).isEnabled());
        click(list, R.id.listDeleteBtn);

        // Deleting the head removes the follower and the head's memo too, and the day's list is
        // empty again.
        assertNull(db.findTimerOne(head));
        assertNull(db.findTimerOne(follower));
        assertNull(db.findMemoByTimerId(head));
        assertEquals(View.VISIBLE, list.findViewById(R.id.emptyTextView).getVisibility());
    }

    @Test
    public void rowRecycledFromOneWithoutMemoShowsTheNextMemo() {
        DateTime start = DateTime.now().withTimeAtStartOfDay();
        // Two records today, only the second with a memo.
        insert(TimerType.PEE, start, start, 1, null, 0);
        int noted = (int) insert(TimerType.DUNG, start.plusMinutes(1), start.plusMinutes(1), 1, null, 0);
        db.saveMemo(new MemoMapper(null, "wet", noted, MemoType.TIMER, start.toDate(), start.toDate(), new Date(), null));
        open();
        ListView rows = openList().findViewById(R.id.timerListView);
        // Finds the position of the row without a memo. It starts at the first record after the
        // headers and moves one on if that record has the memo.
        int plain = rows.getHeaderViewsCount();
        if (((ListViewItem) rows.getAdapter().getItem(plain)).getMemo() != null) {
            plain++;
        }
        // Builds the memo-less row fresh, then passes it back as the convertView for the other
        // record. The memo text and a visible memo frame must replace what the first record left.
        // The position choice of 1 or 2 assumes one header.
        View row = rows.getAdapter().getView(plain, null, rows);
        row = rows.getAdapter().getView(plain == 1 ? 2 : 1, row, rows);
        assertEquals("wet", text(row, R.id.memo));
        assertEquals(View.VISIBLE, row.findViewById(R.id.memoFrame).getVisibility());
    }

    @Test
    public void lastActionPanelTellsHowLongAgoAndTheChainTotals() {
        // The activity is opened before the inserts, and the panel is then driven directly through
        // onShowLastTimer with each id.
        open();
        DateTime now = DateTime.now();
        int sleep = (int) insert(TimerType.SLEEP, now.minusSeconds(20), now, 0, null, 0);
        int pee = (int) insert(TimerType.PEE, now.minusHours(2), now.minusHours(2), 1, null, 0);
        int head = (int) insert(TimerType.RIGHT_FEED, now.minusMinutes(90), now.minusMinutes(85), 5, null, 1);
        int follower = (int) insert(TimerType.LEFT_FEED, now.minusMinutes(85), now.minusMinutes(77), 8, head, 1);
        TimerFragment timer = (TimerFragment) activity.getSupportFragmentManager().findFragmentByTag("timer");

        timer.onShowLastTimer((long) sleep);
        idle();
        // 20 seconds ago shows as "Just now", and a sleep of 20 seconds as "under 1 min".
        assertEquals("Just now", text(screen(), R.id.lastActionBeforeTime));
        assertEquals("Sleep under 1 min", text(screen(), R.id.lastActionDuringTime));

        timer.onShowLastTimer((long) pee);
        idle();
        assertEquals("2 h ago", text(screen(), R.id.lastActionBeforeTime));
        assertEquals("Pee 1 times", text(screen(), R.id.lastActionDuringTime));

        // A follower's id shows its chain from the head.
        timer.onShowLastTimer((long) follower);
        idle();
        // The follower's id brings up its head. The time reads 90 minutes from the head's start,
        // not the follower's 85, and the totals list the sides in chain order.
        assertEquals("1 h 30 min ago", text(screen(), R.id.lastActionBeforeTime));
        assertEquals("Right:5min, Left:8min, Last:Left", text(screen(), R.id.lastActionDuringTime));

        // Amounts offered from an earlier record round down to the type's step, never below one step.
        assertEquals(Integer.valueOf(5), TimerService.getQuantityMinusRemainder(new TimerMapper(null, TimerType.SLEEP, 0L, 7, null, null, null, 0, "")));
        assertEquals(Integer.valueOf(5), TimerService.getQuantityMinusRemainder(new TimerMapper(null, TimerType.SLEEP, 0L, 3, null, null, null, 0, "")));
        assertEquals(Integer.valueOf(10), TimerService.getQuantityMinusRemainder(new TimerMapper(null, TimerType.SLEEP, 0L, 10, null, null, null, 0, "")));
    }
}
