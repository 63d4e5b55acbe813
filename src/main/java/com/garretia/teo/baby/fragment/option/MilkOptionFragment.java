/*
 * Shows a dialog for picking one of three milk kinds and an amount, then hands the chosen kind and
 * amount to the hosting activity through OnFragmentInteractionListener. The newInstance arguments
 * give the starting kind and amount text, and onCreateView builds the views, dims the unselected
 * kind icons and wires every button. The int field quantity mirrors the EditText: the plus and
 * minus steps, the kind icons and a TextWatcher all write it, and each plus or minus step is sized
 * by timerType.getIncrease(). Picking a kind loads a suggested amount from the timer database, and
 * holding plus or minus repeats the step until the finger lifts.
 */
package com.garretia.teo.baby.fragment.option;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AppCompatActivity;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.garretia.teo.baby.R;
import com.garretia.teo.baby.listener.OnFragmentInteractionListener;
import com.garretia.teo.baby.repository.TimerSQLiteHandler;
import com.garretia.teo.baby.repository.mapper.TimerMapper;
import com.garretia.teo.baby.repository.type.TimerType;
import com.garretia.teo.baby.service.TimerService;

public class MilkOptionFragment extends DialogFragment {

    /**
     * Bundle keys: ARG_PARAM1 holds a TimerType constant name and ARG_PARAM2 holds the starting
     * amount as digit text.
     */
    private static final String ARG_PARAM1 = "type";
    private static final String ARG_PARAM2 = "quantity";
    /**
     * Milliseconds between repeated steps while plus or minus is held down.
     */
    private static final int AUTO_CLICK_DELAY = 100;

    /**
     * Opened in onCreateView from the application context and queried each time a kind icon is
     * tapped.
     */
    private TimerSQLiteHandler sqLiteHandler;

    private String type;
    private String quantityText;

    private ImageView powderMilk;
    private ImageView feedMilk;
    private ImageView foodMilk;

    private ImageButton milkMinus;
    private ImageButton milkPlus;
    private ImageButton milkOk;
    private ImageButton cancel;

    private EditText milkQuantity;
    private TextView milkTypeText;
    private TextView unitType;

    /**
     * Kind whose getIncrease() sizes each plus or minus step; it is set from the type argument and
     * replaced by each icon tap.
     */
    private TimerType timerType;

    private OnFragmentInteractionListener mListener;
    /**
     * Created with the no-argument constructor, so it posts to the looper of the thread that
     * constructs the fragment.
     */
    private Handler repeatUpdateHandler = new Handler();
    /**
     * Set by a long press on plus or minus and cleared on that button's ACTION_UP or
     * ACTION_CANCEL; quantityRunable keeps stepping only while one of these is true.
     */
    private boolean autoIncrement = false;
    private boolean autoDecrement = false;
    /**
     * Current amount, kept equal to the number in milkQuantity whenever that text is all digits.
     */
    private int quantity;
    /**
     * Built in onCreateView, so it is null until the view exists.
     */
    private Runnable quantityRunable;

    public MilkOptionFragment() {
        // Required empty public constructor
        quantityRunable = null;
    }

