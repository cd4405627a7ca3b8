/*
 * Holds the request fields for one validation and turns them into a signed form body. sign stamps
 * the current time, has the native callEncrypt encrypt the appkey with that time, and hashes all
 * the fields with SHA-1. buildQuery then serializes those values, so it must follow sign, or
 * appkey, t and hash are sent as null.
 */
package cnc.cad.validsdk;

import android.text.TextUtils;

public class ValidParam {
	public String sdk;
	private int sdkVersion;
	private String platform;
	public String appId;
	private String encryptedAppkey;
	private String hash;
	public String timestamp;
	public int validType = 1;
	private String appkey;
	/**
	 * platform is always "android", and validType defaults to 1, the only type startTask acts on.
	 */
	public ValidParam(final String sdk, int sdkVersion, final String appId, final String appkey) {
		this.sdkVersion = sdkVersion;
		this.sdk = sdk;
		this.platform = "android";
		this.appId = appId;
		this.appkey = appkey;
	}
	/**
	 * Only appId, appkey and sdk are checked; sdkVersion can be any int.
	 */
	public final boolean isValid() {
		if (TextUtils.isEmpty(appId) || TextUtils.isEmpty(appkey) || TextUtils.isEmpty(sdk)) {
			return false;
		}
		return true;
	}
	public final void sign() {
		this.timestamp = String.valueOf(System.currentTimeMillis());
		String cipher = ValidLogic.callEncrypt(appkey, timestamp);
		encryptedAppkey = cipher;
		// Joins the fields with numbered separators in the same order as buildQuery, e.g. sdk
		// "live", version 3, appId "100" and type 1 give
		// "live/1/3/2/android/3/100/4/<enc>/5/<t>/6/1".
		String ori = this.sdk + "/1/" + sdkVersion + "/2/" + platform + "/3/" + appId + "/4/" + encryptedAppkey + "/5/" + timestamp +"/6/"+validType;
		this.hash = EncodeUtils.sha1(ori);
	}

	/**
	 * Appends the values as they are, with no URL encoding, and logs the whole query, hash
	 * included, at debug level.
	 */
	public final String buildQuery() {
		StringBuilder sb = new StringBuilder();
		sb.append("sdk=").append(this.sdk).append("&");
		sb.append("version=").append(this.sdkVersion).append("&");
		sb.append("type=").append(this.platform).append("&");
		sb.append("appid=").append(appId).append("&");
		sb.append("appkey=").append(encryptedAppkey).append("&");
		sb.append("t=").append(timestamp).append("&");
		sb.append("v=").append(validType).append("&");
		sb.append("hash=").append(this.hash);
		ALog.d("ValidParam", "param:" + sb.toString());
		return sb.toString();
	}

	public final String getAppkey() {
		return appkey;
	}

}
