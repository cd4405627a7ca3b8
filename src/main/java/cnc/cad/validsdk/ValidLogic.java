/*
 * Runs the license validation. A process-wide singleton first checks a same-day cache in
 * SharedPreferences; otherwise it starts a ValidTask thread that posts signed parameters to a
 * server and, on a verified reply, writes a fresh cache entry. The validating set holds the sdk
 * names that have a task in flight: startTask adds to it and ValidTask removes from it, so a
 * second request for the same sdk gets info 2001 instead of a new task. Cache values are produced
 * and checked by native methods from the wsvd library, which must load before any of them is
 * called.
 */
package cnc.cad.validsdk;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.text.TextUtils;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Calendar;
import java.util.Date;
import java.util.HashSet;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

public class ValidLogic {
	
	private ValidLogic(){}
	
	/**
	 * Names of sdks with a validation task running; filled by startTask and cleared by
	 * ValidTask.run after its last request.
	 */
	Set<String> validating = new HashSet<String>();
	private static  ValidLogic instance = null;
	
	static{
		// Runs once when the class loads, so the native methods below are bound before getInstance
		// can return.
		System.loadLibrary("wsvd");
	}
	
	/**
	 * Lazily creates the single instance; it is synchronized so that concurrent first calls get
	 * the same object and therefore share one validating set.
	 */
	public synchronized static  ValidLogic getInstance(){
		if (instance == null) {
			instance = new ValidLogic();
		}
		return instance;
	}	
	public static native String callEncrypt(final String appkey, final String time);	
	
	private static native String generateSeq(final String limit_time, final String t);
	
	private static native String generateLocalValue(final String sdk, final String appkey, final String time);
	private static native boolean checkLocalValue(final String sdk, final String appkey, final String time, final String hash);

	/**
	 * Checks run in order: null inputs or empty fields give error 2501, an sdk already in flight
	 * gives info 2001, and then the cache is consulted unless simulator is true. Only a cache
	 * result of 1 completes at once; every other result starts a network task.
	 */
	public final void validate(final ValidParam param, Context context, ValidListener listener, int maxTryCount, boolean simulator) {
		if (param == null || context == null) {
			notifyError(listener, 2501, "param or context is null！");
			ALog.d("ValidLogic", "param or context should not be null");
			return;
		}
		if (!param.isValid()) {
			notifyError(listener, 2501, "param error！");
			return;
		}
		if (validating.contains(param.sdk)) {
			notifyInfo(listener, 2001, "validating now. please wait.");
			return;
		}
		int ret = -1;
		// With simulator set, ret stays -1, so the cache is skipped and a network check always
		// runs.
		if (!simulator)
			ret = checkLocalCache(param, context);
		if (ret == 1) {
			notifyComplete(listener, 1, "validate successfully");
		}
		else {
			startTask(param, context, listener);
		}
	}

