/*
 * Rewrites an HTML body fragment off the UI thread and shows it in a WebView. doInBackground drops
 * signature .jpg images and points each remaining image at a placeholder plus a local cache path,
 * recording its original source in mImgUrls. It then strips links around images and lets the
 * subclass's handleDocument turn the document into the final HTML. onPostExecute loads that HTML
 * on the UI thread and restores the saved scroll offset.
 */
package com.lordenor.parser;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Environment;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebView;
import android.widget.ScrollView;

import com.lordenor.util.FileUtils;
import com.lordenor.util.Logger;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

public abstract class HtmlParser extends AsyncTask<Void, Void, String> {

	private static final String TAG = "HtmlParser";
	private WebView mWebView;
	private String mContent;
	private Context mContext;
	private ScrollView mScrollView;
	private int mScrollY = 0;
	private String mUrl;
	/**
	 * The onclick handlers call window.<this name>.setImgSrc, so they work only if an object is
	 * exposed to the page under this exact name.
	 */
	public static String Js2JavaInterfaceName = "JsUseJava";
	public List<String> mImgUrls = new ArrayList<String>();

	public HtmlParser(WebView webView,String Content,  Context context, ScrollView scrollView, int scrollY) {
		mWebView = webView;
		mContent = Content;
		mContext = context;
		mScrollView = scrollView;
		mScrollY = scrollY;
	}

	@Override
	protected String doInBackground(Void... params) {
		// getImgUrls returns this same list, which handleImageClickEvent fills in page order.
		mImgUrls.clear();
		Document doc = Jsoup.parseBodyFragment(mContent);
		if(doc != null){
			Elements es = doc.getElementsByTag("img");
			for(Element e : es){
				String imgUrl = e.attr("src");
				// Removed before the click rewrite, so these images never enter mImgUrls.
				if(imgUrl.endsWith(".jpg") && imgUrl.contains("bot_signature")){
					e.remove();
				}
			}
			handleImageClickEvent(doc);
			removeHyperlinks(doc);
			String htmlText = handleDocument(doc);
			Logger.d("result:" + htmlText);
			return htmlText;
		}
		return null;
	}
	public List<String> getImgUrls(){
		return mImgUrls;
	}

	protected abstract String handleDocument(Element doc);
	/**
	 * 处理图片点击事件
	 */
	private void handleImageClickEvent(Element doc) {
		Elements es = doc.getElementsByTag("img");
		for (Element e : es) {
			// src_link:下载到本地缓存的img
			// ori_link:原网络img
			String imgUrl = e.attr("src");
			mImgUrls.add(imgUrl);
			File file = new File(imgUrl);
			String imgName = file.getName();
			// GIFs leave both the list and the page. remove drops the first equal string, so the
			// count falls by one even if the same URL appeared earlier.
			if (imgName.endsWith(".gif")) {
				mImgUrls.remove(imgUrl);
				e.remove();
				continue;
			}
			String filePath;
			if (FileUtils.sdCardMounted()) {
				// The cache file name is the last path segment of src. A src of x/y/photo.png maps
				// to .../ebrun_lordenor/cache/pics/photo.png on external storage, or to photo.png
				// in the app's private ebrun_lordenor directory.
				filePath = "file://" + Environment.getExternalStorageDirectory().getAbsolutePath() + "/ebrun_lordenor/cache/pics/" + imgName;
			} else {
				File file1 = new File(mContext.getDir("ebrun_lordenor", Context.MODE_PRIVATE), imgName);
				filePath = file1.getAbsolutePath();
			}
			Logger.d("img uri=" + filePath);
			int type;
			// The preference defaults to "true", so with nothing saved the loading placeholder
			// shows and setImgSrc gets type 0; any other saved value gives the other placeholder
			// and type 1.
			if (mContext.getSharedPreferences("read_mode", Context.MODE_PRIVATE).getString("read_mode_img", "true")
					.equals("true")) {
				e.attr("src", "file:///android_asset/loading.gif");
				type = 0;
			} else {
				e.attr("src", "file:///android_asset/ebnewsToLoading.png");
				type = 1;
			}
			e.attr("src_link", filePath);
			e.attr("ori_link", imgUrl);
			// 转义路径，避免破坏 JS 字符串
			String jsPath = filePath.replace("\\", "\\\\").replace("'", "\\'");
			String str = "window." + Js2JavaInterfaceName + ".setImgSrc('" + jsPath + "'," + type + ")";
			e.attr("onclick", str);
		}
	}

	/**
	 * 去除超链接
	 */
	private void removeHyperlinks(Element doc) {
		Elements es = doc.getElementsByTag("img");
		Elements aEls = doc.getElementsByTag("a");
		for (Element a : aEls) {
			String imgStr = a.html();
			// Only anchors whose content starts with an img tag lose href and target, so tapping
			// an image runs its onclick; text links keep their href.
			if (!TextUtils.isEmpty(imgStr) && imgStr.trim().startsWith("<img")) {
				a.removeAttr("href");
				a.removeAttr("target");
			}
		}
	}

	@Override
	protected void onPostExecute(String result) {
		Logger.d("onPostExecute:" + result);
		if (FileUtils.sdCardMounted()) {
			mWebView.loadDataWithBaseURL(null, result, "text/html", "UTF-8", null);
		} else {
			mWebView.getSettings().setBlockNetworkImage(false);
			mWebView.loadDataWithBaseURL(null,
					"<!DOCTYPE HTML><html><head><link href='file:///android_asset/css.css' rel='stylesheet' type='text/css' /></head><body>" + mContent
							+ "</body></html>", "text/html", "UTF-8", null);
		}
		if (mScrollY == 0) {
			mScrollView.setVisibility(View.VISIBLE);
		} else {
			// 页面加载是异步的，延迟后再恢复滚动位置
			mScrollView.postDelayed(new Runnable() {
				@Override
				public void run() {
					mScrollView.scrollTo(0, mScrollY);
					mScrollView.setVisibility(View.VISIBLE);
				}
			}, 500);
			// Runs before the 500 ms Runnable, which shows the view again, so the page is not seen
			// jumping from the top to mScrollY.
			mScrollView.setVisibility(View.INVISIBLE);
		}
		super.onPostExecute(result);
	}
}
