/*
 * Turns Wi-Fi P2P system broadcasts into calls on a DirectActionListener. Register it with the
 * filter from getIntentFilter so it receives the four actions it handles. onReceive first maps the
 * action string to an event number from 0 to 3, then dispatches on it. State changes report
 * enabled or disabled; peer and connection changes ask the WifiP2pManager over the stored channel
 * for fresh data and hand the result to the listener asynchronously; device changes pass the
 * device straight through.
 */
package com.zendabex.codebook.communication.broadcast;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.NetworkInfo;
import android.net.wifi.p2p.WifiP2pDevice;
import android.net.wifi.p2p.WifiP2pDeviceList;
import android.net.wifi.p2p.WifiP2pInfo;
import android.net.wifi.p2p.WifiP2pManager;
import android.util.Log;

import com.zendabex.codebook.communication.callback.DirectActionListener;

import java.util.ArrayList;
import java.util.List;

public class DirectBroadcastReceiver extends BroadcastReceiver {
    private static final String TAG = "DirectBroadcastReceiver";
    private WifiP2pManager mWifiP2pManager;
    private WifiP2pManager.Channel mChannel;
    private DirectActionListener mDirectActionListener;
    //IntentFilter()：用于接收广播，但是本身无法发送送广播：添加广播事件类型
    //其中”Filte“注意本身无法送送广播
    public static IntentFilter getIntentFilter() {
        // Covers the same four actions the switch in onReceive recognises; an action added here
        // without a matching case would be received and ignored.
        IntentFilter intentFilter = new IntentFilter();
        //WIFI P2P已禁用或启用时
        intentFilter.addAction(WifiP2pManager.WIFI_P2P_STATE_CHANGED_ACTION);
        //当发现（检索）Peers（其他Wifi p2p设备）列表发生更改时
        intentFilter.addAction(WifiP2pManager.WIFI_P2P_PEERS_CHANGED_ACTION);
        //当wifi p2p网络连接状态发生更改时
        intentFilter.addAction(WifiP2pManager.WIFI_P2P_CONNECTION_CHANGED_ACTION);
        //当设备详细信息配置文件更改时（在wifi P2P启用目标设备时发送）
        intentFilter.addAction(WifiP2pManager.WIFI_P2P_THIS_DEVICE_CHANGED_ACTION);
        return intentFilter;
    }

    /**
     * The manager and channel are used only for the follow-up peer and connection queries; the
     * listener receives every result and is called without a null check.
     */
    public DirectBroadcastReceiver(WifiP2pManager manager, WifiP2pManager.Channel channel,
                                   DirectActionListener directActionListener) {
        mWifiP2pManager = manager;
        mChannel = channel;
        mDirectActionListener = directActionListener;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if (action == null) {
            return;
        }
        //用于监听
        int event = -1;
        switch (action) {
            case WifiP2pManager.WIFI_P2P_STATE_CHANGED_ACTION:
                event = 0;
                break;
            case WifiP2pManager.WIFI_P2P_PEERS_CHANGED_ACTION:
                event = 1;
                break;
            case WifiP2pManager.WIFI_P2P_CONNECTION_CHANGED_ACTION:
                event = 2;
                break;
            case WifiP2pManager.WIFI_P2P_THIS_DEVICE_CHANGED_ACTION:
                event = 3;
                break;
        }
        switch (event) {
            case 0://Wifi P2P已禁用或启用时
                // -100 is returned when the extra is absent; any value other than
                // WIFI_P2P_STATE_ENABLED, including that default, is handled as disabled.
                int state = intent.getIntExtra(WifiP2pManager.EXTRA_WIFI_STATE, -100);
                if (state == WifiP2pManager.WIFI_P2P_STATE_ENABLED) {
                    mDirectActionListener.wifiP2pEnabled(true);
                } else {
                    mDirectActionListener.wifiP2pEnabled(false);
                    // A fresh empty list tells the listener no peers are reachable once P2P is
                    // off.
                    List<WifiP2pDevice> lst = new ArrayList<>();
                    mDirectActionListener.onPeersAvailable(lst);
                }
                break;
            case 1://当发现（检索）Peers（其他Wifi p2p设备）列表发生更改时
                // 请求P2P对等列表
                mWifiP2pManager.requestPeers(mChannel, new WifiP2pManager.PeerListListener() {
                    @Override
                    public void onPeersAvailable(WifiP2pDeviceList peers) {
                        mDirectActionListener.onPeersAvailable(peers.getDeviceList());
                    }
                });
                break;
            case 2://wifi p2p网络连接状态发生更改时
                // 对等通信配置请求通道连接信息
                NetworkInfo networkInfo = intent.getParcelableExtra(WifiP2pManager.EXTRA_NETWORK_INFO);
                // A missing extra and a network that is not connected both take the disconnection
                // path.
                if (networkInfo != null && networkInfo.isConnected()) {
                    mWifiP2pManager.requestConnectionInfo(mChannel, new WifiP2pManager.ConnectionInfoListener() {
                        @Override
                        public void onConnectionInfoAvailable(WifiP2pInfo info) {
                            mDirectActionListener.onConnectionInfoAvailable(info);
                        }
                    });
                    Log.e(TAG, "已连接p2p设备");
                } else {
                    mDirectActionListener.onDisconnection();
                    Log.e(TAG, "与p2p设备已断开连接");
                }
                break;
            case 3://设备详细信息配置文件更改时（在wifi P2P启用目标设备时发送）
                // Passed through unchecked, so the listener can get null if the intent lacks the
                // device extra.
                WifiP2pDevice wifiP2pDevice = intent.getParcelableExtra(WifiP2pManager.EXTRA_WIFI_P2P_DEVICE);
                mDirectActionListener.onSelfDeviceAvailable(wifiP2pDevice);
                break;

        }
    }
}
