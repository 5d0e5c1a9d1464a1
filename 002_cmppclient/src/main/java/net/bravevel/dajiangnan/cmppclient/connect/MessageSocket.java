/*
 * Write and flush happen under the object's lock, so a second caller waits until the whole packet
 * has been pushed out of the buffered stream.
 */
package net.bravevel.dajiangnan.cmppclient.connect;

import java.io.IOException;
import java.io.OutputStream;

/**
 * 一条连接的发送端；发送线程与读线程（各种响应）共用，整包写出不交错
 */
public class MessageSocket {
    private final OutputStream out;

    public MessageSocket(OutputStream out) {
        this.out = out;
    }

    public synchronized void send(byte[] packet) throws IOException {
        out.write(packet);
        out.flush();
    }
}
