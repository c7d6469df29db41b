package es.daltatra.common.exceptions;

import org.apache.axis2.AxisFault;

/**
 * Error of the library: a text and the SCSP code that classifies it. The code also travels as the
 * fault code of the AxisFault, so Axis2 handlers can raise it inside a call.
 */
public class ScspException extends AxisFault {

	private static final long serialVersionUID = 1L;

	private final String scspCode;

	public ScspException(String message, String scspCode) {
		super(message, scspCode);
		this.scspCode = scspCode;
	}

	public ScspException(String message, String scspCode, Throwable cause) {
		super(message, scspCode, cause);
		this.scspCode = scspCode;
	}

	public String getScspCode() {
		return scspCode;
	}

	/**
	 * The message is the code's description with the arguments filled in. The cause, when given,
	 * stays attached.
	 */
	public static ScspException getScspException(Throwable cause, String code, String[] args) {
		String description = ScspExceptionManager.getDescription(code, args);
		return cause == null ? new ScspException(description, code) : new ScspException(description, code, cause);
	}

	public static ScspException getScspException(String code, String[] args) {
		return getScspException(null, code, args);
	}
}
