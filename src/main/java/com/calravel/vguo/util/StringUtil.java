package com.calravel.vguo.util;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.sql.Clob;
import java.util.Vector;

/**
 * String工具类.
 */
public class StringUtil {

	public StringUtil() {
	}

	public static boolean isEmpty(String string) {
		return string == null ? true : "".equals(string);
	}

	/**
	 * When truncating, keeps longth - 1 characters plus "...", e.g. ("abcdef", 4) gives "abc...".
	 * longth must be at least 1 once the string is longer than it.
	 */
	public static String formatLongString(String string, int longth) {
		return string == null ? null : ((string.length() <= longth) ? string : (string
				.substring(0, longth - 1) + "..."));
	}

	/** 判断是否为英文字母. */
	public static boolean isLetter(char c) {
		// ASCII ranges 'A'..'Z' (65-90) and 'a'..'z' (97-122) only.
		return (((c > 64) && (c < 91)) || ((c > 96) && (c < 123)));
	}

	/** 判断是否为数字字符. */
	public static boolean isNumber(char c) {
		// ASCII '0'..'9' (48-57) only.
		return (c > 47) && (c < 58);
	}

	/** 取左子串<br>
	 * leftSubstring("我是a一段d字符a串", "a") 结果为"我是" <br>
	 * leftSubstring("我是a一段d字符a串", "a", 2) 结果为"我是a一段d字符" <br>
	 */
	public static String leftSubstring(String string, String sign) {
		return leftSubstring(string, sign, 1);
	}

	/**
	 * 取左子串，截至第startIndex次出现的inStr；startIndex小于1时截至最后一次出现处<br>
	 * 
	 */
	public static String leftSubstring(String str, String inStr, int startIndex) {
		int iSubIndex = -1, nCount = 0;

		// 第一次循环无需判断iSubIndex
		for (nCount = startIndex, iSubIndex = -1; (iSubIndex > -1) || (nCount == startIndex); nCount--) {
			iSubIndex = (startIndex >= 1) ? str.indexOf(inStr, iSubIndex + 1)
					: str.lastIndexOf(inStr);
			// startIndex below 1 also stops here after one lastIndexOf pass.
			if (nCount <= 1) {
				break;
			}
		}

		if (iSubIndex > -1) {
			return str.substring(0, iSubIndex);
		}

		// No such occurrence, so the whole string is returned.
		return str;
	}

	/** 取右子串<br>
	 * rightSubstring("我是a一段d字符a串", "a") 结果为"一段d字符a串" <br>
	 * rightSubstring("我是a一段d字符a串", "a", 2) 结果为"串" <br>
	 */
	public static String rightSubstring(String string, String sign) {
		return rightSubstring(string, sign, 1);
	}

	/**
	 * 取右子串，从第startIndex次出现的inStr之后开始；startIndex小于1时从最后一次出现处之后开始<br>
	 */
	public static String rightSubstring(String str, String inStr, int startIndex) {
		int iSubIndex = -1;
		int nCount = 0;

		// 第一次循环无需判断iSubIndex
		for (nCount = startIndex; (iSubIndex > -1) || (nCount == startIndex); nCount--) {
			iSubIndex = (startIndex >= 1) ? str.indexOf(inStr, iSubIndex + 1)
					: str.lastIndexOf(inStr);
			if (nCount <= 1) {
				break;
			}
		}

		if (iSubIndex > -1) {
			// Skips the separator itself, so the result starts right after it.
			return str.substring(iSubIndex + inStr.length(), str.length());
		}

		return str;
	}

	/**
	 * check string is null or empty
	 * 
	 * @param str
	 * @return
	 */
	public static boolean isValuedString(String str) {
		if (str == null) {
			return false;
		}

		if (str.trim().equals("")) {
			return false;
		}
		return true;
	}

