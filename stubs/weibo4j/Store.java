// Stand-in for the microblog API server that the weibo4j client library talks to (it cannot be
// reached here): an in-process store of users, posts, comments, favourites and follows, seeded
// from store.txt beside this file (dates relative to now) and changed by the calls. It answers
// as the signed-in user of the seed. Paging works as the API's: lists are newest first, since_id
// keeps ids above it, max_id keeps ids up to and including it, then page/count cut the page;
// user lists page by cursor (10 a page, next cursor 0 when no more).
package weibo4j;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import weibo4j.model.Comment;
import weibo4j.model.Favorites;
import weibo4j.model.Paging;
import weibo4j.model.Source;
import weibo4j.model.Status;
import weibo4j.model.User;
import weibo4j.model.UserWapper;
import weibo4j.model.WeiboException;

public class Store {
	private static final String PIC_URL = "http://203.0.113.10/pic/";
	private static final int DEFAULT_COUNT = 20;
	private static final int CURSOR_COUNT = 10;
	private static final int MAX_TEXT = 140;

	private static Store instance;
	private static boolean unreachable;

	private static class Item {
		long id;
	}

	private static class UserRec {
		String id, pic, name, gender, location, description;
		boolean verified;
	}

	private static class PostRec extends Item {
		String uid, source, text, pic;
		long time, retweetId;
	}

	private static class CommentRec extends Item {
		long statusId, time;
		String uid, source, text;
	}

	private String me;
	private String token;
	private Map<String, UserRec> users = new LinkedHashMap<String, UserRec>();
	/** Follows as {follower, followed}, newest first. */
	private List<String[]> follows = new ArrayList<String[]>();
	/** Newest first (highest id first). */
	private List<PostRec> posts = new ArrayList<PostRec>();
	private List<CommentRec> comments = new ArrayList<CommentRec>();
	/** The signed-in user's favourites, newest first; id is the post id. */
	private List<Item> favs = new ArrayList<Item>();

	public static synchronized Store get() {
		if (instance == null) {
			instance = new Store();
			instance.load();
		}
		return instance;
	}

	/** Drops all changes: the next call to get() starts again from the seed file. */
	public static synchronized void reset() {
		instance = null;
		unreachable = false;
	}

	/**
	 * While set, every API call fails as the client library's calls do when the server can't be
	 * reached (a network error); reset() clears it.
	 */
	public static synchronized void setUnreachable(boolean value) {
		unreachable = value;
	}

	/** The store as an API call reaches it. */
	static synchronized Store api() throws WeiboException {
		if (unreachable) {
			throw new WeiboException("Unable to reach the API server", -1);
		}
		return get();
	}

	public synchronized String getSignedInUid() {
		return me;
	}

	public synchronized String getToken() {
		return token;
	}

