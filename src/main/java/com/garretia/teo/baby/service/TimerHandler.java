/*
 * Coordinates a group of Timer objects with one shared floating switch button, and tracks which
 * timer is active and which runs in the background. Timers are registered with addTimer, and the
 * handler then passes calls such as setEvent, active and inactive on to them. The active and
 * background slots are stored through TimerService before the fields are set, and clearing a slot
 * deletes its stored row first. Option, toast and chart-refresh requests go out through the
 * listener. setBackgroundTimer and removeActiveTimer read activeTimer, so an active timer must
 * already be set.
 */
package com.garretia.teo.baby.service;

import android.support.design.widget.FloatingActionButton;
import android.view.View;
import android.view.animation.Animation;

import com.garretia.teo.baby.domain.Timer;
import com.garretia.teo.baby.listener.OnFragmentInteractionListener;
import com.garretia.teo.baby.repository.type.ActionType;
import com.garretia.teo.baby.repository.type.ActiveType;
import com.garretia.teo.baby.repository.type.FragmentType;
import com.garretia.teo.baby.repository.type.TimerType;
import com.garretia.teo.baby.utils.TeoAnimationUtils;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class TimerHandler {
	
    /**
     * Order matters: the switch button starts the first timer in this list whose type matches the
     * partner type.
     */
    private List<Timer> timers = new ArrayList<Timer>();
    /**
     * Timer the switch button hands off from. After each press it becomes the partner that was
     * started, so repeated presses alternate between the two types.
     */
    private Timer switchTimer;
    private FloatingActionButton switchTimerBtn;
    private TimerService timerService;
    private OnFragmentInteractionListener mListener;
	public static final String SAVE_STATE_LOG_TAG = "SAVE_STATE";
	
	public static final String STATE_ACTIVE_ELAPSED_TIME = "activeElapsedTime";
	public static final String STATE_BACKGROUND_ELAPSED_TIME = "backgroundElapsedTime";
	
	public static final String STATE_ACTIVE_TIMER_START_DATE = "activeTimerStartedDate";
	public static final String STATE_BACKGROUND_TIMER_START_DATE = "backgroundTimerStartDate";
	
	public static final String STATE_ACTIVE_TIMER_TYPE = "activeTimerType";
	public static final String STATE_BACKGROUND_TIMER_TYPE = "backgroundTimerType";
	public static final String STATE_DATE_FORMAT = "yyyyMMddHHmmss";
	
    /**
     * Together with backgroundTimer, mirrored in storage under ActiveType ACTIVE and BACKGROUND.
     */
    private Timer activeTimer;
    private Timer backgroundTimer;
    
    public TimerHandler(TimerService timerService, OnFragmentInteractionListener mListener, FloatingActionButton switchTimerBtn){
    	this.timerService = timerService;
    	this.mListener = mListener;
    	this.switchTimerBtn = switchTimerBtn;
    }

    public void addTimer(Timer timer){
    	timers.add(timer);
    }
    
    public void setEvent(){
    	for(Timer timer : timers){
    		timer.setEvent();
    	}
    }
    
    
    /**
     * Only TIMER_ONE timers get exclusive activation. Every non-CLICK timer except the background
     * timer is made inactive, including this one, and then this one is made active. Other action
     * types change nothing.
     */
    public void setStatus(Timer timer){
        if(timer.getTimerType().getActionType() == ActionType.TIMER_ONE){
        	for(Timer otherTimer : timers){
        		if(otherTimer.getTimerType().getActionType() !=  ActionType.CLICK && !otherTimer.equals(backgroundTimer) ) otherTimer.inactive();
        	}
        	timer.active();
        }
    }
    
    public void showOption(Timer timer, boolean show){
        if(timer.getTimerType().getActionType() == ActionType.TIMER_ONE){
        	mListener.onOptionInteraction(timer, show);
        }
    }
    
    public void toast(String msg){
    	mListener.onToastInteraction(msg);
    }
    
    public void setAllActive(){
    	for(Timer timer : timers){
    		timer.active();
    	}
    }
    
    public void setInactiveForTimerOne(){
    	for(Timer timer : timers){
    		if(timer.getTimerType().getActionType() == ActionType.TIMER_ONE)timer.inactive();
    	}
    }
    
    public void refreshData(){
    	mListener.onRefreshData(FragmentType.CHART, true);
    }
    
    
    public void showLastAction(Long timerId){
    	timerService.showLastAction(true, timerId);
    }
    
    
    /**
     * Does nothing unless the type is switching. Otherwise it shows the button with an endlessly
     * repeating 3000 ms alpha animation and replaces any earlier click listener.
     */
    public void showSwtichTimer(final Timer switchingTimer){
    	if(switchingTimer.getTimerType().isSwitching()){
			switchTimerBtn.setVisibility(View.VISIBLE);
			TeoAnimationUtils.alpaha(switchTimerBtn, 3000L, Animation.INFINITE);
			this.switchTimer = switchingTimer;
			switchTimerBtn.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					// TimerType.valueOf throws IllegalArgumentException if the stored partner name
					// matches no constant.
					TimerType partnerTimerType = TimerType.valueOf(switchTimer.getTimerType().getSwitchTimerTypeName());
					long completedTimerId = switchTimer.complete(switchTimer.getTimerType(), true);
					for(Timer timer : timers){
						if(timer.getTimerType() == partnerTimerType){
							// If the partner has no first-timer id and completion returned a
							// positive id, the completed id becomes the chain head. For example,
							// completing row 42 starts the partner with 42. Otherwise the partner
							// keeps its own first-timer id. intValue truncates ids above
							// Integer.MAX_VALUE.
							timer.start(null, null, null, false, true, timer.getFirstTimerId() == null && completedTimerId > 0 ? Integer.valueOf(new Long(completedTimerId).intValue()) : timer.getFirstTimerId());
							// If no timer has the partner type, switchTimer is left unchanged and
							// the next press completes the same timer again.
							switchTimer = timer;
							break;
						}
					}
				}
			});
    	}
    }
    
    /**
     * INVISIBLE keeps the button's layout space. clearAnimation stops the endless blink, but the
     * click listener stays attached.
     */
    public void hideSwitchTimer(){
    	switchTimerBtn.setVisibility(View.INVISIBLE);
		switchTimerBtn.clearAnimation();
    }
    
	/**
	 * Background Timer
	 */
    public Timer getBackgroundTimer(){
    	return this.backgroundTimer;
    }
    
    public boolean isBackgroundTimer(){
    	return this.backgroundTimer != null;
    }
    
    public void setBackgroundTimer(Timer backgroundTimer) {
    	// The check is on the current active timer, not the argument, and activeTimer must be
    	// non-null. While the active timer is a CLICK type, nothing is stored.
    	if(activeTimer.getTimerType().getActionType() != ActionType.CLICK){
    		timerService.saveActiveTimer(backgroundTimer, ActiveType.BACKGROUND);
    		this.backgroundTimer = backgroundTimer;
    	}
	}
    
    public void removeBackgroundTimer(){
    	timerService.deleteActiveTimer(ActiveType.BACKGROUND);
    	backgroundTimer = null;
    }
    
    
	/**
	 * Active Timer
	 */
    public void setActiveTimer(Timer activeTimer){
    	// CLICK timers are never stored or held as active, so the previous active timer remains.
    	if(activeTimer.getTimerType().getActionType() != ActionType.CLICK){
    		timerService.saveActiveTimer(activeTimer, ActiveType.ACTIVE);
    		this.activeTimer = activeTimer;
    	}
    }
    
    public void removeActiveTimer(){

    	timerService.deleteActiveTimer(ActiveType.ACTIVE);
    	
    	// For a TIMER_MIX active timer, the background timer is cleared with it, in storage and in
    	// memory.
    	if(activeTimer.getTimerType().getActionType() == ActionType.TIMER_MIX)
    		removeBackgroundTimer();
    	
    	activeTimer = null;
    }
    
    
    public Timer getActiveTimer(){
    	return this.activeTimer;
    }
    
    public TimerService getTimerService() {
		return timerService;
	}

	/**
	 * Returns the same button as getSwitchTimerBtn.
	 */
	public FloatingActionButton getSwitchTimer() {
		return switchTimerBtn;
	}

	public FloatingActionButton getSwitchTimerBtn() {
		return switchTimerBtn;
	}

	public void setSwitchTimerBtn(FloatingActionButton switchTimerBtn) {
		this.switchTimerBtn = switchTimerBtn;
	}

	public void setSwitchTimer(Timer switchTimer) {
		this.switchTimer = switchTimer;
	}
	

	/**
	 * Delegates to TimerService.saveTimer and returns the id it reports.
	 */
	public long insertTimer(TimerType type, Date startAt, Integer quantity, long duration, Integer firstTimerId, Integer switching){
		return timerService.saveTimer(type, startAt, quantity, duration, firstTimerId, switching);
	}
	
}
