/*
 * Shows a scrollable agenda calendar of memos, each turned into a DrawableCalendarEvent, and a
 * floating button that asks the host activity to add a memo. onAttach takes the host as the
 * OnFragmentInteractionListener. onCreateView opens the SQLite handler and then builds the
 * calendar through initCalendarView, whose events() reads the memos for the calendar's date range
 * from that handler. Memos linked to a timer are drawn from the timer's own times, type icon and
 * amount; other memos keep their own times and a notepad icon.
 */
package com.garretia.teo.baby.fragment;

import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.github.tibolte.agendacalendarview.models.CalendarEvent;
import com.google.common.collect.Lists;
import com.garretia.teo.baby.MainActivity;
import com.garretia.teo.baby.R;
import com.garretia.teo.baby.listener.OnFragmentInteractionListener;
import com.garretia.teo.baby.repository.TimerSQLiteHandler;
import com.garretia.teo.baby.repository.mapper.MemoMapper;
import com.garretia.teo.baby.repository.mapper.TimerMapper;
import com.garretia.teo.baby.repository.type.MemoType;
import com.garretia.teo.baby.repository.type.UnitType;
import com.garretia.teo.baby.service.TimerService;
import com.garretia.teo.baby.utils.DateUtils;
import com.garretia.teo.baby.widget.DrawableCalendarEvent;
import com.garretia.teo.baby.widget.DrawableEventRenderer;
import com.garretia.teo.baby.widget.TeoAgendaCalendarView;

import java.util.Calendar;
import java.util.List;
import java.util.Locale;

import org.joda.time.DateTime;

public class CalendarFragment extends Fragment {

    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";

    private String mParam1;
    private String mParam2;

    /**
     * Reassigned on every events() call, so it holds only the rows from the most recent query.
     */
    private List<MemoMapper> memos;
    /**
     * Opened in onCreateView; events(), and so initCalendarView, need it set first.
     */
    private TimerSQLiteHandler sqLiteHandler;
    private TeoAgendaCalendarView mAgendaCalendarView;
    private OnFragmentInteractionListener mListener;
    private FloatingActionButton addMemo;

