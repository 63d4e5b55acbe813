package com.garretia.teo.baby.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.garretia.teo.baby.service.AlarmService;

/**
 * Receives the broadcast AlarmActivity arms with AlarmManager and starts AlarmService, which rings
 * or vibrates and posts the notification. "on" is forwarded with the default AlarmService uses.
 */
public class AlarmReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        Intent serviceIntent = new Intent(context, AlarmService.class);
        serviceIntent.putExtra("on", intent.getBooleanExtra("on", true));
        context.startService(serviceIntent);
    }
}
