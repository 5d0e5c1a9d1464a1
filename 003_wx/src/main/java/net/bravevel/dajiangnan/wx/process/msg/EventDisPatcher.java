/*
 * Parses an event message into a ReceiveEvent and routes it by its Event value to the subscribe,
 * unsubscribe, menu-click or menu-view handler. Only subscribe and click can yield a reply bean;
 * unsubscribe and view just notify the business layer, and any other event value leaves the result
 * null.
 */
package net.bravevel.dajiangnan.wx.process.msg;

import com.aspire.nm.component.commonUtil.xml.XStreamHelper;

import net.bravevel.dajiangnan.wx.process.msg.xmlbean.ReceiveEvent;
import net.bravevel.dajiangnan.wx.process.msg.xmlbean.XmlBean;

import org.apache.log4j.Logger;

public class EventDisPatcher {
    private static Logger logger = Logger.getLogger(EventDisPatcher.class);

    public XmlBean process(String xmlString) {
        ReceiveEvent receiveEvent = XStreamHelper.toBean(xmlString, ReceiveEvent.class);
        logger.debug("接收消息内容如下 : \r\n" + receiveEvent);


        //返回Bean,有可能为空
        XmlBean respXmlBean = null;

        //订阅事件
        if (receiveEvent.getEvent().equals("subscribe")) {
            respXmlBean = new EventSubscribe().process(receiveEvent);
        }

        //取消订阅事件
        if (receiveEvent.getEvent().equals("unsubscribe")) {
            new EventUnSubscribe().process(receiveEvent);
        }

        //自定义菜单点击事件
        if (receiveEvent.getEvent().equals("CLICK")) {
            respXmlBean = new EventClick().process(receiveEvent);
        }

        //自定义菜单跳转事件
        if (receiveEvent.getEvent().equals("VIEW")) {
            new EventView().process(receiveEvent);
        }

        logger.debug("接收消息应答内容如下\r\n" + respXmlBean);
        return respXmlBean;
    }


}
