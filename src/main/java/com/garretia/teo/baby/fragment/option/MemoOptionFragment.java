/*
 * Shows a dialog to write, change or delete the memo for one timer or for a given memo id.
 * onCreate reads both ids from the arguments; onCreateView loads the memo by memo id when that is
 * non-zero, otherwise by timer id, and hides the delete controls when nothing is found. save
 * updates the loaded memo, or stores a new one that takes the timer's start, end and id when that
 * timer exists. save and delete then refresh the target fragment and the calendar, ask the host to
 * show the last timer, and close the dialog.
 */
package com.garretia.teo.baby.fragment.option;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import com.garretia.teo.baby.R;
import com.garretia.teo.baby.listener.OnFragmentInteractionListener;
import com.garretia.teo.baby.listener.OnTimerListFragmentInteractionListener;
import com.garretia.teo.baby.repository.TimerSQLiteHandler;
import com.garretia.teo.baby.repository.mapper.MemoMapper;
import com.garretia.teo.baby.repository.mapper.TimerMapper;
import com.garretia.teo.baby.repository.type.FragmentType;
import com.garretia.teo.baby.repository.type.MemoType;

import java.util.Date;

public class MemoOptionFragment extends DialogFragment {
    /**
     * Argument keys; a key left out by newInstance reads back as 0 in onCreate.
     */
    private static final String ARG_PARAM1 = "timerId";
    private static final String ARG_PARAM2 = "memoId";
    private TimerSQLiteHandler sqLiteHandler;

    private Integer timerId;
    private Integer memoId;
    /**
     * Memo loaded in onCreateView; null means save will insert and the delete controls are hidden.
     */
    private MemoMapper inseredMemo;

    private EditText memoText;
    private ImageButton milkOk;
    private LinearLayout milkOkFrame;
    private ImageButton cancel;
    private LinearLayout cancelFrame;
    private ImageButton deleteBtn;
    private LinearLayout deleteBtnFrame;

    private LinearLayout btnLayout;

    private OnFragmentInteractionListener mListener;

    public MemoOptionFragment() {
    }

