// Stand-in for the microblog client library's weibo4j.model.Status: one post as the API returns
// it, filled by weibo4j.Store. Ids are numeric strings.
package weibo4j.model;

import java.io.Serializable;
import java.util.Date;

public class Status implements Serializable {
	private static final long serialVersionUID = 1L;
	private String id;
	private User user;
	private Date createdAt;
	private String text;
	private Source source;
	private String thumbnailPic;
	private String bmiddlePic;
	private String originalPic;
	private Status retweetedStatus;
	private int repostsCount;
	private int commentsCount;

	/**
	 * This stub builds a post from plain values and keeps only the fields above, whereas weibo4j's
	 * own Status is filled from the API's JSON answer.
	 */
	public Status(String id, User user, Date createdAt, String text,
			Source source, String thumbnailPic, String bmiddlePic,
			String originalPic, Status retweetedStatus, int repostsCount,
			int commentsCount) {
		this.id = id;
		this.user = user;
		this.createdAt = createdAt;
		this.text = text;
		this.source = source;
		this.thumbnailPic = thumbnailPic;
		this.bmiddlePic = bmiddlePic;
		this.originalPic = originalPic;
		this.retweetedStatus = retweetedStatus;
		this.repostsCount = repostsCount;
		this.commentsCount = commentsCount;
	}

	public String getId() {
		return id;
	}

	public User getUser() {
		return user;
	}

	public Date getCreatedAt() {
		return createdAt;
	}

	public String getText() {
		return text;
	}

	public Source getSource() {
		return source;
	}

	public String getThumbnailPic() {
		return thumbnailPic;
	}

	public String getBmiddlePic() {
		return bmiddlePic;
	}

	public String getOriginalPic() {
		return originalPic;
	}

	public Status getRetweetedStatus() {
		return retweetedStatus;
	}

	public int getRepostsCount() {
		return repostsCount;
	}

	public int getCommentsCount() {
		return commentsCount;
	}
}
