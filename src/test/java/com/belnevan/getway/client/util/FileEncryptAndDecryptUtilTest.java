/*
 * Encrypts a file in a temporary directory using the merchant key directory, then decrypts it
 * using the bank key directory. It checks that the copy written under the plain subfolder, with
 * the same name, matches the source byte for byte.
 */
package com.belnevan.getway.client.util;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class FileEncryptAndDecryptUtilTest {

	@Test
	void bankDecryptsAndVerifiesTheMerchantsFile(@TempDir Path dir) throws Exception {
		byte[] source = "对账文件|20261215|100.00\n".getBytes(StandardCharsets.UTF_8);
		Files.write(dir.resolve("bankEncryptText.txt"), source);
		String filePath = dir + File.separator;

		FileEncryptAndDecryptUtil.encryptFile("bankEncryptText.txt", filePath, "stubs/keys/merchant");
		// The verification result is only printed, so stdout is captured. It is captured in UTF-8
		// so the Chinese marker matches, and it is restored in finally even if decryptFile throws.
		PrintStream out = System.out;
		ByteArrayOutputStream printed = new ByteArrayOutputStream();
		System.setOut(new PrintStream(printed, true, "UTF-8"));
		try {
			FileEncryptAndDecryptUtil.decryptFile("bankEncryptText.txt", filePath, "stubs/keys/bank");
		} finally {
			System.setOut(out);
		}

		assertArrayEquals(source, Files.readAllBytes(dir.resolve("plain").resolve("bankEncryptText.txt")));
		assertTrue(printed.toString("UTF-8").contains("验签结果：true"));
	}
}
