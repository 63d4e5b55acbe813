/*
 * Turns a click on any view into a line-chart request to the fragment listener, carrying the timer
 * type and date fixed when the listener was built.
 */
package com.garretia.teo.baby.listener;

import android.view.View;

import com.garretia.teo.baby.repository.type.TimerType;

public class ClockChartClickListener implements View.OnClickListener {
    private OnFragmentInteractionListener mListener;
    private TimerType timerType;
    private String date;

    public ClockChartClickListener(OnFragmentInteractionListener listener, TimerType timerType, String date) {
        this.mListener = listener;
        this.timerType = timerType;
        this.date = date;
    }

    @Override
    public void onClick(View v) {
        // The clicked view itself is ignored; only the stored values are passed on.
        mListener.onLineChartInteraction(timerType, date);
    }

}
