/*
 * Formats a Calendar by substituting tokens in fmt: runs of y for the year, MMM for an English
 * month abbreviation, runs of M, d, h, m and s for numeric fields, and S for milliseconds. Any
 * asterisks are then stripped, and their count selects the Chinese numeral set for dateConvert.
 * dateConvert accepts only a bare year年month月day日 string and returns an empty string otherwise.
 */
package com.almetix.html5.utils;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * @Module: HTML5签章包处理
 * @Description:日期格式化。
 * 
 */
public class Html5DateUtils {
	/**
	 * Row 0 writes zero as 零 and row 1 as 〇; callers index it with their 1-based index minus one.
	 */
	private static String[][] cNum = {{ "零", "一", "二", "三", "四", "五", "六", "七", "八", "九" }, { "〇", "一", "二", "三","四", "五", "六", "七", "八", "九" }};
	private static String[] months = {"Jan", "Feb", "Mar", "Apr", "May", "Jun", "Jul", "Aug", "Sep", "Oct", "Nov", "Dec" };
	public static String formatDate(Calendar date,String fmt){
		Map<String, String> map = new LinkedHashMap<String, String>();
		int monthIndex = date.get(Calendar.MONTH);
		map.put("M+", String.valueOf(monthIndex + 1)); // 月份
		map.put("d+", String.valueOf(date.get(Calendar.DATE))); // 日
		map.put("h+", String.valueOf(date.get(Calendar.HOUR_OF_DAY))); // 小时
		map.put("m+", String.valueOf(date.get(Calendar.MINUTE))); // 分
		map.put("s+", String.valueOf(date.get(Calendar.SECOND))); // 秒
		map.put("S", String.valueOf(date.get(Calendar.MILLISECOND))); // 毫秒
		Pattern pattern = Pattern.compile("(y+)");
		Matcher matcher = pattern.matcher(fmt);
		while (matcher.find()){
			String tmp = matcher.group();
			// Keeps the last n year digits for a run of n y's, so yy keeps two; more than four y's
			// gives a negative start index and throws.
			String year = String.valueOf(date.get(Calendar.YEAR)).substring(4 - tmp.length());
			fmt = fmt.replaceAll(tmp, year);
		}
		pattern = Pattern.compile("(MMM)");
		matcher = pattern.matcher(fmt);
		while (matcher.find()){
			String tmp = matcher.group();
			// MMM becomes a $ placeholder so the M+ step cannot consume it; the month name goes in
			// at the end.
			fmt = fmt.replace(tmp,"$");
		}
		Iterator<Map.Entry<String, String>> it = map.entrySet().iterator();
		Matcher m;
		while(it.hasNext()){
			Map.Entry<String, String> entry = it.next();
			m = Pattern.compile("(" + entry.getKey() + ")").matcher(fmt);
			String value = entry.getValue();
			// Only the first run found is measured, then every equal run is replaced.
			if (m.find()){
				String tmp = m.group();
				if (tmp.length()==2){
					// Two-letter tokens are zero-padded: "5" becomes "005" minus its first
					// character, "05", and "12" stays "12". Single letters such as S are not
					// padded.
					value = ("00" + value).substring(value.length());
				}
				fmt = fmt.replace(tmp,value);
			}
		}
		fmt = fmt.replace("$", months[monthIndex]);
		m = Pattern.compile("[*]").matcher(fmt);
		String tmp = "";
		boolean flag = false;
		while (m.find()){
			tmp=m.group();
			flag = true;
		}
		if (flag){
			String newfmt = fmt.replace(tmp, "");
			// The length difference is the asterisk count: one asterisk picks row 0 of cNum, two
			// pick row 1.
			int zwIndex = fmt.length()-newfmt.length();
			fmt = dateConvert(newfmt, zwIndex);
		}
		return fmt;
	}





	/**
	 * 把日期格式的时间用中文表示
	 * @param fmt 待格式化的字符串
	 * @param index 选取的中文数字组，从1开始
	 * @return
	 */
	private static String dateConvert(String fmt, int index){
		String datePat = "^(\\d{2}|\\d{4})(年)(\\d{1,2})(月)(\\d{1,2})(日)$";
		Matcher m = Pattern.compile(datePat).matcher(fmt);
		List<String> arr = new ArrayList<String>();
		while (m.find()){
			int count = m.groupCount();
			for (int i=0;i<=count;i++){
				arr.add(m.group(i));
			}
		}
		String result = "";
		// arr holds the whole match followed by six groups, so i steps through 1, 3 and 5, pairing
		// each number with its 年, 月 or 日 suffix.
		for (int i=1;i<arr.size();i+=2){
			result += convert(arr.get(i),index) + arr.get(i+1);
		}
		return result;
	}


	private static String convert(String str, int index){
		String ten = "十";
		// A zero-padded value such as 05 is read as its single digit. Two-digit values use
		// positional tens: 10 becomes 十, 12 becomes 十二, 30 becomes 三十 and 25 becomes 二十五.
		if (str.length()==2 && str.charAt(0)=='0'){
			str = str.substring(1);
		}
		if (str.length()==2){
			if (str.charAt(0)=='1'){
				if (str.charAt(1)=='0'){
					return ten;
				}else{
					return ten + cNum[index-1][Integer.parseInt(String.valueOf(str.charAt(1)))];
				}
			}else{
				if (str.charAt(1)=='0'){
					return cNum[index-1][Integer.parseInt(String.valueOf(str.charAt(0)))] + ten;
				}else{
					return cNum[index-1][Integer.parseInt(String.valueOf(str.charAt(0)))]
							+ ten
							+ cNum[index-1][Integer.parseInt(String.valueOf(str.charAt(1)))];
				}
			}
		}else{
			// Other lengths, such as a four-digit year, are spelled digit by digit.
			return convertC(str, index);
		}
	}

	private static String convertC(String str, int index){
		String result = "";
		for (int i=0;i<str.length();i++){
			result += cNum[index-1][Integer.parseInt(String.valueOf(str.charAt(i)))];
		}
		return result;
	}
}
