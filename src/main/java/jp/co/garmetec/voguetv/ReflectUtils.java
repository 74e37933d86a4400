/*
 * Calls a public method by its name and parameter types on a given object through reflection.
 * Every failure becomes a logged warning or error and a null result.
 */
package jp.co.garmetec.voguetv;

import android.util.Log;

import java.lang.reflect.Method;

/**
 * Calls methods of classes that only exist on the box (android.os.RkDisplayOutputManager) by
 * reflection, so the app builds and runs without them.
 */
public class ReflectUtils {
	private static final String TAG = "ReflectUtils";

	/**
	 * Invokes the public method name(types) on target and returns its result. A null target, a
	 * missing method or an exception from the call is logged and the call is skipped: the result
	 * is then null.
	 */
	public static Object invokeMethod(Object target, String name, Class[] types, Object[] args) {
		if (target == null) {
			Log.w(TAG, "invokeMethod : no target for " + name);
			return null;
		}
		try {
			// getMethod finds public methods only, inherited ones included. The types must match
			// the declared parameters exactly, so Integer.class will not find an int parameter.
			Method method = target.getClass().getMethod(name, types);
			// A void method also yields null, so a null result alone cannot tell success from
			// failure.
			return method.invoke(target, args);
		} catch (NoSuchMethodException e) {
			Log.w(TAG, "invokeMethod : " + target.getClass().getName() + " has no method " + name);
		} catch (Exception e) {
			Log.e(TAG, "invokeMethod : " + name + " failed", e);
		}
		return null;
	}
}
