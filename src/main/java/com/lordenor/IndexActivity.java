/*
 * Shows a splash screen with an advertisement, then moves on to the guide screen or the headline
 * list. onCreate resets two settings, may start offline downloading on Wi-Fi, broadcasts a
 * version-check request on first run or after a day, and binds HttpService. Once bound, the
 * connection requests commercial data through mCallback and starts a thread that waits three
 * seconds and for ACESSABLE_TOP before posting message 15 to the handler. The callback downloads
 * the splash image on a worker thread, which posts message 16 so the handler shows it on the UI
 * thread, and stores banner and article-recommend data in SharedPreferences. Tapping the ad opens
 * its link and clears isNormal, so the later message 15 only finishes this screen.
 */
package com.lordenor;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.lordenor.data.CommercialBean;
import com.lordenor.service.HttpService;
import com.lordenor.service.IHttpServiceCallback;
import com.lordenor.service.OfflineService;
import com.lordenor.settings.Settings;
import com.lordenor.util.Logger;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.util.Date;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * @ClassName IndexActivity
 * @Description 启动页：显示广告后跳转到引导页或头条列表
 */
public class IndexActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Starts true. The splash thread spins until it reads true before posting message 15, so
     * setting it false from elsewhere holds this screen open until it is set true again.
     */
    public static final AtomicBoolean ACESSABLE_TOP = new AtomicBoolean(true);

    private RelativeLayout mIndex_rel;

    private ImageView mCommercial_img;

    private ImageView mIndex_right;

    private HttpService mService;

    /**
     * Result of bindService; onDestroy unbinds only when this is true.
     */
    private boolean mIsBound;

    /**
     * File name under mSDCardImg that DownLoadImg copies the finished download to; the same full
     * path is sent to the handler in message 16.
     */
    private String mImgName;

    /**
     * External-storage cache directory for the splash image; DownLoadImg first writes newImg.jpg
     * here, then copies it.
     */
    private String mSDCardImg = Environment
            .getExternalStorageDirectory().getPath()
            + "/sample_news/cache/pics/";

    /**
     * Click target of the splash ad; an empty or null value means the ad is not clickable. The
     * callback sets it before starting the download, so message 16 and onClick both see it.
     */
    private String mImg_redict_url = "";

    /**
     * Cleared when the user taps the ad; message 15 then just finishes instead of opening the
     * guide or the list, leaving the ad's page on top.
     */
    private boolean isNormal = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_index);
        // Both flags are reset on each creation of this screen, so values from a previous session
        // do not carry over.
        Settings.clear(getContentResolver(), "is_autorefresh");
        Settings.clear(getContentResolver(), "is_offline");
        checkWifiOffline();
        mIndex_rel = (RelativeLayout) findViewById(R.id.index_rel);
        mCommercial_img = (ImageView) mIndex_rel.findViewById(R.id.commercial_img);
        mIndex_right = (ImageView) mIndex_rel.findViewById(R.id.index_right);

        //读取上次检测版本的时间.
        long currentCheckTime = System.currentTimeMillis();
        // Stays 0 when the setting is missing, which is handled the same as a first visit.
        long lastCheckTime = 0;
        try {
            lastCheckTime = Settings.getLong(getContentResolver(),
                    "check_version_time");
        } catch (Settings.SettingNotFoundException e) {
            Logger.d("", e);
        }
        if (lastCheckTime == 0) { //首次进入页面时，检查版本
            Logger.d("首次进入页面，检查版本");
            Intent intent = new Intent();
            intent.setAction("com.lordenor.broadcast.action.CHECK_VERSION");
            sendBroadcast(intent);
        } else {
            Date date1 = new Date(lastCheckTime);
            Date date2 = new Date(currentCheckTime);
            // Only diffDays is used, and integer division truncates: 90,000,000 ms is 90,000 s,
            // 1,500 min, 25 h, then 1 day, so the check runs; 23 h 59 min gives 0 days and no
            // check.
            long diff = date2.getTime() - date1.getTime();
            long diffSeconds = diff / 1000;
            long diffMinutes = diff / 1000 / 60;
            long diffHours = diff / 1000 / 60 / 60;
            long diffDays = diff / 1000 / 60 / 60 / 24;
            if (diffDays >= 1) { //上次取消时间大于24小时时，检查版本
                Logger.d("上次取消时间大于24小时，检查版本");
                Intent intent = new Intent();
                intent.setAction("com.lordenor.broadcast.action.CHECK_VERSION");
                sendBroadcast(intent);
            }
        }
        // onServiceConnected starts both the ad request and the navigation timer, so if binding
        // fails this class never posts the message that leaves the splash screen.
        mIsBound = bindService(new Intent(getApplicationContext(), HttpService.class),
                mServiceConnection, Context.BIND_AUTO_CREATE);        
    }

    @Override
    protected void init() {
        mIsTop = false;
    }

    /**
     * Starts OfflineService only when Wi-Fi is connected and the wifi_offline setting equals
     * "yes"; a null, "no" or any other value starts nothing.
     */
    private void checkWifiOffline() {
        ConnectivityManager connectivityManager = (ConnectivityManager) this
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo.State networkState = connectivityManager.getNetworkInfo(
                ConnectivityManager.TYPE_WIFI).getState();
        if (networkState.equals(NetworkInfo.State.CONNECTED)
                && Settings.getString(getContentResolver(),
                        "wifi_offline") != null) {
            if (Settings.getString(getContentResolver(),
                    "wifi_offline").equals("yes")) {
                Intent intent = new Intent(this, OfflineService.class);
                startService(intent);
            } else if (Settings.getString(getContentResolver(),
                    "wifi_offline").equals("no")) {

            }
        }
    }

    /**
     * Handles only CommercialBean responses, in three independent parts: the splash image, the
     * bottom banner stored in the four_topic preferences, and the article recommendation stored in
     * article_recommend.
     */
    private final IHttpServiceCallback mCallback = new IHttpServiceCallback() {

        @Override
        public void onHttpReqCompleted(Object responseData) {
            if (responseData instanceof CommercialBean) {
                final CommercialBean commercialBean = (CommercialBean) responseData;

                if (commercialBean != null) {

                    if (commercialBean.getCommercialEntry() != null) {
                        if (commercialBean.getCommercialEntry().getImg_url() != null
                                && !commercialBean.getCommercialEntry()
                                        .getImg_url().equals("")) {
                            // Stored before the download thread starts, so by the time message 16
                            // arrives the handler can decide whether the image is clickable.
                            mImg_redict_url = commercialBean
                                    .getCommercialEntry().getImg_redict();
                            // Network and file I/O run off the UI thread; the result reaches the
                            // views only through the handler's message 16.
                            new Thread() {
                                public void run() {
                                    try {
                                        DownLoadImg(commercialBean
                                                .getCommercialEntry()
                                                .getImg_url());
                                    } catch (MalformedURLException e) {
                                        Logger.d("", e);
                                    }
                                };
                            }.start();
                        }
                    }

                    // 启动屏下方广告:
                    if (commercialBean.getTopicEntry() != null) {
                        CommercialBean.TopicEntry topicEntry = commercialBean.getTopicEntry();
                        int enable = topicEntry.getEnable();
                        SharedPreferences mSharedPreferences = getSharedPreferences(
                                "four_topic", Context.MODE_PRIVATE);
                        // enable 1 stores the full banner; enable 2 writes only the flag and
                        // leaves the old image and URL keys as they were; any other value writes
                        // nothing.
                        if (enable == 1) {
                            // Read before the editor commits the new URL, so the comparison below
                            // is against the previously stored image URL.
                            String old_imgUrl = mSharedPreferences.getString(
                                    "four_topic_imgUrl",
                                    "");
                            SharedPreferences.Editor editor = mSharedPreferences.edit();
                            editor.putInt("four_topic_enable", enable);
                            if (topicEntry.getImg_url() != null
                                    && !topicEntry.getImg_url().equals("")) {
                                editor.putString("four_topic_imgUrl",
                                        topicEntry.getImg_url());
                            } else {
                                editor.putString("four_topic_imgUrl",
                                        "");
                            }
                            String urll = topicEntry.getRedirect_url();
                            StringBuilder stringBuilder = new StringBuilder(urll);
                            if (urll.indexOf("http://") == -1
                                    && urll.indexOf("https://") == -1) {
                                stringBuilder.insert(0, "http://");
                            }

                            editor.putString("four_topic_url",
                                    stringBuilder.toString());
                            editor.commit();

                            // App-private directory, the same one DownLoadImgToRAM writes into, so
                            // the existence check below sees its files.
                            File root = new File(getDir("listPics",
                                    Context.MODE_PRIVATE).getPath());
                            if (!root.exists()) {
                                root.mkdirs();
                            }
                            if (topicEntry.getImg_url() != null
                                    && !topicEntry.getImg_url().equals("")) {
                                // File name is the URL's last path segment, so
                                // ".../img/banner.png" is looked up as banner.png in listPics.
                                File file = new File(root, topicEntry
                                        .getImg_url().substring(
                                                topicEntry.getImg_url()
                                                        .lastIndexOf("/") + 1));
                                // An existing readable non-empty file is downloaded again only
                                // when the banner URL changed; a missing file is always
                                // downloaded; a file that exists but is empty or unreadable
                                // matches neither branch and is left as it is.
                                if (file.exists() && file.canRead()
                                        && file.length() > 0) {
                                    
                                    if (!old_imgUrl.equals(topicEntry.getImg_url())) {
                                        try {
                                            DownLoadImgToRAM(topicEntry
                                                    .getImg_url());
                                        } catch (MalformedURLException e) {
                                            Logger.d(e.toString());
                                        }
                                    } 
                                }

                                else if (!file.exists()) {
                                    try {
                                        DownLoadImgToRAM(topicEntry.getImg_url());
                                    } catch (MalformedURLException e) {
                                        Logger.d(e.toString());
                                    }
                                }
                            }

                        } else if (enable == 2) {
                            SharedPreferences.Editor editor = mSharedPreferences.edit();
                            editor.putInt("four_topic_enable", enable);
                            editor.commit();
                        }
                    }
                    // 文章推荐:
                    if (commercialBean.getArticleRecommendEntry() != null) {
                        CommercialBean.ArticleRecommendEntry articleRecommendEntry = commercialBean
                                .getArticleRecommendEntry();
                        SharedPreferences mSharedPreferences = getSharedPreferences(
                                "article_recommend", Context.MODE_PRIVATE);
                        SharedPreferences.Editor editor = mSharedPreferences.edit();
                        // enable is 1 when a recommendation came with the response and 2 when it
                        // did not, so readers of article_recommend can tell the two apart.
                        editor.putInt("enable", 1);
                        editor.putString("title",
                                articleRecommendEntry.getTitle());
                        String urll = articleRecommendEntry.getRedirect_url();
                        StringBuilder stringBuilder = new StringBuilder(urll);
                        if (urll.indexOf("http://") == -1
                                && urll.indexOf("https://") == -1) {
                            stringBuilder.insert(0, "http://");
                        }
                        editor.putString("url",
                                stringBuilder.toString());

                        editor.commit();
                    } else if (commercialBean.getArticleRecommendEntry() == null) {
                        SharedPreferences mSharedPreferences = getSharedPreferences(
                                "article_recommend", Context.MODE_PRIVATE);
                        SharedPreferences.Editor editor = mSharedPreferences.edit();
                        editor.putInt("enable", 2);
                        editor.commit();
                    }

                }
            }
        }
    };

    /**
     * @Method loadCommercialImg
     * @Description: 加载广告
     */
    private void loadCommercialImg() {
        // With no connection no request is sent, so nothing is downloaded and the stored
        // preferences keep their earlier values.
        if (isNetConnected()) {
            mService.loadCommercial(System.currentTimeMillis(), mCallback);
        }

    }

    private ServiceConnection mServiceConnection = new ServiceConnection() {

        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            Logger.d("ServiceConnection::onServiceConnected()");
            // The binder is cast to HttpService's local binder type, so the service must run in
            // this process.
            mService = ((HttpService.ServiceBinder) service).getService();

            // The ad request and the navigation timer start together; the timer does not wait for
            // the ad to arrive.
            loadCommercialImg();
            new Thread() {
                @Override
                public void run() {
                    try {
                        // Keeps the splash on screen for at least three seconds.
                        Thread.sleep(3000);

                    } catch (InterruptedException e) {
                        Logger.d("", e);
                    } finally {
                        // 等到允许跳转时再发送跳转消息
                        while (true) {
                            if (ACESSABLE_TOP.get())
                                break;
                        }
                        Message msg = new Message();
                        msg.what = 15;
                        handler.sendMessage(msg);
                    }

                }
            }.start();

        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            Logger.d("ServiceConnection::onServiceDisconnected()");
            // loadCommercialImg is only called right after mService is set, so the null here is
            // not read by the shown code.
            mService = null;
        }

    };

    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 15:
                    // A null or "yes" isNeedGuide opens the guide, "no" opens the headline list,
                    // and any other value starts nothing and leaves this screen open.
                    if (isNormal) {

                        String isNeedGuide = Settings.getString(
                                getContentResolver(), "isNeedGuide");
                        if (isNeedGuide == null
                                || isNeedGuide.equals("yes")) {
                            Intent intent = new Intent(IndexActivity.this,
                                    GuideActivity.class);
                            startActivity(intent);
                            finish();
                        } else if (isNeedGuide.equals("no")) {
                            Intent intent = new Intent(IndexActivity.this,
                                    HeadlineListActivity.class);
                            startActivity(intent);
                            finish();
                        }
                    } else {
                        // The user tapped the ad and its page was started, so this screen just
                        // closes.
                        finish();
                    }
                    break;
                case 16:
                    // obj holds the full path of the cached splash image written by DownLoadImg.
                    String imgPath = (String) msg.obj;
                    Bitmap bitmap = BitmapFactory.decodeFile(imgPath);
                    Drawable drawable = new BitmapDrawable(bitmap);                    
                    if (drawable != null) {
                        mCommercial_img.setBackgroundDrawable(drawable);
                    }
                    // The redirect decides both clickability and the visibility of the index_right
                    // arrow image.
                    if (mImg_redict_url != null
                            && !mImg_redict_url.equals("")) {
                        mIndex_rel.setOnClickListener(IndexActivity.this);
                        mIndex_right.setVisibility(View.VISIBLE);
                    } else {
                        mIndex_rel.setOnClickListener(null);
                        mIndex_right.setVisibility(View.GONE);
                    }
                    break;

            }
        }
    };

    /**
     * Streams the image into the fixed file newImg.jpg, copies it to mSDCardImg plus mImgName,
     * then posts message 16 with that path. A bad URL throws before any file work; an IOException
     * is logged and no message is sent, so the screen keeps its current image.
     */
    public void DownLoadImg(String strImgUrl) throws MalformedURLException {
        InputStream is = null;
        URL url = new URL(strImgUrl);
        File file = new File(mSDCardImg + "newImg" + ".jpg");
        File parent = file.getParentFile();
        // 先判断父目录是否存在，不存在就自行创建
        if (!parent.exists()) {
            parent.mkdirs();
        }
        OutputStream os = null;
        try {
            URLConnection con = url.openConnection();
            is = con.getInputStream();// 输入流
            // The content length is only logged; the loop below reads until end of stream in 1 KB
            // chunks whatever the server reports.
            int length = con.getContentLength();
            Logger.d("长度 :" + length);
            byte[] bs = new byte[1024];
            int len;// 读取到的数据长度
            os = new FileOutputStream(file);// 输出的文件流

            while ((len = is.read(bs)) != -1)// 开始读取
            {
                os.write(bs, 0, len);
            }
            Logger.d("图片下载完成");
            os.close();
            is.close();
            copy(mSDCardImg + "newImg" + ".jpg", mSDCardImg + mImgName);

            Message msg = new Message();
            msg.what = 16;
            msg.obj = mSDCardImg + mImgName;
            handler.sendMessage(msg);

        } catch (IOException e) {
            Logger.d("", e);
        }
    }

    /**
     * Saves the image into the app-private listPics directory under its URL's last path segment.
     * Unlike DownLoadImg it posts no message; callers find the file later by the same name.
     * IOExceptions are logged and swallowed.
     */
    public void DownLoadImgToRAM(String strImgUrl)
            throws MalformedURLException {
        InputStream is = null;
        URL url = new URL(strImgUrl);
        File root = new File(getDir("listPics", Context.MODE_PRIVATE)
                .getPath());
        if (!root.exists()) {
            root.mkdirs();
        }
        String fileName = strImgUrl.substring(strImgUrl.lastIndexOf("/") + 1);
        if (fileName.length() == 0 || fileName.equals(".") || fileName.equals("..")
                || fileName.indexOf('\\') != -1 || fileName.indexOf('\0') != -1) {
            Logger.d("图片文件名无效 :" + fileName);
            return;
        }
        File file = new File(root, fileName);
        OutputStream os = null;
        try {
            URLConnection con = url.openConnection();
            is = con.getInputStream();// 输入流
            int length = con.getContentLength();
            Logger.d("长度 :" + length);
            byte[] bs = new byte[1024];
            int len;// 读取到的数据长度
            os = new FileOutputStream(file);// 输出的文件流

            while ((len = is.read(bs)) != -1)// 开始读取
            {
                os.write(bs, 0, len);
            }
            Logger.d("图片下载完成");
            os.close();
            is.close();

        } catch (IOException e) {
            Logger.d("", e);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // mIsBound holds bindService's result, so the binding is released even when the
        // connection never came or was lost.
        if (mIsBound) {
            unbindService(mServiceConnection);
            mIsBound = false;
        }
    }

    /**
     * Copies byte for byte in 1 KB chunks; returns true when the whole file is copied and false on
     * any IOException, including a missing source.
     */
    private boolean copy(String fileFrom, String fileTo) {
        try {
            FileInputStream in = new FileInputStream(fileFrom);
            FileOutputStream out = new FileOutputStream(fileTo);
            byte[] bt = new byte[1024];
            int count;
            while ((count = in.read(bt)) > 0) {
                out.write(bt, 0, count);
            }
            in.close();
            out.close();
            return true;
        } catch (IOException e) {
            return false;
        }
    }

    /**
     * Tapping the ad always clears isNormal first, so message 15 only finishes this screen. An
     * article URL with an eight-digit path segment and a numeric .shtml name opens
     * ArticleDetailActivity with that number as id, e.g. ".../12345678/987.shtml" gives "987"; a
     * topic XML URL opens nothing; any other URL opens EbnewsWebActivity.
     */
    @Override
    public void onClick(View v) {
        int id = v.getId();
        switch (id) {
            case R.id.index_rel:
                isNormal = false;
                if (this.mImg_redict_url != null
                        && !this.mImg_redict_url.equals("")) {
                    Pattern p1 = Pattern
                            .compile("^http://www.news.example/[0-9]{8}/([0-9]+)\\.shtml$");
                    Matcher m1 = p1.matcher(this.mImg_redict_url);
                    Pattern p = Pattern
                            .compile("^http://www.news.example/mobiledata/xml/topics/([0-9]+)\\.xml$");
                    Matcher m = p.matcher(this.mImg_redict_url);

                    if (m1.find()) {
                        Intent intent = new Intent(this,
                                ArticleDetailActivity.class);
                        intent.putExtra("id", String.valueOf(m1
                                .group(1)));
                        intent.putExtra("title", "头条");
                        intent.putExtra("sort_id", "0");
                        intent.putExtra("from", "ad");
                        startActivity(intent);
                    } 
                    // 专题链接不做跳转
                    else if (!m.find()) {
                        Intent intent = new Intent(this,
                                EbnewsWebActivity.class);
                        intent.putExtra("title", "网页");
                        intent.putExtra("url", this.mImg_redict_url);
                        intent.putExtra("type", "other");
                        intent.putExtra("from", "ad");
                        startActivity(intent);
                    }

                }
                break;
            default:
                break;
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is not passed to super, so the base class's back handling is skipped while the
        // splash is showing.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            return false;
        }
        return super.onKeyDown(keyCode, event);
    }
}
