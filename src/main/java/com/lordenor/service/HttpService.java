/*
 * Runs the app's server requests as an Android Service, off the calling thread on a bounded thread
 * pool, and delivers each result through a callback. Each request method captures its arguments
 * and queues a Runnable. The Runnable builds a parameter map, often with an AUTH value hashed from
 * the same inputs wrapped in the IP and AC constants, and passes it to loadHttpData. loadHttpData
 * sends the map through the shared HttpConnector, either to an explicit url or to the address
 * configured for a command id, and returns a parser result, the raw response string or an
 * ErrorInfo. onCreate must run before any request, because it creates the executor, the connector
 * reference and the binder; onDestroy stops the pool and disconnects.
 */
package com.lordenor.service;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;

import com.lordenor.data.UrlBean;
import com.lordenor.http.AbstractNetworkWrapper;
import com.lordenor.http.ErrorInfo;
import com.lordenor.http.HttpConnector;
import com.lordenor.http.NetworkUnavailableException;
import com.lordenor.http.UndefinedCommandException;
import com.lordenor.parser.IParser;
import com.lordenor.parser.ParseException;
import com.lordenor.util.Base64;
import com.lordenor.util.Logger;
import com.lordenor.util.Md5;
import com.lordenor.util.UrlMathUtil;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Implements ILoadData with fire-and-forget methods: each returns as soon as its task is queued,
 * and the result arrives later through IHttpServiceCallback.onHttpReqCompleted on whichever thread
 * ran the task.
 */
public class HttpService extends Service implements ILoadData {

    /**
     * Created in onCreate and shut down in onDestroy. All request methods other than checkApp and
     * loadHttpData submit to it, so calling one of them before onCreate throws
     * NullPointerException.
     */
    private ThreadPoolExecutor mExecutor;
    
    /**
     * Fetched once in onCreate from HttpConnector.getHttpConnector() and used by every worker
     * thread, so concurrent requests all go through this one connector object.
     */
    private HttpConnector mHttpConnector = null;
    
    /**
     * Holds the application context rather than the service, and is passed to UrlMathUtil for url
     * lookup and to every parser's parse call.
     */
    private Context mContext = null;

    /**
     * Error codes placed into the ErrorInfo that loadHttpData returns when a request cannot
     * produce a result; callers tell failures apart by the code, since the message is always the
     * same fixed text.
     */
    public static final int ERROR_CODE_IO = 1;
    public static final int ERROR_CODE_NET = 2;
    public static final int ERROR_CODE_COMMAND = 3;
    public static final int ERROR_CODE_OTHER = 4;
    public static final int ERROR_CODE_PROTOCOL = 5;
    public static final int ERROR_CODE_SERVER = 6;
    public static final int ERROR_CODE_XMLERROR = 7;
    public static final int NO_ERROR = 0;
    /**
     * Parameter keys for the request maps. IP and AC are also concatenated before and after every
     * AUTH input string and around the login password.
     */
    public static final String OS = "";
    public static final String ID = "";
    public static final String TIME = "time";
    public static final String IDS = "ids";
    public static final String NIDS = "nids";
    public static final String PAGE = "page";
    public static final String PCOUNT = "pcount";
    public static final String FKID = "fkid";
    public static final String USER = "user";
    public static final String PASSWORD = "password";
    public static final String OPENID = "openid";
    public static final String ACCESS_TOKEN = "access_token";
    public static final String EXPIRES_IN = "expires_in";
    public static final String NICK_NAME = "nick_name";
    public static final String TYPE = "type";
    public static final String VERSION = "version";
    public static final String TITLE = "title";
    public static final String DESCRIPTION = "description";
    public static final String ICON = "icon";
    public static final String CHANNELID = "channelId";
    public static final String KEY1 = "";
    public static final String KEY2 = "";
    public static final String COLLECTEDTIME = "collectedTime";
    public static final String CATEGORY = "category";
    public static final String COLLECTIONS = "collections";
    public static final String EMAIL = "email";
    public static final String MODEL = "model";
    public static final String STYTEM = "stytem";
    public static final String KEYWORD = "keyword";
    public static final String PUID = "puid";
    public static final String PID = "pid";
    public static final String ISMORE = "ismore";
    public static final String ARTICLE_ID = "article_id";
    public static final String ARTICLE_URL = "article_url";
    public static final String ARTICLE_TITLE = "article_title";
    public static final String THEME = "theme";
    public static final String CITY = "city";
    public static final String NID = "";
    public static final String CID = "";
    public static final String IP = "";
    public static final String AC = "";
    public static final String AID = "";
    public static final String CTIME = "ctime";
    public static final String CONTENT = "content";
    public static final String AUTH = "auth";
    public static final String UID = "uid";
    
    
    /**
     * FLAG also carries the aid argument in loadArticleListData, so that value is sent under this
     * key rather than a dedicated one.
     */
    public static final String FLAG = "flag";
    

