/*
 * Runs the timer screen, which builds eight activity timers (two feeds, two pumps, milk, dung, pee
 * and sleep) and registers them with one TimerHandler. All eight share one chronometer, one mode
 * label and one database handler. onCreateView opens the database and wires the views. It then
 * builds a TimerService around the last-action, memo and alarm views, restores any timer stored as
 * active, and finally calls setEvent. startTimer converts a stored wall-clock start into the
 * chronometer's elapsed-realtime base and passes it to the matching timer object. The host
 * activity must implement OnFragmentInteractionListener and receives add, list, option, toast and
 * alarm requests, while the callbacks here forward saves and edits to TimerService.
 */
package com.garretia.teo.baby.fragment;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.SystemClock;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.garretia.teo.baby.R;
import com.garretia.teo.baby.domain.Dung;
import com.garretia.teo.baby.domain.Feed;
import com.garretia.teo.baby.domain.Milk;
import com.garretia.teo.baby.domain.Pee;
import com.garretia.teo.baby.domain.Pump;
import com.garretia.teo.baby.domain.Sleep;
import com.garretia.teo.baby.domain.Timer;
import com.garretia.teo.baby.listener.OnFragmentInteractionListener;
import com.garretia.teo.baby.listener.OnTimerFragmentInteractionListener;
import com.garretia.teo.baby.repository.TimerSQLiteHandler;
import com.garretia.teo.baby.repository.mapper.ActiveTimerMapper;
import com.garretia.teo.baby.repository.mapper.UserMapper;
import com.garretia.teo.baby.repository.type.ActiveType;
import com.garretia.teo.baby.repository.type.FragmentType;
import com.garretia.teo.baby.repository.type.TimerType;
import com.garretia.teo.baby.service.TimerHandler;
import com.garretia.teo.baby.service.TimerService;
import com.garretia.teo.baby.utils.TeoAnimationUtils;
import com.garretia.teo.baby.widget.TeoChronometer;

import java.util.Date;

import org.joda.time.DateTime;

public class TimerFragment extends Fragment implements OnTimerFragmentInteractionListener {
    private static final String ARG_PARAM1 = "type";
    private static final String ARG_PARAM2 = "date";
    private String type;
    private String date;
    private OnFragmentInteractionListener mListener;
    /**
     * Set to true in onCreate and cleared on the first onResume. That first resume calls
     * showLastAction(false), and every later resume calls showLastAction(true).
     */
    private boolean first = false;
    private TimerService timerService;
    private LinearLayout lastActionLayout;

    private ImageButton leftFeedBtn;
    private ImageButton rightFeedBtn;
    private ImageButton leftPumpBtn;
    private ImageButton rightPumpBtn;
    private ImageButton milkBtn;
    private ImageButton dungBtn;
    private ImageButton peeBtn;
    private ImageButton sleepBtn;
    private TextView timerMode;
    private TeoChronometer chronometer;
    private TextView lastActionBeforeTime;
    private ImageView lastActionIcon;
    private TextView lastActionDuringTime;
    private TextView lastActionTime;
    private View underline;
    private ImageButton memo;
    private FrameLayout memoFrame;
    private TextView memoMsg;
    private ImageView memoIcon;
    private LinearLayout memoMsgFrame;
    private ImageButton alarm;
    private FrameLayout alarmFrame;

    private FloatingActionButton addTimer;
    private FloatingActionButton listTimer;
    private FloatingActionButton switchTimer;

    private TimerSQLiteHandler sqLiteHandler;
    private TimerHandler timerHandler;

    /**
     * One object per timer button, created in onCreateView; startTimer picks among them by
     * TimerType.
     */
    Feed leftFeed = null;
    Feed rightFeed = null;
    Pump leftPump = null;
    Pump rightPump = null;
    Milk milk = null;
    Dung dung = null;
    Pee pee = null;
    Sleep sleep = null;

    public TimerFragment() {
    }

