package net.bravevel.dajiangnan.wx.process.msg.xmlbean;

import com.thoughtworks.xstream.annotations.XStreamAlias;

import net.bravevel.dajiangnan.wx.process.msg.xmlbean.newsItems.Items;

//回复的图文消息
@XStreamAlias("xml")
public class SendNews extends XmlBean {
    /**
     * Built by the caller through its setters and written by XStream as an <xml> reply with
     * capitalized element names. The articles go under <Articles> through Items, which writes each
     * Item as its own <item> element.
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
     * Written as given, with no link to the size of the Items list, so it must be set to the
     * number of items added.
     */
    @XStreamAlias("ArticleCount")
    private int articleCount;
    @XStreamAlias("Articles")
    private Items items;

    public void setToUserName(String toUserName) { this.toUserName = toUserName; }
    public void setFromUserName(String fromUserName) { this.fromUserName = fromUserName; }
    public void setCreateTime(String createTime) { this.createTime = createTime; }
    public void setMsgType(String msgType) { this.msgType = msgType; }
    public void setArticleCount(int articleCount) { this.articleCount = articleCount; }
    public void setItems(Items items) { this.items = items; }
}
