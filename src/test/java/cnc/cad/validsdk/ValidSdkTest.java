/*
 * Drives ValidSdk.valid and checkValid end to end under Robolectric, steering the SDK's HTTP
 * traffic through the JVM proxy properties to a local HttpServer or to a port with nothing on it.
 * Each network case records the listener callbacks in order and waits for onComplete, then
 * compares the list with the error and completion codes the SDK should map each server answer to.
 * The cached-result path is probed by writing the SDK's preference entries by hand.
 */
package cnc.cad.validsdk;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import com.sun.net.httpserver.HttpServer;

import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import licenseserver.LicenseServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ValidSdkTest {
	private final Context context = RuntimeEnvironment.getApplication();

	/**
	 * Callbacks may come from another thread, hence the synchronized list. Only onComplete
	 * releases the latch, so a run that ends in onError alone never releases it.
	 */
	private static class Recorder implements ValidListener {
		final List<String> calls = Collections.synchronizedList(new ArrayList<String>());
		final CountDownLatch done = new CountDownLatch(1);
		public void onInfo(int code, String message) { calls.add("onInfo " + code); }
		public void onError(int errCode, String errMsg) { calls.add("onError " + errCode); }
		public void onComplete(int code, String message) { calls.add("onComplete " + code + " " + message); done.countDown(); }
	}

	private static ValidParam param(String appkey) {
		return new ValidParam("testsdk", 102, "app1", appkey);
	}

	/** Points the code's two server addresses at 127.0.0.1:port, as README's setting does. */
	private static void proxy(int port) {
		// These are JVM-wide system properties that outlive the test, so every test that talks to
		// a server sets them again first.
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", String.valueOf(port));
	}

	private List<String> validate(ValidParam param) throws InterruptedException {
		Recorder recorder = new Recorder();
		ValidSdk.valid(param, context, recorder, 1, false);
		// Fails instead of hanging when onComplete is not called within 60 seconds. The list is
		// read only after the latch, so it holds the whole run.
		assertEquals(true, recorder.done.await(60, TimeUnit.SECONDS));
		return recorder.calls;
	}

	@Test
	public void validIsRefusedByTheLicenseServer() throws Exception {
		HttpServer server = LicenseServer.start(0);
		try {
			proxy(server.getAddress().getPort());
			// The stub answers -5 only when the hash matches its own SHA-1 of the joined fields,
			// so 2105 here also shows that the request was signed the way the stub expects.
			assertEquals(Arrays.asList("onError 2105", "onComplete -1 valid error"), validate(param("key1")));
			// A refused run leaves checkValid at -1.
			assertEquals(-1, ValidSdk.checkValid(param("key1"), context, null));
		} finally {
			server.stop(0);
		}
	}

	@Test
	public void validWithAnEmptyAppkeyIsAParamError() {
		Recorder recorder = new Recorder();
		// There is no waiting here: the empty-appkey error is already recorded when valid returns,
		// and no onComplete follows it.
		ValidSdk.valid(param(""), context, recorder, 1, false);
		assertEquals(Arrays.asList("onError 2501"), recorder.calls);
	}

	@Test
	public void validWithNoServerEndsInANetworkError() throws Exception {
		// Binding port 0 and closing it at once gives a local port that nothing listens on, so the
		// connection is refused. The SDK then completes with -2 without any onError.
		ServerSocket free = new ServerSocket(0);
		free.close();
		proxy(free.getLocalPort());
		assertEquals(Arrays.asList("onComplete -2 valid network error"), validate(param("key1")));
	}

	@Test
	public void serverStatusesGiveTheirErrors() throws Exception {
		// A one-slot holder lets the handler lambda see each new case; a case is {HTTP status,
		// body status, expected onError code}.
		final int[][] answer = new int[1][];
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/validate", exchange -> {
			byte[] body = ("{\"status\":" + answer[0][1] + ",\"info\":\"\",\"limit_time\":\"20991231\"}").getBytes();
			exchange.sendResponseHeaders(answer[0][0], body.length);
			exchange.getResponseBody().write(body);
			exchange.close();
		});
		server.start();
		try {
			proxy(server.getAddress().getPort());
			// On HTTP 200, body statuses -4 to -1 map to errors 2104 to 2101, while HTTP 500 gives
			// 2107 whatever the body says.
			int[][] cases = { { 200, -4, 2104 }, { 200, -3, 2103 }, { 200, -2, 2102 }, { 200, -1, 2101 }, { 500, 0, 2107 } };
			for (int[] c : cases) {
				answer[0] = c;
				// Only the first callback is compared, so what onComplete reports for these cases
				// is left unchecked.
				assertEquals("onError " + c[2], validate(param("key1")).get(0));
			}
		} finally {
			server.stop(0);
		}
	}

	@Test
	public void checkValidRefusesNoCacheAndAMadeUpOne() {
		assertEquals(-1, ValidSdk.checkValid(param("key1"), context, null));
		// Writes a 40-hex-character value, a current save time and a far limit date under the wsvd
		// keys. checkValid still returns -1, so an entry that merely exists and is in date is not
		// accepted.
		context.getSharedPreferences("wsvd", 0).edit()
			.putString("app1_testsdk", "0123456789abcdef0123456789abcdef01234567")
			.putString("app1_testsdk_Time", String.valueOf(System.currentTimeMillis()))
			.putString("app1_testsdk_LimitTime", "20991231")
			.commit();
		assertEquals(-1, ValidSdk.checkValid(param("key1"), context, null));
	}
}
