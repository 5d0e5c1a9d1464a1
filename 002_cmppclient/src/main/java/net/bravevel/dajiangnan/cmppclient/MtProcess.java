/*
 * Callback for submit responses, handed to each connector's SubmitRespHandler and overmax
 * recorder.
 */
package net.bravevel.dajiangnan.cmppclient;

import net.bravevel.dajiangnan.cmppclient.cmpp.CmppSubmit;

public interface MtProcess {
    /**
     * 当提交一条短信收到返回消息的时候，调用该方法，通知用户。
     *
     * @param resp 返回的短信信息类。
     */
    void processSubmitResp(CmppSubmit resp);
}
