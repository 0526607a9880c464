/*
 * Parses a conference list XML string into a new EventListBean of entries and a flag value. The
 * inner handler creates the bean in startDocument and starts an entry at each conference tag. It
 * fills that entry from the leaf tags inside and appends it when conference closes. parse then
 * returns the enclosing field.
 */
package com.lordenor.parser;

import android.content.Context;

import com.lordenor.data.EventListBean;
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

/**
 *  会议列表 解析
 * 
 */
public class EventListParser implements IParser {

	/**
	 * Set in startDocument and returned by parse; it is replaced on every call.
	 */
	private EventListBean mEventListBean;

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
			if (is != null)
				try {
					is.close();
				} catch (IOException e) {
					Logger.d("", e);
					throw new ParseException("", e);
				}
		}
		return mEventListBean;
	}

	public class XmlContentHandler extends DefaultHandler {

		private static final String TAG_NAME_FOR_CONFERENCE = "conference";

		private EventListBean.ArticleEntry mArticleEntry = null;

		private StringBuilder mCurrentText = null;

		public XmlContentHandler() {
			super();
		}

		/**
		 * The Context is accepted but not kept.
		 */
		public XmlContentHandler(Context context) {

		}

		@Override
		public void startDocument() throws SAXException {
			super.startDocument();
			mEventListBean = new EventListBean();
			mEventListBean.setArticleList(new ArrayList<EventListBean.ArticleEntry>());
			Logger.d("parse recommend start");
		}

		
		@Override
		public void startElement(String namespaceURI, String localName, String qName, Attributes atts) throws SAXException {
			// Leaf tags must sit inside a conference element, because mArticleEntry is null before
			// the first one.
			if (TAG_NAME_FOR_CONFERENCE.equals(localName))
				mArticleEntry = mEventListBean.new ArticleEntry();
			// A fresh buffer for each start tag leaves only a leaf's own text at its end tag.
			mCurrentText = new StringBuilder();
		}
		
		@Override
		public void characters(char[] ch, int start, int length) throws SAXException {
			// One element's text may arrive in several chunks, so each chunk is appended.
			mCurrentText.append(ch, start, length);
		}
		//表示元素结束的解析
		@Override
		public void endElement(String uri, String localName, String name) throws SAXException {
		
			if ("id".equals(localName)) {
				// parseInt throws on empty or non-numeric id text, unlike channelid below, which
				// falls back to 0.
				mArticleEntry.setId(Integer.parseInt(mCurrentText.toString()));
			} else if ("title".equals(localName)) {
				mArticleEntry.setTitle(mCurrentText.toString());
			} else if ("channelid".equals(localName)) {
				// toString() never returns null, so only the empty case counts: <channelid/> gives
				// 0, and any other text goes to Integer.valueOf.
				if (mCurrentText.toString() == null || mCurrentText.toString().equals("")) {
					mArticleEntry.setChannelId(0);
				} else {
					mArticleEntry.setChannelId(Integer.valueOf(mCurrentText.toString()));
				}
			} else if ("icon".equals(localName)) {
				mArticleEntry.setIcon(mCurrentText.toString());
			} else if ("time".equals(localName)) {
				mArticleEntry.setTime(mCurrentText.toString());
			} else if ("city".equals(localName)) {
				mArticleEntry.setCity(mCurrentText.toString());
			} else if ("theme".equals(localName)) {
				mArticleEntry.setTheme(mCurrentText.toString());
			} else if ("intro".equals(localName)) {
				// The intro element's text is stored through setDescription.
				mArticleEntry.setDescription(mCurrentText.toString());
			} else if ("conference".equals(localName)) {
				// The entry is appended only once the conference element closes.
				mEventListBean.getArticleList().add(mArticleEntry);
			}

			// This check sits outside the else-if chain, so flag is stored wherever it appears in
			// the document.
			if ("flag".equals(localName)) {
				mEventListBean.setFlag(mCurrentText.toString());
			}
		}
	}
}
