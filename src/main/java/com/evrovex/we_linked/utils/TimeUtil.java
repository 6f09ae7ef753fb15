/*
 * Turns epoch-millisecond times into display strings. It produces durations as HHhMMmSSs, plain
 * dates, and relative labels such as just now, yesterday or N days ago. The relative labels come
 * from comparing calendar fields (year, day of year, hour, minute) of now and the given time, not
 * from exact elapsed time. Several formatters share one StringBuffer, held through a soft
 * reference and cleared at the start of each call. Each result must therefore become a String
 * before the next call, and those methods are not suited to concurrent use. Localized words come
 * from string and array resources reached through MainApplication.
 */
package com.evrovex.we_linked.utils;

import android.content.Context;

import com.evrovex.we_linked.MainApplication;
import com.evrovex.we_linked.R;

import java.lang.ref.SoftReference;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

/***
 * 
 * 获取通用的时间格式
 * 
 * 
 * **/
public class TimeUtil {

	/**
	 * This has the same value as ONE_MINUTES but is typed long.
	 */
	public static final long ONE_MINUTE = Long.valueOf("60000");
	public static final int ONE_HOURS = 60 * 60 * 1000; 
	public static final int ONE_MINUTES = 60 * 1000; 
	public static final int ONE_DAY = 24 * 60 * 60  * 1000;
	private static String[] yearMonth;
	private static final int INTERVAL_60_MIN = 1000 * 60 * 60;
	private static SoftReference<String[]> periodsCache;
	/**
	 * Holds the StringBuffer shared by getTimeDetails, getContactRecordDataString and
	 * getDateTypeInfo.
	 */
	private static SoftReference<StringBuffer> strBfeCache;
    
    /**
     * 通话总时长
     * @param progress
     * @return
     */
    public static String getTimeDetails(long progress){
    	StringBuffer buf = getStrBuf();
    	buf.delete(0, buf.length());
    	// For example, 3,725,000 ms gives h=1, m=125,000/60,000=2 and s=5000/1000=5, which yields
    	// "01h02m05s". Hours are not capped, so 100 or more hours prints three digits.
    	int h = (int) (progress / (ONE_HOURS));
    	if(h < 10){
    		buf.append("0");
    	}
    	buf.append(h);
    	buf.append("h");
 
    	int m = (int) (progress % (ONE_HOURS) / (ONE_MINUTES));
    	if(m < 10){
    		buf.append("0");
    	}
    	buf.append(m);
    	buf.append("m");
    	
    	int s = (int) (progress % (ONE_MINUTES) / 1000);
    	if(s < 10){
    		buf.append("0");
    	}
    	buf.append(s);
    	buf.append("s");
    	
    	return buf.toString();
    }
    
    /**
     * 打电话日期格式
     */
    
    public static String getContactRecordDataString(long time) {
    	StringBuffer buf = getStrBuf();
    	buf.delete(0, buf.length());
		Calendar now = Calendar.getInstance();
		now.setTimeInMillis(time);
		buf.append(now.get(Calendar.YEAR)).append("-");
		// Calendar.MONTH is zero-based, hence the +1. Month, day and hour are not padded, but
		// minutes are, so hour 9 with minute 5 prints as 9:05.
		buf.append(now.get(Calendar.MONTH) + 1).append("-");
		buf.append(now.get(Calendar.DAY_OF_MONTH)).append(" ");
		int h = now.get(Calendar.HOUR_OF_DAY);
		int min = now.get(Calendar.MINUTE);
		buf.append(h).append(min < 10 ? ":0" : ":").append(min);
		return buf.toString();
	}
    
	/**
	 * Each constant carries a display label and a rank index. The setters change the shared enum
	 * constant for every user.
	 */
	public enum DateType{
		
		JUSTNOW("刚刚",1),
		BEFOREHOURE("一小时内",2),
		TODAY("今天",3),
		YESTERDAY("昨天",4),
		TWODAYAGO("前天",5),
		THREEDAYAGO("三天前",6),
		WEEKAGO("一周前",7),
		HALFMONTHAGO("半月前",8),
		MONTHAGO("一月前",9);
		
		private String label;
		private int index;
		
		DateType(String label,int index){
			this.label = label;
			this.index = index;
		}
		
		public int getIndex() {
			return index;
		}
		public void setIndex(int index) {
			this.index = index;
		}
		public void setLabel(String label){
			this.label = label;
		}
		
		public String getLabel(){
			return label;
		}
		
		@Override
		public String toString() {
			return label;
		}
		
	}
	
