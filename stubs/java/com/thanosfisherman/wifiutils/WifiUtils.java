// Stand-in for the WifiUtils library (no served version has these calls), through WifiManager:
// connectWith saves and enables the network, then reports true once the phone is connected to it,
// or false when the timeout passes; scanWifi starts a scan and hands on its results.
package com.thanosfisherman.wifiutils;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiManager;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import java.util.List;

public class WifiUtils {

    public interface ConnectionListener {
        void onResult(boolean connected);
    }

    public interface ScanListener {
        void onScanResults(List<ScanResult> results);
    }

    private final Context context;
    private final WifiManager wifiManager;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private String ssid, password;
    private long timeout;
    private ConnectionListener connectionListener;
    private ScanListener scanListener;

    private WifiUtils(Context context) {
        this.context = context;
        wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
    }

    public static WifiUtils withContext(Context context) {
        return new WifiUtils(context);
    }

    public WifiUtils connectWith(String ssid, String password) {
        this.ssid = ssid;
        this.password = password;
        return this;
    }

    public WifiUtils setTimeout(long timeout) {
        this.timeout = timeout;
        return this;
    }

    public WifiUtils onConnectionResult(ConnectionListener listener) {
        connectionListener = listener;
        return this;
    }

    public WifiUtils scanWifi(ScanListener listener) {
        scanListener = listener;
        return this;
    }

    public void start() {
        if (scanListener != null) {
            context.registerReceiver(new BroadcastReceiver() {
                @Override
                public void onReceive(Context c, Intent intent) {
                    context.unregisterReceiver(this);
                    scanListener.onScanResults(wifiManager.getScanResults());
                }
            }, new IntentFilter(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION));
            wifiManager.startScan();
            return;
        }
        WifiConfiguration config = new WifiConfiguration();
        // Every network is saved with a WPA pre-shared key, so open or WEP networks are set up
        // wrongly here, unlike WifiUtils, which takes the security type from the scanned network.
        config.SSID = "\"" + ssid + "\"";
        config.preSharedKey = "\"" + password + "\"";
        wifiManager.enableNetwork(wifiManager.addNetwork(config), true);
        long end = SystemClock.uptimeMillis() + timeout;
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (connected()) {
                    connectionListener.onResult(true);
                } else if (SystemClock.uptimeMillis() >= end) {
                    connectionListener.onResult(false);
                } else {
                    handler.postDelayed(this, 500);
                }
            }
        });
    }

    private boolean connected() {
        NetworkInfo info = ((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
        return info != null && info.isConnected() && ("\"" + ssid + "\"").equals(wifiManager.getConnectionInfo().getSSID());
    }
}
