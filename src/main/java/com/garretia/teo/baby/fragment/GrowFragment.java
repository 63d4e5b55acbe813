/*
 * Lets the user record height and weight and shows the history as two line charts, with a growth
 * standard for the baby's age when the default language is Korean. onCreateView opens the SQLite
 * handler, loads the user, one grow record and the full grow list, picks either the standard text
 * or a prompt, and draws both charts. onResume refills the input fields through init. save()
 * checks the input, stores a new record and asks the host, through onRefreshData, to refresh.
 * getStandardText and getStandardFloat take the same path: months since the birthday, then a row
 * of the male or female standard table.
 */
package com.garretia.teo.baby.fragment;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.HorizontalScrollView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.garretia.teo.baby.R;
import com.garretia.teo.baby.listener.OnFragmentInteractionListener;
import com.garretia.teo.baby.repository.TimerSQLiteHandler;
import com.garretia.teo.baby.repository.mapper.GrowMapper;
import com.garretia.teo.baby.repository.mapper.UserMapper;
import com.garretia.teo.baby.repository.type.FragmentType;
import com.garretia.teo.baby.repository.type.GenderType;
import com.garretia.teo.baby.repository.type.GrowManStandardTable;
import com.garretia.teo.baby.repository.type.GrowType;
import com.garretia.teo.baby.repository.type.GrowWomanStandardTable;
import com.garretia.teo.baby.utils.DateUtils;

import im.dacer.androidcharts.LineView;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.joda.time.DateTime;

public class GrowFragment extends Fragment {

    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";

    /**
     * Joda pattern for the chart's x-axis labels, with an unpadded month and a two-digit day, so 5
     * March shows as 3.05.
     */
    private static final String DATE_DISPALY_FORMAT = "M.dd";

    private String mParam1;
    private String mParam2;

    private EditText height;
    private EditText weight;
    private ImageButton ok;
    private ImageButton scale;
    private TextView growStandardText;
    private TextView growStandardGraphText;
    /**
     * Opened in onCreateView, which runs before onResume, so init can use it.
     */
    private TimerSQLiteHandler sqLiteHandler;
    private OnFragmentInteractionListener mListener;

    public static GrowFragment newInstance(String param1, String param2) {
        GrowFragment fragment = new GrowFragment();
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
            mParam1 = getArguments().getString(ARG_PARAM1);
            mParam2 = getArguments().getString(ARG_PARAM2);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_grow, container, false);

        sqLiteHandler = TimerSQLiteHandler.open(((AppCompatActivity)getActivity()).getApplicationContext());
        // Loads the profile, the single record used for the standard text, and the whole list that
        // feeds both charts.
        UserMapper user = sqLiteHandler.findUserOne();
        GrowMapper grow = sqLiteHandler.findGrowOne();
        List<GrowMapper> growList = sqLiteHandler.findGrows();

        height = view.findViewById(R.id.height);
        weight = view.findViewById(R.id.weight);
        growStandardText = view.findViewById(R.id.growStandardText);
        growStandardGraphText = view.findViewById(R.id.growStandardGraphText);

        // Compares language names as shown in the current locale, which match only when the
        // default language is Korean; for any other language the standard chart caption is hidden.
        if (!Locale.getDefault().getDisplayLanguage().equals(Locale.KOREA.getDisplayLanguage())) {
            growStandardGraphText.setVisibility(View.GONE);
        }

        // A missing profile wins over a missing record, so when both are absent the profile prompt
        // is shown.
        if (user == null || grow == null) {
            if (user == null) {
                growStandardText.setText(getString(R.string.timer_profile_msg));
            } else {
                growStandardText.setText(getString(R.string.timer_grow_msg));
            }
        } else {
            // A null text (missing birthday, date or gender, a record dated before birth, or no
            // table row for that month) falls back to the profile prompt; a text that is found is
            // shown only in Korean, and otherwise the view keeps its layout text.
            String standardText = getStandardText(user.getBirthday(), grow.getDate(), user.getGenderType());
            if (standardText != null) {
                if (Locale.getDefault().getDisplayLanguage().equals(Locale.KOREA.getDisplayLanguage())) {
                    growStandardText.setText(standardText);
                }
            } else {
                growStandardText.setText(getString(R.string.timer_profile_msg));
            }
        }

