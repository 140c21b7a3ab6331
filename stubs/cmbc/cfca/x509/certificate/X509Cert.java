// Stand-in for the cmbc.cfca crypto library (see README): only the members this project calls.
package cmbc.cfca.x509.certificate;

import cmbc.cfca.sm2.signature.SM2PublicKey;

import java.security.cert.CertificateEncodingException;
import java.security.cert.X509Certificate;

/**
 * X.509 证书
 */
public class X509Cert {

	private final X509Certificate cert;

	X509Cert(X509Certificate cert) {
		this.cert = cert;
	}

	public SM2PublicKey getPublicKey() {
		return new SM2PublicKey(cert.getPublicKey());
	}

	/** DER 编码，供签名与数字信封标识证书 */
	public byte[] getEncoded() throws CertificateEncodingException {
		return cert.getEncoded();
	}
}
