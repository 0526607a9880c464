/*
 * Turns an XML headline feed into a HeadlineListBean in one SAX pass. parse feeds the string's
 * bytes to a new XmlContentHandler. That inner handler builds the bean straight into the outer
 * mHeadlineListBean field, and parse then returns that field, so two overlapping parses on one
 * instance would overwrite each other's bean. The handler remembers which item kind was opened
 * last and buffers each element's text. On each closing tag it copies the text into the open entry
 * or, on the item's own closing tag, appends the entry to the focus list or the article list.
 */
package com.lordenor.parser;

import android.content.Context;

import com.lordenor.data.HeadlineListBean;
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

public class HeadlineListParser implements IParser {
	/**
	 * Set anew by the handler's startDocument on every parse; between parses it still holds the
	 * previous result.
	 */
	private HeadlineListBean mHeadlineListBean;

	@Override
	public Object parse(String data, Context context) throws ParseException {
		// getBytes() with no argument encodes with the platform default charset, while the SAX
		// parser decodes by the XML encoding declaration, or UTF-8 when there is none.
		byte[] xml = data.getBytes();
		ByteArrayInputStream is = new ByteArrayInputStream(xml);
		SAXParserFactory spf = SAXParserFactory.newInstance();
		try {
			SAXParser saxParser = spf.newSAXParser();
			// The context argument is accepted, but this constructor ignores it.
			XmlContentHandler handler = new XmlContentHandler(context);

			// Runs the whole callback sequence synchronously. A NumberFormatException from a bad
			// numeric field is not one of the caught types, so it leaves parse unwrapped.
			saxParser.parse(is, handler);

		} catch (ParserConfigurationException e) {
			Logger.d("", e);
			// Each checked failure is logged and rethrown as a ParseException with an empty
			// message and the original exception as its cause.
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
		// Holds the bean built in this call, because startDocument runs before any element
		// callback.
		return mHeadlineListBean;
	}

	/**
	 * A non-static inner class, so its callbacks can write the enclosing parser's
	 * mHeadlineListBean. It holds one current entry per item kind, and mRootItemTagFlag says which
	 * of them the next child tags fill.
	 */
	public class XmlContentHandler extends DefaultHandler {
		private static final String TAG_NAME_FOR_PIC_ARTICLE = "pic_article";
		private static final String TAG_NAME_FOR_ARTICLE = "article";
		private static final String TAG_NAME_FOR_TOPIC = "topic";
		private static final String TAG_NAME_FOR_PIC_TOPIC = "pic_topic";
		private static final String TAG_NAME_FOR_ARTICFLE_AD = "article_ad";
		private static final String TAG_NAME_FOR_URL_AD = "url_ad";
		private static final String TAG_NAME_TS = "ts";

		/**
		 * One value per item tag. The initial 0 matches none, so child tags seen before any item
		 * tag are ignored, except fkid.
		 */
		private static final int FLAG_PARSING_FOCUS_ARTICLE = 1;
		private static final int FLAG_PARSING_ARTICLE = 2;
		private static final int FLAG_PARSING_TOPIC = 3;
		private static final int FLAG_PARSING_FOCUS_ARTICLE_AD = 4;
		private static final int FLAG_PARSING_FOCUS_URL_AD = 5;
		private static final int FLAG_PARSING_FOCUS_TOPIC = 6;
		private static final int FLAG_PARSING_TS = 7;
		private HeadlineListBean.FocusArticleEntry mFocusArticleEntry = null;
		private HeadlineListBean.FocusTopicEntry mFocusTopicEntry = null;
		private HeadlineListBean.FocusArticleAdEntry mFocusArticleAdEntry = null;
		private HeadlineListBean.FocusUrlAdEntry mFocusUrlAdEntry = null;
		private HeadlineListBean.ArticleEntry mArticleEntry = null;
		private HeadlineListBean.TopicEntry mTopicEntry = null;
		private HeadlineListBean.PicturesayEntry mPicEntry = null;
		/**
		 * Text of the most recently opened element. It is replaced on every startElement, so at a
		 * leaf's endElement it holds exactly that leaf's text.
		 */
		private StringBuilder mCurrentText = null;
		private int mRootItemTagFlag = 0;

		public XmlContentHandler() {
		}

		public XmlContentHandler(Context context) {
		}

		/**
		 * Creates the bean and both empty lists before any element arrives. The entries are built
		 * with mHeadlineListBean.new, so they need this bean to exist, and endElement can add to
		 * the lists without null checks.
		 */
		public void startDocument() throws SAXException {
			super.startDocument();
			mHeadlineListBean = new HeadlineListBean();
			mHeadlineListBean.setFocusArticleList(new ArrayList<>());
			mHeadlineListBean.setArticleList(new ArrayList<>());

			Logger.d("parse recommend start");

		}

		/**
		 * Only the seven item tags change state. Each makes a new entry of its kind and sets the
		 * flag, which stays on that kind until the next item tag opens, even past the item's
		 * close. For example, <article><id>5</id></article> sets FLAG_PARSING_ARTICLE, and the id
		 * 5 then goes to the new ArticleEntry.
		 */
		public void startElement(String namespaceURI, String localName, String qName, Attributes atts) throws SAXException {
			if (TAG_NAME_FOR_PIC_ARTICLE.equals(localName)) {
				mFocusArticleEntry = mHeadlineListBean.new FocusArticleEntry();
				mRootItemTagFlag = FLAG_PARSING_FOCUS_ARTICLE;

			} else if (TAG_NAME_FOR_ARTICLE.equals(localName)) {
				mArticleEntry = mHeadlineListBean.new ArticleEntry();
				mRootItemTagFlag = FLAG_PARSING_ARTICLE;
			} else if (TAG_NAME_FOR_ARTICFLE_AD.equals(localName)) {
				mFocusArticleAdEntry = mHeadlineListBean.new FocusArticleAdEntry();
				mRootItemTagFlag = FLAG_PARSING_FOCUS_ARTICLE_AD;
			} else if (TAG_NAME_FOR_URL_AD.equals(localName)) {
				mFocusUrlAdEntry = mHeadlineListBean.new FocusUrlAdEntry();
				mRootItemTagFlag = FLAG_PARSING_FOCUS_URL_AD;
			} else if (TAG_NAME_FOR_TOPIC.equals(localName)) {
				mTopicEntry = mHeadlineListBean.new TopicEntry();
				mRootItemTagFlag = FLAG_PARSING_TOPIC;
			} else if (TAG_NAME_FOR_PIC_TOPIC.equals(localName)) {
				mFocusTopicEntry = mHeadlineListBean.new FocusTopicEntry();
				mRootItemTagFlag = FLAG_PARSING_FOCUS_TOPIC;
			} else if (TAG_NAME_TS.equals(localName)) {
				mPicEntry = mHeadlineListBean.new PicturesayEntry();
				mRootItemTagFlag = FLAG_PARSING_TS;
			}

			// Reset on every start tag, item tags included, so the buffered text is only
			// meaningful at the end of a leaf element.
			mCurrentText = new StringBuilder();
		}

		/**
		 * SAX may split one text node across several calls, so the pieces are appended rather than
		 * assigned.
		 */
		public void characters(char[] ch, int start, int length) throws SAXException {
			mCurrentText.append(ch, start, length);
		}

		/**
		 * Dispatches first on the item kind from the flag, then on the closing tag name, so a
		 * shared field such as title goes to whichever entry is open. The item's own closing tag
		 * appends the entry. pic_article, article_ad, url_ad and pic_topic go to the focus list,
		 * and article, topic and ts go to the article list, so each list mixes entry types in
		 * document order.
		 */
		public void endElement(String uri, String localName, String name) throws SAXException {
			if (mRootItemTagFlag == FLAG_PARSING_FOCUS_ARTICLE) {
				if ("id".equals(localName)) {
					// An empty or non-numeric id makes Integer.parseInt throw here.
					mFocusArticleEntry.setId(Integer.parseInt(mCurrentText.toString()));
				} else if ("sort_id".equals(localName)) {
					mFocusArticleEntry.setSort_id(mCurrentText.toString());
				} else if ("title".equals(localName)) {
					mFocusArticleEntry.setTitle(mCurrentText.toString());
				} else if ("title2".equals(localName)) {
					mFocusArticleEntry.setTitle2(mCurrentText.toString());
				} else if ("icon".equals(localName)) {
					mFocusArticleEntry.setIcon(mCurrentText.toString());
				} else if ("pubtime".equals(localName)) {
					mFocusArticleEntry.setPubtime(mCurrentText.toString());
				} else if (TAG_NAME_FOR_PIC_ARTICLE.equals(localName)) {
					mHeadlineListBean.getFocusArticleList().add(mFocusArticleEntry);
				}
			} else if (mRootItemTagFlag == FLAG_PARSING_FOCUS_ARTICLE_AD) {
				if ("id".equals(localName)) {
					mFocusArticleAdEntry.setId(Integer.parseInt(mCurrentText.toString()));
				} else if ("sort_id".equals(localName)) {
					mFocusArticleAdEntry.setSort_id(mCurrentText.toString());
				} else if ("title".equals(localName)) {
					mFocusArticleAdEntry.setTitle(mCurrentText.toString());
				} else if ("icon".equals(localName)) {
					mFocusArticleAdEntry.setIcon(mCurrentText.toString());
				} else if ("showrecommend".equals(localName)) {
					mFocusArticleAdEntry.setShowreCommend(mCurrentText.toString());
				} else if ("bi".equals(localName)) {
					mFocusArticleAdEntry.setBi(mCurrentText.toString());
				} else if ("article_ad".equals(localName)) {
					mHeadlineListBean.getFocusArticleList().add(mFocusArticleAdEntry);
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
				} else if ("url_ad".equals(localName)) {
					mHeadlineListBean.getFocusArticleList().add(mFocusUrlAdEntry);
				}
			} else if (mRootItemTagFlag == FLAG_PARSING_ARTICLE) {
				if ("id".equals(localName)) {
					mArticleEntry.setId(Integer.parseInt(mCurrentText.toString()));
				} else if ("mark".equals(localName)) {
					mArticleEntry.setMark(mCurrentText.toString());
				} else if ("sort_id".equals(localName)) {
					mArticleEntry.setSort_id(mCurrentText.toString());
				} else if ("title".equals(localName)) {
					mArticleEntry.setTitle(mCurrentText.toString());
				} else if ("icon".equals(localName)) {
					mArticleEntry.setIcon(mCurrentText.toString());
				} else if ("description".equals(localName)) {
					mArticleEntry.setDescription(mCurrentText.toString());
				} else if ("pubtime".equals(localName)) {
					mArticleEntry.setPubtime(mCurrentText.toString());
				} else if ("comment_count".equals(localName)) {
					// Only article comment counts accept an empty element and treat it as zero:
					// <comment_count></comment_count> gives 0, and
					// <comment_count>12</comment_count> gives 12. The ts branch below parses
					// without this check.
					if (mCurrentText.toString() != null && !mCurrentText.toString().equals("")) {
						mArticleEntry.setCommentCount(Integer.parseInt(mCurrentText.toString()));
					} else {
						mArticleEntry.setCommentCount(0);
					}
				} else if ("article".equals(localName)) {
					mHeadlineListBean.getArticleList().add(mArticleEntry);
				}
			} else if (mRootItemTagFlag == FLAG_PARSING_TOPIC) {
				if ("id".equals(localName)) {
					mTopicEntry.setId(Integer.parseInt(mCurrentText.toString()));
				} else if ("title".equals(localName)) {
					mTopicEntry.setTitle(mCurrentText.toString());
				} else if ("description".equals(localName)) {
					mTopicEntry.setDescription(mCurrentText.toString());
				} else if ("icon".equals(localName)) {
					mTopicEntry.setIcon(mCurrentText.toString());
				}

				else if ("pubtime".equals(localName)) {
					mTopicEntry.setPubtime(mCurrentText.toString());
				} else if ("topic".equals(localName)) {
					mHeadlineListBean.getArticleList().add(mTopicEntry);
				}
			} else if (mRootItemTagFlag == FLAG_PARSING_FOCUS_TOPIC) {
				if ("url".equals(localName)) {
					mFocusTopicEntry.setUrl(mCurrentText.toString());
				} else if ("icon".equals(localName)) {
					mFocusTopicEntry.setIcon(mCurrentText.toString());
				} else if ("title".equals(localName)) {
					mFocusTopicEntry.setTitle(mCurrentText.toString());
				} else if ("title2".equals(localName)) {
					mFocusTopicEntry.setTitle2(mCurrentText.toString());
				} else if ("pic_topic".equals(localName)) {
					mHeadlineListBean.getFocusArticleList().add(mFocusTopicEntry);
				}
			} else if (mRootItemTagFlag == FLAG_PARSING_TS) {
				if ("id".equals(localName)) {
					mPicEntry.setId(Integer.parseInt(mCurrentText.toString()));
				} else if ("title".equals(localName)) {
					mPicEntry.setTitle(mCurrentText.toString());
				} else if ("description".equals(localName)) {
					mPicEntry.setDescription(mCurrentText.toString());
				} else if ("icon".equals(localName)) {
					mPicEntry.setIcon(mCurrentText.toString());
				} else if ("comment_count".equals(localName)) {
					mPicEntry.setComment_count(Integer.parseInt(mCurrentText.toString()));
				} else if ("pubtime".equals(localName)) {
					mPicEntry.setPubtime(mCurrentText.toString());
				} else if (TAG_NAME_TS.equals(localName)) {
					mHeadlineListBean.getArticleList().add(mPicEntry);
				}
			}

			// Checked outside the flag dispatch, so fkid is read wherever it appears; if it
			// repeats, the last one wins.
			if ("fkid".equals(localName)) {
				mHeadlineListBean.setFkid(mCurrentText.toString());
			}
		}

	}
}
