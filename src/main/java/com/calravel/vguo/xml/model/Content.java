package com.calravel.vguo.xml.model;

import java.io.Serializable;
import java.util.Date;

import weibo4j.model.Status;

/**
 * Filled by ContentsHandler. Fields it never touches keep their Java defaults or the values set
 * below.
 */
public class Content implements Serializable {
	
	public String id;
	public Date createdAt; //微博创建时间
	public String text; //微博内容
	public String source; //微博来源
	public boolean isFavorited; //是否已收藏
	public boolean isTruncated; //是否被截断
	public long inReplyToStatusId; //所回复的微博ID
	public long inReplyToUserId; //所回复的用户ID 
	public String inReplyToScreenName; //所回复的用户昵称
	public String thumbnail_pic; //缩略图 
	public String bmiddle_pic; //中等尺寸图 
	public String original_pic; //原始图
	public Status retweetDetails; //转发的博文
	public int repostsCount; //转发数 
	public int commentsCount; //评论数
	public String mid; //微博mid 
	public int is_top;
	public int re_hide; //转发答复状态
	public String user_avatar; //用户头像 
	public String user_name;//用户名
	public boolean verified; //加V标示
	/**
	 * Starts at -1 rather than 0, and no handler assigns it.
	 */
	public double latitude = -1; //纬度 
	public double longitude = -1; //经度
	/**
	 * Null unless a re_* element was present.
	 */
	public Content retweeted_status; //转发答复内容 
}
