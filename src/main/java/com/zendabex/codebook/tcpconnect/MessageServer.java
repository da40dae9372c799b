/*
 * Immutable EventBus payload holding one message string, read by a TcpConnection created with
 * serverSide true.
 */
package com.zendabex.codebook.tcpconnect;

/**
 * 发送端收到的一条完整 JSON 消息
 */
public class MessageServer {
    private final String datas;

    public MessageServer(String datas) {
        this.datas = datas;
    }

    public String getDatas() {
        return datas;
    }
}
