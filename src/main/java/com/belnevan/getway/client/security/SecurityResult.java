/*
 * Carries the output of both SecurityUtil directions. SecurityUtilTest reads cipherText and
 * signature after encryptAndSign, and plainText and verifyPass after decryptAndVerify.
 */
package com.belnevan.getway.client.security;

/**
 * 加解密、签名验签结果
 */
public class SecurityResult {

	// 密文
	private String cipherText;

	// 签名
	private String signature;

	// 明文
	private String plainText;

	// 验签是否通过
	private boolean verifyPass;

	public String getCipherText() {
		return cipherText;
	}

	public void setCipherText(String cipherText) {
		this.cipherText = cipherText;
	}

	public String getSignature() {
		return signature;
	}

	public void setSignature(String signature) {
		this.signature = signature;
	}

	public String getPlainText() {
		return plainText;
	}

	public void setPlainText(String plainText) {
		this.plainText = plainText;
	}

	/**
	 * Primitive, so it is false unless set. A failed check and a value that was never set look the
	 * same.
	 */
	public boolean isVerifyPass() {
		return verifyPass;
	}

	public void setVerifyPass(boolean verifyPass) {
		this.verifyPass = verifyPass;
	}

}
