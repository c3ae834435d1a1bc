/*
 * Holds a status code and an optional message, defaulting to 0 and null; toString prints, for
 * example, "code=3, message=x" and drops the message part when it is null.
 */
package model;

public class StatusInfo {
	
	public int code = 0;
	public String message = null;
	
	public StatusInfo() {
	}
	
	public StatusInfo(int code, String message) {
		this.code = code;
		this.message = message;
	}
	
	@Override
	public String toString() {
		StringBuilder sb = new StringBuilder();
		
		sb.append("code=").append(code);
		if (message != null) {
			sb.append(", message=").append(message);
		}
		
		return sb.toString();
	}
	
}
