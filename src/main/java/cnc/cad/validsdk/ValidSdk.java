/*
 * Public entry points that pass the application context to the ValidLogic singleton, whose task
 * thread and SharedPreferences use it.
 */
package cnc.cad.validsdk;

import android.content.Context;

public class ValidSdk {
    /**
     * 验证入口
     * @param param  参数
     * @param context
     * @param listener 验证结果回调
     * @param simulator 强制使用网络检测
     */
	public static final void valid(ValidParam param, Context context, ValidListener listener, int maxTryCount, boolean simulator) {
		// context must be non-null here, because getApplicationContext is called before
		// ValidLogic's own null check.
		ValidLogic.getInstance().validate(param, context.getApplicationContext(), listener, maxTryCount, simulator);
	}
	
	/**
	 * 检查是否已经验证过，同步返回验证结果
	 * @param param
	 * @param context
	 * @param listener
	 * @return 1 今天内已验证；0 正在验证或已重新发起验证；-1 未验证
	 */
	public static int checkValid(ValidParam param, Context context, ValidListener listener) {
		return ValidLogic.getInstance().checkValid(param, context.getApplicationContext(), listener);
	}
	
	/**
	 * Returns a fixed version string.
	 */
	public static String getVersion() {
		return "V1.0.2";
	}
}
