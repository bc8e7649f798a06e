/*
 * Sends the phone number, inserted without escaping, as the only content of an
 * OnlineHandeldRequest element.
 */
package se.evvitor.sttmobile.dm80;

public class OnlineHandeldRequest extends Request {
	private String phoneNumber;

	public OnlineHandeldRequest(String phoneNumber) {
		this.phoneNumber = phoneNumber;
	}

	public String getData() {
		StringBuffer sb = new StringBuffer();
		sb.append("<OnlineHandeldRequest>");
		sb.append("<MENumber>");
		sb.append(phoneNumber);
		sb.append("</MENumber>");
		sb.append("</OnlineHandeldRequest>");
		return sb.toString();

	}

}
