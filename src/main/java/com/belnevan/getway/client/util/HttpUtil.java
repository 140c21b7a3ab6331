/*
 * Sends a URL-encoded form POST and returns the response body as a UTF-8 string, optionally over
 * TLS with a client certificate. doPost reads ClientConfig to choose plain or SSL. For SSL it
 * builds the static socket factory sslsf through initSSL, which loads a PKCS12 key store and
 * limits the protocols to TLS 1.2 and 1.3, and each SSL client is built on that factory. A new
 * HttpClient is created and closed on each call, and the same 60-second timeouts apply to
 * connecting, reading and waiting for a connection.
 */
package com.belnevan.getway.client.util;

import com.belnevan.getway.client.header.ClientConfig;

import java.io.FileInputStream;
import java.io.IOException;
import java.security.KeyManagementException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.UnrecoverableKeyException;
import java.security.cert.CertificateException;
import java.util.List;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

import org.apache.http.HttpEntity;
import org.apache.http.NameValuePair;
import org.apache.http.client.config.RequestConfig;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.CloseableHttpResponse;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.conn.ssl.SSLConnectionSocketFactory;
import org.apache.http.impl.client.CloseableHttpClient;
import org.apache.http.impl.client.HttpClients;
import org.apache.http.ssl.SSLContextBuilder;
import org.apache.http.util.EntityUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * HTTP处理工具类
 */
public class HttpUtil {

	private static Logger logger = LoggerFactory.getLogger(HttpUtil.class);

	private static boolean sslInited = false;

	private static SSLConnectionSocketFactory sslsf;

	/**
	 * Kept as strings and parsed with Integer.parseInt in doPost; RequestConfig reads them as
	 * milliseconds, so 60000 is 60 seconds.
	 */
	private static String socketTimeout = "60000";

	private static String connectTimeout = "60000";

	private static String connectionRequestTimeout = "60000";

	private static void initSSL(String clientKeyStorePath, String clientKeyStorePassword)
			throws KeyManagementException, NoSuchAlgorithmException, KeyStoreException, CertificateException,
			IOException, UnrecoverableKeyException {

		// 只配置客户端证书，服务器证书使用默认信任库校验，主机名使用默认校验
		SSLContext sslContext = SSLContext.getInstance("SSL");

		KeyStore keyStore = KeyStore.getInstance("pkcs12");

		// Runs after the SSLContext and KeyStore objects are created but before any file is
		// opened; a null or empty path or password is rejected, and doPost wraps the error as
		// "初始化SSL失败".
		if (null == clientKeyStorePassword || null == clientKeyStorePath || clientKeyStorePassword.length() <= 0
				|| clientKeyStorePath.length() <= 0) {
			throw new RuntimeException("SSL认证证书路径或密码为空。");
		}

		try (FileInputStream keyStoreStream = new FileInputStream(clientKeyStorePath)) {
			keyStore.load(keyStoreStream, clientKeyStorePassword.toCharArray());
		}
		KeyManagerFactory keyManagerFactory = KeyManagerFactory.getInstance("SunX509");
		// The key store password also unlocks the private key, so the PKCS12 file must use one
		// password for both.
		keyManagerFactory.init(keyStore, clientKeyStorePassword.toCharArray());

		// Null trust managers and a null random source make the context use the JVM defaults for
		// server certificates and randomness.
		sslContext.init(keyManagerFactory.getKeyManagers(), null, null);
		sslsf = new SSLConnectionSocketFactory(sslContext, new String[] { "TLSv1.2", "TLSv1.3" }, null,
				SSLConnectionSocketFactory.getDefaultHostnameVerifier());
	}

	protected SSLContext buildSSLContext() {

		SSLContext sslContext = null;
		try {
			// Uses the builder's defaults with no key or trust material added; checked exceptions
			// are logged and rethrown unchecked.
			sslContext = SSLContextBuilder.create().build();

			return sslContext;
		} catch (KeyManagementException e1) {
			logger.error("SSLContextBuilder构建SSLContext发生KeyManagementException", e1);
			throw new RuntimeException("SSLContextBuilder构建SSLContext发生KeyManagementException", e1);
		} catch (NoSuchAlgorithmException e1) {
			logger.error("SSLContextBuilder构建SSLContext发生NoSuchAlgorithmException", e1);
			throw new RuntimeException("SSLContextBuilder构建SSLContext发生NoSuchAlgorithmException", e1);
		}

	}

	public static String doPost(String url, List<NameValuePair> list, ClientConfig clientConfig) throws Exception {

		String result = null;

		CloseableHttpClient httpclient = null;
		
		if (clientConfig.getIsSSL()) {

			if (!sslInited) {
				try {
					// 初始化SSL通道
					initSSL(clientConfig.getSslClientCertPath(), clientConfig.getSslClientPassword());
				} catch (Exception e) {
					String errMsg = "初始化SSL失败";
					logger.error(errMsg, e);
					throw new Exception(errMsg, e);
				}
			}
			// sslsf is static, so a factory built from one ClientConfig is also used by later SSL
			// calls.
			httpclient = HttpClients.custom().setSSLSocketFactory(sslsf).build();
		}else{
			httpclient= HttpClients.custom().build();
		}
		
		HttpPost httpPost = new HttpPost(url);
		RequestConfig config = RequestConfig.custom().setSocketTimeout(Integer.parseInt(socketTimeout))
				.setConnectTimeout(Integer.parseInt(connectTimeout))
				.setConnectionRequestTimeout(Integer.parseInt(connectionRequestTimeout)).build();
		
		httpPost.setConfig(config);
			
		try {
			/**
			 * 构造HTTP请求
			 */
			UrlEncodedFormEntity reqEntity = new UrlEncodedFormEntity(list, "utf-8");
			httpPost.setEntity(reqEntity);
			CloseableHttpResponse response= httpclient.execute(httpPost);
			// Any status other than 200, for example 404, becomes an Exception whose message ends
			// in "(404)"; because it is thrown inside the outer try, the caller receives it as the
			// cause of "Post请求失败".
			if (response == null || response.getStatusLine().getStatusCode() != 200) {
				String errMsg = "发送HTTP请求后返回报文为空或HTTP状态码不为200("
						+ ((response == null) ? "返回报文为空" : response.getStatusLine().getStatusCode()) + ")";
				logger.error(errMsg);
				throw new Exception(errMsg);
			}

			try {

				// read the response body
				HttpEntity respEntity = response.getEntity();

				// A response without an entity leaves result null, which doPost returns as-is;
				// consume below accepts null.
				if (respEntity != null) {
					result = EntityUtils.toString(respEntity, "utf-8");
				}

				EntityUtils.consume(respEntity);
			} catch (IOException ex) {
				String errMsg = "Post响应解析失败";
				logger.error(errMsg, ex);
				throw new Exception(errMsg, ex);
			} finally {
				response.close();
			}

		} catch (Exception ex) {
			String errMsg = "Post请求失败";
			logger.error(errMsg, ex);
			throw new Exception(errMsg, ex);
		} finally {

			// Runs on every path, so the client created above is closed whether the call returns
			// or throws.
			httpclient.close();
		}

		return result;

	}

}
