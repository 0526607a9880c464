/*
 * Turns an XML article-detail response into one ArticleDetailBean. The bean holds an optional
 * article ad, an optional URL ad and a list of related articles. parse feeds the string's bytes to
 * a SAX parser driving the inner handler, which writes the bean into the outer mArticleDetailBean
 * field; parse then returns that field, so each call replaces the previous result. The handler
 * records which block it is inside in mRootItemTagFlag: startElement sets it and endElement reads
 * it to route each leaf's text to the article, the ad entry, the URL ad entry or the current
 * related article. Parser and I/O failures are logged and rethrown as ParseException.
 */
package com.lordenor.parser;

import android.content.Context;

import com.lordenor.data.ArticleDetailBean;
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
 * 文章详情解析类
 * 
 */
public class ArticleDetailParser implements IParser {

	/**
	 * Created by XmlContentHandler.startDocument and filled during parsing; it holds a complete
	 * result only after a successful parse.
	 */
	private ArticleDetailBean mArticleDetailBean;

	@Override
	public Object parse(String data, Context context) throws ParseException {
		// The string is encoded with the platform default charset, and the SAX parser then decodes
		// these bytes itself.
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
			// If closing fails, the ParseException thrown here replaces any exception already
			// propagating from the catch blocks.
			if (is != null) {
				try {
					is.close();
				} catch (IOException e) {
					Logger.d("", e);
					throw new ParseException("", e);
				}
			}
		}
		// This line is reached only after a successful parse, so startDocument has already created
		// the bean.
		Logger.d(mArticleDetailBean.toString());
		return mArticleDetailBean;
	}

	public class XmlContentHandler extends DefaultHandler {

		/**
		 * Text of the currently open element. Every start tag replaces it with an empty builder,
		 * so each end tag sees only the text since the most recent start tag.
		 */
		private StringBuilder mCurrentText = null;
		/**
		 * Accumulates the text of every content element in order, so a body split across several
		 * content elements is stored joined.
		 */
		String newContent = "";
		private ArticleDetailBean.ArticleAdEntry mArticleAdEntry = null;
		private ArticleDetailBean.UrlAdEntry mUrlAdEntry = null;
		private ArticleDetailBean.RelatedArticle mRelatedArticle = null;

		/**
		 * Top-level article id, copied into each related article when that article's id element
		 * ends.
		 */
		private String mCurrentArticleId;

		private static final int FLAG_PARSING_ARTICLE = 1;
		private static final int FLAG_PARSING_ARTICLE_AD = 2;
		private static final int FLAG_PARSING_URL_AD = 3;
		private static final int FLAG_PARSING_RELATED_ARTICLE = 4;

		/**
		 * 标记所解析的子元素归属于哪种元素
		 */
		private int mRootItemTagFlag = 0;

		@Override
		public void startDocument() throws SAXException {
			mArticleDetailBean = new ArticleDetailBean();
			mArticleDetailBean
					.setRelatedArticleList(new ArrayList<ArticleDetailBean.RelatedArticle>());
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
			// A block element starts a fresh entry and switches the flag. Any other element sets
			// FLAG_PARSING_ARTICLE only while no block has been entered. Once a block opens, the
			// flag stays on it until another block starts, so top-level article fields must come
			// before the first block to reach the article.
			if ("article_ad".equals(localName)) {
				mArticleAdEntry = mArticleDetailBean.new ArticleAdEntry();
				mRootItemTagFlag = FLAG_PARSING_ARTICLE_AD;
			} else if ("relation_article".equals(localName)) {
				mRelatedArticle = mArticleDetailBean.new RelatedArticle();
				mRootItemTagFlag = FLAG_PARSING_RELATED_ARTICLE;
			} else if ("ebnews".equals(localName)) {
			} else if ("url_ad".equals(localName)) {
				mUrlAdEntry = mArticleDetailBean.new UrlAdEntry();
				mRootItemTagFlag = FLAG_PARSING_URL_AD;
			} else if (mRootItemTagFlag != FLAG_PARSING_ARTICLE_AD
					&& mRootItemTagFlag != FLAG_PARSING_URL_AD
					&& mRootItemTagFlag != FLAG_PARSING_RELATED_ARTICLE) {
				mRootItemTagFlag = FLAG_PARSING_ARTICLE;
			}
			mCurrentText = new StringBuilder();
		}

		@Override
		public void endElement(String uri, String localName, String name)
				throws SAXException {
			if (mRootItemTagFlag == FLAG_PARSING_ARTICLE){
				if (localName.equals("id")) {
					// The id is also remembered for later related articles; relation_article
					// blocks that come before it get a null parent id.
					mArticleDetailBean.setId(mCurrentText.toString());
					mCurrentArticleId = mCurrentText.toString();
				} else if (localName.equals("title")) {
					mArticleDetailBean.setTitle(mCurrentText.toString());
				} else if (localName.equals("icon")) {
					mArticleDetailBean.setIcon(mCurrentText.toString());
				} else if (localName.equals("url")) {
					mArticleDetailBean.setUrl(mCurrentText.toString());
				} else if (localName.equals("pubtime")) {
					mArticleDetailBean.setPubtime(mCurrentText.toString());
				} else if (localName.equals("from")) {
					mArticleDetailBean.setFrom(mCurrentText.toString());
				} else if (localName.equals("sort_id")) {
					mArticleDetailBean.setSort_id(mCurrentText.toString());
				} else if (localName.equals("content")) {
					// Example: content elements holding "ab" then "cd" leave the article content
					// as "abcd".
					newContent += mCurrentText.toString();
					mArticleDetailBean.setContent(newContent);
				} else if (localName.equals("ismore")) {
					mArticleDetailBean.setIsmore(mCurrentText.toString());
				} else if (localName
						.equals("comment_count")) {
					// An empty comment_count is stored as "0" rather than as an empty string.
					if (mCurrentText.toString() == null
							|| mCurrentText.toString().equals("")) {
						mArticleDetailBean.setComment_count("0");
					} else {
						mArticleDetailBean.setComment_count(mCurrentText
								.toString());
					}
				} else if (localName.equals("description")) {
					mArticleDetailBean.setDescription(mCurrentText.toString());
				}
			}
			
			//解析广告部分元素
			 else if (mRootItemTagFlag == FLAG_PARSING_ARTICLE_AD) {
				if ("id".equals(localName)) {
					mArticleAdEntry.setId(mCurrentText.toString());
				} else if ("title".equals(localName)) {
					mArticleAdEntry.setTitle(mCurrentText.toString());
				} else if ("description".equals(localName)) {
					mArticleAdEntry.setDescription(mCurrentText.toString());
				} else if ("icon".equals(localName)) {
					mArticleAdEntry.setIcon(mCurrentText.toString());
				} else if ("showrecommend".equals(localName)) {
					mArticleAdEntry.setShowreCommend(mCurrentText.toString());
				} else if ("bi".equals(localName)) {
					mArticleAdEntry.setBi(mCurrentText.toString());
				} else if ("article_ad".equals(localName)) {
					// The ad entry is attached to the bean only when its closing article_ad tag is
					// seen.
					mArticleDetailBean.setArticleAdEntry(mArticleAdEntry);
				}
			} else if (mRootItemTagFlag == FLAG_PARSING_URL_AD) {
				if ("url".equals(localName)) {
					mUrlAdEntry.setUrl(mCurrentText.toString());
				} else if ("title".equals(localName)) {
					mUrlAdEntry.setTitle(mCurrentText.toString());
				} else if ("description".equals(localName)) {
					mUrlAdEntry.setDescription(mCurrentText.toString());
				} else if ("icon".equals(localName)) {
					mUrlAdEntry.setIcon(mCurrentText.toString());
				} else if ("bi".equals(localName)) {
					mUrlAdEntry.setBi(mCurrentText.toString());
				} else if ("url_ad".equals(localName)) {
					mArticleDetailBean.setUrlAdEntry(mUrlAdEntry);
				}
			} else if (localName.equals("ebnews")) {
			} else if (mRootItemTagFlag == FLAG_PARSING_RELATED_ARTICLE) {
				if ("id".equals(localName)) {
					// Each related article carries both the parent article id and its own id taken
					// from this element.
					mRelatedArticle.setId(mCurrentArticleId);
					mRelatedArticle.setRelatedArticleId(mCurrentText.toString());
				} else if ("title".equals(localName)) {
					mRelatedArticle.setRelatedTitle(mCurrentText.toString());
				} else if ("pubtime".equals(localName)) {
					mRelatedArticle.setRelatedTime(mCurrentText.toString());
				} else if ("nid".equals(localName)) {
					mRelatedArticle.setRelatedChannelId(mCurrentText.toString());
				} else if ("relation_article".equals(localName)) {
					// Each closing relation_article appends the current entry, so repeated blocks
					// produce a list in document order.
					mArticleDetailBean.getRelatedArticleList().add(
							mRelatedArticle);
				}
			}
		}
	}
}
