// Stand-in for the microblog client library's weibo4j.Comments (the API server cannot be
// reached here): the called members, answered by the in-process weibo4j.Store.
package weibo4j;

import weibo4j.model.Comment;
import weibo4j.model.CommentWapper;
import weibo4j.model.Paging;
import weibo4j.model.WeiboException;

public class Comments {

	/** Comments on post id, newest first. */
	public CommentWapper getCommentById(String id, Paging page,
			Integer filter_by_author) throws WeiboException {
		// The filter arguments of these calls are ignored here, whereas the library sends them to
		// the server to narrow the list.
		return new CommentWapper(Store.api().commentsOf(id, page));
	}

	/** Comments written by the signed-in user. */
	public CommentWapper getCommentByMe(Paging page, Integer filter_by_source)
			throws WeiboException {
		return new CommentWapper(Store.api().commentsByMe(page));
	}

	/** Comments by others on the signed-in user's posts. */
	public CommentWapper getCommentToMe(Paging page, Integer filter_by_source,
			Integer filter_by_author) throws WeiboException {
		return new CommentWapper(Store.api().commentsToMe(page));
	}

	public Comment createComment(String comment, String id)
			throws WeiboException {
		return Store.api().createComment(comment, id);
	}
}
