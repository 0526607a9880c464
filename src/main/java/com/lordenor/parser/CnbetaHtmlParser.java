/*
 * Supplies HtmlParser with a page-building step that wraps an element's HTML in a full document.
 */
package com.lordenor.parser;

import android.content.Context;
import android.webkit.WebView;
import android.widget.ScrollView;

import org.jsoup.nodes.Element;

public class CnbetaHtmlParser extends HtmlParser {

	public CnbetaHtmlParser(WebView webView, String content, Context context,
			ScrollView scrollView, int scrollY) {
		super(webView, content, context, scrollView, scrollY);
	}

	@Override
	protected String handleDocument(Element document) {
		// The stylesheet link points at css.css in the app's bundled assets.
		return "<!DOCTYPE HTML><html><head><link href='file:///android_asset/css.css' rel='stylesheet' type='text/css' /></head><body>"
				+ document.html() + "</body></html>";
	}


}
