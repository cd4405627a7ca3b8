/*
 * Runs one network validation on its own thread. It tries the primary URL and switches to the
 * backup URL only on a network-level failure (-2). It then clears the sdk from the validating set
 * and maps the final code to one onComplete call.
 */
package cnc.cad.validsdk;

import android.content.Context;

final class ValidTask implements Runnable {
	private final ValidParam param;
	private final ValidListener listener;
	private ValidLogic logic;
	private final Context context;
	ValidTask(ValidLogic logic, final ValidParam param, Context context, ValidListener listener) {
		this.logic = logic;
		this.param = param;
		this.context = context;
		this.listener = listener;
	}
	@Override
	public final void run() {
        String targetUrl = "http://auth.license-server.example/validate";
        int ret = logic.validateUrl(param, targetUrl, context, listener);	    
        // Only -2 triggers the backup; a server rejection (-1) is final.
        if(ret == -2){
    	    ALog.d("ValidLogic", "change to use backup url......");
    	    targetUrl =  "http://auth-backup.license-server.example/validate";
    	    ret = logic.validateUrl(param, targetUrl, context, listener);
        }
	    // Removed before notifying, so a listener that calls validate again from onComplete starts
	    // a new task instead of getting 2001.
	    logic.validating.remove(param.sdk);
	    // validateUrl returns only -1, 1 or -2, so exactly one onComplete fires per task.
	    if(ret == -1) {
	    	ValidLogic.notifyComplete(listener, -1, "valid error");
	    }else if(ret == 1) {
	    	ValidLogic.notifyComplete(listener, 1, "valid success");
	    }else if(ret == -2){
	    	ValidLogic.notifyComplete(listener, ret, "valid network error");
	    }
	}
}
