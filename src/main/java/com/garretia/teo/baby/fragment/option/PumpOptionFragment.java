/*
 * Shows a dialog for changing a whole-number count one unit at a time, then reports it to the
 * hosting activity along with a kind and a switching flag. onCreate reads the kind name, resolves
 * it with TimerType.search and keeps the count text and the flag, and onCreateView wires the plus,
 * minus, save and cancel buttons. Plus and minus reread the field before each step, and holding
 * either button repeats the step every AUTO_CLICK_DELAY milliseconds until the touch ends. Save
 * checks the text and passes timerType, the number and switching to the listener.
 */
package com.garretia.teo.baby.fragment.option;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.DialogFragment;
import android.text.Editable;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.EditText;
import android.widget.ImageButton;

import com.garretia.teo.baby.R;
import com.garretia.teo.baby.listener.OnFragmentInteractionListener;
import com.garretia.teo.baby.repository.type.TimerType;

public class PumpOptionFragment extends DialogFragment {

    /**
     * Bundle keys for the kind name, the starting count as digit text, and the switching flag
     * forwarded on save.
     */
    private static final String ARG_PARAM1 = "type";
    private static final String ARG_PARAM2 = "quantity";
    private static final String ARG_PARAM3 = "switching";
    private static final int AUTO_CLICK_DELAY = 100;

    private String type;
    private String quantityText;
    /**
     * Read with getBoolean, so it is false when the argument is absent; this class only forwards
     * it and never changes it.
     */
    private boolean switching;

    private ImageButton pumpMinus;
    private ImageButton pumpPlus;
    private ImageButton pumpOk;
    private ImageButton cancel;

    private EditText pumpQuantity;

    /**
     * Resolved in onCreate from the type argument; it stays null when no arguments were set.
     */
    private TimerType timerType;

    private OnFragmentInteractionListener mListener;
    private Handler repeatUpdateHandler = new Handler();
    private boolean autoIncrement = false;
    private boolean autoDecrement = false;
    /**
     * Seeded in onCreateView; it keeps its last value whenever the field text is not all digits.
     */
    private int quantity;
    private Runnable quantityRunable;

    public PumpOptionFragment() {
        quantityRunable = null;
    }

