// Stand-in for the microblog client library's weibo4j.Friendships (the API server cannot be
// reached here): the called members, answered by the in-process weibo4j.Store.
package weibo4j;

import weibo4j.model.User;
import weibo4j.model.UserWapper;
import weibo4j.model.WeiboException;

public class Friendships {

	/** The signed-in user follows uid. */
	public User createFriendshipsById(String uid) throws WeiboException {
		return Store.api().follow(uid);
	}

	/** The signed-in user stops following uid. */
	public User destroyFriendshipsDestroyById(String uid) throws WeiboException {
		return Store.api().unfollow(uid);
	}

	/** Users that id follows, from cursor on. */
	public UserWapper getFriendsByID(String id, Integer cursor)
			throws WeiboException {
		return Store.api().userPage(id, true, cursor == null ? 0 : cursor);
	}

	/** Users that follow id, from cursor on. */
	public UserWapper getFollowersById(String id, Integer cursor)
			throws WeiboException {
		return Store.api().userPage(id, false, cursor == null ? 0 : cursor);
	}

	public String[] getFriendsIdsByUid(String uid) throws WeiboException {
		return Store.api().friendIds(uid);
	}
}
