/*
 * Shows saved growth measurements in a dialog list and lets the user delete checked entries,
 * request an edit, or close. onCreateView opens the SQLite handler, wires the buttons and calls
 * setData, which rebuilds the adapter from the stored grow rows and the user's birthday. delete
 * and onRefeshData call setData again and then tell the hosting activity to refresh the GROW
 * screen. Edits come back through onUpdateGrow, which writes the changed row to the database. The
 * delete, update and refresh paths rely on mListener being set.
 */
package com.garretia.teo.baby.fragment.option;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AppCompatActivity;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.garretia.teo.baby.R;
import com.garretia.teo.baby.fragment.GrowFragment;
import com.garretia.teo.baby.listener.OnFragmentInteractionListener;
import com.garretia.teo.baby.listener.OnGrowListFragmentInteractionListener;
import com.garretia.teo.baby.listener.OnTimerFragmentInteractionListener;
import com.garretia.teo.baby.repository.TimerSQLiteHandler;
import com.garretia.teo.baby.repository.mapper.GrowMapper;
import com.garretia.teo.baby.repository.mapper.UserMapper;
import com.garretia.teo.baby.repository.type.FragmentType;
import com.garretia.teo.baby.utils.DateUtils;
import com.garretia.teo.baby.widget.GrowViewAdapter;
import com.garretia.teo.baby.widget.GrowViewItem;

import java.util.Date;
import java.util.List;

import org.joda.time.DateTime;

public class GrowListFragment extends DialogFragment implements OnGrowListFragmentInteractionListener {
    /**
     * Argument keys under which newInstance stores the type and quantity strings.
     */
    private static final String ARG_PARAM1 = "type";
    private static final String ARG_PARAM2 = "quantity";
    /**
     * Replaced by a new instance on every setData call, so a reference taken before setData points
     * to the old adapter.
     */
    GrowViewAdapter adapter;
    ListView listView;
    private String date;
    private int quantity;

    private ImageButton listDeleteBtn, listUpdateBtn, listCancelBtn;
    private LinearLayout listDeleteBtnFrame, listUpdateBtnFrame, listCancelBtnFrame;

    private LinearLayout emptyTextView;

    private TimerSQLiteHandler sqLiteHandler;

    private OnTimerFragmentInteractionListener tListener;
    private OnFragmentInteractionListener mListener;

