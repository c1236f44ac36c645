/*
 * Generates, as plain Java source strings, a fixed library of private formula helpers for a host
 * class to compile. define_funcionValue is the only entry point; it concatenates the output of
 * every private define_ method, and each of those builds one or two complete method declarations
 * ending in "\r\n". The generated helpers read the current record through record_new and the
 * earlier one through record_old, and treat a null record_old as a new record. The class keeps no
 * fields, so every call builds fresh buffers and returns the same text.
 */
package com.zentario.core.cls.functions;

/**
 * Builds Java source text for formula helper methods, to be spliced into another class. The
 * generated code uses record_new, record_old, this.userInfo, TimeUtil, Calendar, Date and
 * BigDecimal, so that class must declare or import them.
 */
public class JavaFunctions {
	
	/**
	 * Each snippet is self-contained, so the order of appends only changes where a method lands in
	 * the output, not whether it compiles. The helpers are emitted as private instance methods
	 * with fixed names and signatures, so the host class must not declare another method with the
	 * same name and parameter types or compilation fails.
	 */
	public static String define_funcionValue() {
		StringBuffer functionStr = new StringBuffer();
		
		functionStr.append(define_priorValue());
		functionStr.append(define_ischangedValue());
		functionStr.append(define_isNewValue());
		functionStr.append(define_beginsValue());
		functionStr.append(define_containsValue());
		functionStr.append(define_leftValue());
		functionStr.append(define_rightValue());
		functionStr.append(define_substituteValue());
		functionStr.append(define_dateValue());
		functionStr.append(define_nowValue());
		functionStr.append(define_todayValue());
		functionStr.append(define_dayValue());
		functionStr.append(define_monthValue());
		functionStr.append(define_yearValue());
		functionStr.append(define_andValue());
		functionStr.append(define_orValue());
		functionStr.append(define_ifValue());
		functionStr.append(define_isnullValue());
		functionStr.append(define_notValue());
		functionStr.append(define_numberCompareValue());
		
		functionStr.append(define_preciseAdd());
		functionStr.append(define_preciseSubtract());
		functionStr.append(define_preciseMultiply());
		functionStr.append(define_preciseDivide());
		
		return functionStr.toString();
	}
	
	/**
	 * Emits priorValue and an identical upper-case PRIORVALUE, both returning
	 * record_old.get(fieldApiName). Null comes back both when there is no prior record and when
	 * the stored value is null, so a caller cannot tell those two cases apart.
	 */
	private static String define_priorValue() {
		StringBuffer functionStr = new StringBuffer();
		functionStr.append("private Object priorValue(String fieldApiName){");
		functionStr.append("  if (record_old!=null) return record_old.get(fieldApiName);");
		functionStr.append("  else return null;");
		functionStr.append("}");
		functionStr.append("\r\n");
		functionStr.append("private Object PRIORVALUE(String fieldApiName){");
		functionStr.append("  if (record_old!=null) return record_old.get(fieldApiName);");
		functionStr.append("  else return null;");
		functionStr.append("}");
		functionStr.append("\r\n");
		return functionStr.toString();
	}
	
