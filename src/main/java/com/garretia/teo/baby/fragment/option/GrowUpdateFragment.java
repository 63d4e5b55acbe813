/*
 * Shows a dialog that records or edits one growth entry: a date, a height and a weight. onCreate
 * reads the entry id from the arguments. onCreateView loads that entry through TimerSQLiteHandler,
 * or builds a new one dated now, and fills the fields. The date label opens a DatePickerDialog
 * whose result replaces start through setStart. save hands the id, start and the parsed numbers to
 * the target fragment's onUpdateGrow, shows a toast through the host's listener, asks the target
 * to refresh and closes the dialog; this class itself only reads from the database.
 */
package com.garretia.teo.baby.fragment.option;

import android.app.DatePickerDialog;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.garretia.teo.baby.R;
import com.garretia.teo.baby.listener.OnFragmentInteractionListener;
import com.garretia.teo.baby.listener.OnGrowListFragmentInteractionListener;
import com.garretia.teo.baby.repository.TimerSQLiteHandler;
import com.garretia.teo.baby.repository.mapper.GrowMapper;
import com.garretia.teo.baby.utils.DateUtils;

import java.util.Date;

import org.joda.time.DateTime;

public class GrowUpdateFragment extends DialogFragment {
    private static final String DATE_DISPALY_FORMAT = "dd일";
    private static final String DATE_FORMAT = "yyyy.MM.dd";

    /**
     * Argument key for the entry id; a missing key reads back as 0, which the rest of the class
     * treats as a new entry.
     */
    private static final String ARG_PARAM1 = "id";
    private TimerSQLiteHandler sqLiteHandler;

    /**
     * Stays null only when there are no arguments; otherwise 0 means a new entry and any other
     * value an existing one.
     */
    private Integer id;
    /**
     * The entry being edited; its id stays null for a new entry, and save uses that to pick the
     * insert toast over the update toast.
     */
    private GrowMapper grow;

    private EditText weight;
    private EditText height;

    private ImageButton milkOk;
    private FrameLayout milkOkFrame;
    private ImageButton cancel;
    private FrameLayout cancelFrame;

    private TextView startDate;

    /**
     * Date passed to onUpdateGrow on save; it starts as the entry's date and is replaced when a
     * date is picked, while grow's own date stays as loaded.
     */
    DateTime start = null;
    private DatePickerDialog startDatePickerDialog;

    private OnFragmentInteractionListener mListener;

    public GrowUpdateFragment() {
    }

