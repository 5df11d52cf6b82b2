/*
 * Pulls resultStatus and result out of the raw pay string by text search; a null string leaves
 * both fields null.
 */
package com.renberel.alpay;

/**
 * 支付宝支付结果，格式为 resultStatus={..};memo={..};result={..}
 */
public class PayResult {
	private String resultStatus;
	private String result;

	public PayResult(String rawResult) {
		if (rawResult == null) {
			return;
		}
		resultStatus = getValue(rawResult, "resultStatus");
		result = getValue(rawResult, "result");
	}

	private static String getValue(String raw, String key) {
		String prefix = key + "={";
		int start = raw.indexOf(prefix);
		if (start < 0) {
			return null;
		}
		start += prefix.length();
		// Ends at the next "};", or at the last '}' for the final field. Example:
		// "resultStatus={9000};memo={};result={ok}" gives "9000" and "ok".
		int end = raw.indexOf("};", start);
		if (end < 0) {
			end = raw.lastIndexOf('}');
		}
		return end < start ? null : raw.substring(start, end);
	}

	/** 9000成功，8000等待确认，其余失败 */
	public String getResultStatus() {
		return resultStatus;
	}

	public String getResult() {
		return result;
	}
}
