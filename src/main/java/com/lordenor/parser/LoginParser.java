/*
 * Reads a login response XML into a LoginBean in one SAX pass. The inner handler writes into the
 * outer mLoginEntry, which startDocument replaces on each parse. parse then logs and returns it,
 * and wraps checked failures in ParseException the same way HeadlineListParser does.
 */
package com.lordenor.parser;

import android.content.Context;

import com.lordenor.data.LoginBean;
import com.lordenor.util.Logger;

import java.io.ByteArrayInputStream;
import java.io.IOException;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class LoginParser implements IParser {
	private LoginBean mLoginEntry;

	@Override
	public Object parse(String data,Context context) throws ParseException {
		byte[] xml = data.getBytes();
		ByteArrayInputStream is = new ByteArrayInputStream(xml);
		SAXParserFactory spf = SAXParserFactory.newInstance();
		try {
			SAXParser saxParser = spf.newSAXParser();
			XmlContentHandler handler = new XmlContentHandler();

			saxParser.parse(is, handler);

		} catch (ParserConfigurationException e) {
			Logger.d("", e);
			throw new ParseException("", e);
		} catch (SAXException e) {
			Logger.d("", e);
			throw new ParseException("", e);
		} catch (IOException e) {
			Logger.d("", e);
			throw new ParseException("", e);
		} finally {
			if (null != is) {
				try {
					is.close();
				} catch (IOException e) {
					Logger.d("", e);
					throw new ParseException("", e);
				}
			}
		}
		// mLoginEntry is non-null here, because startDocument runs before the SAX parse returns
		// normally.
		Logger.d(mLoginEntry.toString() + "uid:" + mLoginEntry.getUid() + ",name:" + mLoginEntry.getUsername() + ",avastar:"
				+ mLoginEntry.getAvatar());
		return mLoginEntry;
	}

	public class XmlContentHandler extends DefaultHandler {
		private StringBuilder mCurrentText = null;

		public void startDocument() throws SAXException {

			mLoginEntry = new LoginBean();
			Logger.d("start");
		}

		public void startElement(String namespaceURI, String localName, String qName, Attributes atts) throws SAXException {

			// Reset on every start tag, so at an end tag the buffer holds the element's own text
			// when it is a leaf.
			mCurrentText = new StringBuilder();
		}

		public void characters(char[] ch, int start, int length) throws SAXException {
			mCurrentText.append(ch, start, length);
		}

		public void endElement(String uri, String localName, String name) throws SAXException {
		    // Tags are matched by name at any depth, and missing tags leave their bean field
		    // unset. showname fills the username, and a repeated tag keeps its last value.
		    if ("uid".equals(localName)) {
				mLoginEntry.setUid(mCurrentText.toString());
			} else if ("showname".equals(localName)) {
				mLoginEntry.setUsername(mCurrentText.toString());
			} else if ("avatar".equals(localName)) {
				mLoginEntry.setAvatar(mCurrentText.toString());
			} else if("code".equals(localName)) {
				mLoginEntry.setCode(mCurrentText.toString());
			} else if("msg".equals(localName)) {
				mLoginEntry.setMsg(mCurrentText.toString());
			}
		}
	}
}
