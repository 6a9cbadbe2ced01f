// Stand-in for the microblog client library's weibo4j.model.Source: the client a post was sent
// from.
package weibo4j.model;

import java.io.Serializable;

public class Source implements Serializable {
	private static final long serialVersionUID = 1L;
	private String name;

	/**
	 * The whole string becomes the name, while the library's constructor splits an HTML link into
	 * url, relationship and name.
	 */
	public Source(String name) {
		this.name = name;
	}

	public String getName() {
		return name;
	}
}
