/*
 * Holds the app-wide keys and settings, the service and image addresses derived from the chosen
 * server, and the checks that decide whether a card's weekday, time span and items fit now.
 * initServerData must run before any address field is used, because those fields stay empty until
 * then.
 */
package com.melrafen.check.utils;

import android.content.Context;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

/**
 * 全局常量、服务器地址，以及会员卡规则（星期、时段、项目）的判断
 */
public class Constant {
	/** 整个应用共用的配置文件 */
	public static final String SHAREDPREFERENCE = "check_config";
	public static final String GUID_SP = "guid";
	public static final String UTOKEN_SP = "token";
	/** 设置里所选服务器的下标、接口地址和图片地址 */
	public static final String SERVERID = "serverid";
	public static final String SERVER_API = "server_api";
	public static final String SERVER_IMG = "server_img";

	/** 当前操作员 */
	public static String GUID = "";
	/**
	 * In-memory copy of the stored login; tokenInvaidToOtherAct empties both.
	 */
	public static String UTOKEN = "";

	public static boolean isDebug = false;
	public static final String DEBUG = "check";
	/** 网络超时，毫秒 */
	public static final int TIME_OUT = 15000;
	public static final int SPLAH_TIME = 3000;

	public static final String NAMESPACE = "http://tempuri.org/";
	public static final String SOAP_HEADER_NAME = "frontdesk";
	public static final String SOAP_HEADER_PWD = "frontdesk-2016";

	public static String SERVICE_NS = "";
	public static String SERVICEURL = "";
	public static String NAMESPACE_RES = "";
	public static String IMAGEURL = "";
	public static String AD_DOWNLOAD = "";
	public static String CLUB_IMG_DETAIL = "";
	public static String CLUB_IMAGEURL = "";
	public static String CLUB_DETAIL = "";
	public static String IMG_HEADER_ADDR = "";

	/** 可选的服务器：name_cn、api、img */
	public static ArrayList<HashMap<String, String>> serverDatas = new ArrayList<>();

	public static void initServerData(Context context) {
		// Clearing first keeps repeated calls from adding the two servers again.
		serverDatas.clear();
		serverDatas.add(server("正式服务器", "https://api.checkin-service.example"));
		serverDatas.add(server("测试服务器", "https://test.checkin-service.example"));
		// A stored choice wins; otherwise the first server is used for both the API and the
		// images.
		SERVICE_NS = (String) SpUtils.get(context, SERVER_API, serverDatas.get(0).get("api"));
		NAMESPACE_RES = (String) SpUtils.get(context, SERVER_IMG, serverDatas.get(0).get("img"));
		SERVICEURL = SERVICE_NS + "/interface.asmx";
		IMAGEURL = NAMESPACE_RES + "/avatar/";
		AD_DOWNLOAD = NAMESPACE_RES + "/club_show/";
		CLUB_IMG_DETAIL = NAMESPACE_RES + "/club/";
		CLUB_IMAGEURL = NAMESPACE_RES + "/club_logo/";
		// replace swaps every "img" in the base, not only the last one; a base ending in /img
		// gives .../imgavatar/club/.
		CLUB_DETAIL = NAMESPACE_RES.replace("img", "imgavatar") + "/club/";
		IMG_HEADER_ADDR = NAMESPACE_RES + "/avatar/";
	}

	private static HashMap<String, String> server(String name, String address) {
		HashMap<String, String> data = new HashMap<>();
		data.put("name_cn", name);
		data.put("api", address);
		data.put("img", address);
		return data;
	}

	/** 今天，yyyy-MM-dd */
	public static String getCurrentDayString() {
		return new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(new Date());
	}

	/** 某天是星期几，与 WEEKS 的写法相同："1" 星期一 …… "7" 星期日；格式不对返回 "" */
	public static String getCurrentWeekOfMonth(String day) {
		try {
			Calendar calendar = Calendar.getInstance();
			SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
			// Strict parsing rejects values such as month 13 instead of rolling them into the next
			// year.
			format.setLenient(false);
			calendar.setTime(format.parse(day));
			// Calendar counts Sunday as 1 and Saturday as 7, so subtracting 1 leaves Monday as 1
			// and Sunday as 0, which is then turned into 7.
			int week = calendar.get(Calendar.DAY_OF_WEEK) - 1;
			return String.valueOf(week == 0 ? 7 : week);
		} catch (ParseException | NullPointerException e) {
			return "";
		}
	}

	/** 现在是否在某个时段内，时段如 "08:00-12:00_14:00-18:00" */
	public static boolean isTimeZoneIn(String timespans) {
		if (StringUtils.isEmpty(timespans)) {
			return false;
		}
		Calendar now = Calendar.getInstance();
		int minutes = now.get(Calendar.HOUR_OF_DAY) * 60 + now.get(Calendar.MINUTE);
		try {
			for (String span : timespans.split("_")) {
				String[] ends = span.split("-");
				// Both ends are inclusive. At 14:30 (870 minutes), "08:00-12:00_14:00-18:00" fails
				// the first span and matches the second, 840..1080. A span whose start is after
				// its end never matches, and one without exactly one "-" is skipped.
				if (ends.length == 2 && toMinutes(ends[0]) <= minutes && minutes <= toMinutes(ends[1])) {
					return true;
				}
			}
		} catch (NumberFormatException e) {
			return false;
		}
		return false;
	}

	private static int toMinutes(String time) {
		String[] parts = time.trim().split(":");
		if (parts.length != 2) {
			throw new NumberFormatException(time);
		}
		// E.g. "08:30" gives 510; hours and minutes are not range-checked.
		return Integer.parseInt(parts[0]) * 60 + Integer.parseInt(parts[1]);
	}

	/** 卡上的项目（"名称_编号_名称_编号…"）是否有一个在 CheckItemActivity 选中的项目里 */
	public static boolean isItemIn(String items, Context context) {
		String chosen = (String) SpUtils.get(context, "itemsindex", "");
		if (StringUtils.isEmpty(items) || StringUtils.isEmpty(chosen)) {
			return false;
		}
		List<String> guids = Arrays.asList(chosen.split(","));
		String[] parts = items.split("_");
		// Codes sit at odd positions and names at even ones, and names are never compared. With
		// "ITEM-GYM,ITEM-SWIM" chosen, "A_ITEM-YOGA_B_ITEM-SWIM" matches at index 3.
		for (int i = 1; i < parts.length; i += 2) {
			if (guids.contains(parts[i])) {
				return true;
			}
		}
		return false;
	}
}
