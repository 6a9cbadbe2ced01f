// Stand-in for the microblog client library's weibo4j.model.PostParameter: one name/value pair
// of a request (the app's own HTTP helper builds its query strings from these).
package weibo4j.model;

public class PostParameter {
	private String name;
	private String value;

	public PostParameter(String name, String value) {
		this.name = name;
		this.value = value;
	}

	public PostParameter(String name, int value) {
		this(name, String.valueOf(value));
	}

	public String getName() {
		return name;
	}

	public String getValue() {
		return value;
	}
}
