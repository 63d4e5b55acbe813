/*
 * Stores timer records and snapshots of the active and background timers through
 * TimerSQLiteHandler, and fills the "last action" panel from stored data. The save methods build
 * TimerMapper rows and normalise the quantity. Minute-unit types take whole minutes from the
 * duration, and saveAddTimer rounds other units down to a multiple of the type's increase.
 * showLastAction picks a record, binds the memo and alarm buttons to its id, and sets the panel
 * texts, either at once or inside a slide-out/slide-in animation. The icon, quantityText,
 * startDate and beforeTimeText fields carry the computed values to the delayed runnable.
 */
package com.garretia.teo.baby.service;

import android.content.Context;
import android.os.Handler;
import android.support.design.widget.FloatingActionButton;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.garretia.teo.baby.R;
import com.garretia.teo.baby.domain.Timer;
import com.garretia.teo.baby.listener.OnFragmentInteractionListener;
import com.garretia.teo.baby.repository.TimerSQLiteHandler;
import com.garretia.teo.baby.repository.mapper.ActiveTimerMapper;
import com.garretia.teo.baby.repository.mapper.MemoMapper;
import com.garretia.teo.baby.repository.mapper.TimerMapper;
import com.garretia.teo.baby.repository.type.ActiveType;
import com.garretia.teo.baby.repository.type.TimerType;
import com.garretia.teo.baby.repository.type.UnitType;
import com.garretia.teo.baby.utils.DateUtils;
import com.garretia.teo.baby.utils.TeoAnimationUtils;

import java.util.Date;
import java.util.List;

import org.joda.time.DateTime;

public class TimerService {

    private TimerSQLiteHandler sqLiteHandler;
    private OnFragmentInteractionListener mListener;
    
    private Context context;
    private TextView lastActionBeforeTime;
    private ImageView lastActionIcon;
    private TextView lastActionDuringTime;
    private TextView lastActionTime;
    private View underline;
    private LinearLayout lastActionLayout;
    private ImageButton memo;
    private FrameLayout memoFrame;
    private FrameLayout alarmFrame;
    private final ImageButton alarm;
    private LinearLayout memoMsgFrame;
    private TextView memoMsg;
    
    /**
     * Written by showLastAction and read by its delayed runnable when it runs, so the values from
     * the latest call are the ones displayed.
     */
    private String beforeTimeText;
    private Date startDate;
    private int icon; 
    private String quantityText;

    
    private FloatingActionButton removeTimer;
	
	public TimerService(TimerSQLiteHandler sqLiteHandler, OnFragmentInteractionListener mListener, Context context, TextView lastActionBeforeTime, ImageView lastActionIcon
			, TextView lastActionDuringTime, TextView lastActionTime, View underline, ImageButton memo, FrameLayout memoFrame, ImageButton alarm, FrameLayout alarmFrame, LinearLayout lastActionLayout, TextView memoMsg, LinearLayout memoMsgFrame){
		this.sqLiteHandler = sqLiteHandler;
		this.mListener = mListener;
		this.context = context;
		
		this.lastActionBeforeTime = lastActionBeforeTime;
		this.lastActionIcon = lastActionIcon;
		this.lastActionDuringTime = lastActionDuringTime;
		this.lastActionTime = lastActionTime;
		this.underline =  underline;
		this.lastActionLayout = lastActionLayout;
		this.memo = memo;
		this.memoFrame = memoFrame;
		this.alarm = alarm;
		this.alarmFrame = alarmFrame;
		this.memoMsgFrame = memoMsgFrame;
		this.memoMsg = memoMsg;
	}
	

	
	/**
	 * Duration is end minus start in milliseconds; for example, 10:00 to 10:25 gives 1,500,000.
	 */
	public long saveAddTimer(TimerType type, DateTime startDateTime, DateTime endDateTime, Integer quantity, Integer firstTimerId, Integer switching){
		TimerMapper add = new TimerMapper();
		add.setType(type);
		add.setStartAt(startDateTime.toDate());
		add.setDuration(endDateTime.getMillis() - startDateTime.getMillis());
		add.setEndAt(endDateTime.toDate());
		add.setQuantity(quantity);
		add.setSwitching(switching);
		add.setFirstTimerId(firstTimerId);
		
		// For units other than minutes, the quantity must be non-null and the type's increase
		// non-zero, or unboxing or the modulo throws.
		if(type.getUnitType() != UnitType.MIN){
			int temp = add.getQuantity() % type.getIncrease();
			// Rounds down to a multiple of the increase: 125 with increase 10 becomes 120, and 5
			// becomes 0.
			if(temp != 0) add.setQuantity(quantity - temp);
		}
		return sqLiteHandler.insertTimer(add);
	}
	
	
	/**
	 * 타입, 시작 시간 , 걸린 시간(millis)
	 */
	public long saveTimer(TimerType type, Date startAt, Integer quantity, long duration, Integer firstTimerId, Integer switching){
		// The method returns the row id reported by sqLiteHandler.insertTimer.
		Integer savedQuantity = quantity;
		// The end time is the moment of saving, not startAt plus duration.
		Date endAt = new Date();
		
		if(type.getUnitType() == UnitType.MIN){
			// Whole minutes, truncated: 150,000 ms gives 2. Anything under a minute gives 0, which
			// is then raised to 1.
			savedQuantity = Integer.parseInt(duration / 60 / 1000 + "");
			if(savedQuantity == 0) savedQuantity = 1;
		}
		// A negative quantity falls back to the type's default. A null quantity for a non-minute
		// type throws on unboxing here.
		if(savedQuantity < 0 ) savedQuantity = type.getDefaultQuantity();
		TimerMapper mapper = new TimerMapper(null, type, duration, savedQuantity, startAt
				, endAt, firstTimerId, switching, "");
		
		return sqLiteHandler.insertTimer(mapper);
	}
	
