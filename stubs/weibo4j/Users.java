// Stand-in for the microblog client library's weibo4j.Users (the API server cannot be reached
// here): the called members, answered by the in-process weibo4j.Store.
package weibo4j;

import weibo4j.model.User;
import weibo4j.model.WeiboException;

public class Users {

	public User showUserById(String uid) throws WeiboException {
		return Store.api().showUser(uid);
	}

	public User showUserByScreenName(String screen_name) throws WeiboException {
		return Store.api().showUserByScreenName(screen_name);
	}
}
