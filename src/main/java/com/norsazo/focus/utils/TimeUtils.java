/*
 * Converts between Date, Calendar and strings and builds relative time labels. TimeInterval and
 * getShortTime compare a date with the current clock, and getShortTime uses getBetweenDays for its
 * day count. Each method creates its own SimpleDateFormat or Calendar in the default locale and
 * time zone, so no state is shared between calls.
 */
package com.norsazo.focus.utils;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class TimeUtils {
	/**
	 * 取得时间间隔
	 * @param d
	 * @return
	 */
	public static String TimeInterval(Date d){
		/*
		 * 当前时间
		 * 
		 * */
		Calendar now = Calendar.getInstance();     
		
		now.setTime(new Date());
		
		int nowYear = now.get(Calendar.YEAR);
		int nowMonth = now.get(Calendar.MONTH);
		int nowWeek = now.get(Calendar.WEEK_OF_MONTH);
		int nowDay = now.get(Calendar.DAY_OF_WEEK);
		
		/*
		 * 所给时间
		 * 
		 * */
		Calendar ca = Calendar.getInstance();     
		
		ca.setTime(d);
		
		int year = ca.get(Calendar.YEAR);
		int month = ca.get(Calendar.MONTH);
		int week = ca.get(Calendar.WEEK_OF_MONTH);
		int day = ca.get(Calendar.DAY_OF_WEEK);
		
		
		String s = "";
		
		// Fields are compared from coarsest to finest. A different year gives yyyy-MM-dd, and a
		// different month or week of month gives MM-dd. Within the same week, a day one before
		// today gives 昨天 and any other day gives the weekday name. The same day gives HH:mm.
		// DAY_OF_WEEK runs 1 (Sunday) to 7, so with today Wednesday (4), Tuesday (3) gives 昨天.
		if(year != nowYear){
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
			
			s = sdf.format(d);
			
		}else if(month != nowMonth){
			SimpleDateFormat sdf = new SimpleDateFormat("MM-dd");
			
			s = sdf.format(d);
			
		}else if(week != nowWeek){
			SimpleDateFormat sdf = new SimpleDateFormat("MM-dd");
			
			s = sdf.format(d);
			
		}else if(day != nowDay){
			
			if(day+1 == nowDay){
				s = "昨天";
				
			}else{
				s = day == 1 ? "周日" : day == 2 ? "周一" : day == 3 ? "周二" : day == 4 ? "周三" 
						: day == 5 ? "周四" : day == 6 ? "周五" : "周六";
			}
			
		}else{
			
			SimpleDateFormat sdf = new SimpleDateFormat("HH:mm");
			
			s = sdf.format(d);
			
		}
		
		
		return s;
	}
	
	/**
	* 计算两个日期之间相差的天数
	* 
	* @param c1
	* 较小的时间
	* @param c2
	* 较大的时间
	* @return 相差天数
	*/
	public static int getBetweenDays(Calendar c1,Calendar c2){
	
		// Start from the day-of-year difference, then add the full length of each year from c1's
		// year up to c2's. Times of day are ignored. For 31 Dec (day 365) to 1 Jan of the next
		// year (day 1), this gives 1 − 365 + 365 = 1.
		int betweenDays =c2.get(Calendar.DAY_OF_YEAR) - c1.get(Calendar.DAY_OF_YEAR);
	
		int betweenYears = c2.get(Calendar.YEAR) - c1.get(Calendar.YEAR);
	
		for(int i = 0; i < betweenYears; i++){
		
			// 加上较早那一年的实际天数
			betweenDays += c1.getActualMaximum(Calendar.DAY_OF_YEAR);
		
			// The caller's c1 is changed here, so it ends in c2's year.
			c1.set(Calendar.YEAR, (c1.get(Calendar.YEAR) + 1));
	
		}
	
		return betweenDays;
	}
	
	/**
	* 计算两个日期之间相差的分钟
	* 
	* @param d1
	* 较小的时间
	* @param d2
	* 较大的时间
	* @return 相差分钟数
	*/
	public static int getMinBetweenDays(Date d1,Date d2)
	{
		Calendar c1= Calendar.getInstance();
		
		c1.setTime(d1);
		
		Calendar c2 = Calendar.getInstance();
		
		c2.setTime(d2);
		
		// Division truncates toward zero, and the result is negative when d2 is before d1.
		Long mins = (c2.getTimeInMillis()-c1.getTimeInMillis())/60000;
		
		return mins.intValue();
	}
	
	/**
	 * 计算两个日期之间相差的天时分秒
	 * */
	public static int[] getBetweenDDHHMMSS(Date d1,Date d2){
		int[] result = new int[4];
		
		Calendar c1= Calendar.getInstance();
		
		c1.setTime(d1);
		
		Calendar c2 = Calendar.getInstance();
		
		c2.setTime(d2);
		
		// For example, 90061 seconds splits into 1 day, 1 hour, 1 minute and 1 second. A negative
		// difference gives non-positive parts, because Java's % keeps the sign.
		Long allsecond = (c2.getTimeInMillis()-c1.getTimeInMillis())/1000;
		
		int day = (int) (allsecond / (60*60*24));
		
		int hour = (int) ((allsecond%(60*60*24))/3600);
		
		int min = (int) (((allsecond%(60*60*24))%3600)/60);
		
		int second = (int) ((((allsecond%(60*60*24))%3600)%60));
		
		result[0] = day;
		result[1] = hour;
		result[2] = min;
		result[3] = second;
		
		return result;
	}
	
	/**
	 * 得到星期几
	 * */
	public static String getWeekDay(Date d){
		String day = "";
		
		// Date.getDay returns 0 (Sunday) to 6 in local time, and every one of those values has a
		// case.
		switch(d.getDay()){
		case 0:
			day = "星期日";
			break;
		case 1:
			day = "星期一";
			break;
		case 2:
			day = "星期二";
			break;
		case 3:
			day = "星期三";
			break;
		case 4:
			day = "星期四";
			break;
		case 5:
			day = "星期五";
			break;
		case 6:
			day = "星期六";
			break;
		}
		return day;
	}
	
	/**
	 * 得到星座
	 * */
	public static String getXinZuo(Date time) {
		Calendar ca = Calendar.getInstance();     
		
		ca.setTime(time);
		
		// Calendar.MONTH is zero-based, so 1 is added to get 1–12. Ranges are inclusive at both
		// ends, so 19 February gives 双鱼座.
		int month = ca.get(Calendar.MONTH)+1;
		int date = ca.get(Calendar.DATE);// 获得月日
		String name = "";// 星座名称
		if (month == 1 && date >= 20 || month == 2 && date <= 18) {// 判断
			name = "水瓶座";
		} else if (month == 2 && date >= 19 || month == 3 && date <= 20) {
			name = "双鱼座";
		} else if (month == 3 && date >= 21 || month == 4 && date <= 19) {
			name = "白羊座";
		} else if (month == 4 && date >= 20 || month == 5 && date <= 20) {
			name = "金牛座";
		} else if (month == 5 && date >= 21 || month == 6 && date <= 21) {
			name = "双子座";
		} else if (month == 6 && date >= 22 || month == 7 && date <= 22) {
			name = "巨蟹座";
		} else if (month == 7 && date >= 23 || month == 8 && date <= 22) {
			name = "狮子座";
		} else if (month == 8 && date >= 23 || month == 9 && date <= 22) {
			name = "处女座";
		} else if (month == 9 && date >= 23 || month == 10 && date <= 23) {
			name = "天秤座";
		} else if (month == 10 && date >= 24 || month == 11 && date <= 22) {
			name = "天蝎座";
		} else if (month == 11 && date >= 23 || month == 12 && date <= 21) {
			name = "射手座";
		} else if (month == 12 && date >= 22 || month == 1 && date <= 19) {
			name = "摩羯座";
		}else{
			name = "未知";
		}

		return name;
	}

	/**
	 * 功能：将“yyyy-MM-dd HH:mm:ss”形式的字符串转换成Date类型
	 * @param str
	 * @return
	 */
	public static Date stringToDate(String str){
		try {
			// A null or empty string returns null without parsing. A parse error is printed and
			// also returns null.
			if(str != null && !"".equals(str)){
				SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
				return sdf.parse(str);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}
	
	/**
	 * 功能：将Date类型转换成“yyyy-MM-dd HH:mm:ss”形式的字符串
	 * @param date
	 * @return
	 */
	public static String dateToString(Date date){
			// Unlike the two-argument overload, this one has no null check before formatting.
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			return sdf.format(date);
	}
	
	/**
	 * 功能：将日期转变成x月x日的字符串形式
	 * @param date
	 * @return
	 */
	public static String parseToMonthDay(Date date){
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
		// The yyyy-MM-dd form splits into year, month and day. Month and day stay zero-padded, so
		// month 3, day 5 gives "03月05日".
		String[] dateStr = sdf.format(date).split("-");
		return dateStr[1] + "月" + dateStr[2] + "日";
	}
	
	/**
	 * 功能：将日期转变成yyyy-MM-dd形式的字符串
	 * @param date
	 * @return
	 */
	public static String parseToShortDate(Date date){
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
		return sdf.format(date);
	}
	
	/**
	 * 功能：一个日期减去几天的字符串
	 * @param date
	 * @param days
	 * @return
	 */
	public static String reduceDay(Date date,int days){
		Calendar c1= Calendar.getInstance();
		c1.setTime(date);
		// Calendar.add carries over month and year ends. The result keeps the time of day and uses
		// the full yyyy-MM-dd HH:mm:ss form.
		c1.add(Calendar.DATE, -days);
		return dateToString(c1.getTime());
	}
	
	/**
	 * 功能：一个日期加去几天的字符串
	 * @param date
	 * @param days
	 * @return
	 */
	public static String addDay(Date date,int days){
		Calendar c1= Calendar.getInstance();
		c1.setTime(date);
		c1.add(Calendar.DATE, days);
		return dateToString(c1.getTime());
	}
	
	/**
	 * 功能：判断两个日期是否是同一天
	 * @param date1
	 * @param date2
	 * @return
	 */
	public static boolean isSameDate(Date date1,Date date2){
		try {				
			Calendar c1= Calendar.getInstance();
			c1.setTime(date1);
			Calendar c2 = Calendar.getInstance();
			c2.setTime(date2);
			// Same year and day of year in the default time zone means the same day, whatever the
			// times. Any exception is printed and gives false.
			if (c1.get(Calendar.YEAR) == c2.get(Calendar.YEAR)) {// 说明同一年
				if (c1.get(Calendar.DAY_OF_YEAR) == c2.get(Calendar.DAY_OF_YEAR)) {// 说明是同一天
					return true;
				}
			}
		} catch (Exception e) {				
			e.printStackTrace();			
		}
		return false;
	}
	
	/**
	 * 把给定的日期，根据给定的格式转换成指定格式的字符串
	 * 
	 * @param date
	 *            给定的日期
	 * @param pattern
	 *            给定的格式
	 * @return 指定格式的日期字符串
	 */
	public static String dateToString(Date date, String pattern) {
		String s;
		if (date == null) {
			s = null;
		} else {
			SimpleDateFormat sdf = new SimpleDateFormat(pattern);
			s = sdf.format(date);
		}
		return s;
	}
	
	public static String getShortTime(Date d){
		final long elapsedMillis;
		
		elapsedMillis = System.currentTimeMillis() - d.getTime();
		
		// A negative elapsed time (a future date) skips every branch and gives "1秒前". Under a
		// minute shows seconds, at least 1, and 90 seconds gives "1分钟前". Under a day shows whole
		// hours.
		if (elapsedMillis >= 0){
			
			if ((elapsedMillis / 1000 / 60) < 60){
				
				return (elapsedMillis / 1000 / 60) < 1 ? (elapsedMillis / 1000) < 1 ? 1 + "秒前" : elapsedMillis / 1000 + "秒前" : Math.abs(elapsedMillis / 1000 / 60) + "分钟前";
				
			}
			else if ((elapsedMillis / 1000 / 60) < (24 * 60)){
				
				// The cast binds to elapsedMillis before the divisions. That is safe here only
				// because this branch is below 86,400,000 ms.
				int temp = (int) elapsedMillis / 1000 / 60 / 60;
				
				return Math.abs(temp) + "小时前";
			
			}
			else if ((elapsedMillis / 1000 / 60) < (24 * 60 * 3)){
				
				Calendar c1= Calendar.getInstance();
				Calendar c2 = Calendar.getInstance();
				
				c1.setTime(d);
				
				// c2 is now, so this counts calendar days. A date 30 hours ago may therefore give
				// 1 or 2 days, depending on where midnight falls.
				int betweenDays = getBetweenDays(c1, c2);
				
				return betweenDays + "天前";
				
			}			
			else {
				
				SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
				
				try {
					return sdf.format(d);
				} catch (Exception ex) {
					// If formatting throws, the method falls through to "1秒前".
					ex.printStackTrace();	
				}
			}			
		}
		return 1 + "秒前";
	}
}