    /**
     * param1 is resolved with TimerType.search rather than by enum constant name; param2 must be
     * digit-only text for the Integer.valueOf in onCreateView.
     */
    public static PumpOptionFragment newInstance(String param1, String param2, boolean param3) {
        PumpOptionFragment fragment = new PumpOptionFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        args.putBoolean(ARG_PARAM3, param3);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (!(getActivity() instanceof OnFragmentInteractionListener)) {
            throw new RuntimeException(getActivity().toString() + " must implement OnFragmentInteractionListener");
        }
        mListener = (OnFragmentInteractionListener) getActivity();
        if (getArguments() != null) {
            this.type = getArguments().getString(ARG_PARAM1);
            // TimerType.search takes a context, which getContext() supplies because onCreate runs
            // after onAttach.
            this.timerType = TimerType.search(getContext(), this.type);
            this.quantityText = getArguments().getString(ARG_PARAM2);
            this.switching = getArguments().getBoolean(ARG_PARAM3);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Taps outside the dialog do not close it; the cancel button calls dismiss().
        getDialog().setCanceledOnTouchOutside(false);
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_pump_option, container, false);

        // 버튼
        pumpMinus = (ImageButton) view.findViewById(R.id.pumpMinus);
        pumpMinus.setImageResource(R.drawable.ic_substract);
        pumpPlus = (ImageButton) view.findViewById(R.id.pumpPlus);
        pumpPlus.setImageResource(R.drawable.ic_add);
        pumpOk = (ImageButton) view.findViewById(R.id.pumpOk);
        pumpOk.setImageResource(R.drawable.ic_save_40);
        cancel = (ImageButton) view.findViewById(R.id.cancel);
        cancel.setImageResource(R.drawable.ic_cancel_circle_40);

        pumpQuantity = (EditText) view.findViewById(R.id.pumpQuantity);
        pumpQuantity.setText(this.quantityText);
        pumpQuantity.setSelection(pumpQuantity.getText().length());
        // Throws NumberFormatException unless the quantity argument is plain integer text.
        quantity = Integer.valueOf(pumpQuantity.getText().toString());

        pumpPlus.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                clickPlus();
            }
        });

        // Reposts itself every AUTO_CLICK_DELAY while a flag is true and stops once both are
        // false; with both set, increment is the one that runs.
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

        // Consumes the long press, so no click follows on release. It makes one step now, and the
        // repeats start 100 ms later.
        pumpPlus.setOnLongClickListener(new View.OnLongClickListener() {

            @Override
            public boolean onLongClick(View arg0) {
                autoIncrement = true;
                clickPlus();
                repeatUpdateHandler.postDelayed(quantityRunable, AUTO_CLICK_DELAY);
                return true;
            }
        });

        // Returns false, so click and long-press detection still run. Lifting or cancelling clears
        // the flag, and the pending repeat then ends.
        pumpPlus.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View view, MotionEvent event) {
                if( (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL)
                        && autoIncrement ){
                    autoIncrement = false;
                }
                return false;
            }
        });

        pumpMinus.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                clickMinus();
            }
        });

        // Same pattern as the plus long press, stepping down through clickMinus.
        pumpMinus.setOnLongClickListener(new View.OnLongClickListener() {

            @Override
            public boolean onLongClick(View arg0) {
                autoDecrement = true;
                clickMinus();
                repeatUpdateHandler.postDelayed(quantityRunable, AUTO_CLICK_DELAY);
                return true;
            }
        });

        // Clears autoDecrement on lift or cancel so the repeating minus stops.
        pumpMinus.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View view, MotionEvent event) {
                if( (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL)
                        && autoDecrement ){
                    autoDecrement = false;
                }
                return false;
            }
        });

        // Passes the live field text; onButtonPressed checks its format.
        pumpOk.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Editable newQuantity = pumpQuantity.getText();
                onButtonPressed(newQuantity);
            }
        });

        cancel.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        return view;
    }

    /**
     * Rereads the text on every step, because no TextWatcher keeps quantity in sync here. This way
     * typed edits are picked up; empty or non-digit text keeps the last value, as in the milk
     * dialog. Unlike the milk dialog, the cursor is not moved.
     */
    private void clickPlus() {
        if(pumpQuantity.getText().toString().trim().matches("^[0-9]+$")) {
            quantity = Integer.valueOf(pumpQuantity.getText().toString().trim());
        }
        quantity += 1;
        pumpQuantity.setText(String.valueOf(quantity));
    }

    /**
     * Refreshes quantity from the field as clickPlus does, then drops the step if it would reach
     * zero or below. A field of "2" becomes 1, but "1" stays 1.
     */
    private void clickMinus() {
        if(pumpQuantity.getText().toString().trim().matches("^[0-9]+$")) {
            quantity = Integer.valueOf(pumpQuantity.getText().toString().trim());
        }
        int result = quantity - 1;
        if( result <= 0) {
            return;
        }
        quantity -= 1;
        pumpQuantity.setText(String.valueOf(quantity));
    }

    /**
     * Sends the text as an integer together with timerType and switching. A non-digit amount only
     * raises a toast. Nothing is sent after onDetach.
     */
    public void onButtonPressed(CharSequence newQuantity) {
        if (mListener != null) {
            if(!newQuantity.toString().trim().matches("^[0-9]+$")) {
                mListener.onToastInteraction(getContext().getString(R.string.timer_number_format_msg));
            } else {
                mListener.onButtonInteraction(this.timerType, Integer.valueOf(newQuantity.toString().trim()), this.switching);
            }
        }
    }

    @Override
    public void onAttach(Context context) {
        // Same host check as onCreate, run earlier against the attached context.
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
}
