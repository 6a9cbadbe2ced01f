/*
 * Builds a Version from an update-check document using a SAX parse. The response element creates
 * the Version. An img element's attributes set the four news image sizes, and the listed leaf
 * elements are stored verbatim as strings. The response element must open before img or any listed
 * end tag, because every assignment writes into that Version.
 */
package com.calravel.vguo.xml.handler;

import com.calravel.vguo.xml.model.Version;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class VersionHandler extends DefaultHandler {
	
	private Version version;
	private StringBuffer buffer = new StringBuffer();
	
	@Override
    public void startElement(String namespaceURI, String localName, String qName, Attributes atts) throws SAXException {
		
        // Clearing here keeps only the current leaf element's text for endElement.
        buffer.setLength(0);
        if (localName.equals("response")) {
		      version = new Version();
		}        
        // Attributes are matched by local name and unknown ones are ignored. A missing attribute
        // leaves Version's default, e.g. 690 for the big width. There is no empty-text fallback
        // here, so an empty or non-numeric value makes parseInt throw NumberFormatException.
        if(localName.equals("img")) {//图片大小
        	for (int i = 0; i < atts.getLength(); i++) {
            	if (atts.getLocalName(i).equals("big_lenth")) {
            		version.news_big_width = Integer.parseInt(atts.getValue(i));
            	} else if (atts.getLocalName(i).equals("big_height")) {
            		version.news_big_height = Integer.parseInt(atts.getValue(i));
            	} else if(atts.getLocalName(i).equals("small_lenth")) {
            		version.news_small_width = Integer.parseInt(atts.getValue(i));
            	} else if (atts.getLocalName(i).equals("small_height")) {
            		version.news_small_height = Integer.parseInt(atts.getValue(i));
            	}
            }
			return;
		}
    }
	
	@Override
	public void endElement(String uri, String localName, String qName) throws SAXException {
		
		// Values are stored exactly as received, without trimming or parsing.
		if (localName.equals("update")) {
			version.update = buffer.toString();
		} else if (localName.equals("in_version")) {
			version.in_version = buffer.toString();
		} else if (localName.equals("dis_version")) {
			version.dis_version = buffer.toString();
		} else if (localName.equals("release")) {
			version.release = buffer.toString();
		} else if (localName.equals("desc")) {
			version.desc = buffer.toString();
		} else if (localName.equals("update_note")) {
			version.update_note = buffer.toString();
		} else if (localName.equals("download")) {
			version.download = buffer.toString();
		} else if (localName.equals("hot_index")) {
			version.hot_index = buffer.toString();
		} else if (localName.equals("hot_title")) {
			version.hot_title = buffer.toString();
		} else if (localName.equals("hot_context")) {
			version.hot_context = buffer.toString();
		} else if (localName.equals("hot_time")) {
			version.hot_time = buffer.toString();
		} else if (localName.equals("slip")) {
			version.slip = buffer.toString();
		}
	}
	
	@Override
    public void characters(char ch[], int start, int length) {
        this.buffer.append(ch, start, length);
    }
	
	/**
	 * This is null if no response element was parsed.
	 */
	public Version retrieveVersion() {
        return version;
    }

}
