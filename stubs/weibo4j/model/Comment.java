// Stand-in for the microblog client library's weibo4j.model.Comment: one comment with its author
// and the post it belongs to, filled by weibo4j.Store.
package weibo4j.model;

import java.util.Date;

public class Comment {
	private long id;
	private String text;
	private String source;
	private Date createdAt;
	private User user;
	private Status status;

	public Comment(long id, String text, String source, Date createdAt,
			User user, Status status) {
		this.id = id;
		this.text = text;
		this.source = source;
		this.createdAt = createdAt;
		this.user = user;
		this.status = status;
	}

	public long getId() {
		return id;
	}

	public String getText() {
		return text;
	}

	public String getSource() {
		return source;
	}

	public Date getCreatedAt() {
		return createdAt;
	}

	public User getUser() {
		return user;
	}

	public Status getStatus() {
		return status;
	}
}
