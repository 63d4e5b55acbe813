/*
 * Records a past event of one of ten timer types, or starts a running one. The user picks a type
 * icon, a minutes-ago offset, an amount, and start and end times, then saves or starts.
 * onCreateView builds the view, preselects the type returned by the stored-timer lookup and wires
 * every button; selectTimer then reshapes the form for the chosen type. The plus and minus
 * buttons, the date and time pickers and save() all read and change the shared fields min,
 * quantity, scale, start and end. Results go to the target fragment, cast to
 * OnTimerFragmentInteractionListener, while toasts and refreshes go to whichever host listener was
 * found on attach.
 */
package com.garretia.teo.baby.fragment.option;

import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import com.google.common.collect.Lists;
import com.garretia.teo.baby.R;
import com.garretia.teo.baby.fragment.TimerFragment;
import com.garretia.teo.baby.listener.OnFragmentInteractionListener;
import com.garretia.teo.baby.listener.OnTimerFragmentInteractionListener;
import com.garretia.teo.baby.repository.TimerSQLiteHandler;
import com.garretia.teo.baby.repository.mapper.TimerMapper;
import com.garretia.teo.baby.repository.type.FragmentType;
import com.garretia.teo.baby.repository.type.TimerType;
import com.garretia.teo.baby.repository.type.UnitType;
import com.garretia.teo.baby.service.TimerService;
import com.garretia.teo.baby.utils.DateUtils;

import java.util.List;

import org.joda.time.DateTime;

public class TimerAddOptionFragment extends DialogFragment {
    private static final String ARG_PARAM1 = "type";
    private static final String ARG_PARAM2 = "quantity";

    /**
     * Milliseconds between repeated steps while a plus or minus button is held after a long press.
     */
    private static final int AUTO_CLICK_DELAY = 100;
    private static final String DATE_FORMAT = "yyyy.MM.dd";
    /**
     * Patterns handed to DateUtils.format for the start and end date and time labels.
     */
    private static final String DATE_DISPALY_FORMAT = "MM.dd";
    private static final String TIME_DISPALY_FORMAT = "a hh:mm";


    private String type;
    private String quantityText;

    /**
     * Minutes between now and the start. It is set to 5 on view creation and moves in steps of 5,
     * and clickMinMinus never lets it drop below 5. For the two feeding types, each feeding field
     * is seeded with min / 2.
     */
    private int min;
    /**
     * Current amount in the unit of selectTimerType. The text watchers, the plus and minus buttons
     * and selectTimer all overwrite it, and save() rereads it from the text field or, for minute
     * units, from the span between start and end.
     */
    private int quantity;

    /**
     * Host callbacks used when the activity implements OnFragmentInteractionListener; when set,
     * toast and refreshData prefer it over tListener.
     */
    private OnFragmentInteractionListener mListener;

    /**
     * Set only when the host is not an OnFragmentInteractionListener but does implement
     * OnTimerFragmentInteractionListener; refreshData falls back to it.
     */
    private OnTimerFragmentInteractionListener tListener;

    private ImageButton milkMinus, milkPlus;
    private ImageButton cancel, milkOk, milkStart;
    private ImageButton minMinus, minPlus;
    private EditText milkQuantity;
    private TextView minQuantity;
    private TextView milkTypeText;
    private TextView unit;

    private ImageView powderMilk;

    private ImageView feedMilk;

    private ImageView foodMilk;

    private ImageView sleep;

    private ImageView pee;

    private ImageView dung;

    private ImageView leftFeed;

    private ImageView rightFeed;

    private ImageView leftPump;

    private ImageView rightPump;

    private LinearLayout minLayout;
    private LinearLayout quantityLayout;
    private LinearLayout endLayout;

    private  LinearLayout feeding1Layout;
    private TextView feeding1Position;
    private EditText feeding1Quantity;
    private TextView feeding1Unit;

    private  LinearLayout feeding2Layout;
    private TextView feeding2Position;
    private EditText feeding2Quantity;
    private TextView feeding2Unit;

    /**
     * Type the form is shaped for. Apart from the two assignments in onCreateView, only
     * selectTimer changes it. disableQuantity, minusStart, plusStart and save() read it, so it
     * must be set before any of them run.
     */
    private TimerType selectTimerType;


    /**
     * All ten type icons, so setAlphaAll can dim them before selectTimer brightens the chosen one.
     */
    private List<ImageView> timers = Lists.newArrayList();

    /**
     * Step added or removed per quantity press; selectTimer replaces it with the selected type's
     * getIncrease().
     */
    private int scale = 10;

    /**
     * Created with the Looper of the thread that constructs the fragment, and runs the repeat
     * runnables on it.
     */
    private Handler repeatUpdateHandler = new Handler();

    /**
     * Held-button flags for the minutes control. The long-click listeners set them, and the touch
     * listeners clear them on release or cancel, which ends the minRunable loop.
     */
    private boolean autoMinIncrement = false;
    private boolean autoMinDecrement = false;

