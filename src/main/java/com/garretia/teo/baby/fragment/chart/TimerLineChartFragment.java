/*
 * Draws per-timer-type charts of recorded timers for one day, month or year, with subclasses
 * supplying the layout, the list of timer types and any extra drawing. onCreateView opens the
 * SQLite handler, resolves the selected period from the static date, dateType and chartType
 * fields, and wires the navigation buttons. onActivityCreated then calls drawChart, which queries
 * records for each timer type, fills a line or clock-pie chart and a summary text, and hands the
 * non-empty results to drawEtc. Navigation never redraws in place: each button, arrow and the date
 * picker reports a new date, date type and chart type to the host through onChangeDate.
 */
package com.garretia.teo.baby.fragment.chart;

import android.app.DatePickerDialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.DatePicker;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.garretia.teo.baby.R;
import com.garretia.teo.baby.listener.ClockChartClickListener;
import com.garretia.teo.baby.listener.EmptyChartClickListener;
import com.garretia.teo.baby.listener.OnFragmentInteractionListener;
import com.garretia.teo.baby.repository.TimerSQLiteHandler;
import com.garretia.teo.baby.repository.mapper.TimerMapper;
import com.garretia.teo.baby.repository.mapper.UserMapper;
import com.garretia.teo.baby.repository.type.ChartType;
import com.garretia.teo.baby.repository.type.DateType;
import com.garretia.teo.baby.repository.type.PowderMilkStandardTable;
import com.garretia.teo.baby.repository.type.TimerType;
import com.garretia.teo.baby.repository.type.UnitType;
import com.garretia.teo.baby.utils.DateUtils;

import im.dacer.androidcharts.ClockPieHelper;
import im.dacer.androidcharts.ClockPieView;
import im.dacer.androidcharts.LineView;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.joda.time.DateTime;

/**
 * Subclasses must supply a layout that contains the switchDateType, chartType, pieChartDate and
 * arrow views plus every view id that their TimerTypes return, because these are looked up and
 * dereferenced without null checks, except the standard text view. The hosting context must
 * implement OnFragmentInteractionListener, or onAttach throws.
 */
public abstract class TimerLineChartFragment extends Fragment {

    /**
     * Opened in onCreateView, so drawChart and getSqLiteHandler see null before the view has been
     * created.
     */
    private TimerSQLiteHandler sqLiteHandler;

    /** Shows the pies; onDestroyView drops what it still holds for the old views. */
    private Handler pieHandler = new Handler();

    /**
     * Set in onAttach and cleared in onDetach; every navigation click and the date picker call
     * through it, so they rely on the fragment being attached.
     */
    private OnFragmentInteractionListener mListener;

    /**
     * Start of the shown period, parsed from the static date in onCreateView; endAt is always one
     * day later whatever the dateType, and only the day queries and the pie clipping use it.
     */
    private DateTime startAt;
    private DateTime endAt;

    /**
     * Static, so these three are shared by every instance of this class and its subclasses: a
     * setter called on one fragment decides what the next created fragment shows, and the values
     * outlive any single instance.
     */
    private static DateType dateType;
    private static ChartType chartType;
    private static String date;

    /**
     * Per-instance cache of the selected period at each level, filled by initDate; the switch
     * button reports these so that moving between levels keeps the period in view.
     */
    private String day;
    private String month;
    private String year;

    private ImageButton leftArrow;
    private FrameLayout leftArrowFrame;

    private ImageButton rightArrow;
    private FrameLayout rightArrowFrame;

    private FloatingActionButton switchDateType;
    private FloatingActionButton chartTypeBtn;

    private TimerType chartTimerType;
    private TextView pieChartDate;
    private DatePickerDialog datePickerDialog;

