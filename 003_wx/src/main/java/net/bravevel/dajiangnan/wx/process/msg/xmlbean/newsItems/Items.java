/*
 * Holds the article list of a news reply; the implicit mapping writes each Item directly as an
 * <item> element, with no wrapper for the list.
 */
package net.bravevel.dajiangnan.wx.process.msg.xmlbean.newsItems;

import java.util.ArrayList;
import java.util.List;

import com.thoughtworks.xstream.annotations.XStreamImplicit;

//图文消息的文章列表,每篇文章写作一个 <item>
public class Items {
    @XStreamImplicit(itemFieldName = "item")
    private List<Item> item = new ArrayList<Item>();

    public List<Item> getItem() { return item; }
}
