/*
 * Answers the server URL verification handshake: it checks the signature built from timestamp and
 * nonce, and echoes echostr back only when the signature matches.
 */
package net.bravevel.dajiangnan.wx.process.mp;

import javax.servlet.http.HttpServletRequest;

import net.bravevel.dajiangnan.wx.process.mp.tools.SignatureValid;

import org.apache.log4j.Logger;

public class Echo {

	private static Logger logger = Logger.getLogger(Echo.class);
	
	public String process(HttpServletRequest req) throws Exception {
		
		String signature = req.getParameter("signature");
		String echostr = req.getParameter("echostr");
		String timestamp = req.getParameter("timestamp");
		String nonce = req.getParameter("nonce");
		
		if(SignatureValid.valid(signature, timestamp, nonce)){
			logger.debug("echo SUCESS");
			return echostr;
		}
		
		logger.debug("echo FAIL , signature = " + signature
				+ " , echostr = " + echostr + " , timestamp = " + timestamp 
				+ " , nonce = " + nonce);
		// An empty body is the failure reply; echostr itself plays no part in the check.
		return "";
		
	}

}