	private void load() {
		long now = System.currentTimeMillis();
		InputStream in = Store.class.getResourceAsStream("store.txt");
		if (in == null) {
			throw new IllegalStateException("weibo4j/store.txt not on the class path");
		}
		try {
			BufferedReader r = new BufferedReader(new InputStreamReader(in, "UTF-8"));
			String line;
			while ((line = r.readLine()) != null) {
				if (line.length() == 0 || line.startsWith("#")) {
					continue;
				}
				String[] f = line.split("\\|", -1);
				if ("me".equals(f[0])) {
					me = f[1];
					token = f[2];
				} else if ("user".equals(f[0])) {
					UserRec u = new UserRec();
					u.id = f[1];
					u.pic = f[2];
					u.name = f[3];
					u.gender = f[4];
					u.location = f[5];
					u.verified = "1".equals(f[6]);
					u.description = f[7];
					users.put(u.id, u);
				} else if ("follow".equals(f[0])) {
					follows.add(0, new String[] { f[1], f[2] });
				} else if ("status".equals(f[0])) {
					PostRec p = new PostRec();
					p.id = Long.parseLong(f[1]);
					p.uid = f[2];
					p.time = now - Long.parseLong(f[3]) * 60000L;
					p.source = f[4];
					p.text = f[5];
					p.retweetId = f[6].length() == 0 ? 0 : Long.parseLong(f[6]);
					p.pic = f[7];
					insertNewestFirst(posts, p);
				} else if ("comment".equals(f[0])) {
					CommentRec c = new CommentRec();
					c.id = Long.parseLong(f[1]);
					c.statusId = Long.parseLong(f[2]);
					c.uid = f[3];
					c.time = now - Long.parseLong(f[4]) * 60000L;
					c.source = f[5];
					c.text = f[6];
					insertNewestFirst(comments, c);
				} else if ("fav".equals(f[0])) {
					Item fav = new Item();
					fav.id = Long.parseLong(f[1]);
					favs.add(0, fav);
				}
			}
			r.close();
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
	}

	private static <T extends Item> void insertNewestFirst(List<T> list, T item) {
		int i = 0;
		while (i < list.size() && list.get(i).id > item.id) {
			i++;
		}
		list.add(i, item);
	}

	/** Applies since_id, max_id (inclusive), page and count to a newest-first list. */
	private static <T extends Item> List<T> page(List<T> list, Paging p) {
		int count = p == null || p.getCount() <= 0 ? DEFAULT_COUNT : p.getCount();
		int page = p == null || p.getPage() <= 0 ? 1 : p.getPage();
		List<T> hits = new ArrayList<T>();
		for (T t : list) {
			if (p != null && p.getSinceId() > 0 && t.id <= p.getSinceId()) {
				continue;
			}
			if (p != null && p.getMaxId() > 0 && t.id > p.getMaxId()) {
				continue;
			}
			hits.add(t);
		}
		int from = (page - 1) * count;
		if (from >= hits.size()) {
			return new ArrayList<T>();
		}
		return new ArrayList<T>(hits.subList(from, Math.min(from + count, hits.size())));
	}

	private boolean isFollowing(String from, String to) {
		for (String[] f : follows) {
			if (f[0].equals(from) && f[1].equals(to)) {
				return true;
			}
		}
		return false;
	}

	private UserRec userRec(String uid) throws WeiboException {
		UserRec u = uid == null ? null : users.get(uid);
		if (u == null) {
			throw new WeiboException("User does not exists!", 20003);
		}
		return u;
	}

	private PostRec postRec(String id) throws WeiboException {
		long pid;
		try {
			pid = Long.parseLong(id);
		} catch (NumberFormatException e) {
			throw new WeiboException("Target weibo does not exist!", 20101);
		}
		for (PostRec p : posts) {
			if (p.id == pid) {
				return p;
			}
		}
		throw new WeiboException("Target weibo does not exist!", 20101);
	}

	private static String checkText(String text, boolean mayBeBlank) throws WeiboException {
		String t = text == null ? "" : text.trim();
		if (t.length() == 0 && !mayBeBlank) {
			throw new WeiboException("Content is null!", 20008);
		}
		if (t.length() > MAX_TEXT) {
			throw new WeiboException("Text too long, please input text less than 140 characters!", 20012);
		}
		return t;
	}

	private User user(UserRec u, boolean withStatus) {
		int followers = 0, friends = 0, statuses = 0;
		for (String[] f : follows) {
			if (f[1].equals(u.id)) {
				followers++;
			}
			if (f[0].equals(u.id)) {
				friends++;
			}
		}
		PostRec latest = null;
		for (PostRec p : posts) {
			if (p.uid.equals(u.id)) {
				statuses++;
				if (latest == null) {
					latest = p;
				}
			}
		}
		// Only the signed-in user gets a favourites count here; the API reports each user's own
		// count.
		return new User(u.id, u.name, u.gender, u.location, u.description,
				PIC_URL + u.pic + ".png", u.verified, followers, friends, statuses,
				u.id.equals(me) ? favs.size() : 0, isFollowing(me, u.id),
				withStatus && latest != null ? status(latest, false) : null);
	}

	private Status status(PostRec p, boolean withUser) {
		int reposts = 0, commentCount = 0;
		for (PostRec q : posts) {
			if (q.retweetId == p.id) {
				reposts++;
			}
		}
		for (CommentRec c : comments) {
			if (c.statusId == p.id) {
				commentCount++;
			}
		}
		Status retweeted = null;
		if (p.retweetId > 0) {
			for (PostRec q : posts) {
				if (q.id == p.retweetId) {
					retweeted = status(q, true);
				}
			}
		}
		// Thumbnail, middle and original picture URLs are one and the same here, where the API
		// gives three sizes.
		String pic = p.pic.length() == 0 ? null : PIC_URL + p.pic + ".png";
		return new Status(String.valueOf(p.id), withUser ? user(users.get(p.uid), false) : null,
				new Date(p.time), p.text, new Source(p.source), pic, pic, pic, retweeted,
				reposts, commentCount);
	}

	private List<Status> statuses(List<PostRec> list) {
		List<Status> result = new ArrayList<Status>();
		for (PostRec p : list) {
			result.add(status(p, true));
		}
		return result;
	}

	private Comment comment(CommentRec c) {
		Status s = null;
		for (PostRec p : posts) {
			if (p.id == c.statusId) {
				s = status(p, true);
			}
		}
		return new Comment(c.id, c.text, c.source, new Date(c.time),
				user(users.get(c.uid), false), s);
	}

	private List<Comment> commentList(List<CommentRec> list) {
		List<Comment> result = new ArrayList<Comment>();
		for (CommentRec c : list) {
			result.add(comment(c));
		}
		return result;
	}

	private long nextId(List<? extends Item> list, long first) {
		return list.isEmpty() ? first : Math.max(first, list.get(0).id + 1);
	}

	// ---- timelines ----

	synchronized List<Status> friendsTimeline(Paging paging) {
		List<PostRec> list = new ArrayList<PostRec>();
		for (PostRec p : posts) {
			if (p.uid.equals(me) || isFollowing(me, p.uid)) {
				list.add(p);
			}
		}
		return statuses(page(list, paging));
	}

	synchronized List<Status> userTimeline(String uid, Paging paging) throws WeiboException {
		userRec(uid);
		List<PostRec> list = new ArrayList<PostRec>();
		for (PostRec p : posts) {
			if (p.uid.equals(uid)) {
				list.add(p);
			}
		}
		return statuses(page(list, paging));
	}

	synchronized List<Status> mentions(Paging paging) {
		String at = "@" + users.get(me).name;
		List<PostRec> list = new ArrayList<PostRec>();
		for (PostRec p : posts) {
			if (p.text.contains(at)) {
				list.add(p);
			}
		}
		return statuses(page(list, paging));
	}

	synchronized Status showStatus(String id) throws WeiboException {
		return status(postRec(id), true);
	}

	synchronized Status post(String text, String retweetId) throws WeiboException {
		PostRec p = new PostRec();
		if (retweetId != null) {
			PostRec original = postRec(retweetId);
			// A forward of a forward points at the original post, as the API does.
			p.retweetId = original.retweetId > 0 ? original.retweetId : original.id;
			p.text = checkText(text, true);
			if (p.text.length() == 0) {
				p.text = "转发微博";
			}
		} else {
			p.text = checkText(text, false);
		}
		p.id = nextId(posts, 3500000000000001L);
		p.uid = me;
		p.time = System.currentTimeMillis();
		// The source is fixed here, as it is for comments, whereas the API takes it from the app
		// that makes the call.
		p.source = "Android客户端";
		p.pic = "";
		posts.add(0, p);
		return status(p, true);
	}

	// ---- comments ----

	synchronized List<Comment> commentsOf(String statusId, Paging paging) throws WeiboException {
		PostRec p = postRec(statusId);
		List<CommentRec> list = new ArrayList<CommentRec>();
		for (CommentRec c : comments) {
			if (c.statusId == p.id) {
				list.add(c);
			}
		}
		return commentList(page(list, paging));
	}

	synchronized List<Comment> commentsByMe(Paging paging) {
		List<CommentRec> list = new ArrayList<CommentRec>();
		for (CommentRec c : comments) {
			if (c.uid.equals(me)) {
				list.add(c);
			}
		}
		return commentList(page(list, paging));
	}

	synchronized List<Comment> commentsToMe(Paging paging) {
		List<CommentRec> list = new ArrayList<CommentRec>();
		for (CommentRec c : comments) {
			if (c.uid.equals(me)) {
				continue;
			}
			for (PostRec p : posts) {
				if (p.id == c.statusId && p.uid.equals(me)) {
					list.add(c);
				}
			}
		}
		return commentList(page(list, paging));
	}

	synchronized Comment createComment(String text, String statusId) throws WeiboException {
		PostRec p = postRec(statusId);
		CommentRec c = new CommentRec();
		c.text = checkText(text, false);
		c.id = nextId(comments, 3600000000000001L);
		c.statusId = p.id;
		c.uid = me;
		c.time = System.currentTimeMillis();
		c.source = "Android客户端";
		comments.add(0, c);
		return comment(c);
	}

	// ---- favourites ----

	synchronized List<Favorites> favorites(Paging paging) {
		List<Favorites> result = new ArrayList<Favorites>();
		for (Item f : page(favs, paging)) {
			for (PostRec p : posts) {
				if (p.id == f.id) {
					result.add(new Favorites(status(p, true), favs.size()));
				}
			}
		}
		return result;
	}

	synchronized Favorites createFavorite(String statusId) throws WeiboException {
		PostRec p = postRec(statusId);
		for (Item f : favs) {
			if (f.id == p.id) {
				throw new WeiboException("Already favorited!", 20704);
			}
		}
		Item fav = new Item();
		fav.id = p.id;
		favs.add(0, fav);
		return new Favorites(status(p, true), favs.size());
	}

	// ---- users and follows ----

	synchronized User showUser(String uid) throws WeiboException {
		return user(userRec(uid), true);
	}

	synchronized User showUserByScreenName(String name) throws WeiboException {
		for (UserRec u : users.values()) {
			if (u.name.equals(name)) {
				return user(u, true);
			}
		}
		throw new WeiboException("User does not exists!", 20003);
	}

	synchronized User follow(String uid) throws WeiboException {
		UserRec u = userRec(uid);
		if (u.id.equals(me)) {
			throw new WeiboException("Can not follow yourself!", 20504);
		}
		if (isFollowing(me, u.id)) {
			throw new WeiboException("Already followed!", 20506);
		}
		follows.add(0, new String[] { me, u.id });
		return user(u, true);
	}

	synchronized User unfollow(String uid) throws WeiboException {
		UserRec u = userRec(uid);
		for (int i = 0; i < follows.size(); i++) {
			if (follows.get(i)[0].equals(me) && follows.get(i)[1].equals(u.id)) {
				follows.remove(i);
				return user(u, true);
			}
		}
		throw new WeiboException("Not followed!", 20522);
	}

	/** friends true: whom uid follows; false: who follows uid. Newest follow first. */
	synchronized UserWapper userPage(String uid, boolean friends, int cursor) throws WeiboException {
		userRec(uid);
		List<UserRec> all = new ArrayList<UserRec>();
		for (String[] f : follows) {
			if (f[friends ? 0 : 1].equals(uid)) {
				all.add(users.get(f[friends ? 1 : 0]));
			}
		}
		List<User> page = new ArrayList<User>();
		int from = Math.max(cursor, 0);
		int to = Math.min(from + CURSOR_COUNT, all.size());
		for (int i = from; i < to; i++) {
			page.add(user(all.get(i), true));
		}
		return new UserWapper(page, to < all.size() ? to : 0);
	}

	synchronized String[] friendIds(String uid) throws WeiboException {
		userRec(uid);
		List<String> ids = new ArrayList<String>();
		for (String[] f : follows) {
			if (f[0].equals(uid)) {
				ids.add(f[1]);
			}
		}
		return ids.toArray(new String[ids.size()]);
	}
}
