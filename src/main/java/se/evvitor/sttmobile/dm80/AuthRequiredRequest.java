/*
 * Wraps a caller-supplied string, inserted verbatim, inside the AuthType element of an
 * AuthRequiredRequest; getName returns the fixed element name.
 */
package se.evvitor.sttmobile.dm80;

public class AuthRequiredRequest  extends Request{
	String rsaCipher = "";
	public AuthRequiredRequest(String encryptRSAcipher)
    {
		this.rsaCipher = encryptRSAcipher;
    }

	public String getData()
    {
        StringBuffer sb = new StringBuffer();
        sb.append("<AuthRequiredRequest><AuthType>");
        sb.append(rsaCipher);
        sb.append("</AuthType>");
        sb.append("</AuthRequiredRequest>");
        return sb.toString();
    }
	   
	public String getName() { return "AuthRequiredRequest"; }
}
