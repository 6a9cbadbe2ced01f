/*
 * Process-wide static state shared by the screens. Nothing here loads or clears it. In the code
 * shown, LoginActivity sets user and NewsListActivity adds to columnMap, both on the main thread.
 */
package com.calravel.vguo.bean;

import com.calravel.vguo.xml.model.BaseChannel;
import com.calravel.vguo.xml.model.Channel;
import com.calravel.vguo.xml.model.Column;

import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import weibo4j.model.User;

/**
 * Data shared by the screens for the life of the process.
 */
public class Cache {

	/** The channel list in the order the home screen shows it. */
	public static List<BaseChannel> channels;

	/** Each channel's columns, keyed by the channel's index in channels. */
	public static Map<Integer, Channel> channesColumns = new HashMap<Integer, Channel>();

	/** Loaded columns with their posts, keyed by column id. */
	public static Map<Integer, Column> columnMap = new HashMap<Integer, Column>();

	/** Per channel index: the date window of its loaded columns. */
	public static Date[] beginDate;
	/**
	 * This is the end of each channel's date window, indexed like beginDate. Both arrays stay null
	 * until assigned.
	 */
	public static Date[] endDate;

	/** Whether the update check still runs; cleared when the user ignores an update. */
	public static boolean isUpdate = true;

	/** The signed-in user's profile, once loaded. */
	public static User user;
}
