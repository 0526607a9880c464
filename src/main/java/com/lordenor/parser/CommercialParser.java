/*
 * Parses an XML string into a CommercialBean with ad, menu and recommendinarticle sections. parse
 * runs a SAX parser over the string's bytes, and the inner handler writes into the enclosing
 * mCommercialBean field, which parse then returns. The handler remembers the last section tag
 * opened and buffers each element's text. On end tags it copies leaf values into that section's
 * entry, choosing image tags by the screen density read from the Context, and stores each entry on
 * the bean when its section tag closes.
 */
package com.lordenor.parser;

import android.content.Context;
import android.util.DisplayMetrics;
import android.view.WindowManager;

import com.lordenor.data.CommercialBean;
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
 * 广告 解析
 * 
 */
public class CommercialParser implements IParser {

	/**
	 * Set by the handler's startDocument and returned by parse, so it holds the bean from the
	 * latest parse call.
	 */
	private CommercialBean mCommercialBean;

	@Override
	public Object parse(String data, Context context) throws ParseException {
		// getBytes() encodes with the platform default charset; the SAX parser then decodes these
		// bytes itself.
		byte[] xml = data.getBytes();
		ByteArrayInputStream is = new ByteArrayInputStream(xml);
		SAXParserFactory spf = SAXParserFactory.newInstance();
		try {
			SAXParser saxParser = spf.newSAXParser();
			XmlContentHandler handler = new XmlContentHandler(context);
			// Parsing runs synchronously: every handler callback has finished when this returns,
			// so mCommercialBean is ready below.
			saxParser.parse(is, handler);
		} catch (ParserConfigurationException e) {
			Logger.d("", e);
			// Each checked failure is logged and rethrown as ParseException with the original
			// cause attached.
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
		return mCommercialBean;
	}

	public class XmlContentHandler extends DefaultHandler {

		private static final String TAG_NAME_FOR_AD = "ad";
		private static final String TAG_NAME_FOR_TOPIC = "menu";
		private static final String TAG_NAME_FOR_ARTICLE_RECOMMEND = "recommendinarticle";

		/**
		 * States for mRootItemTagFlag. At the initial value 0, endElement ignores every element.
		 */
		private static final int FLAG_PARSING_AD = 0x0001;
		private static final int FLAG_PARSING_TOPIC = 0x0002;
		private static final int FLAG_PARSING_ARTICLE_RECOMMEND = 0x0003;

		private StringBuilder mCurrentText = null;

		private Context mContext;

		/**
		 * Never reset when a section tag closes, so later leaf elements still go to that section
		 * until another section tag opens.
		 */
		private int mRootItemTagFlag = 0; // 当前解析状态 标识

		public XmlContentHandler() {
			super();
		}

		/**
		 * The Context is required, because endElement reads display metrics through it on every
		 * end tag.
		 */
		public XmlContentHandler(Context context) {
			mContext = context;
		}

		private CommercialBean.CommercialEntry mCommercialEntry = null;
		private CommercialBean.TopicEntry mTopicEntry = null;
		private CommercialBean.ArticleRecommendEntry mArticleRecommend = null;

		@Override
		public void startDocument() throws SAXException {
			mCommercialBean = CommercialBean.getInstatnce();
			Logger.d("start");
		}

		@Override
		public void characters(char[] ch, int start, int length) throws SAXException {
			// SAX may deliver one element's text in several chunks, so the chunks are appended
			// rather than assigned.
			mCurrentText.append(ch, start, length);
		}

		@Override
		public void startElement(String namespaceURI, String localName, String qName, Attributes atts) throws SAXException {
			// Only the three section tags create a fresh entry and switch state; any other tag
			// keeps the current entry and section.
			if (TAG_NAME_FOR_AD.equals(localName)) {
				mCommercialEntry = mCommercialBean.new CommercialEntry();
				mRootItemTagFlag = FLAG_PARSING_AD;
			} else if (TAG_NAME_FOR_TOPIC.equals(localName)) {
				mTopicEntry = mCommercialBean.new TopicEntry();
				mRootItemTagFlag = FLAG_PARSING_TOPIC;
			} else if (TAG_NAME_FOR_ARTICLE_RECOMMEND.equals(localName)) {
				mArticleRecommend = mCommercialBean.new ArticleRecommendEntry();
				mRootItemTagFlag = FLAG_PARSING_ARTICLE_RECOMMEND;
			}
			// A new buffer for every start tag means that, at a leaf's end tag, the buffer holds
			// only that leaf's text.
			mCurrentText = new StringBuilder();
		}

		@Override
		public void endElement(String uri, String localName, String name) throws SAXException {
			DisplayMetrics metric = new DisplayMetrics();
			WindowManager  mWm = (WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE);
			mWm.getDefaultDisplay().getMetrics(metric);
			int densityDpi = metric.densityDpi;

			if (mRootItemTagFlag == FLAG_PARSING_AD) {
				// One ad image tag matches each density. For example, 320 dpi falls in the 241 to
				// 359 range, so only img720x1050 sets the image URL and the other image tags are
				// skipped.
				if (densityDpi <= 240) {
					if (localName.equals("img480x700")) {
						mCommercialEntry.setImg_url(mCurrentText.toString());
					}
				} else if (densityDpi > 240 && densityDpi < 360) {
					if (localName.equals("img720x1050")) {
						mCommercialEntry.setImg_url(mCurrentText.toString());
					}
				} else if (densityDpi >= 360 && densityDpi < 400) {
					if (localName.equals("img800x1050")) {
						mCommercialEntry.setImg_url(mCurrentText.toString());
					}
				} else if (densityDpi >= 400) {
					if (localName.equals("img1080x1570")) {
						mCommercialEntry.setImg_url(mCurrentText.toString());
					}
				}
				if (localName.equals("url")) {
					mCommercialEntry.setImg_redict(mCurrentText.toString());
				} else if (localName.equals(TAG_NAME_FOR_AD)) {
					mCommercialBean.setCommercialEntry(mCommercialEntry);
				}
			} else if (mRootItemTagFlag == FLAG_PARSING_TOPIC) {
				// Topic icons use other cut-offs. For example, 160 dpi is in 140 to 199 and
				// selects icon120x66, while 320 dpi selects icon160x90.
				if (densityDpi < 140) {
					if (localName.equals("icon80x44")) {
						mTopicEntry.setImg_url(mCurrentText.toString());
					}
				} else if (densityDpi >= 140 && densityDpi < 200) {
					if (localName.equals("icon120x66")) {
						mTopicEntry.setImg_url(mCurrentText.toString());
					}
				} else if (densityDpi >= 200 && densityDpi < 280) {
					if  (localName.equals("icon180x88")) {
						mTopicEntry.setImg_url(mCurrentText.toString());
					}
				} else if (densityDpi >= 280) {
					if (localName.equals("icon160x90")) {
						mTopicEntry.setImg_url(mCurrentText.toString());
					}
				}
				if (localName.equals("enable")) {
					// Empty or non-numeric text makes Integer.valueOf throw NumberFormatException,
					// which none of parse's catch blocks handles.
					mTopicEntry.setEnable(Integer.valueOf(mCurrentText.toString()));
				} else if (localName.equals("url")) {
					mTopicEntry.setRedirect_url(mCurrentText.toString());
				} else if (localName.equals(TAG_NAME_FOR_TOPIC)) {
					mCommercialBean.setTopicEntry(mTopicEntry);
				}
			} else if (mRootItemTagFlag == FLAG_PARSING_ARTICLE_RECOMMEND) {
				if (localName.equals("title")) {
					mArticleRecommend.setTitle(mCurrentText.toString());
				} else if (localName.equals("url")) {
					mArticleRecommend.setRedirect_url(mCurrentText.toString());
				} else if (localName.equals(TAG_NAME_FOR_ARTICLE_RECOMMEND)) {
					mCommercialBean.setArticleRecommendEntry(mArticleRecommend);
				}
			}
		}
	}
}
