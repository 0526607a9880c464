/*
 * Turns an XML article-list response into an ArticleListBean holding a focus list, an ordinary
 * article list and an integer flag. parse runs a SAX parser over the string's bytes with the inner
 * handler, which stores its bean in the outer mArticleListBean field; parse then returns that
 * field. startElement sets mRootItemTagFlag when a block element opens: pic_article, article,
 * article_ad, url_ad or flag. endElement uses that flag to route each leaf's text into the entry
 * being built, and adds the entry to its list when the block's own tag closes. Parser and I/O
 * failures are logged and rethrown as ParseException.
 */
package com.lordenor.parser;

import android.content.Context;

import com.lordenor.data.ArticleListBean;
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
 * 文章列表解析类
 * 
 */
public class ArticleListParser implements IParser {

	/**
	 * Created in startDocument and returned by parse, so each call replaces the previous result.
	 */
	private ArticleListBean mArticleListBean;

	@Override
	public Object parse(String data, Context context) throws ParseException {
		// The string is encoded with the platform default charset before the SAX parser decodes
		// it.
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
			// An exception from close is thrown from finally and takes the place of any exception
			// already on its way out.
			if (is != null) {
				try {
					is.close();
				} catch (IOException e) {
					Logger.d("", e);
					throw new ParseException("", e);
				}
			}
		}
		return mArticleListBean;
	}

	public class XmlContentHandler extends DefaultHandler {

		/**
		 * xml标签标识符:图片文章
		 */
		private static final String TAG_NAME_FOR_PIC_ARTICLE = "pic_article";
		/**
		 * xml标签标识符:文章
		 */
		private static final String TAG_NAME_FOR_ARTICLE = "article";

		/**
		 * xml标签标识符:广视(展示型广告)
		 */
		private static final String TAG_NAME_FOR_ARTICFLE_AD = "article_ad";

		/**
		 * xml标签标识符:广视(地址栏型广告)
		 */
		private static final String TAG_NAME_FOR_URL_AD = "url_ad";

		/**
		 * Tag of the element whose text supplies the list-level flag value.
		 */
		private static final String TAG_NAME_FOR_FLAG = "flag";

		/**
		 * 标记所解析的子元素归属于哪种元素:图片文章
		 */
		private static final int FLAG_PARSING_FOCUS_ARTICLE = 1;

		/**
		 * 标记所解析的子元素归属于哪种元素:文章
		 */
		private static final int FLAG_PARSING_ARTICLE = 2;

		/**
		 * 标记所解析的子元素归属于哪种元素:图片文章广视
		 */
		private static final int FLAG_PARSING_FOCUS_ARTICLE_AD = 4;

		/**
		 * 标记所解析的子元素归属于哪种元素:地址栏广视
		 */
		private static final int FLAG_PARSING_FOCUS_URL_AD = 5;

		/**
		 * Flag state that routes the text of the flag element to ArticleListBean.setFlag.
		 */
		private static final int FLAG = 6;
		/**
		 * xml标签值:图片文章实体
		 */
		private ArticleListBean.FocusArticleEntry mFocusArticleEntry = null;

		/**
		 * xml标签值:图片广视实体
		 */
		private ArticleListBean.FocusArticleAdEntry mFocusArticleAdEntry = null;

		/**
		 * xml标签值:地址栏广视实体
		 */
		private ArticleListBean.FocusUrlAdEntry mFocusUrlAdEntry = null;

		/**
		 * xml标签值:文章实体
		 */
		private ArticleListBean.ArticleEntry mArticleEntry = null;

		/**
		 * Cleared at each start tag and appended to by characters, so an end tag reads the text
		 * gathered since the latest start tag.
		 */
		private StringBuilder mCurrentText = null;

		/**
		 * 标记所解析的子元素归属于哪种元素
		 */
		private int mRootItemTagFlag = 0;

		public XmlContentHandler() {
		}

		public XmlContentHandler(Context context) {
		}

		@Override
		public void startDocument() throws SAXException {
			super.startDocument();
			mArticleListBean = new ArticleListBean();
			mArticleListBean
					.setFocusArticleList(new ArrayList<>());
			mArticleListBean.setArticleList(new ArrayList<>());
			// The default flag of 0 stands when the document has no flag element.
			mArticleListBean.setFlag(new Integer(0));
			Logger.d("parse recommend start");
		}

		@Override
		public void startElement(String namespaceURI, String localName,
				String qName, Attributes atts) throws SAXException {
			// Elements that are not one of the five block tags leave the flag unchanged, so their
			// text goes to whichever block opened last.
			if (TAG_NAME_FOR_PIC_ARTICLE.equals(localName)) {
				mFocusArticleEntry = mArticleListBean.new FocusArticleEntry();
				mRootItemTagFlag = FLAG_PARSING_FOCUS_ARTICLE;
			} else if (TAG_NAME_FOR_ARTICLE.equals(localName)) {
				mArticleEntry = mArticleListBean.new ArticleEntry();
				mRootItemTagFlag = FLAG_PARSING_ARTICLE;
			} else if (TAG_NAME_FOR_ARTICFLE_AD.equals(localName)) {
				mFocusArticleAdEntry = mArticleListBean.new FocusArticleAdEntry();
				mRootItemTagFlag = FLAG_PARSING_FOCUS_ARTICLE_AD;
			} else if (TAG_NAME_FOR_URL_AD.equals(localName)) {
				mFocusUrlAdEntry = mArticleListBean.new FocusUrlAdEntry();
				mRootItemTagFlag = FLAG_PARSING_FOCUS_URL_AD;
			} else if (TAG_NAME_FOR_FLAG.equals(localName)){
				mRootItemTagFlag = FLAG;
			}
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
			if (mRootItemTagFlag == FLAG_PARSING_FOCUS_ARTICLE) {
				if ("id".equals(localName)) {
					// Integer.parseInt throws NumberFormatException for empty or non-numeric ids.
					// That exception is not a SAXException, so it leaves parse unwrapped after the
					// stream is closed.
					mFocusArticleEntry.setId(Integer.parseInt(mCurrentText
							.toString()));
				} else if ("title".equals(localName)) {
					mFocusArticleEntry.setTitle(mCurrentText.toString());
				} else if ("icon".equals(localName)) {
					mFocusArticleEntry.setIcon(mCurrentText.toString());
				} else if ("pubtime".equals(localName)) {
					mFocusArticleEntry.setPubtime(mCurrentText.toString());
				} else if (TAG_NAME_FOR_PIC_ARTICLE.equals(localName)) {
					// Closing pic_article appends the finished entry to the focus list.
					mArticleListBean.getFocusArticleList().add(
							mFocusArticleEntry);
				}
			} else if (mRootItemTagFlag == FLAG_PARSING_FOCUS_ARTICLE_AD) {
				if ("id".equals(localName)) {
					mFocusArticleAdEntry.setId(Integer.parseInt(mCurrentText
							.toString()));
				} else if ("title".equals(localName)) {
					mFocusArticleAdEntry.setTitle(mCurrentText.toString());
				} else if ("icon".equals(localName)) {
					mFocusArticleAdEntry.setIcon(mCurrentText.toString());
				} else if ("showrecommend".equals(localName)) {
					mFocusArticleAdEntry.setShowreCommend(mCurrentText
							.toString());
				} else if ("bi".equals(localName)) {
					mFocusArticleAdEntry.setBi(mCurrentText.toString());
				} else if (TAG_NAME_FOR_ARTICFLE_AD.equals(localName)) {
					// Article ads go into the same focus list as picture articles, so the list
					// keeps both kinds in document order.
					mArticleListBean.getFocusArticleList().add(
							mFocusArticleAdEntry);
				}
			} else if (mRootItemTagFlag == FLAG_PARSING_FOCUS_URL_AD) {
				if ("url".equals(localName)) {
					mFocusUrlAdEntry.setUrl(mCurrentText.toString());
				} else if ("title".equals(localName)) {
					mFocusUrlAdEntry.setTitle(mCurrentText.toString());
				} else if ("icon".equals(localName)) {
					mFocusUrlAdEntry.setIcon(mCurrentText.toString());
				} else if ("bi".equals(localName)) {
					mFocusUrlAdEntry.setBi(mCurrentText.toString());
				} else if (TAG_NAME_FOR_URL_AD.equals(localName)) {
					// URL ads are also appended to the focus list.
					mArticleListBean.getFocusArticleList().add(mFocusUrlAdEntry);
				}
			}

			else if (mRootItemTagFlag == FLAG_PARSING_ARTICLE) {
				if ("id".equals(localName)) {
					mArticleEntry.setId(Integer.parseInt(mCurrentText
							.toString()));
				} else if ("title".equals(localName)) {
					mArticleEntry.setTitle(mCurrentText.toString());
				} else if ("icon".equals(localName)) {
					mArticleEntry.setIcon(mCurrentText.toString());
				} else if ("pubtime".equals(localName)) {
					mArticleEntry.setPubtime(mCurrentText.toString());
				} else if ("comment_count".equals(localName)) {

					// An empty comment_count becomes 0; any other text must be a decimal integer,
					// for example "12" gives 12.
					if (mCurrentText.toString() == null
						|| mCurrentText.toString().equals("")) {
					mArticleEntry.setCommentCount(0);
					} else {
					mArticleEntry.setCommentCount(Integer.valueOf(mCurrentText
					.toString()));
					}

				} else if (TAG_NAME_FOR_ARTICLE.equals(localName)) {
					// Closing article appends the entry to the ordinary article list, which is
					// separate from the focus list.
					mArticleListBean.getArticleList().add(mArticleEntry);
				}
			} else if (mRootItemTagFlag == FLAG) {
				if (TAG_NAME_FOR_FLAG.equals(localName)) {
					// The flag text is parsed as an integer and replaces the default 0; for
					// example, "1" stores 1.
					mArticleListBean.setFlag(Integer.parseInt(mCurrentText
							.toString()));
				}
			}
		}
	}
}
