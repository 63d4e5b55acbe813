/*
 * Callbacks to refresh timer list data and update one timer's times and amount.
 */
package com.garretia.teo.baby.listener;

import org.joda.time.DateTime;

public interface OnTimerListFragmentInteractionListener {

    void onRefeshData();
    void onUpdateTimer(Integer timerId , DateTime startAt, DateTime endAt, Integer amount);

}