    /**
     * Held-button flags for the quantity control, set and cleared the same way and read by
     * quantityRunable.
     */
    private boolean autoQuantityIncrement = false;
    private boolean autoQuantityDecrement = false;

    /**
     * Self-reposting steppers created in onCreateView; each run performs one step and reposts
     * itself only while an auto flag is still set.
     */
    private Runnable minRunable = null;
    private  Runnable quantityRunable = null;

    private TimerService timerService;

    private TextView startDate;
    private TextView startTime;

    private TextView endDate;
    private TextView endTime;

    private TextView endText;

    /**
     * Minutes of the first and second feeding segment, parsed from the two feeding fields in
     * save().
     */
    private int feeding1Min;
    private int feeding2Min;

    /**
     * Start and end of the entry being edited. The pickers, the minutes control and, for minute
     * units, the quantity buttons replace these immutable values with shifted copies.
     */
    DateTime start = null;
    DateTime end = null;


    /**
     * Picker dialogs created anew on each label click and kept so their set listeners can dismiss
     * them.
     */
    private DatePickerDialog startDatePickerDialog;
    private TimePickerDialog startTimePickerDialog;
    private DatePickerDialog endDatePickerDialog;
    private TimePickerDialog endTimePickerDialog;

    /**
     * Opened in onCreateView and used there and in selectTimer to look up previously stored
     * timers.
     */
    private TimerSQLiteHandler sqLiteHandler;
    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @param type Parameter 1.
     * @param quantity Parameter 2.
     * @param targetFragment Fragment that receives the timer callbacks.
     * @return A new instance of fragment TimerAddOptionFragment.
     */

    public static TimerAddOptionFragment newInstance(String type, String quantity, TimerFragment targetFragment) {
        TimerAddOptionFragment fragment = new TimerAddOptionFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, type);
        args.putString(ARG_PARAM2, quantity);
        fragment.setArguments(args);
        // save() and start() cast getTargetFragment() to OnTimerFragmentInteractionListener, so
        // the fragment passed here must implement it.
        fragment.setTargetFragment(targetFragment, 1234);

