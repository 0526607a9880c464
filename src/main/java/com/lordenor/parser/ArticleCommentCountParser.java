/*
 * Turns an XML reply into an ArticleCommentCountEntry using a SAX handler. The inner handler
 * creates a new entry when the document starts and buffers each element's text. When an id or
 * comment_count element closes, it stores that text into the entry. parse then logs the entry held
 * in the outer field and returns it.
 */
package com.lordenor.parser;

import android.content.Context;

import com.lordenor.data.ArticleCommentCountEntry;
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
public class ArticleCommentCountParser implements IParser {

	/**
	 * The handler writes this field while saxParser.parse runs, and parse reads it once that call
	 * returns.
	 */
	private ArticleCommentCountEntry mArticleCommentCountBean;
	
	@Override
	public Object parse(String data, Context context)
			throws ParseException {
		// The text is encoded with the platform default charset before the parser reads the bytes.
		byte[] xmlByte = data.getBytes();
		ByteArrayInputStream byteArrayInputStream = new ByteArrayInputStream(
				xmlByte);

		SAXParserFactory spf = SAXParserFactory.newInstance();
		try {
			SAXParser saxParser = spf.newSAXParser();
			XmlContentHandler xmlContentHandler = new XmlContentHandler();
			// Checked parser and I/O errors are wrapped in ParseException. Unchecked ones, such as
			// a malformed comment_count number, leave parse without being wrapped.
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
		Logger.d(mArticleCommentCountBean.toString());
		return mArticleCommentCountBean;
	}

	public class XmlContentHandler extends DefaultHandler {
		private StringBuilder mCurrentText = null;

		@Override
		public void startDocument() throws SAXException {
			mArticleCommentCountBean = new ArticleCommentCountEntry();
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
			// SAX may split one element's text across several calls, so each piece is appended
			// rather than assigned.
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
			
			// The buffer is reset at each start tag, so it holds only text read since the most
			// recent opening tag. For <id>5</id> it holds "5" when endElement sees id.
			mCurrentText = new StringBuilder();
		}

		@Override
		public void endElement(String uri, String localName, String name)
				throws SAXException {
			if ("id".equals(localName)) {
				mArticleCommentCountBean.setId(mCurrentText.toString());
			} else if ("comment_count".equals(localName)) {
				// Integer.valueOf parses the whole text, so <comment_count>12</comment_count>
				// gives 12, while surrounding spaces or non-digit characters throw
				// NumberFormatException.
				mArticleCommentCountBean
						.setCommentCount(Integer.valueOf(mCurrentText.toString()));
			} 
		}

	}

}
