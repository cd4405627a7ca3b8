package cnc.cad.validsdk;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ValidSdkTest {
	private final Context context = RuntimeEnvironment.getApplication();

	private static ValidParam param(String appkey) {
		return new ValidParam("testsdk", 102, "app1", appkey);
	}

	@Test
	public void checkValidRefusesNoCacheAndAMadeUpOne() {
		assertEquals(-1, ValidSdk.checkValid(param("key1"), context, null));
		context.getSharedPreferences("wsvd", 0).edit()
			.putString("app1_testsdk", "0123456789abcdef0123456789abcdef01234567")
			.putString("app1_testsdk_Time", String.valueOf(System.currentTimeMillis()))
			.putString("app1_testsdk_LimitTime", "20991231")
			.commit();
		assertEquals(-1, ValidSdk.checkValid(param("key1"), context, null));
	}
}