	/**
	 * Emits isChanged and an identical upper-case copy. Either record being null gives false, so a
	 * new record, with no record_old, never counts as changed.
	 */
	private static String define_ischangedValue() {
		StringBuffer functionStr = new StringBuffer();
		functionStr.append("\tprivate Boolean isChanged(String fieldApiName) {");
		functionStr.append("\t\tif(record_new==null||record_old==null){");
		functionStr.append("\t\t\treturn false;");
		functionStr.append("\t    }else{");
		// Nulls are mapped to "" on both sides before comparing, so an old null against a new ""
		// counts as unchanged. The test uses the old value's equals, so values of different types,
		// such as "1" against 1, count as changed.
		functionStr.append("\t    \tObject newFieldValue = record_new.get(fieldApiName)==null?\"\":record_new.get(fieldApiName);");
		functionStr.append("\t    \tObject oldFieldValue = record_old.get(fieldApiName)==null?\"\":record_old.get(fieldApiName);");
		functionStr.append("\t    \tif(oldFieldValue.equals(newFieldValue)){");
		functionStr.append("\t    \t\treturn false;");
		functionStr.append("\t    \t}else{");
		functionStr.append("\t    \t\treturn true;");
		functionStr.append("\t    \t}");
		functionStr.append("\t    }");
		functionStr.append("\t}");
		functionStr.append("\r\n");
		//大写
		functionStr.append("\tprivate Boolean ISCHANGED(String fieldApiName) {");
		functionStr.append("\t\tif(record_new==null||record_old==null){");
		functionStr.append("\t\t\treturn false;");
		functionStr.append("\t    }else{");
		functionStr.append("\t    \tObject newFieldValue = record_new.get(fieldApiName)==null?\"\":record_new.get(fieldApiName);");
		functionStr.append("\t    \tObject oldFieldValue = record_old.get(fieldApiName)==null?\"\":record_old.get(fieldApiName);");
		functionStr.append("\t    \tif(oldFieldValue.equals(newFieldValue)){");
		functionStr.append("\t    \t\treturn false;");
		functionStr.append("\t    \t}else{");
		functionStr.append("\t    \t\treturn true;");
		functionStr.append("\t    \t}");
		functionStr.append("\t    }");
		functionStr.append("\t}");
		functionStr.append("\r\n");
		return functionStr.toString();
	}
	
	/**
	 * isNew and ISNEW look only at record_old: no prior record means true, whatever record_new
	 * holds.
	 */
	private static String define_isNewValue() {
		StringBuffer functionStr = new StringBuffer();
		functionStr.append("\tprivate Boolean isNew() {");
		functionStr.append("\t\tif (record_old == null) {");
		functionStr.append("\t\t\treturn true;");
		functionStr.append("\t\t} else {");
		functionStr.append("\t\t\treturn false;");
		functionStr.append("\t\t}");
		functionStr.append("\t}");
		functionStr.append("\r\n");
		//大写
		functionStr.append("\tprivate Boolean ISNEW() {");
		functionStr.append("\t\tif (record_old == null) {");
		functionStr.append("\t\t\treturn true;");
		functionStr.append("\t\t} else {");
		functionStr.append("\t\t\treturn false;");
		functionStr.append("\t\t}");
		functionStr.append("\t}");
		functionStr.append("\r\n");
		return functionStr.toString();
	}
	
	
	/**
	 * BEGINS gives true whenever it has nothing to test: a null or empty field name, a null or
	 * empty prefix, no current record, or a null field value. Only a present value that does not
	 * start with compare_text gives false; for a value "ABC123", "AB" gives true and "XY" gives
	 * false.
	 */
	private static String define_beginsValue() {
		StringBuffer functionStr = new StringBuffer();
		functionStr.append("\t\tprivate Boolean BEGINS(String fieldApiName, String compare_text) {");
		functionStr.append("\t\t\tif (fieldApiName == null || \"\".equals(fieldApiName)) {");
		functionStr.append("\t\t\t\treturn true;");
		functionStr.append("\t\t\t}");
		functionStr.append("\t\t\tif (compare_text == null || \"\".equals(compare_text)) {");
		functionStr.append("\t\t\t\treturn true;");
		functionStr.append("\t\t\t}");
		functionStr.append("\t\t\tString record_value;");
		functionStr.append("\t\t\tif (record_new != null && record_new.get(fieldApiName) != null) {");
		// The value is tested through its toString form, so non-text values such as numbers are
		// matched as their printed text.
		functionStr.append("\t\t\t\trecord_value = record_new.get(fieldApiName) == null ? \"\" : record_new.get(fieldApiName).toString();");
		functionStr.append("\t\t\t\tif (record_value.startsWith(compare_text)) {");
		functionStr.append("\t\t\t\t\treturn true;");
		functionStr.append("\t\t\t\t}");
		functionStr.append("\t\t\t} else {");
		functionStr.append("\t\t\t\treturn true;");
		functionStr.append("\t\t\t}");
		functionStr.append("\t\t\treturn false;");
		functionStr.append("\t\t}");
		functionStr.append("\r\n");
		return functionStr.toString();
	}
	
	
	/**
	 * CONTAINS follows the same guards as BEGINS, so every case it cannot test gives true, but it
	 * looks for compare_text anywhere in the value, case-sensitively. For "ABC123", "C12" gives
	 * true and "c12" gives false.
	 */
	private static String define_containsValue() {
		StringBuffer functionStr = new StringBuffer();
		functionStr.append("\t\tprivate Boolean CONTAINS(String fieldApiName, String compare_text) {");
		functionStr.append("\t\t\tif (fieldApiName == null || \"\".equals(fieldApiName)) {");
		functionStr.append("\t\t\t\treturn true;");
		functionStr.append("\t\t\t}");
		functionStr.append("\t\t\tif (compare_text == null || \"\".equals(compare_text)) {");
		functionStr.append("\t\t\t\treturn true;");
		functionStr.append("\t\t\t}");
		functionStr.append("\t\t\tString record_value;");
		functionStr.append("\t\t\tif (record_new != null && record_new.get(fieldApiName) != null) {");
		functionStr.append("\t\t\t\trecord_value = record_new.get(fieldApiName) == null ? \"\" : record_new.get(fieldApiName).toString();");
		functionStr.append("\t\t\t\tif (record_value.contains(compare_text)) {");
		functionStr.append("\t\t\t\t\treturn true;");
		functionStr.append("\t\t\t\t}");
		functionStr.append("\t\t\t} else {");
		functionStr.append("\t\t\t\treturn true;");
		functionStr.append("\t\t\t}");
		functionStr.append("\t\t\treturn false;");
		functionStr.append("\t\t}");
		functionStr.append("");
		functionStr.append("");
		functionStr.append("");
		functionStr.append("\r\n");
		return functionStr.toString();
	}
	
