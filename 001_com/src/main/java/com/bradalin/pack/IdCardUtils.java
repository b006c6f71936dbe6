/*
 * Validates 15- and 18-character identity numbers and derives the birth date and a gender code
 * from them. isValid checks the length, that all but the last character are digits, the two-digit
 * region prefix against PROVINCE_NAMES, and the embedded birth date. For 18 characters it also
 * checks a character computed from a weighted digit sum modulo 11. The birth-date and gender
 * getters run isValid first and convert 15-character input with upgradeTo18Digits, so they always
 * read 18-character positions.
 */
package com.bradalin.pack;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class IdCardUtils {
    // 省、直辖市代码表
    public static final Map<Integer, String> PROVINCE_NAMES = new HashMap<>();

    // 每位加权因子
    public static final int[] WEIGHTS={7,9,10,5,8,4,2,1,6,3,7,9,10,5,8,4,2};

    // 身份证验证码
    public static final int[] CHECK_CODES={'1','0','X','9','8','7','6','5','4','3','2'};

    /**
     * The short form has a two-digit year and no check character; the long form has a four-digit
     * year and a trailing check character.
     */
    private static final int SHORT_ID_LENGTH = 15;
    private static final int LONG_ID_LENGTH = 18;

    public static final Pattern DIGITS_PATTERN = Pattern.compile("\\d+");

    static {
        PROVINCE_NAMES.put(11, "北京");
        PROVINCE_NAMES.put(12, "天津");
        PROVINCE_NAMES.put(13, "河北");
        PROVINCE_NAMES.put(14, "山西");
        PROVINCE_NAMES.put(15, "内蒙古");
        PROVINCE_NAMES.put(21, "辽宁");
        PROVINCE_NAMES.put(22, "吉林");
        PROVINCE_NAMES.put(23, "黑龙江");
        PROVINCE_NAMES.put(31, "上海");
        PROVINCE_NAMES.put(32, "江苏");
        PROVINCE_NAMES.put(33, "浙江");
        PROVINCE_NAMES.put(34, "安徽");
        PROVINCE_NAMES.put(35, "福建");
        PROVINCE_NAMES.put(36, "江西");
        PROVINCE_NAMES.put(37, "山东");
        PROVINCE_NAMES.put(41, "河南");
        PROVINCE_NAMES.put(42, "湖北");
        PROVINCE_NAMES.put(43, "湖南");
        PROVINCE_NAMES.put(44, "广东");
        PROVINCE_NAMES.put(45, "广西");
        PROVINCE_NAMES.put(46, "海南");
        PROVINCE_NAMES.put(50, "重庆");
        PROVINCE_NAMES.put(51, "四川");
        PROVINCE_NAMES.put(52, "贵州");
        PROVINCE_NAMES.put(53, "云南");
        PROVINCE_NAMES.put(54, "西藏");
        PROVINCE_NAMES.put(61, "陕西");
        PROVINCE_NAMES.put(62, "甘肃");
        PROVINCE_NAMES.put(63, "青海");
        PROVINCE_NAMES.put(64, "宁夏");
        PROVINCE_NAMES.put(65, "新疆");
        PROVINCE_NAMES.put(71, "台湾");
        PROVINCE_NAMES.put(81, "香港");
        PROVINCE_NAMES.put(82, "澳门");
        PROVINCE_NAMES.put(83, "台湾居住证");
        PROVINCE_NAMES.put(91, "国外");
    }

    /**
     * Expects yyyyMMdd digits. The month is lowered by one because Calendar months start at zero,
     * and the time is set to local midnight. Calendar stays lenient, so out-of-range fields roll
     * over instead of failing; malformed input returns null.
     */
    private static Date parseBirthDate(String yyyyMMdd) {
        try {
            Calendar calendar = Calendar.getInstance();
            calendar.set(Calendar.YEAR, Integer.parseInt(yyyyMMdd.substring(0,4)));
            calendar.set(Calendar.MONTH, Integer.parseInt(yyyyMMdd.substring(4,6))-1);
            calendar.set(Calendar.DAY_OF_MONTH, Integer.parseInt(yyyyMMdd.substring(6,8)));

            calendar.set(Calendar.HOUR_OF_DAY, 0);
            calendar.set(Calendar.MINUTE, 0);
            calendar.set(Calendar.SECOND, 0);
            calendar.set(Calendar.MILLISECOND, 0);
            return calendar.getTime();
        } catch (Exception ex)  {
            return null;
        }
    }

    /**
     * The whole input must match, not just part of it; a null input or pattern gives false.
     */
    private static boolean matchesPattern(Pattern pattern, CharSequence input) {
        if (input == null || pattern == null) {
            return false;
        }
        Matcher matcher = pattern.matcher(input);
        return matcher.matches();
    }

    /**
     * Null for invalid input; upgrading 15-character input puts a four-digit date at positions 6
     * to 13.
     */
    public static Date getBirthDate(String id) {
        if (!isValid(id))
            return null;
        id = id.length() == SHORT_ID_LENGTH ? upgradeTo18Digits(id) : id;
        return parseBirthDate(id.substring(6,14));
    }

    /**
     * Formats the same date as getBirthDate, so the digits 19900307 become 1990-03-07.
     */
    public static String getBirthDateString(String id) {
        if (!isValid(id))
            return null;
        id = id.length() == SHORT_ID_LENGTH ? upgradeTo18Digits(id) : id;
        Date birthDate = parseBirthDate(id.substring(6,14));
        return new SimpleDateFormat("yyyy-MM-dd").format(birthDate);
    }

    /**
     * Expects the 17 characters before the check character; any other length makes weightedSum
     * return 0, which maps to '1'.
     */
    private static char computeCheckChar(String idCard) {
        return getCheckChar(weightedSum(idCard.toCharArray()));
    }

    /**
     * 15位或18位身份证号有效性检查.
     */
    public static boolean isValid(String IDStr) {
        if(IDStr == null)
            return false;
        if(IDStr.length() != SHORT_ID_LENGTH && IDStr.length() != LONG_ID_LENGTH)
            return false;
        if(!IDStr.substring(0, IDStr.length() - 1).matches("\\d+"))    // 除末位外均应为数字，先于下面的数字解析
            return false;
        // ================ 地区码: 省、直辖市代码表 ================
        if(!PROVINCE_NAMES.containsKey(Integer.valueOf(IDStr.substring(0, 2)))) {
            return false;
        }
        // ================ 出生年月日: 年 ================
        String year;
        // A 15-character number carries only a two-digit year, read as 19xx, so "85" becomes 1985.
        if(IDStr.length() == SHORT_ID_LENGTH) {
            year = "19"+IDStr.substring(6, 8);
        } else {
            year = IDStr.substring(6, 10);
        }
        int iyear = Integer.parseInt(year);
        if(iyear < 1900 || iyear > Calendar.getInstance().get(Calendar.YEAR)) {    // 判断出生年
            return false;
        }
        // ================ 出生年月日: 月 ================
        String month;
        if(IDStr.length() == SHORT_ID_LENGTH) {
            month = IDStr.substring(8, 10);
        } else {
            month = IDStr.substring(10, 12);
        }
        int imonth = Integer.parseInt(month);
        if(imonth<1 || imonth >12) {    // 判断出生月
            return false;
        }
        // ================ 出生年月日: 日 ================
        String day;
        if(IDStr.length() == SHORT_ID_LENGTH) {
            day = IDStr.substring(10, 12);
        } else {
            day = IDStr.substring(12, 14);
        }
        int iday = Integer.parseInt(day);
        if(iday<1 || iday >31) {    // 判断出生日
            return false;
        }
        // The coarse month and day bounds above are followed by a strict calendar parse, which
        // also rejects impossible dates such as 19990230.
        String birthday = year+month+day;
        if(!isValidDate(birthday)) {     // 判断出生日期是否正确
            return false;
        }
        // ================ 校验位检验算法 ================
        char[] cs = IDStr.toUpperCase().toCharArray();
        // Adds digit × weight for every position except the last. For 15 characters only the first
        // 14 positions are weighted and the sum is unused. Every 15-character position, the last
        // included, must be a digit, because the X exception applies only to 18 characters.
        int power=0;
        for(int i=0; i< cs.length; i++) {
            if(i== cs.length-1 && cs[i]=='X' && cs.length == LONG_ID_LENGTH) { // 18 位的最后一位可以为 X/x
                break;
            }
            if(cs[i]<'0' || cs[i]>'9') {    // 除末位X外均应为数字
                return false;
            }
            if(i< cs.length-1) {    // 除末位外逐位加权求和
                power+=(cs[i]-'0')* WEIGHTS[i];
            }
        }
        // 15 位校验没有最后一位校验码，直接返回
        if(IDStr.length() == SHORT_ID_LENGTH) {
            return true;
        }
        // For 18 characters the upper-cased last character must equal CHECK_CODES[power % 11]; a
        // power of 24 leaves 2, so the number must end in X or x.
        if(cs[cs.length-1] != CHECK_CODES[power % 11]) { // 判断校验码是否正确
            return false;
        }
        return true;
    }

    /**
     * 通过身份证号获取男女
     */
    public static String getGenderCode(String IDStr) {
        // Returns "-1" for invalid input. Otherwise it reads the 17th character of the
        // 18-character form: an even digit gives "1" and an odd one "0". Upgrading moves a
        // 15-character number's last digit to that position.
        if (!isValid(IDStr)) {
            return "-1";
        }
        IDStr = IDStr.length() == SHORT_ID_LENGTH ? upgradeTo18Digits(IDStr) : IDStr;
        return Integer.parseInt(IDStr.substring(16, 17))%2==0 ? "1" : "0"; // 判断性别
    }

    /**
     * 根据加权和计算校验字符
     */
    private static char getCheckChar(int s) {
        // Same mapping as CHECK_CODES: remainder 0 gives '1', 2 gives 'X', 10 gives '2'.
        char verifyNum = ' ';
        int num = s % 11;
        switch (num){
            case 0:
                verifyNum = '1';
                break;
            case 1:
                verifyNum = '0';
                break;
            case 2:
                verifyNum = 'X';
                break;
            case 3:
                verifyNum = '9';
                break;
            case 4:
                verifyNum = '8';
                break;
            case 5:
                verifyNum = '7';
                break;
            case 6:
                verifyNum = '6';
                break;
            case 7:
                verifyNum = '5';
                break;
            case 8:
                verifyNum = '4';
                break;
            case 9:
                verifyNum = '3';
                break;
            case 10:
                verifyNum = '2';
                break;
        }
        return verifyNum;
    }

    /**
     * Sums digit × weight only when exactly 17 characters are given, otherwise returns 0; each
     * character is parsed as a number, so a non-digit throws NumberFormatException.
     */
    private static int weightedSum(char[] value) {
        int sum= 0;
        if(WEIGHTS.length==value.length) {
            for(int i=0; i<value.length; i++) {
                sum+=Integer.valueOf(String.valueOf(value[i])) * WEIGHTS[i];
            }
        }
        return sum;
    }

    /**
     * 是否为有效日期
     */
    public static boolean isValidDate(String date) {
        // Requires exactly eight characters after trimming, the length of the pattern itself.
        // Lenient mode is off, so 20230230 or 20231301 fail instead of rolling into the next month
        // or year.
        if(date == null)
            return false;
        SimpleDateFormat formatter = new SimpleDateFormat("yyyyMMdd");
        int length = formatter.toPattern().length();
        if(date.trim().length()!= length)
            return false;
        formatter.setLenient(false);
        try {
            formatter.parse(date.trim());
        } catch(ParseException ex) {
            return false;
        }
        return true;
    }

    /**
     * 校验身份证格式.
     */
    public static Exception checkFormat(String IDStr) throws Exception {
        // Throws a plain Exception for invalid input and otherwise returns null, so the return
        // value carries no information.
        if(!isValid(IDStr)) {
            throw new Exception("身份证格式有误");
        }
        return null;
    }

    public static int getYear(Date date) {
        // Uses the default time zone; a null date makes setTime throw NullPointerException.
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        int year = calendar.get(Calendar.YEAR);
        return year;
    }

    /**
     * 将15位身份证号转换为18位
     */
    public static String upgradeTo18Digits(String _15bitID) {
        // Returns null unless given exactly 15 digits. The six region digits are kept and the
        // two-digit year becomes four digits, followed by month, day and the three sequence
        // digits. The computed check character completes the 18 characters.
        if(_15bitID.length() != SHORT_ID_LENGTH) {
            return null;
        }
        if(matchesPattern(DIGITS_PATTERN, _15bitID)) {
            // SimpleDateFormat resolves yy in a window around today, so "05" becomes 2005. Years
            // from 2000 on are moved back a century, giving 1905 (and 1900 for "00").
            Date dt = parseDate(_15bitID.substring(6, 12), "yyMMdd");
            int year = getYear(dt);
            if(year >= 2000) {
                year -= 100;
            }
            StringBuilder id18bit = new StringBuilder();
            id18bit.append(_15bitID, 0, 6);
            id18bit.append(year);
            id18bit.append(_15bitID.substring(8));
            char ch = computeCheckChar(id18bit.toString());
            id18bit.append(ch);
            return id18bit.toString();
        }
        return null;
    }

    private static Date parseDate(String dateString, String pattern) {
        // Blank input gives null, and a null or empty pattern falls back to a full date-time
        // pattern. SimpleDateFormat is left lenient here, and any parse failure returns null.
        if (dateString == null || dateString.trim().length() == 0) {
            return null;
        }
        try {
            String patternToUse = pattern == null || pattern.length() == 0 ? "yyyy-MM-dd HH:mm:ss" : pattern;
            SimpleDateFormat sf = new SimpleDateFormat(patternToUse);
            Date date = sf.parse(dateString.trim());
            return date;
        } catch (Exception ex) {
            return null;
        }
    }
}
