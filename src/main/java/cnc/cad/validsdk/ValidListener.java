/*
 * Callback interface through which validation reports progress, errors and a final result code.
 */
package cnc.cad.validsdk;

public interface ValidListener {
	public void onInfo(int code, String message);
	public void onError(int errCode, String errMsg);
	public void onComplete(int code, String message);
}
