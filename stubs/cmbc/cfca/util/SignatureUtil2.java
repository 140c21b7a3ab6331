// Stand-in for the cmbc.cfca crypto library (see README): only the members this project calls.
package cmbc.cfca.util;

import cmbc.cfca.sm2rsa.common.PKIException;
import cmbc.cfca.util.cipher.lib.JCrypto;
import cmbc.cfca.util.cipher.lib.Session;
import cmbc.cfca.x509.certificate.X509Cert;

import java.io.File;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.Signature;
import java.util.Iterator;

import org.apache.commons.io.FileUtils;
import org.bouncycastle.cert.X509CertificateHolder;
import org.bouncycastle.cms.CMSProcessableByteArray;
import org.bouncycastle.cms.CMSSignedData;
import org.bouncycastle.cms.CMSSignedDataGenerator;
import org.bouncycastle.cms.SignerInfoGeneratorBuilder;
import org.bouncycastle.cms.SignerInformation;
import org.bouncycastle.cms.jcajce.JcaSimpleSignerInfoVerifierBuilder;
import org.bouncycastle.operator.jcajce.JcaContentSignerBuilder;
import org.bouncycastle.operator.jcajce.JcaDigestCalculatorProviderBuilder;
import org.bouncycastle.util.encoders.Base64;

/**
 * PKCS#1 式裸签名 (Base64) 与 PKCS#7 带原文签名文件。
 */
public class SignatureUtil2 {

	/**
	 * SM3withSM2 总按默认用户ID计算Z值，替身不提供不带Z值的签名。
	 */
	public void setSm2WithZFlag(boolean sm2WithZFlag) {
	}

	public byte[] p1SignMessage(String signAlg, byte[] data, PrivateKey priKey, Session session) throws PKIException {
		try {
			Signature signature = Signature.getInstance(signAlg, JCrypto.PROVIDER);
			signature.initSign(priKey);
			signature.update(data);
			return Base64.encode(signature.sign());
		} catch (Exception e) {
			throw new PKIException("签名失败", e);
		}
	}

	public boolean p1VerifyMessage(String signAlg, byte[] data, byte[] base64Signature, PublicKey pubKey,
			Session session) throws PKIException {
		try {
			Signature signature = Signature.getInstance(signAlg, JCrypto.PROVIDER);
			signature.initVerify(pubKey);
			signature.update(data);
			return signature.verify(Base64.decode(base64Signature));
		} catch (Exception e) {
			throw new PKIException("验签失败", e);
		}
	}

	public void p7SignFileAttach(String signAlg, String sourceFilePath, String signFilePath, PrivateKey priKey,
			X509Cert cert, Session session) throws PKIException {
		try {
			X509CertificateHolder holder = new X509CertificateHolder(cert.getEncoded());
			CMSSignedDataGenerator generator = new CMSSignedDataGenerator();
			generator.addSignerInfoGenerator(new SignerInfoGeneratorBuilder(
					new JcaDigestCalculatorProviderBuilder().setProvider(JCrypto.PROVIDER).build())
					.build(new JcaContentSignerBuilder(signAlg).setProvider(JCrypto.PROVIDER).build(priKey), holder));
			generator.addCertificate(holder);
			byte[] content = FileUtils.readFileToByteArray(new File(sourceFilePath));
			CMSSignedData signedData = generator.generate(new CMSProcessableByteArray(content), true);
			FileUtils.writeByteArrayToFile(new File(signFilePath), signedData.getEncoded());
		} catch (Exception e) {
			throw new PKIException("文件签名失败: " + sourceFilePath, e);
		}
	}

	/**
	 * 用签名文件中附带的证书验签，并把原文写到 outSourceFilePath。
	 */
	public boolean p7VerifyFileAttach(String signFilePath, String outSourceFilePath, Session session)
			throws PKIException {
		try {
			CMSSignedData signedData = new CMSSignedData(FileUtils.readFileToByteArray(new File(signFilePath)));
			boolean verified = !signedData.getSignerInfos().getSigners().isEmpty();
			for (SignerInformation signer : signedData.getSignerInfos().getSigners()) {
				Iterator<?> certs = signedData.getCertificates().getMatches(signer.getSID()).iterator();
				verified &= certs.hasNext() && signer.verify(new JcaSimpleSignerInfoVerifierBuilder()
						.setProvider(JCrypto.PROVIDER).build((X509CertificateHolder) certs.next()));
			}
			FileUtils.writeByteArrayToFile(new File(outSourceFilePath), (byte[]) signedData.getSignedContent().getContent());
			return verified;
		} catch (Exception e) {
			throw new PKIException("文件验签失败: " + signFilePath, e);
		}
	}
}
