/*
 * Builds the Alipay order string and signs it. getOrderInfo joins caller values and fixed service
 * fields as key="value" pairs with &, and sign produces an RSA signature over that text using
 * SHA-1.
 */
package com.renberel.alpay;

import android.util.Base64;

import com.renberel.utils.LogUtil;

import java.security.KeyFactory;
import java.security.PrivateKey;
import java.security.Signature;
import java.security.spec.PKCS8EncodedKeySpec;

/**
 * 支付宝订单信息与签名
 */
public class AlpayInfomation {

	/**
	 * 生成订单信息：key="value"，以&连接
	 */
	public static String getOrderInfo(String partner, String seller, String outTradeNo, String subject, String body,
			String price, String notifyUrl) {
		// Field order and quoting here are part of the text that sign() covers, so any change here
		// alters the signature.
		StringBuilder sb = new StringBuilder();
		sb.append("partner=\"").append(partner).append("\"");
		sb.append("&seller_id=\"").append(seller).append("\"");
		sb.append("&out_trade_no=\"").append(outTradeNo).append("\"");
		sb.append("&subject=\"").append(subject).append("\"");
		sb.append("&body=\"").append(body).append("\"");
		sb.append("&total_fee=\"").append(price).append("\"");
		sb.append("&notify_url=\"").append(notifyUrl).append("\"");
		sb.append("&service=\"mobile.securitypay.pay\"");
		sb.append("&payment_type=\"1\"");
		sb.append("&_input_charset=\"utf-8\"");
		// 30分钟内未付款交易关闭
		sb.append("&it_b_pay=\"30m\"");
		return sb.toString();
	}

	/**
	 * SHA1withRSA签名，privateKey为Base64的PKCS#8私钥，返回Base64签名，失败时为null
	 */
	public static String sign(String content, String privateKey) {
		try {
			PKCS8EncodedKeySpec keySpec = new PKCS8EncodedKeySpec(Base64.decode(privateKey, Base64.DEFAULT));
			PrivateKey key = KeyFactory.getInstance("RSA").generatePrivate(keySpec);
			Signature signature = Signature.getInstance("SHA1WithRSA");
			signature.initSign(key);
			// Bytes are taken as UTF-8, which matches the _input_charset field in the order
			// string.
			signature.update(content.getBytes("UTF-8"));
			return Base64.encodeToString(signature.sign(), Base64.NO_WRAP);
		} catch (Exception e) {
			LogUtil.d("AlpayInfomation", e.toString());
			return null;
		}
	}
}
