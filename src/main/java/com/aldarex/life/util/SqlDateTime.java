/*
 * Wraps a mutable Calendar and turns its value into java.sql Date, Time and Timestamp values,
 * including dates and times aligned to periods. Constructors start from the current time, from
 * year/month/day, from a parsed string, or from a Date. The roll methods shift the calendar in
 * place and return this for chaining. The mode-based toDate and toDateTime methods work on clones.
 * All text conversion goes through one static SimpleDateFormat, whose pattern is swapped under a
 * lock on each use.
 */
package com.aldarex.life.util;

import java.sql.Time;
import java.sql.Timestamp;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class SqlDateTime {

  //  定义一个整数，表示一天有多少个毫秒。
  public static int MILLIS_OF_ONE_DAY = 24 * 60 * 60 * 1000;
  //  定义一个日历，用于处理日期的类。
  private Calendar calendar;
  //  定义一个日期格式化串，用于改变日期的显示方式。
  private static SimpleDateFormat formator = new SimpleDateFormat();
  //  定义常量值。用于翻日历用的日期单位的常量。分别用年、月、周、日来表示。
  public static final int DAY = 3;
  public static final int WEEK = 2;
  public static final int MONTH = 1;
  public static final int YEAR = 0;
  //  定义小时、分钟、秒的常量。用于翻日历用的时间单位的常量。
  public static final int HOUR = 0;
  public static final int MINUTE = 1;
  /**
   * HOUR equals YEAR, MINUTE equals MONTH and SECOND equals WEEK, so a mode value has meaning only
   * inside toDate or toDateTime. A mode that matches no case leaves the value unshifted.
   */
  public static final int SECOND = 2;
  // 构造一个对象，取系统时间做为对象时间的初始值。
	public SqlDateTime() {
		// Also keeps the current time of day. The year/month/day constructor keeps it too, because
		// set(y,m,d) leaves the hour, minute and second fields unchanged.
		this.calendar = Calendar.getInstance();
	}
  // 构造一个对象，以输入的三个整数作为对象时间的年月日的值。
  public SqlDateTime(int yyyy,int mm,int dd) {
    // 初始化一个日历对象。
    this.calendar = Calendar.getInstance();
    // 设置日历为严格模式，以校验输入日期的合法性。
    this.calendar.setLenient(false);
    // 以输入参数设置日历对象的时间。注意：月的基准是从零开始的。
    this.calendar.set(yyyy,mm-1,dd);
    // 强制日历转换以使参数生效、再设置回去，否则下次set无效。
    this.calendar.getTime();
    // 恢复宽松模式。
    this.calendar.setLenient(true);
  }
  // 构造一个对象，以一个符合既定格式的字符串作为初始值。
  public SqlDateTime(String dateStr, String pattern) throws ParseException {
    Date date;
    // The lock is needed because the formatter is shared and applyPattern changes it. An
    // unparseable string throws ParseException.
    synchronized (SqlDateTime.formator) {
      SqlDateTime.formator.applyPattern(pattern);
      date = SqlDateTime.formator.parse(dateStr);
    }
    this.calendar = Calendar.getInstance();
    this.calendar.setTime(date);
  }
  // 构造一个对象，以输入的Date类型数值作为参数。
  public SqlDateTime(Date in) {
    this.calendar = Calendar.getInstance();
    this.calendar.setTime(in);
  }
  // 定义一个私有方法，用于取出calendar对象包含的日期的0时0分0秒的Date型日期值。
  private static java.sql.Date getDate(Calendar cc) {
    // Changes the calendar it is given, so callers pass a clone when the object's own time must be
    // kept.
    cc.set(Calendar.MILLISECOND,0);
    cc.set(Calendar.HOUR_OF_DAY,0);
    cc.set(Calendar.MINUTE,0);
    cc.set(Calendar.SECOND,0);
    return new java.sql.Date(cc.getTime().getTime());
  }
  // 定义一个私有方法，用于取出calendar对象包含的日期的带时间值。
  private static Timestamp getDateTime(Calendar cal) {
    // Only the milliseconds are cleared. toDateTime() passes the object's own calendar, so its
    // milliseconds become zero as well.
    cal.set(Calendar.MILLISECOND,0);
    return new Timestamp(cal.getTime().getTime());
  }
  // 取日的值。
  public int getDay() {
    return this.calendar.get(Calendar.DAY_OF_MONTH);
  }
  // 取星期的值。
	public int getDayOfWeek() {
		int ret;
		// Turns Calendar's Sunday=1..Saturday=7 into Monday=1..Sunday=7; for example, Sunday gives
		// 1-1=0, which becomes 7.
		if ((ret = this.calendar.get(Calendar.DAY_OF_WEEK) - 1) == 0)
			ret = 7;
		return ret;
	}
  // 取小时的值。
  public int getHour() {
    return this.calendar.get(Calendar.HOUR_OF_DAY);
  }
  // 取分钟的值。
  public int getMinute() {
    return this.calendar.get(Calendar.MINUTE);
  }
  // 取月的值。
	public int getMonth() {
		// 注意：calendar的月的基准是从零开始的
		return this.calendar.get(Calendar.MONTH) + 1;
	}
  // 取秒的值。
  public int getSecond() {
    return this.calendar.get(Calendar.SECOND);
  }
  // 定义一个私有方法，用于取出calendar对象包含的时间的SQL的时间值。
  private static Time getTime(Calendar cal) {
    cal.set(Calendar.MILLISECOND,0);
    // Keeps the epoch milliseconds modulo one day (86,400,000), which drops the date part.
    long msInOneDay = cal.getTime().getTime() % SqlDateTime.MILLIS_OF_ONE_DAY;
    return new Time(msInOneDay);
  }
  // 取本月的周数。
  public int getWeek() {
    return this.calendar.get(Calendar.WEEK_OF_MONTH);
  }
  // 取年的值。
  public int getYear() {
    return this.calendar.get(Calendar.YEAR);
  }
  // 是不是一个月的开始日？
  public boolean isMonthStart() {
    if (this.calendar.get(Calendar.DAY_OF_MONTH) != 1)
      return false;
    return true;
  }
  // 是否是一周的开始日？
  public boolean isWeekStart() {
    // 1 代表星期天 2 代表星期一 3 代表星期二 4 代表星期三
    // 5 代表星期四 6 代表星期五 7 代表星期六
    if (this.calendar.get(Calendar.DAY_OF_WEEK) != Calendar.MONDAY)
      return false;
    return true;
  }
  // 是否是一年的开始日。
  public boolean isYearStart() {
    if (this.calendar.get(Calendar.DAY_OF_MONTH) != 1)
      return false;
    if (this.calendar.get(Calendar.MONTH) != Calendar.JANUARY)
      return false;
    return true;
  }
  // 测试用的程序。
  public static void main(String[] args) throws Exception {
    SqlDateTime d = new SqlDateTime(new Date());
    // Prints the current date and time moved forward by one month.
    System.out.println(d.rollDate(0,1, 0));
  }
  // 翻日历。以输入的年数、月数、天数、时数、分钟数、秒数来翻日历。
  public SqlDateTime roll(int years,int months,int days,int hours,int minutes,int seconds) {
    // cc is the object's own calendar, not a copy. Fields are added from year down to second, so
    // on the 31st, adding one month before a 30-day month lands on the 30th.
    Calendar cc = this.calendar;
    cc.add(Calendar.YEAR,years);
    cc.add(Calendar.MONTH,months);
    cc.add(Calendar.DAY_OF_MONTH,days);
    cc.add(Calendar.HOUR_OF_DAY,hours);
    cc.add(Calendar.MINUTE,minutes);
    cc.add(Calendar.SECOND,seconds);
    return this;
  }
  // 翻日期。以输入的年数、月数、天数来翻日历
  public SqlDateTime rollDate(int years,int months,int days) {
    return this.roll(years,months,days,0,0,0);
  }
  // 翻时间。以输入的时数、分钟数、秒数来翻日历。
  public SqlDateTime rollTime(int hours,int minutes,int seconds) {
    return this.roll(0,0,0,hours,minutes,seconds);
  }
  // 取本天的0时0分0秒的Date型日期值。
  public java.sql.Date toDate() {
    return SqlDateTime.getDate((Calendar) this.calendar.clone());
  }
  // 根据输入的时间基准来取得日期。
	public java.sql.Date toDate(int mode, int num) {
		// A clone is used so the object's own calendar stays unchanged.
		Calendar cc = (Calendar) this.calendar.clone();
		switch (mode) {
		case DAY:
			cc.add(Calendar.DAY_OF_MONTH, num);
			break;
		case WEEK:
			// Moves to the Monday of the week num weeks away. On a Wednesday (3), num 0 adds -2
			// and num 1 adds 5.
			cc.add(Calendar.DAY_OF_MONTH, num * 7 + 1 - this.getDayOfWeek());
			break;
		case MONTH:
			// Moves to the 1st of the month before adding months. On the 17th, num -1 gives the
			// 1st of the previous month.
			cc.set(Calendar.DAY_OF_MONTH, 1);
			cc.add(Calendar.MONTH, num);
			break;
		case YEAR:
			cc.set(Calendar.DAY_OF_MONTH, 1);
			cc.set(Calendar.MONTH, Calendar.JANUARY);
			cc.add(Calendar.YEAR, num);
			break;
		}
		return SqlDateTime.getDate(cc);
	}
  // 根据输入的时间基准来取得日期。
  public java.sql.Date toDate(int mode,int unit,int num) {
    int num0 = 0;
	switch(mode){
		case DAY:
			// Aligns to blocks of unit days within the month. For day 17 with unit 5, (16%5)=1, so
			// num 0 gives num0=-1, which is day 16, where the block starting on 1, 6, 11, 16
			// begins.
			num0 = unit*num-(this.getDay()-1)%unit;
			break;
		case WEEK:
			num0 = unit*num-(this.getWeek()-1)%unit;
			break;
		case MONTH:
			// For month 8 with unit 3, 7%3=1, so num 0 gives -1, which is the 1st of month 7, the
			// quarter start.
			num0 = unit*num-(this.getMonth()-1)%unit;
			break;
		case YEAR:
			// For a year whose remainder by 10 is 3, num 0 gives -3, which is 1 January of the
			// year divisible by 10.
			num0 = unit*num-this.getYear()%unit;
			break;
	}
    // A unit of zero makes the remainder above throw ArithmeticException.
    return this.toDate(mode,num0);
  }
  // 取本天的当前的Sql型日期时间值。
  public Timestamp toDateTime() {
    return SqlDateTime.getDateTime(this.calendar);
  }
  // 取相对本天偏移若干天的0时0分0秒的时间戳值。
  public Timestamp toDateTime(int num) {
    Calendar cc = (Calendar) this.calendar.clone();
    // Moves to midnight of this day, then shifts by num days.
    cc.set(Calendar.HOUR_OF_DAY,0);
    cc.set(Calendar.MINUTE,0);
    cc.set(Calendar.SECOND,0);
    cc.add(Calendar.DAY_OF_MONTH,num);
    return SqlDateTime.getDateTime(cc);
  }
	// 根据输入的时间基准来取得时间。
	public Timestamp toDateTime(int mode, int num) {
		Calendar cc = (Calendar) this.calendar.clone();
		switch (mode) {
		// SECOND only shifts the time. MINUTE also zeroes the seconds, and HOUR zeroes the minutes
		// and seconds; getDateTime then clears the milliseconds.
		case SECOND:
			cc.add(Calendar.SECOND, num);
			break;
		case MINUTE:
			cc.add(Calendar.MINUTE, num);
			cc.set(Calendar.SECOND, 0);
			break;
		case HOUR:
			cc.add(Calendar.HOUR_OF_DAY, num);
			cc.set(Calendar.MINUTE, 0);
			cc.set(Calendar.SECOND, 0);
			break;
		}
		return SqlDateTime.getDateTime(cc);
	}
  // 根据输入的时间基准来取得时间。
	public Timestamp toDateTime(int mode, int unit, int num) {
		int num0 = 0;
		switch (mode) {
		case SECOND:
			num0 = unit * num - (this.getSecond() % unit);
			break;
		case MINUTE:
			// For minute 47 with unit 15, 47%15=2, so num 0 gives -2, which is minute 45 with zero
			// seconds.
			num0 = unit * num - (this.getMinute() % unit);
			break;
		case HOUR:
			num0 = unit * num - (this.getHour() % unit);
			break;
		}
		return this.toDateTime(mode, num0);
	}
  // 以字符串的形式输出对象中包含的日期时间。
  @Override
  public String toString() {
    return this.toString("yyyy-MM-dd HH:mm:ss.SSS");
  }
  // 以符合既定格式的字符串的形式输出对象中包含的日期时间。
  public String toString(String pattern) {
    // Uses the same formatter lock as parsing, because each call resets the shared pattern.
    synchronized (SqlDateTime.formator) {
      SqlDateTime.formator.applyPattern(pattern);
      return SqlDateTime.formator.format(this.calendar.getTime());
    }
  }
  public static String toString(Date in, String pattern) {
    synchronized (SqlDateTime.formator) {
      SqlDateTime.formator.applyPattern(pattern);
      return SqlDateTime.formator.format(in);
    }
  }
  // 只取对象中包含的时间值。
  public Time toTime() {
    // Passes the object's own calendar, so its milliseconds are cleared here too.
    return SqlDateTime.getTime(this.calendar);
  }
}
