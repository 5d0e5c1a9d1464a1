package net.bravevel.dajiangnan.amq.loggerUtil;

/**
 * 接收日志的 logger 名
 */
public class Receiver {
}
