/*
 * Holds at most one static client connection. startClient drops any existing connection, connects
 * on a new thread with a 10 second timeout, stores the new TcpConnection, posts
 * MessageClientSuccess and then blocks in readLoop on that same thread. sendTcpMessage forwards
 * text to the stored connection, or logs and drops it when there is none. Both methods synchronize
 * on the class, as does the assignment made inside the thread.
 */
package com.zendabex.codebook.tcpconnect;

import android.util.Log;

import org.greenrobot.eventbus.EventBus;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Socket;

/**
 * 接收端：连接发送端，连上后发 MessageClientSuccess，收到的消息发 MessageClient
 */
public class TcpClient {
    private static final String TAG = TcpClient.class.getSimpleName();

    /**
     * Null until a connect succeeds, and cleared or replaced only by a later startClient call.
     */
    private static TcpConnection connection;

    public static synchronized void startClient(final String ip, final int port) {
        if (connection != null) {
            connection.close();
            connection = null;
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                Socket socket = new Socket();
                try {
                    socket.connect(new InetSocketAddress(ip, port), 10000);
                } catch (IOException e) {
                    Log.e(TAG, "连接发送端失败------" + ip + ":" + port + " " + e);
                    try {
                        socket.close();
                    } catch (IOException ignored) {
                    }
                    // On failure nothing is posted, and connection stays null from the earlier
                    // reset.
                    return;
                }
                TcpConnection conn = new TcpConnection(socket, false);
                synchronized (TcpClient.class) {
                    connection = conn;
                }
                EventBus.getDefault().post(new MessageClientSuccess());
                // Blocks this thread until the socket closes.
                conn.readLoop();
            }
        }).start();
    }

    public static synchronized void sendTcpMessage(String msg) {
        if (connection == null) {
            Log.e(TAG, "未连接，无法发送");
            return;
        }
        connection.send(msg);
    }
}