	/**
	 * LEFT returns "" for a null or empty field name, a missing current record or a null value;
	 * otherwise it works on the value's toString form.
	 */
	private static String define_leftValue() {
		StringBuffer functionStr = new StringBuffer();
		functionStr.append("\tprivate String LEFT(String fieldApiName, int num_chars) {");
		functionStr.append("\t\tif (fieldApiName == null || \"\".equals(fieldApiName)) {");
		functionStr.append("\t\t\treturn \"\";");
		functionStr.append("\t\t}");
		functionStr.append("\t\tString record_value;");
		functionStr.append("\t\tif (record_new != null && record_new.get(fieldApiName) != null) {");
		functionStr.append("\t\t\trecord_value = record_new.get(fieldApiName) == null ? \"\" : record_new.get(fieldApiName).toString();");
		// A negative count returns "" and a count past the end is cut to the length, so substring
		// never goes out of range. For "Hello": 3 gives "Hel", 10 is cut to 5 and gives "Hello",
		// and -1 gives "".
		functionStr.append("\t\t\tif (num_chars < 0) {");
		functionStr.append("\t\t\t\treturn \"\";");
		functionStr.append("\t\t\t}");
		functionStr.append("\t\t\tif (num_chars > record_value.length()) {");
		functionStr.append("\t\t\t\tnum_chars = record_value.length();");
		functionStr.append("\t\t\t}");
		functionStr.append("\t\t\treturn record_value.substring(0, num_chars);");
		functionStr.append("\t\t} else {");
		functionStr.append("\t\t\treturn \"\";");
		functionStr.append("\t\t}");
		functionStr.append("\t}");
		functionStr.append("\r\n");
		return functionStr.toString();
	}

