/*
 * A background thread accepts a single peer, wraps its socket in a TcpConnection and then runs
 * that connection's read loop on the same thread until it ends. Two static fields, serverSocket
 * and connection, are shared between that worker thread and callers. Both are written under the
 * class lock. Each startServer call first tears down whatever the previous call left behind.
 * sendTcpMessage only succeeds after a peer has connected and before the next restart.
 */
package com.zendabex.codebook.tcpconnect;

import android.util.Log;

import org.greenrobot.eventbus.EventBus;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;

/**
 * 发送端：在 1024 端口等待接收端连接，连上后发 MessageServerSuccess，收到的消息发 MessageServer
 */
public class TcpServer {
    private static final String TAG = TcpServer.class.getSimpleName();
    public static final int PORT = 1024;

    private static ServerSocket serverSocket;
    private static TcpConnection connection;

    public static synchronized void startServer() {
        // Closing the previous listener and connection first releases the port, so the bind below
        // does not fail against a server from an earlier call.
        stop();
        new Thread(new Runnable() {
            @Override
            public void run() {
                ServerSocket ss = null;
                try {
                    ss = new ServerSocket();
                    // Published under the class lock so that a later startServer, through stop(),
                    // can close this socket; that makes a blocked accept() throw and ends this
                    // thread.
                    synchronized (TcpServer.class) {
                        serverSocket = ss;
                    }
                    // Only takes effect if set before bind; it lets the port be rebound while an
                    // earlier connection on it is still closing.
                    ss.setReuseAddress(true);
                    ss.bind(new InetSocketAddress(PORT));
                    Log.e(TAG, "等待接收端连接------" + PORT);
                    Socket socket = ss.accept();
                    ss.close(); // 只接一个接收端
                    TcpConnection conn = new TcpConnection(socket, true);
                    synchronized (TcpServer.class) {
                        connection = conn;
                    }
                    EventBus.getDefault().post(new MessageServerSuccess());
                    // Blocks this worker thread for the life of the connection; when it returns or
                    // throws, the finally block runs.
                    conn.readLoop();
                } catch (IOException e) {
                    Log.e(TAG, "服务端出错或已关闭------" + e);
                } finally {
                    try {
                        if (ss != null) ss.close();
                    } catch (IOException ignored) {
                    }
                }
            }
        }).start();
    }

    public static synchronized void sendTcpMessage(String msg) {
        // Null before any peer connects and again after stop(), so messages sent then are logged
        // and dropped.
        if (connection == null) {
            Log.e(TAG, "未连接，无法发送");
            return;
        }
        connection.send(msg);
    }

    private static void stop() {
        if (connection != null) {
            connection.close();
            connection = null;
        }
        if (serverSocket != null) {
            try {
                serverSocket.close();
            } catch (IOException ignored) {
            }
            serverSocket = null;
        }
    }
}