    @Override
    public void onCreate() {
        super.onCreate();
        Logger.d("HttpService::onCreate()");
        
        // Core threads stay alive even when idle, so up to three requests start immediately
        // without queueing.
        int core_pool_size = 3;
        int cpuNums = Runtime.getRuntime().availableProcessors();
        // The maximum scales with the CPU count. For example, 4 processors give 4 * 30 = 120
        // threads.
        int maxinum_pool_size = cpuNums * 30;
        // Threads beyond the core three end after one idle second (see TimeUnit.SECONDS below).
        int keep_alive = 1;
        // The bounded queue of 10 decides when extra threads appear. ThreadPoolExecutor queues
        // tasks once the three core threads exist, and only adds threads past the core when the
        // queue is full.
        BlockingQueue<Runnable> workQueue = new LinkedBlockingQueue<Runnable>(10);
        
        // Numbers worker threads "HttpServiceTask #1", "#2" and so on; the AtomicInteger keeps the
        // numbers unique when several threads are created at once.
        ThreadFactory sThreadFactory = new ThreadFactory() {
            private final AtomicInteger mCount = new AtomicInteger(1);

            public Thread newThread(Runnable r) {
                return new Thread(r, "HttpServiceTask #" + mCount.getAndIncrement());
            }
        };

        // On 4 CPUs, tasks 1–3 start core threads, tasks 4–13 wait in the queue, and later tasks
        // add threads up to 120. Once 120 are running and 10 are queued, CallerRunsPolicy runs the
        // next task on the thread that called execute, so that caller blocks for the whole
        // request.
        mExecutor = new ThreadPoolExecutor(core_pool_size,
                maxinum_pool_size,
                keep_alive,
                TimeUnit.SECONDS,
                workQueue,
                sThreadFactory,
                new ThreadPoolExecutor.CallerRunsPolicy());
        
        // The connector is obtained before the binder exists, so a bound client never sees a null
        // mHttpConnector.
        mHttpConnector = HttpConnector.getHttpConnector();
        
        mBinder = new ServiceBinder();
        // The application context outlives this service, so parsers that keep it do not hold the
        // service instance.
        mContext = this.getApplicationContext();
    }

    /**
     * Only logs; starting the service does no work, and requests are made through the object
     * returned by ServiceBinder.getService.
     */
    @Override
    public void onStart(Intent intent, int startId) {
        Logger.d("HttpService::onStart()");
    }

    @Override
    public void onDestroy() {
        Logger.d("HttpService::onDestory()");
        // shutdownNow interrupts running tasks and drops queued ones, so their callbacks never
        // fire. Any later execute call is handed to CallerRunsPolicy, which discards tasks once
        // the executor is shut down.
        mExecutor.shutdownNow();
        // Guards against an onDestroy that runs without the connector having been obtained.
        if(mHttpConnector != null){
            mHttpConnector.disconnect();
        }
        
        // From here on onBind returns null, so a new bind to this instance gets no binder.
        mBinder = null;
        super.onDestroy();
        return;
    }

    private ServiceBinder mBinder;

    /**
     * Local-bind handle: a client in the same process casts the IBinder from onBind to
     * ServiceBinder and calls getService to invoke the request methods directly.
     */
    public class ServiceBinder extends Binder {
        public HttpService getService() {
            return HttpService.this;
        }
    }
    
    @Override
    public IBinder onBind(Intent intent) {
        // Returns the binder made in onCreate; it is null before onCreate and after onDestroy.
        return mBinder;
    }

    /**
     * Does nothing and invokes no callback.
     */
    @Override
    public void checkApp() {        
    }

