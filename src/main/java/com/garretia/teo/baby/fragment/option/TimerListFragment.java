/*
 * Shows one day's timer records in a dialog. The user can step between days with arrow buttons or
 * a date picker that stops at today, and can act on selected rows: delete, update, add a memo or
 * set an alarm. The shown day lives in date, startAt and endAt, and each change of day calls
 * setData. setData builds a fresh adapter from the SQLite handler, dropping follow-up rows linked
 * to a first timer and folding them into that timer's row text. Actions go to the activity
 * listener, and delete and onUpdateTimer also call the target fragment, so instances should come
 * from newInstance.
 */
package com.garretia.teo.baby.fragment.option;

import android.app.DatePickerDialog;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.DatePicker;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.garretia.teo.baby.R;
import com.garretia.teo.baby.fragment.TimerFragment;
import com.garretia.teo.baby.listener.OnFragmentInteractionListener;
import com.garretia.teo.baby.listener.OnTimerFragmentInteractionListener;
import com.garretia.teo.baby.listener.OnTimerListFragmentInteractionListener;
import com.garretia.teo.baby.repository.TimerSQLiteHandler;
import com.garretia.teo.baby.repository.mapper.MemoMapper;
import com.garretia.teo.baby.repository.mapper.TimerMapper;
import com.garretia.teo.baby.repository.type.FragmentType;
import com.garretia.teo.baby.repository.type.UnitType;
import com.garretia.teo.baby.service.TimerService;
import com.garretia.teo.baby.utils.DateUtils;
import com.garretia.teo.baby.widget.ListViewAdapter;
import com.garretia.teo.baby.widget.ListViewItem;

import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Map;

import org.joda.time.DateTime;

// Timers List in Daily Chart
public class TimerListFragment extends DialogFragment implements OnTimerListFragmentInteractionListener {

    /**
     * Compact day key kept in date and parsed back into startAt, while DATE_DISPALY_FORMAT is used
     * for the header text and for parsing the date picker's result.
     */
    private static final String DATE_FORMAT= "yyyyMMdd";

    private static final String DATE_DISPALY_FORMAT= "yyyy.MM.dd";

    // 타입
    private String type;

    // 총량
    private String quantityText;
    private int quantity;

    /**
     * Bundle keys written by newInstance and read back in onCreate.
     */
    private static final String ARG_PARAM1 = "type";
    private static final String ARG_PARAM2 = "quantity";

    /**
     * Every action method and onRefeshData calls mListener; it is set only when the activity
     * implements OnFragmentInteractionListener, and onDetach clears it.
     */
    private OnFragmentInteractionListener mListener;
    private OnTimerFragmentInteractionListener tListener;

    private ImageButton leftArrow;

    private ImageButton rightArrow;

    private TextView pieChartDate;

    private FrameLayout leftArrowFrame;

    private FrameLayout rightArrowFrame;


    /**
     * Currently shown day in yyyyMMdd form; as an instance field it keeps its value when the view
     * is rebuilt on the same instance, so onCreateView reopens on the last shown day.
     */
    private String date;

    ListViewAdapter adapter;

    ListView listView;

    /**
     * startAt is the parsed start of the shown day and endAt is one day later; together they bound
     * both timer queries in setData.
     */
    DateTime startAt;
    DateTime endAt;

    private DatePickerDialog datePickerDialog;

    /**
     * setData disables and dims these action buttons to alpha 0.1 and hands them to each new
     * adapter it builds.
     */
    private ImageButton listDeleteBtn;
    private ImageButton listUpdateBtn;

    private ImageButton listCancelBtn;

    private ImageButton memoBtn;
    private ImageButton alarmBtn;

    private LinearLayout listDeleteBtnFrame;
    private LinearLayout listUpdateBtnFrame;
    private LinearLayout listCancelBtnFrame;

    private LinearLayout memoBtnFrame;
    private LinearLayout alarmBtnFrame;

    /**
     * Shown instead of the list when the day has no top-level timers.
     */
    private LinearLayout emptyTextView;

    /**
     * Opened in onCreateView; setData and delete depend on it, so neither may run before the view
     * exists.
     */
    private TimerSQLiteHandler sqLiteHandler;

