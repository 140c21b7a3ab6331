/*
 * Encrypts and signs outgoing plaintext, and decrypts and verifies incoming ciphertext, using SM2
 * keys and certificates through the cfca library. encryptAndSign wraps the text in an SM4 envelope
 * for the other side's certificate and signs the same plaintext with our SM2 private key.
 * decryptAndVerify opens the envelope with our private key, then checks the signature against the
 * recovered plaintext with the other side's public key. Every operation runs on one static Session
 * opened when the class loads, all texts are converted to and from bytes as UTF-8, and results
 * travel in a SecurityResult.
 */
package com.belnevan.getway.client.security;

import cmbc.cfca.sm2.signature.SM2PublicKey;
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
import java.io.IOException;
import java.security.PrivateKey;
import java.security.PublicKey;

import org.apache.commons.io.FileUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 数据加解密、签名、验签工具
 */
public class SecurityUtil {

	private static final Logger logger=LoggerFactory.getLogger(SecurityUtil.class);
	
	/**
	 * Used both to turn plaintext into bytes and to turn the library's Base64 output bytes back
	 * into strings.
	 */
	private static final String charset = "utf-8";// 真正的签名、加密输入输出数据编码格式
	
	private static final String signAlg = "SM3withSM2"; // 真正的签名算法类型

	/**
	 * Shared by every call and set only by the static block below.
	 */
	private static Session session = null;

	static {
		// If the device cannot be initialized or the session cannot be opened, class loading fails
		// with ExceptionInInitializerError, so later uses of this class fail instead of running
		// with a null session.
		try {
			JCrypto.getInstance().initialize("JSOFT_LIB", null);
			session = JCrypto.getInstance().openSession("JSOFT_LIB");
		} catch (PKIException e) {
			logger.error("获取session失败:"+e.getMessage());
			throw new ExceptionInInitializerError(e);
		}
		
	}
	
	/**
	 * 对于明文签名，密文加密
	 * @param plainText 原始明文请求json数据
	 * @param priKeyPath  我方私钥证书路径
	 * @param priKeyPwd  我方私钥证书密码
	 * @param certPath 对方（出款行）证书路径
	 * @return 包含密文和明文的SecurityResult对象。
	 * @throws Exception 
	 */
	public static SecurityResult encryptAndSign(String plainText,String priKeyPath, String priKeyPwd,String certPath) throws Exception {

		// Encryption runs first, so a bad certificate stops the call before the private key is
		// read; the signature covers the plaintext, not the ciphertext, which matches
		// decryptAndVerify checking it after decrypting.
		SecurityResult sr = new SecurityResult();
	
		// 加密
        String cipherText = encrypt(plainText, certPath);
        sr.setCipherText(cipherText);
        
        // 签名
		String signature = sign(plainText, priKeyPath, priKeyPwd);
		sr.setSignature(signature);
		
		return sr;
	}
	
	/**
	 * 加密
	 * @param plainText 原始明文请求json数据
	 * @param certPath 对方（出款行）证书路径
	 * @return 密文请求
	 * @throws Exception 
	 */
	public static String encrypt(String plainText,String certPath) throws Exception{
		X509Cert cert = null;
		logger.debug("明文:"+plainText);

		
		try {
			// Any failure here, including a missing file, is rethrown as a checked Exception that
			// carries the path.
			cert = X509CertHelper.parse(certPath);
		} catch (Throwable t) {
			String errMsg = "公钥文件加载失败。sm2Path=" + certPath;
			logger.error(errMsg);
			throw new Exception(errMsg, t);
		}

		// 加密
        try {	        	        
            // The envelope has a single recipient, this certificate, and the library returns
            // Base64 bytes that become the ciphertext string.
            X509Cert[] certs = {cert};
            byte[] base64Bytes = EnvelopeUtil.envelopeMessage(plainText.getBytes(charset),"SM4/CBC/PKCS7Padding", certs, session);
            String cipherText = new String(base64Bytes, charset);
            logger.debug("密文:"+cipherText);
            return cipherText;
		} catch (Throwable t) {
			String msg = "加密失败";
			logger.error(msg);
			throw new Exception(msg, t);
		}	
	}
	
	/**
	 * 签名
	 * @param plainText 原始明文请求json数据
	 * @param priKeyPath  我方私钥证书路径
	 * @param priKeyPwd  我方私钥证书密码
	 * @return 签名
	 * @throws Exception 
	 */
	public static String sign(String plainText,String priKeyPath,String priKeyPwd) throws Exception{
		String signature=null;
		logger.debug("签名开始。。");

		// This call sits outside the try, so a missing or unreadable key file surfaces as a
		// RuntimeException rather than the wrapped "签名失败" Exception.
		String sm2FileData = readFileToString(priKeyPath, charset);
		
		try {	
			PrivateKey priKey = KeyUtil.getPrivateKeyFromSM2(sm2FileData.getBytes(charset), priKeyPwd);	
			SignatureUtil2 signatureUtil = new SignatureUtil2();
			// verifySignature sets the same flag, so signing and verifying hash the message the
			// same way.
			signatureUtil.setSm2WithZFlag(true);
			byte[] base64P1SignedData = signatureUtil.p1SignMessage(signAlg, plainText.getBytes(charset), priKey, session);
			
			signature = new String(base64P1SignedData, charset);
			logger.debug("签名内容："+signature);			
		} catch (Exception e) {
			logger.error("签名失败");
			throw new Exception("签名失败", e);
		}			
	
		return signature;
	}
	