	/**
	 * RIGHT uses the same guards and clamping as LEFT, but keeps the end of the text instead of
	 * the start.
	 */
	private static String define_rightValue() {
		StringBuffer functionStr = new StringBuffer();
		functionStr.append("\tprivate String RIGHT(String fieldApiName, int num_chars) {");
		functionStr.append("\t\tif (fieldApiName == null || \"\".equals(fieldApiName)) {");
		functionStr.append("\t\t\treturn \"\";");
		functionStr.append("\t\t}");
		functionStr.append("\t\tString record_value;");
		functionStr.append("\t\tif (record_new != null && record_new.get(fieldApiName) != null) {");
		functionStr.append("\t\t\trecord_value = record_new.get(fieldApiName) == null ? \"\" : record_new.get(fieldApiName).toString();");
		functionStr.append("\t\t\tif (num_chars < 0) {");
		functionStr.append("\t\t\t\treturn \"\";");
		functionStr.append("\t\t\t}");
		functionStr.append("\t\t\tif (num_chars > record_value.length()) {");
		functionStr.append("\t\t\t\tnum_chars = record_value.length();");
		functionStr.append("\t\t\t}");
		// The tail starts at length minus count. For "Hello" and 2 the start is 5 - 2 = 3, giving
		// "lo"; a count of 0 starts at 5 and gives "".
		functionStr.append("\t\treturn record_value.substring(record_value.length() - num_chars);");
		functionStr.append("\t\t} else {");
		functionStr.append("\t\t\treturn \"\";");
		functionStr.append("\t\t}");
		functionStr.append("\t}");
		functionStr.append("\r\n");
		return functionStr.toString();
	}
	
	/**
	 * SUBSTITUTE returns "" when there is no field name, record or value, and otherwise returns
	 * the value's text with every match replaced.
	 */
	private static String define_substituteValue() {
		StringBuffer functionStr = new StringBuffer();
		functionStr.append("\tprivate String SUBSTITUTE(String fieldApiName, String old_text, String new_text) {");
		functionStr.append("\t\tif (fieldApiName == null || \"\".equals(fieldApiName)) {");
		functionStr.append("\t\t\treturn \"\";");
		functionStr.append("\t\t}");
		functionStr.append("\t\tString record_value;");
		functionStr.append("\t\tif (record_new != null && record_new.get(fieldApiName) != null) {");
		functionStr.append("\t\t\trecord_value = record_new.get(fieldApiName) == null ? \"\" : record_new.get(fieldApiName).toString();");
		// String.replaceAll reads old_text as a regular expression and new_text as a replacement
		// pattern. Characters such as "." or "$" therefore have special meaning there, and a null
		// old_text or new_text throws NullPointerException.
		functionStr.append("\t\t\trecord_value = record_value.replaceAll(old_text, new_text);");
		functionStr.append("\t\t\treturn record_value;");
		functionStr.append("\t\t} else {");
		functionStr.append("\t\t\treturn \"\";");
		functionStr.append("\t\t}");
		functionStr.append("\t}");
		functionStr.append("\r\n");
		return functionStr.toString();
	}
	
	/**
	 * DATE builds a Date for the given day at midnight, using the calendar that
	 * TimeUtil.getCalendar(this.userInfo) returns.
	 */
	private static String define_dateValue() {
		StringBuffer functionStr = new StringBuffer();
		functionStr.append("\tprivate Date DATE(int year, int month, int day) {");
		functionStr.append("\t\tCalendar calendar = TimeUtil.getCalendar(this.userInfo);");
		// month is 1-based here, as returned by MONTH(); Calendar expects 0-based
		functionStr.append("\t\tcalendar.set(year, month - 1, day);");
		// Clearing every time field down to milliseconds makes DATE and TODAY produce the same
		// instant for the same day. Without the MILLISECOND line, two results for one day could
		// differ by a fraction of a second.
		functionStr.append("\t\tcalendar.set(calendar.HOUR_OF_DAY, 0);");
		functionStr.append("\t\tcalendar.set(calendar.MINUTE, 0);");
		functionStr.append("\t\tcalendar.set(calendar.SECOND, 0);");
		functionStr.append("\t\tcalendar.set(calendar.MILLISECOND, 0);");
		functionStr.append("\t\treturn calendar.getTime();");
		functionStr.append("\t}");
		functionStr.append("\r\n");
		return functionStr.toString();
	}
	
	/**
	 * NOW keeps the time of day and takes the instant from new Date() directly, without going
	 * through the user calendar that TODAY and DATE use.
	 */
	private static String define_nowValue() {
		StringBuffer functionStr = new StringBuffer();
		functionStr.append("\tprivate Date NOW(){");
		functionStr.append("\t\tDate now = new Date();");
		functionStr.append("\t\treturn now;");
		functionStr.append("\t}");
		functionStr.append("\r\n");
		return functionStr.toString();
	}

