// Stand-in for the cmbc.cfca crypto library (see README): only the members this project calls.
package cmbc.cfca.sm2rsa.common;

/**
 * 加密库异常
 */
public class PKIException extends Exception {

	private static final long serialVersionUID = 1L;

	public PKIException(String message) {
		super(message);
	}

	public PKIException(String message, Throwable cause) {
		super(message, cause);
	}
}
