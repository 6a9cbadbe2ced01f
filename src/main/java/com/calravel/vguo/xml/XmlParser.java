/*
 * Turns an XML reply string into model objects: it runs a SAX parse with one handler per reply
 * kind, then asks that handler for its result. Every parse method builds a fresh reader through
 * initializeReader, so no reader or handler state carries over between calls. Each method catches
 * any exception, prints it and returns null.
 */
package com.calravel.vguo.xml;

import android.util.Log;

import com.calravel.vguo.xml.handler.BaseChannelHandler;
import com.calravel.vguo.xml.handler.ColumnsHandler;
import com.calravel.vguo.xml.handler.ContentsHandler;
import com.calravel.vguo.xml.handler.VersionHandler;
import com.calravel.vguo.xml.model.BaseChannel;
import com.calravel.vguo.xml.model.Channel;
import com.calravel.vguo.xml.model.Column;
import com.calravel.vguo.xml.model.Version;

import java.io.StringReader;
import java.util.List;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;

public class XmlParser {

	/**
	 * Creates a namespace-aware SAX reader through the factory. If the first setFeature call
	 * throws, the second is never attempted.
	 */
	private XMLReader initializeReader() throws ParserConfigurationException, SAXException{
		SAXParserFactory factory = SAXParserFactory.newInstance();
		factory.setNamespaceAware(true);

		SAXParser parser = factory.newSAXParser();

		XMLReader xmlreader = parser.getXMLReader();

		// Do not resolve external entities; ignore parsers that do not support these features
		try {
			xmlreader.setFeature("http://xml.org/sax/features/external-general-entities", false);
			xmlreader.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
		} catch (SAXException e) {
		}

		return xmlreader;
	}


	/**
	 * retrieve() runs only after parse finishes without an exception, so a malformed reply yields
	 * null rather than a partial list.
	 */
	public List<BaseChannel> parseResponse4BaseChannel(String response) {
		List<BaseChannel> list = null;
		try {
			XMLReader xmlreader = initializeReader();
			BaseChannelHandler responseHandler = new BaseChannelHandler();
			xmlreader.setContentHandler(responseHandler);
			xmlreader.parse(new InputSource(new StringReader(response)));
			list = responseHandler.retrieve();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return list;
	}
	
	public Channel parseResponse4Columns(String response){
		Channel channel = null;
		try {
			// Logs the full reply at debug level before parsing, so it appears even when parsing
			// later fails.
			Log.d("Columns:", "Columns:\n" + response);
			XMLReader xmlreader = initializeReader();
			ColumnsHandler responseHandler = new ColumnsHandler();
			xmlreader.setContentHandler(responseHandler);
			xmlreader.parse(new InputSource(new StringReader(response)));
			channel = responseHandler.retrieve();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return channel;
	}
	
	/**
	 * Same flow with a ContentsHandler, returning the Column it builds.
	 */
	public Column parseResponse4Contents(String response){
		Column column = null;
		try {
			XMLReader xmlreader = initializeReader();
			ContentsHandler responseHandler = new ContentsHandler();
			xmlreader.setContentHandler(responseHandler);
			xmlreader.parse(new InputSource(new StringReader(response)));
			column = responseHandler.retrieve();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return column;
	}
	
	/**
	 * Same flow with a VersionHandler, whose result is read through retrieveVersion rather than
	 * retrieve.
	 */
	public Version parseResponse4Version(String response){
		Version version = null;
		try {
			XMLReader xmlreader = initializeReader();
			VersionHandler responseHandler = new VersionHandler();
			xmlreader.setContentHandler(responseHandler);
			xmlreader.parse(new InputSource(new StringReader(response)));
			version = responseHandler.retrieveVersion();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return version;
	}


}
