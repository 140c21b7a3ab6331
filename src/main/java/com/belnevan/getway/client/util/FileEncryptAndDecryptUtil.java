/*
 * Signs and then encrypts a file, and reverses the process, using SM2 key files and certificates
 * through the cfca library; main runs both steps on one sample file. encryptFile writes an
 * attached signature of the source under sign/ and envelopes that signed file for the bank
 * certificate under encrypt/. decryptFile opens the envelope into veryfiSign/, verifies it and
 * extracts the source into plain/. Both methods take the same file name and directories, so
 * decryptFile finds encryptFile's output by name.
 */
package com.belnevan.getway.client.util;

import cmbc.cfca.sm2rsa.common.PKIException;
import cmbc.cfca.util.CertUtil;
import cmbc.cfca.util.EnvelopeUtil;
import cmbc.cfca.util.KeyUtil;
import cmbc.cfca.util.SignatureUtil2;
import cmbc.cfca.util.cipher.lib.JCrypto;
import cmbc.cfca.util.cipher.lib.Session;
import cmbc.cfca.x509.certificate.X509Cert;
import cmbc.cfca.x509.certificate.X509CertHelper;

import java.io.File;
import java.security.PrivateKey;

import org.apache.commons.io.FileUtils;

/**
 * 文件签名加密、解密验签工具
 */
public class FileEncryptAndDecryptUtil {

	/**
	 * Encrypts and then decrypts the same file, so the printed verify result shows whether the
	 * round trip worked.
	 */
	public static void main(String[] args) {
		String sourceFileName = "bankEncryptText.txt";
		String filePath = "D:\\test\\log\\";
		String certFilePath = "D:\\home\\weblogic\\cert\\";

		try {
			encryptFile(sourceFileName, filePath, certFilePath);
			decryptFile(sourceFileName, filePath, certFilePath);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 对文件先签名再加密
	 * 
	 * @param fileName
	 *            文件名称
	 * @param filePath
	 *            文件路径
	 * @param certFilePath
	 *            证书路径
	 * @throws Exception
	 */
	public static void encryptFile(String fileName, String filePath, String certFilePath) throws Exception {
		// 业务代码配置参数
		String sourceFilePath = filePath + fileName; // 源文件地址
		// filePath must end with a separator, because sourceFilePath joins it directly while these
		// paths insert one; with "/" as the separator, filePath "/data/" and fileName "a.txt" give
		// source "/data/a.txt" and signed "/data//sign/a.txt".
		String signFilePath = filePath + File.separator + "sign" + File.separator + fileName; // 签名之后的文件地址
		String encryptFilePath = filePath + File.separator + "encrypt" + File.separator + fileName;// 加密之后的文件地址

		// 三方中的证书和签名算法配置
		SignatureUtil2 signatureUtil2 = new SignatureUtil2();
		signatureUtil2.setSm2WithZFlag(true);
		String signAlg = "SM3withSM2";
		String mhtSM2Path = certFilePath + File.separator + "corp.sm2"; // 签名私钥
		String bankCertPath = certFilePath + File.separator + "bankcertsm2.cer";// 对方证书公钥，进行加密

		// Our certificate and private key both come from corp.sm2, and decryptFile reads the same
		// file to open the envelope.
		X509Cert mhtSM2Cert = CertUtil.getCertFromSM2(mhtSM2Path);
		PrivateKey mhtPriKey = KeyUtil.getPrivateKeyFromSM2(mhtSM2Path, "<PRIVATE_KEY_PASSWORD>");
		Session session = getSession();
		// 进行签名操作
		signatureUtil2.p7SignFileAttach(signAlg, sourceFilePath, signFilePath, mhtPriKey, mhtSM2Cert, session);

		// 进行加密操作
		X509Cert bankX509Cert = X509CertHelper.parse(FileUtils.readFileToByteArray(new File(bankCertPath)));
		X509Cert[] bankCertArr = { bankX509Cert };
		String encryptAlgorithm = "SM4/CBC/PKCS7Padding";
		// The signed file, not the source, is enveloped, so the receiver must decrypt before it
		// can verify.
		EnvelopeUtil.envelopeFile(signFilePath, encryptFilePath, encryptAlgorithm, bankCertArr, session);

	}

	/**
	 * 解密操作
	 * 
	 * @param encryptFileName
	 * @param filePath
	 * @param certFilePath
	 * @throws Exception
	 */

	public static void decryptFile(String encryptFileName, String filePath, String certFilePath) throws Exception {
		String encryptFilePath = filePath + File.separator + "encrypt" + File.separator + encryptFileName;
		String verifySignFilePath = filePath + File.separator + "veryfiSign" + File.separator + encryptFileName; // 解密之后文件存放路径
		String outSourceFilePath = filePath + File.separator + "plain" + File.separator + encryptFileName; // 验签之后源文件存放路径
		String mhtPrivateKeyPath = certFilePath + File.separator + "corp.sm2";

		SignatureUtil2 signatureUtil2 = new SignatureUtil2();
		Session session = getSession();
		String mhtPrivateKeyPwd = "<PRIVATE_KEY_PASSWORD>";

		// 用我方私钥及证书解开数字信封
		PrivateKey mhtPriKey = KeyUtil.getPrivateKeyFromSM2(mhtPrivateKeyPath, mhtPrivateKeyPwd);
		X509Cert mhtRcvX509Cert = CertUtil.getCertFromSM2(mhtPrivateKeyPath);
		// Writes the still-signed content to veryfiSign/, which the next step reads.
		EnvelopeUtil.openEnvelopedFile(encryptFilePath, verifySignFilePath, mhtPriKey, mhtRcvX509Cert, session);

		// Verification takes no public key argument, and the result is only printed, so a failed
		// check neither throws nor stops the caller.
		boolean verifyResult = signatureUtil2.p7VerifyFileAttach(verifySignFilePath, outSourceFilePath, session);
		System.out.println("验签结果：" + verifyResult);
	}

	/**
	 * Initializes the JSOFT_LIB device and opens a fresh session on every call, unlike
	 * SecurityUtil, which opens one session when its class loads.
	 */
	private static Session getSession() throws PKIException {
		String deviceName = "JSOFT_LIB";
		JCrypto.getInstance().initialize(deviceName, null);
		return JCrypto.getInstance().openSession(deviceName);
	}

}
