/*
 * Static text helpers: number, duration and date formatting, placeholder and regex substitution,
 * digit masking, reversible newline escaping, empty checks, Vector split and join, and Base64
 * decoding. The only shared state is the three unit suffix fields, which are filled lazily from
 * string resources.
 */
package ru.calbeto.taxi.driver.media;

import android.content.Context;
import android.text.TextUtils;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Vector;

import ru.calbeto.taxi.driver.tablecache.StringResources;
import android.util.Base64;

public final class TextFormat {

	/**
	 * A whole value prints without a fraction. Otherwise String.format uses decimalCount places,
	 * or its default when decimalCount is 0 or less, and any comma it produces becomes
	 * decimalSeparator. The whole-number test truncates toward zero through the int cast.
	 */
	public static String formatNumber(double d, char decimalSeparator, int decimalCount) {
		int whole = (int) d;
		if (NumberUtils.isZero(d - whole))
			return whole + "";
		String format = decimalCount > 0 ? "%." + decimalCount + "f" : "%f";
		return String.format(format, d).replace(',', decimalSeparator);
	}

	public static String formatDecimal(double d, int decimalCount) {
		return formatFixedDigits(d, decimalCount);
	}

	/**
	 * Works on fixed-point longs and truncates instead of rounding. For 1.07 with 2 digits, the
	 * multiplier is 100 and the long is 107, giving whole part 1 and fraction 7, which is padded
	 * to 1.07. With trim set, a zero fraction is dropped, so 2.0 gives 2.
	 */
	public static String formatWithDigits(double value, int countDigits, boolean trim) {
		StringBuilder sb = new StringBuilder();
		if (value < 0.0)
			sb.append("-");
		value = Math.abs(value); 

		long multiplier = Double.valueOf(Math.pow(10.0, countDigits)).longValue();
		long longValue = Double.valueOf(value * multiplier).longValue();
		long p1 = longValue / multiplier;
		long p2 = longValue - p1 * multiplier;
		sb.append(p1);
		if (!trim || p2 > 0) {
			sb.append(".");
			// дробная часть дополняется ведущими нулями до countDigits знаков
			for (int i = String.valueOf(p2).length(); i < countDigits; i++)
				sb.append('0');
			sb.append(p2);
		}

		return sb.toString();
	}

	public static String formatFixedDigits(double value, int countDigits) {
		return formatWithDigits(value, countDigits, true);
	}
	
	

	public static String padTwoDigits(int v) {
		return v < 10 ? "0" + String.valueOf(v) : String.valueOf(v);
	}

	/**
	 * The result can be up to three characters longer than length because of the appended
	 * ellipsis; null and empty input come back unchanged.
	 */
	public static String truncate(int length, String value) {
		if (isEmptyText(value))
			return value;
		return value.length() <= length ? value : value.substring(0, length) + "...";
	}

	public static String formatPadded(long value) {
		if (value < 10)
			return padTwoDigits((int) value);
		return String.valueOf(value);
	}

	public static String formatDate(long millis, String pattern) {
		SimpleDateFormat sdf = new SimpleDateFormat(pattern);
		Calendar cal = Calendar.getInstance();
		cal.setTimeInMillis(millis);
		return sdf.format(cal.getTime());
	}
	
	/**
	 * The value is cached in hourSuffix. Because the fallback is non-empty, the first call always
	 * fills the field, so later calls ignore ctx. The minute and second getters follow the same
	 * pattern.
	 */
	static final String getHourSuffix(Context ctx) {
		if (isEmptyString(hourSuffix))
			hourSuffix = !isEmptyString(StringResources.get(ctx, (short) 267)) ? StringResources.get(ctx, (short) 267) + ". " : "ч. ";
		return hourSuffix;
	}

	public static String hourSuffix;
	public static String minuteSuffix;
	public static String secondSuffix;
	static final String getMinuteSuffix(Context ctx) {
		if (isEmptyString(minuteSuffix))
			minuteSuffix = !isEmptyString(StringResources.get(ctx, (short) 268)) ? StringResources.get(ctx,
					(short) 268) + ". " : "м. ";
		return minuteSuffix;
	}

	static final String getSecondSuffix(Context ctx) {
		if (isEmptyString(secondSuffix))
			secondSuffix = !isEmptyString(StringResources.get(ctx, (short) 269)) ? StringResources.get(ctx,
					(short) 269) + "." : "с.";
		return secondSuffix;
	}