    @Override
    public void loadHeadlineListData(final String fkid, final int pcount, final long time, final  IHttpServiceCallback callback, final String url) {
        mExecutor.execute(new Runnable() {
            @Override
            public void run() {
                //Load the data from server
                HashMap<String, String> params = new HashMap<String, String>();
                try {
                    // The map carries the URL-encoded fkid, while the AUTH input below uses the
                    // raw fkid. For example, a fkid containing a space is sent encoded but hashed
                    // unencoded. Java always supports UTF-8, so the catch is not expected to run;
                    // if it did, FKID would be missing.
                    params.put(FKID, URLEncoder.encode(fkid, "UTF-8"));
                } catch (UnsupportedEncodingException e) {
                    Logger.d(e.toString());
                }
                params.put(PCOUNT, String.valueOf(pcount));
                params.put(TIME, String.valueOf(time));
                // The AUTH input is IP, fkid, pcount, time and AC concatenated with no separators,
                // in that order, and the same order is repeated for headParams below.
                params.put(AUTH, Md5.Md5Encode(IP + fkid + String.valueOf(pcount) + String.valueOf(time) + AC));
                Object res = null;
                if(url.equals("")){
                    //Get data from the configured server
                    res = loadHttpData("", HttpConnector.API_TYPE_APACHE, AbstractNetworkWrapper.HTTP_TYPE_GET, params, "", "UTF-8", false, "");
                    // A null result skips the callback, so the caller hears nothing. This happens
                    // only if the parser returns null, since loadHttpData otherwise gives a result
                    // or an ErrorInfo.
                    if(res != null){
                        callback.onHttpReqCompleted(res);
                    }
                }else{
                    //Get data from manual input server
                    HashMap<String, String> headParams = new HashMap<String, String>();
                    try {
                        headParams.put(FKID, URLEncoder.encode(fkid, "UTF-8"));
                    } catch (UnsupportedEncodingException e) {
                        Logger.d(e.toString());
                    }
                    headParams.put(PCOUNT, String.valueOf(pcount));
                    headParams.put(TIME, String.valueOf(time));
                    headParams.put(AUTH, Md5.Md5Encode(IP + fkid + String.valueOf(pcount) + String.valueOf(time) + AC));
                    // Because url is non-empty here, loadHttpData ignores the "0" command id.
                    // isParser true makes it instantiate HeadlineListParser by reflection.
                    res = loadHttpData("0", HttpConnector.API_TYPE_APACHE, AbstractNetworkWrapper.HTTP_TYPE_GET, headParams, url, "UTF-8", true, "com.lordenor.parser.HeadlineListParser");
                    if(res != null){
                        callback.onHttpReqCompleted(res);
                    }
                }
            }
        });
    }
    
    @Override
    public void loadArticleDetailData(final int id, final String ismore, final int nid, final long time, final IHttpServiceCallback callback) {
        mExecutor.execute(new Runnable() {
            @Override
            public void run() {
                //Load the data from server
                HashMap<String, String> params = new HashMap<String, String>();
                params.put(ID, String.valueOf(id));
                params.put(ISMORE, ismore);
                params.put(NID, String.valueOf(nid));
                params.put(TIME, String.valueOf(time));
                // The AUTH input is IP, id, ismore, nid, time and AC concatenated in that order.
                params.put(AUTH, Md5.Md5Encode(IP + String.valueOf(id) + ismore + String.valueOf(nid) + String.valueOf(time) + AC));
                Object res = null;
                res = loadHttpData(Command.COMMAND_ID_ARTICLEDETAIL, HttpConnector.API_TYPE_APACHE, AbstractNetworkWrapper.HTTP_TYPE_GET, params, "", "UTF-8", false, "");
                if(res != null){
                    callback.onHttpReqCompleted(res);
                }
            }
        });
    }
    
    @Override
    public void loadArticleListData(final int nid, final int aid, final int pcount, final long time, final String url, final IHttpServiceCallback callback) {
        mExecutor.execute(new Runnable() {
            @Override
            public void run() {
                //Load the data from server.
                HashMap<String, String> params = new HashMap<String, String>();
                params.put(ID, String.valueOf(nid));
                params.put(FLAG, String.valueOf(aid));
                params.put(PCOUNT, String.valueOf(pcount));
                params.put(TIME, String.valueOf(time));
                // The AUTH input is IP, nid, aid, pcount, time and AC concatenated in that order.
                params.put(AUTH, Md5.Md5Encode(IP + String.valueOf(nid) + String.valueOf(aid) + String.valueOf(pcount) + String.valueOf(time) + AC));
                Object res = null;
                if(url.equals("")){
                    //Get data from the configured server.
                    res = loadHttpData(Command.COMMAND_ID_ARTICLE_LIST, HttpConnector.API_TYPE_APACHE, AbstractNetworkWrapper.HTTP_TYPE_GET, params, "", "UTF-8", false, "");
                    if(res != null){
                        callback.onHttpReqCompleted(res);
                    }
                }else{
                    //Get data from manual input server.
                    res = loadHttpData("0", HttpConnector.API_TYPE_APACHE, AbstractNetworkWrapper.HTTP_TYPE_GET, params, url, "UTF-8", true, "com.lordenor.parser.ArticleListParser");
                    if(res != null){
                        callback.onHttpReqCompleted(res);
                    }
                }
            }
        });
    }
    