	/**
	 * Re-reads the stored row to keep its type, first-timer id and switching value, then
	 * recomputes duration and quantity from the new times. The id must exist, or the null lookup
	 * result throws. Non-minute quantities are not rounded here.
	 */
	public void updateTimer(Integer id, DateTime start, DateTime end, Integer quantity){
		TimerMapper timerMapper = sqLiteHandler.findTimerOne(id);
		
		Integer savedQuantity = quantity;
		long duration = end.toDate().getTime() - start.toDate().getTime();
		
		if(timerMapper.getType().getUnitType() == UnitType.MIN){
			savedQuantity = Integer.parseInt(duration / 60 / 1000 + "");
			
			if(savedQuantity == 0) savedQuantity = 1;
			
		}
		if(savedQuantity < 0 ) savedQuantity = timerMapper.getType().getDefaultQuantity();
		
		TimerMapper mapper = new TimerMapper(id, timerMapper.getType(), duration, savedQuantity, start.toDate()
				, end.toDate(), timerMapper.getFirstTimerId(), timerMapper.getSwitching(), "");
		
		sqLiteHandler.updateTimer(mapper);
	}

	
	/**
	 * A null id makes the panel show the record with the latest start time.
	 */
	public void showLastAction(boolean animation){
    	this.showLastAction(animation, null);
    }
	