	/**
     * 获取时间类型
     */
    public static DateType getDateType(long time){
    	
    	DateType dateType;
    	Calendar nowCalendar = Calendar.getInstance();
    	int nowYear = nowCalendar.get(Calendar.YEAR);
    	int nowDay = nowCalendar.get(Calendar.DAY_OF_YEAR);
    	int nowMinutes = nowCalendar.get(Calendar.MINUTE);
    	int nowHour = nowCalendar.get(Calendar.HOUR_OF_DAY);
    	
    	Calendar timeCalendar = Calendar.getInstance();
    	timeCalendar.setTimeInMillis(time);
    	int beforeYear = timeCalendar.get(Calendar.YEAR);
    	int beforeDay = timeCalendar.get(Calendar.DAY_OF_YEAR);
    	int beforeHour = timeCalendar.get(Calendar.HOUR_OF_DAY);
    	int beforeMinutes = timeCalendar.get(Calendar.MINUTE);
    	
    	// A time in the future counts as just now.
    	if(timeCalendar.after(nowCalendar)){//如果时设置时间在当前时间之后
    		return DateType.JUSTNOW;
    	}
    	
    	// Any earlier calendar year maps straight to MONTHAGO, even a time only one day earlier
    	// across a year boundary.
    	if(beforeYear < nowYear){//比现在早一年前的
    		return DateType.MONTHAGO;
    	}
    	// After the future check, result >= 0 means the same day of year. Within it only the hour
    	// fields are compared, so 10:59 against 11:01 is TODAY, while a gap of more than 2 minutes
    	// within the same hour is BEFOREHOURE.
    	int result = beforeDay - nowDay;
    	if(result >= 0){//今天
    		int interHour = Math.abs(beforeHour - nowHour);
    		if(interHour == 0){
    			int interMinute = Math.abs(beforeMinutes - nowMinutes);
    			if(interMinute > 2){
    				dateType = DateType.BEFOREHOURE;
    			}else{
    				dateType = DateType.JUSTNOW;
    			}
    		}else{
    			dateType = DateType.TODAY;
    		}
    	}else if(result == -1){//昨天
    		dateType = DateType.YESTERDAY;
    	}else if(result == -2){//前天
    		dateType = DateType.TWODAYAGO;
    	}else if(result > -7 && result < -2){//三天前
    		dateType = DateType.THREEDAYAGO;
    	}else if(result > -15 && result <= -7){//一周前
    		dateType = DateType.WEEKAGO;
    	}else if(result > -30 && result <= -15){//半月前
    		dateType = DateType.HALFMONTHAGO;
    	}else{
    		dateType = DateType.MONTHAGO;
    	}
    	return dateType;
    }
    
    public static String computeHowLongAgo(final Context ctx,long time){
    	
    	Calendar nowCalendar = Calendar.getInstance();
    	nowCalendar.setTime(new Date());
    	int nowYear = nowCalendar.get(Calendar.YEAR);
    	int nowDay = nowCalendar.get(Calendar.DAY_OF_YEAR);
    	int nowMinutes = nowCalendar.get(Calendar.MINUTE);
    	int nowHour = nowCalendar.get(Calendar.HOUR_OF_DAY);
    	
    	Calendar timeCalendar = Calendar.getInstance();
    	timeCalendar.setTimeInMillis(time);
    	int beforeYear = timeCalendar.get(Calendar.YEAR);
    	int beforeDay = timeCalendar.get(Calendar.DAY_OF_YEAR);
    	int beforeHour = timeCalendar.get(Calendar.HOUR_OF_DAY);
    	int beforeMinutes = timeCalendar.get(Calendar.MINUTE);
    	
    	if(timeCalendar.after(nowCalendar)){//如果时设置时间在当前时间之后
    		return ctx.getString(R.string.just_now);
    	}
    	
		int inter_year = nowYear - beforeYear;
		if(inter_year > 0){
			// timeCalendar is handed to numerical, which moves its YEAR forward, so it must not be
			// read after this point.
			inter_year = numerical(0, nowDay, beforeDay, nowYear, beforeYear,timeCalendar);
			return ctx.getString(R.string.days_ago,inter_year);
		}
    	
		// Within one year the difference is counted in day-of-year numbers, and then in hour and
		// minute fields. For example, 10:50 against 11:05 the same day returns one hour ago, not
		// 15 minutes.
		int inter_day = nowDay - beforeDay;
		if(inter_day > 1){
			return ctx.getString(R.string.days_ago,inter_day);
		}else if(inter_day == 1){
			return ctx.getString(R.string.yesterday);
		}
		
		int inter_hour = nowHour - beforeHour;
		if(inter_hour > 0){
			return ctx.getString(R.string.hours_ago,inter_hour);
		}
		
		int inter_min = nowMinutes - beforeMinutes;
		if(inter_min > 0){
			return ctx.getString(R.string.minutes_ago,inter_min);
		}
		
		return ctx.getString(R.string.just_now);
	}
    
	
	// maxDays 该年的最大天数
	// d1 大的时间的天数
	// d2 小的时间的天数
	// y1 大的时间的年数
	// y2 小的时间的年数
	// calendar 日历
	public static int numerical(int maxDays, int d1, int d2, int y1, int y2,
			Calendar calendar) {
		// Starts from the plain day-of-year difference and adds the length of each year stepped
		// through. For example, d2=360 and d1=5 in consecutive 365-day years gives -355, then
		// +365, which is 10. The calendar passed in is advanced by betweenYears years.
		int day = d1 - d2;
		int betweenYears = y1 - y2; // 相差多少年
		List<Integer> d366 = new ArrayList<Integer>();
		// If the starting year of the calendar has 366 days, one extra day is added.
		if (calendar.getActualMaximum(Calendar.DAY_OF_YEAR) == 366) {
			day = day + 1;// 加上起始年年中多出来的一天
		}
		for (int i = 0; i < betweenYears; i++) {
			calendar.set(Calendar.YEAR, calendar.get(Calendar.YEAR) + 1);
			maxDays = calendar.getActualMaximum(Calendar.DAY_OF_YEAR); // 获取到每年的最大天数
			// 如果是366天则不加上
			if (maxDays != 366) {
				day += maxDays;
			} else {
				// 366-day years are not added inside the loop. They are collected and summed after
				// it.
				d366.add(maxDays);
			}
			// When the last year stepped into has 366 days, one day is subtracted.
			if (i == (betweenYears - 1) && maxDays == 366) {
				day = day - 1;// 如果结束年是闰年, 减去最后多出来的一天
			}

		}
		for (int j = 0; j < d366.size(); j++) {
			if (d366.size() >= 1) {
				day += d366.get(j);// 判断是否存在闰年，如果存在加上该天,366天
			}
		}
		return day;
	}
	
	
	 /**
     * 通过Calendar.DAY_OF_WEEK 转换为星期
     * @day {@link Calendar#DAY_OF_WEEK}
     * @return
     */
    public static String weekDay(int day){
    	String[] weekdays = MainApplication.getInstance().getResources().getStringArray(R.array.week_day);
    	// Indexes R.array.week_day directly and returns null when day is past the end. Callers
    	// pass DAY_OF_WEEK-1, which is 0 to 6.
    	if(weekdays.length > day){
    		return weekdays[day];
    	}else{
    		return null;
    	}
    }
    
