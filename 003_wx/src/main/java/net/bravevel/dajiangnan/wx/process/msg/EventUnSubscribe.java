/*
 * Forwards the openid of an unfollowing user to the business layer; no reply is built, since the
 * method returns nothing.
 */
package net.bravevel.dajiangnan.wx.process.msg;

import net.bravevel.dajiangnan.wx.constants.Custom;
import net.bravevel.dajiangnan.wx.process.msg.xmlbean.ReceiveEvent;

public class EventUnSubscribe {
    // 取消订阅监听
    public void process(ReceiveEvent receiveEvent) {

        String openid = receiveEvent.getFromUserName();
        Custom.wx.unsubscribe(openid);

    }

}