	/**
	 * 增强的String.substring(int, int)方法
	 * 1.在String.substring(int, int)的基础上增加了beginIndex、endIndex越界时的处理。
	 * 2.当beginIndex为负数时，则使用0替代。
	 * 3.当endIndex大于字符长度时，则使用length替代。
	 * 4.当beginIndex大于endIndex时，返回""；
	 * 5.返回beginIndex到endIndex之间的子字符串。
	 * 
	 */
	public static String substring(String str, int beginIndex, int endIndex) {
		int length = str.length();
		// Negative ends collapse into the begin > end case below and give "".
		if (beginIndex < 0) {
			beginIndex = 0;
		}
		if (endIndex > length) {
			endIndex = length;
		}

		if (beginIndex > endIndex) {
			return "";
		}
		return str.substring(beginIndex, endIndex);
	}

	/**
	 * 增强的String.replaceAll(String,String)方法
	 * 1.strScr或strOld为null或者空白的情况下不会替换，即返回strScr自己
	 * 2.strNew为null的情况下不会替换，即返回strScr自己
	 * 3.strOld按正则表达式处理
	 */
	public static String replace(String strScr, String strOld, String strNew) {
		String strRst = strScr;
		if (isValuedString(strScr) && isValuedString(strOld) && strNew != null) {
			// strOld is a regular expression. '$' and '\' in strNew are also treated specially by
			// replaceAll.
			strRst = strScr.replaceAll(strOld, strNew);
		}
		return strRst;
	}

	/**
	 * 增强的String.split(String)方法
	 * 1.strSrc和regex都不为空的情况下才执行split
	 * 2.否则返回null
	 */
	public static String[] tokenizeByRegex(String strSrc, String regex) {
		String[] strRst = null;
		if (isValuedString(strSrc) && isValuedString(regex)) {
			// Returns null, not an empty array, for blank input. split drops trailing empty
			// strings.
			strRst = strSrc.split(regex);
		}
		return strRst;
	}

	/**
	 * 将字符串按每nLen个字符切分为字符串数组，
	 * 末尾剩余部分（可能为空串）作为最后一个元素；strSrc为null或nLen为0时返回null。
	 */
	public static String[] tokenizeByLen(String strSrc, int nLen) {

		// nLen must be positive.
		if (strSrc == null || nLen == 0)
			return null;

		Vector<String> vecResult = new Vector<String>();
		String strPiece;
		int nLastPos = 0;

		// ("abcde", 2) gives ["ab", "cd", "e"]. ("abcd", 2) gives ["ab", "cd", ""].
		for (int nPos = nLen; nPos <= strSrc.length(); nPos += nLen) {

			strPiece = strSrc.substring(nLastPos, nPos);
			nLastPos = nPos;
			vecResult.addElement(strPiece);
		}

		vecResult.addElement(strSrc.substring(nLastPos));
		String[] pResult = new String[vecResult.size()];

		for (int i = 0; i < pResult.length; i++) {
			pResult[i] = vecResult.get(i);
		}

		return pResult;
	}

	/**
	 * Gets the hex string converted from the byte array.
	 * 
	 * @param byteData
	 *            - the byte array to be converted to hex.
	 * @return the hex code of byte array's content.
	 */
	public static String toHex(byte[] byteData) {
		return toHex(byteData, 0, byteData.length);
	}

	/*
	 * Gets the hex string converted from the byte.
	 * 
	 * byte bt
	 * 
	 * the hex code of byte String.
	 */
	public static String toHex(byte bt) {
		byte[] buf = new byte[1];
		buf[0] = bt;
		return toHex(buf);
	}

	/**
	 * Gets the hex string converted from the byte array.
	 * 
	 * @param byteData
	 *            - the byte array to be converted to hex.
	 * @param off
	 *            - start index of byte array.
	 * @param len
	 *            - length to be converted
	 * @return the hex code of byte array's content.
	 */
	public static String toHex(byte[] byteData, int off, int len) {
		StringBuffer buf = new StringBuffer(len * 2);
		for (int i = off; i < off + len; i++) {
			// Pads single-digit values so every byte takes two lowercase hex chars, e.g. 10
			// becomes "0a" and -1 becomes "ff".
			if ((byteData[i] & 0xff) < 0x10) {
				buf.append("0");
			}
			buf.append(Long.toString(byteData[i] & 0xff, 16));
		}

		return buf.toString();
	}

