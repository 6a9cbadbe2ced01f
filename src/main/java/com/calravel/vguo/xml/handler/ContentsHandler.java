/*
 * Builds a Column holding one page of Content entries from a SAX parse. The root element creates
 * the Column, and each arc element creates a Content that is appended when the arc closes. The
 * columnid, columnname, totalresult and pageno elements fill the Column. Other leaf elements fill
 * the current Content, and elements prefixed re_ fill a nested retweeted Content. Text gathers in
 * the buffer between a start tag and its end tag, and retrieve returns the result after parsing.
 */
package com.calravel.vguo.xml.handler;

import com.calravel.vguo.util.DateUtil;
import com.calravel.vguo.xml.model.Column;
import com.calravel.vguo.xml.model.Content;

import java.util.ArrayList;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class ContentsHandler extends DefaultHandler {
	
	private Column column;
	private Content content;
	private ArrayList<Content> contents;
	private StringBuffer buffer = new StringBuffer();
	
	@Override
    public void startElement(String namespaceURI, String localName, String qName, Attributes atts) throws SAXException {
		
        // Reset at each start tag so that an end tag sees only its own leaf text.
        buffer.setLength(0);
        if (localName.equals("root")) {
        	column = new Column();
        	column.contents = new ArrayList<Content>();
		} else if (localName.equals("arc")) {
			// A fresh Content for every arc keeps entries from sharing fields; any field the arc
			// lacks keeps its default, such as latitude -1.
			content = new Content();
		}        
    }
	
	@Override
	public void endElement(String uri, String localName, String qName) throws SAXException {
		
		if (localName.equals("arc")) {
			column.contents.add(content);
		} else if (localName.equals("columnid")) {
			// Empty text maps to 0, as for totalresult, pageno, is_top and re_hide; text that is
			// not a number makes parseInt throw NumberFormatException.
			column.id = Integer.parseInt(buffer.toString().length()==0 ? "0" : buffer.toString());
		} else if (localName.equals("columnname")) {
			column.name = buffer.toString();
		} else if (localName.equals("totalresult")) {
			column.totalResult = Integer.parseInt(buffer.toString().length()==0 ? "0" : buffer.toString());
		} else if (localName.equals("pageno")) {
			column.pageno = Integer.parseInt(buffer.toString().length()==0 ? "0" : buffer.toString());
		} else if (localName.equals("id")) {
			// Unlike the column id, the entry id is kept as raw text and not parsed.
			content.id = buffer.toString();
		} else if (localName.equals("is_top")) {
			content.is_top = Integer.parseInt(buffer.toString().length()==0 ? "0" : buffer.toString());
		} else if (localName.equals("re_hide")) {
			content.re_hide = Integer.parseInt(buffer.toString().length()==0 ? "0" : buffer.toString());
		} else if (localName.equals("title")) {
			content.text = buffer.toString();
		} else if (localName.equals("wb_time")) {
			content.createdAt = DateUtil.str2Date(buffer.toString());
		} else if (localName.equals("user_avatar")) {
			content.user_avatar = buffer.toString();
		} else if (localName.equals("user_name")) {
			content.user_name = buffer.toString();
		} else if (localName.equals("wb_image")) {
			content.bmiddle_pic = buffer.toString();
		} else if (localName.equals("wb_source")) {
			content.source = buffer.toString();
		} else if (localName.equals("wb_reposts_count")) {
			// With empty text the count is left unchanged, which is 0 for a new Content, so the
			// result matches the "0" fallback used elsewhere.
			if(buffer.toString().length()>0)
				content.repostsCount = Integer.parseInt(buffer.toString());
		} else if (localName.equals("wb_comments_count")) {
			if(buffer.toString().length()>0)
				content.commentsCount = Integer.parseInt(buffer.toString());
		}  else if (localName.equals("re_user_avatar")) {
			// Whichever re_ element comes first creates the nested Content, and later re_ elements
			// in the same arc fill that same object. An arc with no re_ elements keeps
			// retweeted_status null.
			if(content.retweeted_status==null)
				content.retweeted_status = new Content();
			content.retweeted_status.user_avatar = buffer.toString();
		} else if (localName.equals("re_user_name")) {
			if(content.retweeted_status==null)
				content.retweeted_status = new Content();
			content.retweeted_status.user_name = buffer.toString();
		} else if (localName.equals("re_wb_text")) {
			if(content.retweeted_status==null)
				content.retweeted_status = new Content();
			content.retweeted_status.text = buffer.toString();
		} else if (localName.equals("re_wb_image")) {
			if(content.retweeted_status==null)
				content.retweeted_status = new Content();
			content.retweeted_status.bmiddle_pic = buffer.toString();
		} 
	}
	
	@Override
    public void characters(char ch[], int start, int length) {
        this.buffer.append(ch, start, length);
    }
	
	/**
	 * This is null if no root element was parsed.
	 */
	public Column retrieve() {
        return column;
    }
	
}
