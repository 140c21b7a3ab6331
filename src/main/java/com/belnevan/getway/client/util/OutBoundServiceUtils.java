/*
 * Builds and sends an outbound POST for a configured transaction, then turns the reply into a
 * Response. execute checks the transaction code and hands the input to sendRequest. It then passes
 * the raw reply string, with the same ClientConfig, to ParserResponseHelper.parserTxResponse. When
 * the security switch is on or unset, sendRequest turns the input into JSON, encrypts it and signs
 * it through SecurityUtil; otherwise it sends plain JSON. getRequestForm wraps the signature and
 * body with header fields from the config and a request time taken at the moment of the call.
 */
package com.belnevan.getway.client.util;

import com.google.gson.Gson;
import com.belnevan.getway.client.header.ClientConfig;
import com.belnevan.getway.client.header.Response;
import com.belnevan.getway.client.security.SecurityResult;
import com.belnevan.getway.client.security.SecurityUtil;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 外调通用工具
 *
 *
 */
public class OutBoundServiceUtils {
	private static final Logger log = LoggerFactory.getLogger(OutBoundServiceUtils.class);
	
	/**
	 * 外调执行方法
	 * @param clientConfig 客户端配置
	 * @param input        请求实例
	 * @return		Response  返回参数实体
	 * @throws Exception  发送或解析失败
	 */
	public static Response execute(ClientConfig clientConfig, Object input) throws Exception {
		log.debug("准备发送外部调用");
		// 交易代码
		String transCode = clientConfig.getTransCode();
		// Only null is rejected; an empty transaction code passes this check and is sent as it is.
		if (transCode == null) {
			String errMsg = "交易代码不能为空";
			log.error(errMsg);
			throw new RuntimeException(errMsg);
		}
		// 获取对外交易的URL
		String url = clientConfig.getPostUrl();
		String respStr = sendRequest(input, url, clientConfig);
		log.debug("获取的响应报文：" + respStr);
		// 解析响应的字符串
		return ParserResponseHelper.parserTxResponse(respStr, clientConfig);
	}

	/**
	 * 请求发送工具执行方法
	 * @param request  请求body实体
	 * @param url      请求地址
	 * @param clientConfig 请求配置实体
	 * @throws Exception  Exception
	 * @return String
	 */
	private static String sendRequest(Object request, String url, ClientConfig clientConfig)
			throws Exception {
		List<NameValuePair> params = null;
		// A null switch counts as on, so security applies unless the config sets false;
		// ParserResponseHelper uses the same default when reading the reply.
		boolean securitySwitch = clientConfig.getSecuritySwitch() == null ? true
				: clientConfig.getSecuritySwitch();
		if (securitySwitch) {
			SecurityResult sr = null;
			if (request != null) {
				String srcRequest = null;
				// A String is taken as the plaintext unchanged; any other object is serialized
				// with Gson first.
				if (request instanceof String) {
					srcRequest = (String) request;
				} else {
					srcRequest = new Gson().toJson(request);
				}
				log.debug("开始签名加密");
				sr = SecurityUtil.encryptAndSign(srcRequest, clientConfig.getOwnSm2Path(),
						clientConfig.getOwnSm2Pwd(), clientConfig.getBankCertPath());
			}
			// sr stays null only when the request is null, which gives a form whose signature and
			// body are both null.
			if (sr == null) {
				params = getRequestForm(null, null, clientConfig);
			} else {
				// The ciphertext, not the plaintext, becomes the body field, and the signature
				// travels separately as sgntr.
				params = getRequestForm(sr.getSignature(), sr.getCipherText(), clientConfig);
			}
		} else {
			String bodyJson = null;
			// Without security, a String is used as the body only if, once trimmed, it starts with
			// '{' and ends with '}'; any other String, such as abc, goes through Gson and becomes
			// a quoted JSON string.
			if (isJsonString(request)) {
				bodyJson = (String) request;
			} else {
				bodyJson = new Gson().toJson(request);
			}
			params = getRequestForm(null, bodyJson, clientConfig);
		}
		String respStr = null;
		try {
			respStr = HttpUtil.doPost(url, params, clientConfig);
		} catch (Exception e) {
			// Any send failure is rethrown with the URL in the message, and the original exception
			// is kept as its cause.
			throw new Exception("发送Post请求失败,  请求URL: " + url, e);
		}
		return respStr;
	}

	/**
	 * 请求参数方法
	 * @param sgntr     签名
	 * @param body      请求body
	 * @param clientConfig 请求参数实体
	 * @return	List<NameValuePair> 请求参数集合
	 */
	private static List<NameValuePair> getRequestForm(String sgntr, String body,
			ClientConfig clientConfig) {
		// Every field is added even when its config value is null, and the order of the fields is
		// fixed.
		List<NameValuePair> form = new ArrayList<NameValuePair>();
		form.add(new BasicNameValuePair("transCode", clientConfig.getTransCode()));
		form.add(new BasicNameValuePair("productCode", clientConfig.getProductCode()));
		form.add(new BasicNameValuePair("merchantNum", clientConfig.getMerchantNum()));
		form.add(new BasicNameValuePair("systemCode", clientConfig.getSystemCode()));
		form.add(new BasicNameValuePair("transType", Constants.TRANSL_TYPE));
		form.add(new BasicNameValuePair("version", Constants.VERSION_02));
		form.add(new BasicNameValuePair("reqSeq", clientConfig.getReqSeq()));

		// 请求时间，格式yyyyMMddHHmmssSSS，日期与时间部分分别拆出
		String reqTime = new SimpleDateFormat("yyyyMMddHHmmssSSS")
				.format(new Date(System.currentTimeMillis()));

		form.add(new BasicNameValuePair("reqTime", reqTime));
		// The 17-character stamp splits into characters 0-7 as yyyyMMdd and 8-16 as HHmmssSSS, so
		// transTime keeps the milliseconds, e.g. 143005123 for 14:30:05.123.
		form.add(new BasicNameValuePair("transDate", reqTime.substring(0, 8)));
		form.add(new BasicNameValuePair("transTime", reqTime.substring(8, 17)));

		form.add(new BasicNameValuePair("charset", "utf-8"));
		form.add(new BasicNameValuePair("remark", clientConfig.getRemark()));
		form.add(new BasicNameValuePair("reserve", clientConfig.getReserve()));
		form.add(new BasicNameValuePair("reserve2", clientConfig.getReserve2()));
		form.add(new BasicNameValuePair("sgntr", sgntr));
		form.add(new BasicNameValuePair("body", body));
		return form;
	}

	/**
	 * 判断是否是JsonString
	 * @param body 请求实例
	 * @return boolean
	 */
	private static boolean isJsonString(Object body) {
		if (body instanceof String) {
			String str = (String) body;
			str = str.trim();
			if (str.startsWith("{") && str.endsWith("}")) {
				return true;
			}
			return false;
		}
		return false;
	}

}