	/**
	 * TODAY keeps the date of whatever instant the calendar from TimeUtil.getCalendar holds and
	 * clears its time fields, giving midnight of that day.
	 */
	private static String define_todayValue() {
		StringBuffer functionStr = new StringBuffer();
		functionStr.append("\tprivate Date TODAY(){");
		functionStr.append("\t\tCalendar calendar = TimeUtil.getCalendar(this.userInfo);");
		functionStr.append("\t\tcalendar.set(calendar.HOUR_OF_DAY, 0);");
		functionStr.append("\t\tcalendar.set(calendar.MINUTE, 0);");
		functionStr.append("\t\tcalendar.set(calendar.SECOND, 0);");
		functionStr.append("\t\tcalendar.set(calendar.MILLISECOND, 0);");
		functionStr.append("\t\treturn calendar.getTime();");
		functionStr.append("\t}");
		functionStr.append("\r\n");
		return functionStr.toString();
	}

	/**
	 * DAY, MONTH and YEAR each load the date into the calendar from
	 * TimeUtil.getCalendar(this.userInfo) and read one field, so they interpret the date with that
	 * calendar's settings.
	 */
	private static String define_dayValue() {
		StringBuffer functionStr = new StringBuffer();
		functionStr.append("\tprivate int DAY(Date date){");
		functionStr.append("\t\tCalendar calendar = TimeUtil.getCalendar(this.userInfo);");
		functionStr.append("\t\tcalendar.setTime(date);");
		functionStr.append("\t\treturn calendar.get(Calendar.DAY_OF_MONTH);");
		functionStr.append("\t}");
		functionStr.append("\r\n");
		return functionStr.toString();
	}

	private static String define_monthValue() {
		StringBuffer functionStr = new StringBuffer();
		functionStr.append("\tprivate int MONTH(Date date) {");
		functionStr.append("\t\tCalendar calendar = TimeUtil.getCalendar(this.userInfo);");
		functionStr.append("\t\tcalendar.setTime(date);");
		// Calendar.MONTH counts from 0, so the +1 makes January read as 1. This matches DATE's
		// month - 1, so DATE(YEAR(d), MONTH(d), DAY(d)) gives the day of d at midnight.
		functionStr.append("\t\treturn calendar.get(Calendar.MONTH) + 1;");
		functionStr.append("\t}");
		functionStr.append("\r\n");
		return functionStr.toString();
	}

	private static String define_yearValue() {
		StringBuffer functionStr = new StringBuffer();
		functionStr.append("\tprivate int YEAR(Date date) {");
		functionStr.append("\t\tCalendar calendar = TimeUtil.getCalendar(this.userInfo);");
		functionStr.append("\t\tcalendar.setTime(date);");
		functionStr.append("\t\treturn calendar.get(Calendar.YEAR);");
		functionStr.append("\t}");
		functionStr.append("\r\n");
		return functionStr.toString();
	}

	/**
	 * AND needs at least one operand because s1 is not part of the varargs, and it returns false
	 * at the first false it meets. A null Boolean in s1, or in args before the first false, throws
	 * NullPointerException on unboxing. All operands are evaluated by the caller before the call,
	 * so side effects are not skipped.
	 */
	private static String define_andValue() {
		StringBuffer functionStr = new StringBuffer();
		functionStr.append("\tprivate Boolean AND(Boolean s1, Boolean... args) {");
		functionStr.append("\t\tif (s1) {");
		functionStr.append("\t\t\tfor (Boolean s : args) {");
		functionStr.append("\t\t\t\tif(!s){");
		functionStr.append("\t\t\t\t\treturn false;");
		functionStr.append("\t\t\t\t}");
		functionStr.append("\t\t\t}");
		functionStr.append("\t\t\treturn true;");
		functionStr.append("\t\t}");
		functionStr.append("\t\treturn false;");
		functionStr.append("\t}");
		functionStr.append("\r\n");
		return functionStr.toString();
	}

