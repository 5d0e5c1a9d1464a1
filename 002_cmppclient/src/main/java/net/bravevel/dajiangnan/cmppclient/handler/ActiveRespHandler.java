/*
 * Takes in a CMPP active-test response: handle parses it from the incoming stream and only logs it
 * with the connection id, sending nothing and changing no state.
 */
package net.bravevel.dajiangnan.cmppclient.handler;

import java.io.IOException;

import net.bravevel.dajiangnan.cmppclient.cmpp.CmppActiveTestResp;
import net.bravevel.dajiangnan.cmppclient.cmpp.stream.InCmppStream;
import net.bravevel.dajiangnan.cmppclient.util.LogUtil;

/**
 ** [Active_Test 响应] 的处理.
 */
public class ActiveRespHandler {
    private LogUtil logger;

    public ActiveRespHandler(LogUtil logger) {
        this.logger = logger;
    }

    public void handle(InCmppStream inMessage, int connection_id) throws IOException {
        CmppActiveTestResp respMsg = new CmppActiveTestResp();
        try {
            respMsg.packBytes(inMessage);
            logger.activeTo("handle activeToResp(connection_id=" + connection_id + ")"
                    + ",activeToResp= " + respMsg
            );
        } catch (Exception e) {
            // A parse or logging failure is printed to standard output instead of reaching the
            // caller.
            e.printStackTrace(System.out);
        }
    }
}
