// Stand-in for the com.ypyproductions StringUtils, which no registry serves: only what FragmentStream uses.
package com.ypyproductions.utils;

public class StringUtils {

	public static boolean isEmptyString(String mStr) {
		return mStr == null || mStr.isEmpty();
	}
}
