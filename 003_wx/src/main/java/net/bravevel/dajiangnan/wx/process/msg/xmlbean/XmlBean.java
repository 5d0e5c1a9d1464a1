/*
 * Common base for the message beans; any subclass prints as its XML form wherever it is turned
 * into a string, as in the debug logs.
 */
package net.bravevel.dajiangnan.wx.process.msg.xmlbean;

import com.aspire.nm.component.commonUtil.xml.XStreamHelper;

//消息bean的基类
public class XmlBean {
    @Override
    public String toString() {
        // 还原序列化结果中被转义成 __ 的下划线
        return XStreamHelper.toXml(this).replaceAll("__","_");

    }


}
