/*
 * Builds a context whose resources resolve against a chosen locale. It copies the base
 * configuration, sets the locale on the copy and creates a configuration context from it.
 */
package jp.co.garmetec.voguetv;

import android.content.Context;
import android.content.ContextWrapper;
import android.content.res.Configuration;

import java.util.Locale;

/**
 * Wraps a context so that its resources use a chosen locale. The screens call wrap from
 * attachBaseContext with Japanese or English, following the DISP_LANG setting.
 */
public class MyContextWrapper extends ContextWrapper {

	public MyContextWrapper(Context base) {
		super(base);
	}

	/**
	 * The configuration is copied, so the original context keeps its own locale.
	 */
	public static ContextWrapper wrap(Context context, Locale locale) {
		Configuration config = new Configuration(context.getResources().getConfiguration());
		config.setLocale(locale);
		// The result is wrapped so that attachBaseContext gets a ContextWrapper.
		return new MyContextWrapper(context.createConfigurationContext(config));
	}
}