    private static String[] getPeriods(Context context){
    	String[] result = null;
    	// The periods array is reloaded from resources whenever the soft reference has been
    	// cleared.
    	if(periodsCache != null){
    		result = periodsCache.get();
    	}
    	if(result == null){
    		result = MainApplication.getInstance().getResources().getStringArray(R.array.periods_day);
    		periodsCache = new SoftReference<String[]>(result);
    	}
    	return result;
    }
    
  
    /**
     * 获取时间类型
     */
    public static String getDateTypeInfo(long time) {
    	Context context = MainApplication.getInstance();
    	StringBuffer buf = getStrBuf();
    	buf.delete(0, buf.length());
    	long nowTime = System.currentTimeMillis();
    	long diffValue = nowTime - time;
    	
    	// A difference in (0, 60,000] ms is "just". Below an hour the minutes are rounded up, so
    	// 150,000 ms gives 150,000/60,000+1=3. A zero or negative difference falls through to the
    	// calendar logic below.
    	if(diffValue > 0 && diffValue <= ONE_MINUTE){//一分钟以内
    		return buf.append(context.getString(R.string.just)).toString();
    	}else if(diffValue > ONE_MINUTE && diffValue < ONE_HOURS){
    		long minute = (diffValue / ONE_MINUTE) + 1;
    		return buf.append(minute).append(context.getString(R.string.unzero)).toString();
    	}
    	
    	Calendar nowCalendar = Calendar.getInstance();
    	int nowDay = nowCalendar.get(Calendar.DAY_OF_YEAR);
    	int nowYear = nowCalendar.get(Calendar.YEAR);
    	
    	Calendar timeCalendar = Calendar.getInstance();
    	timeCalendar.setTimeInMillis(time);
    	
    	// From here on, nowYear and nowDay hold the year and day-of-year differences.
    	nowYear = nowYear - timeCalendar.get(Calendar.YEAR);
    	nowDay = nowDay - timeCalendar.get(Calendar.DAY_OF_YEAR);
    	
		if (nowYear == 0) {
			// Within six days of the same year, yesterday or a weekday name prefixes the result. A
			// same-day or future time gets no prefix.
			if (nowDay <= 6) {
				if (nowDay == 1) {
					buf.append(context.getString(R.string.yesterday)).append(" ");
				}else if(nowDay > 1){
					int weekInt = timeCalendar.get(Calendar.DAY_OF_WEEK);
					buf.append(weekDay(weekInt - 1)).append(" ");
				}
				String[] periods = getPeriods(context);
				int hourOfDay = timeCalendar.get(Calendar.HOUR_OF_DAY);
				// hourOfDay/6 picks the period. Hours 0–11 use index 0 or 1, hours 12–14 use 2,
				// hours 15–17 use 3 and hours 18–23 use 4, so periods needs at least five entries.
				int i = hourOfDay / 6;
				if(i < 2){
					buf.append(periods[i]);
				}else if(i == 3){
					buf.append(periods[++i]);
				}else{
					if(hourOfDay >= 12 && hourOfDay <= 14){
						buf.append(periods[i]);
					}else{
						buf.append(periods[++i]);
					}
				}
				// The clock time is appended only for the current day.
				if(nowDay == 0){
					buf.append(" ");
					int minute = timeCalendar.get(Calendar.MINUTE);
					buf.append(hourOfDay).append(minute < 10 ? ":0" : ":").append(minute);	
				}
			} else {
				// Older dates in the same year show only month and day, with localized unit
				// strings.
				try {
					buf.append(timeCalendar.get(Calendar.MONTH) + 1).append(context.getString(R.string.month));
					buf.append(timeCalendar.get(Calendar.DAY_OF_MONTH)).append(context.getString(R.string.day));
				} catch (Exception e) {
					
				}
			}
		} else {
			// A different year shows the full year, month and day.
			buf.append(timeCalendar.get(Calendar.YEAR)).append(context.getString(R.string.year));
			buf.append(timeCalendar.get(Calendar.MONTH) + 1).append(context.getString(R.string.month));
			buf.append(timeCalendar.get(Calendar.DAY_OF_MONTH)).append(context.getString(R.string.day));
		}
		
		return buf.toString();
    }
    