    @Override
    public void loadArticleDetailMoreData(final int id, final String ismore, final int nid, final long time, final IHttpServiceCallback callback) {
        mExecutor.execute(new Runnable() {
            @Override
            public void run() {
                //Load the data from server
                HashMap<String, String> params = new HashMap<String, String>();
                params.put(ID, String.valueOf(id));
                params.put(ISMORE, ismore);
                params.put(NID, String.valueOf(nid));
                params.put(TIME, String.valueOf(time));
                params.put(AUTH, Md5.Md5Encode(IP + String.valueOf(id) + ismore + String.valueOf(nid) + String.valueOf(time) + AC));
                Object res = null;
                res = loadHttpData(Command.COMMAND_ID_ARTICLEDETAILMORE, HttpConnector.API_TYPE_APACHE, AbstractNetworkWrapper.HTTP_TYPE_GET, params, "", "UTF-8", false, "");
                if(res != null){
                    callback.onHttpReqCompleted(res);
                }
            }
        });
    }
    
    @Override
    public void commitSayGood(final int id, final int ac, final IHttpServiceCallback callback) {
        mExecutor.execute(new Runnable() {
            @Override
            public void run() {
                //Load the data from server.
                HashMap<String, String> params = new HashMap<String, String>();
                params.put(ID, String.valueOf(id));
                params.put(AC, String.valueOf(ac));
                Object res = null;
                res = loadHttpData(Command.COMMAND_ID_ARTICLESAYGOOD, HttpConnector.API_TYPE_APACHE, AbstractNetworkWrapper.HTTP_TYPE_POST, params, "", "UTF-8", false, "");
                if(res != null){
                    callback.onHttpReqCompleted(res);
                }
            }
        });
    }

    @Override
    public void login(final String username, final String pwd, final IHttpServiceCallback callback) {
        mExecutor.execute(new Runnable() {
            @Override
            public void run() {
                //Load the data from server
                HashMap<String, String> params = new HashMap<String, String>();
                params.put(USER, username);
                // The password is not sent as typed: IP, pwd and AC are concatenated, turned into
                // bytes with the platform default charset, and Base64-encoded.
                params.put(PASSWORD, Base64.encode((IP + pwd + AC).getBytes()));
                Object res = null;
                res = loadHttpData(Command.COMMAND_ID_EBRUN_LOGIN, HttpConnector.API_TYPE_APACHE, AbstractNetworkWrapper.HTTP_TYPE_POST, params, "", "UTF-8", false, "");
                if(res != null){
                    callback.onHttpReqCompleted(res);
                }
            }
        });
    }

    @Override
    public void thirdLogin(final String openid, final String access_token, final String expires_in, final String nick_name, final String type, final long time, final IHttpServiceCallback callback) {
        mExecutor.execute(new Runnable() {
            @Override
            public void run() {
                //Load the data from server
                HashMap<String, String> params = new HashMap<String, String>();
                params.put(OPENID, openid);
                params.put(ACCESS_TOKEN, access_token);
                params.put(EXPIRES_IN, expires_in);
                params.put(NICK_NAME, nick_name);
                params.put(TYPE, type);
                params.put(TIME, String.valueOf(time));
                // The AUTH input covers only openid, type and time, wrapped in IP and AC. The
                // access token, expiry and nickname are sent but not included in the hash.
                params.put(AUTH, Md5.Md5Encode(IP + openid + type + String.valueOf(time) + AC));
                Object res = null;
                res = loadHttpData(Command.COMMAND_ID_EBRUN_THIRD_LOGIN, HttpConnector.API_TYPE_APACHE, AbstractNetworkWrapper.HTTP_TYPE_POST, params, "", "UTF-8", false, "");
                if(res != null){
                    callback.onHttpReqCompleted(res);
                }
            }
        });
    }

