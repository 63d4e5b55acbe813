/*
 * Drives the alarm flow end to end under Robolectric: a stored user and feed record, MainActivity
 * opening AlarmActivity for a result, the alarm written to the user's meta row and armed in
 * AlarmManager, then AlarmService posting a notification or vibrating. Each test starts from the
 * empty user that user() inserts. The helpers read back the database and the shadow alarm manager,
 * so assertions check stored state and not only the screen. Robolectric only records activity and
 * service starts, so alarmStartedBy and runStartedAlarmService replay those starts the way the
 * system would.
 */
package com.garretia.teo.baby;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.os.Looper;
import android.os.Vibrator;
import android.support.v4.app.DialogFragment;
import android.widget.ListView;
import android.widget.TimePicker;

import com.garretia.teo.baby.repository.TimerSQLiteHandler;
import com.garretia.teo.baby.repository.mapper.TimerMapper;
import com.garretia.teo.baby.repository.mapper.UserMapper;
import com.garretia.teo.baby.repository.mapper.UserMetaMapper;
import com.garretia.teo.baby.repository.type.ActiveType;
import com.garretia.teo.baby.repository.type.TimerType;
import com.garretia.teo.baby.service.AlarmService;

import org.joda.time.DateTime;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlarmManager;

@RunWith(RobolectricTestRunner.class)
public class AlarmTest {

    /**
     * Robolectric's application, whose alarm, notification, audio and vibrator services are
     * shadows the tests can inspect.
     */
    private final Application app = RuntimeEnvironment.getApplication();
    private TimerSQLiteHandler db;

    @Before
    public void user() {
        // Runs before each test; MainActivity and AlarmActivity read this user, and meta() reads
        // its meta row back.
        db = TimerSQLiteHandler.open(app);
        db.insertUser(new UserMapper());
    }

    /**
     * A LEFT_FEED record one minute long (60000 ms) starting at start; the new row id is narrowed
     * to int so it can be compared with the int alarm timer id kept in meta.
     */
    private int record(DateTime start) {
        return (int) db.insertTimer(new TimerMapper(null, TimerType.LEFT_FEED, 60000L, 10, start.toDate(), start.plusMinutes(1).toDate(), null, 0, ""));
    }

    private UserMetaMapper meta() {
        // Reads the user again on each call so assertions see what the activities saved, not a
        // copy from before.
        return db.findUserOne().getMetaMapper();
    }

    private ShadowAlarmManager alarms() {
        return shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
    }

    private MainActivity main() {
        // setup() runs create, start and resume; the idle that follows runs posted main-looper
        // work, so any activity start MainActivity posts is recorded before alarmStartedBy looks
        // for it.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return main;
    }

    /** Opens the AlarmActivity that MainActivity started for result, as the system would. */
    private AlarmActivity alarmStartedBy(MainActivity main) {
        // Takes the oldest recorded start-for-result; the request code check ties it to the code
        // MainActivity handles when the result comes back.
        ShadowActivity.IntentForResult started = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(MainActivity.ALARM_REQUEST_CODE, started.requestCode);
        assertEquals(AlarmActivity.class.getName(), started.intent.getComponent().getClassName());
        // Built with the recorded intent so extras such as timerId reach AlarmActivity.
        return Robolectric.buildActivity(AlarmActivity.class, started.intent).setup().get();
    }

    /** Runs the AlarmService start that is waiting, with the intent it was started with. */
    private AlarmService runStartedAlarmService() {
        Intent intent;
        // Skips services started before AlarmService; an intent without a component never matches,
        // and the non-null assert fails the test once the queue runs out.
        do {
            intent = shadowOf(app).getNextStartedService();
            assertNotNull("AlarmService was not started", intent);
        } while (!AlarmService.class.getName().equals(intent.getComponent() == null ? null : intent.getComponent().getClassName()));
        // create() then handleIntent() runs the service's work synchronously with that intent.
        return Robolectric.buildIntentService(AlarmService.class, intent).create().handleIntent().get();
    }

