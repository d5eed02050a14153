/*
 * Carries the outcome of a registration attempt: a success flag and a message holding a validation
 * error, the server's reply text or a failure notice.
 */
package rj.system.register;

public class Result {
	/**
	 * Starts false, so every early return in register reports failure without setting it.
	 */
	private boolean returnResult = false;
	private String message;

	/**
	 * @return the returnResult
	 */
	public boolean getReturnResult() {
		return returnResult;
	}

	/**
	 * @param returnResult
	 *            the returnResult to set
	 */
	public void setReturnResult(boolean returnResult) {
		this.returnResult = returnResult;
	}

	/**
	 * @return the message
	 */
	public String getMessage() {
		return message;
	}

	/**
	 * @param message
	 *            the message to set
	 */
	public void setMessage(String message) {
		this.message = message;
	}
}
