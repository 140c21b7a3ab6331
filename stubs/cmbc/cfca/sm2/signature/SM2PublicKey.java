// Stand-in for the cmbc.cfca crypto library (see README): only the members this project calls.
package cmbc.cfca.sm2.signature;

import java.security.PublicKey;

/**
 * SM2 公钥，包装证书中的 EC 公钥 (SubjectPublicKeyInfo 编码)。
 */
public class SM2PublicKey implements PublicKey {

	private static final long serialVersionUID = 1L;

	private final PublicKey key;

	public SM2PublicKey(PublicKey key) {
		this.key = key;
	}

	public String getAlgorithm() {
		return "SM2";
	}

	public String getFormat() {
		return key.getFormat();
	}

	public byte[] getEncoded() {
		return key.getEncoded();
	}
}
