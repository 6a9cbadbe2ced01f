// Stand-in for the microblog client library's weibo4j.model.User: a user profile as the API
// returns it, filled by weibo4j.Store (counts and "following" as seen by the signed-in user).
package weibo4j.model;

import java.io.Serializable;
import java.net.MalformedURLException;
import java.net.URL;

public class User implements Serializable {
	private static final long serialVersionUID = 1L;
	private String id;
	private String screenName;
	private String gender;
	private String location;
	private String description;
	private String profileImageUrl;
	private boolean verified;
	private int followersCount;
	private int friendsCount;
	private int statusesCount;
	private int favouritesCount;
	private boolean following;
	private Status status;

	public User(String id, String screenName, String gender, String location,
			String description, String profileImageUrl, boolean verified,
			int followersCount, int friendsCount, int statusesCount,
			int favouritesCount, boolean following, Status status) {
		this.id = id;
		this.screenName = screenName;
		this.gender = gender;
		this.location = location;
		this.description = description;
		this.profileImageUrl = profileImageUrl;
		this.verified = verified;
		this.followersCount = followersCount;
		this.friendsCount = friendsCount;
		this.statusesCount = statusesCount;
		this.favouritesCount = favouritesCount;
		this.following = following;
		this.status = status;
	}

	public String getId() {
		return id;
	}

	/**
	 * Returns the screen name; the library's User keeps name and screenName as separate fields.
	 */
	public String getName() {
		return screenName;
	}

	public String getScreenName() {
		return screenName;
	}

	public String getGender() {
		return gender;
	}

	public String getLocation() {
		return location;
	}

	public String getDescription() {
		return description;
	}

	public URL getProfileImageURL() {
		try {
			return new URL(profileImageUrl);
		} catch (MalformedURLException e) {
			return null;
		}
	}

	/**
	 * Returns the same profile image string; the library's User fills avatarLarge from its own
	 * field.
	 */
	public String getAvatarLarge() {
		return profileImageUrl;
	}

	public boolean isVerified() {
		return verified;
	}

	public int getFollowersCount() {
		return followersCount;
	}

	public int getFriendsCount() {
		return friendsCount;
	}

	public int getStatusesCount() {
		return statusesCount;
	}

	public int getFavouritesCount() {
		return favouritesCount;
	}

	public boolean isFollowing() {
		return following;
	}

	/** The user's latest post (without its user), or null. */
	public Status getStatus() {
		return status;
	}
}
