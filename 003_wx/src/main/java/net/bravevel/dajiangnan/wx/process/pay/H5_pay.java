/*
 * Serves an in-page payment in two passes over the same address. The first request, without state
 * equal to "state", has its product parameters checked and gets back a script page that sends the
 * user to the platform's OAuth authorization; the redirect_uri there carries those parameters back
 * here. The return request, carrying state and code, trades the code for the user's openid, places
 * a JSAPI unified order, and gets the h5pay script filled with signed payment data and a signed
 * JS-SDK config. Error text, or null, comes back instead of a page when a step fails.
 */
package net.bravevel.dajiangnan.wx.process.pay;

import com.alibaba.fastjson.JSON;
import com.aspire.nm.component.commonUtil.constants.ConstantConfig;
import com.aspire.nm.component.commonUtil.httpClient.HttpTookit;
import com.aspire.nm.component.commonUtil.random.RandomUtil;
import com.aspire.nm.component.commonUtil.secret.Signature;

import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Properties;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import net.bravevel.dajiangnan.wx.constants.Config;
import net.bravevel.dajiangnan.wx.constants.DynamicValue;
import net.bravevel.dajiangnan.wx.process.pay.bean.Product;
import net.bravevel.dajiangnan.wx.process.pay.json.BuyInfo;
import net.bravevel.dajiangnan.wx.process.pay.json.JsConfig;
import net.bravevel.dajiangnan.wx.process.pay.json.WebAuthAccessToken;
import net.bravevel.dajiangnan.wx.process.pay.tools.Unifiedorder;

import org.apache.commons.lang3.StringUtils;
import org.apache.log4j.Logger;

public class H5_pay {
    private static Logger logger = Logger.getLogger(H5_pay.class);
    /**
     * Classpath properties file that supplies the redirect_uri base for the authorization round
     * trip.
     */
    private static final String CONFIG_FILE_NAME = "wxpayconf/WXPayConf.properties";
    /**
     * Code-exchange endpoint; appid, secret, code and grant_type are appended as query parameters.
     */
    private static final String oauth2_url_prefix = "https://api.weixin.qq.com/sns/oauth2/access_token?";

