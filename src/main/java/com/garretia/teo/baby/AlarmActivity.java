/*
 * Lets the user set one alarm a chosen number of minutes after a start time, counts down to it,
 * and then offers to start the next timer. onCreate reads the stored user meta: a saved alarm time
 * restores the picker and either resumes the countdown or jumps to the ready state; otherwise the
 * picker is placed at a start time plus quantity minutes. Saving goes through onAlarm, which
 * schedules a broadcast to AlarmReceiver with AlarmManager, writes the alarm into the user meta
 * and starts countdown, whose end calls ready. offAlarm undoes the schedule and the stored time;
 * play does the same and returns the chosen timer type.
 */
package com.garretia.teo.baby;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.annotation.RequiresApi;
import android.support.design.widget.FloatingActionButton;
import android.view.View;
import android.view.animation.Animation;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import com.garretia.teo.baby.receiver.AlarmReceiver;
import com.garretia.teo.baby.repository.TimerSQLiteHandler;
import com.garretia.teo.baby.repository.mapper.TimerMapper;
import com.garretia.teo.baby.repository.mapper.UserMapper;
import com.garretia.teo.baby.repository.mapper.UserMetaMapper;
import com.garretia.teo.baby.repository.type.TimerType;
import com.garretia.teo.baby.service.AlarmService;
import com.garretia.teo.baby.utils.DateUtils;
import com.garretia.teo.baby.utils.DisplayUtils;
import com.garretia.teo.baby.utils.TeoAnimationUtils;

import java.util.Calendar;
import java.util.concurrent.TimeUnit;

import org.joda.time.DateTime;

public class AlarmActivity extends Activity {

    /**
     * Last activity to reach onStart, handed out by instance(); null until the first onStart.
     */
    private static AlarmActivity inst;
    private TimePicker alarmTimePicker;
    private TextView alarmQuantity;
    private ImageButton alarmMinus;
    private ImageButton alarmPlus;
    private AlarmManager alarmManager;
    private PendingIntent pendingIntent;
    private Intent alarmIntent;
    /**
     * Minutes from startDate to the alarm; plus and minus change it in 30-minute steps, never
     * above 720 and never down to 0 or below.
     */
    private int quantity;
    /**
     * Timer id from the launching intent's "timerId" extra, 0 when absent; onAlarm stores it with
     * the alarm.
     */
    private int timerId;
    private RelativeLayout quantityFrame;
    private TimerSQLiteHandler timerSQLiteHandler;
    private ImageView powderMilk;
    private ImageView feedMilk;
    private ImageView foodMilk;
    private ImageView leftFeed;
    private ImageView rightFeed;
    UserMapper user = null;
    UserMetaMapper userMeta = null;

    private CountDownTimer countDownTimer;
    /**
     * Base time that setHour adds quantity to: now, or the start time of the timer named by
     * timerId.
     */
    private DateTime startDate;
    private FloatingActionButton alarmOk;
    private FloatingActionButton delete;
    private FloatingActionButton play;
    /**
     * Moment the scheduled alarm fires; countdown measures from now to this.
     */
    private DateTime alarmDate;
    /**
     * Set once the countdown has ended or a stored alarm is already past; it switches
     * displayForStatus to its ready layout.
     */
    private boolean ready;
    /**
     * True while an alarm is stored or has just been scheduled.
     */
    private boolean alarm;
    private TimerType selectTimerType;
    /**
     * Raised before each programmatic picker change so the change listener leaves the quantity
     * controls visible; the listener clears it after each change it sees.
     */
    private boolean forceChange;

    public static AlarmActivity instance() {
        return inst;
    }

    @Override
    public void onStart() {
        super.onStart();
        inst = this;
    }

    /**
     * The countdown holds this screen's views, so it ends with the screen.
     */
    @Override
    protected void onDestroy() {
        if (countDownTimer != null) countDownTimer.cancel();
        super.onDestroy();
    }

