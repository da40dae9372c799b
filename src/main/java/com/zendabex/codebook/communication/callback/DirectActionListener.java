/*
 * Callback contract for reporting Wi-Fi P2P enabled state, the peer list, connection info,
 * disconnection and the local device. P2pFileActivity implements it, and its subclasses fill in
 * the peer and connection parts.
 */
package com.zendabex.codebook.communication.callback;

import android.net.wifi.p2p.WifiP2pDevice;
import android.net.wifi.p2p.WifiP2pInfo;

import java.util.Collection;

/**
 * Wi-Fi P2P 状态回调，由 DirectBroadcastReceiver 调用
 */
public interface DirectActionListener {

    void wifiP2pEnabled(boolean enabled);

    void onPeersAvailable(Collection<WifiP2pDevice> wifiP2pDeviceList);

    void onConnectionInfoAvailable(WifiP2pInfo wifiP2pInfo);

    void onDisconnection();

    void onSelfDeviceAvailable(WifiP2pDevice wifiP2pDevice);
}