	/**
	 * OR mirrors AND: it returns true at the first true, checking s1 before args. A null reached
	 * before that point throws NullPointerException on unboxing, and every operand is evaluated
	 * before the call.
	 */
	private static String define_orValue() {
		StringBuffer functionStr = new StringBuffer();
		functionStr.append("\tprivate Boolean OR(Boolean s1, Boolean... args) {");
		functionStr.append("\t\tif (s1) {");
		functionStr.append("\t\t\treturn true;");
		functionStr.append("\t\t} else {");
		functionStr.append("\t\t\tfor (Boolean s : args) {");
		functionStr.append("\t\t\t\tif(s){");
		functionStr.append("\t\t\t\t\treturn true;");
		functionStr.append("\t\t\t\t}");
		functionStr.append("\t\t\t}");
		functionStr.append("\t\t\treturn false;");
		functionStr.append("\t\t}");
		functionStr.append("\t}");
		functionStr.append("\r\n");
		return functionStr.toString();
	}

	/**
	 * IF is generic, so the two branch values share one type T. Java evaluates both arguments
	 * before the call, so a failing branch fails even when it is not chosen. A null logical_test
	 * throws NullPointerException on unboxing.
	 */
	private static String define_ifValue() {
		StringBuffer functionStr = new StringBuffer();
		functionStr.append("\tprivate <T> T IF(Boolean logical_test, T value_if_true, T value_if_false) {");
		functionStr.append("\t\tif (logical_test) {");
		functionStr.append("\t\t\treturn value_if_true;");
		functionStr.append("\t\t} else {");
		functionStr.append("\t\t\treturn value_if_false;");
		functionStr.append("\t\t}");
		functionStr.append("\t}");
		functionStr.append("\r\n");
		return functionStr.toString();
	}
	
	/**
	 * ISNULL is true only for null or an empty String. A blank " ", 0 or false all give false,
	 * because "".equals matches only an empty String.
	 */
	private static String define_isnullValue() {
		StringBuffer functionStr = new StringBuffer();
		functionStr.append("\tprivate Boolean ISNULL(Object expression) {");
		functionStr.append("\t\treturn expression == null || \"\".equals(expression) ? true : false;");
		functionStr.append("\t}");
		functionStr.append("\r\n");
		return functionStr.toString();
	}

	/**
	 * NOT unboxes its argument, so a null expression throws NullPointerException instead of
	 * returning a value.
	 */
	private static String define_notValue() {
		StringBuffer functionStr = new StringBuffer();
		functionStr.append("\tprivate Boolean NOT(Boolean expression) {");
		functionStr.append("\t\treturn expression ? false : true;");
		functionStr.append("\t}");
		functionStr.append("\r\n");
		return functionStr.toString();
	}
	