    @Override
    protected void onResume() {
        super.onResume();
        DisplayUtils.setStatusBarColor(this, Color.parseColor("#008000"));
        DisplayUtils.settaskDescription(this, Color.parseColor("#008000"));
    }

    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_alarm);
        DisplayUtils.setStatusBarColor(this, Color.parseColor("#9975b9"));
        // The stored user's meta carries the alarm time, term, type and timer id that onAlarm
        // saves.
        timerSQLiteHandler = TimerSQLiteHandler.open(getApplicationContext());
        user = timerSQLiteHandler.findUserOne();
        userMeta = user.getMetaMapper();

        alarmMinus = (ImageButton) findViewById(R.id.alarmMinus);
        alarmMinus.setImageResource(R.drawable.ic_substract);
        alarmPlus = (ImageButton) findViewById(R.id.alarmPlus);
        alarmPlus.setImageResource(R.drawable.ic_add);

        alarmOk = (FloatingActionButton) findViewById(R.id.alarmOk);
        alarmOk.setImageResource(R.drawable.ic_save_40);

        delete = (FloatingActionButton) findViewById(R.id.delete);
        delete.setImageResource(R.drawable.ic_garbage_40);
        play = (FloatingActionButton) findViewById(R.id.play);
        play.setImageResource(R.drawable.ic_play_button_40);

        alarmTimePicker = (TimePicker) findViewById(R.id.alarmTimePicker);
        alarmQuantity = (TextView) findViewById(R.id.alarmQuantity);

        powderMilk = (ImageView) findViewById(R.id.powderMilk);
        powderMilk.setImageResource(TimerType.POWDER_MILK.getIcon());
        feedMilk = (ImageView) findViewById(R.id.feedMilk);
        feedMilk.setImageResource(TimerType.FEED_MILK.getIcon());
        foodMilk = (ImageView) findViewById(R.id.foodMilk);
        foodMilk.setImageResource(TimerType.FOOD_MILK.getIcon());
        leftFeed = (ImageView) findViewById(R.id.leftFeed);
        leftFeed.setImageResource(TimerType.LEFT_FEED.getIcon());
        rightFeed = (ImageView) findViewById(R.id.rightFeed);
        rightFeed.setImageResource(TimerType.RIGHT_FEED.getIcon());

        quantityFrame = (RelativeLayout) findViewById(R.id.quantityFrame);

        this.alarmManager = (AlarmManager) getSystemService(ALARM_SERVICE);
        alarmIntent = new Intent(this, AlarmReceiver.class);
        // Request code 0 and the same target make this match the PendingIntent of any earlier
        // screen, so set replaces a previous alarm and cancel in offAlarm removes it.
        pendingIntent = PendingIntent.getBroadcast(this, 0, alarmIntent, PendingIntent.FLAG_UPDATE_CURRENT);

        // A positive saved term wins but is raised to at least 30: a saved 15 gives 30, a saved 90
        // stays 90, none gives 30.
        quantity = 30;
        if (userMeta.getAlarmTerm() > 0) {
            quantity = userMeta.getAlarmTerm();
            if (quantity < 30) quantity = 30;
        }

        // A stored time above 0 means an alarm is set; offAlarm stores 0 to clear it.
        alarm = userMeta.getAlarmTime() > 0;
        startDate = DateTime.now();
        if (alarm) {
            // Any ringing alarm is silenced when the screen opens on a set alarm.
            stopRing();
            alarmDate = new DateTime(userMeta.getAlarmTime());
            // TimePicker setHour and setMinute exist only from API 23; on older devices the picker
            // is left as it is.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                forceChange = true;
                alarmTimePicker.setHour(alarmDate.getHourOfDay());
                forceChange = true;
                alarmTimePicker.setMinute(alarmDate.getMinuteOfHour());
            }
            if (userMeta.getAlarmTimerType() != null) {
                // valueOf needs the stored name to match a TimerType constant exactly.
                selectTimerType = TimerType.valueOf(userMeta.getAlarmTimerType());
            } else {
                selectTimerType = TimerType.POWDER_MILK;
            }
            // A future alarm resumes its countdown without saving again; one already past goes
            // straight to the ready state.
            if (alarmDate.isAfter(DateTime.now())) {
                onAlarm(false);
            } else {
                ready();
            }
        } else {

            // A timerId of 0 skips the lookup; a missing timer leaves startDate at now and the
            // type null, which selectTimer turns into POWDER_MILK.
            timerId = getIntent().getIntExtra("timerId", 0);
            TimerMapper timerMapper = null;
            if (timerId > 0) {
                timerMapper = timerSQLiteHandler.findTimerOne(timerId);
            }
            if (timerMapper != null) {
                startDate = new DateTime(timerMapper.getStartAt());
                selectTimerType = timerMapper.getType();
            }
            // Places the picker at startDate plus quantity, e.g. a start at 14:10 with 30 minutes
            // shows 14:40.
            setHour();
        }

        selectTimer(selectTimerType);

        displayForStatus();

        // A change the user makes hides the quantity label and buttons, since the picked time no
        // longer equals start plus quantity; programmatic changes set forceChange first and keep
        // them.
        alarmTimePicker.setOnTimeChangedListener(new TimePicker.OnTimeChangedListener() {
            @Override
            public void onTimeChanged(TimePicker view, int hourOfDay, int minute) {
                if (!forceChange) {
                    alarmQuantity.setVisibility(View.GONE);
                    alarmPlus.setVisibility(View.GONE);
                    alarmMinus.setVisibility(View.GONE);
                }
                forceChange = false;
            }
        });
        this.alarmPlus.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                plusHour();
            }
        });
        this.alarmMinus.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                minusHour();
            }
        });
        this.alarmOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Passing true saves the alarm into the user meta as well as scheduling it.
                onAlarm(true);
                Toast.makeText(getApplicationContext(), "Alarm On", Toast.LENGTH_SHORT).show();
            }
        });
        this.delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The schedule and the stored time are cleared before the screen closes.
                offAlarm();
                finish();
                Toast.makeText(getApplicationContext(), "Alarm Off", Toast.LENGTH_SHORT).show();
            }
        });
        play.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                play();
            }
        });

        powderMilk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                selectTimer(TimerType.POWDER_MILK);
            }
        });

        feedMilk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                selectTimer(TimerType.FEED_MILK);
            }
        });

        foodMilk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                selectTimer(TimerType.FOOD_MILK);
            }
        });
        leftFeed.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                selectTimer(TimerType.LEFT_FEED);
            }
        });
        rightFeed.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                selectTimer(TimerType.RIGHT_FEED);
            }
        });
    }


    /**
     * Label for the current quantity: the hour-minute text from DateUtils followed by the
     * timer_after_small string.
     */
    private String getHourQuantity() {
        return DateUtils.toHourMin(quantity, this) + " " + getString(R.string.timer_after_small);
    }

    private void plusHour() {
        // Upper bound of 720 minutes: from 690 a press gives 720, from 720 it does nothing.
        if (quantity + 30 > 720) return;
        quantity += 30;
        // setHour moves the picker to startDate plus the new quantity.
        setHour();
        alarmQuantity.setText(getHourQuantity());
    }

    private void minusHour() {
        // The result must stay above 0, so from 30 a press does nothing while 60 goes to 30.
        if (quantity - 30 <= 0) return;
        quantity -= 30;
        setHour();
        alarmQuantity.setText(getHourQuantity());
    }

    /**
     * Schedules the alarm at the picker's hour and minute today, or tomorrow if that is already
     * past, e.g. at 23:10 a picked 06:30 fires tomorrow at 06:30; seconds and milliseconds are
     * those of the moment of the call. With registry true it also saves time, timer id, term and
     * type into the user meta.
     */
    private void onAlarm(boolean registry) {
        Calendar calendar = Calendar.getInstance();
        calendar.set(Calendar.HOUR_OF_DAY, alarmTimePicker.getCurrentHour());
        calendar.set(Calendar.MINUTE, alarmTimePicker.getCurrentMinute());

        if (calendar.before(Calendar.getInstance())) calendar.add(Calendar.DATE, 1);
        this.alarmIntent.putExtra("on", true);
        long ms = calendar.getTimeInMillis();
        // RTC_WAKEUP fires at wall-clock time and wakes the device.
        this.alarmManager.set(AlarmManager.RTC_WAKEUP, ms, this.pendingIntent);
        alarmDate = new DateTime(ms);
        if (registry) {
            userMeta.setAlarmTime(ms);
            userMeta.setAlarmTimerId(timerId);
            userMeta.setAlarmTerm(quantity);
            userMeta.setAlarmTimerType(selectTimerType.toString());
            user.setMetaMapper(userMeta);
            timerSQLiteHandler.insertUser(user);
        }
        // alarm true with ready false selects the layout with save disabled and delete and play
        // enabled.
        alarm = true;
        ready = false;
        countdown();
        displayForStatus();
    }

    /**
     * Removes the schedule, cancels the PendingIntent, stores an alarm time of 0 so the next
     * onCreate sees no alarm, stops any ringing and the countdown, and re-enables the type icons
     * that countdown disabled.
     */
    private void offAlarm() {
        this.alarmManager.cancel(this.pendingIntent);
        this.pendingIntent.cancel();
        userMeta.setAlarmTime(0L);
        user.setMetaMapper(userMeta);
        timerSQLiteHandler.insertUser(user);
        stopRing();
        if (countDownTimer != null) countDownTimer.cancel();

        this.powderMilk.setEnabled(true);
        this.feedMilk.setEnabled(true);
        this.foodMilk.setEnabled(true);
        this.leftFeed.setEnabled(true);
        this.rightFeed.setEnabled(true);
    }

    /**
     * Clears the alarm, then hands the selected type's name back as the "startTimerType" extra of
     * an OK result and closes.
     */
    private void play() {
        offAlarm();
        stopRing();

        Intent intent = new Intent();
        intent.putExtra("startTimerType", selectTimerType.toString());
        setResult(RESULT_OK, intent);
        finish();
    }

    /**
     * Asks AlarmService, with "on" set to false, to stop ringing.
     */
    private void stopRing() {
        Intent intent = new Intent(this, AlarmService.class);
        intent.putExtra("on", false);
        startService(intent);
    }

    /**
     * Three layouts: ready enables delete and play with save disabled; a set alarm looks the same;
     * with neither, only save is enabled. Disabled buttons are dimmed to alpha 0.1.
     */
    private void displayForStatus() {
        if (ready) {
            this.alarmOk.setEnabled(false);
            this.alarmOk.setAlpha(0.1f);
            this.delete.setEnabled(true);
            this.delete.setAlpha(1f);
            this.play.setEnabled(true);
            this.play.setAlpha(1f);
        } else {
            this.play.setEnabled(false);
            this.play.setAlpha(0.1f);
            if (alarm) {
                this.alarmOk.setEnabled(false);
                this.alarmOk.setAlpha(0.1f);
                this.delete.setEnabled(true);
                this.delete.setAlpha(1f);
                this.play.setEnabled(true);
                this.play.setAlpha(1f);
            } else {
                this.delete.setEnabled(false);
                this.delete.setAlpha(0.1f);
                this.alarmOk.setEnabled(true);
                this.alarmOk.setAlpha(1f);
            }
        }
    }

    /**
     * Shows the quantity controls and, on API 23 and up, moves the picker to startDate plus
     * quantity; hour and minute come from the same sum, so a start at 23:50 plus 30 shows 00:20.
     */
    private void setHour() {
        this.alarmQuantity.setVisibility(View.VISIBLE);
        this.alarmPlus.setVisibility(View.VISIBLE);
        this.alarmMinus.setVisibility(View.VISIBLE);
        this.alarmQuantity.setText(getHourQuantity());
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            int hour = startDate.plusMinutes(quantity).getHourOfDay();
            int minute = startDate.plusMinutes(quantity).getMinuteOfHour();
            // Raised before each call because each change fires the listener, which clears the
            // flag.
            forceChange = true;
            alarmTimePicker.setHour(hour);
            forceChange = true;
            alarmTimePicker.setMinute(minute);
            // Cleared here too: before the listener is set, or when nothing changed, none saw it.
            forceChange = false;
        }
    }

    /**
     * Hides plus and minus, locks the type icons and replaces any running countdown with one that
     * ticks each second until alarmDate, then calls ready.
     */
    private void countdown() {
        this.alarmQuantity.setVisibility(View.VISIBLE);
        this.alarmPlus.setVisibility(View.GONE);
        this.alarmMinus.setVisibility(View.GONE);

        this.powderMilk.setEnabled(false);
        this.feedMilk.setEnabled(false);
        this.foodMilk.setEnabled(false);
        this.leftFeed.setEnabled(false);
        this.rightFeed.setEnabled(false);

        // Remaining time measured at the call.
        long mseconds = alarmDate.getMillis() - DateTime.now().getMillis();
        if (countDownTimer != null) countDownTimer.cancel();
        countDownTimer = new CountDownTimer(mseconds, 1000) {

            public void onTick(long millisUntilFinished) {
                // The label shows the remaining time only while an alarm is set.
                if (alarm) {
                    // Whole days are taken off the hours and whole hours off the minutes, so
                    // 3,725,000 ms shows 01 : 02 : 05.
                    String hms = String.format("%02d : %02d : %02d",
                            TimeUnit.MILLISECONDS.toHours(millisUntilFinished) -
                                    TimeUnit.DAYS.toHours(TimeUnit.MILLISECONDS.toDays(millisUntilFinished)),
                            TimeUnit.MILLISECONDS.toMinutes(millisUntilFinished) -
                                    TimeUnit.HOURS.toMinutes(TimeUnit.MILLISECONDS.toHours(millisUntilFinished)),
                            TimeUnit.MILLISECONDS.toSeconds(millisUntilFinished) -
                                    TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes(millisUntilFinished))
                    );
                    alarmQuantity.setText(hms);
                }
            }

            public void onFinish() {
                ready();

            }
        }.start();

    }

    /**
     * Marks the alarm as reached: hides the quantity frame and its buttons, updates the buttons,
     * then passes play to TeoAnimationUtils.alpaha with 2000 and Animation.INFINITE.
     */
    private void ready() {
        ready = true;
        this.quantityFrame.setVisibility(View.GONE);
        this.alarmPlus.setVisibility(View.GONE);
        this.alarmMinus.setVisibility(View.GONE);
        displayForStatus();
        TeoAnimationUtils.alpaha(this.play, 2000, Animation.INFINITE);
    }

    /**
     * Records the type and highlights its icon at full alpha while dimming the other four to 0.1;
     * a type outside the switch also falls back to POWDER_MILK.
     */
    private void selectTimer(TimerType timerType) {
        // no timer type known yet: fall back to powder milk
        if (timerType == null) {
            timerType = TimerType.POWDER_MILK;
        }
        ImageView imageView;
        switch (timerType) {
            case POWDER_MILK:
                imageView = powderMilk;
                break;
            case FEED_MILK:
                imageView = feedMilk;
                break;
            case FOOD_MILK:
                imageView = foodMilk;
                break;
            case LEFT_FEED:
                imageView = leftFeed;
                break;
            case RIGHT_FEED:
                imageView = rightFeed;
                break;
            default:
                timerType = TimerType.POWDER_MILK;
                imageView = powderMilk;
                break;
        }
        this.selectTimerType = timerType;
        this.powderMilk.setAlpha(0.1f);
        this.feedMilk.setAlpha(0.1f);
        this.foodMilk.setAlpha(0.1f);
        this.leftFeed.setAlpha(0.1f);
        this.rightFeed.setAlpha(0.1f);
        imageView.setAlpha(1.0f);
    }
}