    /**
     * An id that is null or 0 is not stored, so onCreate reads 0 back and the dialog opens for a
     * new entry. The given fragment becomes the target that save casts to
     * OnGrowListFragmentInteractionListener.
     */
    public static GrowUpdateFragment newInstance(Integer id, GrowListFragment fragment) {
        GrowUpdateFragment fragments = new GrowUpdateFragment();
        Bundle args = new Bundle();
        if (id != null && id != 0) {
            args.putInt(ARG_PARAM1, id);
        }
        fragments.setArguments(args);
        fragments.setTargetFragment(fragment, 1234);
        return fragments;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // onAttach has already set mListener from the context; this repeats the check against the
        // activity and fails at once if the host lacks the interface.
        if (getActivity() instanceof OnFragmentInteractionListener) {
            mListener = (OnFragmentInteractionListener) getActivity();
        } else {
            throw new RuntimeException(getActivity().toString()
                    + " must implement OnFragmentInteractionListener");
        }
        if (getArguments() != null) {
            // Bundle.getInt returns 0 for a missing key, so id is 0 rather than null when
            // newInstance got no id.
            id = getArguments().getInt(ARG_PARAM1);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        sqLiteHandler = TimerSQLiteHandler.open(((AppCompatActivity) getActivity()).getApplicationContext());

        // Same rule as newInstance: only a non-zero id loads a stored entry.
        if (id != null && id != 0) {
            grow = sqLiteHandler.findGrowOne(id);
        } else {
            grow = new GrowMapper();
            // A new entry has no id, so the height and weight fields stay empty and the date
            // defaults to today.
            grow.setCreateAt(new Date());
            grow.setDate(new Date());
        }
        // Called before the view is returned, because a window feature must be requested before
        // the dialog's content is set.
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        getDialog().setCanceledOnTouchOutside(false);

        View view = inflater.inflate(R.layout.fragment_grow_update, container, false);

        milkOkFrame = (FrameLayout) view.findViewById(R.id.milkOkFrame);
        milkOk = (ImageButton) view.findViewById(R.id.milkOk);
        milkOk.setImageResource(R.drawable.ic_save_40);

        cancelFrame = (FrameLayout) view.findViewById(R.id.cancelFrame);
        cancel = (ImageButton) view.findViewById(R.id.cancel);
        cancel.setImageResource(R.drawable.ic_cancel_circle_40);

        startDate = (TextView) view.findViewById(R.id.startDate);
        start = new DateTime(grow.getDate());
        startDate.setText(DateUtils.format(start.toDate(), DATE_FORMAT));
        startDate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Joda months run 1 to 12 and the picker's run 0 to 11, hence the minus 1: month 3
                // opens as index 2. A new picker is built on each click, so it opens on the
                // current start.
                startDatePickerDialog = new DatePickerDialog(getActivity(), startDateSetListener, start.getYear(), start.getMonthOfYear() - 1, start.getDayOfMonth());
                startDatePickerDialog.show();
            }
        });

        height = (EditText) view.findViewById(R.id.height);
        weight = (EditText) view.findViewById(R.id.weight);

        // Only stored entries prefill the fields; a null height or weight leaves its field empty.
        if (grow != null && grow.getId() != null) {
            if (grow.getHeight() != null) height.setText(grow.getHeight().toString());
            if (grow.getWeight() != null) weight.setText(grow.getWeight().toString());
        }

        // The button and its surrounding frame both save, so a tap on either area counts.
        milkOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                save();
            }
        });

        milkOkFrame.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                save();
            }
        });

        // Cancel and its frame close the dialog without calling save, so nothing reaches the
        // target fragment.
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });

        cancelFrame.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });

        return view;
    }

    /**
     * Without a target fragment, nothing is saved and the dialog stays open. An empty field or a
     * field that is not a number shows a toast and keeps the dialog open.
     */
    private void save() {
        String heightText, weightText;

        Fragment fragment = getTargetFragment();
        if (fragment != null) {
            heightText = height.getText().toString();
            weightText = weight.getText().toString();
            if (heightText.isEmpty() || weightText.isEmpty()) {
                Toast.makeText(getActivity(), this.getContext().getString(R.string.grow_empty_msg), Toast.LENGTH_SHORT).show();
            } else {
                OnGrowListFragmentInteractionListener interactionListener = (OnGrowListFragmentInteractionListener) fragment;
                try {
                    // new Float parses the raw text, so 3.5 gives 3.5f while 3,5 or a lone dot
                    // throws NumberFormatException; the catch keeps the dialog open and skips the
                    // toast, refresh and dismiss below.
                    interactionListener.onUpdateGrow(grow.getId(), start, new Float(heightText), new Float(weightText));
                } catch (NumberFormatException e) {
                    Toast.makeText(getActivity(), this.getContext().getString(R.string.timer_number_format_msg), Toast.LENGTH_SHORT).show();
                    return;
                }
                // mListener is null after onDetach; then the success toast is skipped but refresh
                // and dismiss still run.
                if (mListener != null) {
                    if (grow.getId() != null) {
                        mListener.onToastInteraction(this.getContext().getString(R.string.grow_update_msg));
                    } else {
                        mListener.onToastInteraction(this.getContext().getString(R.string.grow_insert_msg));
                    }
                }
                // Runs after onUpdateGrow returns, so the target reloads with the values just
                // passed to it.
                interactionListener.onRefeshData();
                dismiss();
            }
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof OnFragmentInteractionListener) {
            mListener = (OnFragmentInteractionListener) context;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mListener = null;
    }

    /**
     * The picker reports month index 2 for the third month, so the text is built as year.3.day
     * before parsing with DATE_FORMAT. The result goes through setStart so the field and the label
     * change together.
     */
    private DatePickerDialog.OnDateSetListener startDateSetListener = new DatePickerDialog.OnDateSetListener() {
        public void onDateSet(DatePicker view, int year, int monthOfYear,
                              int dayOfMonth) {
            String dateText = year + "." + (monthOfYear + 1) + "." + dayOfMonth;
            setStart(DateUtils.parse(dateText, DATE_FORMAT));
            startDatePickerDialog.dismiss();
        }
    };

    /**
     * Keeps start and the label in step; save reads start, not the label.
     */
    private void setStart(DateTime start) {
        this.start = start;
        startDate.setText(DateUtils.format(this.start.toDate(), DATE_FORMAT));
    }

}
