/*
 * A channel with its column list, which ColumnsHandler creates at root.
 */
package com.calravel.vguo.xml.model;

import java.util.List;

public class Channel extends BaseChannel {
	
	public List<BaseColumn> columns;
	public int position;
}
