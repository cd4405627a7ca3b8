/*
 * A runnable demonstration rather than an assertion test: it prints the SDK version, the cached
 * check result and every listener callback of one valid run, then blocks until that run ends.
 */
package cnc.cad.validsdk;

import android.content.Context;

import java.util.concurrent.CountDownLatch;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The example: Robolectric plays the host app and gives the Context. Run it as README says,
 * with -Dappid and -Dappkey and the licence server stand-in behind http.proxyHost/http.proxyPort.
 */
@RunWith(RobolectricTestRunner.class)
public class ValidSdkExample {

	@Test
	public void run() throws InterruptedException {
		Context context = RuntimeEnvironment.getApplication();
		// Without -Dappid and -Dappkey both values default to empty, and an empty appkey makes
		// valid report error 2501 instead of contacting a server.
		ValidParam param = new ValidParam("examplesdk", 102, System.getProperty("appid", ""), System.getProperty("appkey", ""));
		System.out.println("version: " + ValidSdk.getVersion());
		System.out.println("checkValid: " + ValidSdk.checkValid(param, context, null));
		final CountDownLatch done = new CountDownLatch(1);
		ValidSdk.valid(param, context, new ValidListener() {
			public void onInfo(int code, String message) {
				System.out.println("onInfo " + code + " " + message);
			}
			public void onError(int errCode, String errMsg) {
				System.out.println("onError " + errCode + " " + errMsg);
				// 2501 is the parameter error, and ValidSdkTest shows that no onComplete follows
				// it, so the latch is released here too or await would never return.
				if (errCode == 2501)
					done.countDown();
			}
			public void onComplete(int code, String message) {
				System.out.println("onComplete " + code + " " + message);
				done.countDown();
			}
		}, 1, false);
		// There is no timeout, so the run ends only through onComplete or error 2501.
		done.await();
	}
}