    public static String[] getMonth(long time) {
		Calendar calendar = Calendar.getInstance();
		calendar.setTimeInMillis(time);
		// The same two-element array is returned on every call, holding the day of month then the
		// month, so a later call overwrites an earlier result.
		if(yearMonth == null){
			yearMonth = new String[2];
		}
		yearMonth[0] = String.valueOf(calendar.get(Calendar.DAY_OF_MONTH));
		yearMonth[1] = String.valueOf(calendar.get(Calendar.MONTH) + 1);
		return yearMonth;
	}
    
    private static StringBuffer getStrBuf(){
    	StringBuffer result = null;
    	if(strBfeCache != null){
    		result = strBfeCache.get();
    	}
    	if(result == null){
    		result = new StringBuffer();
    		strBfeCache = new SoftReference<StringBuffer>(result);
    	}
    	return result;
    }
    
    /**
	 * 日程显示日期,
	 * @param time
	 * @return
	 */
	public static String getDateTypeDialtis(long time) {
		// This method uses its own buffer, not the shared cached one.
		StringBuffer buf = new StringBuffer();
    	buf.delete(0, buf.length());
    	Calendar timeCalendar = Calendar.getInstance();
    	timeCalendar.setTimeInMillis(time);
		buf.append(timeCalendar.get(Calendar.YEAR)).append("-");
		buf.append(timeCalendar.get(Calendar.MONTH) + 1).append("-");
		buf.append(timeCalendar.get(Calendar.DAY_OF_MONTH));
		return buf.toString();
	}
    
    /***
     * 获取当前时间到8点或18点之差的毫秒数
     * @return
     **/
    public static long getTimeValue( ){
    	// Returns the milliseconds until the next 8:00 or 18:00. At 20:30 the target is 8:00 the
    	// next day, which is 41,400,000 ms. At 7:15 it is 8:00 today, and at 9:00 it is 18:00.
    	Calendar c = Calendar.getInstance();
    	long nowMills = c.getTimeInMillis();
    	int nowYear = c.get(Calendar.YEAR);
    	int nowMonth = c.get(Calendar.MONTH);
    	int nowDay = c.get(Calendar.DAY_OF_MONTH);
    	int hour = c.get(Calendar.HOUR_OF_DAY);
    	if(hour >= 18){//如果时间超过了18.00 则天数加1
    		// The lenient Calendar rolls a day past month end into the next month.
    		nowDay++;
    		hour = 8;
    	}else if(hour < 8){//如果时间小于8.00则天数不变
    		hour = 8;
    	}else if(hour >= 8 && hour < 18){//如果时间再8到18范围则强行定制时间18点钟
    		hour = 18;
    	}
    	c.set(Calendar.YEAR, nowYear);
    	// set leaves MILLISECOND at its current value, so both readings share it and the
    	// difference is a whole number of seconds.
    	c.set(nowYear, nowMonth, nowDay, hour, 0, 0);
    	long setMills = c.getTimeInMillis();
    	return setMills - nowMills;
    }
}
