package jp.quatenex.photoalbum.android.network.exception;

import jp.quatenex.photoalbum.android.R;

/**
 * Error handed from a parser to a request listener. errorType is 40001 (network), 40002 (bad
 * response) or 40003 (login); messageID is a string resource shown to the user.
 */
public class ErrorMessage {

	private int errorType;
	private String errorCode;
	private String message;
	// Callers show getText(getMessageID()) directly, so the default must be a real string id.
	private int messageID = R.string.err_msg_unexpected_response_from_server;
	private Exception exception;




	public ErrorMessage() {
		super();
	}

	public ErrorMessage(String message) {
		super();
		this.message = message;
	}




	public int getErrorType() {
		return errorType;
	}

	public void setErrorType(int errorType) {
		this.errorType = errorType;
	}


	public String getErrorCode() {
		return errorCode;
	}

	public void setErrorCode(String errorCode) {
		this.errorCode = errorCode;
	}


	public String getMessage() {
		return message;
	}

	public void setMessage(String message) {
		this.message = message;
	}


	public int getMessageID() {
		return messageID;
	}

	public void setMessageID(int messageID) {
		this.messageID = messageID;
	}


	public void setException(Exception exception) {
		this.exception = exception;
	}




	public String toString() {
		StringBuilder sb = new StringBuilder();
		sb.append("[ErrorMessage]##########################");
		sb.append("\n\t" + "errorType=" + errorType);
		sb.append("\n\t" + "errorCode=" + errorCode);
		sb.append("\n\t" + "message=" + message);
		sb.append("\n\t" + "messageID=" + messageID);
		sb.append("\n\t" + "exception=" + exception);
		sb.append("\n" + "###########################################");
		return sb.toString();
	}
}
