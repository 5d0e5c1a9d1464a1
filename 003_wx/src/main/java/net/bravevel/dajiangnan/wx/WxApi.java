/*
 * Static facade over the order, refund, bill, short-URL, card-payment and QR-code helpers. Each
 * method passes its arguments unchanged to one static call and returns that call's result or lets
 * its exception out, adding no checks of its own. Only the two QR-code configuration methods are
 * synchronized, so they share the WxApi.class lock and never run at the same time as each other.
 */
package net.bravevel.dajiangnan.wx;

import net.bravevel.dajiangnan.wx.process.pay.bean.CloseOrderResult;
import net.bravevel.dajiangnan.wx.process.pay.bean.LoadBillResult;
import net.bravevel.dajiangnan.wx.process.pay.bean.RefundQueryResult;
import net.bravevel.dajiangnan.wx.process.pay.bean.RefundResult;
import net.bravevel.dajiangnan.wx.process.pay.bean.URLShortReult;
import net.bravevel.dajiangnan.wx.process.pay.tools.Micropay;
import net.bravevel.dajiangnan.wx.process.pay.tools.Orderclose;
import net.bravevel.dajiangnan.wx.process.pay.tools.Orderquery;
import net.bravevel.dajiangnan.wx.process.pay.tools.Other;
import net.bravevel.dajiangnan.wx.process.pay.tools.Refund;
import net.bravevel.dajiangnan.wx.process.pay.tools.Reverse;
import net.bravevel.dajiangnan.wx.qr.Qrcode;

public class WxApi {

	/**
	 * 查询订单结果，通过交易微信交易id
	 * @return
	 */
	public static Orderquery.Result queryOrderByTransactionId(String transactionid){
		// Both order queries return the same Orderquery.Result type; choose by the identifier the
		// caller holds: the payment platform's transaction id here, the merchant order number
		// below.
		return Orderquery.queryByTransactionId(transactionid);
	}
	
	/**
	 * 查询订单结果，通过订单号
	 * @return
	 */
	public static Orderquery.Result queryOrderByOrderid(String orderid){
		return Orderquery.queryByOrderid(orderid);
	}
	
	/**
	 * 初始化商品二维码配置，成功返回二维码地址，否则抛异常
	 * 注意：每个商品微信产生的二维码都是唯一的，不能重复创建
	 * 不要对二维码地址做过多汇编和缓存，用户在取二维码地址时调用此函数并返回即可
	 * @param productid
	 * @param body
	 * @param detail
	 * @param fee：注意，这里的单位时分
	 * @return
	 * @throws Qrcode.AlreadExistQRCodeException
	 */
	public synchronized static String addQrCodeConfig(String productid,String body,
			String detail,int fee)
			throws Qrcode.AlreadExistQRCodeException{
		// The WxApi.class lock is held for the whole Qrcode call, so two threads adding the same
		// productid through this method run one after the other, not interleaved.
		return Qrcode.addQrCodeConfig(productid, body, detail, fee);
	}
	
	/**
	 * 删除商品二维码配置，成功返回true，否则返回false
	 * 注意：如果该商品的二维码地址在会话中已经缓存了，可以不用删除配置
	 * @param productid
	 * @return
	 */
	public synchronized static boolean delQrCodeConfig(String productid){
		// Takes the same WxApi.class lock as addQrCodeConfig, so a delete cannot overlap an add
		// made through this class.
		return Qrcode.delQrCodeConfig(productid);
	}

	/**
	 * 关闭订单结果,传入商户订单号,微信支付生成的二维码和h5排好之后如果长时间未支付，就会自动关闭
	 * @return
	 */
	public static CloseOrderResult closeOrder(String out_trade_no){
		return Orderclose.closeOrder(out_trade_no);
	}

	/**
	 * 初始化短链接
	 * @param longURL
	 * @return
	 */
	public static URLShortReult initShortURL(String longURL) {
		return Other.initShortURL(longURL);
	}
	
	/**
	 * 退款
	 * @return
	 */
	public static RefundResult refund(String transaction_id,String out_trade_no,
			String out_refund_no,int total_fee,int refund_fee,String op_user_id) {
		// Arguments go through in the same order; total_fee and refund_fee are plain ints, and
		// nothing here compares one with the other.
		return Refund.refund(transaction_id,out_trade_no,
				out_refund_no,total_fee,refund_fee,op_user_id);
	}

	/**
	 * 刷新退款
	 * 支持四种查询方式，按交易号查询，按商户订单号查询，按商户退款号查询，按微信退款单号/退款单号查询。
	 * @return
	 */
	public static RefundQueryResult refundQuery(String transaction_id,String out_trade_no,String out_refund_no,String refund_id) {
		// All four identifiers are forwarded as given, null ones included; which of them selects
		// the refund is decided inside Refund.refundQuery.
		return Refund.refundQuery(transaction_id,out_trade_no,out_refund_no,refund_id);
	}

	/**
	 * 下载对账单
	 * @return
	 */
	public static LoadBillResult downloadbill(String bill_date,String bill_type) {
		return Other.downloadbill(bill_date, bill_type);
	}

	/**
	 * 刷卡支付
	 * @return
	 */
	public static Micropay.Result submitMicropay(String device_info, String body, String detail, String out_trade_no, int total_fee,
			String spbill_create_ip, String auth_code) {
		// Nothing is validated here; device_info, spbill_create_ip and auth_code reach Micropay
		// exactly as given.
		return Micropay.submitMicropay(device_info, body, detail, out_trade_no, total_fee, spbill_create_ip, auth_code);
	}
	
	/**
	 * 根据交易号进行撤销，返回bean或抛出业务自定义异常XmlContentException
	 * 由于微信的限制，必须要在已经调用刷卡支付后的前提下，才可以调用，否则结果是success，但是价格并为退还
	 * @param transaction_id
	 */
	public static Reverse.Result reverseByTransactionId(String transaction_id){
		return Reverse.reverseByTransactionId(transaction_id);
	}
	
	/**
	 * 根据下单商家订单编号进行撤销，返回bean或抛出业务自定义异常XmlContentException
	 * 由于微信的限制，必须要在已经调用刷卡支付后的前提下，才可以调用，否则结果是success，但是价格并为退还
	 * @param out_trade_no
	 */
	public static Reverse.Result reverseByOutTradeNo(String out_trade_no){
		return Reverse.reverseByOutTradeNo(out_trade_no);
	}
}
