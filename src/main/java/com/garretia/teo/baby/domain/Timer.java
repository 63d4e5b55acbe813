/*
 * Abstract base for one tracking button. It drives a TeoChronometer shared with the other timers
 * and reports to a TimerHandler that tracks the active and background timers and saves records.
 * setEvent wires the button: a tap starts, resumes or completes the timer, and a long press pauses
 * it. complete saves the measured time through insertTimer and then reset hands the display back
 * to a background timer or clears it. Pause and resume move the chronometer base by the paused
 * span, which is kept in elapsedRealtime and lastPauseTime.
 */
package com.garretia.teo.baby.domain;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.SystemClock;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.widget.ImageButton;
import android.widget.TextView;

import com.garretia.teo.baby.R;
import com.garretia.teo.baby.repository.TimerSQLiteHandler;
import com.garretia.teo.baby.repository.type.ActionType;
import com.garretia.teo.baby.repository.type.TimerType;
import com.garretia.teo.baby.service.TimerHandler;
import com.garretia.teo.baby.utils.TeoAnimationUtils;
import com.garretia.teo.baby.widget.TeoChronometer;

import java.util.Date;

public abstract class Timer {
    /**
     * Set true at the end of start and false in reset; pause is true only between pause and either
     * resume or reset.
     */
    private boolean started = false;

    private Date startAt;
    private Date endAt;

    private Date pauseAt;

    /**
     * SystemClock.elapsedRealtime value used as the chronometer base. start sets it from a saved
     * value or from now, resume shifts it, and reset reads it from the background timer to restore
     * that timer's display.
     */
    private long elapsedRealtime;

    private boolean pause = false;

    /**
     * SystemClock time recorded by pauseChronometer; resume and the paused background restore both
     * measure the paused span from it.
     */
    private long lastPauseTime;

    private Context context;
    private ImageButton button;
    private TextView timerMode;
    private TeoChronometer chronometer;
    private TimerSQLiteHandler sqLiteHandler;

    private TimerHandler timerHandler;

    /**
     * context must be an Activity, because start and complete cast it to set or clear the
     * keep-screen-on window flag.
     */
    protected Timer(Context context, ImageButton button, TeoChronometer chronometer, TextView timerMode, TimerSQLiteHandler sqLiteHandler, TimerHandler timerHandler) {
        this.context = context;
        this.button = button;
        this.chronometer = chronometer;
        this.sqLiteHandler = sqLiteHandler;
        this.timerHandler = timerHandler;
        this.timerMode = timerMode;
    }

