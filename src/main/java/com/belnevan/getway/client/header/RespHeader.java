/*
 * Holds the header fields of a gateway reply as plain strings, with no checks or conversion.
 * Response returns it from getRespHeader, and the tests read respCode, transCode, reqSeq,
 * merchantNum, respSeq and sgntr from it.
 */
package com.belnevan.getway.client.header;

/**
 * 响应报文头
 */
public class RespHeader {

	// 交易代码
	private String transCode;

	// 交易请求流水号
	private String reqSeq;

	// 响应流水号
	private String respSeq;

	// 商户号
	private String merchantNum;

	// 交易时间
	private String txTime;

	// 响应日期
	private String respDate;

	// 响应时间
	private String respTime;

	// 响应状态
	private String respStatus;

	// 响应描述
	private String respDesc;

	// 响应码
	private String respCode;

	// 报文格式编码集
	private String charset;

	// 全局报文备注
	private String remark;

	// 密文
	private String reserve;

	// 密文备注
	private String reserve2;

	// 签名
	private String sgntr;

	public String getTransCode() {
		return transCode;
	}

	public void setTransCode(String transCode) {
		this.transCode = transCode;
	}

	/**
	 * In the secured round trip of OutBoundServiceUtilsTest, this must equal the reqSeq set on
	 * ClientConfig; transCode and merchantNum are checked the same way.
	 */
	public String getReqSeq() {
		return reqSeq;
	}

	public void setReqSeq(String reqSeq) {
		this.reqSeq = reqSeq;
	}

	/**
	 * Comes from the responder, not from the request. The tests only check that it is present.
	 */
	public String getRespSeq() {
		return respSeq;
	}

	public void setRespSeq(String respSeq) {
		this.respSeq = respSeq;
	}

	public String getMerchantNum() {
		return merchantNum;
	}

	public void setMerchantNum(String merchantNum) {
		this.merchantNum = merchantNum;
	}

	public String getTxTime() {
		return txTime;
	}

	public void setTxTime(String txTime) {
		this.txTime = txTime;
	}

	public String getRespDate() {
		return respDate;
	}

	public void setRespDate(String respDate) {
		this.respDate = respDate;
	}

	public String getRespTime() {
		return respTime;
	}

	public void setRespTime(String respTime) {
		this.respTime = respTime;
	}

	public String getRespStatus() {
		return respStatus;
	}

	public void setRespStatus(String respStatus) {
		this.respStatus = respStatus;
	}

	public String getRespDesc() {
		return respDesc;
	}

	public void setRespDesc(String respDesc) {
		this.respDesc = respDesc;
	}

	/**
	 * The tests treat 000000 as the code of a successful call. The comparison is on the string, so
	 * leading zeros matter.
	 */
	public String getRespCode() {
		return respCode;
	}

	public void setRespCode(String respCode) {
		this.respCode = respCode;
	}

	public String getCharset() {
		return charset;
	}

	public void setCharset(String charset) {
		this.charset = charset;
	}

	public String getRemark() {
		return remark;
	}

	public void setRemark(String remark) {
		this.remark = remark;
	}

	public String getReserve() {
		return reserve;
	}

	public void setReserve(String reserve) {
		this.reserve = reserve;
	}

	public String getReserve2() {
		return reserve2;
	}

	public void setReserve2(String reserve2) {
		this.reserve2 = reserve2;
	}

	/**
	 * Non-null after a secured call in OutBoundServiceUtilsTest. This class only stores the value
	 * and does not verify it.
	 */
	public String getSgntr() {
		return sgntr;
	}

	public void setSgntr(String sgntr) {
		this.sgntr = sgntr;
	}

}
