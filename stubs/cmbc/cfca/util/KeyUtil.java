// Stand-in for the cmbc.cfca crypto library (see README): only the members this project calls.
package cmbc.cfca.util;

import cmbc.cfca.sm2rsa.common.PKIException;
import cmbc.cfca.util.cipher.lib.JCrypto;

import java.io.File;
import java.io.StringReader;
import java.nio.charset.StandardCharsets;
import java.security.PrivateKey;

import org.apache.commons.io.FileUtils;
import org.bouncycastle.openssl.PEMParser;
import org.bouncycastle.openssl.jcajce.JcaPEMKeyConverter;
import org.bouncycastle.openssl.jcajce.JceOpenSSLPKCS8DecryptorProviderBuilder;
import org.bouncycastle.pkcs.PKCS8EncryptedPrivateKeyInfo;

/**
 * 从 .sm2 文件取私钥。替身的 .sm2 文件为文本：口令加密的 PKCS#8 私钥 PEM，后接本方证书 PEM。
 */
public class KeyUtil {

	public static PrivateKey getPrivateKeyFromSM2(String path, String password) throws PKIException {
		try {
			return getPrivateKeyFromSM2(FileUtils.readFileToByteArray(new File(path)), password);
		} catch (java.io.IOException e) {
			throw new PKIException("sm2文件读取失败: " + path, e);
		}
	}

	public static PrivateKey getPrivateKeyFromSM2(byte[] fileData, String password) throws PKIException {
		try (PEMParser parser = new PEMParser(new StringReader(new String(fileData, StandardCharsets.UTF_8)))) {
			Object pem;
			while ((pem = parser.readObject()) != null) {
				if (pem instanceof PKCS8EncryptedPrivateKeyInfo) {
					PKCS8EncryptedPrivateKeyInfo info = (PKCS8EncryptedPrivateKeyInfo) pem;
					return new JcaPEMKeyConverter().setProvider(JCrypto.PROVIDER).getPrivateKey(info.decryptPrivateKeyInfo(
							new JceOpenSSLPKCS8DecryptorProviderBuilder().setProvider(JCrypto.PROVIDER).build(password.toCharArray())));
				}
			}
		} catch (Exception e) {
			throw new PKIException("sm2文件私钥解析失败", e);
		}
		throw new PKIException("sm2文件中没有私钥");
	}
}
