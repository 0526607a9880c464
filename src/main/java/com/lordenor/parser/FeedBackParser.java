/*
 * Parses a feedback response XML string into an ErrorInfo holding a numeric code and a message,
 * taken from the code and msg elements. The inner handler creates the ErrorInfo in startDocument,
 * and parse returns it after the SAX run.
 */
package com.lordenor.parser;

import android.content.Context;

import com.lordenor.http.ErrorInfo;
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
 * 反馈   解析
 * 
 */
public class FeedBackParser implements IParser {


	/**
	 * Set in startDocument and returned by parse; it is replaced on every call.
	 */
	private ErrorInfo mErrorInfo;

	@Override
	public Object parse(String data, Context context) throws ParseException {

		byte[] xml = data.getBytes();

		ByteArrayInputStream is = new ByteArrayInputStream(xml);
		SAXParserFactory spf = SAXParserFactory.newInstance();
		try {
			SAXParser saxParser = spf.newSAXParser();
			// This handler needs no Context, so the implicit no-argument constructor is used.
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
			if (is != null)
				try {
					is.close();
				} catch (IOException e) {
					Logger.d("", e);
					throw new ParseException("", e);
				}
		}
		return mErrorInfo;
	}

	public class XmlContentHandler extends DefaultHandler {

		private StringBuilder mCurrentText = null;

		@Override
		public void startDocument() throws SAXException {
			mErrorInfo = new ErrorInfo();
			Logger.d("start");
		}

		@Override
		public void characters(char[] ch, int start, int length) throws SAXException {
			// Appends because SAX may split one element's text over several calls.
			mCurrentText.append(ch, start, length);
		}
		
		@Override
		public void startElement(String namespaceURI, String localName, String qName, Attributes atts) throws SAXException {
			if (localName.equals("ebnews")) {
			}
			// A fresh buffer for each start tag leaves only a leaf's own text at its end tag.
			mCurrentText = new StringBuilder();
		}

		@Override
		public void endElement(String uri, String localName, String name) throws SAXException {

			// Empty or non-numeric code text makes Integer.valueOf throw NumberFormatException,
			// which parse does not catch. Elements other than code and msg change nothing.
			if (localName.equals("code"))
				mErrorInfo.setErrorCode(Integer.valueOf(mCurrentText.toString()));
			else if (localName.equals("msg"))
				mErrorInfo.setErrorMsg(mCurrentText.toString());
			else if (localName.equals("ebnews")){
			}
		}

	}
}
