// Stand-in for the microblog client library's weibo4j.model.Favorites: one favourite post, with
// the total number of favourites of the signed-in user.
package weibo4j.model;

public class Favorites {
	private Status status;
	private int favoritesTotalNumber;

	public Favorites(Status status, int favoritesTotalNumber) {
		this.status = status;
		this.favoritesTotalNumber = favoritesTotalNumber;
	}

	public Status getStatus() {
		return status;
	}

	public int getFavoritesTotalNumber() {
		return favoritesTotalNumber;
	}
}
