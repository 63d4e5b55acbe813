/*
 * Hosts five chart tabs (milk, feed, diaper, sleep and pump) in a FragmentTabHost, each a child
 * fragment given the chosen date. The caller sets the date, date type and chart type through
 * newInstance or the setters. onCreateView fills in DAY and LINE for any type not given.
 * onActivityCreated then passes all three values to whichever tab fragments the child fragment
 * manager already holds, finding them by the same tags used to add the tabs.
 */
package com.garretia.teo.baby.fragment;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTabHost;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.garretia.teo.baby.R;
import com.garretia.teo.baby.fragment.chart.TimerLineChartFragment;
import com.garretia.teo.baby.fragment.chart.line.DiaperLineChartFragment;
import com.garretia.teo.baby.fragment.chart.line.FeedLineChartFragment;
import com.garretia.teo.baby.fragment.chart.line.MilkLineChartFragment;
import com.garretia.teo.baby.fragment.chart.line.PumpLineChartFragment;
import com.garretia.teo.baby.fragment.chart.line.SleepLineChartFragment;
import com.garretia.teo.baby.listener.OnFragmentInteractionListener;
import com.garretia.teo.baby.repository.type.ChartType;
import com.garretia.teo.baby.repository.type.DateType;

public class ChartTabFragment extends Fragment {

    private static final String STATE_CHART_DATE = "chartDate";

    /**
     * Each tag names a tab and is also the tag its fragment is looked up by in onActivityCreated,
     * so adding and lookup must use the same constant.
     */
    private static final String MILK_TAG = "milk";
    private static final String FEED_TAG = "feed";
    private static final String DIAPER_TAG = "diaper";
    private static final String SLEEP_TAG = "sleep";
    private static final String PUMP_TAG = "pump";

    /**
     * ARG_PARAM1 has the same value as the "date" key written into each tab's bundle.
     */
    private static final String ARG_PARAM1 = "date";
    private static final String ARG_PARAM2 = "dateType";

    private String date;
    private String dateType;
    /**
     * Never read from arguments, only set through setChartType; onCreateView defaults it to LINE.
     */
    private String chartType;

    private FragmentTabHost fragmentTabHost;

    private OnFragmentInteractionListener mListener;

    public static ChartTabFragment newInstance(String param1, String param2) {
        ChartTabFragment fragment = new ChartTabFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            // Overwrites any date or date type given by the setters before onCreate, since
            // newInstance always puts both keys, even when their values are null.
            date = getArguments().getString(ARG_PARAM1);
            dateType = getArguments().getString(ARG_PARAM2);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_chart_tab, container, false);

        // Defaults are kept as enum names so that setData's valueOf calls can turn them back into
        // DateType and ChartType.
        if (dateType == null) {
            dateType = DateType.DAY.toString();
        }
        if (chartType == null) {
            chartType = ChartType.LINE.toString();
        }
        // One bundle is shared by all five tabs and carries only the date; the date type and chart
        // type reach the tabs through setData instead.
        Bundle bundle = new Bundle();
        bundle.putString("date", date);

        fragmentTabHost = view.findViewById(android.R.id.tabhost);
        // setup must come before any addTab; realtabcontent is the container that holds the
        // selected tab's fragment.
        fragmentTabHost.setup(getActivity(), getChildFragmentManager(), R.id.realtabcontent);

        Drawable milk = ContextCompat.getDrawable(getActivity(), R.drawable.ic_baby_bottle_outline_small);
        // Each indicator has an empty label, so the tab is shown by its icon alone.
        fragmentTabHost.addTab(fragmentTabHost.newTabSpec(MILK_TAG).setIndicator("", milk), MilkLineChartFragment.class, bundle);
        Drawable feed = ContextCompat.getDrawable(getActivity(), R.drawable.ic_breast_real_small);
        fragmentTabHost.addTab(fragmentTabHost.newTabSpec(FEED_TAG).setIndicator("", feed), FeedLineChartFragment.class, bundle);
        Drawable diaper = ContextCompat.getDrawable(getActivity(), R.drawable.ic_baby_diaper_outline_small);
        fragmentTabHost.addTab(fragmentTabHost.newTabSpec(DIAPER_TAG).setIndicator("", diaper), DiaperLineChartFragment.class, bundle);
        Drawable sleep = ContextCompat.getDrawable(getActivity(), R.drawable.ic_sleeping_baby_small);
        fragmentTabHost.addTab(fragmentTabHost.newTabSpec(SLEEP_TAG).setIndicator("", sleep), SleepLineChartFragment.class, bundle);
        Drawable pump = ContextCompat.getDrawable(getActivity(), R.drawable.ic_breast_pump_right_small);
        fragmentTabHost.addTab(fragmentTabHost.newTabSpec(PUMP_TAG).setIndicator("", pump), PumpLineChartFragment.class, bundle);

        return view;
    }

    /**
     * By now the tab host, attached with this view, has added the open tab's fragment, and that
     * fragment's view is made only after this returns.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // findFragmentByTag returns null for tabs whose fragment has not been made yet, and
        // setData skips those; each fragment found must be a TimerLineChartFragment for the cast.
        setData((TimerLineChartFragment) getChildFragmentManager().findFragmentByTag(MILK_TAG));
        setData((TimerLineChartFragment) getChildFragmentManager().findFragmentByTag(FEED_TAG));
        setData((TimerLineChartFragment) getChildFragmentManager().findFragmentByTag(DIAPER_TAG));
        setData((TimerLineChartFragment) getChildFragmentManager().findFragmentByTag(SLEEP_TAG));
        setData((TimerLineChartFragment) getChildFragmentManager().findFragmentByTag(PUMP_TAG));
    }

    private void setData(TimerLineChartFragment fragment) {
        if (fragment != null) {

            fragment.setDate(date);
            // valueOf throws IllegalArgumentException unless dateType and chartType are exact
            // names of enum constants.
            fragment.setDateType(DateType.valueOf(dateType));
            fragment.setChartType(ChartType.valueOf(chartType));

        }

    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host must implement the listener, otherwise attaching fails at once.
        if (context instanceof OnFragmentInteractionListener) {
            mListener = (OnFragmentInteractionListener) context;
        } else {
            throw new RuntimeException(context.toString() + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mListener = null;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }


    /**
     * These setters only store values; the values reach the tab fragments at the next
     * onActivityCreated, not right away.
     */
    public void setDate(String date) {
        this.date = date;
    }

    public void setDateType(String dateType) {
        this.dateType = dateType;
    }

    public void setChartType(String chartType) {
        this.chartType = chartType;
    }

}