	/**
	 * numberCompare parses both sides to Double, treats a missing side as null, and understands
	 * the operators =, !=, >, >=, < and <=.
	 */
	private static String define_numberCompareValue() {
		StringBuffer functionStr = new StringBuffer();
		functionStr.append("\tprivate Boolean numberCompare(String fieldName,String compareValue,String operator){");
		functionStr.append("\t\tDouble fieldValue = null;");
		functionStr.append("\t\tDouble targetValue = null;");
		// The field counts as missing when there is no record, the value is null, or the value
		// equals "". Otherwise its string form goes to Double.valueOf, so non-numeric text throws
		// NumberFormatException.
		functionStr.append("\t\tif (record_new != null && record_new.get(fieldName) != null&&!\"\".equals(record_new.get(fieldName))) {");
		functionStr.append("\t\t\tfieldValue = Double.valueOf(record_new.get(fieldName)+\"\");");
		functionStr.append("\t\t}");
		// The literal text "null" also counts as missing here, besides a null or empty
		// compareValue.
		functionStr.append("\t\tif(compareValue!=null&&!\"null\".equals(compareValue)&&!\"\".equals(compareValue)) {");
		functionStr.append("\t\t\ttargetValue = Double.valueOf(compareValue);");
		functionStr.append("\t\t}");
		// With a side missing, only = and != give an answer: both missing counts as equal and
		// exactly one missing as different. Any other operator with a missing side falls through
		// to the final false.
		functionStr.append("\t\tif(fieldValue==null&&targetValue==null&&\"=\".equals(operator)) {");
		functionStr.append("\t\t\treturn true;");
		functionStr.append("\t\t}else if(fieldValue!=null&&targetValue==null&&\"=\".equals(operator)) {");
		functionStr.append("\t\t\treturn false;");
		functionStr.append("\t\t}else if(fieldValue==null&&targetValue!=null&&\"=\".equals(operator)) {");
		functionStr.append("\t\t\treturn false;");
		functionStr.append("\t\t}else if(fieldValue!=null&&targetValue==null&&\"!=\".equals(operator)) {");
		functionStr.append("\t\t\treturn true;");
		functionStr.append("\t\t}else if(fieldValue==null&&targetValue!=null&&\"!=\".equals(operator)) {");
		functionStr.append("\t\t\treturn true;");
		functionStr.append("\t\t}else if(fieldValue==null&&targetValue==null&&\"!=\".equals(operator)) {");
		functionStr.append("\t\t\treturn false;");
		// Both sides present compare as doubles. For a field "5" and compareValue "3", ">" gives
		// 5.0 > 3.0, which is true; "2.50" against "2.5" with "=" is true because both parse to
		// 2.5.
		functionStr.append("\t\t}else if(fieldValue!=null&&targetValue!=null) {");
		functionStr.append("\t\t\tif(\"=\".equals(operator)) {");
		functionStr.append("\t\t\t\treturn fieldValue.doubleValue() == targetValue.doubleValue();");
		functionStr.append("\t\t\t}else if(\"!=\".equals(operator)) {");
		functionStr.append("\t\t\t\treturn fieldValue.doubleValue() != targetValue.doubleValue();");
		functionStr.append("\t\t\t}else if(\">\".equals(operator)) {");
		functionStr.append("\t\t\t\treturn fieldValue.doubleValue() > targetValue.doubleValue();");
		functionStr.append("\t\t\t}else if(\">=\".equals(operator)) {");
		functionStr.append("\t\t\t\treturn fieldValue.doubleValue() >= targetValue.doubleValue();");
		functionStr.append("\t\t\t}else if(\"<\".equals(operator)) {");
		functionStr.append("\t\t\t\treturn fieldValue.doubleValue() < targetValue.doubleValue();");
		functionStr.append("\t\t\t}else if(\"<=\".equals(operator)) {");
		functionStr.append("\t\t\t\treturn fieldValue.doubleValue() <= targetValue.doubleValue();");
		functionStr.append("\t\t\t}");
		functionStr.append("\t\t}");
		// Reached by an operator outside the six listed, such as "<>", or by an ordering operator
		// with a missing side; both give false.
		functionStr.append("\t\treturn false;");
		functionStr.append("\t}");
		functionStr.append("\r\n");
		return functionStr.toString();
	}
	
	/**
	 * The two-argument overload rounds to 2 decimal places; the three-argument form takes the
	 * scale explicitly.
	 */
	private static String define_preciseAdd() {
		StringBuffer functionStr = new StringBuffer();
		functionStr.append("\tprivate double PRECISEADD(double number1,double number2){return PRECISEADD(number1,number2,2);}");
		functionStr.append("\tprivate double PRECISEADD(double number1,double number2,int scale){");
		// Going through String.valueOf hands BigDecimal the short decimal text of each double
		// rather than its exact binary expansion, so 0.1 + 0.2 gives 0.3 instead of
		// 0.30000000000000004. NaN or an infinity cannot be parsed by BigDecimal and throws
		// NumberFormatException.
		functionStr.append("\t\tString number1str = String.valueOf(number1);");
		functionStr.append("\t\tString number2str = String.valueOf(number2);");
		functionStr.append("\t\tBigDecimal bd1 = new BigDecimal(number1str);");
		functionStr.append("\t\tBigDecimal bd2 = new BigDecimal(number2str);");
		// The exact sum is rounded half-up to scale digits, so 1.005 + 0 becomes "1.005" and then
		// 1.01, and 0.125 + 0 becomes 0.13.
		functionStr.append("\t\treturn bd1.add(bd2).setScale(scale,BigDecimal.ROUND_HALF_UP).doubleValue();");
		functionStr.append("\t}");
		functionStr.append("\r\n");
		return functionStr.toString();
	}
	
