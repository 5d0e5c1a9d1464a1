/*
 * Handles the WeChat Pay scan-to-pay callback. process reads the XML body into a
 * ScanQrcodeNotifyReq, checks its signature against Config.apikey, and resolves the product from
 * product_id through Qrcode. It then places a NATIVE unified order through Unifiedorder, and
 * getScanQrcodeNotifyResp wraps the returned prepay_id in a signed SUCCESS reply. Custom.wx is
 * told the openid, product id, prepay_id and order id before the reply XML is returned. A
 * signature failure on either side, or any other throwable, produces a FAIL reply instead of an
 * exception.
 */
package net.bravevel.dajiangnan.wx.process.pay;

import com.aspire.nm.component.commonUtil.random.RandomUtil;
import com.aspire.nm.component.commonUtil.secret.Signature;
import com.aspire.nm.component.commonUtil.xml.XStreamHelper;

import java.io.InputStream;

import javax.servlet.http.HttpServletRequest;

import net.bravevel.dajiangnan.wx.constants.Config;
import net.bravevel.dajiangnan.wx.constants.Custom;
import net.bravevel.dajiangnan.wx.process.pay.bean.Product;
import net.bravevel.dajiangnan.wx.process.pay.tools.Unifiedorder;
import net.bravevel.dajiangnan.wx.process.pay.xmlbean.ScanQrcodeNotifyReq;
import net.bravevel.dajiangnan.wx.process.pay.xmlbean.ScanQrcodeNotifyResp;
import net.bravevel.dajiangnan.wx.qr.Qrcode;

import org.apache.commons.io.IOUtils;
import org.apache.log4j.Logger;

/**
 * <pre>
 * 处理微信支付扫码回调
 *
 * 校验签名后统一下单，并把prepay_id返回给微信支付系统
 * </pre>
 */
public class Scan_qrcode_notify {

    private static Logger logger = Logger.getLogger(Scan_qrcode_notify.class);

    public String process(HttpServletRequest req) {

        try {
            // The body stream is read once, in full; IOUtils.toString decodes it with the platform
            // default charset.
            InputStream reqBody = req.getInputStream();
            String xmlStr = IOUtils.toString(reqBody);
            ScanQrcodeNotifyReq scanQrcodeNotifyReq = XStreamHelper.toBean(xmlStr,
                    ScanQrcodeNotifyReq.class);
            logger.debug("微信支付系统向扫码回调地址post内容如下:\r\n" + scanQrcodeNotifyReq);
            // The signature is checked before any lookup or order call, so a callback that fails
            // the check never reaches Unifiedorder; the thrown exception is caught below and
            // becomes a FAIL reply.
            if (!scanQrcodeNotifyReq.islegalSign(Config.apikey)) {
                throw new ScanQrcodeNotifyReqUnlegalSign();
            }

            Product product = Qrcode.getProduct(scanQrcodeNotifyReq.getProduct_id());
            // An unknown product_id returns this plain text line rather than reply XML, and no
            // order is placed.
            if (product == null) {
                return "can not get product by productid = " + scanQrcodeNotifyReq.getProduct_id();
            }
            Unifiedorder.Result result = Unifiedorder.get(req, scanQrcodeNotifyReq.getOpenid(), product,
                    Unifiedorder.TradeType.NATIVE);

            ScanQrcodeNotifyResp scanQrcodeNotifyResp = getScanQrcodeNotifyResp(result.getPrepayid());
            logger.debug("扫码回调地址给微信支付系统返回内容如下:\r\n" + scanQrcodeNotifyResp);

            // The listener runs after the reply is built but before it is returned; if it throws,
            // the Throwable catch discards the built reply and the generic FAIL reply is sent
            // instead.
            Custom.wx.scanQrcodeForPayListener(scanQrcodeNotifyReq.getOpenid(), scanQrcodeNotifyReq
                    .getProduct_id(), scanQrcodeNotifyResp.getPrepay_id(), result.getOrderid());
            return scanQrcodeNotifyResp.toString();
        } catch (Unifiedorder.UnifiedorderRespUnlegalSign e) {
            ScanQrcodeNotifyResp scanQrcodeNotifyResp = new ScanQrcodeNotifyResp();
            scanQrcodeNotifyResp.setReturn_code("FAIL");
            scanQrcodeNotifyResp.setReturn_msg("unifiedorderResp unlegalSign");
            logger.debug("unifiedorderResp签名验证失败,扫码回调地址给微信支付系统返回内容如下:\r\n" + scanQrcodeNotifyResp);
            return scanQrcodeNotifyResp.toString();
        }catch (ScanQrcodeNotifyReqUnlegalSign e){
            ScanQrcodeNotifyResp scanQrcodeNotifyResp = new ScanQrcodeNotifyResp();
            scanQrcodeNotifyResp.setReturn_code("FAIL");
            scanQrcodeNotifyResp.setReturn_msg("scanQrcodeNotifyReq unlegalSign");
            logger.debug("scanQrcodeNotifyReq签名验证失败,扫码回调地址给微信支付系统返回内容如下:\r\n" + scanQrcodeNotifyResp);
            return scanQrcodeNotifyResp.toString();
        } catch (Throwable e) {
            e.printStackTrace();
        }

        ScanQrcodeNotifyResp scanQrcodeNotifyResp = new ScanQrcodeNotifyResp();
        scanQrcodeNotifyResp.setReturn_code("FAIL");
        scanQrcodeNotifyResp.setReturn_msg("scan process fail");
        return scanQrcodeNotifyResp.toString();
    }

    /**
     * Fills the reply fields and signs last, because the signature is computed over the fields
     * already set, and a field set afterwards would not be covered. Each reply gets a fresh
     * 32-character nonce.
     */
    private ScanQrcodeNotifyResp getScanQrcodeNotifyResp(String prepay_id) throws IllegalAccessException {
        ScanQrcodeNotifyResp scanQrcodeNotifyResp = new ScanQrcodeNotifyResp();
        scanQrcodeNotifyResp.setReturn_code("SUCCESS");
        scanQrcodeNotifyResp.setReturn_msg("");
        scanQrcodeNotifyResp.setAppid(Config.appid);
        scanQrcodeNotifyResp.setMch_id(Config.mch_id);
        scanQrcodeNotifyResp.setNonce_str(RandomUtil.randStr(32));
        scanQrcodeNotifyResp.setPrepay_id(prepay_id);
        scanQrcodeNotifyResp.setResult_code("SUCCESS");
        scanQrcodeNotifyResp.setErr_code_des("");
        scanQrcodeNotifyResp.setSign(Signature.getSign(scanQrcodeNotifyResp, null, Config.apikey));
        return scanQrcodeNotifyResp;
    }

    /**
     * Thrown only by process when the inbound callback fails its signature check, and caught there
     * to pick the signature-specific FAIL message.
     */
    public static class ScanQrcodeNotifyReqUnlegalSign extends Exception {
        private static final long serialVersionUID = -8421501635712387504L;

        public ScanQrcodeNotifyReqUnlegalSign() {
        }

        public ScanQrcodeNotifyReqUnlegalSign(String message) {
            super(message);
        }
    }
}
