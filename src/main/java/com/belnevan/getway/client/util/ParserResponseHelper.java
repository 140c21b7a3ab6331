/*
 * Turns the raw reply string of an outbound call into a Response that holds a header and an
 * optional typed body. parserTxResponse reads the reply as a JSON map, takes out its body field
 * and copies the header fields into a RespHeader through getResponseHeaderFromMap. When the
 * security switch is on or unset, the body is decrypted and its signature checked against the
 * header's sgntr. The result is then converted with Gson to the configured response class, or to a
 * Map when none is configured.
 */
package com.belnevan.getway.client.util;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.belnevan.getway.client.header.ClientConfig;
import com.belnevan.getway.client.header.RespHeader;
import com.belnevan.getway.client.header.Response;
import com.belnevan.getway.client.security.SecurityResult;
import com.belnevan.getway.client.security.SecurityUtil;

import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@SuppressWarnings("rawtypes")
public class ParserResponseHelper {
	private static final Logger log = LoggerFactory.getLogger(ParserResponseHelper.class);

	/**
	 * 解析响应报文方法
	 * @param respStr      字符串
	 * @param clientConfig 配置
	 * @return Response
	 */
	@SuppressWarnings("unchecked")
	public static Response parserTxResponse(String respStr, ClientConfig clientConfig)
			throws Exception {
		// An empty or null reply yields null instead of a Response, so callers of
		// OutBoundServiceUtils.execute can receive null.
		if ("".equals(respStr) || respStr == null) {
			return null;
		} else {
			Gson gson = new GsonBuilder().create();
			Map<String, String> headMap = gson.fromJson(respStr, Map.class);
			String body = null;
			if (headMap != null) {
				body = headMap.get("body");
			}
			RespHeader responseHeader = getResponseHeaderFromMap(headMap);

			Response result = new Response();
			result.setRespHeader(responseHeader);
			Class<?> responseClass = clientConfig.getResponseClass();
			// 交易是否有响应实体
			if (body == null || "".equals(body)) {
				// do nothing
			} else {
				// With no configured class the body becomes a Map, so the caller still gets its
				// fields by key.
				if (clientConfig.getResponseClass() == null) {
					responseClass = Map.class;
				}
				String bodyJson = body;
				// 未配置安全开关时默认开启，与发送请求时一致
				if (clientConfig.getSecuritySwitch() == null || clientConfig.getSecuritySwitch()) {
					log.debug("开始解密验签。密文：" + body);
					SecurityResult sr = SecurityUtil.decryptAndVerify(bodyJson,
							responseHeader.getSgntr(), clientConfig.getOwnSm2Path(),
							clientConfig.getOwnSm2Pwd(), clientConfig.getBankCertPath());
					// An empty ciphertext from decryptAndVerify counts as a decryption failure and
					// is checked before the signature result, so a bad ciphertext is reported as a
					// decryption failure first.
					if (sr.getCipherText() == null || "".equals(sr.getCipherText())) {
						String errMsg = "解密失败";
						log.error(errMsg);
						throw new RuntimeException(errMsg);
					}
					log.debug("解密成功。明文：" + sr.getPlainText());
					if (!sr.isVerifyPass()) {
						String errMsg = "验签失败";
						log.error(errMsg);
						throw new RuntimeException(errMsg);
					} else {
						log.debug("验签成功");
					}
					// The plaintext replaces the encrypted body for Gson only after both checks
					// pass.
					bodyJson = sr.getPlainText();
				}
				/* 将请求客户响应结果json字符串转成对应实体对象 */
				result.setBody(gson.fromJson(bodyJson, responseClass));
			}
			return result;
		}
	}

	/**
	 * 获取响应头方法
	 * @param headMap      map集合
	 * @return RespHeader
	 */
	private static RespHeader getResponseHeaderFromMap(Map<String, String> headMap) {
		RespHeader responseHeader = new RespHeader();
		// A missing key leaves the matching header field null; sgntr carries the signature that
		// parserTxResponse uses for verification.
		responseHeader.setTransCode(headMap.get("transCode"));
		responseHeader.setReqSeq(headMap.get("reqSeq"));
		responseHeader.setRespSeq(headMap.get("respSeq"));
		responseHeader.setMerchantNum(headMap.get("merchantNum"));
		responseHeader.setTxTime(headMap.get("txTime"));
		responseHeader.setRespDate(headMap.get("respDate"));
		responseHeader.setRespTime(headMap.get("respTime"));
		responseHeader.setRespStatus(headMap.get("respStatus"));
		responseHeader.setRespDesc(headMap.get("respDesc"));
		responseHeader.setRespCode(headMap.get("respCode"));
		responseHeader.setCharset(headMap.get("charset"));
		responseHeader.setRemark(headMap.get("remark"));
		responseHeader.setReserve(headMap.get("reserve"));
		responseHeader.setReserve2(headMap.get("reserve2"));
		responseHeader.setSgntr(headMap.get("sgntr"));
		return responseHeader;
	}

}