	/**
	 * The sign of duration is ignored. For 3,723,000 ms the result is 1 hour, 2 minutes and 3
	 * seconds, printed as 1:02:03, or as 1:02 when seconds are excluded.
	 */
	public static String formatDuration(Context ctx, long duration, boolean excludesSeconds) {
		return buildDuration(ctx, duration, true, true, !excludesSeconds, true);
	}

	private static String buildDuration(Context ctx, long duration, boolean includesHours, boolean includesMinutes, boolean includesSeconds,
			boolean synchro) {
		StringBuffer sb = new StringBuffer();
		long abs = duration;
		if (abs < 0)
			abs = -1 * abs;
		long hours = abs / (3600 * 1000);
		long remainder = abs - hours * 1000 * 60 * 60;
		long minutes = remainder / (60 * 1000);
		remainder = remainder - minutes * 1000 * 60;
		long seconds = remainder / 1000;
		String sHours = String.valueOf(hours);
		String sMinutes = TextFormat.formatPadded(minutes);
		String sSeconds = TextFormat.formatPadded(seconds);

		if (synchro) {
			sb.append(!includesHours ? "" : sHours);
			sb.append(includesHours && includesMinutes ? ":" : "");
			sb.append(!includesMinutes ? "" : sMinutes);
			sb.append(includesSeconds && (includesHours || includesMinutes) ? ":" : "");
			sb.append(!includesSeconds ? "" : sSeconds);
		} else {
			sb.append(!includesHours ? "" : sHours);
			sb.append(includesHours ? getHourSuffix(ctx) : "");
			sb.append(!includesMinutes ? "" : sMinutes);
			sb.append(includesMinutes ? getMinuteSuffix(ctx) : "");
			sb.append(!includesSeconds ? "" : sSeconds);
			sb.append(includesSeconds ? getSecondSuffix(ctx) : "");
		}

		return sb.toString();
	}

	/**
	 * Scans one character at a time and buffers text from each '{' in ph; the endsWith test is
	 * true only while ph is empty. A complete {0} becomes arg, any other braced text is copied
	 * back as it was, and an unclosed tail is appended at the end. For a{0}b{1} with arg X the
	 * result is aXb{1}.
	 */
	public static String fillPlaceholders(String message, String arg){
		String result = "";
		String ph = "";
		for (int i=0; i<message.length(); i++){
			char c = message.charAt(i);

			if ("".endsWith(ph)){
				if (c == '{') ph += c;
				else result += c;
				continue;
			}
			ph += c;
			
			if (ph.equals("{0}")) result += arg;
			else if (c == '}') result +=ph;
			else continue;
			ph = "";
		}
		if (!"".endsWith(ph)) result += ph;
		return result;
	}

	/**
	 * Null or empty data, and an empty regex, both return data unchanged; regex and replacement
	 * follow String.replaceAll rules.
	 */
	public static String replacePattern(String data, String regex, String replacement) {
		if (!isEmptyText(data)) {
			if (isEmptyText(regex))
				return data;
			data = data.replaceAll(regex, replacement);
		}
		return data;
	}

	/**
	 * Keeps only the digits. When those digits equal maskOld and the text got shorter than
	 * inputOld, the last digit is dropped, so deleting a mask character also removes a digit. The
	 * raw digits go into sb. With more digits than '_' slots, the raw digits are returned.
	 * Otherwise slots are filled in order and literals copied, stopping after the last digit: mask
	 * (___)___ with 12345 gives (123)45.
	 */
	public static String applyMask(String input, String fillerStr, StringBuilder sb, String inputOld, String maskOld) {
		String inputTmp = input.toString();
	    inputTmp = inputTmp.replaceAll("[^\\d]", "");
	    if (inputTmp.length() > 0 && inputTmp.equalsIgnoreCase(maskOld) && inputOld.length() > input.length()) {
	    	inputTmp = inputTmp.substring(0, inputTmp.length() - 1);
	    }
		int countLeft = 0;
		for (int i = 0; i < fillerStr.length(); i++)
			if (fillerStr.charAt(i) == '_')
				countLeft++;

		sb.append(inputTmp);

		int currentCount = inputTmp.length();
		if (currentCount > countLeft)
			return inputTmp;

		int maskCount = 0;
		int offset = 0;
		StringBuilder tmp = new StringBuilder();
		while (currentCount > 0 && maskCount < fillerStr.length()) {
			if (fillerStr.charAt(maskCount) == '_') {
				// offset counts the literals already copied, so maskCount - offset is the index of
				// the next unused digit.
				tmp.append(inputTmp.charAt(maskCount - offset));
				currentCount--;
			} else {
				tmp.append(fillerStr.charAt(maskCount));
				offset++;
			}
			maskCount++;
		}
		return tmp.toString();
	}
	
