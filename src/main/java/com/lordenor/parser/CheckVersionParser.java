/*
 * Turns an XML version-check response into a VersionBean with version, description, url, size and
 * update_mode strings. parse feeds the string's bytes to a SAX parser driving the inner handler.
 * The handler creates the bean in the outer mVersionBean field at document start and sets one
 * property each time a matching element ends; parse returns that field. Failures are logged and
 * rethrown as ParseException.
 */
package com.lordenor.parser;

import android.content.Context;

import com.lordenor.data.VersionBean;
import com.lordenor.util.Logger;

import java.io.ByteArrayInputStream;
import java.io.IOException;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * 版本检测解析类
 * 
 */
public class CheckVersionParser implements IParser {

	/**
	 * Set by the handler's startDocument and returned by parse.
	 */
	private VersionBean mVersionBean;

	@Override
	public Object parse(String data, Context context) throws ParseException {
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
			if (is != null) {
				try {
					is.close();
				} catch (IOException e) {
					Logger.d("", e);
					throw new ParseException("", e);
				}
			}
		}
		// This line is reached only when no exception was thrown, so startDocument has created the
		// bean.
		return mVersionBean;
	}

	public class XmlContentHandler extends DefaultHandler {

		private StringBuilder mCurrentText = null;

		@Override
		public void startDocument() throws SAXException {
			mVersionBean = new VersionBean();
			Logger.d("start");
		}

		@Override
		public void characters(char[] ch, int start, int length)
				throws SAXException {
			mCurrentText.append(ch, start, length);
		}

		@Override
		public void startElement(String namespaceURI, String localName,
				String qName, Attributes atts) throws SAXException {
			if (localName.equals("ebnews")) {
			}
			// Each element gets a fresh buffer, so each end tag reads only the text since the
			// latest start tag.
			mCurrentText = new StringBuilder();
		}

		@Override
		public void endElement(String uri, String localName, String name)
				throws SAXException {
			// Matching uses the tag name alone with no parent check, so if a name appears more
			// than once the last occurrence wins; tags not listed are ignored.
			if (localName.equals("version")) {
				mVersionBean.setVersion(mCurrentText.toString());
			} else if (localName.equals("description")) {
				mVersionBean.setDescription(mCurrentText.toString());
			} else if (localName.equals("url")) {
				mVersionBean.setUrl(mCurrentText.toString());
			} else if (localName.equals("size")) {
				mVersionBean.setSize(mCurrentText.toString());
			} else if (localName.equals("update_mode")) {
				mVersionBean.setUpdate_mode(mCurrentText.toString());
			} else if (localName.equals("ebnews")) {
			}
		}
	}

}
