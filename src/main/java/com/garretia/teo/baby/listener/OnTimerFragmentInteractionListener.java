/*
 * Callbacks for starting, saving, updating and showing timers and refreshing their data. The start
 * callback takes a java.util.Date, while save and update take Joda DateTime values.
 */
package com.garretia.teo.baby.listener;

import com.garretia.teo.baby.repository.type.TimerType;

import java.util.Date;

import org.joda.time.DateTime;

public interface OnTimerFragmentInteractionListener {
    void onTimerStartInteraction(TimerType timerType, Date startAt);

    /**
     * Returns a long to the caller; quantity, firstTimerId and the switching flag travel with the
     * save.
     */
    long onSaveTimer(TimerType timerType, DateTime startAt, DateTime endAt, Integer quantity, Integer firstTimerId , boolean switching);

    void onShowLastTimer(Long timerId);

    void onUpdateTimerInteraction(Integer timerId, DateTime startAt, DateTime endAt , Integer amount);

    void onRefereshDataInteraction();

}
