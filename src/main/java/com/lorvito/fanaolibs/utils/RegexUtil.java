/*
 * Matches a regex against the whole string, treating null input as no match.
 */
package com.lorvito.fanaolibs.utils;

import java.util.regex.Pattern;

/**
 * 正则校验
 */
public class RegexUtil {

	/**
	 * 整个字符串匹配正则时返回 true，null 不匹配
	 */
	public static boolean Validate(String regex, String str) {
		if (str == null) {
			return false;
		}
		// The pattern is compiled again on every call.
		return Pattern.matches(regex, str);
	}
}
