package com.calravel.vguo.util;

/**
 * 字符串工具类
 *
 */
public final class StringTools {

    /**
     * isEmpty("") = true
     */
    public static final String EMPTY = "";

    /**
     * 判断String是否为空字符串或null
     *
     * @param str
     * @return 字符串为null或空字符串("")返回true
     */
    public static boolean isEmpty(String str) {
        // Whitespace-only strings are not empty: " " returns false.
        return str == null || str.length() == 0;
    }

    /**
     * 判断String是否不为空字符串或null
     *
     * @param str
     * @return 字符串为null或空字符串("")返回false
     */
    public static boolean isNotEmpty(String str) {
        return !isEmpty(str);
    }

    /**
     * substringBefore(null, *)      = null
     * substringBefore("", *)        = ""
     * substringBefore("abc", "a")   = ""
     * substringBefore("abcba", "b") = "a"
     * substringBefore("abc", "c")   = "ab"
     * substringBefore("abc", "d")   = "abc"
     * substringBefore("abc", "")    = ""
     * substringBefore("abc", null)  = "abc"
     *
     * @param str
     * @param expr
     * @return 返回第一次在str中出现expr前面的字符串，如果expr为空(length为0)则返回空串("")，如果str中不包含expr则返回原串(str)
     */
    public static String substringBefore(String str, String expr) {
        // A null expr returns str unchanged. An empty expr returns "" because it matches at
        // position 0.
        if (isEmpty(str) || expr == null) {
            return str;
        }
        if (expr.length() == 0) {
            return EMPTY;
        }
        int pos = str.indexOf(expr);
        if (pos == -1) {
            return str;
        }
        return str.substring(0, pos);
    }

    /**
     * substringAfter(null, *)      = null
     * substringAfter("", *)        = ""
     * substringAfter(*, null)      = ""
     * substringAfter("abc", "a")   = "bc"
     * substringAfter("abcba", "b") = "cba"
     * substringAfter("abc", "c")   = ""
     * substringAfter("abc", "d")   = ""
     * substringAfter("abc", "")    = "abc"
     *
     * @param str
     * @param expr
     * @return 返回第一次在str中出现expr后面的字符串，如果str中不包含expr返回空串("")，如果expr为null(而不是空串expr.length==0)返回空串("")。
     */
    public static String substringAfter(String str, String expr) {
        if (isEmpty(str)) {
            return str;
        }
        // Unlike substringBefore, a null expr gives "". An empty expr matches at 0, so the whole
        // str is returned.
        if (expr == null) {
            return EMPTY;
        }
        int pos = str.indexOf(expr);
        if (pos == -1) {
            return EMPTY;
        }
        return str.substring(pos + expr.length());
    }

    /**
     * substringBeforeLast(null, *)      = null
     * substringBeforeLast("", *)        = ""
     * substringBeforeLast("abcba", "b") = "abc"
     * substringBeforeLast("abc", "c")   = "ab"
     * substringBeforeLast("a", "a")     = ""
     * substringBeforeLast("a", "z")     = "a"
     * substringBeforeLast("a", null)    = "a"
     * substringBeforeLast("a", "")      = "a"
     *
     * @param str
     * @param expr
     * @return 返回str中最后一次出现expr之前的字符串，如果expr是空串("")，或在str中没有出现expr，返回原串(str)
     */
    public static String substringBeforeLast(String str, String expr) {
        // A null or empty expr returns str unchanged.
        if (isEmpty(str) || isEmpty(expr)) {
            return str;
        }
        int pos = str.lastIndexOf(expr);
        if (pos == -1) {
            return str;
        }
        return str.substring(0, pos);
    }

    /**
     * substringAfterLast(null, *)      = null
     * substringAfterLast("", *)        = ""
     * substringAfterLast(*, "")        = ""
     * substringAfterLast(*, null)      = ""
     * substringAfterLast("abc", "a")   = "bc"
     * substringAfterLast("abcba", "b") = "a"
     * substringAfterLast("abc", "c")   = ""
     * substringAfterLast("a", "a")     = ""
     * substringAfterLast("a", "z")     = ""
     *
     * @param str
     * @param expr
     * @return 返回str中最后一次出现expr之后的字符串；
     * 如果str为空字符串(""),返回空串(""); 如果str为null，返回null；
     * 如果 expr为null或空串("")或在str中没有出现expr，返回空串("")；
     * 如果expr不是str结尾部分的字符串，返回expr之后的字符串
     */
    public static String substringAfterLast(String str, String expr) {
        if (isEmpty(str)) {
            return str;
        }
        if (isEmpty(expr)) {
            return EMPTY;
        }
        int pos = str.lastIndexOf(expr);
        // A match at the very end of str returns "", the same as no match: ("abc", "c") gives "".
        if (pos == -1 || pos == (str.length() - expr.length())) {
            return EMPTY;
        }
        return str.substring(pos + expr.length());
    }

    /**
     * 按照指定的分隔字符或字符串将字符串分隔成数组元素
     *
     * @param string 要分隔的字符串
     * @param expr   分隔标记
     * @return
     */
    public static String[] stringToArray(String string, String expr) {
        // expr is a regular expression, so "." or "|" must be escaped: ("a.b", ".") returns an
        // empty array. Trailing empty pieces are dropped, so ("a,b,,", ",") gives ["a", "b"]. A
        // null string throws NullPointerException.
        return string.split(expr);
    }
}
