/*
 * Stand-in for the Umeng app-recommendation settings (com.umeng.xp.common.ExchangeConstants), an
 * outside ad service that is not rebuilt: only the flags this app sets.
 */
package com.umeng.xp.common;

public class ExchangeConstants {
	public static boolean ONLY_CHINESE = true;
	public static boolean ROUND_ICON = true;
}
