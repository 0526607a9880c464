/*
 * Turns an XML collection response into an ArrayList of CollectEntry, one entry per collect
 * element, in document order. parse runs a SAX parser over the string's bytes with the inner
 * handler. The handler creates the list in the outer mCollectEntries field at document start and
 * starts a new entry at each collect start tag. It fills that entry from child elements and
 * appends it when collect closes; parse returns the list. Failures are logged and rethrown as
 * ParseException.
 */
package com.lordenor.parser;

import android.content.Context;

import com.lordenor.data.CollectEntry;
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

public class CollectParser implements IParser {

	/**
	 * Replaced at each document start; an input with no collect elements yields an empty list.
	 */
	private ArrayList<CollectEntry> mCollectEntries;

	@Override
	public Object parse(String data, Context context) throws ParseException {
		byte[] xml = data.getBytes();
		ByteArrayInputStream is = new ByteArrayInputStream(xml);

		SAXParserFactory spf = SAXParserFactory.newInstance();
		try {
			SAXParser saxParser = spf.newSAXParser();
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
		return mCollectEntries;
	}

	public class XmlContentHandler extends DefaultHandler {
		private StringBuilder mCurrentText = null;
		private CollectEntry mCollectEntry = null;
		private Context mContext;

		public XmlContentHandler() {

		}

		public XmlContentHandler(Context context) {
			this.mContext = context;
		}

		@Override
		public void startDocument() throws SAXException {
			mCollectEntries = new ArrayList<CollectEntry>();
		}

		@Override
		public void startElement(String namespaceURI, String localName,
				String qName, Attributes atts) throws SAXException {
			if ("collect".equals(localName)) {
				mCollectEntry = new CollectEntry();
			}
			// The text buffer is reset at every start tag, so each end tag reads only its own
			// element's text.
			mCurrentText = new StringBuilder();
		}

		@Override
		public void characters(char[] ch, int start, int length)
				throws SAXException {
			mCurrentText.append(ch, start, length);
		}

		@Override
		public void endElement(String uri, String localName, String name)
				throws SAXException {
			if ("id".equals(localName)) {
				// ids may carry a prefix ending in "t"; keep only the number after it
				if (mCurrentText.toString().contains("t")) {
					// indexOf finds the first "t", so "t42" gives 42 and "at7" gives 7. Any
					// remainder that is not a decimal integer makes Integer.valueOf throw
					// NumberFormatException.
					mCollectEntry
							.setId(Integer.valueOf(mCurrentText
									.toString()
									.substring(
											mCurrentText.toString().indexOf("t") + 1)));
				} else {
					mCollectEntry.setId(Integer.valueOf(mCurrentText
							.toString()));
				}
			} else if ("title".equals(localName)) {
				mCollectEntry.setTitle(mCurrentText.toString());
			} else if ("description"
					.equals(localName)) {
				mCollectEntry.setDescription(mCurrentText.toString());
			} else if ("icon".equals(localName)) {
				mCollectEntry.setIcon(mCurrentText.toString());
			} else if ("channelid".equals(localName)) {
				mCollectEntry.setSort_id(mCurrentText.toString());
			} else if ("collectedtime".equals(localName)) {
				mCollectEntry.setInsertTime(mCurrentText.toString());
			} else if ("category".equals(localName)) {
				// An empty category leaves the entry's category untouched instead of parsing it.
				if (mCurrentText.toString() != null
						&& !mCurrentText.toString().equals("")) {
					mCollectEntry
							.setCategory(Integer.valueOf(mCurrentText
									.toString()));
				}
			} else if ("collect".equals(localName)) {
				// The entry is added when its block closes, after all its child fields have been
				// set.
				mCollectEntries.add(mCollectEntry);
			}
		}

	}

}
