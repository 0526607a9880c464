/*
 * Parses an XML document held in a string into one PicturesayBean that carries top-level article
 * fields, a list of images and a list of recommendations. parse gives the string's bytes to a SAX
 * parser with external entities turned off. The inner handler builds the bean into the outer field
 * mPicturesayBean, and parse returns that field. The handler tracks whether it is inside <images>
 * or <recommends> and which kind of item it is building, so that child tags with the same name,
 * such as id, title or url, land on the right object. Any parser, SAX or I/O failure is logged and
 * rethrown as ParseException.
 */
package com.lordenor.parser;

import android.content.Context;

import com.lordenor.data.PicturesayBean;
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

public class PicturesayParser implements IParser {

	/**
	 * Set by XmlContentHandler.startDocument during each parse call and read back by parse once
	 * parsing ends.
	 */
	private PicturesayBean mPicturesayBean;

	@Override
	public Object parse(String data, Context context) throws ParseException {
		// getBytes encodes with the platform default charset, while the SAX parser decodes the
		// bytes by the encoding the XML declaration names, or by UTF-8 when there is none.
		byte[] xml = data.getBytes();
		ByteArrayInputStream is = new ByteArrayInputStream(xml);

		SAXParserFactory spf = SAXParserFactory.newInstance();
		SAXParser saxParser = null;

		try {
			// 不解析外部实体
			spf.setFeature("http://xml.org/sax/features/external-general-entities", false);
			spf.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			saxParser = spf.newSAXParser();
			XmlContentHandler handler = new XmlContentHandler();
			// Parsing is synchronous: every handler callback runs on this thread and has finished
			// filling mPicturesayBean before this call returns.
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
		return mPicturesayBean;
	}

	public class XmlContentHandler extends DefaultHandler {

		private final String TAG_NAME_IMAGES = "images";
		private final String TAG_NAME_RECOMMENDS = "recommends";

		private final String TAG_NAME_IMAGE = "img";
		private final String TAG_NAME_TS = "ts";
		private static final int FLAG_PARSING_IMAGE = 1;
		private static final int FLAG_PARSING_TS = 2;
		private StringBuilder mCurrentText = null;
		private PicturesayBean.Recommends mRecommed = null;
		private PicturesayBean.PicturesayImage mPicImage = null;
		/**
		 * Tracks the <images> section: -1 before it opens, 0 while it is open, 1 once it has
		 * closed. tss_list does the same for <recommends>.
		 */
		private int images_list = -1;
		private int tss_list = -1;
		/**
		 * Holds which kind of item is being built, FLAG_PARSING_IMAGE or FLAG_PARSING_TS. It is
		 * not cleared when an item or a list closes.
		 */
		private int mRootItemTagFlag = 0;

		@Override
		public void startDocument() throws SAXException {
			mPicturesayBean = new PicturesayBean();
			mPicturesayBean.setImageList(new ArrayList<PicturesayBean.PicturesayImage>());
			mPicturesayBean.setRecoList(new ArrayList<PicturesayBean.Recommends>());
			Logger.d("start");
		}

		@Override
		public void characters(char[] ch, int start, int length) throws SAXException {
			// mCurrentText is replaced at every opening tag, so at a closing tag it holds only the
			// text since the latest opening tag, which is the whole value for a leaf element.
			mCurrentText.append(ch, start, length);
		}

		@Override
		public void startElement(String namespaceURI, String localName, String qName, Attributes atts) throws SAXException {
			if (TAG_NAME_IMAGES.equals(localName)) {
				images_list = 0;
			} else if (TAG_NAME_RECOMMENDS.equals(localName)) {
				tss_list = 0;
			}
			if (images_list == 0) {
				if (TAG_NAME_IMAGE.equals(localName)) {
					mRootItemTagFlag = FLAG_PARSING_IMAGE;
					mPicImage = mPicturesayBean.new PicturesayImage();
				}
			}

			if (tss_list == 0) {
				if (TAG_NAME_TS.equals(localName)) {
					mRootItemTagFlag = FLAG_PARSING_TS;
					mRecommed = mPicturesayBean.new Recommends();
				}
			}
			mCurrentText = new StringBuilder();
		}

		@Override
		public void endElement(String uri, String localName, String name) throws SAXException {

			if (TAG_NAME_IMAGES.equals(localName)) {
				images_list = 1;// 代表images标签已经闭合
			}
			if (TAG_NAME_RECOMMENDS.equals(localName)) {
				tss_list = 1;// 代表recommends标签已经闭合
			}
			// Leaf tags fill the bean itself only when each list state is -1 or 1, that is,
			// outside both lists. This keeps an id or title under <ts> off the bean. parseInt
			// throws NumberFormatException on empty or non-numeric text, and none of parse's catch
			// blocks catch it.
			if (images_list != 0 && tss_list != 0) {
				if ("id".equals(localName)) {
					mPicturesayBean.setId(Integer.parseInt(mCurrentText.toString()));
				} else if ("title".equals(localName)) {
					mPicturesayBean.setTitle(mCurrentText.toString());
				} else if ("url".equals(localName)) {
					mPicturesayBean.setUrl(mCurrentText.toString());
				} else if ("description".equals(localName)) {
					mPicturesayBean.setDescription(mCurrentText.toString());
				} else if ("icon".equals(localName)) {
					mPicturesayBean.setIcon(mCurrentText.toString());
				} else if ("comment_count".equals(localName)) {
					mPicturesayBean.setComment_count(Integer.parseInt(mCurrentText.toString()));
				} else if ("articleid".equals(localName)) {
					mPicturesayBean.setArticleid(Integer.parseInt(mCurrentText.toString()));
				} else if ("goodcnt".equals(localName)) {
					mPicturesayBean.setGoodcnt(Integer.parseInt(mCurrentText.toString()));
				}
			}
			// 组装组图对象
			if (images_list == 0) {
				// Example: inside <images>, <img><url>a</url><priority>2</priority></img> creates
				// a PicturesayImage at <img>, sets url "a" and priority 2 at their closing tags,
				// and appends the image to the image list at </img>.
				if (mRootItemTagFlag == FLAG_PARSING_IMAGE) {
					if ("url".equals(localName)) {
						mPicImage.setUrl(mCurrentText.toString());
					} else if ("description".equals(localName)) {
						mPicImage.setDescription(mCurrentText.toString());
					} else if ("priority".equals(localName)) {
						mPicImage.setPriority(Integer.parseInt(mCurrentText.toString()));
					} else if (TAG_NAME_IMAGE.equals(localName)) {
						mPicturesayBean.getImageList().add(mPicImage);
					}
				}
			}

			// The same scheme applies to <recommends>: <ts> starts a Recommends, its id, title and
			// icon are set at their closing tags, and </ts> appends it to the recommendation list.
			if (tss_list == 0) {
				if (mRootItemTagFlag == FLAG_PARSING_TS) {
					if ("id".equals(localName)) {
						mRecommed.setId(Integer.parseInt(mCurrentText.toString()));
					} else if ("title".equals(localName)) {
						mRecommed.setTitle(mCurrentText.toString());
					} else if ("icon".equals(localName)) {
						mRecommed.setIcon(mCurrentText.toString());
					} else if (TAG_NAME_TS.equals(localName)) {
						mPicturesayBean.getRecoList().add(mRecommed);
					}
				}
			}
		}
	}
}
