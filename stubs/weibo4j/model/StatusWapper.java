// Stand-in for the microblog client library's weibo4j.model.StatusWapper: one page of posts.
package weibo4j.model;

import java.util.List;

public class StatusWapper {
	private List<Status> statuses;

	public StatusWapper(List<Status> statuses) {
		this.statuses = statuses;
	}

	public List<Status> getStatuses() {
		return statuses;
	}
}