    /*
    参数：
    callBackURL
    productBody
    productDetail
    productFee
    */
    public String process(HttpServletRequest req, HttpServletResponse resp) throws UnsupportedEncodingException {

        //判断是否已经授权
        //授权成功了，就会有code、state对
         if (StringUtils.isEmpty(req.getParameter("state")) || !req.getParameter("state").equals("state")) {

            //没有授权的，设置授权
             String callBackURL = req.getParameter("callBackURL");  //这个是支付完成后,用户跳回的商户地址
            String productBody = req.getParameter("productBody");
            String productDetail = req.getParameter("productDetail");
            String productFee = req.getParameter("productFee");
            // All four values are needed on the first pass because they must survive the
            // authorization redirect; any empty one ends the request with "params lack".
            if(StringUtils.isEmpty(callBackURL)||StringUtils.isEmpty(productBody)||StringUtils.isEmpty(productDetail)||StringUtils.isEmpty(productFee)){
                return "params lack";
            }
            //对productFee参数的校验
             try{
                 // The fee must parse as an int of at least 1: "0" and "abc" both return
                 // "productFee unlegal".
                 if(Integer.parseInt(productFee)<1){
                     return "productFee unlegal";
                 }
             }catch(NumberFormatException e){
                 return "productFee unlegal";
             }

             //组装微信授权完毕后跳转的地址
            String param = "?callBackURL=" + URLEncoder.encode(callBackURL, "UTF-8") + "&productBody=" + URLEncoder.encode(productBody, "UTF-8") + "&productDetail=" + URLEncoder.encode(productDetail, "UTF-8") + "&productFee=" + productFee;
            // The values were URL-encoded once as query values, and the whole redirect_uri is
            // encoded again below because it travels as a query value of the authorize address
            // itself; productFee goes in unencoded.
            String redirect_uri = "";
            Properties pro = new Properties();
            // A missing resource gives a null stream, which makes load throw and lands in the
            // catch that returns the load error text.
            InputStream is = H5_pay.class.getClassLoader().getResourceAsStream(CONFIG_FILE_NAME);
            try {
                pro.load(is);
                redirect_uri = (String) pro.get("redirect_uri") + param;
            } catch (Exception e) {
                logger.error("Do not load " + CONFIG_FILE_NAME, e);
                return "Do not load " + CONFIG_FILE_NAME;
            } finally {
                try {
                    if (is != null) {
                        is.close();
                    }
                    pro.clear();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            String encode_redirect_uri = URLEncoder.encode(redirect_uri, "UTF-8");
            // The template's #appid#, #redirect_uri# and #state# placeholders are filled; the
            // literal state "state" is what the else branch checks to recognise the return trip.
            return ConstantConfig.getContentValue("jscontent/authorize.jscontent")//重定向url ,此处会去请求用户授权,授权完毕后再转到业务重定向url
                    .replaceAll("#appid#", Config.appid)
                    .replaceAll("#redirect_uri#", encode_redirect_uri)
                    .replaceAll("#state#", "state");
        } else {  //通过oauth2.0换取的code、state验证后

            // If state matches but code is empty, nothing is done and the method falls through to
            // return null.
            if (!StringUtils.isEmpty(req.getParameter("code"))) {

                try {

                    //获取openid
                    String backJson = new HttpTookit().doGet(oauth2_url_prefix + "appid=" + Config.appid + "&secret=" + Config.appSecret + "&code=" + req.getParameter("code") + "&grant_type=authorization_code", null, "UTF-8");
                    // The JSON reply is mapped onto WebAuthAccessToken and only its openid is
                    // used; any failure in the exchange, the order or the templating is caught
                    // below and reported as "h5pay fail".
                    WebAuthAccessToken webAuthAccessToken = JSON.toJavaObject(JSON.parseObject(backJson), WebAuthAccessToken.class);
                    String openid = webAuthAccessToken.getOpenid();

                    logger.debug("网页授权获取openid = " + openid);

                    //填充参数到h5pay.jscontent
                    String buyInfo = getBuyInfo(req, openid);
                    // The URL signed for the JS config is rebuilt from this request, its path plus
                    // the full query string with code and state, so it matches the address the
                    // page was loaded from.
                    String pageUrl = req.getRequestURL().toString() + "?" + req.getQueryString();

                    return ConstantConfig.getContentValue("jscontent/h5pay.jscontent")
                            .replaceAll("#buy_info#", buyInfo)
                            .replaceAll("#config#", getJsConfigContent(pageUrl));

                } catch (Exception e) {

                    e.printStackTrace();
                    return "h5pay fail";
                }
            }

        }
        return null;//请求异常
    }

    /**
     * Builds the JS-SDK config: timestamp in seconds, a 32-character nonce, the current jsapi
     * ticket and the page URL are signed together. The same timestamp and nonce are copied into
     * the config so that the signature checks out against them.
     */
    private String getJsConfigContent(String url) {

        HashMap<String, Object> map = new HashMap<String, Object>();
        map.put("timestamp", System.currentTimeMillis() / 1000);
        map.put("noncestr", RandomUtil.randStr(32));
        map.put("jsapi_ticket", DynamicValue.getJsApiTicket());
        map.put("url", url);

        String signature = Signature.getJsSign(map);

        JsConfig jsConfig = new JsConfig();
        jsConfig.setAppId(Config.appid);
        jsConfig.setDebug(false);
        // Only the payment call is requested, given as a string literal of a script array.
        jsConfig.setJsApiList("['chooseWXPay']");
        jsConfig.setNonceStr(map.get("noncestr").toString());
        jsConfig.setSignature(signature);
        // The seconds value is stored as a Long by the division above, hence the cast before
        // narrowing to int.
        jsConfig.setTimestamp(((Long) map.get("timestamp")).intValue());

        return JSON.toJSONString(jsConfig);
    }

    /**
     * Reads the product parameters that came back through the authorization redirect, places a
     * JSAPI unified order for the openid, and returns as JSON the signed data the page needs to
     * start payment.
     */
    private String getBuyInfo(HttpServletRequest req, String openid) throws Unifiedorder.UnifiedorderRespUnlegalSign {

        String callBackURL = req.getParameter("callBackURL"); //这个是支付完成后,用户跳回的商户地址
        String productBody = req.getParameter("productBody");
        String productDetail = req.getParameter("productDetail");
        String productFee = req.getParameter("productFee");

        Product product = new Product();
        // Every order is placed with product id "0".
        product.setProductid("0");
        product.setBody(productBody);
        product.setDetail(productDetail);
        product.setFee(Integer.parseInt(productFee));
        Unifiedorder.Result result = Unifiedorder.get(req, openid, product, Unifiedorder.TradeType.JSAPI);

        // These five keys are exactly the ones signed with the API key, and BuyInfo below repeats
        // the same values, so the signature covers what the page receives.
        HashMap<String, Object> paramsMap = new HashMap<String, Object>();
        paramsMap.put("appId", Config.appid);
        paramsMap.put("timeStamp", System.currentTimeMillis() / 1000);
        paramsMap.put("nonceStr", RandomUtil.randStr(32));
        // The prepay id from the unified order goes in as "prepay_id=<id>", the package form the
        // payment request takes.
        paramsMap.put("package", "prepay_id=" + result.getPrepayid());
        paramsMap.put("signType", "MD5");

        String sign = Signature.getSign(paramsMap, Config.apikey);

        BuyInfo buyInfo = new BuyInfo();
        buyInfo.setAppId(Config.appid);
        buyInfo.setTimestamp(((Long) paramsMap.get("timeStamp")).intValue());
        buyInfo.setNonceStr(paramsMap.get("nonceStr").toString());
        buyInfo.setPackage_(paramsMap.get("package").toString());
        buyInfo.setSignType("MD5");
        buyInfo.setPaySign(sign);

        // A separator is appended so a further name=value pair can follow: "/done" becomes
        // "/done?" and "/done?a=1" becomes "/done?a=1&".
        if (callBackURL.indexOf("?") == -1) {
            callBackURL += "?";
        } else {
            callBackURL += "&";
        }

        buyInfo.setReturnURL(callBackURL);


        return JSON.toJSONString(buyInfo);
    }

    /**
     * Manual check that the properties file is on the classpath; it prints the configured
     * redirect_uri.
     */
    public static void main(String[] args) {
        String redirect_uri = "";
        Properties pro = new Properties();
        InputStream is = H5_pay.class.getClassLoader().getResourceAsStream(CONFIG_FILE_NAME);
        try {
            pro.load(is);
            redirect_uri = (String) pro.get("redirect_uri");
            System.out.println(redirect_uri);
        } catch (Exception e) {
            e.printStackTrace();
            logger.error("Do not load " + CONFIG_FILE_NAME, e);
        } finally {
            try {
                is.close();
                pro.clear();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }
}
