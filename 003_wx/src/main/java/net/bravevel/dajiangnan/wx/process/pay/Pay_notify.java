/*
 * Handles the payment result notice posted by the payment system. The XML body is parsed into
 * PayNotifyReq and its signature is checked with the API key; the returned PayNotifyResp tells the
 * caller whether the notice was accepted. The business payListener runs only for a correctly
 * signed notice that reports success.
 */
package net.bravevel.dajiangnan.wx.process.pay;

import com.aspire.nm.component.commonUtil.xml.XStreamHelper;

import java.io.InputStream;

import javax.servlet.http.HttpServletRequest;

import net.bravevel.dajiangnan.wx.constants.Config;
import net.bravevel.dajiangnan.wx.constants.Custom;
import net.bravevel.dajiangnan.wx.process.pay.xmlbean.PayNotifyReq;
import net.bravevel.dajiangnan.wx.process.pay.xmlbean.PayNotifyResp;

import org.apache.commons.io.IOUtils;
import org.apache.log4j.Logger;

public class Pay_notify {

    private static Logger logger = Logger.getLogger(Pay_notify.class);

    public String process(HttpServletRequest req) throws Exception {

        //设定字符流的编码
        req.setCharacterEncoding("utf-8");

        InputStream reqBody = req.getInputStream();
        String xmlStr = IOUtils.toString(reqBody);

        PayNotifyReq payNotifyReq = XStreamHelper.toBean(xmlStr, PayNotifyReq.class);
        logger.debug("微信支付系统向支付回调地址post内容如下:\r\n" + payNotifyReq);

        PayNotifyResp payNotifyResp = new PayNotifyResp();

        //判断payNotifyReq签名是否合法
        if (!payNotifyReq.islegalSign(Config.apikey)) {

            payNotifyResp.setReturn_code("FAIL");
            payNotifyResp.setReturn_msg("payNotifyReq unlegalSign");

            logger.debug("payNotifyReq签名验证失败,支付回调地址给微信支付系统返回内容如下:\r\n" + payNotifyResp);

        } else {

            //支付成功监听: only a notice whose return and result codes both say SUCCESS
            if ("SUCCESS".equals(payNotifyReq.getReturn_code()) && "SUCCESS".equals(payNotifyReq.getResult_code())) {
                Custom.wx.payListener(payNotifyReq.getOpenid(), payNotifyReq.getTransaction_id(), payNotifyReq.getOut_trade_no());
            }

            // A correctly signed notice gets SUCCESS even when the payment itself did not succeed,
            // so the reply confirms only that the notice was received.
            payNotifyResp.setReturn_code("SUCCESS");
            payNotifyResp.setReturn_msg("OK");

            logger.debug("支付回调地址给微信支付系统返回内容如下:\r\n" + payNotifyResp);
        }


        return payNotifyResp.toString();
    }
}
