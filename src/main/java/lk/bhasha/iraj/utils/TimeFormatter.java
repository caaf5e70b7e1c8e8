package lk.bhasha.iraj.utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class TimeFormatter {
	
	public final static String DATE_FORMAT_LONG = "yyyy-MMMM-d";
	
	private static final long HOURS=24;
	private static final long MINUTES=60;
	private static final long SECONDS=60;
	
	private static final long ONE_SECOND=1000;
	private static final long ONE_MINUTE=ONE_SECOND*60;
	private static final long ONE_HOUR=ONE_MINUTE*60;
	private static final long ONE_DAY=ONE_HOUR*24;
	private static final long ONE_MONTH=ONE_DAY*30;
	private static final long  DAYS_PER_MONTH=30;
	
	private static final String DAY=" day";
	private static final String MONTH="%1$smonth%2$s";
	
	private static final String YESTERDAY="Yesterday";
	private static final String TODAY="Today";
	private static final String SECOND=" second";
	private static final String MINUTE=" minute";
	private static final String HOUR=" hour";

	//provides time difference according to the give time
	public static String getRelativeShort(long time) {
		StringBuilder res = new StringBuilder();
		String text = "ago";
		long difference=System.currentTimeMillis()-time;
		// ONE_MONTH is 30 days, i.e. 2,592,000,000 ms. A future time gives a negative difference,
		// fails every check and returns "now", as does anything under one second.
		if (difference / ONE_MONTH > 0) {
			//if the time is over 29 days compute the result from date format
			return getRelativeMonth(time);
		}else if(difference/ONE_DAY>0){
			return getRelativeDay(time);
		}else if (difference / (ONE_HOUR) > 0) {
			long t=difference / ONE_HOUR;
			getRelativeString(res, HOUR, t);
			res.append(" "+text);
			return res.toString();
		} else if (difference / (ONE_MINUTE) > 0) {
			long t=difference / ONE_MINUTE;
			getRelativeString(res, MINUTE, t);
			res.append(" "+text);
			return res.toString();
		}else if (difference / (ONE_SECOND) > 0) {
			long t=difference / ONE_SECOND;
			getRelativeString(res, SECOND, t);
			res.append(" "+text);
			return res.toString();
		}
		
		return "now";
	}

	//provide time difference in short month time
	public static String getRelativeMonth(long duration){
		// This holds months, not days: calendar days divided by 30. For example, 45 days gives 1
		// and "month ago", and 75 gives "2 months ago".
		int days=(int) (getDifferenceInDays(duration)/DAYS_PER_MONTH);
		if(days==1){
			return String.format(MONTH, "", " ago");
		}else{
			return String.format(MONTH, days+" ", "s ago");
		}
	}
	
	//get difference in days
	private static Long getDifferenceInDays(long duration){
		// Formatting then parsing drops the time of day, so both dates are local midnights; a day
		// made shorter or longer by a clock change still counts whole. If parsing fails, the
		// difference becomes 0.
		Date today=getFormattedDate(DATE_FORMAT_LONG, getFormattedDate(DATE_FORMAT_LONG, new Date(System.currentTimeMillis())));
		Date inputDate=getFormattedDate(DATE_FORMAT_LONG, getFormattedDate(DATE_FORMAT_LONG, new Date(duration)));
		if(today!=null&&inputDate!=null){
			return Math.round((today.getTime()-inputDate.getTime())/(double)ONE_DAY);
		}else{
			return 0l;
		}
	}

	//formats the given date in given format in to string
	public static String getFormattedDate(String timeFormat, Date date) {
		SimpleDateFormat sdf = new SimpleDateFormat(timeFormat);
		return sdf.format(date);
	}

	//converts string to date object
	public static Date getFormattedDate(String timeFormat, String date) {
		SimpleDateFormat sdf = new SimpleDateFormat(timeFormat, Locale.getDefault());
		Date converted_date = null;
		try {
			converted_date = sdf.parse(date);
		} catch (ParseException e) {
			e.printStackTrace();
		}
		return converted_date;
	}

	// provides time difference in short day form
	public static String getRelativeDay(long duration) {
		StringBuilder res = new StringBuilder();
		String text = "ago";
		Long days = getDifferenceInDays(duration);
		// Counts calendar days, not elapsed time. For example, 30 hours ago can read "Yesterday"
		// or "2 days ago".
		if (days == 0) {
			// if the time difference is 0 return today
			return TODAY;
		} else if (days == 1) {
			// if the time difference is 1 return yesterday
			return YESTERDAY;
		} else {
			getRelativeString(res, DAY, days);
			res.append(" " + text);
			return res.toString();
		}
	}

	//formats relative string
	private static StringBuilder getRelativeString(StringBuilder res,String timeOn,long count){
		// Adds "s" only when count exceeds 1, e.g. "1 hour", "3 hours".
		return res.append(count).append(timeOn).append(count > 1 ? "s" : "");
	}
	
	
	
	
}