        ok = view.findViewById(R.id.ok);
        ok.setImageResource(R.drawable.ic_save_40);
        ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                save();
            }
        });

        scale = view.findViewById(R.id.scale);
        scale.setImageResource(R.drawable.ic_scale_40);
        scale.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // getThis hands over the fragment, since this inside the anonymous listener would
                // be the listener object.
                mListener.onGrowListInteraction(getThis());
            }
        });

        LinearLayout heightEmptyTextView = view.findViewById(R.id.heightEmptyTextView);
        HorizontalScrollView heightChartView = view.findViewById(R.id.heightChartView);
        LinearLayout weightEmptyTextView = view.findViewById(R.id.weightEmptyTextView);
        HorizontalScrollView weightChartView = view.findViewById(R.id.weightChartView);

        LineView heightChart = view.findViewById(R.id.heightChart);
        LineView weightChart = view.findViewById(R.id.weightChart);

        // With no records, both charts are swapped for their empty-state layouts; otherwise both
        // are drawn.
        if (growList.isEmpty()) {
            heightChartView.setVisibility(View.GONE);
            heightEmptyTextView.setVisibility(View.VISIBLE);
            weightChartView.setVisibility(View.GONE);
            weightEmptyTextView.setVisibility(View.VISIBLE);
        } else {

            heightChartView.setVisibility(View.VISIBLE);
            weightChartView.setVisibility(View.VISIBLE);

            drawLineCart(growList, heightChart, GrowType.HEIGHT, user);
            drawLineCart(growList, weightChart, GrowType.WEIGHT, user);

            heightEmptyTextView.setVisibility(View.GONE);
            weightEmptyTextView.setVisibility(View.GONE);

        }

        return view;
    }

    private void save() {

        String heightText = height.getText().toString();
        String weightText = weight.getText().toString();

        // Both fields must be filled, so a record is never saved with only one measurement.
        if (!heightText.isEmpty() && !weightText.isEmpty()) {

            GrowMapper grow = new GrowMapper();

            if (!heightText.isEmpty()) {
                try {
                    // new Float throws NumberFormatException on text such as "12,5" or "abc"; the
                    // toast names the bad field and nothing is saved.
                    grow.setHeight(new Float(heightText));
                } catch (Exception e) {
                    Toast.makeText(getActivity(), getString(R.string.grow_height_wrong), Toast.LENGTH_SHORT).show();
                    return;
                }
            }

            if (!weightText.isEmpty()) {
                try {
                    grow.setWeight(new Float(weightText));
                } catch (Exception e) {
                    Toast.makeText(getActivity(), getString(R.string.grow_weight_wrong), Toast.LENGTH_SHORT).show();
                    return;
                }
            }

            // Date and creation time are both set to now; the charts use getDate for their labels
            // and for the standard lookups.
            grow.setDate(new Date());
            grow.setCreateAt(new Date());

            sqLiteHandler.saveGrow(grow);
            Toast.makeText(getActivity(), getString(R.string.common_save_msg), Toast.LENGTH_SHORT).show();
            // Saving does not redraw this view; that is left to the host, through onRefreshData.
            mListener.onRefreshData(FragmentType.GROW, true);

        } else {
            Toast.makeText(getActivity(), getString(R.string.grow_height_weight_empty), Toast.LENGTH_SHORT).show();
        }

    }

    /**
     * Adds one x-axis label and one measured point per record, in the order findGrows returns
     * them, plus a matching standard point when a user exists.
     */
    private void drawLineCart(List<GrowMapper> growList,
                              LineView lineView, GrowType growType, UserMapper user) {

        if (!growList.isEmpty()) {

            ArrayList<String> bottomTextList = new ArrayList<>();
            ArrayList<ArrayList<Float>> dataLists = new ArrayList<>();
            ArrayList<Float> measuredList = new ArrayList<>();
            ArrayList<Float> growStandardList = new ArrayList<>();

            for (GrowMapper grow : growList) {

                DateTime date = new DateTime(grow.getDate());

                if (growType == GrowType.WEIGHT) {
                    measuredList.add(grow.getWeight());
                } else {
                    measuredList.add(grow.getHeight());
                }

                if (user != null) {
                    // A month with no standard value comes back as 0f and is plotted at zero.
                    growStandardList.add(getStandardFloat(user.getBirthday(), grow.getDate(), user.getGenderType(), growType));
                }

                bottomTextList.add(date.toString(DATE_DISPALY_FORMAT));

            }

            // Data lists and colors pair by index: in Korean the standard series comes first, in
            // light grey, and the measurement second, in red; in any other language only the red
            // measurement line is drawn.
            if (Locale.getDefault().getDisplayLanguage().equals(Locale.KOREA.getDisplayLanguage())) {
                dataLists.add(growStandardList);
                lineView.setColorArray(new int[]{Color.argb(255, 220, 220, 220), Color.parseColor("#e74c3c")});
            } else {
                lineView.setColorArray(new int[]{Color.parseColor("#e74c3c")});
            }
            dataLists.add(measuredList);

            lineView.setDrawDotLine(true);
            lineView.setSoundEffectsEnabled(false);
            lineView.setClickable(true);
            lineView.setShowPopup(1);
            lineView.setBottomTextList(bottomTextList);
            lineView.setFloatDataList(dataLists);

        }

    }

    /**
     * Returns null when the birthday, date or gender is missing, when the date is before the
     * birthday (a negative month count), or when the table has no row for that month.
     */
    private String getStandardText(Date birthday, Date targetDate, GenderType genderType) {

        if (birthday == null || targetDate == null || genderType == null) {
            return null;
        }

        int month = DateUtils.getMonthDuration(new DateTime(birthday), new DateTime(targetDate));

        if (month > -1) {

            // MALE picks the man table; every other gender value uses the woman table.
            if (genderType == GenderType.MALE) {

                GrowManStandardTable growManStandardTable = GrowManStandardTable.findByMonth(month);

                if (growManStandardTable != null) {
                    return growManStandardTable.toString();
                }

            } else {

                GrowWomanStandardTable growWomanStandardTable = GrowWomanStandardTable.findByMonth(month);

                if (growWomanStandardTable != null) {
                    return growWomanStandardTable.toString();
                }

            }

        }

        return null;

    }

    /**
     * Same lookup as getStandardText, but yields the height or the weight field; every miss
     * returns 0f instead of null, so the result can go straight into a chart list.
     */
    private float getStandardFloat(Date birthday, Date targetDate, GenderType genderType, GrowType growType) {

        if (birthday == null || targetDate == null || genderType == null) {
            return 0f;
        }

        int month = DateUtils.getMonthDuration(new DateTime(birthday), new DateTime(targetDate));

        if (month > -1) {

            if (genderType == GenderType.MALE) {

                GrowManStandardTable growManStandardTable = GrowManStandardTable.findByMonth(month);

                if (growManStandardTable != null) {
                    if (growType == GrowType.HEIGHT) {
                        return growManStandardTable.getHeight();
                    } else {
                        return growManStandardTable.getWeight();
                    }
                }

            } else {

                GrowWomanStandardTable growWomanStandardTable = GrowWomanStandardTable.findByMonth(month);

                if (growWomanStandardTable != null) {
                    if (growType == GrowType.HEIGHT) {
                        return growWomanStandardTable.getHeight();
                    } else {
                        return growWomanStandardTable.getWeight();
                    }
                }

            }

        }

        return 0f;

    }

    public void onAttach(Context context) {
        super.onAttach(context);

        if (context instanceof OnFragmentInteractionListener) {
            mListener = (OnFragmentInteractionListener) context;
        } else {
            throw new RuntimeException(context.toString() + " must implement OnFragmentInteractionListener");
        }
    }

    public void onDetach() {
        super.onDetach();
        mListener = null;
    }

    /**
     * init runs before super.onResume each time the screen returns, so the fields show the stored
     * record again and any unsaved edits are lost.
     */
    public void onResume() {
        init();
        super.onResume();
    }

    /**
     * Fills each field only when the record has that value; with no record, both fields are
     * cleared.
     */
    private void init() {

        GrowMapper grow = sqLiteHandler.findGrowOne();

        if (grow != null) {
            if (grow.getHeight() != null) {
                height.setText("");
                height.setText(grow.getHeight().toString());
            }
            if (grow.getWeight() != null) {
                weight.setText("");
                weight.setText(grow.getWeight().toString());
            }
        } else {
            height.getText().clear();
            weight.getText().clear();
        }
    }

    public GrowFragment getThis() {
        return this;
    }

}
