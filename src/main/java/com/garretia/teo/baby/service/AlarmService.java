/*
 * Runs in the background, driven by intents, to start or stop an alarm. An intent whose "on" extra
 * is true rings the default alarm sound or vibrates, depending on the ringer mode, and posts a
 * notification that opens MainActivity. An intent with "on" set to false stops the sound and the
 * vibration. onCreate creates the notification channel and moves the service to the foreground
 * before any intent is handled. The ringtone and the vibrator are kept in static fields, so a
 * later stop intent can reach what an earlier start intent began.
 */
package com.garretia.teo.baby.service;

import android.app.IntentService;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Intent;
import android.media.AudioManager;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.Vibrator;
import android.support.annotation.RequiresApi;
import android.support.v4.app.NotificationCompat;

import com.garretia.teo.baby.MainActivity;
import com.garretia.teo.baby.R;

public class AlarmService extends IntentService {

    /**
     * Static because an IntentService stops itself once its queue is empty; the instance that
     * handles the stop intent may not be the one that started the sound.
     */
    private static Ringtone ringtone;
    private static Vibrator vibrator;
    private NotificationManager alarmNotificationManager;

    public AlarmService(){
        super("AlarmService");
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // From API 26 the system drops a notification whose channel does not exist, whatever the
        // target SDK, so the channel that both notifications use is created first.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            ((NotificationManager) getSystemService(NOTIFICATION_SERVICE)).createNotificationChannel(new NotificationChannel("TIMER_ALARM_CHANNEL", getString(R.string.alarm_name), NotificationManager.IMPORTANCE_DEFAULT));
        }
        // Foreground notification id 1 is kept apart from the alarm notification id 0, so posting
        // an alarm never replaces the foreground notification.
        startForeground(1, new NotificationCompat.Builder(this, "TIMER_ALARM_CHANNEL")
                .setContentTitle(getString(R.string.app_name))
                .setSmallIcon(R.drawable.ic_baby_bottle_outline_small)
                .build());
    }

    @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN)
    @Override
    public void onHandleIntent(Intent intent) {

        // The extra defaults to true, so an intent without it starts the alarm; only an explicit
        // false stops it.
        if(intent.getBooleanExtra("on", true)) {
            int notificationIcon = intent.getIntExtra("icon", 0);
            // An icon of 0, whether passed or missing, falls back to the app's small bottle icon.
            if(notificationIcon == 0) {
                notificationIcon = R.drawable.ic_baby_bottle_outline_small;
            }
            playRing();
            sendNotification(notificationIcon);
        } else {
            stopRing();
        }
    }

    @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN)
    private void sendNotification(int icon) {

        alarmNotificationManager = (NotificationManager) this.getSystemService(NOTIFICATION_SERVICE);
        // FLAG_CANCEL_CURRENT drops any earlier pending intent with request code 0 before making a
        // new one that opens MainActivity.
        PendingIntent contentIntent = PendingIntent.getActivity(this, 0, new Intent(this, MainActivity.class), PendingIntent.FLAG_CANCEL_CURRENT);
        NotificationCompat.Builder alamBuilder = new NotificationCompat.Builder(this, "TIMER_ALARM_CHANNEL")
                .setContentTitle(getString(R.string.app_name))
                .setSmallIcon(icon)
                .setContentText(getString(R.string.alarm_name))
                .setAutoCancel(true);


        alamBuilder.setContentIntent(contentIntent);

        // The fixed id 0 makes each new alarm replace the previous one; with auto-cancel, a tap
        // both opens the app and dismisses it.
        alarmNotificationManager.notify(0, alamBuilder.build());
    }


    private void playRing() {
        AudioManager audioManager = (AudioManager) getSystemService(AUDIO_SERVICE);
        // Vibrate mode only vibrates and normal mode only rings; in silent mode the alarm makes
        // neither sound nor vibration.
        if (audioManager.getRingerMode() == AudioManager.RINGER_MODE_VIBRATE) {
            vibrator = (Vibrator) getSystemService(VIBRATOR_SERVICE);
            //Start without a delay
            long[] pattern = {0, 500, 200, 400, 100};
            // The '2' here repeats the vibration pattern from index 2
            vibrator.vibrate(pattern, 2);
        }

        if (audioManager.getRingerMode() == AudioManager.RINGER_MODE_NORMAL) {
            Uri notification = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_ALARM);
            // If no default alarm sound is set, the default notification sound is used instead.
            if (notification == null) {
                notification = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
            }
            ringtone = RingtoneManager.getRingtone(getApplicationContext(), notification);
            if(ringtone != null) {
                ringtone.play();
            }
        }
    }


    private void stopRing() {
        // The ringtone is stopped only if it is still playing.
        if(ringtone != null && ringtone.isPlaying()) {
            ringtone.stop();
        }

        // Cancelling is done even if this service did not start the vibration, as long as a
        // vibrator was stored earlier.
        if(vibrator != null) {
            vibrator.cancel();
        }
    }

}
