package com.android.deskclock;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import yo.alarm.lib.ModelLoader;

/** Brings the alarms back after a boot: loads the model through the host's loader. */
public class AlarmInitReceiver extends BroadcastReceiver {
    public static ModelLoader modelLoader;

    @Override
    public void onReceive(Context context, Intent intent) {
        modelLoader.load(() -> {
        });
    }
}
