/*
 * One article in a news reply; its four values are set only through the constructor and written by
 * XStream under their aliased names.
 */
package net.bravevel.dajiangnan.wx.process.msg.xmlbean.newsItems;

import com.thoughtworks.xstream.annotations.XStreamAlias;

//图文消息中的一篇文章
public class Item {
    @XStreamAlias("Title")
    private String title;
    @XStreamAlias("Description")
    private String description;
    @XStreamAlias("PicUrl")
    private String picUrl;
    @XStreamAlias("Url")
    private String url;

    public Item(String title, String description, String picUrl, String url) {
        this.title = title;
        this.description = description;
        this.picUrl = picUrl;
        this.url = url;
    }
}