    /**
     * Must be called once after construction. A tap resumes when paused, completes or opens
     * options when started, and otherwise records a CLICK type at once or starts the timer.
     */
    public void setEvent() {
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(pause == true) {
                    resumeChronometer();

                    timerMode.setText(getTimerType().getName(context));
                    button.setImageResource(getTimerType().getIcon());

                    if(getTimerType().getActionType() == ActionType.TIMER_MIX) {
                        timerHandler.setAllActive();
                    }

                    timerHandler.showSwtichTimer(getThis());
                    pause = false;
                    timerHandler.setActiveTimer(getThis());
                    timerHandler.toast(context.getString(R.string.timer_resume_msg));
                } else {
                    if(started == true) {
                        // Option types hand the choice to showOption; all others save immediately
                        // with the default quantity.
                        if(getTimerType().isOption()) {
                            timerHandler.showOption(getThis(), false);
                        } else {
                            Timer.this.complete(getTimerType(), false);
                        }
                    } else {
                        // CLICK types record one event without starting the chronometer: startAt
                        // is set to now and complete runs straight away.
                        if(getTimerType().getActionType() == ActionType.CLICK) {
                            //클릭 뷰에서는 파란색 계속 깜빡임.
                            timerMode.clearAnimation();
                            startAt = new Date();
                            // The label changes only when the shared chronometer is idle, so
                            // another timer's running or paused label is left in place.
                            if(chronometer.isRunning() == false && chronometer.isPause() == false) {
                                timerMode.setText(getTimerType().getName(context));
                            }

                            complete(getTimerType(), false);
                        } else {
                            start(null, null, null, false, false, null);
                        }
                    }
                }
            }
        });

        button.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                // Returning true consumes the long press, so the tap listener does not also fire.
                pause(null);
                return true;
            }
        });
    }

    /**
     * Acts only when the timer is started and not yet paused, and is not the current background
     * timer; otherwise nothing changes.
     */
    private void pause(Date pauseAt) {
        //이미시작한거고 한번도 퍼즈 안되었고 현재 비활성화 상태가 아닌경우
        if(
            started == true &&
            pause == false
                &&
            (
                timerHandler.isBackgroundTimer() == false ||
                timerHandler.getBackgroundTimer().equals(getThis()) == false
            )
        ) {
            pause = true;
            // A pauseAt value comes from start when it restores a saved paused state; a long press
            // passes null and now is used.
            if(pauseAt != null) {
                this.pauseAt = pauseAt;
            } else {
                this.pauseAt = new Date();
            }

            pauseChronometer();

            // Only TIMER_MIX types call setInactiveForTimerOne on pause, matching the setAllActive
            // call they make on resume.
            if(getTimerType().getActionType() == ActionType.TIMER_MIX) {
                timerHandler.setInactiveForTimerOne();
            }

            button.setImageResource(R.drawable.ic_pause_100);
            timerMode.setText(R.string.timer_pause);
            timerHandler.hideSwitchTimer();
            timerHandler.setActiveTimer(getThis());
            timerHandler.toast(context.getString(R.string.timer_pause_msg));
        }
    }

    /**
     * A fresh start passes nulls and false; saved startAt, elapsedRealtime and pauseAt values
     * restore an earlier run. Returns false only when the guard below refuses to start.
     */
    public boolean start(Date startAt, Long elapsedRealtime, Date pauseAt, boolean isPause, boolean isTest, Integer firstTimerId) {
        //카운터 시작을 했지만 아직 어떤 시작 타입도 응답하지 않았을 경우
        if(button.isEnabled() == false || started == true) {

            Timer activeTimer = timerHandler.getActiveTimer();

            //background timer일경우 재생을 시킬 수 있도록 한다.

            //이미 시작한 타이머가  ONE 일경우에도 막아야함.
            if(activeTimer != null && (activeTimer.equals(this) || activeTimer.getTimerType().getActionType() == ActionType.TIMER_ONE)) {
                timerHandler.toast(context.getString(R.string.timer_already_run));
                return false;
            }
        }

        timerMode.clearAnimation();

        if(startAt == null) {
            this.startAt = new Date();
        } else {
            this.startAt = startAt;
        }

        // A saved base lets the chronometer continue where it was, with no start toast. Otherwise
        // the base is now, and the toast is skipped when a first-timer id is given.
        if(elapsedRealtime != null) {
            //background recovery
            this.elapsedRealtime = elapsedRealtime;
        } else {
            if(firstTimerId == null) {
                timerHandler.toast(context.getString(R.string.timer_start_msg));
            }
            this.elapsedRealtime = SystemClock.elapsedRealtime();
        }

        //1.백그라운드 타이머가 활성화 상태가 아니고 2.아직 다른 타이머가 시작중이었을 경우에는 background처리를 한다
        if(chronometer.isRunning() == true && timerHandler.isBackgroundTimer() == false) {
            Timer activeTimer = timerHandler.getActiveTimer();

            //수면일 때만 백그라운드 타이머로 전환
            if(activeTimer.getTimerType() == TimerType.SLEEP) {
                // Before setActiveTimer replaces the active timer, a running SLEEP timer is parked
                // as the background timer so reset can bring its display back later.
                timerHandler.setBackgroundTimer(activeTimer);
            }
        }

        //2차 action 비교를 위해 firstId 저장
        if(isTest) {
            // Only in test mode is the caller's first-timer id kept; otherwise it is cleared.
            // Variants other than Feed ignore the value either way.
            setFirstTimerId(firstTimerId);
        } else {
            setFirstTimerId(null);
        }

        timerHandler.setActiveTimer(getThis());
        timerMode.setText(getTimerType().getName(context));

        TeoAnimationUtils.alpaha(button, 1000, Animation.INFINITE);
        startChronometer(this.elapsedRealtime);

        timerHandler.setStatus(getThis());
        timerHandler.showSwtichTimer(getThis());

        // started must be true before pause runs below, because pause does nothing unless the
        // timer is started.
        this.started = true;

        //카운터를 시작하지만 일시 중지 상태
        if(isPause == true) {
            pause(pauseAt);
        }

        //타이머 잠자기 금지
        ((Activity) context).getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        return true;
    }

    public long complete(TimerType timerType, boolean isBackground) {
        // Uses the type's default quantity, and the timer's own type is what setEvent passes here.
        return complete(timerType, timerType.getDefaultQuantity(), isBackground);
    }

    public long complete(TimerType timerType, Integer quantity, boolean isBackground) {
        long elapsedRealtime = SystemClock.elapsedRealtime();
        // Measured time is now minus the chronometer base: base 10,000 and now 70,000 give 60,000
        // ms, and a resumed timer has already shifted its base past the paused span.
        long subTime = elapsedRealtime - chronometer.getBase();

        // The background flag is stored as 1 or 0, and background saves also skip the last-action
        // display and the save toast.
        long timerId = timerHandler.insertTimer(timerType, this.startAt, quantity, subTime, getFirstTimerId(), (isBackground ? 1 : 0));
        if(isBackground == false) {
            //타이머의 결과값을 화면에 표시해 준다
            timerHandler.showLastAction(timerId);
            timerHandler.toast(context.getString(R.string.timer_save_msg));
        }
        timerHandler.refreshData();

        // reset runs before the flag check because it removes this timer from the active slot;
        // checking earlier would still find this timer active.
        reset(timerType, isBackground);

        //타이머 잠자기 금지 해제: 아직 세는 타이머가 없을 때만
        if(timerHandler.getActiveTimer() == null) {
            ((Activity) context).getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }
        return timerId;
    }

    /**
     * Restores a background timer if there is one, frees the active slot when it holds this timer,
     * and stops the chronometer only when nothing else is active.
     */
    public void reset(TimerType timerType, boolean isBackground) {
        button.clearAnimation();

        Timer backgroundTimer = null;
        Timer activeTimer = null;
        if(timerHandler.isBackgroundTimer() == true) {
            backgroundTimer = timerHandler.getBackgroundTimer();

            //자기 자신이 백그라운드 타이머
            if(backgroundTimer.equals(this)) {
                // When this timer is itself the background timer, only that slot is cleared and
                // the display is left alone.
                timerHandler.removeBackgroundTimer();
            } else if(timerType.getActionType() != ActionType.CLICK) {
                //done click인 경우
                stopChronometer(timerType);

                    // A paused background timer gets a base that keeps its counted time at the
                    // moment of the pause: base 20,000 and lastPauseTime 40,000, restored at
                    // 100,000, give 80,000, so the display shows 20,000 ms and is paused again.
                    if(backgroundTimer.isPause() == true) {
                        long backgroundElapsedRealtime = backgroundTimer.getElapsedRealtime();
                        long backgroundLastPauseTime = backgroundTimer.getLastPauseTime();
                        long base = backgroundElapsedRealtime + (SystemClock.elapsedRealtime() - backgroundLastPauseTime);
                        startChronometer(base);
                        chronometer.pause();
                        backgroundTimer.setLastPauseTime(SystemClock.elapsedRealtime());
                        timerMode.setText(context.getString(R.string.timer_pause));
                    } else {
                        // A running background timer gets its own base back, so the display keeps
                        // counting from its original start.
                        startChronometer(backgroundTimer.getElapsedRealtime());
                        timerMode.setText(backgroundTimer.getTimerType().getName(context));
                    }

                //클릭 케이스일 경우 백그라운드 타이머를 복구 하지 않는다
                if(timerType.getActionType() != ActionType.CLICK) {
                    // The restored timer becomes active again and the background slot is emptied,
                    // except for CLICK types, whose records never took over the display.
                    timerHandler.setActiveTimer(backgroundTimer);
                    timerHandler.removeBackgroundTimer();
                }
            }
        }

        // Read again after the restore above: if this timer still holds the slot it is cleared, so
        // activeTimer is non-null only when another timer owns the display.
        activeTimer = timerHandler.getActiveTimer();
        if(activeTimer != null && activeTimer.equals(this)) {
            timerHandler.removeActiveTimer();
            activeTimer = null;
        }

        //실행시킨 타이머가 하나도 없을 경우에는 정지(일시중지일 경우에는 구동 중)
        if(activeTimer == null) {
            // The chronometer stops only when no timer is active, and background saves skip the
            // idle message.
            stopChronometer(timerType);
            if(isBackground == false) {
                setDefaultInfoMsg();
            }
        }

        //클릭하는 시점엔 시간 다이얼로그가 필요 없다.
        if(timerType.getActionType() != ActionType.CLICK && isBackground == false) {
            //mix성향을 가진 타이머는 동시 시작할 수 있으므로 switch button을 유지한다
            if(getTimerType().getActionType() != ActionType.TIMER_MIX) {
                // TIMER_MIX timers keep the switch button because they can run alongside each
                // other.
                timerHandler.hideSwitchTimer();
                timerHandler.setSwitchTimer(null);
            }

            //background에서 실행하고 있는 타이머가 있을 경우
            if(activeTimer != null && activeTimer.getTimerType().getActionType() != ActionType.TIMER_MIX) {
                // If a non-mix timer still runs, setStatus is applied for it; otherwise every
                // button is enabled again.
                timerHandler.setStatus(activeTimer);
            } else {
                timerHandler.setAllActive();
            }
        }

        //두번째 액션을 수행하고 난 이후 firstTimerId reset
        if(isBackground == false) {
            // Background saves keep the first-timer id, so a later action can still link to the
            // first record.
            setFirstTimerId(null);
        }

        // Cleared last, after every decision above that depends on this timer's state has been
        // made.
        this.started = false;
        this.pause = false;
    }

    public void active() {
        // start checks isEnabled, so a disabled button only reaches its guard; alpha 1.0 here
        // versus 0.1 in inactive shows the state.
        button.setEnabled(true);
        button.setAlpha(new Float(1.0f));
    }

    public void inactive() {
        button.setEnabled(false);
        button.setAlpha(new Float(0.1));
    }

    private void startChronometer(long time) {
        chronometer.setBase(time);
        chronometer.start();
    }

    private void stopChronometer(TimerType timerType) {
        // CLICK types leave the chronometer alone, so recording a click never stops another
        // timer's display; otherwise the base is set to now so the display reads zero.
        if(timerType.getActionType() != ActionType.CLICK) {
            chronometer.stop();
            chronometer.setBase(SystemClock.elapsedRealtime());
        }
    }

    private void pauseChronometer() {
        chronometer.pause();

        // Stored so resume and the background restore in reset can measure how long the pause
        // lasted.
        this.lastPauseTime = SystemClock.elapsedRealtime();
    }

    /**
     * Shifts the base forward by the paused span: base 50,000, lastPauseTime 80,000 and now 95,000
     * give 65,000. elapsedRealtime follows the base, so a restore from background keeps it.
     */
    private void resumeChronometer() {
        long base = chronometer.getBase();
        long elapsedRealtime = SystemClock.elapsedRealtime();
        long elapsedTime = elapsedRealtime - this.lastPauseTime;
        long resume = base + elapsedTime;
        this.elapsedRealtime = resume;
        chronometer.setBase(resume);
        chronometer.start();
    }

    private void setDefaultInfoMsg() {
        //아직 어떤 타이머도 시작하지 않은 상태. 혹시 모를 background timer가 1초간 화면에 표시 되는 현상 제어
        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                if(chronometer.isRunning() == false) {
                    timerMode.setText(context.getString(R.string.timer_info_msg));
                    TeoAnimationUtils.alpaha(timerMode, 2000, Animation.INFINITE);
                }
            }
        };

        // Runs one second later on a Handler bound to the calling thread's Looper, and shows the
        // idle message only if no timer has started the chronometer in the meantime.
        new Handler().postDelayed(runnable, 1*1000);
    }

    public Date getStartAt() {
        return startAt;
    }

    public boolean isStarted() {
        return started;
    }

    public void setStarted(boolean started) {
        this.started = started;
    }

    public Date getEndAt() {
        return endAt;
    }

    public void setEndAt(Date endAt) {
        this.endAt = endAt;
    }

    public long getElapsedRealtime() {
        return elapsedRealtime;
    }

    public void setElapsedRealtime(long elapsedRealtime) {
        this.elapsedRealtime = elapsedRealtime;
    }

    public boolean isPause() {
        return pause;
    }

    public void setPause(boolean pause) {
        this.pause = pause;
    }

    public long getLastPauseTime() {
        return lastPauseTime;
    }

    public void setLastPauseTime(long lastPauseTime) {
        this.lastPauseTime = lastPauseTime;
    }

    public Date getPauseAt() {
        return pauseAt;
    }

    public void setPauseAt(Date pauseAt) {
        this.pauseAt = pauseAt;
    }

    /**
     * The type decides the action type, icon, label, option dialog and default quantity used
     * throughout this class.
     */
    public abstract TimerType getTimerType();

    /**
     * complete passes this value to insertTimer as the link from a second action to a first
     * record; only Feed stores it.
     */
    public abstract Integer getFirstTimerId();

    public abstract void setFirstTimerId(Integer firstTimerId);

    public Timer getThis() {
        // Lets the anonymous listeners pass the enclosing timer to TimerHandler, where a plain
        // this would refer to the listener.
        return this;
    }
}
