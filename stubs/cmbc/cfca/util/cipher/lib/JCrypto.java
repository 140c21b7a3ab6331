// Stand-in for the cmbc.cfca crypto library (see README): only the members this project calls.
package cmbc.cfca.util.cipher.lib;

import cmbc.cfca.sm2rsa.common.PKIException;

import java.security.Provider;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import org.bouncycastle.jce.provider.BouncyCastleProvider;

/**
 * 加密设备入口：只支持软件设备 JSOFT_LIB，先 initialize 再 openSession。
 */
public class JCrypto {

	private static final String JSOFT_LIB = "JSOFT_LIB";

	/** 替身所有算法的实现者 */
	public static final Provider PROVIDER = new BouncyCastleProvider();

	private static final JCrypto INSTANCE = new JCrypto();

	private final Set<String> devices = ConcurrentHashMap.newKeySet();

	public static JCrypto getInstance() {
		return INSTANCE;
	}

	public void initialize(String device, Object param) throws PKIException {
		if (!JSOFT_LIB.equals(device)) {
			throw new PKIException("不支持的设备: " + device);
		}
		devices.add(device);
	}

	public Session openSession(String device) throws PKIException {
		if (!devices.contains(device)) {
			throw new PKIException("设备未初始化: " + device);
		}
		return new Session();
	}
}
