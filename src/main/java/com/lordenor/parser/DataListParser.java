/*
 * Parses a list XML string into a new DataListBean holding article entries and a flag value. The
 * inner handler creates the bean in startDocument and starts an entry at each data tag. It fills
 * that entry from the leaf tags inside and appends it to the list when data closes. parse returns
 * the enclosing field after the SAX run.
 */
package com.lordenor.parser;

import android.content.Context;

import com.lordenor.data.DataListBean;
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
 * 首页 recommend 资讯 列表解析
 * 
 */
public class DataListParser implements IParser {

	/**
	 * Set in startDocument; a new bean replaces it on every parse call.
	 */
	private DataListBean mDataListBean;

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
		return mDataListBean;
	}

	public class XmlContentHandler extends DefaultHandler {

		private static final String TAG_NAME_FOR_DATA = "data";

		private DataListBean.ArticleEntry mArticleEntry = null;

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
			mDataListBean = new DataListBean();
			mDataListBean.setArticleList(new ArrayList<DataListBean.ArticleEntry>());
			Logger.d("parse recommend start");
		}

		@Override
		public void startElement(String namespaceURI, String localName, String qName, Attributes atts) throws SAXException {
			// Leaf tags such as id or title must sit inside a data element, because mArticleEntry
			// is null before the first one.
			if (TAG_NAME_FOR_DATA.equals(localName))
				mArticleEntry = mDataListBean.new ArticleEntry();
			// A fresh buffer for each start tag leaves only a leaf's own text at its end tag.
			mCurrentText = new StringBuilder();
		}

		@Override
		public void characters(char[] ch, int start, int length) throws SAXException {
			mCurrentText.append(ch, start, length);
		}

		@Override
		public void endElement(String uri, String localName, String name) throws SAXException {

			if ("id".equals(localName)) {
				// parseInt throws NumberFormatException on empty or non-numeric id text; only
				// comment_count and channelid fall back to 0.
				mArticleEntry.setId(Integer.parseInt(mCurrentText.toString()));
			} else if ("title".equals(localName)) {
				mArticleEntry.setTitle(mCurrentText.toString());
			} else if ("icon".equals(localName)) {
				mArticleEntry.setIcon(mCurrentText.toString());
			} else if ("pubtime".equals(localName)) {
				mArticleEntry.setPubtime(mCurrentText.toString());
			} else if ("comment_count".equals(localName)) {
				// toString() never returns null, so the empty test is what decides. For example,
				// <comment_count/> gives 0, while whitespace-only text still reaches
				// Integer.valueOf.
				if (mCurrentText.toString() == null || mCurrentText.toString().equals("")) {
					mArticleEntry.setCommentCount(0);
				} else {
					mArticleEntry.setCommentCount(Integer.valueOf(mCurrentText.toString()));
				}
			} else if ("channelid".equals(localName)) {
				if (mCurrentText.toString() == null || mCurrentText.toString().equals("")) {
					mArticleEntry.setChannelId(0);
				} else {
					mArticleEntry.setChannelId(Integer.valueOf(mCurrentText.toString()));
				}
			} else if ("data".equals(localName)) {
				// The entry is appended only when its data element closes, after its leaf fields
				// were set.
				mDataListBean.getArticleList().add(mArticleEntry);
			}

			// This check is kept out of the else-if chain, so flag is recorded wherever it
			// appears, inside or outside a data element.
			if ("flag".equals(localName)) {
				mDataListBean.setFlag(mCurrentText.toString());
			}
		}
	}
}
