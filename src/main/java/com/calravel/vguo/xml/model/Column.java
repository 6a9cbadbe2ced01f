/*
 * A column with one page of contents, built by ContentsHandler.
 */
package com.calravel.vguo.xml.model;

import java.util.List;

public class Column extends BaseColumn {
	
	public List<Content> contents;
	public int totalResult;
	public int pageno;
}
