/*
 * Runs three gateway calls through OutBoundServiceUtils.execute with one shared ClientConfig that
 * is changed between calls: a secured object call mapped back to Order, a secured string call over
 * HTTPS, and a plain call. Each setting stays on the shared config for every later call until it
 * is reset, so the order of the setter calls matters.
 */
package com.belnevan.getway.client.example;

import com.belnevan.getway.client.header.ClientConfig;
import com.belnevan.getway.client.header.Response;
import com.belnevan.getway.client.util.OutBoundServiceUtils;
import com.google.gson.Gson;

/**
 * 调用示例：网关地址取自系统属性 gateway.url 与 gateway.sslUrl，密钥取自 stubs/ (见 README)。
 */
public class ClientExample {

	static class Order {
		String orderNo;
		String amount;
	}

	public static void main(String[] args) throws Exception {
		ClientConfig config = new ClientConfig();
		String url = System.getProperty("gateway.url", "http://127.0.0.1:8088/gateway");
		config.setPostUrl(url);
		config.setTransCode("PAY001");
		config.setProductCode("P01");
		config.setMerchantNum("M10001");
		config.setSystemCode("SYS01");
		// Set only once, so all three calls carry the same sequence number, e.g. REQ1700000000000.
		config.setReqSeq("REQ" + System.currentTimeMillis());
		config.setOwnSm2Path("stubs/keys/merchant/corp.sm2");
		config.setOwnSm2Pwd("<PRIVATE_KEY_PASSWORD>");
		config.setBankCertPath("stubs/keys/merchant/bankcertsm2.cer");

		// 安全开关开启 (默认)：对象请求，响应映射为 Order
		Order order = new Order();
		order.orderNo = "20261215001";
		order.amount = "100.00";
		config.setResponseClass(Order.class);
		print("secured, object", OutBoundServiceUtils.execute(config, order));

		// 字符串请求经 HTTPS (客户端证书)，未配置 responseClass，响应为 Map
		config.setResponseClass(null);
		config.setPostUrl(System.getProperty("gateway.sslUrl", "https://localhost:8443/gateway"));
		config.setIsSSL(true);
		config.setSslClientCertPath("stubs/ssl/client.p12");
		config.setSslClientPassword("changeit");
		print("secured, string, https", OutBoundServiceUtils.execute(config, "{\"orderNo\":\"20261215002\"}"));

		// 安全开关关闭：明文收发
		config.setPostUrl(url);
		config.setIsSSL(false);
		config.setSecuritySwitch(false);
		print("plain", OutBoundServiceUtils.execute(config, "{\"orderNo\":\"20261215003\"}"));
	}

	/**
	 * Expects a non-null Response. A new Gson serializes both the header and the body, so a Map
	 * body prints as a JSON object.
	 */
	private static void print(String title, Response resp) {
		Gson gson = new Gson();
		System.out.println(title + ": header=" + gson.toJson(resp.getRespHeader()) + " body=" + gson.toJson(resp.getBody()));
	}
}
