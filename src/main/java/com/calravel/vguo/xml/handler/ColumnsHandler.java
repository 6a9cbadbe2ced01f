/*
 * Builds a Channel from a channel document using a SAX parse. The root element creates the Channel
 * and its empty column list, and each column element creates a BaseColumn. The text of leaf
 * elements is stored into the field that matches the element's name. A root element must open
 * before any column closes, and id, name, pic, color, date, shape and last_content are expected
 * inside a column. Call retrieve once parsing ends.
 */
package com.calravel.vguo.xml.handler;

import com.calravel.vguo.util.DateUtil;
import com.calravel.vguo.xml.model.BaseColumn;
import com.calravel.vguo.xml.model.Channel;

import java.util.ArrayList;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class ColumnsHandler extends DefaultHandler {
	
	private Channel channel;
	private BaseColumn column;
	private ArrayList<BaseColumn> columns;
	/**
	 * Holds the text of the current element; the parser may deliver it in several chunks, so
	 * characters appends and only startElement clears it.
	 */
	private StringBuffer buffer = new StringBuffer();
	
	@Override
    public void startElement(String namespaceURI, String localName, String qName, Attributes atts) throws SAXException {
		
        // Clearing at every start tag means that, at an end tag, the buffer holds only the text
        // since the last opening tag, which is a leaf element's content.
        buffer.setLength(0);
        if (localName.equals("root")) {
		      channel = new Channel();
		      channel.columns = new ArrayList<BaseColumn>();
		} else if (localName.equals("column")) {
			column = new BaseColumn();
		}        
    }
	
	@Override
	public void endElement(String uri, String localName, String qName) throws SAXException {
		
		if (localName.equals("column")) {
			// The column is added on its closing tag, after its child elements have filled it.
			channel.columns.add(column);
		} else if (localName.equals("channelid")) {
			// Empty text becomes 0, so <channelid></channelid> gives id 0, while non-digit text
			// makes parseInt throw NumberFormatException.
			channel.id = Integer.parseInt(buffer.toString().length()==0 ? "0" : buffer.toString());
		} else if (localName.equals("channelname")) {
			channel.name = buffer.toString();
		} else if (localName.equals("id")) {
			column.id = Integer.parseInt(buffer.toString().length()==0 ? "0" : buffer.toString());
		} else if (localName.equals("name")) {
			column.name = buffer.toString();
		} else if (localName.equals("pic")) {
			column.pic = buffer.toString();
		} else if (localName.equals("color")) {
			column.color = buffer.toString();
		} else if (localName.equals("date")) {
			column.sendDate = DateUtil.str2Date(buffer.toString());
		} else if (localName.equals("shape")) {
			column.shape = Integer.parseInt(buffer.toString().length()==0 ? "0" : buffer.toString());
		} else if (localName.equals("last_content")) {
			column.lastContent = buffer.toString();
		}
	}
	
	@Override
    public void characters(char ch[], int start, int length) {
        this.buffer.append(ch, start, length);
    }
	
	/**
	 * This is null if no root element was parsed.
	 */
	public Channel retrieve() {
        return channel;
    }

}