	/**
	 * Replace the line feed with <br> ;
	 * Replace double spaces with "&nbsp; ".
	 */
	public String toBb(String strml) {
		// Runs of spaces are replaced in pairs, so four spaces become "&nbsp; &nbsp; ".
		return (strml == null || strml.trim().length() == 0) ? "" : replace(
				replace(strml, "\n", "<br>"), "  ", "&nbsp; ");
	}

	/**
	 * 此函数用于查询之前对字符串的一些处理.主要是处理 那个'单引号问题
	 * 
	 * @param strsql
	 *            : 要处理的字符串.
	 * @return String : 处理结果.
	 */
	public String toSql(String strsql) {
		String reStr = "";

		if (strsql == null || strsql.trim().length() == 0)
			return reStr;
		else
			reStr = replace(strsql, "'", "''");

		return reStr;
	}

	public String getClobString(Clob clob) {
		String strBuff = "";
		if (clob != null) {
			// Clob positions start at 1.
			long pos = 1L;
			try {
				int endnum = (int) clob.length();
				// Any exception leaves strBuff as "".
				strBuff = clob.getSubString(pos, endnum);
			} catch (Exception e) {
				// 读取失败时返回空串
			}
		}

		return strBuff;
	}

	/**
	 * Purpose: 流中提取字符串
	 * 
	 * @param 文件流
	 * 
	 * @return 字符串
	 */
	public static String getInputString(InputStream in, String charsetName) {
		String strCtx = "";
		int nLen = 4096;
		byte[] bts = new byte[nLen];
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		int iCount = 0;

		try {

			// The stream is read to its end but not closed here. On an exception, the text read so
			// far is returned. The bytes are decoded once at the end, so a character split
			// between two reads stays whole.
			while ((iCount = in.read(bts, 0, nLen)) != -1) {
				bytes.write(bts, 0, iCount);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		try {
			strCtx = bytes.toString(charsetName);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return strCtx;
	}

	/**
	 * 此函数判断一输入的字符串是否存在危险字符
	 * 
	 * @param str
	 *            : 要判断的字符串.
	 * @return boolean : 如果包含返回true否则返回false.
	 */
	public static boolean isBaleful(String str) {
		boolean result = false;
		if (isValuedString(str)) {
			String[] err = new String[] { "'", "\"", "\\", "/", ",", ":", "?", "<", ">", "=" };
			for (int i = 0; i < err.length; i++) {
				if (str.indexOf(err[i]) != -1) {
					result = true;
					break;
				}
			}
		}
		return result;
	}

	/* 一个字符串用另一个字符串分开 */
	public static String[] splitStr(String str, String rex) {
		String strResult = "";
		String strString = str;
		int iLength = rex.length();
		// rex must be non-empty, otherwise it matches at index 0 and the string never shrinks.
		for (; strString.length() > 0;) {
			int index = strString.indexOf(rex);
			if (index == -1) {
				strResult += strString;
				break;
			} else {
				strResult += strString.substring(0, index) + ";;";
				strString = strString.substring(index + iLength, strString.length());
			}
		}

		// ("a,b,,c", ",") gives "a;;b;;;;c" and then ["a", "b", "", "c"]. A ";;" already in str
		// also splits, and trailing empty pieces are dropped.
		return strResult.split(";;");
	}

	/**
	 * Re-decodes the string's default-charset bytes as ISO-8859-1.
	 * 
	 * @param str
	 * @return
	 */
	public static String toISO(String str) {
		if (str == null || str.trim().length() == 0) {
			str = "";
		} else {
			try {
				// getBytes() uses the platform default charset.
				str = new String(str.getBytes(), "ISO-8859-1");
			} catch (Exception e) {
				// On failure the input is returned unchanged. The same holds for the other
				// conversions below.
				System.err.println("StringUtils.java:toISO():" + e);
			}
		}

		return str;
	}

	public static String toGB2312(String str) {
		if (str == null || str.trim().length() == 0) {
			str = "";
		} else {
			try {
				str = new String(str.getBytes(), "gbk");
			} catch (Exception e) {
				System.err.println("StringUtils.java:toGB():" + e);
			}
		}

		return str;
	}

	/**
	 * Re-decodes the string's ISO-8859-1 bytes as UTF-8.
	 * 
	 * @param str
	 * @return
	 */
	public static String ISOtoUNICODE(String str) {
		if (str == null || str.trim().length() == 0) {
			str = "";
		} else {
			try {
				str = new String(str.getBytes("ISO-8859-1"), "UTF-8");
			} catch (Exception e) {
				System.err.println("StringUtils.java:ISOtoUNICODE():" + e);
			}
		}

		return str;
	}

	public static String UNICODEtoISO(String str) {
		if (str == null || str.trim().length() == 0) {
			str = "";
		} else {
			try {
				str = new String(str.getBytes("UTF-8"), "ISO-8859-1");
			} catch (Exception e) {
				System.err.println("StringUtils.java:UNICODEtoISO():" + e);
			}
		}

		return str;
	}

	public static String ISOtoGB2312(String str) {
		if (str == null || str.trim().length() == 0) {
			str = "";
		} else {
			try {
				str = new String(str.getBytes("ISO-8859-1"), "gbk");
			} catch (Exception e) {
				System.err.println("StringUtils.java:ISOtoGB():" + e);
			}
		}

		return str;
	}

	public static String GB2312toISO(String str) {
		if (str == null || str.trim().length() == 0) {
			str = "";
		} else {
			try {
				str = new String(str.getBytes("gbk"), "ISO-8859-1");
			} catch (Exception e) {
				System.err.println("StringUtils.java:GBtoISO():" + e);
			}
		}

		return str;
	}

	public static String UNICODEtoGB2312(String str) {
		if (str == null || str.trim().length() == 0) {
			str = "";
		} else {
			try {
				str = new String(str.getBytes("UTF-8"), "gbk");
			} catch (Exception e) {
				System.err.println("StringUtils.java:ISOtoGB():" + e);
			}
		}

		return str;
	}

	public static String GB2312toUNICODE(String str) {
		if (str == null || str.trim().length() == 0) {
			str = "";
		} else {
			try {
				str = new String(str.getBytes("gbk"), "UTF-8");
			} catch (Exception e) {
				System.err.println("StringUtils.java:GBtoUNICODE():" + e);
			}
		}

		return str;
	}

	/**
	 * By specifying the padding char, returns back a left padded string
	 * 
	 * @param str
	 *            ,
	 *            the source string
	 * @param cPad
	 *            ,
	 *            char for padding
	 * @param len
	 *            ,
	 *            length of what to be padded
	 * @return String
	 *         A string with len length, left padded with cPad from str.
	 */
	public static String leftPadString(String str, char cPad, int len) {
		// ("7", '0', 3) gives "007". A string already len or longer is returned as is, not cut.
		if (str.length() < len) {
			StringBuffer sb = new StringBuffer();

			while (sb.length() < len - str.length()) {
				sb.append(cPad);
			}

			sb.append(str);
			str = sb.toString();
		}

		return str;
	}

	/**
	 * By specifying the padding char, returns back a right padded string
	 * 
	 * @param str
	 *            ,
	 *            the source string
	 * @param cPad
	 *            ,
	 *            char for padding
	 * @param len
	 *            ,
	 *            length of what to be padded
	 * @return String
	 *         A string with len length, right padded with cPad from str.
	 */
	public static String rightPadString(String str, char cPad, int len) {
		if (str.length() < len) {
			StringBuffer sb = new StringBuffer(str);

			while (sb.length() < len) {
				sb.append(cPad);
			}

			str = sb.toString();
		}

		return str;
	}
}