    /**
     * Request code 1234 is attached to the target fragment; delete and onUpdateTimer cast
     * getTargetFragment() to OnTimerFragmentInteractionListener, so the fragment passed here must
     * implement it.
     */
    public static TimerListFragment newInstance(String type, String quantity, TimerFragment targetFragment) {
        TimerListFragment fragment = new TimerListFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, type);
        args.putString(ARG_PARAM2, quantity);
        fragment.setArguments(args);
        fragment.setTargetFragment(targetFragment, 1234);
        return fragment;
    }

    public TimerListFragment() {
        // Required empty public constructor
    }

    /**
     * Picks the activity callback by preference: OnFragmentInteractionListener first, then
     * OnTimerFragmentInteractionListener, otherwise it throws; only one of the two fields is set.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getActivity() instanceof OnFragmentInteractionListener) {
            mListener = (OnFragmentInteractionListener) getActivity();
        } else if(getActivity() instanceof OnTimerFragmentInteractionListener) {
            tListener = (OnTimerFragmentInteractionListener) getActivity();
        } else {
            throw new RuntimeException(getActivity().toString()
                    + " must implement OnFragmentInteractionListener");
        }
        if (getArguments() != null) {
            type = getArguments().getString(ARG_PARAM1);
            quantityText = getArguments().getString(ARG_PARAM2);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        sqLiteHandler = TimerSQLiteHandler.open(((AppCompatActivity) getActivity()).getApplicationContext());
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        getDialog().setCanceledOnTouchOutside(false);
        View rootView = inflater.inflate(
                R.layout.fragment_timer_list, container, false);


        // Defaults to today only when no day was chosen before, for example on first display.
        if(date == null || date.isEmpty()) {
            date = DateTime.now().toString(DATE_FORMAT);
        }

        startAt = DateUtils.parse(date, DATE_FORMAT);

        endAt = startAt.plusDays(1);

        emptyTextView = (LinearLayout) rootView.findViewById(R.id.emptyTextView);
        pieChartDate = (TextView)rootView.findViewById(R.id.pieChartDate);
        pieChartDate.setText(startAt.toString(DATE_DISPALY_FORMAT));

        leftArrow = (ImageButton)rootView.findViewById(R.id.leftArrow);
        leftArrowFrame = (FrameLayout) rootView.findViewById(R.id.leftArrowFrame);
        leftArrow.setImageResource(R.drawable.ic_left_arrow);
        rightArrow = (ImageButton)rootView.findViewById(R.id.rightArrow);
        rightArrowFrame = (FrameLayout) rootView.findViewById(R.id.rightArrowFrame);
        rightArrow.setImageResource(R.drawable.ic_right_arrow);

        listDeleteBtn = (ImageButton) rootView.findViewById(R.id.listDeleteBtn);
        listDeleteBtnFrame = (LinearLayout)  rootView.findViewById(R.id.listDeleteBtnFrame);
        listDeleteBtn.setImageResource(R.drawable.ic_garbage_30);
        listUpdateBtn = (ImageButton) rootView.findViewById(R.id.listUpdateBtn);
        listUpdateBtnFrame = (LinearLayout)  rootView.findViewById(R.id.listUpdateBtnFrame);
        listUpdateBtn.setImageResource(R.drawable.ic_eraser_30);

        listCancelBtn = (ImageButton) rootView.findViewById(R.id.listCancelBtn);
        listCancelBtnFrame = (LinearLayout)  rootView.findViewById(R.id.listCancelBtnFrame);
        listCancelBtn.setImageResource(R.drawable.ic_cancel_circle_30);

        memoBtn = (ImageButton) rootView.findViewById(R.id.memoBtn);
        memoBtnFrame = (LinearLayout)  rootView.findViewById(R.id.memoBtnFrame);
        memoBtn.setImageResource(R.drawable.ic_notepad_30);
        alarmBtn = (ImageButton) rootView.findViewById(R.id.alarmBtn);
        alarmBtnFrame = (LinearLayout)  rootView.findViewById(R.id.alarmBtnFrame);
        alarmBtn.setImageResource(R.drawable.ic_alarm_clock_30);



        // Joda months run 1 to 12 while DatePickerDialog expects 0 to 11, so March (3) is passed
        // as 2.
        datePickerDialog = new DatePickerDialog(getActivity(), dateSetListener,
                startAt.getYear(), startAt.getMonthOfYear() - 1,
                startAt.getDayOfMonth());

        // Capping the picker at 23:59:59 today lets today itself be chosen but no later day,
        // matching the limit right() applies.
        Calendar calendar = Calendar.getInstance();

        // latest selectable date is the end of today
        calendar.set(Calendar.HOUR_OF_DAY , 23);
        calendar.set(Calendar.MINUTE, 59);
        calendar.set(Calendar.SECOND, 59);

        datePickerDialog.getDatePicker().setMaxDate(calendar.getTimeInMillis());

        memoBtn.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                memo();
            }
        });
        memoBtnFrame.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                memo();
            }
        });

        alarmBtn.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                alarm();
            }
        });
        alarmBtnFrame.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                alarm();
            }
        });


        // Opening the picker reloads the current day at once; the real change of day happens later
        // in dateSetListener.onDateSet.
        pieChartDate.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                datePickerDialog.show();
                setData();
                listView.deferNotifyDataSetChanged();
            }
        });

        leftArrow.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                left();
            }
        });
        leftArrowFrame.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                left();
            }
        });

        rightArrow.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                right();
            }
        });
        rightArrowFrame.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                right();
            }
        });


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

        // Header and footer are added here, before setData makes its first setAdapter call on the
        // list.
        listView = (ListView) rootView.findViewById(R.id.timerListView);

        View headerView = inflater.inflate(R.layout.timer_list_header, null, false);
        View footerView = inflater.inflate(R.layout.timer_list_footer, null, false);

        listView.addHeaderView(headerView);
        listView.addFooterView(footerView);

        setData();

        ViewGroup.LayoutParams params = listView.getLayoutParams();
        // Converts a 330 by 400 dp box to pixels; at density 0.75 the height is 300 px, which
        // meets the check below and drops to 200 px, and the empty view gets that same height.
        Float w = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 330, getResources().getDisplayMetrics());
        Float h = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 400, getResources().getDisplayMetrics());
        if(h <= 300) {
            h = h - 100;
            emptyTextView.getLayoutParams().height = h.intValue();
        }
        params.width = w.intValue();
        params.height = h.intValue();
        listView.setLayoutParams(params);
        listView.requestLayout();

        return rootView;
    }

    /**
     * Moves forward only while the next day's start is not after now; when today is shown,
     * tomorrow's midnight is after now, so the tap does nothing.
     */
    private void right() {
        if(!startAt.plusDays(1).isAfter(DateTime.now())) {
            date = startAt.plusDays(1).toString(DATE_FORMAT);
            startAt = DateUtils.parse(date, DATE_FORMAT);
            endAt = startAt.plusDays(1);
            pieChartDate.setText(startAt.toString(DATE_DISPALY_FORMAT));
            setData();
            listView.deferNotifyDataSetChanged();
        }
    }

    /**
     * Has no lower limit, so the user can page back any number of days.
     */
    private void left() {
        date = startAt.minusDays(1).toString(DATE_FORMAT);
        startAt = DateUtils.parse(date, DATE_FORMAT);
        endAt = startAt.plusDays(1);
        pieChartDate.setText(startAt.toString(DATE_DISPALY_FORMAT));
        setData();
        listView.deferNotifyDataSetChanged();
    }

    /**
     * Acts only on the single row the adapter reports as the update item; with none selected the
     * tap does nothing.
     */
    private void memo() {

        ListViewItem updateItem = adapter.getUpdateItem();

        if(updateItem != null) {
            mListener.onMemoSaveInteraction(updateItem.getTimer().getId(), true);
        }
    }

    private void alarm() {

        ListViewItem updateItem = adapter.getUpdateItem();

        if(updateItem != null) {
            mListener.onAlarmSaveInteraction(updateItem.getTimer().getId());
        }
    }

    /**
     * Deletes every row marked for deletion, together with the linked rows that store its id as
     * their first timer id, and removes each from the adapter. It then toasts either the deleted
     * or the nothing-selected message, rebuilds the list, asks the chart and calendar to refresh,
     * and tells the target fragment to update its last-timer display with null.
     */
    private void delete() {

        List<ListViewItem> items = adapter.getDeleteItems();


        for(ListViewItem item: items) {
            sqLiteHandler.deleteTimer(item.getTimer().getId());
            sqLiteHandler.deleteTimerByFirstTimerId(item.getTimer().getId());
            adapter.removeItem(item);
        }

        if(!items.isEmpty()) {
            mListener.onToastInteraction(getActivity().getString(R.string.timer_delete_msg));
        } else {
            mListener.onToastInteraction(getActivity().getString(R.string.timer_delete_empty_msg));
        }

        items.clear();
        // setData replaces the adapter, so the notifyDataSetChanged below runs on the freshly
        // built one.
        setData();
        mListener.onRefreshData(FragmentType.CHART, true);
        mListener.onRefreshData(FragmentType.CALENDAR, true);
        adapter.notifyDataSetChanged();
        ((OnTimerFragmentInteractionListener)this.getTargetFragment()).onShowLastTimer(null);
    }

    /**
     * Like memo and alarm, this needs exactly the adapter's update item and is a no-op when none
     * is set.
     */
    private void update() {
        ListViewItem updateItem = adapter.getUpdateItem();

        if(updateItem != null) {
            mListener.onTimerUpdateInteraction(updateItem.getTimer().getId());
        }

    }

    /**
     * Uses the same listener choice as onCreate, but tests the attached context first for the main
     * interface and falls back to getActivity() for the timer interface.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof OnFragmentInteractionListener) {
            mListener = (OnFragmentInteractionListener) context;
        } else if(getActivity() instanceof OnTimerFragmentInteractionListener) {
            tListener = (OnTimerFragmentInteractionListener) getActivity();
        } else {
            throw new RuntimeException(getActivity().toString()
                    + " must implement OnFragmentInteractionListener");
        }
    }

    /**
     * Only mListener is cleared; tListener keeps its reference.
     */
    @Override
    public void onDetach() {
        super.onDetach();
        mListener = null;
    }

    /**
     * Callback used after an external edit: it reloads the day and refreshes the chart, but not
     * the calendar as delete does.
     */
    @Override
    public void onRefeshData() {
        setData();
        adapter.notifyDataSetChanged();
        mListener.onRefreshData(FragmentType.CHART, true);
    }

    /**
     * Passes the edited timer values straight to the target fragment, which must implement
     * OnTimerFragmentInteractionListener.
     */
    @Override
    public void onUpdateTimer(Integer timerId, DateTime startDateTime, DateTime endDateTime, Integer quantity) {
        ((OnTimerFragmentInteractionListener)this.getTargetFragment()).onUpdateTimerInteraction(timerId, startDateTime, endDateTime, quantity);
    }

    /**
     * Builds a year.month.day string with the picker's zero-based month shifted up by one, so
     * January (0) is written as 1. It parses that string into startAt and syncs date and endAt, so
     * the arrows and later view rebuilds continue from the picked day.
     */
    private DatePickerDialog.OnDateSetListener dateSetListener = new DatePickerDialog.OnDateSetListener() {
        @Override
        public void onDateSet(DatePicker view, int year, int monthOfYear,
                              int dayOfMonth) {

            String strDate = year+"."+(monthOfYear+1)+"."+dayOfMonth;
            startAt = DateUtils.parse(strDate, DATE_DISPALY_FORMAT);

            pieChartDate.setText(DateUtils.format(startAt.toDate(), DATE_DISPALY_FORMAT));
            // Closes the picker after the day is applied; the parent dialog stays open.
            datePickerDialog.cancel();
            date = startAt.toString(DATE_FORMAT);
            endAt = startAt.plusDays(1);

            setData();
            listView.deferNotifyDataSetChanged();
        }
    };

    /**
     * Rebuilds the list from scratch. A new adapter means any previous selection is lost, which is
     * why all four action buttons are disabled and dimmed again here.
     */
    private void setData() {

        adapter= new ListViewAdapter() ;
        adapter.setListDeleteBtn(listDeleteBtn);
        adapter.setListUpdateBtn(listUpdateBtn);
        adapter.setMemoBtn(memoBtn);
        adapter.setAlarmBtn(alarmBtn);

        listDeleteBtn.setEnabled(false);
        listDeleteBtn.setAlpha((float) 0.1);
        listUpdateBtn.setEnabled(false);
        listUpdateBtn.setAlpha((float) 0.1);

        memoBtn.setEnabled(false);
        memoBtn.setAlpha((float) 0.1);
        alarmBtn.setEnabled(false);
        alarmBtn.setAlpha((float) 0.1);

        List<TimerMapper> timers = sqLiteHandler.findTimerByBetweenStartAt(startAt.toDate(), endAt.toDate());

        // Second query returns the follow-up rows in the window that carry a first timer id; they
        // are not listed on their own.
        List<TimerMapper> groups = sqLiteHandler.findTimerByBetweenStartAtAndFirstTimerIdIsNotNull(startAt.toDate(), endAt.toDate());

        if(timers != null && groups != null) {// 묶음 데이터 삭제
            // List.removeAll compares by TimerMapper.equals, so follow-up rows leave the main list
            // only when equals matches them.
            timers.removeAll(groups);
        }


        if(timers == null || timers.isEmpty()) {
            emptyTextView.setVisibility(View.VISIBLE);
            listView.setVisibility(View.GONE);
        } else {
            emptyTextView.setVisibility(View.GONE);
            listView.setVisibility(View.VISIBLE);
            List<TimerMapper> sequence =  Lists.newArrayList();
            Map<Integer, List<TimerMapper>> groupMap = Maps.newHashMap();
            Integer firstSequenceId = null;

            // Collects runs of consecutive rows that share a first timer id. For first ids 5, 5, 8
            // it produces 5 mapped to two rows and 8 mapped to one. Rows with the same id are
            // grouped together only when they arrive next to each other.
            for(TimerMapper timer: groups) {

                if (firstSequenceId != null && !timer.getFirstTimerId().equals(firstSequenceId)) {
                    // 다른 그룹으로 넘어갔으면 맵에 세팅해주고, 번호 리스트 초기화
                    groupMap.put(firstSequenceId,  sequence);
                    sequence = Lists.newArrayList();
                }
                sequence.add(timer);
                firstSequenceId = timer.getFirstTimerId();
            }
            // Stores the last run; when there are no follow-up rows this maps a null key to an
            // empty list, which no timer id lookup will hit.
            groupMap.put(firstSequenceId,  sequence);

            for(TimerMapper timer: timers) {

                // Row icon comes from the timer type's drawable resource.
                Drawable drawable = ContextCompat.getDrawable(getActivity(), timer.getType().getIcon());
                String time = null;
                Date endAt = timer.getEndAt();
                String contents = null;


                // 시작 분과 종료 분 구함
                if(timer.getType().isSwitching()) {
                    // A switching timer's related rows are keyed by its own id. The first related
                    // row's end time replaces the timer's end time, and all of them feed the
                    // description text.
                    List<TimerMapper> switches = groupMap.get(timer.getId());

                    if(switches != null && !switches.isEmpty()) {
                        endAt = switches.get(0).getEndAt();
                    }
                    contents = TimerService.getRelatedTimeText(getContext(), timer, switches);
                } else {
                    // Other types read as quantity plus unit name. GRAM and ML add the duration in
                    // whole minutes plus one, so 90000 ms gives 1 + 1 = 2. MIN replaces the text
                    // with the quantity shown as hours and minutes. Every case is then prefixed
                    // with the type name.
                    contents = timer.getQuantity().toString() + " " + getString(timer.getType().getUnitType().getNameId());

                    if(timer.getType().getUnitType() == UnitType.GRAM || timer.getType().getUnitType() == UnitType.ML) {
                        contents = contents + " (" + DateUtils.toShortHourMin((timer.getDuration()/60000) + 1, true, getContext()) + ")";
                    }

                    if(timer.getType().getUnitType() == UnitType.MIN) {
                        contents = (DateUtils.toHourMin(timer.getQuantity().intValue(), getContext())) ;
                    }

                    contents = timer.getType().getName(getContext()) + " " + contents;
                }

                // NUM types show only the start time, and every other unit shows a start ~ end
                // range using the possibly extended end time.
                time = DateUtils.getDatehhmm(timer.getStartAt());

                if(timer.getType().getUnitType() != UnitType.NUM) {
                    time = time + " ~ " + DateUtils.getDatehhmm(endAt);
                }

                // One memo lookup per row; a row with no memo gets a null memo string.
                MemoMapper memo = sqLiteHandler.findMemoByTimerId(timer.getId());
                String memoStr = null;

                if(memo != null) {
                    memoStr = memo.getMemo();
                }

                // 아이템 추가.
                adapter.addItem(timer, drawable, time, contents, memoStr);
            }
        }


        // 리스트뷰에 어댑터 설정
        listView.setAdapter(adapter);

    }
}