    public void showLastAction(boolean animation, Long timerId){
    	TimerMapper last = null;
    	// For a given id, if that record belongs to a chain (its first-timer id is set), the
    	// chain's head is shown instead.
    	if (timerId != null && timerId > 0) {
			last = sqLiteHandler.findTimerOne(timerId.intValue());
			if(last != null && last.getFirstTimerId() != null)
				last = sqLiteHandler.findTimerOne(last.getFirstTimerId());
		} else {
			// Used for a null, zero or negative id.
			last = sqLiteHandler.lastTimerOrderbyStartAt();
		}

		if (last != null) {
			// Final copy so the click listeners below can capture this record.
			final TimerMapper lastTimer = last;
			
			// The memo message row is visible only when a memo is stored for this record.
			MemoMapper memoMapper = sqLiteHandler.findMemoByTimerId(last.getId());
			if(memoMapper != null){
				this.memoMsgFrame.setVisibility(View.VISIBLE);
				this.memoMsg.setText(memoMapper.getMemo());
			} else {
				this.memoMsgFrame.setVisibility(View.GONE);
			}
			
			// The memo button and its frame both open the memo editor for this record. The alarm
			// pair below does the same for the alarm editor.
			this.memo.setOnClickListener(new View.OnClickListener(){
				@Override
				public void onClick(View v) {
					mListener.onMemoSaveInteraction(lastTimer.getId(), false);
				}
			});
			this.memoFrame.setOnClickListener(new View.OnClickListener(){
				@Override
				public void onClick(View v) {
					mListener.onMemoSaveInteraction(lastTimer.getId(), false);
				}
			});
			
			this.alarm.setOnClickListener(new View.OnClickListener(){
				@Override
				public void onClick(View v) {
					mListener.onAlarmSaveInteraction(lastTimer.getId());
				}
			});
			this.alarmFrame.setOnClickListener(new View.OnClickListener(){
				@Override
				public void onClick(View v) {
					mListener.onAlarmSaveInteraction(lastTimer.getId());
				}
			});
			
            icon = last.getType().getIcon();
			TimerType type = last.getType();
            UnitType unitType = type.getUnitType();
            
            // Switching types show combined left/right totals of the head and every record that
            // names it as first timer.
            if(last.getType().isSwitching()){
            	List<TimerMapper> timers = sqLiteHandler.findTimerByFirstTimerId(last.getId());
            	quantityText = getRelatedTimeText(context, last, timers);
             } else {
               quantityText = getQuantityText(last.getQuantity(), type, unitType);
             }
         	
            
         	startDate = last.getStartAt();
         	beforeTimeText = getBeforeTimeText(startDate);
         	
        	if(animation){
        		
        		// The layout slides 1000 px right over 500 ms. After 300 ms the runnable sets the
        		// new texts and starts the slide back, which replaces the outgoing animation
        		// before it finishes.
        		Animation animate = new TranslateAnimation(0, 1000, 0, 0);
        		animate.setDuration(500L);

        		lastActionLayout.startAnimation(animate);
        		lastActionLayout.setVisibility(View.VISIBLE);
        		
        		Runnable runnable = new Runnable() {
        	        @Override
        	        public void run() {
        	
        	        	Animation animate = new TranslateAnimation(1000, 0, 0, 0);
        	    		animate.setDuration(500L);
        	        	
        	    		lastActionLayout.setVisibility(View.VISIBLE);
	        	        
	    	         	//마지막 타이머 셋팅
	        	        lastActionBeforeTime.setText(beforeTimeText);
	        	        lastActionDuringTime.setText(quantityText);
	        	        lastActionTime.setText(DateUtils.getDatehhmm(startDate));
	        	        lastActionIcon.setImageResource(icon);
	        	        

	        	        lastActionLayout.startAnimation(animate);
	        	        
	        	    	TeoAnimationUtils.alpaha(memo, 2000L, 5);
	        	    	TeoAnimationUtils.alpaha(alarm, 2000L, 5);
        	        }
        	     };

                 // new Handler() uses the calling thread's Looper, so this must run on a thread
                 // with one, such as the UI thread.
                 Handler handler = new Handler();
                 handler.postDelayed(runnable, 300L);

        	} else {
        		// Without animation, the same four panel values are set immediately.
        		lastActionLayout.setVisibility(View.VISIBLE);
		        //마지막 타이머 셋팅
		        lastActionBeforeTime.setText(beforeTimeText);
		        lastActionDuringTime.setText(quantityText);
		        lastActionTime.setText(DateUtils.getDatehhmm(startDate));
		        lastActionIcon.setImageResource(icon);
        	}
 
    } else {
    	
    	// No timers stored: the memo and alarm listeners and the memo message are removed and
    	// placeholder texts and the default icon are shown.
    	this.memo.setOnClickListener(null);
    	this.memoFrame.setOnClickListener(null);
    	this.alarm.setOnClickListener(null);
    	this.alarmFrame.setOnClickListener(null);
    	this.memoMsgFrame.setVisibility(View.GONE);
    	lastActionLayout.setVisibility(View.VISIBLE);
	             	
        lastActionBeforeTime.setText(context.getString(R.string.timer_last_before));
        lastActionDuringTime.setText(context.getString(R.string.timer_last_during));
        lastActionTime.setText(context.getString(R.string.timer_last_start));
        lastActionIcon.setImageResource(R.drawable.ic_baby_head_with_a_small_heart_outline);
    	
    }
    }
    
    /**
     * Snapshot of the timer's state. pauseAt defaults to now when unset, and the pause flag is
     * stored as 1 or 0. The stored row of this ActiveType is deleted before the insert, so the new
     * snapshot replaces the previous one.
     */
    public void saveActiveTimer(Timer timer, ActiveType type){

    	ActiveTimerMapper mapper = new ActiveTimerMapper();
    	mapper.setType(type);
    	mapper.setStartAt(timer.getStartAt());
    	mapper.setPauseAt(timer.getPauseAt() == null ? new Date() : timer.getPauseAt());
    	mapper.setTimerType(timer.getTimerType());
    	mapper.setElapseRealTime(timer.getElapsedRealtime());
    	mapper.setPause(timer.isPause() ? 1 : 0);
    	mapper.setFirstTimerId(timer.getFirstTimerId());
    	sqLiteHandler.deleteActiveTimer(type);
    	sqLiteHandler.saveActiveTimer(mapper);
    }

    public void deleteActiveTimer(ActiveType type){
    	sqLiteHandler.deleteActiveTimer(type);
    }
    
