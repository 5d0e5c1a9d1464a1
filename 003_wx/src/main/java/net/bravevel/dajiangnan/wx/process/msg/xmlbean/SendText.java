package net.bravevel.dajiangnan.wx.process.msg.xmlbean;

import com.thoughtworks.xstream.annotations.XStreamAlias;

//回复的文本消息
@XStreamAlias("xml")
public class SendText extends XmlBean {
    /**
     * Filled through its setters and serialized by XStream as an <xml> text reply whose elements
     * take the aliased capitalized names.
     */
    @XStreamAlias("ToUserName")
    private String toUserName;
    @XStreamAlias("FromUserName")
    private String fromUserName;
    @XStreamAlias("CreateTime")
    private String createTime;
    @XStreamAlias("MsgType")
    private String msgType;
    /**
     * Written as the <Content> element.
     */
    @XStreamAlias("Content")
    private String content;

    public void setToUserName(String toUserName) { this.toUserName = toUserName; }
    public void setFromUserName(String fromUserName) { this.fromUserName = fromUserName; }
    public void setCreateTime(String createTime) { this.createTime = createTime; }
    public void setMsgType(String msgType) { this.msgType = msgType; }
    public void setContent(String content) { this.content = content; }
}