    @Override
    public void checkVersion(final String version, final String os, final long time, final IHttpServiceCallback callback) {
        mExecutor.execute(new Runnable() {
            @Override
            public void run() {
                //Load the data from server.
                HashMap<String, String> params = new HashMap<String, String>();
                params.put(VERSION, version);
                params.put(OS, os);
                params.put(TIME, String.valueOf(time));
                params.put(AUTH, Md5.Md5Encode(IP + version + os + String.valueOf(time) + AC));
                Object res = null;
                res = loadHttpData(Command.COMMAND_ID_EBRUN_CHECK_VERSION, HttpConnector.API_TYPE_APACHE, AbstractNetworkWrapper.HTTP_TYPE_GET, params, "", "UTF-8", false, "");
                if(res != null){
                    callback.onHttpReqCompleted(res);
                }
            }
        });
    }

    @Override
    public void loadCommercial(final long time, final IHttpServiceCallback callback) {
        mExecutor.execute(new Runnable() {
            @Override
            public void run() {
                //Load the data from server
                HashMap<String, String> params = new HashMap<String, String>();
                params.put(TIME, String.valueOf(time));
                params.put(AUTH, Md5.Md5Encode(IP + String.valueOf(time) + AC));
                Object res = null;
                res = loadHttpData(Command.COMMAND_ID_COMMERCIAL, HttpConnector.API_TYPE_APACHE, AbstractNetworkWrapper.HTTP_TYPE_GET, params, "", "UTF-8", false, "");
                if(res != null){
                    callback.onHttpReqCompleted(res);
                }
            }
        });
    }


    @Override
    public void loadTopicData(final String id, final IHttpServiceCallback callback) {
        mExecutor.execute(new Runnable() {
            @Override
            public void run() {
                //Load the data from server
                HashMap<String, String> params = new HashMap<String, String>();
                params.put(ID, id);
                Object res = null;
                res = loadHttpData(Command.COMMAND_ID_TOPIC, HttpConnector.API_TYPE_APACHE, AbstractNetworkWrapper.HTTP_TYPE_GET, params, "", "UTF-8", false, "");
                if(res != null){
                    callback.onHttpReqCompleted(res);
                }
            }
        });
    }

    @Override
    public void feedback(final String content, final String email, final String model, final String stytem, final IHttpServiceCallback callback) {
        mExecutor.execute(new Runnable() {
            @Override
            public void run() {
                //Load the data from server.
                HashMap<String, String> params = new HashMap<String, String>();
                params.put(CONTENT, content);
                params.put(EMAIL, email);
                params.put(MODEL, model);
                params.put(STYTEM, stytem);
                Object res = null;
                res = loadHttpData(Command.COMMAND_ID_FEEDBACK, HttpConnector.API_TYPE_APACHE, AbstractNetworkWrapper.HTTP_TYPE_POST, params, "", "UTF-8", false, "");
                if(res != null){
                    callback.onHttpReqCompleted(res);
                }
            }
        });
    }

    @Override
    public void loadSearchData(final String keyword, final String page, final String pcount, final long time, final IHttpServiceCallback callback) {
        mExecutor.execute(new Runnable() {
            @Override
            public void run() {
                //Load the data from server.
                HashMap<String, String> params = new HashMap<String, String>();
                try {
                    params.put(KEYWORD, URLEncoder.encode(keyword, "UTF-8"));
                } catch (UnsupportedEncodingException e) {
                    Logger.d(e.toString());
                }
                params.put(PAGE, page);
                params.put(PCOUNT, pcount);
                params.put(TIME, String.valueOf(time));
                // As in the headline loader, the hash uses the raw keyword while the map holds the
                // encoded one.
                params.put(AUTH, Md5.Md5Encode(IP + keyword + page + pcount + String.valueOf(time) + AC));
                Object res = null;
                res = loadHttpData(Command.COMMAND_ID_SEARCH_DATA, HttpConnector.API_TYPE_APACHE, AbstractNetworkWrapper.HTTP_TYPE_GET, params, "", "UTF-8", false, "");
                if(res != null){
                    callback.onHttpReqCompleted(res);
                }
            }
        });
    }

    @Override
    public void loadDiscoveryData(final String url, final IHttpServiceCallback callback) {
        mExecutor.execute(new Runnable() {
            @Override
            public void run() {
                //Load the data from server.
                HashMap<String, String> params = new HashMap<String, String>();
                Object res = null;
                res = loadHttpData("0", HttpConnector.API_TYPE_APACHE, AbstractNetworkWrapper.HTTP_TYPE_POST, params, url, "UTF-8", true, "com.lordenor.parser.DiscoveryParser");
                if(res != null){
                    callback.onHttpReqCompleted(res);
                }
            }
        });
    }
    
