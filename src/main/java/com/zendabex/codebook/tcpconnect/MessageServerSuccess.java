package com.zendabex.codebook.tcpconnect;

/**
 * 发送端（TcpServer）：接收端已连上
 */
public class MessageServerSuccess {
}
