/*
 * Shows a dialog for writing a memo that is not tied to a timer, filed under a day the user picks.
 * The day lives in startAt, which starts at the current moment and is moved one day at a time by
 * the arrow buttons or set by a DatePickerDialog limited to about a year around today. On save,
 * non-empty text is stored through TimerSQLiteHandler as a NORMAL memo whose start and end are
 * both startAt. The target fragment, if any, and the calendar are then asked to refresh before the
 * dialog closes.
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

import com.garretia.teo.baby.R;
import com.garretia.teo.baby.listener.OnFragmentInteractionListener;
import com.garretia.teo.baby.listener.OnTimerListFragmentInteractionListener;
import com.garretia.teo.baby.repository.TimerSQLiteHandler;
import com.garretia.teo.baby.repository.mapper.MemoMapper;
import com.garretia.teo.baby.repository.type.FragmentType;
import com.garretia.teo.baby.repository.type.MemoType;
import com.garretia.teo.baby.utils.DateUtils;

import java.util.Calendar;

import org.joda.time.DateTime;

public class MemoAddFragment extends DialogFragment {

    /**
     * Used both to show and to parse dates, so the picker's text and the label share one pattern.
     */
    private static final String DATE_DISPALY_FORMAT = "yyyy.MM.dd";

    private TimerSQLiteHandler sqLiteHandler;

    private EditText memoText;
    private ImageButton milkOk;
    private ImageButton cancel;

    private ImageButton leftArrow;
    private FrameLayout leftArrowFrame;
    private ImageButton rightArrow;
    private FrameLayout rightArrowFrame;

    /**
     * Day the memo is filed under; arrow steps keep its time of day, so stepping from the opening
     * value keeps the current clock time.
     */
    DateTime startAt;
    private TextView memoDate;
    private DatePickerDialog datePickerDialog;

    private OnFragmentInteractionListener mListener;

    public MemoAddFragment() {
    }

    /**
     * No target fragment is set here; the target refresh in the save handler is skipped while none
     * is set.
     */
    public static MemoAddFragment newInstance() {
        MemoAddFragment fragments = new MemoAddFragment();
        Bundle args = new Bundle();
        fragments.setArguments(args);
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
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        sqLiteHandler = TimerSQLiteHandler.open(((AppCompatActivity) getActivity()).getApplicationContext());

        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        getDialog().setCanceledOnTouchOutside(false);

        View view = inflater.inflate(R.layout.fragment_memo_add, container, false);

        // Set before the picker and the label below read it, so both open on today.
        startAt = DateTime.now();

        milkOk = (ImageButton) view.findViewById(R.id.milkOk);
        milkOk.setImageResource(R.drawable.ic_save_40);
        cancel = (ImageButton) view.findViewById(R.id.cancel);
        cancel.setImageResource(R.drawable.ic_cancel_circle_40);

        memoText = (EditText) view.findViewById(R.id.memoText);

        milkOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String memoStr = memoText.getText().toString();
                // Empty text only shows a toast; nothing is saved and the dialog stays open.
                if (memoStr.isEmpty()) {
                    mListener.onToastInteraction(MemoAddFragment.this.getContext().getString(R.string.memo_input_msg));
                } else {
                    MemoMapper memo = new MemoMapper();
                    memo.setMemo(memoStr);
                    // No timer id and type NORMAL mark a memo with no timer; start and end are the
                    // same instant, so it covers no span.
                    memo.setTimerId(null);
                    memo.setStartAt(startAt.toDate());
                    memo.setEndAt(startAt.toDate());
                    memo.setType(MemoType.NORMAL);
                    // Saved before any refresh, so the target fragment and the calendar reload
                    // with the new memo in place.
                    sqLiteHandler.saveMemo(memo);
                    mListener.onToastInteraction(MemoAddFragment.this.getContext().getString(R.string.memo_insert_msg));
                    Fragment fragment = getTargetFragment();
                    if (fragment != null) {
                        OnTimerListFragmentInteractionListener interactionListener = (OnTimerListFragmentInteractionListener) fragment;
                        interactionListener.onRefeshData();
                    }
                    // The calendar is refreshed whether or not a target fragment exists.
                    mListener.onRefreshData(FragmentType.CALENDAR, false);
                    MemoAddFragment.this.dismiss();
                }
            }
        });

        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                MemoAddFragment.this.dismiss();
            }
        });

        leftArrow = (ImageButton) view.findViewById(R.id.leftArrow);
        leftArrowFrame = (FrameLayout) view.findViewById(R.id.leftArrowFrame);
        leftArrow.setImageResource(R.drawable.ic_left_arrow);
        rightArrow = (ImageButton) view.findViewById(R.id.rightArrow);
        rightArrowFrame = (FrameLayout) view.findViewById(R.id.rightArrowFrame);
        rightArrow.setImageResource(R.drawable.ic_right_arrow);

        // Each arrow and its frame run the same step: one day back or forward, with the label
        // redrawn from startAt.
        leftArrow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startAt = startAt.minusDays(1);
                memoDate.setText(DateUtils.format(startAt.toDate(), DATE_DISPALY_FORMAT));
            }
        });

        leftArrowFrame.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startAt = startAt.minusDays(1);
                memoDate.setText(DateUtils.format(startAt.toDate(), DATE_DISPALY_FORMAT));
            }
        });

        rightArrow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startAt = startAt.plusDays(1);
                memoDate.setText(DateUtils.format(startAt.toDate(), DATE_DISPALY_FORMAT));
            }
        });

        rightArrowFrame.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startAt = startAt.plusDays(1);
                memoDate.setText(DateUtils.format(startAt.toDate(), DATE_DISPALY_FORMAT));
            }
        });

        // Built once here with startAt's date; later arrow clicks change startAt and the label but
        // not this picker's own selection. The month is lowered by 1 because Joda counts 1 to 12
        // and the picker 0 to 11.
        datePickerDialog = new DatePickerDialog(getActivity(), dateSetListener, startAt.getYear(), startAt.getMonthOfYear() - 1, startAt.getDayOfMonth());
        // selectable range: first day of the month six months ago up to six months ahead
        Calendar maxCal = Calendar.getInstance();
        Calendar minCal = Calendar.getInstance();
        // Worked case: opened on the 15th, minCal becomes the 1st of the month six months back,
        // while maxCal stays on the 15th six months ahead; both keep the current time of day.
        minCal.add(Calendar.MONTH, -6);
        minCal.set(Calendar.DATE, 1);
        maxCal.add(Calendar.MONTH, 6);

        datePickerDialog.getDatePicker().setMaxDate(maxCal.getTimeInMillis());
        datePickerDialog.getDatePicker().setMinDate(minCal.getTimeInMillis());

        memoDate = (TextView) view.findViewById(R.id.memoDate);
        // The label is the only place the chosen day is shown; clicking it opens the range-limited
        // picker built above.
        memoDate.setText(startAt.toString(DATE_DISPALY_FORMAT));
        memoDate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                datePickerDialog.show();
            }
        });
        return view;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Runs before onCreate, so mListener is already set when onCreate checks the activity
        // again; onDetach clears it.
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
     * The picker's month index gets 1 added before parsing, so index 0 becomes month 1. The parsed
     * day replaces startAt, so later arrow steps move from that day.
     */
    private DatePickerDialog.OnDateSetListener dateSetListener = new DatePickerDialog.OnDateSetListener() {
        public void onDateSet(DatePicker view, int year, int monthOfYear,
                              int dayOfMonth) {
            String dateText = year + "." + (monthOfYear + 1) + "." + dayOfMonth;
            startAt = DateUtils.parse(dateText, DATE_DISPALY_FORMAT);
            memoDate.setText(DateUtils.format(startAt.toDate(), DATE_DISPALY_FORMAT));
            datePickerDialog.cancel();
        }
    };

}