    /**
     * The two strings go into the arguments bundle so that onCreate can read them back into type
     * and date, including when the system recreates the fragment.
     */
    public static TimerFragment newInstance(String param1, String param2) {
        TimerFragment fragment = new TimerFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        first = true;
        if (getArguments() != null) {
            type = getArguments().getString(ARG_PARAM1);
            date = getArguments().getString(ARG_PARAM2);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Opened before the timers and the service are built, because all of them are handed this
        // same handler.
        sqLiteHandler = TimerSQLiteHandler.open(getActivity());

        View view = inflater.inflate(R.layout.fragment_timer, container, false);
        leftFeedBtn = (ImageButton) view.findViewById(R.id.leftFeed);
        leftFeedBtn.setImageResource(TimerType.LEFT_FEED.getIcon());

        rightFeedBtn = (ImageButton) view.findViewById(R.id.rightFeed);
        rightFeedBtn.setImageResource(TimerType.RIGHT_FEED.getIcon());

        milkBtn = (ImageButton) view.findViewById(R.id.milk);
        milkBtn.setImageResource(TimerType.MILK.getIcon());

        leftPumpBtn = (ImageButton) view.findViewById(R.id.leftPump);
        leftPumpBtn.setImageResource(TimerType.LEFT_PUMP.getIcon());

        rightPumpBtn = (ImageButton) view.findViewById(R.id.rightPump);
        rightPumpBtn.setImageResource(TimerType.RIGHT_PUMP.getIcon());

        dungBtn = (ImageButton) view.findViewById(R.id.dung);
        dungBtn.setImageResource(TimerType.DUNG.getIcon());

        peeBtn = (ImageButton) view.findViewById(R.id.pee);
        peeBtn.setImageResource(TimerType.PEE.getIcon());

        sleepBtn = (ImageButton) view.findViewById(R.id.sleep);
        sleepBtn.setImageResource(TimerType.SLEEP.getIcon());

        chronometer = (TeoChronometer) view.findViewById(R.id.chronometer);
        timerMode = (TextView) view.findViewById(R.id.timerMode);

        TeoAnimationUtils.alpaha(timerMode, 2000L, Animation.INFINITE);

        lastActionBeforeTime = (TextView) view.findViewById(R.id.lastActionBeforeTime);
        lastActionIcon = (ImageView) view.findViewById(R.id.lastActionIcon);
        lastActionDuringTime = (TextView) view.findViewById(R.id.lastActionDuringTime);
        lastActionTime = (TextView) view.findViewById(R.id.lastActionTime);
        underline = view.findViewById(R.id.underline);
        lastActionLayout = (LinearLayout) view.findViewById(R.id.lastActionLayout);

        memo = (ImageButton) view.findViewById(R.id.memo);
        memo.setImageResource(R.drawable.ic_notepad_30);

        memoFrame = (FrameLayout) view.findViewById(R.id.memoFrame);
        memoMsg = (TextView) view.findViewById(R.id.memoMsg);
        memoIcon = (ImageView) view.findViewById(R.id.memoIcon);
        memoIcon.setImageResource(R.drawable.ic_notepad_30);

        memoMsgFrame = (LinearLayout) view.findViewById(R.id.memoMsgFrame);

        alarm = (ImageButton) view.findViewById(R.id.alarm);
        alarmFrame = (FrameLayout) view.findViewById(R.id.alarmFrame);

        addTimer = (FloatingActionButton) view.findViewById(R.id.addTimer);
        addTimer.setImageResource(R.drawable.ic_add);

        listTimer = (FloatingActionButton) view.findViewById(R.id.listTimer);
        listTimer.setImageResource(R.drawable.ic_list_100);

        switchTimer = (FloatingActionButton) view.findViewById(R.id.switchTimer);
        switchTimer.setImageResource(R.drawable.ic_switch);

        // getThis() is needed because inside the anonymous listener, this refers to the click
        // listener rather than the fragment.
        addTimer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mListener.onTimerAddInteraction(getThis());
            }
        });

        listTimer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mListener.onTimerListInteraction(getThis());
            }
        });

        // mListener is already set here because onAttach runs before onCreateView. The service
        // gets the views it updates when showing the last action, the memo and the alarm.
        timerService =
                new TimerService(sqLiteHandler, mListener, getActivity(), lastActionBeforeTime, lastActionIcon, lastActionDuringTime, lastActionTime, underline,
                        memo, memoFrame, alarm, alarmFrame, lastActionLayout, memoMsg, memoMsgFrame);
        timerHandler =
                new TimerHandler(timerService, mListener, switchTimer);

        // Feeds and pumps share a class each and are told apart only by the TimerType passed in.
        // All timers draw on the same chronometer and mode label.
        leftFeed = Feed.getInstance(getContext(), leftFeedBtn, chronometer, timerMode, sqLiteHandler, timerHandler, TimerType.LEFT_FEED);
        rightFeed = Feed.getInstance(getContext(), rightFeedBtn, chronometer, timerMode, sqLiteHandler, timerHandler, TimerType.RIGHT_FEED);
        leftPump = Pump.getInstance(getContext(), leftPumpBtn, chronometer, timerMode, sqLiteHandler, timerHandler, TimerType.LEFT_PUMP);
        rightPump = Pump.getInstance(getContext(), rightPumpBtn, chronometer, timerMode, sqLiteHandler, timerHandler, TimerType.RIGHT_PUMP);
        milk = Milk.getInstance(getContext(), milkBtn, chronometer, timerMode, sqLiteHandler, timerHandler);
        dung = Dung.getInstance(getContext(), dungBtn, chronometer, timerMode, sqLiteHandler, timerHandler);
        pee = Pee.getInstance(getContext(), peeBtn, chronometer, timerMode, sqLiteHandler, timerHandler);
        sleep = Sleep.getInstance(getContext(), sleepBtn, chronometer, timerMode, sqLiteHandler, timerHandler);

        // Every timer is registered before any stored timer is restored and before setEvent runs.
        timerHandler.addTimer(pee);
        timerHandler.addTimer(dung);
        timerHandler.addTimer(sleep);
        timerHandler.addTimer(milk);
        timerHandler.addTimer(leftFeed);
        timerHandler.addTimer(rightFeed);
        timerHandler.addTimer(leftPump);
        timerHandler.addTimer(rightPump);

        // If a timer row is stored as ACTIVE, the BACKGROUND row, if present, is restarted first,
        // using the active row's firstTimerId. The active timer itself is restarted after it.
        ActiveTimerMapper activeTimerOne = sqLiteHandler.findActiveTimerOne(ActiveType.ACTIVE);
        if (activeTimerOne != null) {
            ActiveTimerMapper backgroundGeneralTimer = sqLiteHandler.findActiveTimerOne(ActiveType.BACKGROUND);
            if (backgroundGeneralTimer != null) {
                // A stored pause value of 1 means paused; any other value restarts the timer as
                // running.
                boolean paused = backgroundGeneralTimer.getPause() == 1;
                startTimer(backgroundGeneralTimer.getTimerType(), backgroundGeneralTimer.getStartAt(), backgroundGeneralTimer.getPauseAt(), paused, activeTimerOne.getFirstTimerId());
            }
            boolean paused = activeTimerOne.getPause() == 1;
            startTimer(activeTimerOne.getTimerType(), activeTimerOne.getStartAt(), activeTimerOne.getPauseAt(), paused, activeTimerOne.getFirstTimerId());
        }
        // Called after registration and restore, so it sees every timer in its final state.
        timerHandler.setEvent();

        // Only on API levels above JELLY_BEAN (17 and up) do the eight buttons get the rounded
        // background; all of them receive the same Drawable instance.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.JELLY_BEAN) {
            Drawable drawable = ContextCompat.getDrawable(getActivity(), R.drawable.roundedbutton);
            leftFeedBtn.setBackground(drawable);
            rightFeedBtn.setBackground(drawable);
            leftPumpBtn.setBackground(drawable);
            rightPumpBtn.setBackground(drawable);
            sleepBtn.setBackground(drawable);
            milkBtn.setBackground(drawable);
            peeBtn.setBackground(drawable);
            dungBtn.setBackground(drawable);
        }

        return view;
    }

    /**
     * Does nothing once the fragment is detached and mListener is null.
     */
    public void showOption(Timer timer, boolean isDeletable) {
        if (mListener != null) {
            mListener.onOptionInteraction(timer, isDeletable);
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof OnFragmentInteractionListener) {
            mListener = (OnFragmentInteractionListener) context;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Cleared on detach; showOption checks for null before using it.
        mListener = null;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Refreshes the alarm button on every resume, which can also open the alarm screen if the
        // stored alarm time has passed.
        alarm();
        if (!first) {
            timerService.showLastAction(true);
        } else {
            timerService.showLastAction(false);
            first = false;
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onShowLastTimer(Long curTimerId) {
        // Same as the resume refresh with true, but aimed at the given timer id.
        timerService.showLastAction(true, curTimerId);
    }

    @Override
    public void onRefereshDataInteraction() {
        // Asks the host to refresh the chart fragment's data, passing the flag true.
        mListener.onRefreshData(FragmentType.CHART, true);
    }

    @Override
    public void onUpdateTimerInteraction(Integer timerId, DateTime startAt, DateTime endAt, Integer quantity) {
        timerService.updateTimer(timerId, startAt, endAt, quantity);
    }

    @Override
    public long onSaveTimer(TimerType type, DateTime startAt, DateTime endAt, Integer quantity, Integer firstTimerId, boolean switching) {
        // The switching flag is stored as 1 or 0.
        return timerService.saveAddTimer(type, startAt, endAt, quantity, firstTimerId, switching ? 1 : 0);
    }

    /**
     * Starts a fresh timer from user input with no pause time, not paused and no first timer id,
     * so no switching popup is shown. The start toast appears only when start returned true and
     * the fragment still has a context.
     */
    @Override
    public void onTimerStartInteraction(TimerType type, Date date) {
        boolean result = startTimer(type, date, null, false, null);
        if (result) {
            if (getContext() != null) {
                mListener.onToastInteraction(getActivity().getString(R.string.timer_start_msg), Toast.LENGTH_LONG);
            }
        }
    }

    /**
     * Returns the chosen timer's start result. Types with no case below, such as DUNG and PEE,
     * return false without starting anything.
     */
    private boolean startTimer(TimerType type, Date startAt, Date pauseAt, boolean paused, Integer firstTimerId) {
        // Convert the wall-clock start time to the elapsedRealtime base
        long bootOffset = (System.currentTimeMillis() - SystemClock.elapsedRealtime());
        // Example: wall clock 1,000,000 ms with elapsedRealtime 200,000 gives an offset of
        // 800,000. A start of 940,000 (60 s ago) maps to a base of 140,000, and at elapsed 200,000
        // the chronometer shows 60 s.
        long startTime = startAt.getTime() - bootOffset;
        // While paused, the time since pauseAt is added so it does not count. Continuing the
        // example, pauseAt 970,000 adds 30,000, giving base 170,000, so the display shows the 30 s
        // run before the pause.
        if (paused && pauseAt != null) {
            startTime += System.currentTimeMillis() - pauseAt.getTime();
        }
        // The switching popup is offered only for switching types that carry a firstTimerId, which
        // is the case when restoring stored timers.
        boolean showPopup = (type.isSwitching() && firstTimerId != null);
        switch (type) {
            case LEFT_FEED:
                return leftFeed.start(startAt, startTime, pauseAt, paused, showPopup, firstTimerId);
            case RIGHT_FEED:
                return rightFeed.start(startAt, startTime, pauseAt, paused, showPopup, firstTimerId);
            case LEFT_PUMP:
                return leftPump.start(startAt, startTime, pauseAt, paused, showPopup, firstTimerId);
            case RIGHT_PUMP:
                return rightPump.start(startAt, startTime, pauseAt, paused, showPopup, firstTimerId);
            case SLEEP:
                return sleep.start(startAt, startTime, pauseAt, paused, showPopup, firstTimerId);
            case MILK:
            case POWDER_MILK:
            case FEED_MILK:
            case FOOD_MILK:
                return milk.start(startAt, startTime, pauseAt, paused, false, firstTimerId); // 분유 전환 중복 안됨
        }
        return false;
    }

    /**
     * Reads the stored alarm time from the user row. A positive value shows a red bell; zero or
     * less shows a green add-alarm icon.
     */
    private void alarm() {
        UserMapper user = sqLiteHandler.findUserOne();
        if (user.getMetaMapper().getAlarmTime() > 0) {
            alarm.setImageResource(R.drawable.ic_alarm_bell);
            alarm.setColorFilter(Color.rgb(176, 16, 48));
        } else {
            alarm.setImageResource(R.drawable.ic_add_alarm);
            alarm.setColorFilter(Color.rgb(0, 128, 0));
        }

        if (user.getMetaMapper().getAlarmTime() > 0) {
            // The positive alarm time is read as epoch milliseconds. For example, an alarm set for
            // 7:00 and checked at 7:05 is before now, so the host is asked to open the alarm
            // activity with null.
            DateTime dt = new DateTime(user.getMetaMapper().getAlarmTime());
            if (dt.isBefore(DateTime.now())) {
                mListener.onStartAlarmActivity(null);
            }
        }
    }

    /**
     * Lets anonymous listeners pass the fragment itself to the host.
     */
    public TimerFragment getThis() {
        return this;
    }
}
