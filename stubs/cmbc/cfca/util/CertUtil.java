// Stand-in for the cmbc.cfca crypto library (see README): only the members this project calls.
package cmbc.cfca.util;

import cmbc.cfca.sm2rsa.common.PKIException;
import cmbc.cfca.x509.certificate.X509Cert;
import cmbc.cfca.x509.certificate.X509CertHelper;

import java.io.File;
import java.io.FileReader;

import org.bouncycastle.cert.X509CertificateHolder;
import org.bouncycastle.openssl.PEMParser;

/**
 * 从 .sm2 文件取本方证书（格式见 {@link KeyUtil}）。
 */
public class CertUtil {

	public static X509Cert getCertFromSM2(String path) throws PKIException {
		try (PEMParser parser = new PEMParser(new FileReader(new File(path)))) {
			Object pem;
			while ((pem = parser.readObject()) != null) {
				if (pem instanceof X509CertificateHolder) {
					return X509CertHelper.parse(((X509CertificateHolder) pem).getEncoded());
				}
			}
		} catch (Exception e) {
			throw new PKIException("sm2文件证书解析失败: " + path, e);
		}
		throw new PKIException("sm2文件中没有证书: " + path);
	}
}
