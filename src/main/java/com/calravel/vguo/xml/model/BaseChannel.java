/*
 * Serializable base fields of a channel; ColumnsHandler sets id and name.
 */
package com.calravel.vguo.xml.model;

import java.io.Serializable;

public class BaseChannel implements Serializable {
	
	public int id; //ID
	public String name; //名称
	public String enname; //英文名称
}
