// Stand-in for the bank's gateway (see README): does the bank's side of the wire on 127.0.0.1 only.
package gateway;

import com.belnevan.getway.client.security.SecurityResult;
import com.belnevan.getway.client.security.SecurityUtil;
import com.google.gson.Gson;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsParameters;
import com.sun.net.httpserver.HttpsServer;

import java.io.FileInputStream;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicLong;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLParameters;
import javax.net.ssl.TrustManagerFactory;

import org.apache.commons.io.IOUtils;

/**
 * 出款行网关替身：按表单收请求；带 sgntr 时用银行私钥解开 body、用商户证书验签，
 * 再把请求明文用银行私钥签名、以商户证书做数字信封作为响应 body；不带 sgntr 时 body 原样返回。
 */
public class GatewayStub {

	private final AtomicLong respSeq = new AtomicLong();

	private final String bankSm2Path;

	private final String bankSm2Pwd;

	private final String merchantCertPath;

	private HttpServer server;

	public GatewayStub(String bankSm2Path, String bankSm2Pwd, String merchantCertPath) {
		this.bankSm2Path = bankSm2Path;
		this.bankSm2Pwd = bankSm2Pwd;
		this.merchantCertPath = merchantCertPath;
	}

	/**
	 * 在 127.0.0.1:port 上启动 (port 为 0 时任选)；keyStorePath 不为空时以 HTTPS 服务并要求受信任的客户端证书，
	 * 该 PKCS#12 库同时作服务端密钥库与信任库。
	 */
	public GatewayStub start(int port, String keyStorePath, String keyStorePwd) throws Exception {
		InetSocketAddress address = new InetSocketAddress("127.0.0.1", port);
		if (keyStorePath == null) {
			server = HttpServer.create(address, 0);
		} else {
			KeyStore keyStore = KeyStore.getInstance("PKCS12");
			try (InputStream in = new FileInputStream(keyStorePath)) {
				keyStore.load(in, keyStorePwd.toCharArray());
			}
			KeyManagerFactory keys = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
			keys.init(keyStore, keyStorePwd.toCharArray());
			TrustManagerFactory trust = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
			trust.init(keyStore);
			SSLContext context = SSLContext.getInstance("TLS");
			context.init(keys.getKeyManagers(), trust.getTrustManagers(), null);
			HttpsServer https = HttpsServer.create(address, 0);
			https.setHttpsConfigurator(new HttpsConfigurator(context) {
				public void configure(HttpsParameters params) {
					SSLParameters ssl = context.getDefaultSSLParameters();
					ssl.setNeedClientAuth(true);
					params.setSSLParameters(ssl);
				}
			});
			server = https;
		}
		server.createContext("/", this::handle);
		server.start();
		return this;
	}

	public int getPort() {
		return server.getAddress().getPort();
	}

	public void stop() {
		server.stop(0);
	}

	private void handle(HttpExchange exchange) throws java.io.IOException {
		Map<String, String> form = new HashMap<String, String>();
		for (String pair : IOUtils.toString(exchange.getRequestBody(), StandardCharsets.UTF_8).split("&")) {
			String[] kv = pair.split("=", 2);
			form.put(URLDecoder.decode(kv[0], "UTF-8"), kv.length < 2 ? null : URLDecoder.decode(kv[1], "UTF-8"));
		}
		String now = new SimpleDateFormat("yyyyMMddHHmmss").format(new Date());
		Map<String, String> reply = new LinkedHashMap<String, String>();
		reply.put("transCode", form.get("transCode"));
		reply.put("reqSeq", form.get("reqSeq"));
		reply.put("respSeq", now + respSeq.incrementAndGet());
		reply.put("merchantNum", form.get("merchantNum"));
		reply.put("respDate", now.substring(0, 8));
		reply.put("respTime", now.substring(8));
		reply.put("charset", "utf-8");
		String sgntr = form.get("sgntr");
		String error = null;
		if (isEmpty(form.get("transCode"))) {
			error = "交易代码不能为空";
		} else if (isEmpty(sgntr)) {
			reply.put("body", form.get("body"));
		} else {
			try {
				SecurityResult request = SecurityUtil.decryptAndVerify(form.get("body"), sgntr, bankSm2Path, bankSm2Pwd,
						merchantCertPath);
				if (request.isVerifyPass()) {
					SecurityResult response = SecurityUtil.encryptAndSign(request.getPlainText(), bankSm2Path,
							bankSm2Pwd, merchantCertPath);
					reply.put("body", response.getCipherText());
					reply.put("sgntr", response.getSignature());
				} else {
					error = "验签失败";
				}
			} catch (Exception e) {
				error = e.getMessage();
			}
		}
		reply.put("respCode", error == null ? "000000" : "999999");
		reply.put("respStatus", error == null ? "S" : "F");
		reply.put("respDesc", error == null ? "交易成功" : error);
		byte[] out = new Gson().toJson(reply).getBytes(StandardCharsets.UTF_8);
		exchange.getResponseHeaders().set("Content-Type", "application/json;charset=utf-8");
		exchange.sendResponseHeaders(200, out.length);
		exchange.getResponseBody().write(out);
		exchange.close();
	}

	private static boolean isEmpty(String value) {
		return value == null || value.isEmpty();
	}

	/**
	 * 启动：GatewayStub [httpPort [httpsPort]]，默认 8088；密钥见系统属性 gateway.bankSm2、gateway.sm2Pwd、
	 * gateway.merchantCert、gateway.keyStore、gateway.keyStorePwd (默认取 stubs/ 下的文件)。
	 */
	public static void main(String[] args) throws Exception {
		GatewayStub gateway = new GatewayStub(System.getProperty("gateway.bankSm2", "stubs/keys/bank/corp.sm2"),
				System.getProperty("gateway.sm2Pwd", "<PRIVATE_KEY_PASSWORD>"),
				System.getProperty("gateway.merchantCert", "stubs/keys/bank/bankcertsm2.cer"));
		gateway.start(args.length > 0 ? Integer.parseInt(args[0]) : 8088, null, null);
		if (args.length > 1) {
			new GatewayStub(gateway.bankSm2Path, gateway.bankSm2Pwd, gateway.merchantCertPath).start(
					Integer.parseInt(args[1]), System.getProperty("gateway.keyStore", "stubs/ssl/server.p12"),
					System.getProperty("gateway.keyStorePwd", "changeit"));
		}
		System.out.println("gateway stand-in listening on 127.0.0.1");
	}
}
