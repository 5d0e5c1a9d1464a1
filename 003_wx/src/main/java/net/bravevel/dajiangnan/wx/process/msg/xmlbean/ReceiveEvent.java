/*
 * XStream reads an incoming <xml> event into this bean, matching each capitalized child element to
 * the field carrying that alias. There are getters but no setters, since XStream fills the private
 * fields itself; every value, CreateTime included, stays a String.
 */
package net.bravevel.dajiangnan.wx.process.msg.xmlbean;

import com.thoughtworks.xstream.annotations.XStreamAlias;

//接收的事件推送
@XStreamAlias("xml")
public class ReceiveEvent extends XmlBean {
    @XStreamAlias("ToUserName")
    private String toUserName;
    @XStreamAlias("FromUserName")
    private String fromUserName;
    @XStreamAlias("CreateTime")
    private String createTime;
    @XStreamAlias("MsgType")
    private String msgType;
    @XStreamAlias("Event")
    private String event;
    @XStreamAlias("EventKey")
    private String eventKey;

    public String getToUserName() { return toUserName; }
    public String getFromUserName() { return fromUserName; }
    public String getCreateTime() { return createTime; }
    public String getMsgType() { return msgType; }
    public String getEvent() { return event; }
    public String getEventKey() { return eventKey; }
}
