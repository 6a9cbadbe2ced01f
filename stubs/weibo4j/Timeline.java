// Stand-in for the microblog client library's weibo4j.Timeline (the API server cannot be
// reached here): the called members, answered by the in-process weibo4j.Store.
package weibo4j;

import weibo4j.model.Paging;
import weibo4j.model.Status;
import weibo4j.model.StatusWapper;
import weibo4j.model.WeiboException;

public class Timeline {

	/** Posts of the signed-in user and of the users it follows, newest first. */
	public StatusWapper getFriendsTimeline(Integer baseAPP, Integer feature,
			Paging paging) throws WeiboException {
		// baseAPP, feature and the mention filters are ignored here; the library sends them so the
		// server filters by app, author, source or post type.
		return new StatusWapper(Store.api().friendsTimeline(paging));
	}

	public StatusWapper getUserTimelineByUid(String uid, Paging page,
			Integer base_app, Integer feature) throws WeiboException {
		return new StatusWapper(Store.api().userTimeline(uid, page));
	}

	/** Posts that mention the signed-in user. */
	public StatusWapper getMentions(Paging page, Integer filter_by_author,
			Integer filter_by_source, Integer filter_by_type)
			throws WeiboException {
		return new StatusWapper(Store.api().mentions(page));
	}

	public Status showStatus(String id) throws WeiboException {
		return Store.api().showStatus(id);
	}

	/** Posts a new post as the signed-in user. */
	public Status updateStatus(String status) throws WeiboException {
		return Store.api().post(status, null);
	}

	/** Forwards post id with the given text (blank gives the default forward text). */
	public Status repost(String id, String status) throws WeiboException {
		return Store.api().post(status, id);
	}
}
