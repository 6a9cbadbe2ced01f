// Stand-in for the microblog client library's weibo4j.model.WeiboException: an API error with
// the API's error code (e.g. 20704 when a post is already a favourite).
package weibo4j.model;

public class WeiboException extends Exception {
	private static final long serialVersionUID = 1L;
	private int errorCode = -1;

	public WeiboException(String msg, int errorCode) {
		super(msg + " (" + errorCode + ")");
		this.errorCode = errorCode;
	}

	public int getErrorCode() {
		return errorCode;
	}
}
