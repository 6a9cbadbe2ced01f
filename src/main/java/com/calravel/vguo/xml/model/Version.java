package com.calravel.vguo.xml.model;

/**
 * Filled by VersionHandler. All text fields stay null when their elements are absent.
 */
public class Version {
	
	public String update; //更新标识
	public String in_version; //服务器内部版本号
	public String dis_version; //显示版本号
	public String release; //版本发布日期
	public String desc; //更新描述
	public String update_note; //更新日志
	public String download; //下载地址
	public String hot_index;
	public String hot_title;
	public String hot_context;
	public String hot_time;
	public String slip;
	/**
	 * Defaults used when img omits an attribute, for example a big image of 690 by 202.
	 */
	public int news_big_width = 690; //图片分辨率
	public int news_big_height = 202; //图片分辨率
	public int news_small_width = 337; //图片分辨率
	public int news_small_height = 202; //图片分辨率
	
}
