/*
 * Immutable EventBus payload holding one message string, read by a TcpConnection created with
 * serverSide false.
 */
package com.zendabex.codebook.tcpconnect;

/**
 * 接收端收到的一条完整 JSON 消息
 */
public class MessageClient {
    private final String msgs;

    public MessageClient(String msgs) {
        this.msgs = msgs;
    }

    public String getMsgs() {
        return msgs;
    }
}