	/**
	 * Only validType 1 launches a task; any other value does nothing, so no callback arrives and
	 * the sdk is not marked as validating.
	 */
	private void startTask(final ValidParam param, Context context, ValidListener listener) {
		switch (param.validType) {
		case 1:
			validating.add(param.sdk);
			new Thread(new ValidTask(this, param, context, listener)).start();
			break;

		default:
			break;
		}
	}
	/**
	 * Returns 1 when the server reports status 0 and its seq matches the locally generated one.
	 * Returns -2 when the request failed or the HTTP code wasn't 200, which makes ValidTask try
	 * the backup URL. Returns -1 for any other status or a seq mismatch; statuses -6 to -1 each
	 * also send their own error code, 2106 down to 2101.
	 */
	final int validateUrl(ValidParam param, final String targetUrl, Context context, ValidListener listener) {
	    // sign must run first, because it sets the timestamp that both the request and the
	    // generateSeq check below use.
	    param.sign();
	    ValidResult result = requestServer(param, targetUrl, listener);
	    if(result!=null) {
		    if(result.httpCode == 200) {
		    	boolean isSucc = false;
			    switch(result.status) {
			    case -6:
			    	notifyError(listener, 2106, "Param wrong!");
			    	isSucc = false;
			    	break;
			    case -5:
			    	notifyError(listener, 2105, "App key wrong!");
			    	isSucc = false;
			    	break;
			    case -4:
			    	notifyError(listener, 2104, "Appid wrong!");
			    	isSucc = false;
			    	break;
			    case -3:
			    	notifyError(listener, 2103, "SDK Type wrong!");
			    	isSucc = false;
			    	break;
			    case -2:
			    	notifyError(listener, 2102, "SDK version can't be uesd, Please Update!");
			    	isSucc = false;
			    	break;
			    case -1:
			    	notifyError(listener, 2101, "your appkey is out of date!");
			    	isSucc = false;
			    	break;
			    case 0:
			    	// Success needs seq to equal generateSeq over limit_time and the timestamp
			    	// sent in this request, which ties the reply to this request's time.
			    	if(!TextUtils.isEmpty(result.seq) && !TextUtils.isEmpty(result.limitTime)) {
				    	String testStr = generateSeq(result.limitTime, param.timestamp);
				    	if(result.seq.equals(testStr)) {
				    		notifyInfo(listener, 0, "validate successfully, LimitTime:"+result.limitTime);
				    		isSucc = true;
				    	}else isSucc = false;
			    	}else isSucc = false;
			    	break;
			    }
			    if(isSucc) {
					// Cache entries live in the "wsvd" preferences file under "<appId>_<sdk>"; for
					// example, appId "100" and sdk "live" give the keys "100_live",
					// "100_live_Time" and "100_live_LimitTime". A storage exception is only
					// printed and still returns 1.
					SharedPreferences sp = context.getSharedPreferences("wsvd", 0);
					try {
						Editor editor = sp.edit();
						String timeValue = String.valueOf(System.currentTimeMillis());
						String prefsKey = String.valueOf(param.appId) + "_" + param.sdk;
						editor.putString(prefsKey, generateLocalValue(prefsKey, param.getAppkey(), timeValue));
						editor.putString(prefsKey+"_Time", timeValue);
						editor.putString(prefsKey+"_LimitTime", result.limitTime);
						editor.commit();
					}catch (Exception e) {
						e.printStackTrace();
					}
			    	return 1;
			    }
		    }else return -2;
	    }else return -2;
	    return -1;
	}
	/**
	 * Posts the form-encoded query with 10-second timeouts and returns null on a malformed URL, an
	 * I/O error or a JSON error. A non-200 code returns the result with only httpCode set, after
	 * error 2107 goes to the listener.
	 */
	private ValidResult requestServer(ValidParam param, final String targetUrl, ValidListener listener) {
	    ValidResult result = new ValidResult();
	    HttpURLConnection conn = null;
	    OutputStream out = null;
	    BufferedReader reader = null;
	        try {
	            URL target = new URL(targetUrl);
	            conn = (HttpURLConnection) target.openConnection();
	            conn.setRequestMethod("POST");
	            conn.setDoOutput(true);
	            conn.setDoInput(true);
	            conn.setUseCaches(false);
	            conn.setConnectTimeout(10 * 1000);
	            conn.setReadTimeout(10 * 1000);
	            conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
	            if((out = conn.getOutputStream())!=null) {
	            	out.write(param.buildQuery().getBytes());
		            out.flush();
		            out.close();
		            out = null;
	            }
	            int resCode = conn.getResponseCode();
	    	    ALog.d("ValidLogic", "responseCode:" + resCode);
	            result.httpCode = resCode;
	            // Follows 301 and 302 by recursing on the Location header; each hop opens a new
	            // connection and re-sends the same signed query, while finally disconnects the
	            // current one.
	            if(resCode == 301 || resCode == 302) {
	              return requestServer(param, conn.getHeaderField("Location"), listener); //接收地址跳转
	            }else if(resCode != 200) {
                  notifyError(listener, 2107, "connection error. resCode:"+resCode);
	              return result;
	            }else {
		            reader = new BufferedReader(new InputStreamReader(conn.getInputStream()));
		            StringBuffer buffer = new StringBuffer();
		            String line = null;
		            while ((line = reader.readLine()) != null) {
		                buffer.append(line);
		            }
					JSONObject json = new JSONObject(buffer.toString());
					result.status = json.getInt("status");
					// getString throws if "info" is absent, so the field is required even though
					// its value is discarded; likewise, status 0 needs limit_time and seq, and
					// status -1 needs limit_time, or the method returns null.
					json.getString("info");
					if (result.status == 0) {
						result.limitTime = json.getString("limit_time");
						result.seq = json.getString("seq");
					}else if(result.status == -1) {
						result.limitTime = json.getString("limit_time");
					}
	            }
	        }catch (MalformedURLException e) {
	            e.printStackTrace();
	            return null;
	        }catch (IOException e) {
	            e.printStackTrace();
	            return null;
	        }catch (JSONException e) {
				e.printStackTrace();
				return null;
			}
            finally {
	            try {
	            	if(out!=null)
	            		out.close();
	            	if(reader!=null)
	            		reader.close();
	                if(conn!=null) {
	                    conn.disconnect();
	            	}
	            }catch (IOException e) {
	                e.printStackTrace();
	            }
	        }
	        return result;
	}
	/**
	 * Returns 0 while a task for this sdk runs; otherwise it returns the cache result: 1 if
	 * validated today, 0 if expired with a background check started, and -1 if there is no
	 * matching entry.
	 */
	protected final int checkValid(ValidParam param, Context context, ValidListener listener) {
		if (validating.contains(param.sdk)) {
			notifyInfo(listener, 2001, "validating now. please wait.");
			return 0;
		}
		return checkLocalCache(param, context);
	}
	private int checkLocalCache(ValidParam param, Context context) {
		SharedPreferences sp = context.getSharedPreferences("wsvd", 0);
		String prefsKey = String.valueOf(param.appId) + "_" + param.sdk;
		String localHash = sp.getString(prefsKey, "");
		String hisTimeValue = sp.getString(prefsKey+"_Time", "");
		String limitTime = sp.getString(prefsKey+"_LimitTime", "");
		int ret = -1;
		// All three entries must be non-empty, or ret stays -1; the stored hash is checked
		// natively against the key, the appkey and the stored time, so a change to any of them
		// makes the check fail.
		if (!TextUtils.isEmpty(localHash) && !TextUtils.isEmpty(hisTimeValue) && !TextUtils.isEmpty(limitTime)) {
			boolean checked = ValidLogic.checkLocalValue(prefsKey, param.getAppkey(), hisTimeValue, localHash);
			long last = Long.valueOf(hisTimeValue);
			if (checked) {
				final long nowTimeValue = System.currentTimeMillis();
				Date lastCal = new Date(last);
				Date nowCal = new Date(nowTimeValue);
				Calendar l = Calendar.getInstance();
				l.setTime(lastCal);
				Calendar n = Calendar.getInstance();
				n.setTime(nowCal);
				// Compares calendar dates in the default time zone rather than elapsed time, e.g.
				// a check saved at 23:59 expires one minute later at midnight.
				if(l.get(Calendar.YEAR) == n.get(Calendar.YEAR)
						&& l.get(Calendar.MONTH) == n.get(Calendar.MONTH)
						&& l.get(Calendar.DAY_OF_MONTH) == n.get(Calendar.DAY_OF_MONTH)) {
					ret = 1;  // 今天内验证过直接跳过校验
				}
				else {
					ret = -2;
				}
			}
			else{
				ret = -1;
			}
		}
		// 验证已过期：后台重新验证，返回 0
		if (-2 == ret) {
			// The background task gets a null listener, so its outcome only rewrites the cache on
			// success and notifies nobody.
			startTask(param, context, null);
			ret = 0;
		}
		return ret;
	}
	
	/**
	 * A null listener makes each notify helper a no-op.
	 */
	private static void notifyInfo(ValidListener listener, int code, String msg) {
		if (listener != null) {
			listener.onInfo(code, msg);
		}
	}
	private static void notifyError(ValidListener listener, int errCode, String errMsg) {
		if (listener != null) {
			listener.onError(errCode, errMsg);
		}
	}
	static void notifyComplete(ValidListener listener, int code, String msg) {
		if (listener != null) {
			listener.onComplete(code, msg);
		}
	}

}