    /**
     * Stores the two strings as arguments and registers the given GrowFragment as target with
     * request code 1234.
     */
    public static GrowListFragment newInstance(String type, String qty, GrowFragment fragment) {
        GrowListFragment listFragment = new GrowListFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, type);
        args.putString(ARG_PARAM2, qty);
        listFragment.setArguments(args);
        listFragment.setTargetFragment(fragment, 1234);
        return listFragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Prefers OnFragmentInteractionListener; the timer listener is taken only when the
        // activity lacks it, and an activity with neither makes the fragment throw at creation.
        if (getActivity() instanceof OnFragmentInteractionListener) {
            mListener = (OnFragmentInteractionListener) getActivity();
        } else if (getActivity() instanceof OnTimerFragmentInteractionListener) {
            tListener = (OnTimerFragmentInteractionListener) getActivity();
        } else {
            throw new RuntimeException(getActivity().toString()
                    + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The handler must be opened before setData, which queries it for grows and the user.
        sqLiteHandler = TimerSQLiteHandler.open(((AppCompatActivity) getActivity()).getApplicationContext());
        // The dialog has no title bar and is not dismissed by touches outside it, so the cancel
        // buttons are the way to close it.
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        getDialog().setCanceledOnTouchOutside(false);
        View view = inflater.inflate(R.layout.fragment_grow_list, container, false);

        emptyTextView = (LinearLayout) view.findViewById(R.id.emptyTextView);
        listDeleteBtnFrame = (LinearLayout) view.findViewById(R.id.listDeleteBtnFrame);
        listDeleteBtn = (ImageButton) view.findViewById(R.id.listDeleteBtn);
        listDeleteBtn.setImageResource(R.drawable.ic_garbage_30);

        listUpdateBtnFrame = (LinearLayout) view.findViewById(R.id.listUpdateBtnFrame);
        listUpdateBtn = (ImageButton) view.findViewById(R.id.listUpdateBtn);
        listUpdateBtn.setImageResource(R.drawable.ic_edit_30);

        listCancelBtnFrame = (LinearLayout) view.findViewById(R.id.listCancelBtnFrame);
        listCancelBtn = (ImageButton) view.findViewById(R.id.listCancelBtn);
        listCancelBtn.setImageResource(R.drawable.ic_cancel_circle_30);

        // Each icon and its surrounding frame both react to taps, so either one triggers the same
        // action.
        listDeleteBtn.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                delete();
            }
        });
        listDeleteBtnFrame.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                delete();
            }
        });

        listUpdateBtn.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                update();
            }
        });
        listUpdateBtnFrame.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                update();
            }
        });

        listCancelBtn.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                dismiss();
            }
        });
        listCancelBtnFrame.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                dismiss();
            }
        });

        listView = (ListView) view.findViewById(R.id.growListView);

        View headerView = inflater.inflate(R.layout.timer_list_header, null, false);
        View footerView = inflater.inflate(R.layout.timer_list_footer, null, false);

        // Header and footer are added before setData attaches the adapter, since older ListView
        // versions accept headers only before setAdapter.
        listView.addHeaderView(headerView);
        listView.addFooterView(footerView);

        // Needs the buttons and emptyTextView assigned above, because it passes the buttons to the
        // adapter and toggles emptyTextView.
        setData();

        ViewGroup.LayoutParams params = listView.getLayoutParams();
        Float width = TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP, 300, getResources().getDisplayMetrics());
        Float height = TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP, 300, getResources().getDisplayMetrics());

        // 300 dp in pixels is at most 300 only at a density of 1 or lower; then the list height
        // shrinks by 100 pixels and the empty view takes that height. For example, density 1.0
        // gives 300 px, which is reduced to 200 px.
        if (height <= 300) {
            height = height - 100;
            emptyTextView.getLayoutParams().height = height.intValue();
        }

        params.width = width.intValue();
        params.height = height.intValue();

        listView.setLayoutParams(params);
        listView.requestLayout();

        return view;
    }

    private void delete() {
        // Each checked item is removed from the database by id and from the adapter; afterwards
        // the list is reloaded from storage and the activity is asked to refresh the GROW view.
        List<GrowViewItem> deleteItems = adapter.getDeleteItems();

        for (GrowViewItem growViewItem : deleteItems) {
            sqLiteHandler.deleteGrow(growViewItem.getId());
            adapter.removeItem(growViewItem);
        }

        mListener.onToastInteraction(getActivity().getString(R.string.grow_delete_msg));
        deleteItems.clear();
        setData();
        adapter.notifyDataSetChanged();
        mListener.onRefreshData(FragmentType.GROW, true);
    }

    private void update() {
        // Passes the selected row's id to the activity, or null when nothing is selected, and
        // leaves the handling of null to the activity.
        GrowViewItem growViewItem = adapter.getUpdateItem();

        if (growViewItem != null) {
            mListener.onGrowUpdateInteraction(growViewItem.getId());
        } else {
            mListener.onGrowUpdateInteraction(null);
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Same choice as in onCreate, but the passed context is tested first for the main
        // listener.
        if (context instanceof OnFragmentInteractionListener) {
            mListener = (OnFragmentInteractionListener) context;
        } else if (getActivity() instanceof OnTimerFragmentInteractionListener) {
            tListener = (OnTimerFragmentInteractionListener) getActivity();
        } else {
            throw new RuntimeException(getActivity().toString()
                    + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Only mListener is cleared; tListener keeps its reference.
        mListener = null;
    }

    private void setData() {
        // Each call starts a fresh adapter, hands it the delete and update buttons, and resets the
        // delete button to disabled at 10% opacity.
        adapter = new GrowViewAdapter();
        adapter.setListDeleteBtn(listDeleteBtn);
        adapter.setListUpdateBtn(listUpdateBtn);
        listDeleteBtn.setEnabled(false);
        listDeleteBtn.setAlpha(0.1f);
        List<GrowMapper> growList = sqLiteHandler.findGrows();
        UserMapper userMapper = sqLiteHandler.findUserOne();
        if (growList != null && !growList.isEmpty()) {
            emptyTextView.setVisibility(View.GONE);
            listView.setVisibility(View.VISIBLE);
            for (GrowMapper growMapper : growList) {
                // Age in months from the user's birthday to the measurement date, computed by
                // DateUtils.getMonthDuration and passed to each row.
                int duration = DateUtils.getMonthDuration(new DateTime(userMapper.getBirthday()), new DateTime(growMapper.getDate()));
                adapter.addItem(growMapper.getId(), growMapper.getDate(), duration, growMapper.getHeight(), growMapper.getWeight());
            }
        } else {
            // With no rows, the empty message replaces the list, but the adapter is still attached
            // below.
            emptyTextView.setVisibility(View.VISIBLE);
            listView.setVisibility(View.GONE);
        }
        listView.setAdapter(adapter);
    }

    @Override
    public void onRefeshData() {
        // Rebuilds the list from storage and tells the activity to refresh the GROW fragment.
        setData();
        adapter.notifyDataSetChanged();
        mListener.onRefreshData(FragmentType.GROW, true);
    }

    @Override
    public void onUpdateGrow(Integer id, DateTime datetime, Float height, Float weight) {
        // Writes the edited values by id, with createAt set to the current time; the list itself
        // is not reloaded here.
        GrowMapper growMapper = new GrowMapper();
        growMapper.setHeight(height);
        growMapper.setWeight(weight);
        growMapper.setCreateAt(new Date());
        growMapper.setId(id);
        growMapper.setDate(datetime.toDate());
        sqLiteHandler.updateGrow(growMapper);
    }
}
