/*
 * Answers an incoming text message. The XML is parsed into a ReceiveText, and the business layer
 * is asked for a text reply from the sender's openid and content. Only when it returns null is the
 * layer asked for a news reply. The chosen bean is logged and returned, or null if both hooks
 * return null.
 */
package net.bravevel.dajiangnan.wx.process.msg;

import com.aspire.nm.component.commonUtil.xml.XStreamHelper;

import net.bravevel.dajiangnan.wx.constants.Custom;
import net.bravevel.dajiangnan.wx.process.msg.xmlbean.ReceiveText;
import net.bravevel.dajiangnan.wx.process.msg.xmlbean.SendNews;
import net.bravevel.dajiangnan.wx.process.msg.xmlbean.SendText;
import net.bravevel.dajiangnan.wx.process.msg.xmlbean.XmlBean;
import net.bravevel.dajiangnan.wx.process.msg.xmlbean.newsItems.Items;

import org.apache.log4j.Logger;

public class Text {
    private static Logger logger = Logger.getLogger(Text.class);

    public XmlBean process(String xmlString) {
        ReceiveText receiveText = XStreamHelper.toBean(xmlString, ReceiveText.class);
        logger.debug("接收消息内容如下 : \r\n" + receiveText);


        //返回Bean,有可能为空
        XmlBean respXmlBean = null;

        //业务层实现返回内容逻辑，优先判断返回text
        if (respXmlBean == null) {

            String respText = Custom.wx.sendTextFromText(receiveText.getFromUserName(), receiveText.getContent());
            if (respText != null) {


                // From and To are swapped so the reply goes from the account back to the sender;
                // CreateTime is reused from the incoming message.
                respXmlBean = new SendText();
                ((SendText) respXmlBean).setMsgType("text");
                ((SendText) respXmlBean).setCreateTime(receiveText.getCreateTime());
                ((SendText) respXmlBean).setFromUserName(receiveText.getToUserName());
                ((SendText) respXmlBean).setToUserName(receiveText.getFromUserName());
                ((SendText) respXmlBean).setContent(respText);
            }
        }

        //判断返回 news
        if (respXmlBean == null) {

            Items items = Custom.wx.sendNewsFromText(receiveText.getFromUserName(), receiveText.getContent());

            if (items != null) {

                respXmlBean = new SendNews();
                ((SendNews) respXmlBean).setCreateTime(receiveText.getCreateTime());
                ((SendNews) respXmlBean).setFromUserName(receiveText.getToUserName());
                ((SendNews) respXmlBean).setToUserName(receiveText.getFromUserName());
                ((SendNews) respXmlBean).setMsgType("news");
                ((SendNews) respXmlBean).setArticleCount(items.getItem().size());
                ((SendNews) respXmlBean).setItems(items);

            }
        }


        logger.debug("接收消息应答内容如下\r\n" + respXmlBean);
        // A null here makes DisPatcher answer with an empty string.
        return respXmlBean;
    }


}
