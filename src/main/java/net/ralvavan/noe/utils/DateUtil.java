/*
 * Static helpers that parse and format program and video times for Czech display. Most methods
 * parse "yyyy-MM-dd HH:mm:ss" with a fresh SimpleDateFormat under cs-CZ in the device time zone,
 * and return null or false when parsing fails. Others shift Dates by whole 24-hour steps. The
 * shared dayFormat produces day labels, and getNextDay, getPreviousDay and isToday read or compare
 * those same labels, so all of them depend on its one pattern.
 */
package net.ralvavan.noe.utils;

import android.text.format.DateFormat;

import java.text.ParseException;
import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class DateUtil {

    /**
     * 86,400,000 ms. Shifts add this fixed amount, so across a daylight-saving change the local
     * clock time moves by an hour.
     */
    private static Long dayInMilis = 24 * 60 * 60 * 1000L;
    /**
     * Gives the Czech weekday, a newline and a zero-padded day and month, e.g. 2024-03-05 becomes
     * "úterý\n05. 03.".
     */
    private final static SimpleDateFormat dayFormat = new SimpleDateFormat("EEEE\ndd. MM.", new Locale("cs"));


    /**
     * Long times int gives a long; e.g. isPast true with dayCount 2 subtracts 172,800,000 ms.
     */
    public static Date getDateByDayCount(Date date, boolean isPast, int dayCount) {
        if (isPast) {
            return new Date(date.getTime() - dayInMilis * dayCount);
        } else {
            return new Date(date.getTime() + dayInMilis * dayCount);
        }
    }

    public static String getDayNameByDayCount(Date parentDate, boolean isPast, int dayCount) {
        Date date = getDateByDayCount(parentDate, isPast, dayCount);
        return dayFormat.format(date);
    }

    /**
     * Returns "dnes" or the weekday, a newline and "d.M.", e.g. "2024-03-05 10:00:00" gives
     * "...\n5.3."; today is the same day of the same year. Null on empty or unparsable input.
     */
    public static String getDayString(String day) {
        Calendar calendar = Calendar.getInstance();
        Calendar videoCalendar = Calendar.getInstance();
        SimpleDateFormat simpleDateFormat;
        Locale CZECH = new Locale("cs", "CZ");
        simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", CZECH);

        if (day != null && !day.isEmpty()){
            try{
                videoCalendar.setTime(simpleDateFormat.parse(day));
            } catch (ParseException e) {
                e.printStackTrace();
                return null;
            }
            // "dnes" is used only when both DAY_OF_YEAR and YEAR match now. Otherwise android
            // DateFormat names the weekday in the device's default locale, not cs. Day and month
            // are unpadded.
            return ((calendar.get(Calendar.DAY_OF_YEAR)!=videoCalendar.get(Calendar.DAY_OF_YEAR) || calendar.get(Calendar.YEAR)!=videoCalendar.get(Calendar.YEAR))?DateFormat.format("EEEE", videoCalendar).toString():"dnes")
                                + '\n' + videoCalendar.get(Calendar.DAY_OF_MONTH) + "." + (videoCalendar.get(Calendar.MONTH) + 1) + ".";
        }
        else return null;
    }

    /**
     * E.g. 5 March 2024 formats as "2024-03-05", the form todayIsTheDaySchedule parses.
     */
    public static String getScheduleDateName(Date date){
        Locale CZECH = new Locale("cs", "CZ");
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd", CZECH);
        return simpleDateFormat.format(date);
    }

    /**
     * E.g. "2024-03-05 20:15:00" gives "úterý 5.3. v 20:15"; the weekday comes from cs-CZ.
     */
    public static String getVideoTime(String date){
        if (date == null || date.isEmpty())
            return null;
        Calendar videoCalendar = Calendar.getInstance();
        Locale CZECH = new Locale("cs", "CZ");
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", CZECH);
        try {
            videoCalendar.setTime(simpleDateFormat.parse(date));
        } catch (ParseException e) {
            e.printStackTrace();
            return null;
        }

        return videoCalendar.getDisplayName(Calendar.DAY_OF_WEEK, Calendar.LONG, CZECH) + " "
                + videoCalendar.get(Calendar.DAY_OF_MONTH) + "."
                + (videoCalendar.get(Calendar.MONTH) + 1) + ". v "
                + String.format(CZECH,"%02d:%02d",
                    videoCalendar.get(Calendar.HOUR_OF_DAY),
                    videoCalendar.get(Calendar.MINUTE)
                );
    }

    /**
     * Millis are read in the device time zone; null for empty or unparsable input.
     */
    public static Long getVideoTimeInMilis(String date){
        if (date == null || date.isEmpty())
            return null;
        Calendar videoCalendar = Calendar.getInstance();
        Locale CZECH = new Locale("cs", "CZ");
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", CZECH);
        try {
            videoCalendar.setTime(simpleDateFormat.parse(date));
        } catch (ParseException e) {
            e.printStackTrace();
            return null;
        }

        return videoCalendar.getTimeInMillis();
    }

    /**
     * Like getVideoTime but without the clock time or a final dot, e.g. "úterý 5.3".
     */
    public static String getArchiveTime(String date){
        if (date == null || date.isEmpty())
            return null;

        Calendar videoCalendar = Calendar.getInstance();
        Locale CZECH = new Locale("cs", "CZ");
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", CZECH);
        try {
            videoCalendar.setTime(simpleDateFormat.parse(date));
        } catch (ParseException e) {
            e.printStackTrace();
            return null;
        }

        return videoCalendar.getDisplayName(Calendar.DAY_OF_WEEK, Calendar.LONG, CZECH) + " "
                + videoCalendar.get(Calendar.DAY_OF_MONTH) + "."
                + (videoCalendar.get(Calendar.MONTH) + 1);
    }

    /**
     * Unparsable input counts as not in the past. Null is not guarded, and parse(null) throws
     * NullPointerException rather than the caught ParseException.
     */
    public static boolean isInPast(String date){
        Calendar videoCalendar = Calendar.getInstance();
        Calendar calendar = Calendar.getInstance();
        Locale CZECH = new Locale("cs", "CZ");
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", CZECH);
        try {
            videoCalendar.setTime(simpleDateFormat.parse(date));
        } catch (ParseException e) {
            e.printStackTrace();
            return false;
        }

        return videoCalendar.getTimeInMillis() < calendar.getTimeInMillis();
    }

    /**
     * True only when more than 432,000,000 ms (5 × 86,400,000) have passed since the given time.
     */
    public static boolean isOlderThanFiveDays(String date){
        Calendar videoCalendar = Calendar.getInstance();
        Calendar calendar = Calendar.getInstance();
        Locale CZECH = new Locale("cs", "CZ");
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", CZECH);
        try {
            videoCalendar.setTime(simpleDateFormat.parse(date));
        } catch (ParseException e) {
            e.printStackTrace();
            return false;
        }
        Long fiveDays = 5 * 24* 60 * 60 * 1000L;
        return (videoCalendar.getTimeInMillis() + fiveDays) < calendar.getTimeInMillis();
    }

    /**
     * Both bounds are strict, so exactly at start or end gives false; if either string fails to
     * parse, the result is false.
     */
    public static boolean isActual(String programStart, String programEnd){
        Locale CZECH = new Locale("cs", "CZ");
        SimpleDateFormat sdf;
        Calendar uprStart = Calendar.getInstance();
        Calendar uprEnd = Calendar.getInstance();
        Calendar currentTime = Calendar.getInstance();
        currentTime.setTimeInMillis(System.currentTimeMillis());
        sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", CZECH);
        try {
            uprStart.setTimeInMillis(sdf.parse(programStart).getTime());
        } catch (ParseException e) {
            e.printStackTrace();
            return false;
        }
        try {
            uprEnd.setTimeInMillis(sdf.parse(programEnd).getTime());
        } catch (ParseException e) {
            e.printStackTrace();
            return false;
        }
        return currentTime.getTimeInMillis() > uprStart.getTimeInMillis() && currentTime.getTimeInMillis() < uprEnd.getTimeInMillis();
    }

    /**
     * Matches only strings in dayFormat's label form; a "yyyy-MM-dd" string never equals it.
     */
    public static boolean isToday(String date) {
        Date today = new Date();

        return dayFormat.format(today).equals(date);
    }


    /**
     * The limit is now plus nine days (777,600,000 ms), and the date must be strictly after it.
     */
    public static boolean isAfterTenDaysAhead(Date date) {

        Date limit = new Date();
        limit = new Date(limit.getTime() + dayInMilis * 9);

        return date.after(limit);
    }

    /**
     * The deprecated Date(year, month, day) takes years since 1900 and a 0-based month, and builds
     * local midnight. In January it wraps to December of the previous year, e.g. day 1 gives 1
     * December 00:00. An out-of-range day rolls over into the next month. The result is true when
     * the date is at or before that midnight.
     */
    public static boolean isBeforeLastMonthsFirst(Date date, int day) {

        boolean compareResult = true;
        Date firstLastMonth = new Date();
        int year = firstLastMonth.getYear();
        int month = firstLastMonth.getMonth();

        month = month -1;
        if (month<0) {
            month = 11; year = year -1;// 0 jan  11 dec
        }
        firstLastMonth = new Date(year,month,day);

        if (date.before(firstLastMonth)) { compareResult = true;}
        else if (date.equals(firstLastMonth)) {compareResult = true; }
        else compareResult =  false;

        return compareResult;
    }


    public static Date getNextDate(Date date) {

        return new Date(date.getTime() + dayInMilis);
    }

    public static Date getPreviousDate(Date date) {

        return new Date(date.getTime() - dayInMilis);
    }

    /**
     * The label is parsed back through dayFormat, one day is added, and the result is reformatted;
     * an unparsable label gives an empty string.
     */
    public static String getNextDay(String todaysDay) {

        Date nextDay;
        try {
            Date today= dayFormat.parse(todaysDay);
            nextDay = new Date(today.getTime() + dayInMilis);
        }catch (ParseException e) {
            return "";
        }
        return dayFormat.format(nextDay);
    }

    /**
     * Mirror of getNextDay that subtracts one day.
     */
    public static String getPreviousDay(String todaysDay) {
        Date previousDay;
        try {
            Date today= dayFormat.parse(todaysDay);
            previousDay = new Date(today.getTime() - dayInMilis);
        }catch (ParseException e) {
            return "";
        }
        return dayFormat.format(previousDay);
    }

    /**
     * True when the date is today: the same day of the same year.
     */
    public static boolean todayIsTheDay(String day) {
        boolean isToday = false;
        Calendar calendar = Calendar.getInstance();
        Calendar videoCalendar = Calendar.getInstance();
        SimpleDateFormat simpleDateFormat;
        Locale CZECH = new Locale("cs", "CZ");
        simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", CZECH);

        // Only ParseException is caught, so null input throws instead of returning false.
        try{
            videoCalendar.setTime(simpleDateFormat.parse(day));
        } catch (ParseException e) {
            e.printStackTrace();
            return false;
        }

        if (calendar.get(Calendar.DAY_OF_YEAR) == videoCalendar.get(Calendar.DAY_OF_YEAR) && calendar.get(Calendar.YEAR) == videoCalendar.get(Calendar.YEAR))
            isToday = true;

        return isToday;
    }

    /**
     * Same check as todayIsTheDay, for date-only strings such as getScheduleDateName output.
     */
    public static boolean todayIsTheDaySchedule(String day) {
        boolean isToday = false;
        Calendar calendar = Calendar.getInstance();
        Calendar videoCalendar = Calendar.getInstance();
        SimpleDateFormat simpleDateFormat;
        Locale CZECH = new Locale("cs", "CZ");
        simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd", CZECH);

        try{
            videoCalendar.setTime(simpleDateFormat.parse(day));
        } catch (ParseException e) {
            e.printStackTrace();
            return false;
        }

        if (calendar.get(Calendar.DAY_OF_YEAR) == videoCalendar.get(Calendar.DAY_OF_YEAR) && calendar.get(Calendar.YEAR) == videoCalendar.get(Calendar.YEAR))
            isToday = true;

        return isToday;
    }

    /**
     * E.g. "2024-03-05 08:05:00" gives "08:05"; NotificationPublisher uses this for its text.
     */
    public static String getProgramTime(String date){
        if (date == null || date.isEmpty())
            return null;
        Calendar videoCalendar = Calendar.getInstance();
        Locale CZECH = new Locale("cs", "CZ");
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", CZECH);
        try {
            videoCalendar.setTime(simpleDateFormat.parse(date));
        } catch (ParseException e) {
            e.printStackTrace();
            return null;
        }

        return String.format(CZECH,"%02d:%02d",
                videoCalendar.get(Calendar.HOUR_OF_DAY),
                videoCalendar.get(Calendar.MINUTE)
        );
    }

    /**
     * Parsing through a ParsePosition returns null on failure instead of throwing. The pattern is
     * read in the default locale, and null input returns null.
     */
    private static Date stringToDate(String aDate,String aFormat) {

        if(aDate==null) return null;
        ParsePosition pos = new ParsePosition(0);
        SimpleDateFormat simpledateformat = new SimpleDateFormat(aFormat);
        return simpledateformat.parse(aDate, pos);
    }

    /**
     * Index 0 is Monday through 6 Sunday; any other index throws ArrayIndexOutOfBoundsException.
     */
    private static String getDayInWeek(int i){
        return new String[]{"pondělí", "úterý", "středa", "čtvrtek", "pátek", "sobota", "neděle"}[i];
    }

    /**
     * Produces the same pattern the parsers read, in the device time zone. A null Long throws on
     * unboxing.
     */
    public static String getDateFromMilis(Long milis){
        Locale CZECH = new Locale("cs", "CZ");
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", CZECH);
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(milis);
        return simpleDateFormat.format(calendar.getTime());
    }
}
