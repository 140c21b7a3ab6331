// Stand-in for the cmbc.cfca crypto library (see README): only the members this project calls.
package cmbc.cfca.util;

import cmbc.cfca.sm2rsa.common.PKIException;
import cmbc.cfca.util.cipher.lib.JCrypto;
import cmbc.cfca.util.cipher.lib.Session;
import cmbc.cfca.x509.certificate.X509Cert;

import java.io.File;
import java.security.PrivateKey;
import java.security.SecureRandom;

import javax.crypto.Cipher;
import javax.crypto.KeyGenerator;
import javax.crypto.SecretKey;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import org.apache.commons.io.FileUtils;
import org.bouncycastle.asn1.ASN1Encodable;
import org.bouncycastle.asn1.ASN1EncodableVector;
import org.bouncycastle.asn1.ASN1OctetString;
import org.bouncycastle.asn1.ASN1Set;
import org.bouncycastle.asn1.DEROctetString;
import org.bouncycastle.asn1.DERSet;
import org.bouncycastle.asn1.cms.CMSObjectIdentifiers;
import org.bouncycastle.asn1.cms.ContentInfo;
import org.bouncycastle.asn1.cms.EncryptedContentInfo;
import org.bouncycastle.asn1.cms.EnvelopedData;
import org.bouncycastle.asn1.cms.IssuerAndSerialNumber;
import org.bouncycastle.asn1.cms.KeyTransRecipientInfo;
import org.bouncycastle.asn1.cms.RecipientIdentifier;
import org.bouncycastle.asn1.cms.RecipientInfo;
import org.bouncycastle.asn1.gm.GMObjectIdentifiers;
import org.bouncycastle.asn1.x509.AlgorithmIdentifier;
import org.bouncycastle.cert.X509CertificateHolder;
import org.bouncycastle.util.encoders.Base64;

/**
 * 数字信封 (CMS EnvelopedData, Base64)：内容用一次性 SM4 密钥加密，该密钥用每个接收者证书的 SM2 公钥加密。
 */
public class EnvelopeUtil {

	private static final String SM4_CBC = "SM4/CBC/PKCS7Padding";

	public static byte[] envelopeMessage(byte[] data, String encryptAlg, X509Cert[] certs, Session session)
			throws PKIException {
		if (!SM4_CBC.equals(encryptAlg)) {
			throw new PKIException("不支持的对称算法: " + encryptAlg);
		}
		try {
			SecretKey key = KeyGenerator.getInstance("SM4", JCrypto.PROVIDER).generateKey();
			Cipher cipher = Cipher.getInstance(SM4_CBC, JCrypto.PROVIDER);
			cipher.init(Cipher.ENCRYPT_MODE, key, new SecureRandom());
			EncryptedContentInfo content = new EncryptedContentInfo(CMSObjectIdentifiers.data,
					new AlgorithmIdentifier(GMObjectIdentifiers.sms4_cbc, new DEROctetString(cipher.getIV())),
					new DEROctetString(cipher.doFinal(data)));
			ASN1EncodableVector recipients = new ASN1EncodableVector();
			for (X509Cert cert : certs) {
				Cipher sm2 = Cipher.getInstance("SM2", JCrypto.PROVIDER);
				sm2.init(Cipher.ENCRYPT_MODE, cert.getPublicKey(), new SecureRandom());
				recipients.add(new RecipientInfo(new KeyTransRecipientInfo(new RecipientIdentifier(issuerAndSerial(cert)),
						new AlgorithmIdentifier(GMObjectIdentifiers.sm2encrypt), new DEROctetString(sm2.doFinal(key.getEncoded())))));
			}
			EnvelopedData enveloped = new EnvelopedData(null, new DERSet(recipients), content, (ASN1Set) null);
			return Base64.encode(new ContentInfo(CMSObjectIdentifiers.envelopedData, enveloped).getEncoded("DER"));
		} catch (Exception e) {
			throw new PKIException("制作数字信封失败", e);
		}
	}

	public static byte[] openEvelopedMessage(byte[] base64Data, PrivateKey priKey, X509Cert cert, Session session)
			throws PKIException {
		try {
			EnvelopedData enveloped = EnvelopedData.getInstance(ContentInfo.getInstance(Base64.decode(base64Data)).getContent());
			IssuerAndSerialNumber own = issuerAndSerial(cert);
			for (ASN1Encodable recipient : enveloped.getRecipientInfos()) {
				KeyTransRecipientInfo info = KeyTransRecipientInfo.getInstance(RecipientInfo.getInstance(recipient).getInfo());
				if (own.equals(info.getRecipientIdentifier().getId())) {
					Cipher sm2 = Cipher.getInstance("SM2", JCrypto.PROVIDER);
					sm2.init(Cipher.DECRYPT_MODE, priKey);
					SecretKey key = new SecretKeySpec(sm2.doFinal(info.getEncryptedKey().getOctets()), "SM4");
					EncryptedContentInfo content = enveloped.getEncryptedContentInfo();
					Cipher cipher = Cipher.getInstance(SM4_CBC, JCrypto.PROVIDER);
					cipher.init(Cipher.DECRYPT_MODE, key, new IvParameterSpec(
							ASN1OctetString.getInstance(content.getContentEncryptionAlgorithm().getParameters()).getOctets()));
					return cipher.doFinal(content.getEncryptedContent().getOctets());
				}
			}
		} catch (Exception e) {
			throw new PKIException("打开数字信封失败", e);
		}
		throw new PKIException("证书不是该数字信封的接收者");
	}

	public static void envelopeFile(String sourceFilePath, String envelopeFilePath, String encryptAlg, X509Cert[] certs,
			Session session) throws PKIException {
		try {
			byte[] data = FileUtils.readFileToByteArray(new File(sourceFilePath));
			FileUtils.writeByteArrayToFile(new File(envelopeFilePath), envelopeMessage(data, encryptAlg, certs, session));
		} catch (java.io.IOException e) {
			throw new PKIException("文件数字信封失败: " + sourceFilePath, e);
		}
	}

	public static void openEnvelopedFile(String envelopeFilePath, String outFilePath, PrivateKey priKey, X509Cert cert,
			Session session) throws PKIException {
		try {
			byte[] data = FileUtils.readFileToByteArray(new File(envelopeFilePath));
			FileUtils.writeByteArrayToFile(new File(outFilePath), openEvelopedMessage(data, priKey, cert, session));
		} catch (java.io.IOException e) {
			throw new PKIException("打开文件数字信封失败: " + envelopeFilePath, e);
		}
	}

	private static IssuerAndSerialNumber issuerAndSerial(X509Cert cert) throws Exception {
		X509CertificateHolder holder = new X509CertificateHolder(cert.getEncoded());
		return new IssuerAndSerialNumber(holder.getIssuer(), holder.getSerialNumber());
	}
}