    @Override
    public void loadDataListData(final String flag, final int pcount, final long time, final String url, final IHttpServiceCallback callback) {
        mExecutor.execute(new Runnable() {
            @Override
            public void run() {
                //Load the data from server.
                HashMap<String, String> params = new HashMap<String, String>();
                params.put(FLAG, flag);
                params.put(PCOUNT, String.valueOf(pcount));
                params.put(TIME, String.valueOf(time));
                params.put(AUTH, Md5.Md5Encode(IP + flag + String.valueOf(pcount) + String.valueOf(time) + AC));
                Object res = null;
                if(url.equals("")){
                    //Get data from the configured server
                    res = loadHttpData(Command.COMMAND_ID_DATA_DATA, HttpConnector.API_TYPE_APACHE, AbstractNetworkWrapper.HTTP_TYPE_GET, params, "", "UTF-8", false, "");
                    if(res != null){
                        callback.onHttpReqCompleted(res);
                    }
                }else{
                    //Get data from manual input server str_id = 0
                    HashMap<String, String> headParams = new HashMap<String, String>();
                    // headParams is empty here, so flag, pcount and time go only with the
                    // configured route.
                    res = loadHttpData("0", HttpConnector.API_TYPE_APACHE, AbstractNetworkWrapper.HTTP_TYPE_POST, headParams, url, "UTF-8", true, "com.lordenor.parser.DataListParser");
                    if(res != null){
                        callback.onHttpReqCompleted(res);
                    }
                }
            }
        });
    }
    
    @Override
    public void loadRecruitmentListData(final String flag, final int pcount, final long time, final String url, final IHttpServiceCallback callback) {
        mExecutor.execute(new Runnable() {
            @Override
            public void run() {
                //Load the data from server.
                HashMap<String, String> params = new HashMap<String, String>();
                params.put(FLAG, flag);
                params.put(PCOUNT, String.valueOf(pcount));
                params.put(TIME, String.valueOf(time));
                params.put(AUTH, Md5.Md5Encode(IP + flag + String.valueOf(pcount) + String.valueOf(time) + AC));
                Object res = null;
                if(url.equals("")){
                    //Get data from the configured server
                    res = loadHttpData(Command.COMMAND_ID_RECRUITMENT_DATA, HttpConnector.API_TYPE_APACHE, AbstractNetworkWrapper.HTTP_TYPE_GET, params, "", "UTF-8", false, "");
                    if(res != null){
                        callback.onHttpReqCompleted(res);
                    }
                }else{
                    //Get data from manual input server str_id = 0
                    HashMap<String, String> headParams = new HashMap<String, String>();
                    res = loadHttpData("0", HttpConnector.API_TYPE_APACHE, AbstractNetworkWrapper.HTTP_TYPE_POST, headParams, url, "UTF-8", true, "com.lordenor.parser.RecruitmentListParser");
                    if(res != null){
                        callback.onHttpReqCompleted(res);
                    }
                }
            }
        });
    }
    
    @Override
    public void loadEventListData(final String city, final String theme, final String flag, final int pcount, final String url, final long time, final IHttpServiceCallback callback) {
        mExecutor.execute(new Runnable() {
            @Override
            public void run() {
                //Load the data from server.
                HashMap<String, String> params = new HashMap<String, String>();
                params.put(CITY, city);
                params.put(THEME, theme);
                params.put(FLAG, flag);
                params.put(PCOUNT, String.valueOf(pcount));
                params.put(TIME, String.valueOf(time));
                params.put(AUTH, Md5.Md5Encode(IP + city + theme + flag + String.valueOf(pcount) + String.valueOf(time) + AC));
                Object res = null;
                if(url.equals("")){
                    //Get data from the configured server
                    res = loadHttpData(Command.COMMAND_ID_EVENT_DATA, HttpConnector.API_TYPE_APACHE, AbstractNetworkWrapper.HTTP_TYPE_GET, params, "", "UTF-8", false, "");
                    if(res != null){
                        callback.onHttpReqCompleted(res);
                    }
                }else{
                    //Get data from manual input server str_id = 0
                    HashMap<String, String> headParams = new HashMap<String, String>();
                    res = loadHttpData("0", HttpConnector.API_TYPE_APACHE, AbstractNetworkWrapper.HTTP_TYPE_POST, headParams, url, "UTF-8", true, "com.lordenor.parser.EventListParser");
                    if(res != null){
                        callback.onHttpReqCompleted(res);
                    }
                }
            }
        });        
    }
    
