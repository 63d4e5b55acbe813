/*
 * Declares the callbacks that fragments and the click listeners in this package call on the object
 * that hosts them. They cover timer buttons, timer and grow lists and updates, alarms and memos,
 * charts and date changes, ads, toasts, users and in-app purchase queries. Implementers decide
 * what each call does; this interface fixes only the argument types.
 */
package com.garretia.teo.baby.listener;

import android.net.Uri;

import com.garretia.teo.baby.domain.Timer;
import com.garretia.teo.baby.fragment.GrowFragment;
import com.garretia.teo.baby.fragment.TimerFragment;
import com.garretia.teo.baby.repository.mapper.UserMapper;
import com.garretia.teo.baby.repository.type.FragmentType;
import com.garretia.teo.baby.repository.type.TimerType;

public interface OnFragmentInteractionListener {
    void onButtonInteraction(TimerType timerType);

    /**
     * Overload of the button callback that also carries a quantity and an isFirst flag.
     */
    void onButtonInteraction(TimerType timerType, Integer quantity, boolean isFirst);

    void onRefreshData(FragmentType fragmentType, boolean always);

    void onGrowListInteraction(GrowFragment growFragment);

    void onTimerListInteraction(TimerFragment timerFragment);

    void onTimerUpdateInteraction(Integer timerId);

    void onGrowUpdateInteraction(Integer growId);

    void onOptionInteraction(Timer timer, boolean isStartAlarm);

    void onShowLastTimer();

    void onHideAd();

    void onShowAd();

    void onMemoAddInteraction();

    void onAddUser(UserMapper userInfo);

    void onAlarmSaveInteraction(Integer timerId);

    void onMemoSaveInteraction(Integer timerId, boolean isId);

    void onStartAlarmActivity(Integer id);

    /**
     * Called by ClockChartClickListener with the timer type and date it was built with.
     */
    void onLineChartInteraction(TimerType timerType, String date);

    void onChangeDate(String date, String dateType, String chartType);

    /**
     * Called by EmptyChartClickListener with the quoted timer name followed by its message.
     */
    void onToastInteraction(String msg);

    void onFragmentInteraction(Uri uri);

    /**
     * Overload that lets the caller choose the length value as well as the text.
     */
    void onToastInteraction(String msg, int length);

    void onTimerAddInteraction(TimerFragment timerFragment);

    void queryInApp();

    void buyInApp();

    void isBuyInApp();
}
