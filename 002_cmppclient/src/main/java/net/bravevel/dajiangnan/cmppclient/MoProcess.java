/*
 * Callback for deliver messages and reports, handed to each connector's DeliverReqHandler during
 * CmppMoMt setup.
 */
package net.bravevel.dajiangnan.cmppclient;

import net.bravevel.dajiangnan.cmppclient.cmpp.CmppDeliver;

public interface MoProcess {
    /**
     * 处理网关下发的deliver信息。
     *
     * @param deliver deliver信息对象
     * @return deliver信息的处理结果
     */
    String processDeliver(CmppDeliver deliver);

    void processReport(CmppDeliver deliver);
}
