package net.bravevel.dajiangnan.wx.process.msg.xmlbean;

import com.thoughtworks.xstream.annotations.XStreamAlias;

//接收的文本消息
@XStreamAlias("xml")
public class ReceiveText extends XmlBean {
    /**
     * XStream maps the <xml> text message onto these aliased fields; there are only getters,
     * because XStream sets the fields directly and the bean is only read.
     */
    @XStreamAlias("ToUserName")
    private String toUserName;
    @XStreamAlias("FromUserName")
    private String fromUserName;
    @XStreamAlias("CreateTime")
    private String createTime;
    @XStreamAlias("MsgType")
    private String msgType;
    @XStreamAlias("Content")
    private String content;

    public String getToUserName() { return toUserName; }
    public String getFromUserName() { return fromUserName; }
    public String getCreateTime() { return createTime; }
    public String getMsgType() { return msgType; }
    public String getContent() { return content; }
}
