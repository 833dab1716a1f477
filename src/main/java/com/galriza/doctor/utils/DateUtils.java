/*
 * Formats, parses and compares date strings with SimpleDateFormat in the default locale and time
 * zone. Each method builds its own formatter per call, and a parse failure is printed and turned
 * into a default result of 0.
 */
package com.galriza.doctor.utils;

import android.annotation.SuppressLint;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class DateUtils {
	public static final String YMD = "yyyy/MM/dd";
	public static final String YMDHMS = "yyyy-MM-dd HH-mm-ss";

	/**
	 * hh is the 12-hour clock, and this pattern has no AM/PM field.
	 */
	public static final String YMDHMS2 = "yyyy-MM-dd hh:mm:ss";

	public static final String MDHM = "MM/dd hh:mm";

	@SuppressLint("SimpleDateFormat")
	public static String convertToDateString(String format, long date) {
		SimpleDateFormat sdf = new SimpleDateFormat(format);
		String dateStr = sdf.format(new Date(date));
		return dateStr;
	}

	public static String getCurrentTimeForString(String format) {
		return convertToDateString(format, System.currentTimeMillis());
	}

	@SuppressLint("SimpleDateFormat")
	public static long convertToLong(String dateStr, String format) {
		SimpleDateFormat f = new SimpleDateFormat(format);
		long time = 0;
		try {
			time = f.parse(dateStr).getTime();
		} catch (ParseException e) {
			e.printStackTrace();
		}
		return time;
	}

	@SuppressLint("SimpleDateFormat")
	public static String[] getAMonthDay() {
		String[] str = new String[2];
		SimpleDateFormat sdf = new SimpleDateFormat(YMD);
		Calendar calendar = Calendar.getInstance();
		str[0] = sdf.format(calendar.getTime());
		calendar.add(Calendar.MONTH, -1);
		str[1] = sdf.format(calendar.getTime());
		return str;
	}

	@SuppressLint("SimpleDateFormat")
	public static int compareDate(String time1, String time2, String format) {
		int result = 0;

		SimpleDateFormat sdf = new SimpleDateFormat(format);
		try {
			long currentTime1 = sdf.parse(time1).getTime();
			long currentTime2 = sdf.parse(time2).getTime();
			if (currentTime1 - currentTime2 > 0) {
				result = -1;
			} else if (currentTime1 - currentTime2 == 0) {
				result = 0;
			} else {
				result = 1;
			}
		} catch (ParseException e) {

			e.printStackTrace();
		}
		return result;
	}

	public static int countDays(long date) {

		return 0;
	}
	@SuppressLint("SimpleDateFormat")
	public static int countDays(String date, String format) {
		int days = 0;
		SimpleDateFormat formatter = new SimpleDateFormat(format);
		SimpleDateFormat format2 = new SimpleDateFormat(YMDHMS2);
		Calendar curr = Calendar.getInstance();
		Calendar oldDate = Calendar.getInstance();
		try {
			oldDate.setTime(formatter.parse(date));
			curr.set(curr.get(Calendar.YEAR), curr.get(Calendar.MONTH),
					curr.get(Calendar.DATE), 0, 0, 0);
			System.out.println(format2.format(curr.getTime()));
			oldDate.set(oldDate.get(Calendar.YEAR),
					oldDate.get(Calendar.MONTH), oldDate.get(Calendar.DATE), 0,
					0, 0);
			System.out.println(format2.format(oldDate.getTime()));
			long d = oldDate.getTimeInMillis() - curr.getTimeInMillis();
			// Rounding absorbs daylight-saving shifts and leftover milliseconds, which set() does
			// not clear; a 23-hour gap gives 0.958, which rounds to 1.
			days = (int) Math.round(d / (1000.0 * 60 * 60 * 24));
		} catch (ParseException e) {
			e.printStackTrace();
		}
		return days;
	}
}
