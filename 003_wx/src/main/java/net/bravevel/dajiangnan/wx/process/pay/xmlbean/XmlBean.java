/*
 * Base for XStream-mapped payment XML messages: it holds the received sign, renders the bean as
 * XML, and checks that sign against one recomputed with an API key.
 */
package net.bravevel.dajiangnan.wx.process.pay.xmlbean;

import com.aspire.nm.component.commonUtil.secret.Signature;
import com.aspire.nm.component.commonUtil.xml.XStreamHelper;
import com.thoughtworks.xstream.annotations.XStreamAlias;

public class XmlBean {

	@XStreamAlias("sign")
	protected String sign;

	@Override
	public String toString() 
	{
		// XStream escapes an underscore in a field name as a double underscore, so this turns
		// those back into single underscores.
		return XStreamHelper.toXml(this).replaceAll("__", "_");
	}
	
	public boolean islegalSign(String apikey)
	{
		try 
		{
			// Signs every field except sign itself and compares the result with the stored value;
			// a reflection failure counts as an illegal sign.
			return Signature.getSign(this, new String[]{"sign"}, apikey).equals(getSign());
		} catch (IllegalAccessException e) {
			return false;
		}
	}
	
	public String getSign() {
		return sign;
	}

	public void setSign(String sign) {
		this.sign = sign;
	}

	
}
