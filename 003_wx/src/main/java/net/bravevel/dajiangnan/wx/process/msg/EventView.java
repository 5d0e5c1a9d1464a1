/*
 * Forwards a menu link click to the business layer as the user's openid plus the target URL, which
 * arrives in the event key; no reply is produced.
 */
package net.bravevel.dajiangnan.wx.process.msg;

import net.bravevel.dajiangnan.wx.constants.Custom;
import net.bravevel.dajiangnan.wx.process.msg.xmlbean.ReceiveEvent;

public class EventView {

    // 自定义点击View事件
    public void process(ReceiveEvent receiveEvent) {

        String openid = receiveEvent.getFromUserName();
        String url = receiveEvent.getEventKey();

        Custom.wx.ClickMenuViewListener(openid, url);

    }


}
