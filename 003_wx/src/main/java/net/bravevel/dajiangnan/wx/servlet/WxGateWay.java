/*
 * HTTP entry point for the WeChat integration. At startup it loads configuration and custom
 * settings, defines the menu when a menu description is set, and starts DynamicValue. Each request
 * first passes an IP check. POST requests to base.wx, scan.wx and payed.wx go to the message
 * dispatcher, the scan-QR notifier and the payment notifier, and the reply is written as XML. GET
 * requests to base.wx and h5pay.wx go to the echo handler and the H5 payment handler, and the
 * reply is written as HTML.
 */
package net.bravevel.dajiangnan.wx.servlet;

import java.io.IOException;
import java.io.PrintWriter;

import javax.servlet.ServletConfig;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import net.bravevel.dajiangnan.wx.constants.Config;
import net.bravevel.dajiangnan.wx.constants.Custom;
import net.bravevel.dajiangnan.wx.constants.DynamicValue;
import net.bravevel.dajiangnan.wx.process.mp.Echo;
import net.bravevel.dajiangnan.wx.process.mp.tools.Menu;
import net.bravevel.dajiangnan.wx.process.msg.DisPatcher;
import net.bravevel.dajiangnan.wx.process.pay.H5_pay;
import net.bravevel.dajiangnan.wx.process.pay.Pay_notify;
import net.bravevel.dajiangnan.wx.process.pay.Scan_qrcode_notify;

import org.apache.commons.lang3.StringUtils;
import org.apache.log4j.Logger;

public class WxGateWay extends HttpServlet {

	private static final long serialVersionUID = 7505768091482992805L;
	
	private static Logger logger = Logger.getLogger(WxGateWay.class);

	@Override
	public void init(ServletConfig config) {
		// Any failure is only logged, so the servlet still starts even when configuration or menu
		// setup did not finish.
		try {
			Config.init(config);
			Custom.init(config);
			if(!StringUtils.isEmpty(Custom.wx.getMenuDesc()))
			{
				Menu.define(Custom.wx.getMenuDesc());
			}
			DynamicValue.startGet();
		} catch (Throwable t) {
			t.printStackTrace();
			logger.error(t);
		}
	}

	@Override
	public void service(HttpServletRequest req, HttpServletResponse resp) throws ServletException, IOException 
	{
		// A refused request already has its reply written, so doGet and doPost are skipped.
		if(refuseIp(req, resp))return;
		super.service(req, resp);
	}

	@Override
	public void doPost(HttpServletRequest req, HttpServletResponse resp) throws IOException, ServletException {

		// An unmatched URI or a handler exception leaves this empty, and an empty body is sent.
		String respContent = "";

		try {
			// Each check tests the URI suffix, so a path such as /a/base.wx reaches only the first
			// handler.
			if (req.getRequestURI().endsWith("base.wx")) {

				respContent = new DisPatcher().disPatcher(req);

			}
			if (req.getRequestURI().endsWith("scan.wx")) {

				respContent = new Scan_qrcode_notify().process(req);

			}
			if (req.getRequestURI().endsWith("payed.wx")) {

				respContent = new Pay_notify().process(req);

			}
		} catch (Exception e) {
			e.printStackTrace();
			logger.error(e);
		}

		resp.setCharacterEncoding("utf-8");
		resp.setContentType("text/xml; charset=utf-8");
		PrintWriter out = resp.getWriter();
		out.print(respContent);
	}

	@Override
	public void doGet(HttpServletRequest req, HttpServletResponse resp) throws IOException, ServletException {

		String respContent = "";

		try {
			if (req.getRequestURI().endsWith("base.wx")) {

				respContent = new Echo().process(req);

			}
			if (req.getRequestURI().endsWith("h5pay.wx")) {

				// The response object is passed along too, so the handler can work on it before
				// the returned text is printed.
				respContent = new H5_pay().process(req, resp);

			}

		} catch (Exception e) {
			e.printStackTrace();
			logger.error(e);
		}

		resp.setCharacterEncoding("utf-8");
		resp.setContentType("text/html; charset=utf-8");// HTML
		PrintWriter out = resp.getWriter();
		out.print(respContent);

	}
	
	private boolean refuseIp(HttpServletRequest req, HttpServletResponse resp){
		String uri = req.getRequestURI();
		// Only these suffixes are checked against the allowed IPs; h5pay.wx and any other path are
		// never refused here.
		if (uri.endsWith("base.wx") 
				|| req.getRequestURI().endsWith("scan.wx") 
				|| req.getRequestURI().endsWith("payed.wx") 
				|| req.getRequestURI().endsWith("base.wx")) {

			String ip = req.getRemoteAddr();
			if (DynamicValue.isAllowIp(ip)) {
				return false;
			} 
			
			resp.setCharacterEncoding("utf-8");
			resp.setContentType("text/html; charset=utf-8");
			try {
				PrintWriter out = resp.getWriter();
				// The refusal body states the caller's IP, and the response status is left
				// unchanged.
				out.print("refuse ip = "+ip);
			} catch (IOException e) {
				e.printStackTrace();
			}
			return true;
		}
		return false;
	}

}