    /**
     * Sends a request either to the given url or to the url configured for the command id.
     *
     * @return the response string or the parsed result if no error occurs, else an ErrorInfo with the error type & message.
     */
    public Object loadHttpData(String commandId, int apiType, int httpMethod, HashMap<String, String> params, String url, String encoding, boolean isParser, String parserName) {
        // The url argument picks the branch. A non-null, non-empty url is requested directly and
        // commandId is ignored; otherwise the command id's configured path and parser are used,
        // and url, isParser and parserName are ignored. Failures in either branch become an
        // ErrorInfo.
        Object res = null;
        if (url != null && !url.equals("")) {                             
            try {
                String response = null;
                // Runs synchronously on the caller's thread; every request method calls it from
                // inside an executor task, so the main thread is not blocked unless
                // CallerRunsPolicy applies.
                response = mHttpConnector.sendRequest(apiType, httpMethod, url, params, encoding);
                if (isParser) {
                    // Newlines become tabs before logging and parsing, so the response is logged
                    // on one line and the parser never sees a newline.
                    response = response.replace('\n', '\t');
                    Logger.d("response=" + response);
                    IParser parser = null;
                    try {
                        // parserName must be the fully qualified name of an IParser class with an
                        // accessible no-argument constructor. A fresh instance is made for each
                        // request, so parsers hold no state between calls.
                        parser = (IParser)Class.forName(parserName).newInstance();
                        res = parser.parse(response, mContext);
                    }catch (ParseException e) {
                        Logger.d("", e);
                        res = new ErrorInfo(ERROR_CODE_NET, "");
                    } catch (InstantiationException e) {
                        Logger.d("", e);
                        res = new ErrorInfo(ERROR_CODE_NET, "");
                    } catch (IllegalAccessException e) {
                        Logger.d("", e);
                        res = new ErrorInfo(ERROR_CODE_NET, "");
                    } catch (ClassNotFoundException e) {
                        Logger.d("", e);
                        res = new ErrorInfo(ERROR_CODE_NET, "");
                    }                        
                }else{
                    // With isParser false the raw response string is the result, and the callback
                    // receives a String rather than a parsed object.
                    res = response;
                    Logger.d("response=" + response);
                }
            } catch (NetworkUnavailableException e) {
                Logger.d("", e);
                res = new ErrorInfo(ERROR_CODE_NET, "");
            } catch (UndefinedCommandException e) {
                Logger.d("", e);
                res = new ErrorInfo(ERROR_CODE_COMMAND, "");
            } catch (IOException e) {
                Logger.d("", e);
                res = new ErrorInfo(ERROR_CODE_IO, "");
            }
        } else {
            UrlBean urlBean = null;
            try {
                // Looks up the command id's configured urlPath and parserClass. A lookup exception
                // is logged and leaves urlBean null, so it is reported the same way as an unknown
                // id.
                urlBean = UrlMathUtil.getUrlBean(mContext, commandId);
            } catch (ClassNotFoundException e) {
                Logger.d("", e);
            } catch (IOException e) {
                Logger.d("", e);
            }
            if(urlBean == null){
                // Reports a missing configuration as ERROR_CODE_XMLERROR without sending any
                // request.
                res = new ErrorInfo(ERROR_CODE_XMLERROR, "");
            }else{
                try {
                    String response = null;
                    response = mHttpConnector.sendRequest(apiType, httpMethod, urlBean.urlPath, params, encoding);
                    // This branch always parses, whatever isParser says, after the same
                    // newline-to-tab rewrite as the direct branch.
                    response = response.replace('\n', '\t');    
                    Logger.d("response=" + response);
                    // The configured parser class replaces the parserName argument, so the
                    // callers' empty parserName has no effect here.
                    parserName = urlBean.parserClass;
                    IParser parser = (IParser) Class.forName(parserName).newInstance();
                    res = parser.parse(response, mContext);
                } catch (NetworkUnavailableException e) {
                    Logger.d("", e);
                    res = new ErrorInfo(ERROR_CODE_NET, "");
                } catch (UndefinedCommandException e) {
                    Logger.d("", e);
                    res = new ErrorInfo(ERROR_CODE_COMMAND, "");
                } catch (IOException e) {
                    Logger.d("", e);
                    res = new ErrorInfo(ERROR_CODE_IO, "");
                } catch (InstantiationException e) {
                    Logger.d("", e);
                    res = new ErrorInfo(ERROR_CODE_OTHER, "");
                } catch (IllegalAccessException e) {
                    Logger.d("", e);
                    res = new ErrorInfo(ERROR_CODE_OTHER, "");
                } catch (ClassNotFoundException e) {
                    Logger.d("", e);
                    res = new ErrorInfo(ERROR_CODE_OTHER, "");
                } catch (ParseException e) {
                    Logger.d("", e);
                    res = new ErrorInfo(ERROR_CODE_OTHER, "");
                }
            }
        }
        // res is null only if the parser returns null, or if the connector returns null with
        // isParser false.
        return res;
    }

