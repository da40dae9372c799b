/*
 * Wraps one socket plus a flag for which side it belongs to. send queues writes on a static
 * single-thread executor shared by every connection, so writes from all connections run one after
 * another in call order. readLoop runs on the caller's thread until the stream ends. Parsed
 * messages are posted as MessageServer when serverSide is true and as MessageClient otherwise, and
 * close is called once reading stops.
 */
package com.zendabex.codebook.tcpconnect;

import android.util.Log;

import org.greenrobot.eventbus.EventBus;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Reader;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * One connected socket shared by TcpServer and TcpClient: writes go through a single background
 * thread; reads split the stream into JSON objects (no delimiter: a message ends at the "}" that
 * balances its first "{", braces inside strings are skipped) and post each one on EventBus.
 */
class TcpConnection {
    private static final String TAG = "TcpConnection";
    /**
     * Static, so one writer thread serves every connection and each message's bytes go out
     * contiguously on its socket.
     */
    private static final ExecutorService WRITER = Executors.newSingleThreadExecutor();

    private final Socket socket;
    private final boolean serverSide;

    TcpConnection(Socket socket, boolean serverSide) {
        this.socket = socket;
        this.serverSide = serverSide;
    }

    void send(final String msg) {
        if (msg == null) {
            // A null message is dropped here instead of failing inside the writer thread.
            return;
        }
        WRITER.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    OutputStream out = socket.getOutputStream();
                    // Written as UTF-8 bytes with no separator; the reader relies on the braces to
                    // find where a message ends.
                    out.write(msg.getBytes(StandardCharsets.UTF_8));
                    out.flush();
                } catch (IOException e) {
                    // A failed write is only logged; the caller is not told.
                    Log.e(TAG, "发送失败------" + e);
                }
            }
        });
    }

    /** 阻塞读取，直到连接断开 */
    void readLoop() {
        // Parser state persists across reads, so a message split over several read calls is still
        // joined into one.
        StringBuilder sb = new StringBuilder();
        int depth = 0;
        boolean inString = false, escape = false;
        try {
            Reader in = new InputStreamReader(socket.getInputStream(), StandardCharsets.UTF_8);
            char[] buf = new char[4096];
            int len;
            while ((len = in.read(buf)) != -1) {
                for (int i = 0; i < len; i++) {
                    char c = buf[i];
                    // Between messages, anything other than an opening brace is dropped. For
                    // example, a newline followed by {"a":1} keeps only {"a":1}.
                    if (depth == 0 && c != '{') {
                        continue; // 消息之间的空白
                    }
                    sb.append(c);
                    // Inside a string, a backslash marks the next character as escaped, so an
                    // escaped quote does not end the string and braces inside values are not
                    // counted.
                    if (inString) {
                        if (escape) {
                            escape = false;
                        } else if (c == '\\') {
                            escape = true;
                        } else if (c == '"') {
                            inString = false;
                        }
                    } else if (c == '"') {
                        inString = true;
                    } else if (c == '{') {
                        depth++;
                    } else if (c == '}' && --depth == 0) {
                        String msg = sb.toString();
                        // Reset so the next message starts empty; depth is already 0 at this
                        // point.
                        sb.setLength(0);
                        Log.i(TAG, "收到消息------" + msg.length());
                        EventBus.getDefault().post(serverSide ? new MessageServer(msg) : new MessageClient(msg));
                    }
                }
            }
        } catch (IOException e) {
            // This is the normal exit when close is called from another thread.
            Log.e(TAG, "读取中断------" + e);
        }
        // Runs after both end of stream and error; the text of any unfinished message is
        // discarded.
        close();
        Log.e(TAG, "连接已断开");
    }

    void close() {
        try {
            // Closing the socket also unblocks a readLoop that is waiting in read.
            socket.close();
        } catch (IOException ignored) {
        }
    }
}