    /**
     * Both strings go into the argument bundle, which the framework keeps when it re-creates the
     * fragment, so onCreate can read them back.
     */
    public static CalendarFragment newInstance(String param1, String param2) {

        CalendarFragment fragment = new CalendarFragment();

        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);

        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        // Arguments are absent when the fragment was made with the plain constructor rather than
        // newInstance; the fields then stay null.
        if (getArguments() != null) {

            mParam1 = getArguments().getString(ARG_PARAM1);
            mParam2 = getArguments().getString(ARG_PARAM2);

        }

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_calendar, container, false);

        // Opened with the application context, not the activity, and before initCalendarView,
        // whose events() query needs the handler.
        sqLiteHandler = TimerSQLiteHandler.open(getActivity().getApplicationContext());

        mAgendaCalendarView = view.findViewById(R.id.agenda_calendar_view);
        // setImportantForAutofill exists only from API 26 (O); the flag keeps autofill away from
        // the calendar and every view inside it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            mAgendaCalendarView.setImportantForAutofill(View.IMPORTANT_FOR_AUTOFILL_NO_EXCLUDE_DESCENDANTS);
        }
        initCalendarView();

        addMemo = view.findViewById(R.id.addMemo);
        addMemo.setImageResource(R.drawable.ic_notepad_40);
        addMemo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // mListener is set in onAttach and cleared in onDetach, so this click relies on
                // the fragment still being attached.
                mListener.onMemoAddInteraction();
            }
        });

        return view;

    }

    /**
     * The calendar runs from the 1st of the month six months back to the same day six months
     * ahead. On 15 March it spans 1 September to 15 September, the days events() queries.
     */
    public void initCalendarView() {
        // range of the calendar
        Calendar minDate = Calendar.getInstance();
        // Both start at the current moment, time of day included, so maxDate keeps the current
        // hour rather than midnight.
        Calendar maxDate = Calendar.getInstance();

        events();

        // min date : 6 months ago, first day of month
        minDate.add(Calendar.MONTH, -6);
        // The day is set after the month shift, so Calendar first clamps the day: on 31 August, -6
        // months gives 28 February (29 in a leap year), then day 1.
        minDate.set(Calendar.DAY_OF_MONTH, 1);

        // max date : 6 month from now
        maxDate.add(Calendar.MONTH, 6);

        // Init calendar with the memo events
        mAgendaCalendarView.init(events(), minDate, maxDate, Locale.getDefault(), (MainActivity) getContext());
        // The init call casts the host context to MainActivity, so any other host fails with
        // ClassCastException; this renderer is then added for the DrawableCalendarEvent items
        // events() builds.
        mAgendaCalendarView.addEventRenderer(new DrawableEventRenderer());
    }

    public void onAttach(Context context) {
        super.onAttach(context);

        // Fails at attach time if the host cannot take the add-memo callback, rather than at the
        // first click.
        if (context instanceof OnFragmentInteractionListener) {
            mListener = (OnFragmentInteractionListener) context;
        } else {
            throw new RuntimeException(context.toString() + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mListener = null;
    }

    public void onResume() {
        super.onResume();
    }

    /**
     * Builds one event per queried memo, except that a TIMER memo whose timer row is not found is
     * skipped, so the list can be shorter than memos.
     */
    private List<CalendarEvent> events() {

        // The calendar's days: on 15 March, 1 September 00:00 to 16 September 00:00.
        DateTime today = new DateTime().withTimeAtStartOfDay();

        DateTime startTime = today.dayOfMonth().withMinimumValue().minusMonths(6);
        // plusDays(1) moves the end to the next midnight, so memos later on the last day still
        // fall inside the range.
        DateTime endTime = today.plusMonths(6).plusDays(1);

        memos = sqLiteHandler.findMemoByStartAt(startTime.toDate(), endTime.toDate());

        List<CalendarEvent> eventList = Lists.newArrayList();

        for (MemoMapper memo : memos) {

            // A TIMER memo takes its times, icon and detail text from the linked timer row rather
            // than from the memo itself.
            if (memo.getType() == MemoType.TIMER) {

                int timerId = memo.getTimerId();
                TimerMapper timerMapper = sqLiteHandler.findTimerOne(timerId);

                if (timerMapper != null) {

                    String relatedTimeText = null;

                    // Switching types are summed up together with the timers that name this one as
                    // their first timer; TimerService builds that text.
                    if (timerMapper.getType().isSwitching()) {
                        List<TimerMapper> relatedTimers = sqLiteHandler.findTimerByFirstTimerId(timerMapper.getId());
                        relatedTimeText = TimerService.getRelatedTimeText(getContext(), timerMapper, relatedTimers);;
                    } else {

                        // The default text is the amount followed by the unit's string, e.g. a
                        // quantity of 120 followed by the ML unit's name.
                        relatedTimeText = timerMapper.getQuantity().toString() + getString(timerMapper.getType().getUnitType().getNameId());

                        if (timerMapper.getType().getUnitType() == UnitType.GRAM || timerMapper.getType().getUnitType() == UnitType.ML) {
                            // Duration is in milliseconds and is cut to whole minutes plus one, so
                            // 150000 ms gives 2 + 1 = 3 minutes and anything under a minute shows
                            // as 1.
                            relatedTimeText += " (" +  DateUtils.toShortHourMin(timerMapper.getDuration() / 60000L + 1, true, getContext()) + ")";
                        }

                        if (timerMapper.getType().getUnitType() == UnitType.MIN) {
                            // For MIN units the quantity itself is a count of minutes, so the
                            // amount text is replaced by its hour-minute form.
                            relatedTimeText = DateUtils.toHourMin(timerMapper.getQuantity().intValue(), getContext());
                        }

                    }

                    String timeText = DateUtils.getDatehhmm(timerMapper.getStartAt());
                    // NUM units show only the start time; every other unit shows start ~ end.
                    if (timerMapper.getType().getUnitType() != UnitType.NUM) {
                        timeText += " ~ " + DateUtils.getDatehhmm(timerMapper.getEndAt());
                    }
                    // The second line holds the type name with the amount or duration text in
                    // brackets.
                    String subText = timeText + "\n" + timerMapper.getType().getName(getContext()) + " (" + relatedTimeText + ")";

                    String memoText = memo.getMemo();

                    // The event id is the memo id, while start and end come from the timer, so the
                    // calendar places the event at the timer's times.
                    eventList.add(new DrawableCalendarEvent(new Long(memo.getId()), ContextCompat.getColor(getContext(), R.color.White),
                            memoText, "", subText,
                            timerMapper.getStartAt().getTime(), timerMapper.getEndAt().getTime(), 0, "", timerMapper.getType().getIcon()));

                }

            } else {

                // Plain memos show their end time as the detail line and use the same notepad icon
                // as the add-memo button.
                String dateText = DateUtils.getDatehhmm(memo.getEndAt());
                String memoText = memo.getMemo();

                eventList.add(new DrawableCalendarEvent(new Long(memo.getId()), ContextCompat.getColor(getContext(), R.color.White),
                        memoText, "", dateText,
                        memo.getStartAt().getTime(), memo.getEndAt().getTime(), 0, "", R.drawable.ic_notepad_40));

            }

        }

        return eventList;

    }

    public CalendarFragment getThis() {
        return this;
    }

}