        return fragment;
    }
    public TimerAddOptionFragment() {
        // Required empty public constructor
    }

    /**
     * Applies a picked start date. Picking a start by hand hides the minutes-ago control, and for
     * minute-unit types also the quantity row, so those controls can no longer shift start or end.
     */
    private DatePickerDialog.OnDateSetListener startDateSetListener = new DatePickerDialog.OnDateSetListener() {

        @Override
        public void onDateSet(DatePicker view, int year, int monthOfYear,
                              int dayOfMonth) {
            disableMin();
            disableQuantity();

            // DatePicker months are 0-based, so 1 is added. The time of day is kept.
            DateTime selectDate = start.withDate(year, monthOfYear + 1, dayOfMonth);

            setStart(selectDate);

            startDatePickerDialog.dismiss();
        }

    };

    /**
     * Replaces the time of day of start while keeping its date and seconds.
     */
    private TimePickerDialog.OnTimeSetListener startTimeSetListener = new TimePickerDialog.OnTimeSetListener() {

        @Override
        public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
            disableMin();
            disableQuantity();

            // Clears the hour and minute, then adds the picked ones; for example 14:37 minus 14
            // hours and 37 minutes gives 00:00, and adding 9 hours 5 minutes gives 09:05.
            start = start.minusHours(start.getHourOfDay());
            start = start.minusMinutes(start.getMinuteOfHour());

            start = start.plusHours(hourOfDay).plusMinutes(minute);
            setStart(start);

            startTimePickerDialog.dismiss();
        }

    };

    /**
     * Applies a picked end date while keeping end's time of day; like the start listeners, it also
     * hides the minutes-ago control.
     */
    private DatePickerDialog.OnDateSetListener endDateSetListener = new DatePickerDialog.OnDateSetListener() {

        @Override
        public void onDateSet(DatePicker view, int year, int monthOfYear,
                              int dayOfMonth) {

            DateTime selectDate = end.withDate(year, monthOfYear + 1, dayOfMonth);

            setEnd(selectDate);
            disableMin();
            disableQuantity();
            endDatePickerDialog.dismiss();
        }

    };

    private TimePickerDialog.OnTimeSetListener endTimeSetListener = new TimePickerDialog.OnTimeSetListener() {

        @Override
        public void onTimeSet(TimePicker view, int hourOfDay, int minute) {

            // Same clear-then-add step as for start, so 22:10 with a pick of 07:45 becomes 07:45
            // on the same date.
            end = end.minusHours(end.getHourOfDay());
            end = end.minusMinutes(end.getMinuteOfHour());

            end = end.plusHours(hourOfDay).plusMinutes(minute);
            setEnd(end);

            disableMin();
            disableQuantity();
            endTimePickerDialog.dismiss();
        }

    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Takes whichever host interface the activity implements, checking
        // OnFragmentInteractionListener first. A host with neither fails with a RuntimeException.
        if (getActivity() instanceof OnFragmentInteractionListener) {
            mListener = (OnFragmentInteractionListener) getActivity();
        } else if(getActivity() instanceof OnTimerFragmentInteractionListener){
            tListener = (OnTimerFragmentInteractionListener) getActivity();
        }   else {
            throw new RuntimeException(getActivity().toString()
                    + " must implement OnFragmentInteractionListener");
        }

        if (getArguments() != null) {
            type = getArguments().getString(ARG_PARAM1);
            quantityText = getArguments().getString(ARG_PARAM2);

        }
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // The SQLite handler must be open before selectTimer runs further down, since it queries
        // stored timers.
        sqLiteHandler = TimerSQLiteHandler.open(((AppCompatActivity)getActivity()).getApplicationContext());

        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        // A touch outside the dialog does not close it; the cancel button, save() and start() call
        // dismiss().
        getDialog().setCanceledOnTouchOutside(false);

        View v = inflater.inflate(R.layout.fragment_add_timer_option, container, false);

        milkMinus = (ImageButton)v.findViewById(R.id.milkMinus);
        milkMinus.setImageResource(R.drawable.ic_substract_35);
        milkPlus = (ImageButton)v.findViewById(R.id.milkPlus);
        milkPlus.setImageResource(R.drawable.ic_add_35);
        minMinus = (ImageButton)v.findViewById(R.id.minMinus);
        minMinus.setImageResource(R.drawable.ic_substract_35);
        minPlus = (ImageButton)v.findViewById(R.id.minPlus);
        minPlus.setImageResource(R.drawable.ic_add_35);

        milkOk = (ImageButton)v.findViewById(R.id.milkOk);
        milkOk.setImageResource(R.drawable.ic_save_40);
        milkStart = (ImageButton)v.findViewById(R.id.milkStart);
        milkStart.setImageResource(R.drawable.ic_play_button_40);
        cancel = (ImageButton)v.findViewById(R.id.cancel);
        cancel.setImageResource(R.drawable.ic_cancel_circle_40);

        milkQuantity = (EditText)v.findViewById(R.id.milkQuantity);

        feeding1Quantity = (EditText)v.findViewById(R.id.feeding1Quantity);
        feeding2Quantity = (EditText)v.findViewById(R.id.feeding2Quantity);

        minQuantity = (TextView)v.findViewById(R.id.minQuantity);

        milkTypeText = (TextView)v.findViewById(R.id.milkTypeText);
        unit = (TextView)v.findViewById(R.id.unit);

        feeding1Unit = (TextView)v.findViewById(R.id.feeding1Unit);
        feeding2Unit = (TextView)v.findViewById(R.id.feeding2Unit);

        feeding1Position = (TextView)v.findViewById(R.id.feeding1Position);
        feeding2Position = (TextView)v.findViewById(R.id.feeding2Position);

        powderMilk = (ImageView)v.findViewById(R.id.powderMilk);
        // Each type icon image comes from TimerType.getIcon() rather than from the layout.
        powderMilk.setImageResource(TimerType.POWDER_MILK.getIcon());
        feedMilk = (ImageView)v.findViewById(R.id.feedMilk);
        feedMilk.setImageResource(TimerType.FEED_MILK.getIcon());
        foodMilk = (ImageView)v.findViewById(R.id.foodMilk);
        foodMilk.setImageResource(TimerType.FOOD_MILK.getIcon());
        sleep = (ImageView)v.findViewById(R.id.sleep);
        sleep.setImageResource(TimerType.SLEEP.getIcon());
        pee = (ImageView)v.findViewById(R.id.pee);
        pee.setImageResource(TimerType.PEE.getIcon());
        dung = (ImageView)v.findViewById(R.id.dung);
        dung.setImageResource(TimerType.DUNG.getIcon());
        leftFeed = (ImageView)v.findViewById(R.id.leftFeed);
        leftFeed.setImageResource(TimerType.LEFT_FEED.getIcon());
        rightFeed = (ImageView)v.findViewById(R.id.rightFeed);
        rightFeed.setImageResource(TimerType.RIGHT_FEED.getIcon());
        leftPump = (ImageView)v.findViewById(R.id.leftPump);
        leftPump.setImageResource(TimerType.LEFT_PUMP.getIcon());
        rightPump = (ImageView)v.findViewById(R.id.rightPump);
        rightPump.setImageResource(TimerType.RIGHT_PUMP.getIcon());

        minLayout = (LinearLayout)v.findViewById(R.id.minLayout);
        quantityLayout = (LinearLayout)v.findViewById(R.id.quantityLayout);
        endLayout = (LinearLayout)v.findViewById(R.id.endLayout);
        feeding1Layout = (LinearLayout)v.findViewById(R.id.feeding1Layout);
        feeding2Layout = (LinearLayout)v.findViewById(R.id.feeding2Layout);

        // Registers every type icon for setAlphaAll.
        timers.add(powderMilk);
        timers.add(feedMilk);
        timers.add(foodMilk);
        timers.add(sleep);
        timers.add(pee);
        timers.add(dung);
        timers.add(leftFeed);
        timers.add(rightFeed);
        timers.add(leftPump);
        timers.add(rightPump);




        // Keeps quantity in step with typed text. A typed 0 hides the field, shows the timer_start
        // label in the unit slot and greys out the end controls, the same state clickQunatityMinus
        // reaches at zero.
        milkQuantity.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {


            }

            @Override
            public void afterTextChanged(Editable editable) {

                // Text that is empty, signed or contains a decimal point fails the digits-only
                // pattern and leaves quantity unchanged; for example 12 sets quantity to 12, while
                // 1.5 is ignored.
                if(editable != null && editable.toString().trim().matches("^[0-9]+$")){
                    quantity =  Integer.parseInt(editable.toString().trim());

                    if(quantity == 0){
                        milkQuantity.setVisibility(View.GONE);
                        unit.setText(getString(R.string.timer_start));

                        disableEnd();

                    }

                }
            }
        });

        // Applies the same parse and zero handling as the watcher above, so each edit runs it
        // twice with the same result.
        milkQuantity.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {


            }

            @Override
            public void afterTextChanged(Editable editable) {

                if(editable != null && editable.toString().trim().matches("^[0-9]+$")){
                    quantity =  Integer.parseInt(editable.toString().trim());

                    if(quantity == 0){
                        milkQuantity.setVisibility(View.GONE);
                        unit.setText(getString(R.string.timer_start));

                        disableEnd();

                    }

                }
            }
        });
        // Initial offset: the entry begins 5 minutes ago, shown through DateUtils.toShortHourMin
        // with the ago suffix.
        min = 5;
        minQuantity.setText(DateUtils.toShortHourMin(min, true, getContext()) + " " + getContext().getString(R.string.timer_ago_small));


        startDate = (TextView)v.findViewById(R.id.startDate);
        startTime = (TextView)v.findViewById(R.id.startTime);

        // The 5-minute offset is applied later by minusStart, after a type has been selected.
        start = DateTime.now();

        startDate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The month is passed 0-based as the Android DatePicker expects, the reverse of
                // the +1 in startDateSetListener.
                startDatePickerDialog = new DatePickerDialog(getActivity(), startDateSetListener, start.getYear(), start.getMonthOfYear() - 1,
                        start.getDayOfMonth());
                startDatePickerDialog.show();
            }
        });
        startTime.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The final false requests the 12-hour picker rather than the 24-hour view.
                startTimePickerDialog = new TimePickerDialog(getActivity(), startTimeSetListener, start.getHourOfDay(), start.getMinuteOfHour(), false);
                startTimePickerDialog.show();
            }
        });

        endDate = (TextView)v.findViewById(R.id.endDate);
        endTime = (TextView)v.findViewById(R.id.endTime);
        endText = (TextView)v.findViewById(R.id.endText);

        // End starts at the current moment; minusEnd(0) only renders its labels.
        end = DateTime.now();
        minusEnd(0);
        endDate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                endDatePickerDialog = new DatePickerDialog(getActivity(), endDateSetListener, end.getYear(), end.getMonthOfYear() - 1,
                        end.getDayOfMonth());
                endDatePickerDialog.show();
            }
        });
        endTime.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                endTimePickerDialog = new TimePickerDialog(getActivity(), endTimeSetListener, end.getHourOfDay(), end.getMinuteOfHour(), false);
                endTimePickerDialog.show();
            }
        });

        // Preselects the type of the timer returned by lastTimerOrderbyId, or POWDER_MILK when the
        // lookup returns null.
        TimerMapper timerMapper = sqLiteHandler.lastTimerOrderbyId();
        if(timerMapper != null){
            selectTimerType = timerMapper.getType();
           selectTimer(selectTimerType);
        }else{
            selectTimerType = TimerType.POWDER_MILK;
           selectTimer(selectTimerType);
        }

        // The initial offset is applied only now, because minusStart reads
        // selectTimerType.isSwitching() and, for the feeding types, refills both feeding fields
        // with min / 2.
        minusStart(min);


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
        sleep.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                selectTimer(TimerType.SLEEP);
            }
        });
        pee.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                selectTimer(TimerType.PEE);
            }
        });
        dung.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                selectTimer(TimerType.DUNG);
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
        leftPump.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                selectTimer(TimerType.LEFT_PUMP);
            }
        });
        rightPump.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                selectTimer(TimerType.RIGHT_PUMP);
            }
        });

        minPlus.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                clickMinPlus();
            }
        });

        // One tick of a held minutes button. Increment wins if both flags are set, and when
        // neither is set the runnable returns without reposting, which ends the loop.
        minRunable = new Runnable() {
            @Override
            public void run() {
                if (autoMinIncrement) {
                    clickMinPlus();
                    repeatUpdateHandler.postDelayed(this, AUTO_CLICK_DELAY);
                } else if (autoMinDecrement) {
                    clickMinMinus();
                    repeatUpdateHandler.postDelayed(this, AUTO_CLICK_DELAY);
                }
            }
        };

        // A long press performs one step at once and schedules the 100 ms loop; returning false
        // leaves the event unconsumed.
        minPlus.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                autoMinIncrement = true;
                clickMinPlus();
                repeatUpdateHandler.postDelayed(minRunable, AUTO_CLICK_DELAY);
                return false;
            }
        });

        // Release or cancel clears the increment flag so the next scheduled run stops; returning
        // false lets the button's normal click and long-click handling proceed.
        minPlus.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                if( (motionEvent.getAction() == MotionEvent.ACTION_UP || motionEvent.getAction() == MotionEvent.ACTION_CANCEL) && autoMinIncrement){
                    autoMinIncrement = false;
                }

                return false;
            }
        });

        minMinus.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                clickMinMinus();
            }
        });


        // Same loop as for plus, driven through the shared minRunable with the decrement flag.
        minMinus.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                autoMinDecrement = true;
                clickMinMinus();
                repeatUpdateHandler.postDelayed(minRunable, AUTO_CLICK_DELAY);
                return false;
            }
        });

        minMinus.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                if( (motionEvent.getAction() == MotionEvent.ACTION_UP || motionEvent.getAction() == MotionEvent.ACTION_CANCEL) && autoMinDecrement){
                    autoMinDecrement = false;
                }

                return false;
            }
        });


        milkPlus.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                clickQunatityPlus();
            }
        });

        // Quantity counterpart of minRunable, stepping by scale every 100 ms while a quantity
        // button is held.
        quantityRunable = new Runnable(){
            @Override
            public void run() {
                if(autoQuantityIncrement){
                    clickQunatityPlus();
                    repeatUpdateHandler.postDelayed(this, AUTO_CLICK_DELAY);
                } else if( autoQuantityDecrement){
                    clickQunatityMinus();
                    repeatUpdateHandler.postDelayed(this, AUTO_CLICK_DELAY);
                }
            }
        };


        milkPlus.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                autoQuantityIncrement = true;
                clickQunatityPlus();
                repeatUpdateHandler.postDelayed(quantityRunable, AUTO_CLICK_DELAY);
                return false;
            }
        });

        milkPlus.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                if( (motionEvent.getAction() == MotionEvent.ACTION_UP || motionEvent.getAction() == MotionEvent.ACTION_CANCEL) && autoQuantityIncrement){
                    autoQuantityIncrement = false;
                }

                return false;
            }
        });

        milkMinus.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                clickQunatityMinus();
            }
        });


        milkMinus.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                autoQuantityDecrement = true;
                clickQunatityMinus();
                repeatUpdateHandler.postDelayed(quantityRunable, AUTO_CLICK_DELAY);
                return false;
            }
        });

        milkMinus.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                if( (motionEvent.getAction() == MotionEvent.ACTION_UP || motionEvent.getAction() == MotionEvent.ACTION_CANCEL) && autoQuantityDecrement){
                    autoQuantityDecrement = false;
                }

                return false;
            }
        });

        milkOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                save();


            }
        });



        milkStart.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                start();
            }
        });


        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });

        return v;
    }

    /**
     * Starts a running timer instead of storing a finished one. The target fragment receives the
     * type and a start of now minus min, and the dialog closes.
     */
    public void start(){


        Fragment fr = getTargetFragment();


        // Refreshes quantity from the field when the text is digits only; start() itself passes
        // only the type and start time on.
        if(milkQuantity.getText().toString().trim().matches("^[0-9]+$")){
            quantity = Integer.valueOf(milkQuantity.getText().toString().trim());
        }


        TimerType type = selectTimerType;

        // The three milk variants are reported as the single MILK type; every other type passes
        // through unchanged.
        if(selectTimerType == TimerType.FEED_MILK || selectTimerType == TimerType.FOOD_MILK || selectTimerType == TimerType.POWDER_MILK){

            type = TimerType.MILK;
        }

        // Start is rebuilt from the current clock and min, so a start chosen through the pickers
        // is not used here; for example, with min 15 at 10:00 the timer starts at 09:45.
        start = DateTime.now();
        start = start.minusMinutes(min);

        ((OnTimerFragmentInteractionListener)fr).onTimerStartInteraction(type, start.toDate());

        dismiss();
    }


    /**
     * Stores a finished entry through the target fragment's onSaveTimer, then toasts, refreshes
     * the host, asks the target to show the new timer and closes. On invalid input it only toasts
     * and keeps the dialog open.
     */
    public void save(){




        // Save reports through toast and refreshData, which work with either host listener.
        if(selectTimerType.isSwitching()){
            // Switching types store two linked segments whose lengths come from the two feeding
            // fields; both fields must hold digits only.
            Fragment fr = getTargetFragment();

            if(!feeding1Quantity.getText().toString().trim().matches("^[0-9]+$") || !feeding2Quantity.getText().toString().trim().matches("^[0-9]+$")){
                toast(getContext().getString(R.string.timer_number_format_msg));

                return;

            }

            feeding1Min = Integer.valueOf(feeding1Quantity.getText().toString().trim());
            feeding2Min = Integer.valueOf(feeding2Quantity.getText().toString().trim());

            Long timerId;



            // LEFT_FEED stores left then right, and any other switching type stores right then
            // left. The second segment starts where the first ends and receives the first id as an
            // int; for example, start 10:00 with 6 and 4 minutes gives 10:00 to 10:06 and 10:06 to
            // 10:10.
            if(selectTimerType == TimerType.LEFT_FEED){
                timerId = ((OnTimerFragmentInteractionListener)fr).onSaveTimer(TimerType.LEFT_FEED, start, start.plusMinutes(feeding1Min), feeding1Min, null, true);
                ((OnTimerFragmentInteractionListener)fr).onSaveTimer(TimerType.RIGHT_FEED, start.plusMinutes(feeding1Min), start.plusMinutes(feeding1Min).plusMinutes(feeding2Min), feeding2Min, timerId.intValue(), true);
            } else{
                timerId = ((OnTimerFragmentInteractionListener)fr).onSaveTimer(TimerType.RIGHT_FEED, start, start.plusMinutes(feeding1Min), feeding1Min, null, true);
                ((OnTimerFragmentInteractionListener)fr).onSaveTimer(TimerType.LEFT_FEED, start.plusMinutes(feeding1Min), start.plusMinutes(feeding1Min).plusMinutes(feeding2Min), feeding2Min, timerId.intValue(), true);
            }


            // Success is reported and the host refreshed before the target is asked to show the
            // first segment's id.
            toast(getContext().getString(R.string.timer_save_msg));
            refreshData();
            ((OnTimerFragmentInteractionListener)fr).onShowLastTimer(timerId);
            dismiss();

        } else{


            // Single entries need start no later than end; equal times pass and yield a
            // zero-minute span below.
            if(start.isAfter(end)){
                toast(getActivity().getString(R.string.timer_add_timer_time_msg));

                return;
            }


            Fragment fr = getTargetFragment();

            // The quantity field must be digits only even for minute units, whose amount is then
            // replaced; a field hidden after reaching zero still holds 0 and passes.
            if(!milkQuantity.getText().toString().trim().matches("^[0-9]+$")){
                toast(getContext().getString(R.string.timer_number_format_msg));
            } else {
                quantity = Integer.valueOf(milkQuantity.getText().toString().trim());
                // Minute units take their amount from the span instead, truncated to whole
                // minutes: start 10:00 and end 10:25:30 differ by 1,530,000 ms, giving 25.
                if(selectTimerType.getUnitType() == UnitType.MIN){

                    long diff = end.getMillis() - start.getMillis();
                    quantity =  new Integer("" + (diff / (1000 * 60)));


                }
                // Passes no parent id and false, unlike the paired feeding segments, which pass
                // true.
                long timerId = ((OnTimerFragmentInteractionListener)fr).onSaveTimer(selectTimerType, start, end, quantity, null, false);
                toast(getContext().getString(R.string.timer_save_msg));

                refreshData();
                ((OnTimerFragmentInteractionListener)fr).onShowLastTimer(timerId);
                dismiss();
            }
        }
    }

    /**
     * Through mListener when the host implements OnFragmentInteractionListener, else shown here.
     */
    private void toast(String msg){
        if(mListener != null){
            mListener.onToastInteraction(msg);
        } else {
            Toast.makeText(getContext(), msg, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Through mListener when the host implements OnFragmentInteractionListener, else tListener.
     */
    private void refreshData(){
        if(mListener != null){
            mListener.onRefreshData(FragmentType.CHART, true);
        } else {
            tListener.onRefereshDataInteraction();
        }
    }

    /**
     * Dims every type icon to 10 percent opacity.
     */
    private void setAlphaAll(){
        for(ImageView iv : timers){
            iv.setAlpha(0.1f);
        }
    }

    /**
     * Reshapes the form for a type: resets the rows, picks the icon and, for the two feeding
     * types, their layout, then reloads the unit, quantity, step and highlighting. A type without
     * its own case, such as MILK, is treated as POWDER_MILK.
     */
    private void selectTimer(TimerType type){

        // Default layout shows the end row and hides both feeding rows; only the two feeding cases
        // change it.
        endLayout.setVisibility(View.VISIBLE);
        feeding1Layout.setVisibility(View.GONE);
        feeding2Layout.setVisibility(View.GONE);

        ImageView iv;
        switch (type){
            case POWDER_MILK:
                iv = powderMilk;
                break;
            case FEED_MILK:
                iv = feedMilk;
                break;
            case FOOD_MILK:
                iv = foodMilk;
                break;

            case SLEEP:
                iv = sleep;
                break;
            case PEE:
                iv = pee;
                break;
            case DUNG:
                iv = dung;
                break;
            case LEFT_FEED:

                // Feeding types replace the end row with two per-side minute rows.
                endLayout.setVisibility(View.GONE);
                feeding1Layout.setVisibility(View.VISIBLE);
                feeding2Layout.setVisibility(View.VISIBLE);



                feeding1Position.setText(getString(R.string.list_timer_left));
                feeding2Position.setText(getString(R.string.list_timer_right));
                feeding1Unit.setText(getString(R.string.timer_minute));
                feeding2Unit.setText(getString(R.string.timer_minute));
                // Each side gets half the minutes-ago offset by integer division, so a min of 5
                // gives 2 and 2.
                feeding1Quantity.setText("" + min/2);
                feeding2Quantity.setText("" + min/2);


                iv = leftFeed;
                break;
            case RIGHT_FEED:
                endLayout.setVisibility(View.GONE);
                feeding1Layout.setVisibility(View.VISIBLE);
                feeding2Layout.setVisibility(View.VISIBLE);


                // Same layout with the sides in the opposite order, matching the order in which
                // save() stores them.
                feeding1Position.setText(getString(R.string.list_timer_right));
                feeding2Position.setText(getString(R.string.list_timer_left));

                feeding1Unit.setText(getString(R.string.timer_minute));
                feeding2Unit.setText(getString(R.string.timer_minute));
                feeding1Quantity.setText("" + min/2);
                feeding2Quantity.setText("" + min/2);



                iv = rightFeed;
                break;
            case LEFT_PUMP:
                iv = leftPump;
                break;
            case RIGHT_PUMP:
                iv = rightPump;
                break;

            default:
                iv = powderMilk;
                type = TimerType.POWDER_MILK;
                break;
        }
        selectTimerType = type;
        milkTypeText.setText(selectTimerType.getName(getContext()));
        setUnit();
        milkOk.setImageResource(R.drawable.ic_save_40);

        // Minute-unit types start from the offset and hide the quantity row. Other units use
        // TimerService.getQuantityMinusRemainder on the last stored timer of this type, or the
        // type's default when none is found.
        if(selectTimerType.getUnitType() == UnitType.MIN){
            quantity = min;
            disableQuantity();
        } else {

            // Looked up by the type's toString() value.
            TimerMapper beforeTimer = sqLiteHandler.findTimerOneByType(selectTimerType.toString());

            if(beforeTimer != null){
                quantity = TimerService.getQuantityMinusRemainder(beforeTimer);
            } else{
                quantity = type.getDefaultQuantity();
            }


            enableQuantity();

        }
        // Shown again in case a zero quantity had hidden it.
        milkQuantity.setVisibility(View.VISIBLE);

        // Takes the new type's step before setQuantity writes the value, which fires both text
        // watchers.
        scale = selectTimerType.getIncrease();
        setQuantity();


        setAlphaAll();
        iv.setAlpha(1f);

        // Runs after setQuantity, so end controls that the watchers greyed out for a quantity of 0
        // are enabled again.
        enableEnd();
    }

    /**
     * Same host check as onCreate. It runs on attach, which precedes onCreate, so a host
     * implementing neither interface fails here first.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof OnFragmentInteractionListener) {
            mListener = (OnFragmentInteractionListener) context;
        } else if(context instanceof OnTimerFragmentInteractionListener){
            tListener = (OnTimerFragmentInteractionListener) context;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement OnFragmentInteractionListener");
        }
    }

    /**
     * Only mListener is cleared here; tListener keeps its reference.
     */
    @Override
    public void onDetach() {
        super.onDetach();
        mListener = null;
    }





    /**
     * Each press moves the offset 5 minutes further back and shifts start 5 minutes earlier; end
     * does not move.
     */
    private void clickMinPlus(){
        min = min + 5;
        minQuantity.setText(DateUtils.toShortHourMin(min, true, getContext()) + " " + getContext().getString(R.string.timer_ago_small));
        minusStart(5);
    }

    private void clickMinMinus(){

        // Stops at 5: from min 5, 5 - 5 is 0, which fails the check, so nothing changes.
        if(min - 5 > 0) {
            min = min - 5;
            minQuantity.setText(DateUtils.toShortHourMin(min, true, getContext()) + " " + getContext().getString(R.string.timer_ago_small));
            plusStart(5);
        }
    }

    /**
     * Hides the minutes-ago row once a start or end has been picked by hand.
     */
    private void disableMin(){
        minLayout.setVisibility(View.GONE);
    }

    /**
     * Hides the quantity row only for minute-unit types; other units keep their row.
     */
    private void disableQuantity(){
        if(selectTimerType.getUnitType() == UnitType.MIN){
            quantityLayout.setVisibility(View.GONE);
        }
    }

    private void enableQuantity(){
        quantityLayout.setVisibility(View.VISIBLE);
    }

    /**
     * Adds one step. For minute units, end also moves later by the same step, keeping it in line
     * with the amount. Any press re-enables the end controls.
     */
    private void clickQunatityPlus(){
        quantity = quantity + scale;
        setQuantity();
        milkQuantity.setVisibility(View.VISIBLE);
        setUnit();
        milkOk.setImageResource(R.drawable.ic_save_40);
        if(selectTimerType.getUnitType() == UnitType.MIN){
            plusEnd(scale);
        }
        enableEnd();
    }

    private void clickQunatityMinus(){

        // Count units stop at 1, so they cannot be stepped down to zero; for example, with step 1,
        // 2 goes to 1 and the next press does nothing.
        if(selectTimerType.getUnitType() == UnitType.NUM && quantity == 1){
            return;
        }

        // Steps down only from a positive amount; at 0, further presses do nothing.
        if(quantity > 0) {
            quantity = quantity - scale;
            setQuantity();
            // Reaching zero shows the timer_start label in place of the unit and greys out the end
            // controls.
            if(quantity == 0){
                milkQuantity.setVisibility(View.GONE);
                unit.setText(getString(R.string.timer_start));
                disableEnd();
            } else{
                milkQuantity.setVisibility(View.VISIBLE);
                setUnit();
                milkOk.setImageResource(R.drawable.ic_save_40);
            }

            // Minute units pull end earlier by the same step.
            if(selectTimerType.getUnitType() == UnitType.MIN){
                minusEnd(scale);
            }
        }
    }

    private void setUnit(){
        unit.setText(getString(selectTimerType.getUnitType().getNameId()));
    }

    /**
     * Writing the text triggers both watchers; the selection call then puts the cursor after the
     * last digit.
     */
    private void setQuantity(){

        milkQuantity.setText(String.valueOf(quantity));
        milkQuantity.setSelection(milkQuantity.getText().length());

    }

    /**
     * Replaces start and refreshes both start labels; unlike minusStart and plusStart, it leaves
     * the feeding fields untouched.
     */
    private void setStart(DateTime dateTime){


        start = dateTime;


        startDate.setText(DateUtils.format(start.toDate(), DATE_DISPALY_FORMAT));
        startTime.setText(DateUtils.format(start.toDate(), TIME_DISPALY_FORMAT));
    }

    /**
     * Replaces end and refreshes both end labels.
     */
    private void setEnd(DateTime dateTime){


        end = dateTime;


        endDate.setText(DateUtils.format(end.toDate(), DATE_DISPALY_FORMAT));
        endTime.setText(DateUtils.format(end.toDate(), TIME_DISPALY_FORMAT));
    }

    /**
     * Shifts start earlier and re-renders it. For the feeding types it also resets both feeding
     * fields to min / 2, so values typed there are overwritten.
     */
    private void minusStart(int minutes){
        start = start.minusMinutes(minutes);
        startDate.setText(DateUtils.format(start.toDate(), DATE_DISPALY_FORMAT));
        startTime.setText(DateUtils.format(start.toDate(), TIME_DISPALY_FORMAT));

        if(selectTimerType.isSwitching()){
            feeding1Quantity.setText("" + min/2);
            feeding2Quantity.setText("" + min/2);
        }

    }

    /**
     * Shifts start later and re-renders it, resetting the feeding fields the same way as
     * minusStart.
     */
    private void plusStart(int minutes){
        start = start.plusMinutes(minutes);
        startDate.setText(DateUtils.format(start.toDate(), DATE_DISPALY_FORMAT));
        startTime.setText(DateUtils.format(start.toDate(), TIME_DISPALY_FORMAT));
        if(selectTimerType.isSwitching()){
            feeding1Quantity.setText("" + min/2);
            feeding2Quantity.setText("" + min/2);
        }
    }

    private void setEndForMinusStart(int minutes){
        end = start.plusMinutes(minutes);
        endDate.setText(DateUtils.format(end.toDate(), DATE_DISPALY_FORMAT));
        endTime.setText(DateUtils.format(end.toDate(), TIME_DISPALY_FORMAT));
    }

    /**
     * Shifts end earlier and re-renders its labels; a call with 0 only renders them.
     */
    private void minusEnd(int minutes){
        end = end.minusMinutes(minutes);
        endDate.setText(DateUtils.format(end.toDate(), DATE_DISPALY_FORMAT));
        endTime.setText(DateUtils.format(end.toDate(), TIME_DISPALY_FORMAT));
    }

    /**
     * Shifts end later and re-renders its labels.
     */
    private void plusEnd(int minutes){
        end = end.plusMinutes(minutes);
        endDate.setText(DateUtils.format(end.toDate(), DATE_DISPALY_FORMAT));
        endTime.setText(DateUtils.format(end.toDate(), TIME_DISPALY_FORMAT));
    }

    /**
     * Greys out and disables the end date, time and text labels, so their pickers cannot open
     * while the amount is zero.
     */
    private void disableEnd(){
        endDate.setAlpha(0.1f);
        endTime.setAlpha(0.1f);
        endText.setAlpha(0.1f);
        endDate.setEnabled(false);
        endTime.setEnabled(false);
        endText.setEnabled(false);
    }

    /**
     * Restores full opacity and clickability of the end labels.
     */
    private void enableEnd(){
        endDate.setAlpha(1f);
        endTime.setAlpha(1f);
        endText.setAlpha(1f);
        endDate.setEnabled(true);
        endTime.setEnabled(true);
        endText.setEnabled(true);
    }
}