    /**
     * Rounds down to a multiple of the increase but never below one increase: 125 with increase 10
     * gives 120, and 7 gives 0, which becomes 10. Exact multiples, including 0, are returned
     * unchanged.
     */
    public static Integer getQuantityMinusRemainder(TimerMapper timer){
    	int temp = timer.getQuantity() % timer.getType().getIncrease();
		
		if(temp != 0){
			int newQuantity = timer.getQuantity() - temp;
			return newQuantity <= 0 ? timer.getType().getIncrease() : newQuantity;
		}else{
			return timer.getQuantity();
		}
    }
    
    /**
     * Whole hours and leftover minutes since start, truncated: 135 minutes ago gives 2 h 15 min.
     * Under a minute gives the "just" text, and exact hours use the hour-only text.
     */
    private String getBeforeTimeText(Date startAt){
        //이전 시간 계산
        DateTime now = DateTime.now();
        DateTime start = new DateTime(startAt);
        long diff = now.getMillis() - start.getMillis();
        long hour = diff / (1000 * 60 * 60);
        long min = (diff - (1000 * 60 * 60 * hour)) / (1000 * 60);
        
        String beforeTimeText = context.getString(R.string.timer_last_before_min, min);
        if(hour != 0){
        	beforeTimeText = min != 0 ?  context.getString(R.string.timer_last_before_hour_min, hour, min) : context.getString(R.string.timer_last_before_hour, hour);
        } else if( min == 0){
        	beforeTimeText = context.getString(R.string.timer_last_before_just);
        }
    	
    	return beforeTimeText;
    }
    
    /**
     * 현재 타이머와 관련된 타이머들을 문자의 형태로 반환해준다.
     * @param currentTimer
     * @param relatedTimers
     * @return
     */
    public static String getRelatedTimeText(Context context, TimerMapper currentTimer, List<TimerMapper> relatedTimers){

    	//마지막 시간
    	TimerType pick = currentTimer.getType();
    	
        // The current record counts as left only for LEFT_FEED; every other type adds to right.
        // Related records add the same way, and pick ends as the last related record's type.
        // Example: current LEFT 10 and related RIGHT 8, LEFT 5 give left 15, right 8 and last
        // left.
        int keepFeedLeft = 0;
        int keepFeedRight = 0;
        
        if(currentTimer.getType() == TimerType.LEFT_FEED){
        	keepFeedLeft = currentTimer.getQuantity();
        } else {
        	keepFeedRight = currentTimer.getQuantity();
        }
        
        //Switching Timer를 구하자.
        if(!(relatedTimers == null || relatedTimers.isEmpty())){
	        for(TimerMapper relatedTimer : relatedTimers){
	            if(relatedTimer.getType() == TimerType.LEFT_FEED){
	            	keepFeedLeft += relatedTimer.getQuantity();
	            }else{
	            	keepFeedRight += relatedTimer.getQuantity();
	            }
	            
	            pick = relatedTimer.getType();
	            
	        }
        }
        
        String result = context.getString(R.string.list_timer_last) + ":";
        if(pick == TimerType.LEFT_FEED){
        	result += context.getString(R.string.list_timer_left);
        } else {
        	result += context.getString(R.string.list_timer_right);
        }
        
        String resultLeft = context.getString(R.string.list_timer_left) + ":" + DateUtils.toHourMin(keepFeedLeft, context);
        String resultRight = context.getString(R.string.list_timer_right) + ":" + DateUtils.toHourMin(keepFeedRight, context);

        // The current record's side comes first, then the other side, then the last-side label.
        if(currentTimer.getType() == TimerType.LEFT_FEED){
        	result = resultLeft + ", " + resultRight + ", " + result;
        } else {
        	result = resultRight + ", " + resultLeft + ", " + result;
        }
        
        return result;
    }
    
    
    /**
     * Minute types show hours and minutes, or the "moment" text for 0. Other units show the number
     * followed by the unit's name.
     */
    private String getQuantityText(long quantity, TimerType type, UnitType unitType){
        String quantityText = type.getName(context) + " ";
        if(type.getUnitType() == UnitType.MIN ){
        	if(quantity == 0 ){
        		quantityText = context.getString(R.string.timer_last_before_moment, quantityText);
        	} else {
        		quantityText += DateUtils.toHourMin(quantity, context);
        	}
        } else {
        	quantityText += String.valueOf(quantity) + " " + context.getString(unitType.getNameId());
        }
        
        return quantityText;
    }

	/**
	 * @return the removeTimer
	 */
	public FloatingActionButton getRemoveTimer() {
		return removeTimer;
	}

	/**
	 * @param removeTimer the removeTimer to set
	 */
	public void setRemoveTimer(FloatingActionButton removeTimer) {
		this.removeTimer = removeTimer;
	}
}
