package com.calrerel.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.calrerel.common.MyApplication;
import com.calrerel.utils.NetStateUtils;

/**
 * Registered by MainActivity for the connectivity, Wi-Fi and ethernet broadcasts; on each one it
 * samples the network again into MyApplication.isNet.
 */
public class NetBroadcastReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        MyApplication.isNet = NetStateUtils.isNetworkConnected(context);
    }
}
