/*
 * Answers a CMPP active-test request on the connection it came in on: handle parses the request
 * from the incoming stream and logs it. It then builds a response with the request's sequence
 * number and sends it back through the stream's socket.
 */
package net.bravevel.dajiangnan.cmppclient.handler;

import java.io.IOException;

import net.bravevel.dajiangnan.cmppclient.cmpp.CmppActive_Test;
import net.bravevel.dajiangnan.cmppclient.cmpp.CmppActive_TestResp;
import net.bravevel.dajiangnan.cmppclient.cmpp.stream.InCmppStream;
import net.bravevel.dajiangnan.cmppclient.util.LogUtil;

/**
 * [Active_Test 请求] 的处理.
 */
public class ActiveReqHandler {
    private LogUtil logger;

    public ActiveReqHandler(LogUtil logger) {
        this.logger = logger;
    }

    public void handle(InCmppStream inMessage, int connection_id) throws IOException {
        CmppActive_Test reqMsg = new CmppActive_Test();
        try {
            reqMsg.packBytes(inMessage);
            logger.activeFrom("handle activeFrom(connection_id=" + connection_id + ")"
                    + ",activeFrom=" + reqMsg
            );
            //构造[Active_Test Resp], 直接通过连接发送
            CmppActive_TestResp resp = new CmppActive_TestResp();
            // Copying the request's sequence number lets the peer pair this response with its
            // request.
            resp.setSequenceNumber(reqMsg.getSequenceNumber());
            resp.buildOutMessage();
            inMessage.getMessageSocket().send(resp.byteData());
            logger.activeFrom("send activeFromResp(connection_id=" + connection_id + ")"
                    + ",activeFromResp=" + resp
            );
        } catch (Exception e) {
            // A failure while parsing, building or sending is printed to standard output and not
            // rethrown, so no response goes out for that request.
            e.printStackTrace(System.out);
        }
    }
}
