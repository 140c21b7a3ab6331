// Stand-in for the cmbc.cfca crypto library (see README): only the members this project calls.
package cmbc.cfca.util.cipher.lib;

/**
 * 已打开设备的会话句柄；软件设备的运算都经由 {@link JCrypto#PROVIDER}。
 */
public class Session {

	Session() {
	}
}