    @Test
    public void alarmSavedFromLastActionIsArmedStoredAndPostsNotificationWhenDue() {
        // Starting ten minutes back puts the default alarm, start plus 30 minutes, 20 minutes in
        // the future.
        DateTime start = DateTime.now().minusMinutes(10);
        int timerId = record(start);
        MainActivity main = main();
        main.findViewById(R.id.alarm).performClick();
        AlarmActivity alarm = alarmStartedBy(main);

        TimePicker picker = alarm.findViewById(R.id.alarmTimePicker);
        assertEquals(start.plusMinutes(30).getMinuteOfHour(), picker.getMinute());
        // Each plus or minus step moves 30 minutes: the default start+30 goes to +60, then +90,
        // then back to +60, which the next asserts and an alarm term of 60 confirm.
        alarm.findViewById(R.id.alarmPlus).performClick();
        alarm.findViewById(R.id.alarmPlus).performClick();
        alarm.findViewById(R.id.alarmMinus).performClick();
        DateTime due = start.plusMinutes(60);
        assertEquals(due.getHourOfDay(), picker.getHour());
        assertEquals(due.getMinuteOfHour(), picker.getMinute());
        alarm.findViewById(R.id.alarmOk).performClick();

        UserMetaMapper meta = meta();
        assertEquals(due.getMinuteOfHour(), new DateTime(meta.getAlarmTime()).getMinuteOfHour());
        assertEquals("LEFT_FEED", meta.getAlarmTimerType());
        assertEquals(timerId, meta.getAlarmTimerId());
        assertEquals(60, meta.getAlarmTerm());
        ShadowAlarmManager.ScheduledAlarm scheduled = alarms().peekNextScheduledAlarm();
        // The armed alarm fires at exactly the stored alarm time in milliseconds.
        assertEquals(meta.getAlarmTime(), scheduled.triggerAtTime);

        // Firing delivers the alarm's pending intent; idling lets what it triggers start
        // AlarmService, which the next helper then runs.
        alarms().fireAlarm(scheduled);
        shadowOf(Looper.getMainLooper()).idle();
        AlarmService service = runStartedAlarmService();
        NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // The foreground notification, too, needs a channel and an icon, or the start is refused.
        Notification foreground = shadowOf(service).getLastForegroundNotification();
        assertNotNull(foreground.getSmallIcon());
        assertNotNull(notifications.getNotificationChannel(foreground.getChannelId()));
        // The alarm notification is expected under id 0.
        Notification notification = shadowOf(notifications).getNotification(0);
        assertEquals(app.getString(R.string.alarm_name), notification.extras.getString(Notification.EXTRA_TEXT));
        // From API 26 the system drops a notification whose channel does not exist (the shadow does not check).
        assertNotNull(notifications.getNotificationChannel(notification.getChannelId()));
        // Tapping the notification must open MainActivity.
        assertEquals(MainActivity.class.getName(), shadowOf(notification.contentIntent).getSavedIntent().getComponent().getClassName());
    }

    @Test
    public void pastAlarmOpensReadyScreenAndPlayStartsChosenTimer() {
        UserMapper user = db.findUserOne();
        UserMetaMapper meta = user.getMetaMapper();
        // An alarm time one minute in the past with RIGHT_FEED as its type, written back through
        // insertUser.
        meta.setAlarmTime(DateTime.now().minusMinutes(1).getMillis());
        meta.setAlarmTimerType("RIGHT_FEED");
        user.setMetaMapper(meta);
        db.insertUser(user);

        MainActivity main = main();
        // No click here: MainActivity opens AlarmActivity by itself because the stored alarm is
        // already due.
        AlarmActivity alarm = alarmStartedBy(main);
        assertTrue(alarm.findViewById(R.id.play).isEnabled());
        assertFalse(alarm.findViewById(R.id.alarmOk).isEnabled());
        alarm.findViewById(R.id.play).performClick();

        assertTrue(alarm.isFinishing());
        // Robolectric does not deliver results, so AlarmActivity's result code and intent are
        // handed to MainActivity by hand; the timer start and the cleared alarm time checked below
        // follow from it.
        shadowOf(main).receiveResult(alarm.getIntent(), shadowOf(alarm).getResultCode(), shadowOf(alarm).getResultIntent());
        assertEquals(TimerType.RIGHT_FEED, db.findActiveTimerOne(ActiveType.ACTIVE).getTimerType());
        assertEquals(0L, meta().getAlarmTime());
    }

    @Test
    public void deleteFromRecordsListAlarmCancelsItAndClearsMeta() {
        int timerId = record(DateTime.now());
        MainActivity main = main();
        main.findViewById(R.id.listTimer).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        DialogFragment list = (DialogFragment) main.getSupportFragmentManager().findFragmentByTag("timerList");
        ListView rows = list.getView().findViewById(R.id.timerListView);
        // Row position 1 selects the inserted record, as the timerId check below confirms.
        rows.getAdapter().getView(1, null, rows).performClick();
        list.getView().findViewById(R.id.alarmBtn).performClick();
        AlarmActivity alarm = alarmStartedBy(main);
        assertEquals(timerId, alarm.getIntent().getIntExtra("timerId", 0));

        alarm.findViewById(R.id.alarmOk).performClick();
        // OK arms exactly one alarm; delete must cancel it, reset the stored time to 0 and finish
        // the screen.
        assertEquals(1, alarms().getScheduledAlarms().size());
        alarm.findViewById(R.id.delete).performClick();

        assertTrue(alarms().getScheduledAlarms().isEmpty());
        assertEquals(0L, meta().getAlarmTime());
        assertTrue(alarm.isFinishing());
    }

    @Test
    public void silentRingerModeVibratesUntilStopped() {
        ((AudioManager) app.getSystemService(Context.AUDIO_SERVICE)).setRingerMode(AudioManager.RINGER_MODE_VIBRATE);
        Vibrator vibrator = (Vibrator) app.getSystemService(Context.VIBRATOR_SERVICE);
        // An intent without an "on" extra starts the vibration; one with "on" set to false stops
        // it.
        Robolectric.buildIntentService(AlarmService.class, new Intent(app, AlarmService.class)).create().handleIntent();
        assertTrue(shadowOf(vibrator).isVibrating());

        Robolectric.buildIntentService(AlarmService.class, new Intent(app, AlarmService.class).putExtra("on", false)).create().handleIntent();
        assertFalse(shadowOf(vibrator).isVibrating());
    }
}
