// Stand-in for the microblog client library's weibo4j.model.Paging (the API server cannot be
// reached here); only the constructors and setters the app calls, read by weibo4j.Store.
package weibo4j.model;

/**
 * Page number, page size, since_id (only newer ids) and max_id (ids up to and including it).
 * A zero or negative value means "not set".
 */
public class Paging {
	private int page = 1;
	private int count = 0;
	private long sinceId = 0;
	private long maxId = 0;

	public Paging(int page, int count) {
		this.page = page;
		this.count = count;
	}

	public Paging(int page, long sinceId) {
		this.page = page;
		this.sinceId = sinceId;
	}

	public Paging(long sinceId) {
		this.sinceId = sinceId;
	}

	public void setSinceId(long sinceId) {
		this.sinceId = sinceId;
	}

	public void setMaxId(long maxId) {
		this.maxId = maxId;
	}

	public int getPage() {
		return page;
	}

	public int getCount() {
		return count;
	}

	public long getSinceId() {
		return sinceId;
	}

	public long getMaxId() {
		return maxId;
	}
}