    /**
     * The picker's month index is zero-based, so it is shifted before formatting, and only the
     * month gets a leading zero: month index 2 with day 5 gives "<year>.03.5". The string must
     * match DateType.DAY's chart date format, because it is parsed back with that pattern.
     */
    private DatePickerDialog.OnDateSetListener dateSetListener = new DatePickerDialog.OnDateSetListener() {
        public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
            String date;
            monthOfYear = monthOfYear + 1;
            if (monthOfYear < 10) {
                date = year +".0"+(monthOfYear) + "." + dayOfMonth;
            } else {
                date = year +"." +(monthOfYear) + "." + dayOfMonth;
            }
            pieChartDate.setText(date);
            // After closing the dialog the picked day is reformatted into DAY's storage format and
            // reported with the current dateType and chartType unchanged, so the host rebuilds the
            // fragment for that day.
            datePickerDialog.cancel();
            startAt = DateUtils.parse(date, DateType.DAY.getChartDateFormat());
            mListener.onChangeDate(startAt.toString(DateType.DAY.getDateFormat()), dateType.toString(), chartType.toString());
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        // The layout comes from the subclass.
        View view = inflater.inflate(getResourceId(), container, false);
        // Opened with the application context rather than the activity.
        this.sqLiteHandler = TimerSQLiteHandler.open(((AppCompatActivity) getActivity()).getApplicationContext());

        switchDateType = (FloatingActionButton) view.findViewById(R.id.switchDateType);
        chartTypeBtn = (FloatingActionButton) view.findViewById(R.id.chartType);
        // Must come after both buttons are looked up, because initDate sets their icon and
        // visibility.
        initDate();

        // With no chart type chosen yet the line chart is the default, and the button icon mirrors
        // the current type.
        if(chartType == null){
            chartType = ChartType.LINE;
        }
        if(chartType == ChartType.LINE){
            chartTypeBtn.setImageResource(R.drawable.ic_line_chart);
        }else {
            chartTypeBtn.setImageResource(R.drawable.ic_pie_chart_type);
        }

        // Cycles DAY to MONTH to YEAR and back to DAY, reporting the cached string for the next
        // level, and always forces the line chart because only the day view offers a pie.
        switchDateType.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                chartType = ChartType.LINE;
                if(dateType == DateType.DAY) {
                    mListener.onChangeDate(month, DateType.MONTH.toString(), chartType.toString());
                } else if(dateType == DateType.MONTH) {
                    mListener.onChangeDate(year, DateType.YEAR.toString(), chartType.toString());
                } else if(dateType == DateType.YEAR) {
                    mListener.onChangeDate(day, DateType.DAY.toString(), chartType.toString());
                }
            }
        });

        // Toggles between line and pie but always reports the DAY level with the cached day,
        // matching initDate, which shows this button only in the day view.
        chartTypeBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(chartType == ChartType.LINE) {
                    mListener.onChangeDate(day, DateType.DAY.toString(), ChartType.PIE.toString());
                } else {
                    mListener.onChangeDate(day, DateType.DAY.toString(), ChartType.LINE.toString());
                }
            }
        });

        pieChartDate = (TextView) view.findViewById(R.id.pieChartDate);
        // The static date is parsed with the current dateType's storage format; in the month and
        // year views endAt is still startAt plus one day, and those queries do not use it.
        startAt = DateUtils.parse(date, dateType.getDateFormat());
        endAt = startAt.plusDays(1);
        pieChartDate.setText(startAt.toString(dateType.getChartDateFormat()));

        leftArrow = (ImageButton) view.findViewById(R.id.leftArrow);
        leftArrowFrame = (FrameLayout) view.findViewById(R.id.leftArrowFrame);
        leftArrow.setImageResource(R.drawable.ic_left_arrow);

        rightArrow = (ImageButton) view.findViewById(R.id.rightArrow);
        rightArrowFrame = (FrameLayout) view.findViewById(R.id.rightArrowFrame);
        rightArrow.setImageResource(R.drawable.ic_right_arrow);

        // The date picker exists only in the day view; its maximum is today at 23:59:59 of the
        // current time zone, so future days cannot be picked.
        if(DateType.DAY == dateType) {
            datePickerDialog = new DatePickerDialog(getActivity(),
                    dateSetListener,
                    startAt.getYear(),
                    startAt.getMonthOfYear() - 1,
                    startAt.getDayOfMonth());
            Calendar calendar = Calendar.getInstance();

            calendar.set(Calendar.HOUR_OF_DAY, 23);
            calendar.set(Calendar.MINUTE, 59);
            calendar.set(Calendar.SECOND, 59);
            datePickerDialog.getDatePicker().setMaxDate(calendar.getTimeInMillis());

            pieChartDate.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    datePickerDialog.show();
                }
            });
        }

        // The arrow and its surrounding frame both trigger the same step, so the frame enlarges
        // the tap target.
        leftArrow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                leftArrow();
            }
        });
        leftArrowFrame.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                leftArrow();
            }
        });
        rightArrow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                rightArrow();
            }
        });
        rightArrowFrame.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                rightArrow();
            }
        });

        return view;
    }

    /**
     * Defaults the static state to today's DAY and derives the coarser strings from date: a day
     * string yields its month and year, a month string yields its year. The month and year are
     * derived only when still null, and a YEAR selection sets only year.
     */
    private void initDate(){
        if(dateType == null){
            dateType = DateType.DAY;
        }

        // A null or empty date falls back to now, formatted for whichever dateType is in effect.
        if(date == null || date.isEmpty()) {
            date = DateTime.now().toString(dateType.getDateFormat());
        }

        if(dateType == DateType.DAY) {
            if(date != null) {
                this.day = date;
                if(month == null) {
                    month = DateUtils.parse(date, "yyyyMMdd").toString("yyyyMM");
                }
                if(year == null) {
                    year = DateUtils.parse(date, "yyyyMMdd").toString("yyyy");
                }
            }
            switchDateType.setImageResource(R.drawable.ic_clock_40);
            // The chart type button is shown only for DAY, the one level where a pie chart can be
            // drawn.
            chartTypeBtn.setVisibility(View.VISIBLE);
        } else if(dateType == DateType.MONTH) {
            if(date != null) {
                this.month = date;
                if(year == null) {
                    year = DateUtils.parse(date, "yyyyMM").toString("yyyy");
                }
            }
            switchDateType.setImageResource(R.drawable.ic_letter_d_40);
            chartTypeBtn.setVisibility(View.INVISIBLE);
        } else if(dateType == DateType.YEAR) {
            if(date != null) {
                this.year = date;
            }
            switchDateType.setImageResource(R.drawable.ic_letter_m_40);
            chartTypeBtn.setVisibility(View.INVISIBLE);
        }

    }

    /**
     * Steps startAt back by one unit of the current dateType and reports it; the initial
     * DateTime.now() is kept only if dateType matches none of the three levels.
     */
    private void leftArrow() {
        DateTime dateTime = DateTime.now();
        if(dateType == DateType.DAY) {
            dateTime = startAt.minusDays(1);
        } else if(dateType == DateType.MONTH) {
            dateTime = startAt.minusMonths(1);
        } else if(dateType == DateType.YEAR) {
            dateTime = startAt.minusYears(1);
        }
        mListener.onChangeDate(dateTime.toString(dateType.getDateFormat()), dateType.toString(), chartType.toString());
    }

    /**
     * Steps forward by one unit but returns silently when the new start lies after the present
     * moment. For example, in the month view of the current month the next month starts in the
     * future, so nothing is reported, while moving from yesterday to today is allowed if today's
     * start is not after now.
     */
    private void rightArrow() {
        DateTime dateTime = DateTime.now();
        if(dateType == DateType.DAY) {
            dateTime = startAt.plusDays(1);
            if(dateTime.isAfter(DateTime.now())) {
                return;
            }
        } else if(dateType == DateType.MONTH) {
            dateTime = startAt.plusMonths(1);
            if(dateTime.isAfter(DateTime.now())) {
                return;
            }
        } else if(dateType == DateType.YEAR) {
            dateTime =  startAt.plusYears(1);
            if(dateTime.isAfter(DateTime.now())) {
                return;
            }
        }
        mListener.onChangeDate(dateTime.toString(dateType.getDateFormat()), dateType.toString(), chartType.toString());
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /**
     * drawChart runs here rather than in onCreateView because it reads everything through getView,
     * which is set only once onCreateView has returned.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        drawChart();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Fails fast when the host cannot receive date changes, since every navigation path calls
        // onChangeDate.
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

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Passing null removes every pending callback and message of this handler, so a delayed
        // pie reveal never touches the views of a destroyed layout.
        pieHandler.removeCallbacksAndMessages(null);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * For each timer type from the subclass it finds that type's views by the ids the TimerType
     * returns, draws either the line or the pie chart depending on the static chartType, sets the
     * summary and standard texts, and records the type's records in the map only when there are
     * some. drawEtc is called once at the end with that map.
     */
    private void drawChart() {

        UserMapper user = sqLiteHandler.findUserOne();
        List<TimerType> timerTypes = getTimerTypes();
        Map<TimerType, List<TimerMapper>> map = Maps.newHashMap();
        for (final TimerType timerType : timerTypes) {
            final LineView lineView = (LineView) getView().findViewById(timerType.getChart());
            final HorizontalScrollView chartScroll = (HorizontalScrollView) getView().findViewById(timerType.getChartView());
            LinearLayout emptyText = (LinearLayout) getView().findViewById(timerType.getChartEmptyText());
            // The empty-state view and the pie both get click listeners even when the chart has
            // data, since the empty view is simply hidden in that case.
            emptyText.setOnClickListener(new EmptyChartClickListener(mListener, timerType, getString(R.string.chart_empty_msg)));
            final ClockPieView pieView = (ClockPieView)getView().findViewById(timerType.getPieChart());
            // A clock chart only exists in the DAY view, so a tap opens the line chart of that day.
            pieView.setOnClickListener(new ClockChartClickListener(mListener, timerType, startAt.toString(DateType.DAY.getDateFormat())));
            final LinearLayout pieChartView = (LinearLayout)getView().findViewById(timerType.getPieChartView());
            final ProgressBar pieProgress = (ProgressBar) getView().findViewById(timerType.getPieChartProgress());
            // An icon id of 0 marks a type without an icon, and its unit label is skipped as well.
            if(timerType.getIcon() != 0) {
                ImageView chartTimerType = (ImageView) getView().findViewById(timerType.getChartTimerType());
                chartTimerType.setImageResource(timerType.getIcon());
                TextView chartUnitType = (TextView) getView().findViewById(timerType.getChartUnitType());
                chartUnitType.setText("("+getString(timerType.getUnitType().getNameId())+")");
            }
            List<TimerMapper> timerMappers = Lists.newArrayList();

            // Only one of the two chart containers stays visible; the line scroll view is shown
            // only when there is data to plot.
            if(chartType == ChartType.LINE) {
                pieChartView.setVisibility(View.GONE);
                timerMappers = drawLineCart(timerType, lineView);
                if(!timerMappers.isEmpty()) {
                    chartScroll.setVisibility(View.VISIBLE);
                    map.put(timerType, timerMappers);
                }
            } else {
                chartScroll.setVisibility(View.GONE);
                pieChartView.setVisibility(View.VISIBLE);
                timerMappers = drawPieCart(timerType, pieView);
                if(!timerMappers.isEmpty()) {
                    // A non-empty pie is hidden behind a progress bar for 2500 ms and then
                    // revealed; the runnable captures the views of this layout, which is why
                    // onDestroyView clears the handler.
                    pieView.setVisibility(View.GONE);
                    pieProgress.setVisibility(View.VISIBLE);
                    Runnable runnable= new Runnable() {
                        @Override
                        public void run() {
                            pieProgress.setVisibility(View.GONE);
                            pieView.setVisibility(View.VISIBLE);
                        }
                    };
                    pieHandler.postDelayed(runnable, 2500);

                    map.put(timerType, timerMappers);
                }
            }

            // With no records every chart container is hidden, the empty-state view is shown and
            // the line view is disabled.
            if(timerMappers.isEmpty()){
                chartScroll.setVisibility(View.GONE);
                pieChartView.setVisibility(View.GONE);
                pieProgress.setVisibility(View.GONE);
                emptyText.setVisibility(View.VISIBLE);
                lineView.setEnabled(false);
            } else {
                emptyText.setVisibility(View.GONE);
            }

            TextView chartText = (TextView) getView().findViewById(timerType.getChartText());
            // The term average is appended only in the day view, where the records are individual
            // timers rather than per-day or per-month totals.
            String text = getText(timerType.getName(getContext()), timerType.getUnitType(), timerMappers);  //수유횟수, 수유량, 분유권장량
            if(dateType == DateType.DAY) {
                String avgTerm = getAvgTerm(timerMappers);
                if (avgTerm != null) {
                    text += "  (" + avgTerm + ")"; //텀 평균
                }
            }
            chartText.setText(text);

            TextView chartStandardText = (TextView) getView().findViewById(timerType.getStandardText());
            // The standard text is handled only when a user exists, the layout has that view for
            // this type, and the default locale's display language equals Korean's; otherwise its
            // visibility is left as the layout defines it.
            if(user != null && chartStandardText != null && Locale.getDefault().getDisplayLanguage().equals(Locale.KOREA.getDisplayLanguage())) {
                String standardText = getStandardText(user, timerType);
                if(standardText != null && dateType == DateType.DAY ) {
                    chartStandardText.setText(standardText); //분유 권장량
                } else {
                    chartStandardText.setVisibility(View.GONE);
                }
            }
        }
        drawEtc(map, chartType);
    }

    /**
     * Returns the records plotted and fills the line view. DAY reads raw records between startAt
     * and one second before endAt. The TOTAL_FEED and TOTAL_PUMP types use the pattern queries
     * with "_FEED" or "_PUMP" to combine several timer types, and the others match their exact
     * type.
     */
    private List<TimerMapper> drawLineCart(TimerType timerType, LineView lineView) {
        List<TimerMapper> timerMappers = Lists.newArrayList();
        if (dateType == DateType.DAY) {
            if(timerType == TimerType.TOTAL_FEED) {
                timerMappers = sqLiteHandler.findTimerByTypeLikeAndBetweenStartAt("_FEED", startAt.toDate(), endAt.minusSeconds(1).toDate());
            } else if(timerType == TimerType.TOTAL_PUMP) {
                timerMappers = sqLiteHandler.findTimerByTypeLikeAndBetweenStartAt("_PUMP", startAt.toDate(), endAt.minusSeconds(1).toDate());
            } else {
                timerMappers = sqLiteHandler.findTimerByTypeAndBetweenStartAt(timerType, startAt.toDate(), endAt.minusSeconds(1).toDate());
            }
        } else if (dateType == DateType.MONTH) {
            // MONTH builds one entry per calendar day starting at startAt, stopping at today when
            // the month is the current one: viewing the current month on its 12th day gives 12
            // entries. The first pass adds 0 so that the first day itself is queried.
            Calendar cal = Calendar.getInstance();
            cal.setTime(startAt.toDate());
            SimpleDateFormat dateFormat = new SimpleDateFormat(DateType.DAY.getDateFormat());

            int lastDay = cal.getActualMaximum(Calendar.DAY_OF_MONTH);
            if(DateTime.now().toString(DateType.MONTH.getDateFormat()).equals(startAt.toString(DateType.MONTH.getDateFormat()))){
                lastDay = DateTime.now().getDayOfMonth();
            }
            for(int i = 0; i < lastDay; i++){
                if(i == 0){
                    cal.add(Calendar.DAY_OF_MONTH, 0);
                }else {
                    cal.add(Calendar.DAY_OF_MONTH, 1);
                }
                String date = dateFormat.format(cal.getTime());
                TimerMapper timerMapper = null;
                if(timerType == TimerType.TOTAL_FEED) {
                    timerMapper = sqLiteHandler.findTimerByTypeLikeAndStartAtGroupByDay("_FEED", date);
                } else if(timerType == TimerType.TOTAL_PUMP) {
                    timerMapper = sqLiteHandler.findTimerByTypeLikeAndStartAtGroupByDay("_PUMP", date);
                } else {
                    timerMapper = sqLiteHandler.findTimerByTypeAndStartAtGroupByDay(timerType, date);
                }
                // A day without a record gets a zero-quantity placeholder, so the axis has a point
                // for every day; getText ignores these because it counts only positive quantities.
                if(timerMapper == null) {
                    timerMapper = new TimerMapper();
                    try {
                        timerMapper.setStartAt(dateFormat.parse(date));
                        timerMapper.setType(timerType);
                        timerMapper.setQuantity(0);
                    } catch (ParseException e) {
                        // On a parse failure the placeholder is still added, with its start, type
                        // and quantity left as they were.
                        Log.e("GRAPH_MONTH_DATE_ERROR", e.getMessage());
                    }

                }
                timerMappers.add(timerMapper);
            }
            // The list is reversed, so the last day of the range comes first in the plotted order.
            timerMappers = Lists.reverse(timerMappers);
        } else if (dateType == DateType.YEAR) {
            if(timerType == TimerType.TOTAL_FEED) {
                timerMappers = sqLiteHandler.findTimerByTypeLikeAndBetweenStartAtGroupByMonth("_FEED", startAt.toString(dateType.getDateFormat()));
            } else if(timerType == TimerType.TOTAL_PUMP) {
                timerMappers = sqLiteHandler.findTimerByTypeLikeAndBetweenStartAtGroupByMonth("_PUMP", startAt.toString(dateType.getDateFormat()));
            } else{
                timerMappers = sqLiteHandler.findTimerByTypeAndBetweenStartAtGroupByMonth(timerType, startAt.toString(dateType.getDateFormat()));
            }
        }

        // Returns before touching the line view, so an empty chart keeps whatever it held and the
        // caller shows the empty state.
        if(timerMappers.isEmpty()) {
            return timerMappers;
        }

        ArrayList<String> bottomTextList = new ArrayList();
        ArrayList<ArrayList<Integer>> dataLists = new ArrayList();

        ArrayList<Integer> motherArray = new ArrayList();
        // One bottom label per record, formatted with the level's display format, and the
        // quantities form a single series, so dataLists holds exactly one inner list.
        for (TimerMapper timerMapper : timerMappers) {
            String date = new DateTime(timerMapper.getStartAt()).toString(dateType.getDisplayDateFormat());
            bottomTextList.add(date);
            motherArray.add(timerMapper.getQuantity());
        }
        dataLists.add(motherArray);

        lineView.setDrawDotLine(true); //optional
        lineView.setSoundEffectsEnabled(false);
        lineView.setShowPopup(1); //Optional
        //bottomTextList is the String array of the bottom of your line
        lineView.setBottomTextList(bottomTextList);
        //required, the data structure is the same as bottomTextList
        lineView.setDataList(dataLists);
        return timerMappers;
    }

    /**
     * Fetches the records whose start or end falls within the day and turns each into a clock arc.
     * A start before the day is clamped to 00:00, and an end after it to 23:59. The full query
     * result is returned, so records that began the previous day still count in the summary.
     */
    private List<TimerMapper> drawPieCart(TimerType timerType, ClockPieView pieView) {
        List<TimerMapper> timerMappers;
        if(timerType == TimerType.TOTAL_FEED) {
            timerMappers = sqLiteHandler.findTimerByTypeLikeAndBetweenStartAtOrEndAt("_FEED", startAt.toDate(), endAt.minusSeconds(1).toDate());
        } else if(timerType == TimerType.TOTAL_PUMP) {
            timerMappers = sqLiteHandler.findTimerByTypeLikeAndBetweenStartAtOrEndAt("_PUMP", startAt.toDate(), endAt.minusSeconds(1).toDate());
        } else {
            timerMappers = sqLiteHandler.findTimerByTypeAndBetweenStartAtOrEndAt(timerType, startAt.toDate(), endAt.minusSeconds(1).toDate());
        }
        ArrayList<ClockPieHelper> clockPieHelperArrayList = new ArrayList<>();
        List<TimerMapper> filterTimerMappers = Lists.newArrayList();
        for(TimerMapper timerMapper : timerMappers) {
            DateTime startAt = new DateTime(timerMapper.getStartAt());
            int startHour = startAt.getHourOfDay();
            int startMin = startAt.getMinuteOfHour();
            int startSec = startAt.getSecondOfMinute();
            if(startAt.isBefore(this.startAt)) {
                startHour = 0;
                startMin = 0;
            } else {
                filterTimerMappers.add(timerMapper);
            }

            DateTime endAt = new DateTime(timerMapper.getEndAt());

            // Whole minutes between start and end, truncated by integer division; an arc shorter
            // than 10 minutes is lengthened by 10 so it stays visible, for example 08:00 to 08:04
            // is drawn as 08:00 to 08:14.
            long diffMin = (endAt.getMillis() - startAt.getMillis()) / 60L / 1000L;
            if(diffMin < 10L){
                endAt = endAt.plusMinutes(10);
            }

            int endHour = endAt.getHourOfDay();
            int endMin = endAt.getMinuteOfHour();
            int endSec = endAt.getSecondOfMinute();
            // Compared with the field endAt, the next midnight, so a lengthened or overnight end
            // is clamped to the last minute of the day.
            if(endAt.isAfter(this.endAt)) {
                endHour = 23;
                endMin = 59;
            }
            clockPieHelperArrayList.add(new ClockPieHelper(startHour, startMin, endHour, endMin));
        }
        pieView.setDate(clockPieHelperArrayList);
        return timerMappers;
    }

    /**
     * Builds the summary from records with a positive quantity only. With any such record the
     * timer name is replaced by the count and the level label; ML and GRAM add the total and,
     * outside the day view, the average, with MIN and NUM handled likewise. The average is
     * truncated by integer division: ML quantities 0, 120 and 80 in the month view give count 2,
     * total 200, average 100.
     */
    public String getText(String timerName, UnitType unitType, List<TimerMapper> timerMappers) {
        // An empty list yields the name followed by a space, while a non-empty list with no
        // positive quantity yields the bare name.
        if(timerMappers.isEmpty()) {
            return timerName + " ";
        }
        String text = timerName;
        int count = 0;
        int totalQuantity = 0;
        for(TimerMapper timerMapper : timerMappers) {
            if(timerMapper.getQuantity() > 0) {
                count += 1;
                totalQuantity += timerMapper.getQuantity();
            }
        }
        if(count > 0) {
            text = " "+count+" "+getString(dateType.getDateTypeId());
            if(unitType == UnitType.ML || unitType == UnitType.GRAM) {
                int avgQuantity = totalQuantity / count;
                if(dateType == DateType.DAY) {
                    text = " "+count+" "+getString(dateType.getDateTypeId());
                    text += " "+ totalQuantity +" "+ getString(unitType.getNameId());
                } else {
                    text = " "+count+" " +
                            getString(dateType.getDateTypeId());
                    text += " " + totalQuantity + " " + getString(unitType.getNameId());
                    text += " " + getString(dateType.getAvgTypeId(), avgQuantity +" "+ getString(unitType.getNameId()));

                }
            }
            // Minute totals and averages are rendered by DateUtils.toHourMin instead of a unit
            // name.
            if(unitType == UnitType.MIN) {
                int avgQuantity = totalQuantity / count;
                if(dateType == DateType.DAY) {
                    text = " "+count+" "+getString(dateType.getDateTypeId());
                    text += " "+ DateUtils.toHourMin(totalQuantity, getContext());
                } else {
                    text = " "+count+" "+getString(dateType.getDateTypeId());
                    String hourMinStr = " "+DateUtils.toHourMin(totalQuantity, getContext());
                    text = text+ hourMinStr;
                    String avgHourMinStr = DateUtils.toHourMin(avgQuantity, getContext());
                    text += " "+getString(dateType.getAvgTypeId(), avgHourMinStr);
                }
            }
            if(unitType == UnitType.NUM) {
                int avgQuantity = totalQuantity / count;
                // For NUM the day view shows only the count, without a total.
                if(dateType == DateType.DAY) {
                    text = " "+count+" "+getString(dateType.getDateTypeId());
                } else {
                    text = " "+count+" " +
                            getString(dateType.getDateTypeId());
                    text += " "+totalQuantity+
                            " "+ getString(unitType.getNameId());

                    text += " "+getString(dateType.getAvgTypeId(), avgQuantity + " " + getString(unitType.getNameId()));
                }
            }

        }
        return text;
    }

    /**
     * Only POWDER_MILK has a standard; the baby's age in months from the stored birthday to now
     * selects a table row, and a negative age, another type or a month with no row gives null.
     */
    private String getStandardText(UserMapper user, TimerType timerType) {
        DateTime birthday = new DateTime(user.getBirthday());

        int month = DateUtils.getMonthDuration(birthday, DateTime.now());
        String powderMilk;
        if(month > -1 && timerType == TimerType.POWDER_MILK) {
            PowderMilkStandardTable powderMilkStandardTable = PowderMilkStandardTable.findByMonth(month);
            if(powderMilkStandardTable == null) {
                return null;
            }
            powderMilk = powderMilkStandardTable.toString();
        } else {
            return null;
        }
        return powderMilk;
    }

    /**
     * Averages the gaps between consecutive record starts while walking the list in reverse; each
     * gap is measured from the previous record to the current one, so the average is positive only
     * when the reversed list runs from oldest to newest. Starts at 09:00, 12:00 and 15:00 give
     * gaps of 181 and 181, a sum of 362 and an average of 181 minutes. Fewer than two records, or
     * a zero sum, give null.
     */
    public String getAvgTerm(List<TimerMapper> timerMappers) {
        long sum = 0L;
        int n = 0;

        TimerMapper prev = null;
        String avgText = null;
        for (TimerMapper timerMapper : Lists.reverse(timerMappers)) {
            if(prev == null) {
                prev = timerMapper;
                continue;
            }
            DateTime startAt1 = new DateTime(timerMapper.getStartAt());
            DateTime startAt2 = new DateTime(prev.getStartAt());

            long diff = getLastTerm(startAt1, startAt2);
            n += 1;
            sum += diff;
            prev = timerMapper;
        }

        if(sum != 0L && n != 0) {
            avgText = getString(R.string.graph_detailmsg_term_avg, DateUtils.toHourMin(sum / n, getContext()));
        }
        return avgText;
    }

    /**
     * Minutes from dateTime2 to dateTime1, truncated and then increased by one, so 09:00 to 12:00
     * yields 181; a copy of dateTime2 is taken before its millis are read.
     */
    private long getLastTerm(DateTime dateTime1, DateTime dateTime2) {
        DateTime dateTime = new DateTime(dateTime2);

        return (dateTime1.getMillis() - dateTime.getMillis()) / 60000L + 1L;

    }

    /**
     * Layout inflated by onCreateView; it must contain every view id used in this class.
     */
    public abstract int getResourceId();

    /**
     * Timer types drawn in list order by drawChart, each needing its own set of view ids in the
     * layout.
     */
    public abstract List<TimerType> getTimerTypes();

    /**
     * Called after all charts are drawn, with only the types that returned records and the chart
     * type in effect.
     */
    public abstract void drawEtc(Map<TimerType, List<TimerMapper>> map, ChartType chartType);

    /**
     * Writes the static field despite the instance syntax, so it must be called before the view is
     * created and affects every instance.
     */
    public void setDate(String date) {
        this.date = date;
    }

    public void setDateType(DateType dateType) {
        this.dateType = dateType;
    }

    public void setChartType(ChartType chartType) {
        this.chartType = chartType;
    }

    /**
     * Static, so it reports the level shared by all instances.
     */
    public static DateType getDateType() {
        return dateType;
    }

    /**
     * Null until onCreateView has opened the handler.
     */
    public TimerSQLiteHandler getSqLiteHandler() {
        return sqLiteHandler;
    }

    /**
     * Null before onCreateView; in the month and year views it holds the start of that month or
     * year.
     */
    public DateTime getStartAt() {
        return startAt;
    }

    /**
     * Always startAt plus one day, whatever level is shown.
     */
    public DateTime getEndAt() {
        return endAt;
    }
}
