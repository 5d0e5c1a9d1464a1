/*
 * Handles a follow event. It first notifies the business layer through subscribe, then asks it for
 * a welcome text and wraps that in a text reply addressed back to the new follower; a null welcome
 * means no reply.
 */
package net.bravevel.dajiangnan.wx.process.msg;

import net.bravevel.dajiangnan.wx.constants.Custom;
import net.bravevel.dajiangnan.wx.process.msg.xmlbean.ReceiveEvent;
import net.bravevel.dajiangnan.wx.process.msg.xmlbean.SendText;
import net.bravevel.dajiangnan.wx.process.msg.xmlbean.XmlBean;

public class EventSubscribe {

    public XmlBean process(ReceiveEvent receiveEvent) {

        String openid = receiveEvent.getFromUserName();

        // 订阅监听
        Custom.wx.subscribe(openid);

        //返回欢迎信息
        String welcome_content = Custom.wx.sendTextFromSubscribe(openid);
        if (welcome_content != null) {
            SendText sendText = new SendText();
            sendText.setMsgType("text");
            sendText.setCreateTime(receiveEvent.getCreateTime());
            // Sender and recipient are swapped relative to the incoming event, so the account
            // answers the user.
            sendText.setFromUserName(receiveEvent.getToUserName());
            sendText.setToUserName(receiveEvent.getFromUserName());
            sendText.setContent(welcome_content);
            return sendText;
        } else {
            return null;
        }

    }

}
