/*
 * Every start tag clears the text buffer and characters appends to it, so at an end tag the buffer
 * holds that element's text. End tags of id, name and enname write into the channel started last,
 * and a channel end tag appends that channel to the list that root created.
 */
package com.calravel.vguo.xml.handler;

import com.calravel.vguo.xml.model.BaseChannel;

import java.util.ArrayList;
import java.util.List;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * Builds the channel list from a SAX stream: root starts the list, each channel element adds one
 * BaseChannel with its id, name and enname.
 */
public class BaseChannelHandler extends DefaultHandler {

	private List<BaseChannel> channels;
	private BaseChannel channel;
	private StringBuffer buffer = new StringBuffer();

	@Override
	public void startElement(String namespaceURI, String localName, String qName, Attributes atts) throws SAXException {
		buffer.setLength(0);
		// Matching is on localName, which a SAX parser fills in only when it is namespace-aware.
		if (localName.equals("root")) {
			channels = new ArrayList<BaseChannel>();
		} else if (localName.equals("channel")) {
			channel = new BaseChannel();
		}
	}

	@Override
	public void endElement(String uri, String localName, String qName) throws SAXException {
		if (localName.equals("channel")) {
			channels.add(channel);
		} else if (localName.equals("id")) {
			// An empty id becomes 0; any other text that isn't a plain integer, including padding
			// spaces, throws NumberFormatException out of the parse.
			channel.id = Integer.parseInt(buffer.toString().length()==0 ? "0" : buffer.toString());
		} else if (localName.equals("name")) {
			channel.name = buffer.toString();
		} else if (localName.equals("enname")) {
			channel.enname = buffer.toString();
		}
	}

	@Override
	public void characters(char ch[], int start, int length) {
		this.buffer.append(ch, start, length);
	}

	/**
	 * Null until a root element has been seen.
	 */
	public List<BaseChannel> retrieve() {
		return channels;
	}

}
