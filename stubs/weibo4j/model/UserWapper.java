// Stand-in for the microblog client library's weibo4j.model.UserWapper: one page of users and
// the cursor of the next page (0 when there is none).
package weibo4j.model;

import java.util.List;

public class UserWapper {
	private List<User> users;
	private long nextCursor;

	public UserWapper(List<User> users, long nextCursor) {
		this.users = users;
		this.nextCursor = nextCursor;
	}

	public List<User> getUsers() {
		return users;
	}

	public long getNextCursor() {
		return nextCursor;
	}
}
