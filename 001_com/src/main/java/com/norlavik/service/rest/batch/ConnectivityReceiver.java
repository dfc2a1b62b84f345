package com.norlavik.service.rest.batch;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;

/**
 * Declared in the manifest, disabled, for android.net.conn.CONNECTIVITY_CHANGE. While enabled (queued
 * requests could not be sent) it hands the queue to RestBatchService once the network is back.
 */
public class ConnectivityReceiver extends BroadcastReceiver {

    public static void setEnabled(Context context, boolean enabled) {
        context.getPackageManager().setComponentEnabledSetting(new ComponentName(context, ConnectivityReceiver.class),
                enabled ? PackageManager.COMPONENT_ENABLED_STATE_ENABLED : PackageManager.COMPONENT_ENABLED_STATE_DISABLED,
                PackageManager.DONT_KILL_APP);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (!intent.getBooleanExtra(ConnectivityManager.EXTRA_NO_CONNECTIVITY, false)) {
            context.startService(new Intent(context, RestBatchService.class));
        }
    }
}