	private static String define_preciseSubtract() {
		StringBuffer functionStr = new StringBuffer();
		// PRECISESUBTRACT converts and rounds the same way as PRECISEADD; 0.3 - 0.1 gives 0.2,
		// where plain double subtraction gives 0.19999999999999998.
		functionStr.append("\tprivate double PRECISESUBTRACT(double number1,double number2){return PRECISESUBTRACT(number1,number2,2);}");
		functionStr.append("\tprivate double PRECISESUBTRACT(double number1,double number2,int scale){");
		functionStr.append("\t\tString number1str = String.valueOf(number1);");
		functionStr.append("\t\tString number2str = String.valueOf(number2);");
		functionStr.append("\t\tBigDecimal bd1 = new BigDecimal(number1str);");
		functionStr.append("\t\tBigDecimal bd2 = new BigDecimal(number2str);");
		functionStr.append("\t\treturn bd1.subtract(bd2).setScale(scale,BigDecimal.ROUND_HALF_UP).doubleValue();");
		functionStr.append("\t}");
		functionStr.append("\r\n");
		return functionStr.toString();
	}
	
	/**
	 * PRECISEMULTIPLY takes the exact product first and then rounds, so 1.1 * 1.1 gives 1.21
	 * rather than 1.2100000000000002, and 0.5 * 0.25 = 0.125 rounds to 0.13 at scale 2.
	 */
	private static String define_preciseMultiply() {
		StringBuffer functionStr = new StringBuffer();
		functionStr.append("\tprivate double PRECISEMULTIPLY(double number1,double number2){return PRECISEMULTIPLY(number1,number2,2);}");
		functionStr.append("\tprivate double PRECISEMULTIPLY(double number1,double number2,int scale){");
		functionStr.append("\t\tString number1str = String.valueOf(number1);");
		functionStr.append("\t\tString number2str = String.valueOf(number2);");
		functionStr.append("\t\tBigDecimal bd1 = new BigDecimal(number1str);");
		functionStr.append("\t\tBigDecimal bd2 = new BigDecimal(number2str);");
		functionStr.append("\t\treturn bd1.multiply(bd2).setScale(scale,BigDecimal.ROUND_HALF_UP).doubleValue();");
		functionStr.append("\t}");
		functionStr.append("\r\n");
		return functionStr.toString();
	}
	
	/**
	 * PRECISEDIVIDE defaults to 2 decimal places like the other PRECISE helpers.
	 */
	private static String define_preciseDivide() {
		StringBuffer functionStr = new StringBuffer();
		functionStr.append("\tprivate double PRECISEDIVIDE(double number1,double number2){return PRECISEDIVIDE(number1,number2,2);}");
		functionStr.append("\tprivate double PRECISEDIVIDE(double number1,double number2,int scale){");
		functionStr.append("\t\tString number1str = String.valueOf(number1);");
		functionStr.append("\t\tString number2str = String.valueOf(number2);");
		functionStr.append("\t\tBigDecimal bd1 = new BigDecimal(number1str);");
		functionStr.append("\t\tBigDecimal bd2 = new BigDecimal(number2str);");
		// Division passes the scale and rounding mode straight to divide, because a quotient such
		// as 10 / 3 has no finite decimal form and an unscaled divide would throw. At scale 2, 10
		// / 3 gives 3.33 and 2 / 3 gives 0.67. A zero divisor throws ArithmeticException.
		functionStr.append("\t\treturn bd1.divide(bd2,scale,BigDecimal.ROUND_HALF_UP).doubleValue();");
		functionStr.append("\t}");
		functionStr.append("\r\n");
		return functionStr.toString();
	}

}
