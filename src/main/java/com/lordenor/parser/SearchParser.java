/*
 * Parses a search-result XML document into an ArrayList of SearchEntry, one entry per <article>
 * element. parse passes the string's bytes to a SAX parser with external entities turned off. The
 * inner handler creates the list in startDocument as the outer field mSearchEntries and fills a
 * new SearchEntry between each <article> and </article>; parse then returns the list. Parser, SAX
 * and I/O failures are logged and rethrown as ParseException.
 */
package com.lordenor.parser;

import android.content.Context;

import com.lordenor.data.SearchEntry;
import com.lordenor.util.Logger;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.util.ArrayList;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class SearchParser implements IParser {

	/**
	 * Replaced by the handler at the start of every document, so each parse call returns a new
	 * list. A document with no <article> yields an empty list.
	 */
	private ArrayList<SearchEntry> mSearchEntries;

	@Override
	public Object parse(String data, Context context) throws ParseException {
		// The bytes use the platform default charset, while the parser decodes them by the
		// declared XML encoding, or by UTF-8 when none is declared.
		byte[] xml = data.getBytes();
		ByteArrayInputStream is = new ByteArrayInputStream(xml);

		SAXParserFactory spf = SAXParserFactory.newInstance();
		SAXParser saxParser = null;

		try {
			// 不解析外部实体
			spf.setFeature("http://xml.org/sax/features/external-general-entities", false);
			spf.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			saxParser = spf.newSAXParser();
			XmlContentHandler handler = new XmlContentHandler(context);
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
		return mSearchEntries;
	}

	public class XmlContentHandler extends DefaultHandler {

		private StringBuilder mCurrentText = null;

		private SearchEntry mSearchEntry = null;

		private Context mContext;

		public XmlContentHandler() {
		}

		public XmlContentHandler(Context context) {
			mContext = context;
		}

		@Override
		public void startDocument() throws SAXException {
			mSearchEntries = new ArrayList<SearchEntry>();
		}

		@Override
		public void startElement(String namespaceURI, String localName, String qName, Attributes atts) throws SAXException {
			if (localName.equals("article")) {
				// Creates a new entry for each <article>. The closing tags of id, title and
				// pubtime then fill this entry, and </article> appends it to mSearchEntries.
				mSearchEntry = new SearchEntry();
			}
			mCurrentText = new StringBuilder();
		}

		@Override
		public void characters(char[] ch, int start, int length) throws SAXException {
			// Text accumulates into the buffer created at the latest opening tag, so a leaf
			// element's closing tag sees exactly its own text.
			mCurrentText.append(ch, start, length);
		}

		@Override
		public void endElement(String uri, String localName, String name) throws SAXException {

			// Integer.valueOf throws NumberFormatException on empty or non-numeric id text. None
			// of parse's catch blocks catch it, so it leaves parse unwrapped.
			if ("id".equals(localName)) {
				mSearchEntry.setId(Integer.valueOf((mCurrentText.toString())));
			} else if ("title".equals(localName)) {
				mSearchEntry.setTitle(mCurrentText.toString());
			} else if ("pubtime".equals(localName)) {
				mSearchEntry.setPubtime(mCurrentText.toString());
			} else if ("article".equals(localName)) {
				mSearchEntries.add(mSearchEntry);
			}
		}
	}
}
