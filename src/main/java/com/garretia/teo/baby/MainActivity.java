package com.garretia.teo.baby;

import android.content.Intent;
import android.content.IntentSender;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.RemoteException;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTabHost;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.github.tibolte.agendacalendarview.CalendarPickerController;
import com.github.tibolte.agendacalendarview.models.CalendarEvent;
import com.garretia.teo.baby.domain.Pump;
import com.garretia.teo.baby.domain.Timer;
import com.garretia.teo.baby.fragment.CalendarFragment;
import com.garretia.teo.baby.fragment.ChartTabFragment;
import com.garretia.teo.baby.fragment.GrowFragment;
import com.garretia.teo.baby.fragment.TimerFragment;
import com.garretia.teo.baby.fragment.UserFragment;
import com.garretia.teo.baby.fragment.option.GrowListFragment;
import com.garretia.teo.baby.fragment.option.GrowUpdateFragment;
import com.garretia.teo.baby.fragment.option.MemoAddFragment;
import com.garretia.teo.baby.fragment.option.MemoOptionFragment;
import com.garretia.teo.baby.fragment.option.MilkOptionFragment;
import com.garretia.teo.baby.fragment.option.PumpOptionFragment;
import com.garretia.teo.baby.fragment.option.TimerAddOptionFragment;
import com.garretia.teo.baby.fragment.option.TimerListFragment;
import com.garretia.teo.baby.fragment.option.TimerUpdateFragment;
import com.garretia.teo.baby.listener.OnFragmentInteractionListener;
import com.garretia.teo.baby.repository.TimerSQLiteHandler;
import com.garretia.teo.baby.repository.mapper.TimerMapper;
import com.garretia.teo.baby.repository.mapper.UserMapper;
import com.garretia.teo.baby.repository.type.ChartType;
import com.garretia.teo.baby.repository.type.DateType;
import com.garretia.teo.baby.repository.type.FragmentType;
import com.garretia.teo.baby.repository.type.TimerType;
import com.garretia.teo.baby.service.InAppService;
import com.garretia.teo.baby.service.TimerService;
import com.garretia.teo.baby.utils.FileUtils;
import com.garretia.teo.baby.widget.DrawableCalendarEvent;

import java.io.IOException;
import java.io.InputStream;
import java.util.Date;

/**
 * Launcher. Hosts the five screens in a FragmentTabHost, shows the dialogs the fragments ask for,
 * and receives the alarm, profile image and purchase results.
 */
public class MainActivity extends AppCompatActivity implements OnFragmentInteractionListener, CalendarPickerController {

    public static final int ALARM_REQUEST_CODE = 102;

    private static final String TIMER_TAG = "timer";
    private static final String CHART_TAG = "chart";
    private static final String CALENDAR_TAG = "calendar";
    private static final String GROW_TAG = "grow";
    private static final String USER_TAG = "user";

    private static final String TIMER_ADD_TAG = "timerAdd";
    private static final String TIMER_LIST_TAG = "timerList";
    private static final String TIMER_UPDATE_TAG = "timerUpdate";
    private static final String OPTION_TAG = "option";
    private static final String MEMO_OPTION_TAG = "memoOption";
    private static final String MEMO_ADD_TAG = "memoAdd";
    private static final String GROW_LIST_TAG = "growList";
    private static final String GROW_UPDATE_TAG = "growUpdate";

    private FragmentTabHost tabHost;
    private TextView adSlot;
    private Button chatBtn;

    private TimerSQLiteHandler sqLiteHandler;
    private InAppService inAppService;

    /**
     * The running timer handed in by onOptionInteraction. onButtonInteraction finishes it with the
     * type and amount chosen in the option dialog.
     */
    private Timer optionTimer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        sqLiteHandler = TimerSQLiteHandler.open(getApplicationContext());
        // Binds the billing service; onDestroy unbinds it.
        inAppService = new InAppService(this);

        tabHost = (FragmentTabHost) findViewById(android.R.id.tabhost);
        tabHost.setup(this, getSupportFragmentManager(), R.id.mainContent);

