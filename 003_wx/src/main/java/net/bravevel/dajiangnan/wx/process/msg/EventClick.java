/*
 * Builds the passive reply to a custom-menu click. The business layer is asked first for a text
 * answer and, only if that is null, for a news (article list) answer. Both calls are keyed by the
 * clicker's openid and the menu's event key.
 */
package net.bravevel.dajiangnan.wx.process.msg;

import net.bravevel.dajiangnan.wx.constants.Custom;
import net.bravevel.dajiangnan.wx.process.msg.xmlbean.ReceiveEvent;
import net.bravevel.dajiangnan.wx.process.msg.xmlbean.SendNews;
import net.bravevel.dajiangnan.wx.process.msg.xmlbean.SendText;
import net.bravevel.dajiangnan.wx.process.msg.xmlbean.XmlBean;
import net.bravevel.dajiangnan.wx.process.msg.xmlbean.newsItems.Items;

public class EventClick {

    public XmlBean process(ReceiveEvent receiveEvent) {

        String openid = receiveEvent.getFromUserName();
        String eventKey = receiveEvent.getEventKey();

        //返回Bean
        XmlBean respXmlBean = null;

        //业务层实现返回内容逻辑.优先判断返回 text
        if (respXmlBean == null) {
            String respMessage = Custom.wx.sendTextFromClickMenu(openid, eventKey);
            if (respMessage != null) {


                // The reply goes back the way the event came, so the account (the event's
                // ToUserName) becomes the sender and the user (FromUserName) the recipient;
                // CreateTime is copied from the event.
                respXmlBean = new SendText();
                ((SendText) respXmlBean).setMsgType("text");
                ((SendText) respXmlBean).setCreateTime(receiveEvent.getCreateTime());
                ((SendText) respXmlBean).setFromUserName(receiveEvent.getToUserName());
                ((SendText) respXmlBean).setToUserName(receiveEvent.getFromUserName());
                ((SendText) respXmlBean).setContent(respMessage);
            }
        }

        //判断返回 news
        if (respXmlBean == null) {

            Items items = Custom.wx.sendNewsFromClickMenu(openid, eventKey);

            if (items != null) {

                respXmlBean = new SendNews();
                ((SendNews) respXmlBean).setCreateTime(receiveEvent.getCreateTime());
                ((SendNews) respXmlBean).setFromUserName(receiveEvent.getToUserName());
                ((SendNews) respXmlBean).setToUserName(receiveEvent.getFromUserName());
                ((SendNews) respXmlBean).setMsgType("news");
                ((SendNews) respXmlBean).setArticleCount(items.getItem().size());
                ((SendNews) respXmlBean).setItems(items);

            }
        }


        // Null when neither hook produced content, which DisPatcher turns into an empty response.
        return respXmlBean;


    }


}