    /**
     * param1 must be the exact name of a TimerType constant and param2 digit-only text, because
     * onCreateView passes them to TimerType.valueOf and Integer.valueOf.
     */
    public static MilkOptionFragment newInstance(String param1, String param2) {
        MilkOptionFragment fragment = new MilkOptionFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Fails fast when the host cannot receive results; onAttach runs the same check earlier
        // against the attached context.
        if (!(getActivity() instanceof OnFragmentInteractionListener)) {
            throw new RuntimeException(getActivity().toString() + " must implement OnFragmentInteractionListener");
        }
        mListener = (OnFragmentInteractionListener)getActivity();
        if (getArguments() != null) {
            type = getArguments().getString(ARG_PARAM1);
            quantityText = getArguments().getString(ARG_PARAM2);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        this.sqLiteHandler = TimerSQLiteHandler.open(((AppCompatActivity) getActivity()).getApplicationContext());
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Taps outside the dialog do not close it; the cancel button calls dismiss().
        getDialog().setCanceledOnTouchOutside(false);

        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_milk_option, container, false);

        // 버튼
        milkMinus = (ImageButton) view.findViewById(R.id.milkMinus);
        milkMinus.setImageResource(R.drawable.ic_substract);
        milkPlus = (ImageButton) view.findViewById(R.id.milkPlus);
        milkPlus.setImageResource(R.drawable.ic_add);
        milkOk = (ImageButton) view.findViewById(R.id.milkOk);
        milkOk.setImageResource(R.drawable.ic_save_40);
        cancel = (ImageButton) view.findViewById(R.id.cancel);
        cancel.setImageResource(R.drawable.ic_cancel_circle_40);

        powderMilk = (ImageView) view.findViewById(R.id.powderMilk);
        powderMilk.setImageResource(TimerType.POWDER_MILK.getIcon());
        feedMilk = (ImageView) view.findViewById(R.id.feedMilk);
        feedMilk.setImageResource(TimerType.FEED_MILK.getIcon());
        foodMilk = (ImageView) view.findViewById(R.id.foodMilk);
        foodMilk.setImageResource(TimerType.FOOD_MILK.getIcon());

        this.milkQuantity = (EditText) view.findViewById(R.id.milkQuantity);
        this.milkTypeText = (TextView) view.findViewById(R.id.milkTypeText);
        this.unitType = (TextView) view.findViewById(R.id.unitType);

        // Enum.valueOf needs the exact constant name and throws IllegalArgumentException for any
        // other string, so the type argument cannot be a display name.
        this.timerType = TimerType.valueOf(type);
        milkTypeText.setText(this.timerType.getName(this.getContext()));

        milkQuantity.setText(quantityText);
        // Puts the cursor after the last digit so typing appends.
        milkQuantity.setSelection(milkQuantity.getText().length());
        // Throws NumberFormatException unless the quantity argument is plain integer text; this
        // seeds quantity before the TextWatcher is attached.
        quantity = Integer.valueOf(milkQuantity.getText().toString());

        // The selected kind is drawn at full opacity and the other two at 0.1, the same look the
        // icon listeners set on a tap.
        switch (this.timerType) {
            case POWDER_MILK:
                powderMilk.setAlpha(1.0F);
                feedMilk.setAlpha(0.1F);
                foodMilk.setAlpha(0.1F);
                break;
            case FEED_MILK:
                powderMilk.setAlpha(0.1F);
                feedMilk.setAlpha(1.0F);
                foodMilk.setAlpha(0.1F);
                break;
            case FOOD_MILK:
                powderMilk.setAlpha(0.1F);
                feedMilk.setAlpha(0.1F);
                foodMilk.setAlpha(1.0F);
                break;
        }

        powderMilk.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                powderMilk.setAlpha(1.0F);
                feedMilk.setAlpha(0.1F);
                foodMilk.setAlpha(0.1F);
                timerType = TimerType.POWDER_MILK;
                // Looks the timer up by the enum constant name. If a timer is stored, the amount
                // becomes what TimerService.getQuantityMinusRemainder returns for it. If none is
                // stored, quantity and the field keep their values while the kind and labels still
                // switch.
                TimerMapper timer = sqLiteHandler.findTimerOneByType(TimerType.POWDER_MILK.toString());
                if(timer != null) {
                    quantity = TimerService.getQuantityMinusRemainder(timer);
                    // setText also fires the TextWatcher, which parses back the same number.
                    milkQuantity.setText(String.valueOf(quantity));
                }
                // unitType is written only by the three icon listeners.
                unitType.setText( getString(TimerType.POWDER_MILK.getUnitType().getNameId()) );
                milkTypeText.setText(TimerType.POWDER_MILK.getName(getContext()));
            }

        });

        // Same steps as the powder listener, for FEED_MILK.
        feedMilk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                powderMilk.setAlpha(0.1F);
                feedMilk.setAlpha(1.0F);
                foodMilk.setAlpha(0.1F);
                timerType = TimerType.FEED_MILK;
                TimerMapper timer = sqLiteHandler.findTimerOneByType(TimerType.FEED_MILK.toString());
                if(timer != null) {
                    quantity = TimerService.getQuantityMinusRemainder(timer);
                    milkQuantity.setText(String.valueOf(quantity));
                }
                unitType.setText( getString(TimerType.FEED_MILK.getUnitType().getNameId()) );
                milkTypeText.setText(TimerType.FEED_MILK.getName(getContext()));
            }
        });

        // Same steps as the powder listener, for FOOD_MILK.
        foodMilk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                powderMilk.setAlpha(0.1F);
                feedMilk.setAlpha(0.1F);
                foodMilk.setAlpha(1.0F);
                timerType = TimerType.FOOD_MILK;
                TimerMapper timer = sqLiteHandler.findTimerOneByType(TimerType.FOOD_MILK.toString());
                if(timer != null) {
                    quantity = TimerService.getQuantityMinusRemainder(timer);
                    milkQuantity.setText(String.valueOf(quantity));
                }
                unitType.setText( getString(TimerType.FOOD_MILK.getUnitType().getNameId()) );
                milkTypeText.setText(TimerType.FOOD_MILK.getName(getContext()));
            }
        });

        milkPlus.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                clickPlus();
            }
        });

        // Runs once per AUTO_CLICK_DELAY while a flag is set and reposts itself. Once both flags
        // are false it returns without reposting, which ends the loop. If both flags are true,
        // increment is the one that runs.
        this.quantityRunable = new Runnable(){
            @Override
            public void run() {
                if(autoIncrement) {
                    clickPlus();
                    repeatUpdateHandler.postDelayed(this, AUTO_CLICK_DELAY);
                }  else if(autoDecrement) {
                    clickMinus();
                    repeatUpdateHandler.postDelayed(this, AUTO_CLICK_DELAY);
                }
            }
        };

        // Returning true consumes the long press, so no onClick follows on release. The immediate
        // clickPlus gives one step at once, and the repeats start 100 ms later.
        milkPlus.setOnLongClickListener(new View.OnLongClickListener() {

            @Override
            public boolean onLongClick(View arg0) {
                autoIncrement = true;
                clickPlus();
                repeatUpdateHandler.postDelayed(quantityRunable, AUTO_CLICK_DELAY);
                return true;
            }
        });

        // Returns false, so the button still detects clicks and long presses. It only clears the
        // flag when the finger lifts or the gesture is cancelled, and the next run of
        // quantityRunable then stops.
        milkPlus.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View view, MotionEvent event) {
                if( (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL)
                        && autoIncrement ){
                    autoIncrement = false;
                }
                return false;
            }
        });

        milkMinus.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                clickMinus();
            }
        });

        // Same pattern as the plus long press, stepping down through clickMinus.
        milkMinus.setOnLongClickListener(new View.OnLongClickListener() {

            @Override
            public boolean onLongClick(View arg0) {
                autoDecrement = true;
                clickMinus();
                repeatUpdateHandler.postDelayed(quantityRunable, AUTO_CLICK_DELAY);
                return true;
            }
        });

        // Clears autoDecrement on lift or cancel so the repeating minus stops; it returns false
        // for the same reason as the plus listener.
        milkMinus.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View view, MotionEvent event) {
                if( (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL)
                        && autoDecrement ){
                    autoDecrement = false;
                }
                return false;
            }
        });

        // Sends whatever text the field holds at tap time; onButtonPressed checks its format.
        milkOk.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                CharSequence typeName = milkTypeText.getText();
                Editable newQuantity = milkQuantity.getText();
                onButtonPressed(typeName, newQuantity);
            }
        });

        cancel.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        // Keeps quantity in step with typed text, so plus and minus start from what the user
        // entered. Trimmed digit-only text is parsed. Empty or other text leaves quantity at its
        // last value, so clearing "120" keeps 120. It also fires for the setText calls made by
        // setQuantity and the icon listeners.
        milkQuantity.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void afterTextChanged(Editable editable) {
                if (null != editable && editable.toString().trim().matches("^[0-9]+$")) {
                    quantity = Integer.parseInt(editable.toString().trim());
                }
            }
        });

        return view;
    }

    /**
     * The kind is resolved from the label on screen through TimerType.search, not from timerType,
     * and switching is always false here. The amount must be trimmed digits only, so "", "-5" or
     * "1.5" only raise the format toast. Nothing is sent once onDetach has cleared mListener.
     */
    public void onButtonPressed(CharSequence msg, CharSequence newQuantity) {
        if (mListener != null) {
            CharSequence typeName = milkTypeText.getText();
            TimerType type = TimerType.search(getContext(), typeName.toString());
            if(!newQuantity.toString().trim().matches("^[0-9]+$")) {
                mListener.onToastInteraction(getContext().getString(R.string.timer_number_format_msg));
            } else {
                mListener.onButtonInteraction(type, Integer.valueOf(newQuantity.toString().trim()), false);
            }
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (!(context instanceof OnFragmentInteractionListener)) {
            throw new RuntimeException(context.toString() + " must implement OnFragmentInteractionListener");
        }
        mListener = (OnFragmentInteractionListener)context;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mListener = null;
    }

    /**
     * No upper bound: each step adds timerType.getIncrease(), so 100 with an increase of 10
     * becomes 110.
     */
    private void clickPlus() {
        quantity += timerType.getIncrease();
        setQuantity();
    }

    /**
     * Skips any step that would reach zero or below. With an increase of 10, 20 becomes 10, but 10
     * stays 10 because 10 - 10 = 0.
     */
    private void clickMinus() {
        int result = quantity - timerType.getIncrease();
        if( result <= 0) {
            return;
        }
        quantity -= timerType.getIncrease();
        setQuantity();
    }

    /**
     * Writing the text fires the TextWatcher, which parses back the same value, and then the
     * cursor moves to the end.
     */
    private void setQuantity() {
        milkQuantity.setText(String.valueOf(quantity));
        milkQuantity.setSelection(milkQuantity.getText().length());
    }

}
