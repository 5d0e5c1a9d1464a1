/*
 * Entry point for pushed messages: the signature from the query parameters is checked, the XML
 * body is read as UTF-8 and handed to the text or event handler according to its MsgType, and the
 * reply bean is serialized back to XML.
 */
package net.bravevel.dajiangnan.wx.process.msg;

import com.aspire.nm.component.commonUtil.xml.XStreamHelper;

import java.io.InputStream;

import javax.servlet.http.HttpServletRequest;

import net.bravevel.dajiangnan.wx.process.mp.tools.SignatureValid;
import net.bravevel.dajiangnan.wx.process.msg.xmlbean.XmlBean;

import org.apache.commons.io.IOUtils;

public class DisPatcher {

    public String disPatcher(HttpServletRequest req) throws Exception {

        String signature = req.getParameter("signature");
        String timestamp = req.getParameter("timestamp");
        String nonce = req.getParameter("nonce");

        XmlBean respXmlBean = null;

        //验证签名是否合法
        if (SignatureValid.valid(signature, timestamp, nonce)) {

            // The body is read only after the signature passes; otherwise the method returns the
            // empty string.
            InputStream reqBody = req.getInputStream();
            //读取原始请求内容
            String xmlStr = IOUtils.toString(reqBody, "UTF-8");

            if (xmlStr.indexOf("<MsgType><![CDATA[text]]></MsgType>") != -1) {
                respXmlBean = new Text().process(xmlStr);
            }

            // Both checks are plain substring searches and run independently, so a body matching
            // both markers gets the event reply, because the later assignment wins.
            if (xmlStr.indexOf("<MsgType><![CDATA[event]]></MsgType>") != -1) {
                respXmlBean = new EventDisPatcher().process(xmlStr);
            }


        }

        // No reply bean, whether from an unknown type or a handler returning null, gives an empty
        // string.
        return respXmlBean == null ? "" : XStreamHelper.toXml(respXmlBean);

    }

}
