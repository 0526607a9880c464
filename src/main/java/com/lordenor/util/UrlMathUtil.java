/*
 * Looks up a command identifier in the bundled url XML resource. It returns the first match
 * element whose commandid attribute equals that identifier, copied into a UrlBean. The pull parser
 * walks through events until the document ends, and a match returns at once. The finally block
 * closes the parser on every path. Null is returned when no element matches.
 */
package com.lordenor.util;

import android.content.Context;
import android.content.res.XmlResourceParser;

import com.lordenor.R;
import com.lordenor.data.UrlBean;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * url命令工具类
 */
public class UrlMathUtil {

	/**
	 * 根据命令标识，到xml中匹配并取得URL命令
	 * @param context
	 * @param commandId 命令标识
	 * @return UrlBean bean对象
	 * @throws IOException
	 * @throws ClassNotFoundException
	 */
	public static UrlBean getUrlBean(Context context, String commandId) throws IOException, ClassNotFoundException {

		XmlResourceParser xmlParser = context.getResources().getXml(R.xml.url);
		try {
			int eventCode = xmlParser.getEventType();

			while (eventCode != XmlPullParser.END_DOCUMENT) {
				switch (eventCode) {

				case XmlPullParser.START_TAG:
					if ("match".equals(xmlParser.getName())) {
						String commandIdAttr = xmlParser.getAttributeValue(null, "commandid");

						if (commandIdAttr.equals(commandId)) {
							//在xml配置文件里找到该命令，将其解析为urlbean
							UrlBean urlBean = new UrlBean();

							urlBean.commandId = xmlParser.getAttributeValue(null, "commandid");
							urlBean.urlPath = xmlParser.getAttributeValue(null, "url");
							urlBean.parserClass = xmlParser.getAttributeValue(null, "parserclass");
							urlBean.parserObject = xmlParser.getAttributeValue(null, "parserbean");
							urlBean.statistics = xmlParser.getAttributeValue(null, "statistics");

							return urlBean;
						}
					}
					break;
				}
				// Only start tags are inspected, and other events just advance the parser.
				eventCode = xmlParser.next();
			}
		} catch (XmlPullParserException e) {
			// A parse error is logged only at debug level, and the method then falls through to
			// return null.
			Logger.d("", e);
		} finally {
			if (xmlParser != null) {
				xmlParser.close();
			}
		}

		return null;
	}
}
