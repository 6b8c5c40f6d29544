package jp.quatenex.android.common.login.util;

import android.content.Context;

public abstract class FromUrlUtil {

	public static String getFromUrl(Context context)
	{
		return context.getPackageName()+"://";
	}
}
