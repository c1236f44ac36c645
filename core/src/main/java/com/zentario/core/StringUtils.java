/*
 * Static helpers for null and empty checks, loose equality, HTML escaping, display-width counting
 * and random code generation. Here "empty" means equals(""), and the two equality helpers are
 * built on these checks.
 */
package com.zentario.core;

import java.util.Date;
import java.util.Random;

public class StringUtils {

	public static boolean isNull(Object s) {
		return (s == null) ? true : false;
	}

	public static boolean isNullOrEmpty(Object s) {
		// This calls equals on s, so whether a value counts as empty depends on that type's equals
		// method; for a String, only "" matches.
		return (s == null || s.equals("")) ? true : false;
	}

	public static boolean isNotNullAndEmpty(Object s) {
		return (s != null && !s.equals("")) ? true : false;
	}

	public static Object convertNullToEmpty(Object obj) {
		return (obj == null ? "" : obj);
	}

	// 获取对象的类型
	public static String getObjectPrefix(String RecordId) {
		// "ABC123" gives "ABC", while a shorter value such as "AB" or null is returned unchanged.
		if (RecordId != null && RecordId.length() >= 3)
			return RecordId.substring(0, 3);
		else
			return RecordId;
	}

	public static boolean assertEqual(Object obj1, Object obj2) {
        // Null and "" count as the same value: ("", null) gives true, and ("a", null) gives false.
        if (isNotNullAndEmpty(obj1) && isNullOrEmpty(obj2)) {
            return false;
        }
        else if (isNotNullAndEmpty(obj2) && isNullOrEmpty(obj1)) {
            return false;
        }
        else if (isNullOrEmpty(obj1) && isNullOrEmpty(obj2)) {
            return true;
        }        
		// Both values are non-empty at this point. Strings compare with equals and Dates compare
		// by milliseconds; any other type returns false, even two equal Integers.
		if (obj1 instanceof String) {
			return (obj1.equals(obj2));
		} else if (obj1 instanceof Date && obj2 instanceof Date) {
			Date dt1 = (Date) obj1;
			Date dt2 = (Date) obj2;
			return dt1.getTime() == dt2.getTime();
		}
		return false;
	}
	public static boolean assertEqualNew(Object obj1, Object obj2) {
        // Unlike assertEqual, null against "" returns false here. For example,
        // assertEqualNew(null, "") is false, while ("", "") still reaches the later check and is
        // true.
        if (isNull(obj1)&&isNull(obj2)) {
            return true;
        }else if(isNull(obj1) && !isNull(obj2)&&"".equals(obj2)){
        	return false;
        }else if (isNull(obj2)&& !isNull(obj1)&&"".equals(obj1)) {
            return false;
        }
        if (isNotNullAndEmpty(obj1) && isNullOrEmpty(obj2)) {
            return false;
        }
        else if (isNotNullAndEmpty(obj2) && isNullOrEmpty(obj1)) {
            return false;
        }
        else if (isNullOrEmpty(obj1) && isNullOrEmpty(obj2)) {
            return true;
        }        
        if (obj1 instanceof String) {
            return (obj1.equals(obj2));
        } else if (obj1 instanceof Date && obj2 instanceof Date) {
            Date dt1 = (Date) obj1;
            Date dt2 = (Date) obj2;
            return dt1.getTime() == dt2.getTime();
        }
        return false;
    }

	public static String escapeHtml(Object o) {
		if (o == null || "".equals(o))
			return "";
		// The "&" is replaced first so that entities produced by the later replaces are not
		// escaped again: "<" becomes "&lt;", not "&amp;lt;".
		String s = o.toString().replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;")
				.replace("\"", "&quot;").replace("'", "&#39;");
		return s;
	}

	/**
	 * 获取字符串长度，ASCII字符计为1，非ASCII字符（如中文）计为3
	 */
	public static int getLength(String s) {
		if (s == null || "".equals(s))
			return 0;
		char[] c = s.toCharArray();
		int len = 0;
		for (char t : c) {
			len++;
			// This is true for any UTF-16 code unit of 128 or above, so "a中" counts 1 + 3 = 4. A
			// surrogate pair counts as two units, giving 6.
			if (t / 128 != 0)
				len += 2;
		}
		return len;
	}

	public static String getCharAndNumber(int length) 
	{ 
		Random random = new Random(); 
		StringBuilder sb= new StringBuilder(); 
		String charStr="0123456789ABCDEFGHIJKLMNOPQRSTUVWXYZ";  
		int charLength=charStr.length();
		for(int i=0;i<length;i++){	
		// Draws a uniform index over the 36 digits and uppercase letters; a length of zero or less
		// yields "".
		int index=random.nextInt(charLength);			
		sb.append(charStr.charAt(index)); 
		} 
		return sb.toString(); 
	}
	
}
