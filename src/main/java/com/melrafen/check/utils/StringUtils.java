/*
 * String and size helpers: an emptiness test that also treats blank text and the word "null" as
 * empty, a day count since a yyyy-MM-dd date, case-insensitive equality across any number of
 * strings, a colored span over a character range, and readable byte sizes in B, KB, MB or GB with
 * precision shrinking as values grow.
 */
package com.melrafen.check.utils;

import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.CharacterStyle;
import android.text.style.ForegroundColorSpan;

import java.text.DecimalFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 字符处理助手类
 * 
 */

public class StringUtils {

	public static final String UTF_8 = "utf-8";

	/**
	 * 字符串是否为空
	 * 
	 * @param value
	 *            字符串
	 * @return true，为空；false，不为空
	 */
	public static boolean isEmpty(String value) {
		// Trimming first means " NULL " and "   " both count as empty, while "nul" does not.
		if (value == null || "".equalsIgnoreCase(value.trim()) || "null".equalsIgnoreCase(value.trim())) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * 距离今天日期
	 * 
	 * @param date
	 *            yyyy-MM-dd
	 * @return 今天日期减去date的天数，解析失败返回空串
	 */
	public static String getDateSpace(String date) {
		long day = 0;
		String DaySpace = "";
		SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd");
		try {
			Date parse = simpleDateFormat.parse(date);
			long from = parse.getTime();
			long to = System.currentTimeMillis();
			// Integer division drops partial days: a date 36 hours ago gives "1", and a date later
			// than now gives a negative count, or "0" within one day.
			day = (to - from) / (1000 * 60 * 60 * 24);
			DaySpace = (int) day + "";
		} catch (ParseException e) {
			e.printStackTrace();
		}
		return DaySpace;
	}

	/**
	 * 字符串比较，传入相同字符串返回true
	 * 
	 * @param agrs
	 * @return true 相等
	 */
	public static boolean isEquals(String... agrs) {
		// Every string must be non-empty in the isEmpty sense and equal to the others ignoring
		// case: ("Ab", "aB") gives true and ("a", "") gives false; with no arguments the result is
		// true.
		String last = null;
		for (String str : agrs) {
			if (isEmpty(str)) {
				return false;
			} else {
				if (last != null) {
					if (!str.equalsIgnoreCase(last)) {
						return false;
					}
				}
				last = str;
			}
		}
		return true;
	}

	/**
	 * 高亮
	 * 
	 * @param content
	 *            原内容
	 * @param color
	 *            高亮颜色
	 * @param start
	 *            开始下标
	 * @param end
	 *            结束下标
	 * @return 高亮后的内容
	 */
	public static CharSequence getHighLightText(String content, int color, int start, int end) {
		CharSequence ss = "";
		if (TextUtils.isEmpty(content)) {
			return ss;
		}
		// An out-of-range start or end is clamped to the bounds of the content before the span is
		// set.
		if (start < 0) {
			start = 0;
		}
		if (end > content.length()) {
			end = content.length();
		}
		ss = new SpannableString(content);
		CharacterStyle characterStyle = new ForegroundColorSpan(color);
		((Spannable) ss).setSpan(characterStyle, start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		return ss;
	}

	/**
	 * 文件大小
	 * 
	 * @param len
	 * @return 格式化后的大小
	 */
	public static String formatFileSize(long len) {
		return formatFileSize(len, false);
	}

	/**
	 * 文件大小
	 * 
	 * @param len
	 * @param keepZero
	 * @return 格式化后的大小
	 */
	public static String formatFileSize(long len, boolean keepZero) {
		String size;
		DecimalFormat formatKeepTwoZero = new DecimalFormat("#.00");
		DecimalFormat formatKeepOneZero = new DecimalFormat("#.0");
		// Each branch divides with long arithmetic before the float division, so results are
		// truncated, not rounded: 5000 gives 5000*100/1024 = 488, shown as 4.88KB.
		if (len < 1024) {
			size = String.valueOf(len + "B");
		} else if (len < 10 * 1024) {
			// 除1024之后，保留2位小数
			size = String.valueOf((len * 100 / 1024) / 100.0F) + "KB";
		} else if (len < 100 * 1024) {
			// 除1024之后，保留1位小数
			size = String.valueOf((len * 10 / 1024) / 10.0F) + "KB";
		} else if (len < 1024 * 1024) {
			// 除1024之后，整除
			size = String.valueOf((len / 1024)) + "KB";
		} else if (len < 10 * 1024 * 1024) {
			// 除1024*1024之后，保留2位小数
			if (keepZero) {
				// With keepZero, trailing zeros stay: 1572864 bytes gives 150/100 = 1.5, printed
				// as 1.50MB instead of 1.5MB.
				size = formatKeepTwoZero.format((len * 100 / 1024 / 1024) / 100.0F) + "MB";
			} else {
				size = String.valueOf((len * 100 / 1024 / 1024) / 100.0F) + "MB";
			}
		} else if (len < 100 * 1024 * 1024) {
			// 除1024*1024之后，保留1位小数
			if (keepZero) {
				size = formatKeepOneZero.format((len * 10 / 1024 / 1024) / 10.0F) + "MB";
			} else {
				size = String.valueOf((len * 10 / 1024 / 1024) / 10.0F) + "MB";
			}
		} else if (len < 1024 * 1024 * 1024) {
			// 除1024*1024之后，整除
			size = String.valueOf((len / 1024 / 1024)) + "MB";
		} else {
			// 除1024*1024*1024之后，保留2位小数
			size = String.valueOf((len * 100 / 1024 / 1024 / 1024) / 100.0F) + "GB";
		}
		return size;
	}

}