        // The tab host only attaches and detaches these instances; they are added once, detached,
        // and restored by the fragment manager after a re-creation.
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        addTab(ft, TIMER_TAG, R.string.main_tab_timer, TimerFragment.newInstance(null, null));
        addTab(ft, CHART_TAG, R.string.main_tab_chart, ChartTabFragment.newInstance(null, null));
        addTab(ft, CALENDAR_TAG, R.string.main_tab_calendar, CalendarFragment.newInstance(null, null));
        addTab(ft, GROW_TAG, R.string.main_tab_grow, GrowFragment.newInstance(null, null));
        addTab(ft, USER_TAG, R.string.main_tab_user, UserFragment.newInstance(null, null));
        if (savedInstanceState == null) {
            ft.commit();
        }

        // TimerFragment needs a user row, so the first launch opens on the profile and the other
        // tabs stay locked until onAddUser.
        UserMapper user = sqLiteHandler.findUserOne();
        if (user == null) {
            tabHost.setCurrentTabByTag(USER_TAG);
        }
        tabHost.getTabWidget().setEnabled(user != null);

        adSlot = (TextView) findViewById(R.id.adSlot);
        adSlot.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                buyInApp();
            }
        });

        chatBtn = (Button) findViewById(R.id.chatBtn);
        chatBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(MainActivity.this, SimpleChatMainActivity.class));
            }
        });
    }

    private void addTab(FragmentTransaction ft, String tag, int labelId, Fragment fragment) {
        tabHost.addTab(tabHost.newTabSpec(tag).setIndicator(getString(labelId)), fragment.getClass(), fragment.getArguments());
        ft.add(R.id.mainContent, fragment, tag);
        ft.detach(fragment);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The ad slot is shown unless the ad-removal purchase is owned.
        isBuyInApp();
    }

    @Override
    protected void onDestroy() {
        inAppService.unbind();
        super.onDestroy();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (requestCode == UserFragment.REQ_CODE_SELECT_IMAGE) {
            if (resultCode == RESULT_OK && data != null) {
                saveProfileImage(data.getData());
            }
        } else if (requestCode == InAppService.IN_APP_REQUEST_CODE) {
            if (data != null && inAppService.result(resultCode, data)) {
                onHideAd();
            }
        } else if (requestCode == ALARM_REQUEST_CODE) {
            if (resultCode == RESULT_OK && data != null && data.getStringExtra("startTimerType") != null) {
                // The timer screen must have its view before a timer can start on it.
                tabHost.setCurrentTabByTag(TIMER_TAG);
                getSupportFragmentManager().executePendingTransactions();
                getTimerFragment().onTimerStartInteraction(TimerType.valueOf(data.getStringExtra("startTimerType")), new Date());
            }
        }
    }

    /**
     * Copies the picked image to the app's files folder and stores that path as the user's image.
     */
    private void saveProfileImage(Uri uri) {
        Bitmap bitmap = null;
        try {
            InputStream in = getContentResolver().openInputStream(uri);
            bitmap = BitmapFactory.decodeStream(in);
            in.close();
        } catch (IOException e) {
            Log.e("PROFILE_IMAGE", "" + e.getMessage());
        }
        if (bitmap == null) return;

        String path = FileUtils.save(bitmap, getFilesDir().getAbsolutePath(), UserFragment.PROFILE_IMAGE_NAME);
        if (path == null) return;

        UserMapper user = sqLiteHandler.findUserOne();
        if (user == null) {
            user = new UserMapper();
        }
        user.setImage(path);
        sqLiteHandler.insertUser(user);
        onAddUser(user);
        refresh(USER_TAG);
    }

    private TimerFragment getTimerFragment() {
        return (TimerFragment) getSupportFragmentManager().findFragmentByTag(TIMER_TAG);
    }

    private ChartTabFragment getChartTabFragment() {
        return (ChartTabFragment) getSupportFragmentManager().findFragmentByTag(CHART_TAG);
    }

    /**
     * Rebuilds a screen from the database by re-creating its view. A screen whose tab is not open
     * has no view and is rebuilt anyway when its tab is opened.
     */
    private void refresh(String tag) {
        Fragment fragment = getSupportFragmentManager().findFragmentByTag(tag);
        if (fragment != null && fragment.getView() != null) {
            getSupportFragmentManager().beginTransaction().detach(fragment).attach(fragment).commit();
        }
    }

    private void dismissDialog(String tag) {
        DialogFragment dialog = (DialogFragment) getSupportFragmentManager().findFragmentByTag(tag);
        if (dialog != null) {
            dialog.dismiss();
        }
    }

    private void startAlarmActivity(Integer timerId) {
        Intent intent = new Intent(this, AlarmActivity.class);
        if (timerId != null) {
            intent.putExtra("timerId", timerId.intValue());
        }
        startActivityForResult(intent, ALARM_REQUEST_CODE);
    }

    /**
     * Finishes the option timer with the type's default amount.
     */
    @Override
    public void onButtonInteraction(TimerType timerType) {
        if (optionTimer != null) {
            optionTimer.complete(timerType, false);
            optionTimer = null;
        }
        dismissDialog(OPTION_TAG);
    }

    /**
     * Called by the milk and pump dialogs with the chosen type and amount (the second argument is
     * the amount). The flag is the one handed to PumpOptionFragment and is not needed here.
     */
    @Override
    public void onButtonInteraction(TimerType timerType, Integer quantity, boolean isFirst) {
        if (optionTimer != null) {
            optionTimer.complete(timerType, quantity, false);
            optionTimer = null;
        }
        dismissDialog(OPTION_TAG);
    }

    @Override
    public void onRefreshData(FragmentType fragmentType, boolean always) {
        switch (fragmentType) {
            case CHART:
                refresh(CHART_TAG);
                break;
            case GROW:
                refresh(GROW_TAG);
                break;
            case CALENDAR:
                refresh(CALENDAR_TAG);
                break;
        }
    }

    @Override
    public void onGrowListInteraction(GrowFragment growFragment) {
        GrowListFragment.newInstance(null, null, growFragment).show(getSupportFragmentManager(), GROW_LIST_TAG);
    }

    @Override
    public void onTimerListInteraction(TimerFragment timerFragment) {
        TimerListFragment.newInstance(null, null, timerFragment).show(getSupportFragmentManager(), TIMER_LIST_TAG);
    }

    @Override
    public void onTimerUpdateInteraction(Integer timerId) {
        TimerListFragment listFragment = (TimerListFragment) getSupportFragmentManager().findFragmentByTag(TIMER_LIST_TAG);
        TimerUpdateFragment.newInstance(timerId, listFragment).show(getSupportFragmentManager(), TIMER_UPDATE_TAG);
    }

    /**
     * A null id means no record was selected in the growth list.
     */
    @Override
    public void onGrowUpdateInteraction(Integer growId) {
        if (growId == null) {
            onToastInteraction(getString(R.string.main_grow_select_msg));
            return;
        }
        GrowListFragment listFragment = (GrowListFragment) getSupportFragmentManager().findFragmentByTag(GROW_LIST_TAG);
        GrowUpdateFragment.newInstance(growId, listFragment).show(getSupportFragmentManager(), GROW_UPDATE_TAG);
    }

    /**
     * Opens the amount dialog for a running milk or pump timer, prefilled from the last stored
     * record of that type, or the type's default when there is none. The milk dialog also starts
     * on the milk type of that record.
     */
    @Override
    public void onOptionInteraction(Timer timer, boolean isStartAlarm) {
        optionTimer = timer;
        TimerType timerType = timer.getTimerType();
        // "like" matching: MILK finds the last POWDER_MILK, FEED_MILK or FOOD_MILK record.
        TimerMapper last = sqLiteHandler.findTimerOneByType(timerType.toString());

        if (timer instanceof Pump) {
            String quantity = String.valueOf(last != null ? TimerService.getQuantityMinusRemainder(last) : timerType.getDefaultQuantity());
            PumpOptionFragment.newInstance(timerType.getName(this), quantity, isStartAlarm).show(getSupportFragmentManager(), OPTION_TAG);
        } else {
            TimerType milkType = last != null ? last.getType() : TimerType.POWDER_MILK;
            String quantity = String.valueOf(last != null ? TimerService.getQuantityMinusRemainder(last) : milkType.getDefaultQuantity());
            MilkOptionFragment.newInstance(milkType.toString(), quantity).show(getSupportFragmentManager(), OPTION_TAG);
        }
    }

    @Override
    public void onShowLastTimer() {
        TimerFragment timerFragment = getTimerFragment();
        if (timerFragment != null && timerFragment.getView() != null) {
            timerFragment.onShowLastTimer(null);
        }
    }

    @Override
    public void onHideAd() {
        adSlot.setVisibility(View.GONE);
    }

    @Override
    public void onShowAd() {
        adSlot.setVisibility(View.VISIBLE);
    }

    @Override
    public void onMemoAddInteraction() {
        MemoAddFragment.newInstance().show(getSupportFragmentManager(), MEMO_ADD_TAG);
    }

    /**
     * A user row now exists, so the screens that need one are unlocked.
     */
    @Override
    public void onAddUser(UserMapper userInfo) {
        tabHost.getTabWidget().setEnabled(true);
    }

    @Override
    public void onAlarmSaveInteraction(Integer timerId) {
        startAlarmActivity(timerId);
    }

    /**
     * From the records list (isId true) the memo dialog refreshes the open list when it saves.
     */
    @Override
    public void onMemoSaveInteraction(Integer timerId, boolean isId) {
        TimerListFragment listFragment = null;
        if (isId) {
            listFragment = (TimerListFragment) getSupportFragmentManager().findFragmentByTag(TIMER_LIST_TAG);
        }
        MemoOptionFragment.newInstance(timerId, null, listFragment).show(getSupportFragmentManager(), MEMO_OPTION_TAG);
    }

    @Override
    public void onStartAlarmActivity(Integer id) {
        startAlarmActivity(id);
    }

    /**
     * ChartTabFragment has no way to pick one of its chart tabs, so the type is not used: the
     * chart screen opens on that day's line chart.
     */
    @Override
    public void onLineChartInteraction(TimerType timerType, String date) {
        onChangeDate(date, DateType.DAY.toString(), ChartType.LINE.toString());
        tabHost.setCurrentTabByTag(CHART_TAG);
    }

    /**
     * The chart fragments send the date, the DateType name and the ChartType name.
     */
    @Override
    public void onChangeDate(String date, String dateType, String chartType) {
        ChartTabFragment chartTabFragment = getChartTabFragment();
        chartTabFragment.setDate(date);
        chartTabFragment.setDateType(dateType);
        chartTabFragment.setChartType(chartType);
        refresh(CHART_TAG);
    }

    @Override
    public void onToastInteraction(String msg) {
        Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onFragmentInteraction(Uri uri) {
        // No fragment sends this.
    }

    @Override
    public void onToastInteraction(String msg, int length) {
        Toast.makeText(this, msg, length).show();
    }

    @Override
    public void onTimerAddInteraction(TimerFragment timerFragment) {
        TimerAddOptionFragment.newInstance(null, null, timerFragment).show(getSupportFragmentManager(), TIMER_ADD_TAG);
    }

    @Override
    public void queryInApp() {
        inAppService.queryInapp();
    }

    /**
     * InAppService only buys once the price has been queried.
     */
    @Override
    public void buyInApp() {
        queryInApp();
        try {
            inAppService.buyInApp();
        } catch (RemoteException | IntentSender.SendIntentException e) {
            Log.e("IN_APP_BUY_ERROR", "" + e.getMessage());
        }
    }

    @Override
    public void isBuyInApp() {
        if (inAppService.findBuy()) {
            onHideAd();
        } else {
            onShowAd();
        }
    }

    /**
     * A tapped calendar event is a memo: its id is the memo id.
     */
    @Override
    public void onEventSelected(CalendarEvent event) {
        Integer memoId = (int) ((DrawableCalendarEvent) event).getId();
        MemoOptionFragment.newInstance(null, memoId, null).show(getSupportFragmentManager(), MEMO_OPTION_TAG);
    }
}
