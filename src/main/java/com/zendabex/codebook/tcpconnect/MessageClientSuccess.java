package com.zendabex.codebook.tcpconnect;

/**
 * 接收端（TcpClient）：已连上发送端
 */
public class MessageClientSuccess {
}