    /**
     * Null ids are left out of the arguments, and a null fragment sets no target, which makes save
     * and delete skip the target refresh.
     */
    public static MemoOptionFragment newInstance(Integer timerId, Integer memoId, TimerListFragment fragment) {
        MemoOptionFragment fragments = new MemoOptionFragment();
        Bundle args = new Bundle();
        if (timerId != null) args.putInt(ARG_PARAM1, timerId);
        if (memoId != null) args.putInt(ARG_PARAM2, memoId);
        fragments.setArguments(args);
        if (fragment != null) fragments.setTargetFragment(fragment, 1234);
        return fragments;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getActivity() instanceof OnFragmentInteractionListener) {
            mListener = (OnFragmentInteractionListener) getActivity();
        } else {
            throw new RuntimeException(getActivity().toString()
                    + " must implement OnFragmentInteractionListener");
        }
        if (getArguments() != null) {
            // getInt returns 0 for a missing key, so both ids become 0, never null, once arguments
            // exist; memoId 0 then falls through to the timer lookup.
            timerId = getArguments().getInt(ARG_PARAM1);
            memoId = getArguments().getInt(ARG_PARAM2);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        sqLiteHandler = TimerSQLiteHandler.open(((AppCompatActivity) getActivity()).getApplicationContext());
        // A memo id wins over the timer id; with memoId 0 the memo is looked up by timerId, which
        // may itself be 0.
        if (memoId != null && memoId != 0) {
            inseredMemo = sqLiteHandler.findMemoOne(memoId);
        } else {
            inseredMemo = sqLiteHandler.findMemoByTimerId(timerId);
        }

        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        getDialog().setCanceledOnTouchOutside(false);

        View view = inflater.inflate(R.layout.fragment_memo_option, container, false);

        milkOk = (ImageButton) view.findViewById(R.id.milkOk);
        milkOkFrame = (LinearLayout) view.findViewById(R.id.milkOkFrame);
        milkOk.setImageResource(R.drawable.ic_save_30);
        cancel = (ImageButton) view.findViewById(R.id.cancel);
        cancelFrame = (LinearLayout) view.findViewById(R.id.cancelFrame);
        cancel.setImageResource(R.drawable.ic_cancel_circle_30);

        deleteBtn = (ImageButton) view.findViewById(R.id.deleteBtn);
        deleteBtnFrame = (LinearLayout) view.findViewById(R.id.deleteBtnFrame);
        deleteBtn.setImageResource(R.drawable.ic_garbage_30);

        btnLayout = (LinearLayout) view.findViewById(R.id.btnLayout);

        memoText = (EditText) view.findViewById(R.id.memoText);

        if (inseredMemo != null) {
            memoText.setText(inseredMemo.getMemo());
        } else {
            // Nothing found: delete is hidden and the row's weight sum drops to 2, the count of
            // buttons left visible.
            deleteBtnFrame.setVisibility(View.GONE);
            btnLayout.setWeightSum(2);
        }

        // The button and its frame both save; the same pairing holds for cancel and delete below.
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

        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                MemoOptionFragment.this.dismiss();
            }
        });

        cancelFrame.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                MemoOptionFragment.this.dismiss();
            }
        });

        deleteBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                delete();
            }
        });

        deleteBtnFrame.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                delete();
            }
        });

        return view;
    }

    private void save() {
        String memoStr = memoText.getText().toString();
        // Empty text shows a toast and keeps the dialog open without touching the database.
        if (memoStr.isEmpty()) {
            mListener.onToastInteraction(MemoOptionFragment.this.getContext().getString(R.string.memo_input_msg));
        } else {
            if (inseredMemo != null) {
                inseredMemo.setMemo(memoStr);
                // An update rewrites createAt to now but leaves the memo's start, end, type and
                // timer link as loaded.
                inseredMemo.setCreateAt(new Date());
                sqLiteHandler.updateMemo(inseredMemo);
                mListener.onToastInteraction(MemoOptionFragment.this.getContext().getString(R.string.memo_update_msg));
            } else {
                MemoMapper memo = new MemoMapper();
                memo.setMemo(memoStr);
                // An id missing from the arguments reads as 0, not null, so it takes the lookup
                // branch; if findTimerOne finds no timer, the memo falls back to the same NORMAL
                // shape dated now.
                if (timerId == null) {
                    memo.setTimerId(null);
                    memo.setType(MemoType.NORMAL);
                    memo.setStartAt(new Date());
                    memo.setEndAt(new Date());
                } else {
                    TimerMapper timer = sqLiteHandler.findTimerOne(timerId);
                    if (timer != null) {
                        memo.setTimerId(timer.getId());
                        // A timer memo copies the timer's own span instead of the current time, so
                        // it is filed with that timer.
                        memo.setType(MemoType.TIMER);
                        memo.setStartAt(timer.getStartAt());
                        memo.setEndAt(timer.getEndAt());
                    } else {
                        memo.setTimerId(null);
                        memo.setType(MemoType.NORMAL);
                        memo.setStartAt(new Date());
                        memo.setEndAt(new Date());
                    }
                }
                sqLiteHandler.saveMemo(memo);
                mListener.onToastInteraction(MemoOptionFragment.this.getContext().getString(R.string.memo_insert_msg));
            }
            Fragment fragment = getTargetFragment();
            if (fragment != null) {
                // Any target must implement OnTimerListFragmentInteractionListener, or this cast
                // throws ClassCastException.
                OnTimerListFragmentInteractionListener interactionListener = (OnTimerListFragmentInteractionListener) fragment;
                interactionListener.onRefeshData();
            }
            // Insert and update end alike: target refresh, calendar refresh, then onShowLastTimer,
            // and only then dismiss.
            mListener.onRefreshData(FragmentType.CALENDAR, true);
            mListener.onShowLastTimer();
            MemoOptionFragment.this.dismiss();
        }
    }

    private void delete() {
        // Only reachable with a loaded memo, since both delete controls are hidden when
        // inseredMemo is null; it deletes by that memo's id.
        sqLiteHandler.deleteMemo(inseredMemo.getId());
        mListener.onToastInteraction(MemoOptionFragment.this.getContext().getString(R.string.memo_delete_msg));
        Fragment fragment = getTargetFragment();
        if (fragment != null) {
            OnTimerListFragmentInteractionListener interactionListener = (OnTimerListFragmentInteractionListener) fragment;
            interactionListener.onRefeshData();
        }
        mListener.onRefreshData(FragmentType.CALENDAR, true);
        mListener.onShowLastTimer();
        MemoOptionFragment.this.dismiss();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Runs before onCreate, which checks the activity again; onDetach clears the reference.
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
}
