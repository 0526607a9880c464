/*
 * Turns an XML reply into an ArticleDetailMoreBean that holds article fields plus optional
 * article-ad and URL-ad entries. The SAX handler records the section it is in through
 * mRootItemTagFlag, which start tags set. endElement uses that flag to decide whether a tag such
 * as id or title belongs to the article, the article ad or the URL ad. An ad entry is attached to
 * the bean when its closing tag is seen. parse returns the bean the handler created at the start
 * of the document.
 */
package com.lordenor.parser;

import android.content.Context;

import com.lordenor.data.ArticleDetailMoreBean;
import com.lordenor.util.Logger;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.StringReader;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * The result lives in an instance field, so one instance
 * must not run two parses at once.
 */
public class ArticleDetailMoreParser implements IParser {

	/**
	 * The handler fills this field while saxParser.parse runs, and parse returns it afterwards.
	 */
	private ArticleDetailMoreBean mArticleDetailMoreBean;
	
	@Override
	public Object parse(String data, Context context)
			throws ParseException {
		// The text is encoded with the platform default charset before parsing.
		byte[] xmlByte = data.getBytes();
		ByteArrayInputStream byteArrayInputStream = new ByteArrayInputStream(
				xmlByte);

		SAXParserFactory spf = SAXParserFactory.newInstance();
		try {
			SAXParser saxParser = spf.newSAXParser();
			XmlContentHandler xmlContentHandler = new XmlContentHandler();
			// Checked parser and I/O errors are wrapped in ParseException; unchecked errors pass
			// through unchanged.
			saxParser.parse(byteArrayInputStream, xmlContentHandler);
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
			if (byteArrayInputStream != null) {
				try {
					byteArrayInputStream.close();
				} catch (IOException e) {
					Logger.d("", e);
					throw new ParseException("", e);
				}
			}
		}
		return mArticleDetailMoreBean;
	}

	public class XmlContentHandler extends DefaultHandler {
		private StringBuilder mCurrentText = null;
		/**
		 * These are the ad entries being built. Each is created at its start tag and handed to the
		 * bean at its end tag.
		 */
		private ArticleDetailMoreBean.ArticleAdEntry mArticleAdEntry;
		private ArticleDetailMoreBean.UrlAdEntry mUrlAdEntry;
		private static final int FLAG_PARSING_ARTICLE = 1;
		private static final int FLAG_PARSING_ARTICLE_AD = 2;
		private static final int FLAG_PARSING_URL_AD = 3;
		/**
		 * Current section: 0 before any start tag, then one of the three FLAG values. It selects
		 * the branch taken in endElement.
		 */
		private int mRootItemTagFlag = 0;

		@Override
		public void startDocument() throws SAXException {
			mArticleDetailMoreBean = new ArticleDetailMoreBean();
			Logger.d("start");
		}

		// 不加载外部实体
		@Override
		public InputSource resolveEntity(String publicId, String systemId)
				throws IOException, SAXException {
			return new InputSource(new StringReader(""));
		}

		/**
		 * 读取的内容
		 * 
		 * @see org.xml.sax.helpers.DefaultHandler#characters(char[], int, int)
		 */
		@Override
		public void characters(char[] ch, int start, int length)
				throws SAXException {
			// SAX may deliver one element's text in several pieces, so the pieces are appended
			// into the buffer.
			mCurrentText.append(ch, start, length);
		}

		/**
		 * 开始解析节点名
		 * 
		 * @see org.xml.sax.helpers.DefaultHandler#startElement(java.lang.String,
		 *      java.lang.String, java.lang.String, org.xml.sax.Attributes)
		 */
		@Override
		public void startElement(String namespaceURI, String localName,
				String qName, Attributes atts) throws SAXException {
			// An article_ad or url_ad start tag switches the section and begins a new entry. Any
			// other start tag sets the article section only when no ad section is active. Once an
			// ad opens, the flag stays on that ad until the other ad kind opens, so tags after the
			// ad's closing tag are still routed to that ad's branch.
			if ("article_ad".equals(localName)) {
				// Creates the inner-class entry with the current bean as its outer instance.
				mArticleAdEntry = mArticleDetailMoreBean.new ArticleAdEntry();
				mRootItemTagFlag = FLAG_PARSING_ARTICLE_AD;
			} else if ("url_ad".equals(localName)) {
				mUrlAdEntry = mArticleDetailMoreBean.new UrlAdEntry();
				mRootItemTagFlag = FLAG_PARSING_URL_AD;
			} else if (mRootItemTagFlag != FLAG_PARSING_ARTICLE_AD
					&& mRootItemTagFlag != FLAG_PARSING_URL_AD)
				mRootItemTagFlag = FLAG_PARSING_ARTICLE;
			// The buffer is reset at every start tag, so endElement sees only the text of the
			// innermost element just closed.
			mCurrentText = new StringBuilder();
		}

		@Override
		public void endElement(String uri, String localName, String name)
				throws SAXException {

			// The same tag name maps to different fields depending on the section. For
			// <article><id>7</id><article_ad><id>9</id></article_ad></article>, the first id sets
			// the bean id to 7 and the second sets the ad id to 9.
			if (mRootItemTagFlag == FLAG_PARSING_ARTICLE) {
				if ("id".equals(localName)) {
					mArticleDetailMoreBean.setId(mCurrentText.toString());
				} else if ("content".equals(localName)) {
					mArticleDetailMoreBean.setContent(mCurrentText.toString());
				}
			} else if (mRootItemTagFlag == FLAG_PARSING_ARTICLE_AD) {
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
					// The article ad is attached only when its closing tag arrives; a block that
					// never closes leaves the bean without it.
					mArticleDetailMoreBean.setArticleAdEntry(mArticleAdEntry);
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
					// The finished URL ad is attached to the bean only when the url_ad closing tag
					// is reached.
					mArticleDetailMoreBean.setUrlAdEntry(mUrlAdEntry);
				}
			}
		}

	}

}
