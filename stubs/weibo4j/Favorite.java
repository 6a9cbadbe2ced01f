// Stand-in for the microblog client library's weibo4j.Favorite (the API server cannot be
// reached here): the called members, answered by the in-process weibo4j.Store.
package weibo4j;

import java.util.List;

import weibo4j.model.Favorites;
import weibo4j.model.Paging;
import weibo4j.model.WeiboException;

public class Favorite {

	/** The signed-in user's favourites, newest first, paged by page and count. */
	public List<Favorites> getFavorites(Paging page) throws WeiboException {
		return Store.api().favorites(page);
	}

	/** Error 20704 when the post is already a favourite. */
	public Favorites createFavorites(String id) throws WeiboException {
		return Store.api().createFavorite(id);
	}
}
