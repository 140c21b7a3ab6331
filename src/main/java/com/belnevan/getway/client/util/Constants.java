/*
 * Shared string constants for gateway messages. A few are fixed values (version "02", the UTF-8
 * charset, channel and transaction type codes), and the rest are field key names such as "reqSeq",
 * "sgntr" and "body".
 */
package com.belnevan.getway.client.util;

public interface Constants {

	/**
	 * 版本
	 */
	public static final String VERSION_02 = "02";

	/**
	 * Has the same value as SecurityUtil's charset and the literal used in HttpUtil, neither of
	 * which references this constant.
	 */
	public static final String DEFAULT_CHARSET = "utf-8";

	//渠道
	public static final String CHANNEL_TYPE = "WG00";
	
	//交易码
	public static final String TRANSL_TYPE = "000010";
	
	//交易码
	public static final String TRANSCODE = "transCode";
	
	//外部交易码
	public static final String TRANSTYPE = "transType";
	
	/**
	 * A key name, whereas VERSION_02 holds a version value.
	 */
	public static final String VERSION = "version";
	
	//交易请求流水号
	public static final String REQ_SEQ = "reqSeq";
	
	//交易请求时间戳
	public static final String REQ_TIME = "reqTime";
	
	//交易日期
	public static final String TRANS_DATE = "transDate";
	
	//交易时间
	public static final String TRANS_TIME = "transTime";
	
	//报文格式编码集
	public static final String CHARSET = "charset";
	
	//商户号
	public static final String MERCHANT_NUM = "merchantNum";
	
	//系统代码
	public static final String SYSTEM_CODE = "systemCode";
	
	//全局报文备注
	public static final String REMARK = "remark";
	
	//密文
	public static final String RESERVE = "reserve";
	
	//密文备注
	public static final String RESERVE2 = "reserve2";
	
	//签名
	public static final String SGNTR = "sgntr";
	
	//接口代码
	public static final String PRODUCT_CODE = "productCode";
	
	//报文体
	public static final String BODY = "body";
}
