/*
 * Each request code is distinct, so a screen can recognise its own login reply. MainActivity and
 * WriteWeiboActivity look up theirs with getSimpleName().
 */
package com.calravel.vguo.bean;

import java.util.HashMap;
import java.util.Map;

public class Constants {
	/**
	 * 需要登录的界面（类的简单名）打开LoginActivity时使用的请求码
	 */
	public static final Map<String, Integer> activitysMap = new HashMap<String, Integer>();
	static {
		activitysMap.put("NewCommentActivity", 1);
		activitysMap.put("SelfInfoActivity", 2);
		activitysMap.put("MainActivity", 3);
		activitysMap.put("WriteWeiboActivity", 4);
	}
}