	/**
	 * 解密、验签
	 * @param cipherText 密文响应报文
	 * @param signature 签名
	 * @param priKeyPath 我方私钥证书路径
	 * @param priKeyPwd :我方私钥证书密码
	 * @param pubKeyPath 对方（出款行）证书路径
	 * @return 包含密文和明文的SecurityResult对象。
	 * @throws Exception 
	 */
	@SuppressWarnings("unused")
	public static SecurityResult decryptAndVerify(String cipherText, String signature,String priKeyPath, String priKeyPwd,String pubKeyPath) throws Exception {

		// The ciphertext and signature are stored up front, so the result carries them even though
		// the plaintext and the verify flag are filled in later.
		SecurityResult sr = new SecurityResult();
		sr.setCipherText(cipherText);	
		sr.setSignature(signature);

		// 解密
		try {
			// Failures loading the key file, including the RuntimeException from readFileToString,
			// are caught by the Throwable handler and rethrown as "解密失败".
			PrivateKey priKey = getPrivateKeyFromSM2Path(priKeyPath, priKeyPwd);
			// The certificate used to open the envelope is read from the same SM2 file as the
			// private key, not from pubKeyPath, which serves only for verification.
			X509Cert cert = getX509CertFromSm2Path(priKeyPath);
			
			byte[] base64Bytes = cipherText.getBytes(charset);			
			byte[] decryptBytes = EnvelopeUtil.openEvelopedMessage(base64Bytes, priKey, cert, session);
			String decryptText = new String(decryptBytes, charset);
			
			sr.setPlainText(decryptText);
	
		} catch (Throwable t) {
			String msg = "解密失败";
			logger.error(msg);
			throw new Exception(msg,t);
		}
		
		// 验签
		try {
			PublicKey publicKey=getPublicKeyFromCertPath(pubKeyPath);
			
			// A signature that does not match is recorded as false in verifyPass rather than
			// thrown; only errors such as an unreadable certificate or a non-SM2 key end in
			// "验签失败".
			boolean verifyResult=verifySignature(sr.getPlainText(),signature,publicKey);
			sr.setVerifyPass(verifyResult);
			
			return sr;
		} catch (Exception e) {
			String msg = "验签失败";
			logger.error(msg);
			throw new Exception(msg,e);

		} 
	}
	
	/**
	 * 验签方法，明文或签名为空时视为不通过
	 * @param plainText 明文
	 * @param signature 签名
	 * @param publicKey 对方公钥
	 * @return true:验签成功 , false:验签失败
	 * @throws Exception 
	 */
	private static boolean verifySignature(String plainText, String signature,PublicKey publicKey) throws Exception {
		
		// A null plaintext or signature counts as failure without calling the library, while empty
		// strings still go to the verifier.
		if(plainText==null || signature==null){
			return false;
		}
		
		logger.debug("签名明文:"+plainText);
		logger.debug("签名:"+signature);
		
		SignatureUtil2 signatureUtil = new SignatureUtil2();
		signatureUtil.setSm2WithZFlag(true);

		// The cast requires the certificate to hold an SM2 key; otherwise a ClassCastException is
		// raised, and decryptAndVerify wraps it as "验签失败".
		SM2PublicKey pubKey = (SM2PublicKey) publicKey;
		boolean verifyResult = signatureUtil.p1VerifyMessage(signAlg, plainText.getBytes(charset),
				signature.getBytes(charset), pubKey, session);
		logger.debug("验签结果:"+verifyResult);
		return verifyResult;
	}
	
	private static PrivateKey getPrivateKeyFromSM2Path(String sm2FilePath, String sm2FilePwd) throws Exception {
		
		String sm2FileData = readFileToString(sm2FilePath, charset);
		
		try {
			return KeyUtil.getPrivateKeyFromSM2(sm2FileData.getBytes(charset), sm2FilePwd);
		} catch (Throwable t) {
			String errMsg = "私钥文件加载失败。sm2FilePath=" + sm2FilePath;
			logger.error(errMsg);
			throw new Exception(errMsg, t);
		}
	}
	
	private static X509Cert getX509CertFromSm2Path(String sm2Path) throws Exception {
		
		try {
			return CertUtil.getCertFromSM2(sm2Path);
		} catch (Throwable t) {
			String errMsg = "公钥文件加载失败。sm2Path=" + sm2Path;
			logger.error(errMsg);
			throw new Exception(errMsg, t);
		}	
	}
	
	private static PublicKey getPublicKeyFromCertPath(String certPath) throws Exception{
	
		// Unlike encrypt, which passes the path to the parser, this reads the file as text and
		// parses its bytes; a missing file throws from readFileToString before the try.
		String certData = readFileToString(certPath,charset);
		try {
			X509Cert cert = X509CertHelper.parse(certData.getBytes());
			return cert.getPublicKey();
		} catch (Throwable t) {
			String errMsg = "公钥文件加载失败。certPath=" + certPath;
			logger.error(errMsg);
			throw new Exception(errMsg, t);
		}
	}
	
	/**
	 * 读取文件到字符串
	 * @param fileName 文件名
	 * @param encoding 文件编码
	 * @return 文件内容字符串
	 */
	private static String readFileToString(String fileName, String encoding) {
        File file = new File(fileName);
        // A missing file is reported separately from a read error, and both are unchecked, so only
        // callers that wrap them change how they propagate.
        if (!file.exists()) {
            throw new RuntimeException(fileName + "文件不存在");
        }
        try {
            return FileUtils.readFileToString(file, encoding);
        } catch (IOException e) {
            throw new RuntimeException(fileName + "读取文件失败", e);
        }
    }
}
