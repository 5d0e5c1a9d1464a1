package net.bravevel.dajiangnan.amq.loggerUtil;

/**
 * 发送日志的 logger 名
 */
public class Sender {
}
