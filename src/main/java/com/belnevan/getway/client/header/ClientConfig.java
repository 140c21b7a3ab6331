/*
 * Mutable settings for one gateway call: where to post, the header values to send, the key and
 * certificate files for signing and encryption, optional HTTPS client-certificate settings, and
 * the type to map the response body into. The setters store values as given, with no checks.
 * Validation happens when the config is used, as with the empty-transCode rejection in
 * OutBoundServiceUtilsTest. An instance can be reused across calls, and every field keeps its last
 * value until it is set again.
 */
package com.belnevan.getway.client.header;

/**
 * 客户端配置
 */
public class ClientConfig {

	// 交易代码
	private String transCode;

	// 请求地址
	private String postUrl;

	// 安全开关（签名加密），为空时视为开启
	private Boolean securitySwitch;

	// 我方私钥证书(.sm2)路径
	private String ownSm2Path;

	// 我方私钥证书密码
	private String ownSm2Pwd;

	// 对方（出款行）证书路径
	private String bankCertPath;

	// 接口代码
	private String productCode;

	// 商户号
	private String merchantNum;

	// 系统代码
	private String systemCode;

	// 交易请求流水号
	private String reqSeq;

	// 全局报文备注
	private String remark;

	// 密文
	private String reserve;

	// 密文备注
	private String reserve2;

	// 是否使用HTTPS双向认证
	private boolean isSSL;

	// SSL客户端证书(PKCS#12)路径
	private String sslClientCertPath;

	// SSL客户端证书密码
	private String sslClientPassword;

	// 响应报文体对应的实体类，为空时解析为Map
	private Class<?> responseClass;

	public String getTransCode() {
		return transCode;
	}

	public void setTransCode(String transCode) {
		this.transCode = transCode;
	}

	public String getPostUrl() {
		return postUrl;
	}

	public void setPostUrl(String postUrl) {
		this.postUrl = postUrl;
	}

	/**
	 * Boxed, so it has three states. It returns null until setSecuritySwitch is called, so callers
	 * must check for null before unboxing it.
	 */
	public Boolean getSecuritySwitch() {
		return securitySwitch;
	}

	public void setSecuritySwitch(Boolean securitySwitch) {
		this.securitySwitch = securitySwitch;
	}

	public String getOwnSm2Path() {
		return ownSm2Path;
	}

	public void setOwnSm2Path(String ownSm2Path) {
		this.ownSm2Path = ownSm2Path;
	}

	public String getOwnSm2Pwd() {
		return ownSm2Pwd;
	}

	public void setOwnSm2Pwd(String ownSm2Pwd) {
		this.ownSm2Pwd = ownSm2Pwd;
	}

	public String getBankCertPath() {
		return bankCertPath;
	}

	public void setBankCertPath(String bankCertPath) {
		this.bankCertPath = bankCertPath;
	}

	public String getProductCode() {
		return productCode;
	}

	public void setProductCode(String productCode) {
		this.productCode = productCode;
	}

	public String getMerchantNum() {
		return merchantNum;
	}

	public void setMerchantNum(String merchantNum) {
		this.merchantNum = merchantNum;
	}

	public String getSystemCode() {
		return systemCode;
	}

	public void setSystemCode(String systemCode) {
		this.systemCode = systemCode;
	}

	public String getReqSeq() {
		return reqSeq;
	}

	/**
	 * Not generated here. OutBoundServiceUtilsTest expects the gateway stub to echo it back in
	 * RespHeader.reqSeq.
	 */
	public void setReqSeq(String reqSeq) {
		this.reqSeq = reqSeq;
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
	 * Primitive, so it reads false until setIsSSL(true) is called.
	 */
	public boolean getIsSSL() {
		return isSSL;
	}

	public void setIsSSL(boolean isSSL) {
		this.isSSL = isSSL;
	}

	public String getSslClientCertPath() {
		return sslClientCertPath;
	}

	public void setSslClientCertPath(String sslClientCertPath) {
		this.sslClientCertPath = sslClientCertPath;
	}

	/**
	 * An empty password makes execute fail, and the failure's cause carries the message 初始化SSL失败
	 * (see OutBoundServiceUtilsTest).
	 */
	public String getSslClientPassword() {
		return sslClientPassword;
	}

	public void setSslClientPassword(String sslClientPassword) {
		this.sslClientPassword = sslClientPassword;
	}

	/**
	 * Null when never set; in that case the tests receive the body as a Map.
	 */
	public Class<?> getResponseClass() {
		return responseClass;
	}

	public void setResponseClass(Class<?> responseClass) {
		this.responseClass = responseClass;
	}

}
