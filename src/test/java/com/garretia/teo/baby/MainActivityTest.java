/*
 * Drives the whole app through MainActivity under Robolectric, checking each main screen against
 * what lands in the database. Each test may seed the store through the shared TimerSQLiteHandler,
 * then builds the activity, switches tabs and clicks real views. After every action the paused
 * main looper is advanced, so posted work and fragment transactions run before the assertions read
 * views or the store. Dialogs are reached by fragment tag and read through their window's decor
 * view. The billing tests swap in a fake store binder to drive the ad-removal purchase.
 */
package com.garretia.teo.baby;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTabHost;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.android.vending.billing.IInAppBillingService;
import com.garretia.teo.baby.repository.TimerSQLiteHandler;
import com.garretia.teo.baby.repository.mapper.TimerMapper;
import com.garretia.teo.baby.repository.mapper.UserMapper;
import com.garretia.teo.baby.repository.type.TimerType;
import com.garretia.teo.baby.service.InAppService;
import com.garretia.teo.baby.utils.DateUtils;
import com.garretia.teo.baby.widget.GrowViewItem;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    /**
     * Opened again for each test instance. The pump test's null check on the last timer shows the
     * tests expect an empty store at the start of every test.
     */
    private final TimerSQLiteHandler db = TimerSQLiteHandler.open(RuntimeEnvironment.getApplication());

    /**
     * Advances the paused main looper by 500 ms and runs whatever became due. Without it, clicks
     * that post work or commit fragments would not have taken effect when the test reads the
     * result.
     */
    private static void idle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
    }

    /**
     * Inserting a user first lets the activity start past the first-launch profile screen. The
     * false case keeps the store empty, so the profile tab opens.
     */
    private MainActivity start(boolean withUser) {
        if (withUser) {
            UserMapper user = new UserMapper();
            user.setName("Teo");
            db.insertUser(user);
        }
        // setup() takes the activity through create, start, resume and visible, so tabs and their
        // fragments exist once the looper is idled.
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        idle();
        return activity;
    }

    /**
     * Switches the activity's tab host by tag, then idles so the tab's fragment is attached before
     * its view is read. Returns the root view of that fragment.
     */
    private static View open(MainActivity activity, String tab) {
        ((FragmentTabHost) activity.findViewById(android.R.id.tabhost)).setCurrentTabByTag(tab);
        idle();
        return activity.getSupportFragmentManager().findFragmentByTag(tab).getView();
    }

    private static View dialog(MainActivity activity, String tag) {
        // A dialog's content sits in its own window, so it is read from that window's decor view
        // rather than from the activity's view tree.
        return ((DialogFragment) activity.getSupportFragmentManager().findFragmentByTag(tag)).getDialog().getWindow().getDecorView();
    }

    private static void type(View root, int id, String text) {
        ((TextView) root.findViewById(id)).setText(text);
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    @Test
    public void firstLaunchOpensProfileAndSavingItUnlocksTimer() {
        // With no user in the store, the profile tab is current and the tab widget is disabled, so
        // no other screen can be picked.
        MainActivity activity = start(false);
        FragmentTabHost tabHost = (FragmentTabHost) activity.findViewById(android.R.id.tabhost);
        assertEquals("user", tabHost.getCurrentTabTag());
        assertFalse(tabHost.getTabWidget().isEnabled());

        View user = activity.getSupportFragmentManager().findFragmentByTag("user").getView();
        type(user, R.id.name, "Teo");
        type(user, R.id.nickname, "T");
        type(user, R.id.birthday, "2024.01.02");
        // After name, nickname and birthday are filled, OK stores the user and enables the tabs.
        // The timer tab then shows its feed button.
        user.findViewById(R.id.ok).performClick();
        idle();

        assertEquals("Teo", db.findUserOne().getName());
        assertTrue(tabHost.getTabWidget().isEnabled());
        assertNotNull(open(activity, "timer").findViewById(R.id.leftFeed));
    }

    @Test
    public void feedTimerStartedAndFinishedShowsInLastActionPanel() {
        // The first tap on left feed starts the timer and the second finishes it. About half a
        // second of looper time passes between them, yet the stored quantity is 1.
        View timer = open(start(true), "timer");
        timer.findViewById(R.id.leftFeed).performClick();
        idle();
        timer.findViewById(R.id.leftFeed).performClick();
        idle();

        TimerMapper saved = db.lastTimerOrderbyId();
        assertEquals(TimerType.LEFT_FEED, saved.getType());
        assertEquals(Integer.valueOf(1), saved.getQuantity());
        // The last-action panel shows the start time in the getDatehhmm form and a duration line
        // that opens with the left-feed label.
        assertEquals(DateUtils.getDatehhmm(saved.getStartAt()), text(timer, R.id.lastActionTime));
        assertTrue(text(timer, R.id.lastActionDuringTime).startsWith(timer.getContext().getString(R.string.list_timer_left)));
    }

    /** Sleep counts on behind a feed; a pause is left out of it, and a diaper tap moves no count. */
    @Test
    public void sleepBehindFeedKeepsItsOwnCountAndAPauseStaysOut() {
        View timer = open(start(true), "timer");
        // Trace: sleep runs 10 minutes, the long click pauses it for 30, then a tap resumes it for
        // 10 more. Left feed then runs 5 + 5 = 10 minutes, and the pee tap in between leaves that
        // count alone. Sleep keeps counting during the feed, so finishing it gives 10 + 10 + 10 =
        // 30, with the 30-minute pause left out.
        timer.findViewById(R.id.sleep).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(10));
        timer.findViewById(R.id.sleep).performLongClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(30));
        timer.findViewById(R.id.sleep).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(10));

        timer.findViewById(R.id.leftFeed).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(5));
        timer.findViewById(R.id.pee).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(5));
        timer.findViewById(R.id.leftFeed).performClick();
        idle();
        assertEquals(TimerType.LEFT_FEED, db.lastTimerOrderbyId().getType());
        assertEquals(Integer.valueOf(10), db.lastTimerOrderbyId().getQuantity());

        timer.findViewById(R.id.sleep).performClick();
        idle();
        assertEquals(TimerType.SLEEP, db.lastTimerOrderbyId().getType());
        assertEquals(Integer.valueOf(30), db.lastTimerOrderbyId().getQuantity());
    }

    @Test
    public void milkTimerFinishedThroughOptionDialogSavesTheAmount() {
        // The dialog opens on the type and amount of the last milk record.
        db.insertTimer(new TimerMapper(null, TimerType.FEED_MILK, 0L, 85, new Date(0), new Date(0), null, 0, ""));
        MainActivity activity = start(true);
        View timer = open(activity, "timer");
        // Start, then finish. Finishing a milk timer opens the "option" dialog instead of saving
        // at once.
        timer.findViewById(R.id.milk).performClick();
        idle();
        timer.findViewById(R.id.milk).performClick();
        idle();

        View option = dialog(activity, "option");
        assertEquals(TimerType.FEED_MILK.getName(activity), text(option, R.id.milkTypeText));
        assertEquals("85", text(option, R.id.milkQuantity));
        // The trailing space is deliberate: 120 must still be read as the amount.
        type(option, R.id.milkQuantity, "120 ");
        option.findViewById(R.id.milkOk).performClick();
        idle();

        TimerMapper saved = db.lastTimerOrderbyId();
        assertEquals(TimerType.FEED_MILK, saved.getType());
        assertEquals(Integer.valueOf(120), saved.getQuantity());
        // A successful save removes the dialog fragment and puts the amount in the panel's
        // duration line.
        assertNull(activity.getSupportFragmentManager().findFragmentByTag("option"));
        assertTrue(text(timer, R.id.lastActionDuringTime).contains("120"));
    }

    /** Empty amount text: plus and minus go on from the last amount, and save only toasts. */
    @Test
    public void pumpDialogStepsFromTheLastAmountAndSavesNoEmptyAmount() {
        MainActivity activity = start(true);
        View timer = open(activity, "timer");
        timer.findViewById(R.id.leftPump).performClick();
        idle();
        timer.findViewById(R.id.leftPump).performClick();
        idle();

        View option = dialog(activity, "option");
        // With no earlier pump record in the store, the dialog offers 30.
        assertEquals("30", text(option, R.id.pumpQuantity));
        type(option, R.id.pumpQuantity, "");
        // With the field blank, plus steps from the last amount: 30 + 1 = 31. Minus then steps
        // from 31 to 30.
        option.findViewById(R.id.pumpPlus).performClick();
        assertEquals("31", text(option, R.id.pumpQuantity));
        type(option, R.id.pumpQuantity, "");
        option.findViewById(R.id.pumpMinus).performClick();
        assertEquals("30", text(option, R.id.pumpQuantity));
        type(option, R.id.pumpQuantity, "");
        // Saving a blank amount only shows the number-format toast. The null check shows the pump
        // timer itself was not stored either, so finishing it saves nothing until the dialog
        // succeeds.
        option.findViewById(R.id.pumpOk).performClick();
        idle();
        assertEquals(activity.getString(R.string.timer_number_format_msg), ShadowToast.getTextOfLatestToast());
        assertNull(db.lastTimerOrderbyId());
    }

    @Test
    public void growthEntrySavedShowsInGrowthList() {
        MainActivity activity = start(true);
        // Height and weight are typed as decimal text and come back as floats, 60.5 and 6.2.
        View grow = open(activity, "grow");
        type(grow, R.id.height, "60.5");
        type(grow, R.id.weight, "6.2");
        grow.findViewById(R.id.ok).performClick();
        idle();

        // The save rebuilt the screen, so its new view holds the list button.
        activity.getSupportFragmentManager().findFragmentByTag("grow").getView().findViewById(R.id.scale).performClick();
        idle();
        ListView list = (ListView) dialog(activity, "growList").findViewById(R.id.growListView);
        // The adapter counts header rows, so the first record sits at the index equal to the
        // header count.
        GrowViewItem item = (GrowViewItem) list.getAdapter().getItem(list.getHeaderViewsCount());
        assertEquals(Float.valueOf(60.5f), item.getHeight());
        assertEquals(Float.valueOf(6.2f), item.getWeight());

        // Updating it with a height that is no number only toasts, and the dialog stays.
        list.getChildAt(list.getHeaderViewsCount()).performClick();
        dialog(activity, "growList").findViewById(R.id.listUpdateBtn).performClick();
        idle();
        View update = dialog(activity, "growUpdate");
        // A lone "." cannot be read as a number, so the stored height stays 60.5.
        type(update, R.id.height, ".");
        update.findViewById(R.id.milkOk).performClick();
        idle();
        assertEquals(activity.getString(R.string.timer_number_format_msg), ShadowToast.getTextOfLatestToast());
        assertNotNull(activity.getSupportFragmentManager().findFragmentByTag("growUpdate"));
        assertEquals(Float.valueOf(60.5f), db.findGrowOne().getHeight());
    }

    @Test
    public void chartDateChangeReachesTheChart() {
        MainActivity activity = start(true);
        open(activity, "chart");
        // The chart view is looked up again after every click, so each check reads whichever
        // line-chart view is current at that moment.
        String shown = text(chart(activity), R.id.pieChartDate);

        chart(activity).findViewById(R.id.leftArrow).performClick();
        idle();
        // Expected date: the shown yyyy.MM.dd date minus one day, formatted the same way.
        String dayBefore = DateUtils.parse(shown, "yyyy.MM.dd").minusDays(1).toString("yyyy.MM.dd");
        assertEquals(dayBefore, text(chart(activity), R.id.pieChartDate));

        // Back to the day shown before: the chart's date is shared by every chart screen.
        chart(activity).findViewById(R.id.rightArrow).performClick();
        idle();
        assertEquals(shown, text(chart(activity), R.id.pieChartDate));
    }

    /** The open line chart inside the chart screen. */
    private static View chart(MainActivity activity) {
        // The chart tab holds its own nested tab host. The current line chart is the child
        // fragment whose tag matches that host's current tab.
        Fragment chartTab = activity.getSupportFragmentManager().findFragmentByTag("chart");
        FragmentTabHost tabs = (FragmentTabHost) chartTab.getView().findViewById(android.R.id.tabhost);
        return chartTab.getChildFragmentManager().findFragmentByTag(tabs.getCurrentTabTag()).getView();
    }

    @Test
    public void purchaseWithoutStoreAnswersUnpaid() {
        // No billing service is registered for binding here, so the purchase flow has no store to
        // talk to.
        MainActivity activity = start(true);
        View ad = activity.findViewById(R.id.adSlot);
        assertEquals(View.VISIBLE, ad.getVisibility());

        ad.performClick();
        idle();
        // No intent-sender request means no buy screen was started, and the ad stays visible.
        assertNull(shadowOf(activity).getLastIntentSenderRequest());
        assertEquals(View.VISIBLE, ad.getVisibility());
    }

    @Test
    public void purchaseThroughStoreHidesTheAd() {
        // Registers the fake Store binder for the billing bind intent, so binding to the store
        // package delivers it.
        Intent bind = new Intent("com.android.vending.billing.InAppBillingService.BIND").setPackage("com.android.vending");
        shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindServiceForIntent(
                bind, new ComponentName("com.android.vending", "Billing"), new Store());
        MainActivity activity = start(true);
        View ad = activity.findViewById(R.id.adSlot);
        assertEquals(View.VISIBLE, ad.getVisibility());

        ad.performClick();
        idle();
        // A click on the ad starts the buy intent with the in-app request code. The test then
        // feeds back an OK result whose purchase data names the ad-removal product, which hides
        // the ad.
        assertEquals(InAppService.IN_APP_REQUEST_CODE, shadowOf(activity).getLastIntentSenderRequest().requestCode);
        shadowOf(activity).callOnActivityResult(InAppService.IN_APP_REQUEST_CODE, Activity.RESULT_OK,
                new Intent().putExtra("INAPP_PURCHASE_DATA", "{\"productId\":\"em_ad_remove\"}"));
        assertEquals(View.GONE, ad.getVisibility());
    }

    /** A store where the ad removal is for sale and not yet owned. */
    private static class Store extends IInAppBillingService.Stub {
        @Override
        public Bundle getSkuDetails(int apiVersion, String packageName, String type, Bundle skus) {
            Bundle b = new Bundle();
            b.putStringArrayList("DETAILS_LIST", new ArrayList<>(Arrays.asList("{\"productId\":\"em_ad_remove\",\"price\":\"$1\"}")));
            return b;
        }

        @Override
        public Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type, String payload) {
            Bundle b = new Bundle();
            b.putParcelable("BUY_INTENT", PendingIntent.getActivity(RuntimeEnvironment.getApplication(), 0, new Intent(), PendingIntent.FLAG_IMMUTABLE));
            return b;
        }

        @Override
        public Bundle getPurchases(int apiVersion, String packageName, String type, String token) {
            Bundle b = new Bundle();
            b.putStringArrayList("INAPP_PURCHASE_ITEM_LIST", new ArrayList<String>());
            b.putStringArrayList("INAPP_PURCHASE_DATA_LIST", new ArrayList<String>());
            b.putStringArrayList("INAPP_DATA_SIGNATURE_LIST", new ArrayList<String>());
            return b;
        }
    }
}
