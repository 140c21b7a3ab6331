/*
 * Drives OutBoundServiceUtils.execute against two local servers started once for the class. The
 * first is a GatewayStub holding the bank keys, which answers real secured and plain requests. The
 * second is a bare HttpServer whose status and reply each test sets to provoke failures. Both
 * listen on port 0, so the system picks free ports and the tests read them back. The static state
 * carries over from one test to the next.
 */
package com.belnevan.getway.client.util;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.belnevan.getway.client.header.ClientConfig;
import com.belnevan.getway.client.header.RespHeader;
import com.belnevan.getway.client.header.Response;
import com.belnevan.getway.client.security.SecurityUtil;
import com.sun.net.httpserver.HttpServer;

import gateway.GatewayStub;

import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

class OutBoundServiceUtilsTest {

	static final String PWD = "<PRIVATE_KEY_PASSWORD>";

	static GatewayStub gateway;

	/** 按 status 与 reply 作答的假网关，hits 计请求数 */
	static HttpServer fake;
	/**
	 * volatile because the test thread writes these fields and the server's handler thread reads
	 * them.
	 */
	static volatile int status;
	static volatile String reply;
	/**
	 * Counts the requests that reach the fake server, which shows whether execute sent anything at
	 * all.
	 */
	static final AtomicInteger hits = new AtomicInteger();

	static class Order {
		String orderNo;
		String amount;
	}

	@BeforeAll
	static void startServers() throws Exception {
		// The null keystore arguments start the stub over plain HTTP; the HTTPS test passes a
		// server keystore instead.
		gateway = new GatewayStub("stubs/keys/bank/corp.sm2", PWD, "stubs/keys/bank/bankcertsm2.cer").start(0, null, null);
		fake = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		fake.createContext("/", exchange -> {
			hits.incrementAndGet();
			byte[] out = reply.getBytes(StandardCharsets.UTF_8);
			// Under the HttpExchange rule, -1 means no body and 0 would mean chunked. So an empty
			// reply (out.length 0) must be sent as -1.
			exchange.sendResponseHeaders(status, out.length == 0 ? -1 : out.length);
			exchange.getResponseBody().write(out);
			exchange.close();
		});
		fake.start();
	}

	@AfterAll
	static void stopServers() {
		gateway.stop();
		fake.stop(0);
	}

	/**
	 * productCode, systemCode and securitySwitch stay unset. The port is a parameter so that the
	 * same base config serves both servers.
	 */
	static ClientConfig config(int port) {
		ClientConfig config = new ClientConfig();
		config.setPostUrl("http://127.0.0.1:" + port + "/gateway");
		config.setTransCode("PAY001");
		config.setMerchantNum("M10001");
		config.setReqSeq("REQ20261215001");
		config.setOwnSm2Path("stubs/keys/merchant/corp.sm2");
		config.setOwnSm2Pwd(PWD);
		config.setBankCertPath("stubs/keys/merchant/bankcertsm2.cer");
		return config;
	}

	@Test
	void securedCallComesBackDecryptedVerifiedAndMapped() throws Exception {
		ClientConfig config = config(gateway.getPort());
		config.setResponseClass(Order.class);
		Order order = new Order();
		order.orderNo = "20261215001";
		order.amount = "100.00";

		Response resp = OutBoundServiceUtils.execute(config, order);

		RespHeader header = resp.getRespHeader();
		assertEquals("000000", header.getRespCode());
		assertEquals("PAY001", header.getTransCode());
		assertEquals("REQ20261215001", header.getReqSeq());
		assertEquals("M10001", header.getMerchantNum());
		assertNotNull(header.getRespSeq());
		assertNotNull(header.getSgntr());
		Order back = (Order) resp.getBody();
		assertEquals(order.orderNo, back.orderNo);
		assertEquals(order.amount, back.amount);
	}

	@Test
	void plainCallReturnsTheBodyAsAMap() throws Exception {
		ClientConfig config = config(gateway.getPort());
		config.setSecuritySwitch(false);

		Response resp = OutBoundServiceUtils.execute(config, "{\"orderNo\":\"20261215002\"}");

		assertEquals("000000", resp.getRespHeader().getRespCode());
		assertEquals("20261215002", ((Map<?, ?>) resp.getBody()).get("orderNo"));
	}

	@Test
	void securedCallOverHttpsWithTheClientKeystore() throws Exception {
		GatewayStub https = new GatewayStub("stubs/keys/bank/corp.sm2", PWD, "stubs/keys/bank/bankcertsm2.cer")
				.start(0, "stubs/ssl/server.p12", "changeit");
		try {
			// Port 0 is used only until the next line replaces the URL with the HTTPS address.
			ClientConfig config = config(0);
			config.setPostUrl("https://localhost:" + https.getPort() + "/gateway");
			config.setIsSSL(true);
			config.setSslClientCertPath("stubs/ssl/client.p12");
			config.setSslClientPassword("changeit");
			Response resp = OutBoundServiceUtils.execute(config, "{\"orderNo\":\"20261215004\"}");
			assertEquals("20261215004", ((Map<?, ?>) resp.getBody()).get("orderNo"));

			// The failure comes wrapped, so the SSL message is on the cause, not on the thrown
			// exception.
			config.setSslClientPassword("");
			Exception e = assertThrows(Exception.class, () -> OutBoundServiceUtils.execute(config, "{}"));
			assertEquals("初始化SSL失败", e.getCause().getMessage());
		} finally {
			https.stop();
		}
	}

	@Test
	void missingTransCodeIsRejectedBeforeSending() {
		ClientConfig config = config(fake.getAddress().getPort());
		config.setTransCode(null);
		// Reset so the count covers only this call. A count of zero afterwards proves the
		// transCode check runs before any HTTP request.
		hits.set(0);

		RuntimeException e = assertThrows(RuntimeException.class, () -> OutBoundServiceUtils.execute(config, "{}"));

		assertEquals("交易代码不能为空", e.getMessage());
		assertEquals(0, hits.get());
	}

	@Test
	void badRepliesFailOrGiveNull() throws Exception {
		ClientConfig config = config(fake.getAddress().getPort());
		status = 500;
		reply = "error";
		Exception notOk = assertThrows(Exception.class, () -> OutBoundServiceUtils.execute(config, "{}"));
		// The message must match exactly, including the two spaces after the comma.
		assertEquals("发送Post请求失败,  请求URL: " + config.getPostUrl(), notOk.getMessage());

		status = 200;
		reply = "";
		// A 200 reply with an empty body gives null rather than an exception.
		assertNull(OutBoundServiceUtils.execute(config, "{}"));

		String text = "{\"orderNo\":\"20261215003\"}";
		// The body is encrypted to the certificate in the bank directory, which the merchant key
		// can open, so decryption succeeds. It is signed with the merchant key instead of the bank
		// key, so only verification fails.
		String cipherText = SecurityUtil.encrypt(text, "stubs/keys/bank/bankcertsm2.cer");
		String notBanksSignature = SecurityUtil.sign(text, "stubs/keys/merchant/corp.sm2", PWD);
		reply = "{\"respCode\":\"000000\",\"body\":\"" + cipherText + "\",\"sgntr\":\"" + notBanksSignature + "\"}";
		RuntimeException unverified = assertThrows(RuntimeException.class, () -> OutBoundServiceUtils.execute(config, "{}"));
		assertEquals("验签失败", unverified.getMessage());
	}
}