	public static String escapeLines(String data) {
		return replaceNewlines(data, "#-#");
	}

	/**
	 * Existing #-# sequences are doubled to ##--## first, so unescapeLines can tell them from
	 * escaped newlines; swapping the two replacements would break that.
	 */
	public static String replaceNewlines(String data, String replacement) {
		if (isEmptyText(data))
			return data;
		return data.replace("#-#", "##--##").replace("\n", replacement);
	}

	public static String unescapeLines(String data) {
		if (isEmptyText(data))
			return data;
		// Reverses the #-# escaping: text a#-#b, then a newline, then c escapes to a##--##b#-#c,
		// and this method restores it. ##--## contains no #-#, so it survives the second replace.
		return data.replace("#\\#", "\n").replace("#-#", "\n").replace("##--##", "#-#");
	}

	public static String restoreSpaces(String data) {
		if (isEmptyText(data))
			return data;
		return data.replace("#\\#", " ").replace("#-#", " ").replace("##--##", "#-#");
	}

	public static final boolean isEmptyText(String value) {
		return isEmptyString(value);
	}

	public static final boolean isEmptyString(String s) {
		return s == null || s.equalsIgnoreCase("");
	}

	/**
	 * A null sequence becomes the text null after concatenation, so it does not count as empty.
	 */
	public static final boolean isEmptySequence(CharSequence charSequence) {
		return isEmptyString("" + charSequence);
	}

	/**
	 * separator is a regular expression, and String.split already drops trailing empty items;
	 * ignoreEmpty also removes the empty items that remain.
	 */
	public static Vector split(String data, String separator, boolean ignoreEmpty) {
		Vector result = new Vector();
		if (isEmptyText(data) || isEmptyText(separator))
			return result;
		String[] items = data.split(separator);
		for (String s : items){
			if (!ignoreEmpty || !TextUtils.isEmpty(s))
				result.add(s);
		}
		return result;
	}

	/**
	 * The loop handles every item except the last, and the last is handled afterwards, so a
	 * separator appears only between kept items. With ignoreEmpty, [a, empty, c] joined by a comma
	 * gives a,c. Each element must be a String, or the cast fails.
	 */
	public static String join(Vector data, String separator, boolean ignoreEmpty) {
		if (data == null || data.size() == 0)
			return "";
		StringBuilder sb = new StringBuilder();
		boolean started = false;
		for (int i = 0; i < data.size() - 1; i++) {
			if (ignoreEmpty && isEmptyString((String) data.elementAt(i)))
				continue;
			if (!started) {
				sb.append((String) data.elementAt(i));
				started = true;
			} else {
				sb.append(separator);
				sb.append((String) data.elementAt(i));
			}
		}
		if (!ignoreEmpty || !isEmptyString((String) data.lastElement())) {
			if (started)
				sb.append(separator);
			sb.append((String) data.lastElement());
		}

		return sb.toString();
	}
	
	/**
	 * A time of 0 returns a marker string. Only when dateAtSameLine is false are elements 3, 4 and
	 * 5 of the split time printed first, separated by dots. Elements 2 and 1 always follow, joined
	 * by a colon and padded to two digits.
	 */
	public static String formatDateTime(boolean dateAtSameLine, long futureTime) {
		if(futureTime==0)return "***error***";
		int vremya[]=TimeUtils.splitTime(futureTime);
		StringBuffer result=new StringBuffer();
		if(!dateAtSameLine)result
				.append(TextFormat.padTwoDigits(vremya[3]))
				.append('.')
				.append(TextFormat.padTwoDigits(vremya[4]))
				.append('.')
				.append(vremya[5])
				.append(' ');
		result
				.append(TextFormat.padTwoDigits(vremya[2]))
				.append(':')
				.append(TextFormat.padTwoDigits(vremya[1]));
		
		return result.toString();
	}
	
	/**
	 * Any failure, including invalid Base64, is logged as a warning and returns an empty string,
	 * so an empty result can also mean decoding failed.
	 */
	public static String decodeUtf8(String data) {
		try {
			return new String(Base64.decode(data, Base64.DEFAULT), "UTF-8");
		} catch (Exception e) {
			ErrorLogger.logWarning("Не удалось декодировать строку", e);
			return "";
		}
	}
}
