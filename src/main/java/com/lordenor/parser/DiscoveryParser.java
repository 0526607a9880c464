/*
 * Parses a discovery XML string into a new DiscoveryBean with three lists: data articles,
 * conference activities and jobs. The inner handler creates the bean and its empty lists in
 * startDocument. The module_data, module_conference and module_job tags set which module is being
 * read, while data, conference and job tags each start a new entry. On end tags the current module
 * decides which entry receives leaf values, and the entry is appended to its list when its own
 * item tag closes.
 */
package com.lordenor.parser;

import android.content.Context;

import com.lordenor.data.DiscoveryBean;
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

public class DiscoveryParser implements IParser {

	/**
	 * Set in startDocument and returned by parse; it is replaced on every call.
	 */
	private DiscoveryBean mDiscoveryBean;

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
		return mDiscoveryBean;
	}

	public class XmlContentHandler extends DefaultHandler {

		private static final String TAG_NAME_FOR_MODULE_DATA = "module_data";
		private static final String TAG_NAME_FOR_MODULE_CONFERENCE = "module_conference";
		private static final String TAG_NAME_FOR_MODULE_JOB = "module_job";

		/**
		 * States for mRootItemTagFlag. At the initial value 0, endElement ignores every element,
		 * so items outside any module are dropped.
		 */
		private static final int FLAG_PARSING_MODULE_DATA = 0x0001;
		private static final int FLAG_PARSING_MODULE_CONFERENCE = 0x0002;
		private static final int FLAG_PARSING_MODULE_JOB = 0x0003;

		private StringBuilder mCurrentText = null;

		private DiscoveryBean.DataArticleEntry mDataArticleEntry = null;
		private DiscoveryBean.ActivityArticleEntry mActivityArticleEntry = null;
		private DiscoveryBean.JobArticleEntry mJobArticleEntry = null;

		/**
		 * Not reset when a module's tag closes, so later elements still route to that module until
		 * another module tag opens.
		 */
		private int mRootItemTagFlag = 0; // 当前解析状态 标识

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
			mDiscoveryBean = new DiscoveryBean();
			mDiscoveryBean.setDataList(new ArrayList<DiscoveryBean.DataArticleEntry>());
			mDiscoveryBean.setActivityList(new ArrayList<DiscoveryBean.ActivityArticleEntry>());
			mDiscoveryBean.setJobList(new ArrayList<DiscoveryBean.JobArticleEntry>());
		}

		@Override
		public void startElement(String uri, String localName, String qName, Attributes attributes) throws SAXException {
			// A module tag only switches state; the item tags checked next create entries whatever
			// module is active.
			if (TAG_NAME_FOR_MODULE_DATA.equals(localName)) {
				mRootItemTagFlag = FLAG_PARSING_MODULE_DATA;
			} else if (TAG_NAME_FOR_MODULE_CONFERENCE.equals(localName)) {
				mRootItemTagFlag = FLAG_PARSING_MODULE_CONFERENCE;
			} else if (TAG_NAME_FOR_MODULE_JOB.equals(localName)) {
				mRootItemTagFlag = FLAG_PARSING_MODULE_JOB;
			}

			// endElement only uses the entry that matches the current module. For example, a job
			// tag inside module_data creates a JobArticleEntry that is never filled or added.
			if ("data".equals(localName)) {
				mDataArticleEntry = mDiscoveryBean.new DataArticleEntry();
			} else if ("conference".equals(localName)) {
				mActivityArticleEntry = mDiscoveryBean.new ActivityArticleEntry();
			} else if ("job".equals(localName)) {
				mJobArticleEntry = mDiscoveryBean.new JobArticleEntry();
			}

			// A fresh buffer for each start tag leaves only a leaf's own text at its end tag.
			mCurrentText = new StringBuilder();
		}

		@Override
		public void characters(char[] ch, int start, int length) throws SAXException {
			mCurrentText.append(ch, start, length);
		}

		@Override
		public void endElement(String uri, String localName, String qName) throws SAXException {

			if (mRootItemTagFlag == FLAG_PARSING_MODULE_DATA) {

				if ("id".equals(localName)) {
					// Integer.valueOf throws NumberFormatException on empty or non-numeric id
					// text, and parse does not catch it.
					mDataArticleEntry.setId(Integer.valueOf(mCurrentText.toString()));
				} else if ("title".equals(localName)) {
					mDataArticleEntry.setTitle(mCurrentText.toString());
				} else if ("channelid".equals(localName)) {
					// The channelid text is stored unparsed, as a string, through setSort_id.
					mDataArticleEntry.setSort_id(mCurrentText.toString());
				} else if ("data".equals(localName)) {
					// Appended when the data item closes, once its leaf fields are set.
					mDiscoveryBean.getDataList().add(mDataArticleEntry);
				}

			} else if (mRootItemTagFlag == FLAG_PARSING_MODULE_CONFERENCE) {

				if ("id".equals(localName)) {
					mActivityArticleEntry.setId(Integer.valueOf(mCurrentText.toString()));
				} else if ("title".equals(localName)) {
					mActivityArticleEntry.setTitle(mCurrentText.toString());
				} else if ("channelid".equals(localName)) {
					mActivityArticleEntry.setSort_id(mCurrentText.toString());
				} else if ("icon".equals(localName)) {
					mActivityArticleEntry.setIcon(mCurrentText.toString());
				} else if ("conference".equals(localName)) {
					mDiscoveryBean.getActivityList().add(mActivityArticleEntry);
				}

			} else if (mRootItemTagFlag == FLAG_PARSING_MODULE_JOB) {

				// Job items read name, company, city and icon instead of a title.
				if ("id".equals(localName)) {
					mJobArticleEntry.setId(Integer.valueOf(mCurrentText.toString()));
				} else if ("name".equals(localName)) {
					mJobArticleEntry.setName(mCurrentText.toString());
				} else if ("company".equals(localName)) {
					mJobArticleEntry.setCompany(mCurrentText.toString());
				} else if ("city".equals(localName)) {
					mJobArticleEntry.setCity(mCurrentText.toString());
				} else if ("icon".equals(localName)) {
					mJobArticleEntry.setIcon(mCurrentText.toString());
				} else if ("job".equals(localName)) {
					mDiscoveryBean.getJobList().add(mJobArticleEntry);
				}

			}
		}
	}
}
