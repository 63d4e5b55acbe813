/*
 * Checks the calendar tab's agenda: memos linked to a feed record or standing alone, the add
 * dialog with its empty-text toast, and opening and deleting a memo. Each test seeds rows through
 * TimerSQLiteHandler, then opens MainActivity on the calendar tab. agenda() flattens the list into
 * text so assertions can check that a day header directly precedes its rows; it also fills
 * memoRows, which memoRow and the item click need, so agenda() must run before them.
 */
package com.garretia.teo.baby;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentTabHost;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.garretia.teo.baby.repository.TimerSQLiteHandler;
import com.garretia.teo.baby.repository.mapper.MemoMapper;
import com.garretia.teo.baby.repository.mapper.TimerMapper;
import com.garretia.teo.baby.repository.mapper.UserMapper;
import com.garretia.teo.baby.repository.type.MemoType;
import com.garretia.teo.baby.repository.type.TimerType;
import com.garretia.teo.baby.utils.DateUtils;

import org.joda.time.DateTime;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.text.DateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class CalendarTest {

    private TimerSQLiteHandler db;
    private MainActivity activity;
    /**
     * Title to adapter position of each memo row, refilled by every agenda() call.
     */
    private final Map<String, Integer> memoRows = new HashMap<>();

    @Before
    public void insertUser() {
        // Runs before each test; MainActivity is opened only after rows are seeded so it loads
        // them.
        db = TimerSQLiteHandler.open(RuntimeEnvironment.getApplication());
        UserMapper user = new UserMapper();
        user.setName("Teo");
        db.insertUser(user);
    }

    private void openCalendar() {
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        ((FragmentTabHost) activity.findViewById(android.R.id.tabhost)).setCurrentTabByTag("calendar");
        idle();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private ListView list() {
        // The agenda ListView is the first child of the calendar view.
        return (ListView) ((ViewGroup) activity.findViewById(R.id.agenda_calendar_view)).getChildAt(0);
    }

    /**
     * Every row as a line: day headers and "No events" as shown, memos as "title | detail". Text
     * rows are recycled as the list would; memoRows keeps each memo's position by its title.
     */
    private String agenda() {
        ListView list = list();
        Adapter adapter = list.getAdapter();
        // One reusable view per view type, as a ListView's recycler keeps.
        View[] recycled = new View[adapter.getViewTypeCount()];
        StringBuilder text = new StringBuilder();
        memoRows.clear();
        for (int i = 0; i < adapter.getCount(); i++) {
            // Passes the last text row of the same type as convertView; memo types never get
            // stored below, so memo rows are always built fresh.
            View row = adapter.getView(i, recycled[adapter.getItemViewType(i)], list);
            if (row instanceof TextView) {
                recycled[adapter.getItemViewType(i)] = row;
                text.append(((TextView) row).getText());
            } else {
                // A repeated title keeps the position of its last row.
                memoRows.put(text(row, R.id.view_agenda_event_title), i);
                text.append(text(row, R.id.view_agenda_event_title)).append(" | ").append(text(row, R.id.view_agenda_event_location));
            }
            text.append('\n');
        }
        return text.toString();
    }

    private View memoRow(String title) {
        // A title agenda() did not record makes the null position fail when unboxed to int.
        return list().getAdapter().getView(memoRows.get(title), null, list());
    }

    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    private static String day(DateTime day) {
        // The header line as the agenda should print it: the full date in the default locale plus
        // the newline agenda() adds.
        return DateFormat.getDateInstance(DateFormat.FULL, Locale.getDefault()).format(day.toDate()) + "\n";
    }

    private static int iconOf(View row) {
        // Compares icons by the resource id the drawable was created from.
        return shadowOf(((ImageView) row.findViewById(R.id.view_agenda_event_image)).getDrawable()).getCreatedFromResId();
    }

    private View dialogView(String tag) {
        DialogFragment dialog = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag(tag);
        // Null once the dialog has been dismissed, which plusDialog uses to tell the save closed
        // it.
        return dialog == null ? null : dialog.getView();
    }

    private static MemoMapper memo(String text, Integer timerId, MemoType type, Date start, Date end) {
        return new MemoMapper(null, text, timerId, type, start, end, new Date(), null);
    }

    @Test
    public void memosOnTheFirstAndLastDaysAppearAndListOpensOnToday() {
        // A record's memo on the 1st six months back, a free memo six months ahead.
        DateTime fed = DateTime.now().minusMonths(6).withDayOfMonth(1).withTime(0, 5, 0, 0);
        DateTime later = DateTime.now().plusMonths(6).withTimeAtStartOfDay();
        int timerId = (int) db.insertTimer(new TimerMapper(null, TimerType.POWDER_MILK, 600000L, 120,
                fed.toDate(), fed.plusMinutes(10).toDate(), null, 0, ""));
        // Linked to the record through timerId and MemoType.TIMER, with the record's own start and
        // end.
        db.saveMemo(memo("burped", timerId, MemoType.TIMER, fed.toDate(), fed.plusMinutes(10).toDate()));
        db.saveMemo(memo("first smile", null, MemoType.NORMAL, later.toDate(), later.toDate()));

        openCalendar();

        String agenda = agenda();
        // A record memo shows its time range and, on the next line, the record's feed text, right
        // under its day header.
        assertTrue(agenda, agenda.contains(day(fed) + "burped | " + DateUtils.getDatehhmm(fed.toDate()) + " ~ "
                + DateUtils.getDatehhmm(fed.plusMinutes(10).toDate()) + "\nFormula (120ml (11 min))\n"));
        assertTrue(agenda, agenda.contains(day(later) + "first smile | " + DateUtils.getDatehhmm(later.toDate()) + "\n"));
        assertEquals(R.drawable.ic_baby_puree_pot_and_a_spoon_100, iconOf(memoRow("burped")));
        assertEquals(R.drawable.ic_notepad_40, iconOf(memoRow("first smile")));
        // The first visible child is today's header, so the list has scrolled to today.
        assertEquals(day(DateTime.now()), ((TextView) list().getChildAt(0)).getText() + "\n");
    }

    @Test
    public void plusDialogAddsMemoToTodayAndEmptyMemoOnlyToasts() {
        openCalendar();
        activity.findViewById(R.id.addMemo).performClick();
        idle();

        // OK with no text only toasts memo_input_msg and stores nothing.
        dialogView("memoAdd").findViewById(R.id.milkOk).performClick();
        idle();
        assertEquals(activity.getString(R.string.memo_input_msg), ShadowToast.getTextOfLatestToast());
        assertTrue(db.findMemos().isEmpty());

        ((EditText) dialogView("memoAdd").findViewById(R.id.memoText)).setText("bath time");
        dialogView("memoAdd").findViewById(R.id.milkOk).performClick();
        idle();
        assertNull(dialogView("memoAdd"));
        assertTrue(agenda().contains(day(DateTime.now()) + "bath time | "));
    }

    @Test
    public void tappedMemoOpensAndDeletingItRemovesIt() {
        int memoId = (int) db.saveMemo(memo("vaccine", null, MemoType.NORMAL, new Date(), new Date()));
        openCalendar();
        agenda();
        // Clicks the row at the position agenda() recorded for it.
        list().performItemClick(memoRow("vaccine"), memoRows.get("vaccine"), 0);
        idle();

        // The option dialog opens filled with the memo's text.
        assertEquals("vaccine", ((EditText) dialogView("memoOption").findViewById(R.id.memoText)).getText().toString());
        dialogView("memoOption").findViewById(R.id.deleteBtn).performClick();
        idle();
        assertNull(db.findMemoOne(memoId));
        assertFalse(agenda().contains("vaccine"));
    }
}
