/*
 * Plain holder filled by requestServer: the HTTP code, the server status and, on success, the
 * limit time and seq.
 */
package cnc.cad.validsdk;

public class ValidResult {
	public int status;
	public String limitTime;
	public String seq;
	public int httpCode;
}