    @Override
    public void deleteFavoriteData(final String uid, final String ids, final IHttpServiceCallback callback) {
        mExecutor.execute(new Runnable() {
            @Override
            public void run() {
                //Load the data from server.
                HashMap<String, String> params = new HashMap<String, String>();
                params.put(UID, uid);
                params.put(IDS, ids);
                Object res = null;
                res = loadHttpData(Command.COMMAND_ID_DELETE_FAVORITE_DATA, HttpConnector.API_TYPE_APACHE, AbstractNetworkWrapper.HTTP_TYPE_POST, params, "", "UTF-8", false, "");
                if(res != null){
                    callback.onHttpReqCompleted(res);
                }
            }
        });       
    }

    @Override
    public void loadPicturesayData(final int id, final long time, final IHttpServiceCallback callback) {
        mExecutor.execute(new Runnable() {
            @Override
            public void run() {
                //Load the data from server.
                HashMap<String, String> params = new HashMap<String, String>();
                params.put(ID, String.valueOf(id));
                params.put(TIME, String.valueOf(time));
                params.put(AUTH, Md5.Md5Encode(IP + String.valueOf(id) + String.valueOf(time) + AC));
                Object res = null;
                res = loadHttpData(Command.COMMAND_ID_PICTURESAY_DATA, HttpConnector.API_TYPE_APACHE, AbstractNetworkWrapper.HTTP_TYPE_GET, params, "", "UTF-8", false, "");
                if(res != null){
                    callback.onHttpReqCompleted(res);
                }
            }
        });       
    }

    /**
     * Posts a single favourite's fields unchanged, with category converted to text, to
     * COMMAND_ID_ADD_FAVORITE_DATA. No AUTH value is sent, and the strings are not URL-encoded
     * here.
     */
    public void addFavoriteData(final String uid, final String id, final String title, final String description, final String icon, final String channelId, final String collectedTime, final int category, final IHttpServiceCallback callback) {
        mExecutor.execute(new Runnable() {
            @Override
            public void run() {
                //Load the data from server.
                HashMap<String, String> params = new HashMap<String, String>();
                params.put(UID, uid);
                params.put(ID, id);
                params.put(TITLE, title);
                params.put(DESCRIPTION, description);
                params.put(ICON, icon);
                params.put(CHANNELID, channelId);
                params.put(COLLECTEDTIME, collectedTime);
                params.put(CATEGORY, String.valueOf(category));
                Object res = null;
                res = loadHttpData(Command.COMMAND_ID_ADD_FAVORITE_DATA, HttpConnector.API_TYPE_APACHE, AbstractNetworkWrapper.HTTP_TYPE_POST, params, "", "UTF-8", false, "");
                if(res != null){
                    callback.onHttpReqCompleted(res);
                }
            }
        });       
    }
    
    /**
     * Posts uid, collections and ids as given to COMMAND_ID_SYNCHRONOUS_FAVORITE_DATA; like the
     * other favourite calls, it sends no time or AUTH value.
     */
    public void synchronousFavoriteData(final String uid, final String collections, final String ids, final IHttpServiceCallback callback) {
        mExecutor.execute(new Runnable() {
            @Override
            public void run() {
                //Load the data from server
                HashMap<String, String> params = new HashMap<String, String>();
                params.put(UID, uid);
                params.put(COLLECTIONS, collections);
                params.put(IDS, ids);
                Object res = null;
                res = loadHttpData(Command.COMMAND_ID_SYNCHRONOUS_FAVORITE_DATA, HttpConnector.API_TYPE_APACHE, AbstractNetworkWrapper.HTTP_TYPE_POST, params, "", "UTF-8", false, "");
                if(res != null){
                    callback.onHttpReqCompleted(res);
                }
            }
        });
    }
}
