/*
 * On click, asks the fragment listener to show a message naming the timer type. The message is
 * fixed when the listener is built.
 */
package com.garretia.teo.baby.listener;

import android.view.View;

import com.garretia.teo.baby.repository.type.TimerType;

public class EmptyChartClickListener implements View.OnClickListener {
    private OnFragmentInteractionListener mListener;
    private TimerType timerType;
    private String msg;

    public EmptyChartClickListener(OnFragmentInteractionListener listener, TimerType timerType, String msg) {
        this.mListener = listener;
        this.timerType = timerType;
        this.msg = msg;
    }

    @Override
    public void onClick(View v) {
        // The name is resolved with the clicked view's context and wrapped in single quotes: a
        // type named Sleep with message "has no data" gives 'Sleep' has no data.
        mListener.onToastInteraction("'" + timerType.getName(v.getContext()) + "' " + this.msg);
    }

}
