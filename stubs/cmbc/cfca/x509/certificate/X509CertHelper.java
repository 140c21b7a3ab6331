// Stand-in for the cmbc.cfca crypto library (see README): only the members this project calls.
package cmbc.cfca.x509.certificate;

import cmbc.cfca.sm2rsa.common.PKIException;
import cmbc.cfca.util.cipher.lib.JCrypto;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;

import org.apache.commons.io.FileUtils;

/**
 * 证书解析：PEM 或 DER
 */
public class X509CertHelper {

	public static X509Cert parse(String path) throws PKIException {
		try {
			return parse(FileUtils.readFileToByteArray(new File(path)));
		} catch (java.io.IOException e) {
			throw new PKIException("证书读取失败: " + path, e);
		}
	}

	public static X509Cert parse(byte[] data) throws PKIException {
		try {
			CertificateFactory factory = CertificateFactory.getInstance("X.509", JCrypto.PROVIDER);
			return new X509Cert((X509Certificate) factory.generateCertificate(new ByteArrayInputStream(data)));
		} catch (Exception e) {
			throw new PKIException("证书解析失败", e);
		}
	}
}
