/*
 * Serializable column summary; ColumnsHandler fills all seven fields from a column element's
 * children.
 */
package com.calravel.vguo.xml.model;

import java.io.Serializable;
import java.util.Date;

public class BaseColumn implements Serializable {
	
	public int id;
	public String name;
	public String pic;
	public String color; //栏目背景色
	public Date sendDate; //发送时间
	public int shape;
	public String lastContent;
}
