/*
 * Parses a recruitment XML document into a RecruitmentListBean that holds a list of job entries
 * and a flag string. parse hands the string's bytes to a SAX parser with external entities turned
 * off. The inner handler creates the bean in startDocument and stores it in the outer field
 * mRecruitmentListBean, which parse returns. Each <job> opening tag starts a new JobEntry, its
 * leaf tags fill it as they close, and </job> appends it to the list. Parser, SAX and I/O failures
 * are logged and rethrown as ParseException.
 */
package com.lordenor.parser;

import android.content.Context;

import com.lordenor.data.RecruitmentListBean;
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
 * 类名：招聘列表Parser
 */
public class RecruitmentListParser implements IParser {

	/**
	 * Set by the handler's startDocument during each parse call. parse returns whatever it holds
	 * once parsing ends.
	 */
	private RecruitmentListBean mRecruitmentListBean;

	@Override
	public Object parse(String data, Context context) throws ParseException {
		// The bytes use the platform default charset, while the parser decodes them by the
		// encoding the XML declares, or by UTF-8 when none is declared.
		byte[] xml = data.getBytes();
		ByteArrayInputStream is = new ByteArrayInputStream(xml);

		SAXParserFactory spf = SAXParserFactory.newInstance();
		SAXParser saxParser = null;

		try {
			// 不解析外部实体
			spf.setFeature("http://xml.org/sax/features/external-general-entities", false);
			spf.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			saxParser = spf.newSAXParser();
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
		return mRecruitmentListBean;
	}

	public class XmlContentHandler extends DefaultHandler {
		/**
		 * Holds the job being filled. It is replaced at each <job> and stays set after </job>, so
		 * leaf tags that come after a job has closed still write to that last job.
		 */
		private RecruitmentListBean.JobEntry mJobEntry = null;
		private StringBuilder mCurrentText = null;
		private static final String TAG_NAME_FOR_JOB = "job";

		public XmlContentHandler() {
		}

		public XmlContentHandler(Context context) {
		}

		@Override
		public void startDocument() throws SAXException {
			super.startDocument();
			mRecruitmentListBean = new RecruitmentListBean();
			mRecruitmentListBean.setArticleList(new ArrayList<RecruitmentListBean.JobEntry>());
			Logger.d("parse recommend start");
		}

		@Override
		public void startElement(String namespaceURI, String localName,
				String qName, Attributes atts) throws SAXException {
			if (TAG_NAME_FOR_JOB.equals(localName)) {
				mJobEntry = mRecruitmentListBean.new JobEntry();
			}
			// Reset at every opening tag, so at a closing tag it holds the text since the latest
			// opening tag.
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
			// Field tags are matched by name alone, not by nesting, so an <id> anywhere in the
			// document is written to the current job entry. parseInt and valueOf throw
			// NumberFormatException on empty or non-numeric text, and parse does not catch it.
			if ("id".equals(localName)) {
				mJobEntry.setId(Integer.parseInt(mCurrentText.toString()));
			} else if ("name".equals(localName)) {
				mJobEntry.setName(mCurrentText.toString());
			} else if ("salary".equals(localName)) {
				mJobEntry.setSalary(mCurrentText.toString());
			} else if ("company".equals(localName)) {
				mJobEntry.setCompany(mCurrentText.toString());
			} else if ("city".equals(localName)) {
				mJobEntry.setCity(mCurrentText.toString());
			} else if ("appliable".equals(localName)) {
				mJobEntry.setAppliable(Integer.valueOf(mCurrentText.toString()));
			} else if (TAG_NAME_FOR_JOB.equals(localName)) {
				mRecruitmentListBean.getArticleList().add(mJobEntry);
			}

			// This check stands apart from the chain above, so <flag> sets the list-level flag
			// wherever it appears.
			if ("flag".equals(localName)) {
				mRecruitmentListBean.setFlag(mCurrentText.toString());
			}
		}
	}

}
