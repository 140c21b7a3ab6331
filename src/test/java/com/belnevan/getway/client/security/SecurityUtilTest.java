/*
 * Checks the seal-and-open round trip between two key directories. The merchant side signs with
 * its private key and encrypts to the certificate in its directory. The bank side decrypts with
 * its own key and verifies with the certificate in its directory. The tests also show which
 * failures come back as verifyPass false and which ones throw.
 */
package com.belnevan.getway.client.security;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

class SecurityUtilTest {

	static final String PWD = "<PRIVATE_KEY_PASSWORD>";
	static final String MERCHANT = "stubs/keys/merchant/";
	static final String BANK = "stubs/keys/bank/";

	@Test
	void bankOpensAndVerifiesWhatTheMerchantSealed() throws Exception {
		String json = "{\"amount\":\"100.00\",\"name\":\"张三\"}";
		SecurityResult sent = SecurityUtil.encryptAndSign(json, MERCHANT + "corp.sm2", PWD,
				MERCHANT + "bankcertsm2.cer");

		SecurityResult opened = SecurityUtil.decryptAndVerify(sent.getCipherText(), sent.getSignature(),
				BANK + "corp.sm2", PWD, BANK + "bankcertsm2.cer");
		assertEquals(json, opened.getPlainText());
		assertTrue(opened.isVerifyPass());

		// A signature made with the other side's key still lets the text decrypt, but verification
		// fails. The failure is reported as false, not as an exception.
		String otherKeysSignature = SecurityUtil.sign(json, BANK + "corp.sm2", PWD);
		assertFalse(SecurityUtil.decryptAndVerify(sent.getCipherText(), otherKeysSignature, BANK + "corp.sm2", PWD,
				BANK + "bankcertsm2.cer").isVerifyPass());
		// A null signature also gives false rather than throwing.
		assertFalse(SecurityUtil.decryptAndVerify(sent.getCipherText(), null, BANK + "corp.sm2", PWD,
				BANK + "bankcertsm2.cer").isVerifyPass());
	}

	@Test
	void onlyTheRecipientWithItsPasswordOpensTheEnvelope() throws Exception {
		String cipherText = SecurityUtil.encrypt("{}", MERCHANT + "bankcertsm2.cer");
		Exception notRecipient = assertThrows(Exception.class,
				() -> SecurityUtil.decryptAndVerify(cipherText, null, MERCHANT + "corp.sm2", PWD, MERCHANT + "bankcertsm2.cer"));
		assertEquals("解密失败", notRecipient.getMessage());
		// A wrong recipient key and a wrong password throw the same message, so callers cannot
		// tell the two apart from the message.
		Exception wrongPassword = assertThrows(Exception.class,
				() -> SecurityUtil.decryptAndVerify(cipherText, null, BANK + "corp.sm2", "wrong", BANK + "bankcertsm2.cer"));
		assertEquals("解密失败", wrongPassword.getMessage());
		assertThrows(Exception.class, () -> SecurityUtil.sign("{}", MERCHANT + "corp.sm2", "wrong"));
	}
}
