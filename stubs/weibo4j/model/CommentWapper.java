// Stand-in for the microblog client library's weibo4j.model.CommentWapper: one page of comments.
package weibo4j.model;

import java.util.List;

public class CommentWapper {
	private List<Comment> comments;

	public CommentWapper(List<Comment> comments) {
		this.comments = comments;
	}

	public List<Comment> getComments() {
		return comments;
	}
}
