/*
 * Shows the user's saved articles and topics from the local Collect provider, lets the user check
 * and delete them, and keeps them in step with a server through a bound HttpService. onStart calls
 * loadData, and QueryHandler.onQueryComplete turns the rows into CollectItems. The same pass
 * gathers the ids already synced and an XML payload of the unsynced article rows, shows or hides a
 * login prompt header, and binds HttpService when a userUid is stored. onServiceConnected then
 * calls synchronousFavoriteData. Its answer reaches mCallback, which writes returned entries into
 * CollectArticles, marks the pending ids as synced and posts loadData again. The header's right
 * button switches a manage mode in which the delete bar removes checked rows locally and on the
 * server.
 */
package com.lordenor;

import android.content.AsyncQueryHandler;
import android.content.ComponentName;
import android.content.ContentProviderOperation;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.OperationApplicationException;
import android.content.ServiceConnection;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.RemoteException;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.lordenor.adapter.CollectAdapter;
import com.lordenor.data.CollectEntry;
import com.lordenor.data.CollectItem;
import com.lordenor.data.IListItem;
import com.lordenor.http.ErrorInfo;
import com.lordenor.provider.Ebnews;
import com.lordenor.service.HttpService;
import com.lordenor.service.IHttpServiceCallback;
import com.lordenor.settings.Settings;
import com.lordenor.util.Logger;
import com.lordenor.util.Utils;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class CollectActivity extends BaseListActivity implements View.OnClickListener {

    /**
     * Columns read by name in onQueryComplete through getColumnIndex. Any column that code reads
     * must be listed here, or getColumnIndex returns -1 for it.
     */
    private static final String[] COLLECT_ENTRY_PROJECTION = new String[] {
            "_id", "title", "description", "icon",
            "pubtime", "insertTime", "commentCount",
            "contentFile", "channelId", "url",
            "ismore", "articleFrom", "insertTime",
            "isSynchronous", "category"
    };

    /**
     * Login prompt header, inflated only when onQueryComplete decides to show the prompt; it stays
     * null until then.
     */
    private View                     mCollect_listHeader             = null;
    /**
     * Rebuilt as a new CollectAdapter after every query and every delete, so other code must read
     * it again through getmAdapter rather than keep an old reference.
     */
    private CollectAdapter           mAdapter;
    /**
     * Created in onCreate; loadData depends on it, so loadData must not run before onCreate.
     */
    private QueryHandler             mQueryHandler;
    private RelativeLayout           mHeader_img_back;
    private TextView                 mHeader_tv_title;
    private LinearLayout             mHeader_linearLayout;
    private TextView                 mHeader_tv_right, mCollect_delete;
    /**
     * Ids of the checked entries as strings. The delete handler compares them with the plain id of
     * articles and with "t" plus the id of topics. This class only reads and clears the list; it
     * hands the same list to each CollectItem through setDeleteList.
     */
    private ArrayList<String>        mDeleteList                     = new ArrayList<String>();
    /**
     * Grows by one on each loadData. onQueryComplete drops any result whose token no longer
     * matches, so only the newest query updates the screen.
     */
    private int                      mCurQueryToken                  = 0;
    private View                     mCollect_all;
    /**
     * Becomes true once bindService succeeds or the service connects; onDestroy unbinds only when
     * it is set.
     */
    private boolean                  mIsBound;
    /**
     * True while manage mode (the delete bar) is on; it is exposed to other classes through
     * ismIsVisiably.
     */
    private boolean                  mIsVisiably;
    /**
     * Ids already synced, each followed by a comma, with topics written as "t" plus the id; for
     * example article 12 and topic 5 give "12,t5,".
     */
    private StringBuilder            mSynchronousedFavoriteData      = new StringBuilder();
    /**
     * XML payload of the unsynced article rows. It holds the opening tag and one collect block per
     * row, but no closing tag.
     */
    private StringBuilder            mNeedSynchronousFavoriteData    = new StringBuilder();
    /**
     * Items currently listed, in query order. onItemClick indexes into it, and the delete handler
     * removes from it.
     */
    List<IListItem>                  mItems                          = new ArrayList<IListItem>();
    /**
     * Items checked in manage mode; the delete handler consumes them and clears the list.
     */
    List<IListItem>                  mDeleteItems                    = new ArrayList<IListItem>();
    /**
     * Ids of the unsynced article rows from the last query that found any. The callback marks
     * exactly these as synced once the server answers.
     */
    private List<String>             mNeedSynchronousList            = new ArrayList<String>();
    /**
     * Bound to the thread that creates the activity, so list and loadData work posted from
     * mCallback runs there.
     */
    private final Handler            mUIHandler                      = new Handler();
    /**
     * Set in onServiceConnected and cleared in onServiceDisconnected; the sync and delete calls
     * use it.
     */
    private HttpService              mService;
    private LinearLayout             mNodata;

    public boolean ismIsVisiably() {
        return mIsVisiably;
    }

    public void setmIsVisiably(boolean mIsVisiably) {
        this.mIsVisiably = mIsVisiably;
    }

    public List<IListItem> getDeleteItems() {
        return mDeleteItems;
    }

    public void setDeleteItems(List<IListItem> deleteItems) {
        this.mDeleteItems = deleteItems;
    }

    public List<IListItem> getmItems() {
        return mItems;
    }

    public TextView getCollect_delete() {
        return mCollect_delete;
    }

    public void setDeleteList(ArrayList<String> deleteList) {
        this.mDeleteList = deleteList;
    }

    public CollectAdapter getmAdapter() {
        return mAdapter;
    }

    /**
     * Hands the layout id to BaseListActivity, which sets up the content view and the list.
     */
    public CollectActivity() {
        super(R.layout.activity_collect);
    }

    /**
     * Cancels any query still running, bumps the token and starts a new one sorted newest first.
     * The result arrives in onQueryComplete, which compares the token against mCurQueryToken.
     */
    public void loadData() {
        mQueryHandler.cancelOperation(mCurQueryToken);
        mCurQueryToken++;
        mQueryHandler.startQuery(mCurQueryToken, null, Ebnews.Collect.CONTENT_URI,
                COLLECT_ENTRY_PROJECTION, null, null, "insertTime desc");
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Logger.d("CollectActivity::onCreate()");
        // Views must be found before the QueryHandler exists, because onQueryComplete writes to
        // mNodata and mHeader_tv_right.
        initialize();
        mQueryHandler = new QueryHandler(this);
    }

    private void initialize() {
        mHeader_linearLayout = (LinearLayout) findViewById(R.id.collect_header);
        mHeader_tv_title = (TextView) mHeader_linearLayout.findViewById(R.id.header_tv_title);
        mHeader_tv_title.setText("我的收藏");
        mHeader_img_back = (RelativeLayout) mHeader_linearLayout
                .findViewById(R.id.header_img_back);
        mHeader_img_back.setOnClickListener(this);
        mHeader_tv_right = (TextView) mHeader_linearLayout.findViewById(R.id.header_tv_right);
        mHeader_tv_right.setOnClickListener(this);
        mNodata = (LinearLayout) findViewById(R.id.nodata);
        // Footer row made once here and added to the list in onStart or after a delete, only when
        // the list has no footer yet.
        mCollect_all = getLayoutInflater().inflate(R.layout.list_showall_item, null);
        mCollect_delete = (TextView) findViewById(R.id.collect_delete);
        mCollect_delete.setOnClickListener(this);
    }

    @Override
    protected void init() {
        // Sets the inherited mIsTop flag to false for this screen.
        mIsTop = false;
    }

    @Override
    protected void onDestroy() {
        Logger.d("CollectActivity::onDestory()");
        // Unbinds once a bindService call has succeeded, whether or not the service connected; the
        // binding stays until then.
        if (mIsBound) {
            unbindService(mServiceConnection);
            mIsBound = false;
        }
        super.onDestroy();
    }

    @Override
    protected void onStart() {
        Logger.d("CollectActivity::onStart()");
        // Reloads only while manage mode is off. A reload replaces mItems and the adapter, which
        // would drop a selection in progress. The footer count check keeps the footer from being
        // added twice.
        if (mCollect_delete.getVisibility() == View.GONE) {
            if (getListView().getFooterViewsCount() == 0)
                getListView().addFooterView(mCollect_all);
            loadData();

        }
        super.onStart();
    }

    @Override
    protected void onStop() {
        Logger.d("CollectActivity::onStop()");
        super.onStop();
    }

    /**
     * Runs only from onServiceConnected, so mService is set. The trailing comma is cut from the
     * synced ids, so "12,t5," becomes "12,t5"; when nothing is synced, ids stays "". The user id
     * is read from Settings on each call.
     */
    private void synchronousFavoriteData() {// 把已同步的id和待同步的收藏交给service同步
        String ids = "";
        if (mSynchronousedFavoriteData.toString() != null
                && !mSynchronousedFavoriteData.toString().equals("")) {
            ids = mSynchronousedFavoriteData.toString().substring(
                    0,
                    mSynchronousedFavoriteData.toString()
                            .lastIndexOf(","));
        }
        // onQueryComplete writes the opening tag and the rows anew on each query. The closing tag
        // goes on the sent copy only, so a second sync without a new query sends the same document.
        String collections = mNeedSynchronousFavoriteData.toString() + "</ebnews>";
        mService.synchronousFavoriteData(
                Settings.getString(getContentResolver(), "userUid"), collections, ids,
                mCallback);
    }

    /**
     * Asks the service to remove the ids from the server. The answer comes back through the same
     * mCallback as a sync, so it takes the same List or ErrorInfo branches.
     */
    private void deleteFavoriteData(String uid, String ids) {
        mService.deleteFavoriteData(uid, ids, mCallback);
    }

    /**
     * Handles every service answer in three cases: a list of entries to store, an empty or null
     * list, and an ErrorInfo. In each case, the ids in mNeedSynchronousList may be marked synced.
     */
    private final IHttpServiceCallback mCallback = new IHttpServiceCallback() {

        @Override
        public void onHttpReqCompleted(Object result) {
            Logger.d("HttpServiceCallback::onHttpReqCompleted()");
            
            if (result instanceof List<?>) {// 成功
                @SuppressWarnings("unchecked")
                List<CollectEntry> entries = (ArrayList<CollectEntry>) result;
                // A non-empty list means the server returned entries. Category 1 entries are
                // written into CollectArticles, and entries of any other category are skipped.
                if (entries != null && entries.size() > 0) {// 有解析出数据
                    ContentProviderOperation operation = null;
                    ArrayList<ContentProviderOperation> operations = new ArrayList<ContentProviderOperation>();
                    for (int i = 0; i < entries.size(); i++) {
                        CollectEntry collectEntry = entries.get(i);
                        if (collectEntry.getCategory() == 1) {// 头条
                            ContentValues values = new ContentValues();
                            values.put("_id", collectEntry.getId());
                            values.put("title", collectEntry.getTitle());
                            values.put("description", collectEntry.getDescription());
                            values.put("icon", collectEntry.getIcon());
                            values.put("channelId", Integer.valueOf(collectEntry.getSort_id()));
                            values.put("insertTime", collectEntry.getInsertTime());
                            // Stored already marked synced, so the next query lists the row under
                            // synced ids instead of putting it in the upload payload.
                            values.put("isSynchronous", 1);
                            // Checks whether the row already exists. If it does, a delete is
                            // queued before the insert so the insert does not meet an existing _id
                            // in the same batch.
                            Cursor cursor = getContentResolver().query(
                                    Ebnews.CollectArticles.CONTENT_URI, new String[] {
                                        "_id"
                                    },
                                    "_id=?", new String[] {
                                        String.valueOf(collectEntry.getId())
                                    }, null);
                            // When the query returns no cursor at all, only the insert is queued;
                            // the cursor is closed only in this non-null branch.
                            if (cursor != null) {
                                if (cursor.moveToNext()) {// 有本地同步数据存在，先删除
                                    operation = ContentProviderOperation
                                            .newDelete(Ebnews.CollectArticles.CONTENT_URI)
                                            .withSelection(
                                                    "_id=?",
                                                    new String[] {
                                                            String.valueOf(collectEntry
                                                                    .getId())
                                                    })
                                            .build();
                                    operations.add(operation);
                                }
                                operation = ContentProviderOperation
                                        .newInsert(Ebnews.CollectArticles.CONTENT_URI)
                                        .withValues(values)
                                        .build();
                                operations.add(operation);
                                // Appended to mItems straight away. The loadData posted below
                                // rebuilds mItems from the provider whenever the reload finds
                                // rows.
                                CollectItem item = new CollectItem();// 同步的list需要添加 因为这次查询
                                                                     // item已经拿不到 所以add进去
                                item.setCollectEntry(collectEntry);
                                item.setActivity(CollectActivity.this);
                                item.setDeleteList(mDeleteList);
                                mItems.add(item);// list添加这条数据
                                cursor.close();
                            } else {// 无本地同步数据存在
                                operation = ContentProviderOperation
                                        .newInsert(Ebnews.CollectArticles.CONTENT_URI)
                                        .withValues(values)
                                        .build();
                                operations.add(operation);
                                CollectItem item = new CollectItem();// 同步的list需要添加 因为这次查询
                                                                     // item已经拿不到 所以add进去
                                item.setCollectEntry(collectEntry);
                                item.setActivity(CollectActivity.this);
                                item.setDeleteList(mDeleteList);
                                mItems.add(item);// list添加这条数据
                            }
                        } 
                    }
                    // Marks every pending id as synced. Ids with a "t" update CollectTopics with
                    // the part after the "t", so "t5" becomes "5"; plain ids update
                    // CollectArticles.
                    if (mNeedSynchronousList.size() > 0) {// 要更新本地已经同步标记的
                        for (int j = 0; j < mNeedSynchronousList.size(); j++) {
                            ContentValues values = new ContentValues();
                            if (mNeedSynchronousList.get(j).contains("t")) {
                                values.put("isSynchronous", 1);
                                operation = ContentProviderOperation
                                        .newUpdate(Ebnews.CollectTopics.CONTENT_URI)
                                        .withSelection(
                                                "_id=?",
                                                new String[] {
                                                    mNeedSynchronousList.get(j).substring(
                                                            mNeedSynchronousList.get(j).indexOf(
                                                                    "t") + 1)
                                                })
                                        .withValues(values)
                                        .build();
                                operations.add(operation);
                            } else {
                                values.put("isSynchronous", 1);
                                operation = ContentProviderOperation
                                        .newUpdate(Ebnews.CollectArticles.CONTENT_URI)
                                        .withSelection("_id=?", new String[] {
                                            mNeedSynchronousList.get(j)
                                        })
                                        .withValues(values)
                                        .build();
                                operations.add(operation);
                            }
                        }
                    }
                    if (operations != null) {
                        ContentResolver resolver = getContentResolver();
                        // All queued operations go to the provider in one applyBatch call.
                        // Failures are only logged, so the flag below and the reload still run.
                        try {
                            resolver.applyBatch("com.lordenor.provider.Ebnews", operations);// 批量执行
                        } catch (RemoteException e) {
                            Logger.d("", e);
                        } catch (OperationApplicationException e) {
                            Logger.d("", e);
                        }
                    }
                    // Set only the first time a sync returns entries; once set, onQueryComplete
                    // stops showing the login prompt.
                    if (Settings.getString(getContentResolver(), "IsSynchronousFavorite") == null) {// 同步成功
                                                                                                   // 标记
                        Settings.putString(getContentResolver(),
                                "IsSynchronousFavorite", "yes");// 保存成功同步标记
                    }

                    // Reloads through the handler so that the rows just stored show up in the
                    // list.
                    mUIHandler.post(new Runnable() {

                        @Override
                        public void run() {
                            loadData();
                        }

                    });

                } else {// 无解析数据
                    // The server returned nothing, so only the pending ids are marked synced. The
                    // batch is built only when there are pending ids.
                    ContentProviderOperation operation = null;
                    ArrayList<ContentProviderOperation> operations = new ArrayList<ContentProviderOperation>();
                    if (mNeedSynchronousList.size() > 0) {// 要更新本地已经同步标记的
                        for (int j = 0; j < mNeedSynchronousList.size(); j++) {
                            ContentValues values = new ContentValues();
                            if (mNeedSynchronousList.get(j).contains("t")) {
                                values.put("isSynchronous", 1);
                                operation = ContentProviderOperation
                                        .newUpdate(Ebnews.CollectTopics.CONTENT_URI)
                                        .withSelection(
                                                "_id=?",
                                                new String[] {
                                                    mNeedSynchronousList.get(j).substring(
                                                            mNeedSynchronousList.get(j).indexOf(
                                                                    "t") + 1)
                                                })
                                        .withValues(values)
                                        .build();
                                operations.add(operation);
                            } else {
                                values.put("isSynchronous", 1);
                                operation = ContentProviderOperation
                                        .newUpdate(Ebnews.CollectArticles.CONTENT_URI)
                                        .withSelection("_id=?", new String[] {
                                            mNeedSynchronousList.get(j)
                                        })
                                        .withValues(values)
                                        .build();
                                operations.add(operation);
                            }
                        }

                        if (operations != null) {
                            ContentResolver resolver = getContentResolver();
                            try {
                                resolver.applyBatch("com.lordenor.provider.Ebnews",
                                        operations);// 批量执行
                            } catch (RemoteException e) {
                                Logger.d("", e);
                            } catch (OperationApplicationException e) {
                                Logger.d("", e);
                            }
                        }
                    }
                    // Removes the login prompt header on the handler's thread once a sync finishes
                    // with no entries.
                    mUIHandler.post(new Runnable() {
                        
                        @Override
                        public void run() {
                            if (getListView().getHeaderViewsCount() != 0)
                                getListView().removeHeaderView(mCollect_listHeader);
                        }
                    });
                }

            } else if (result instanceof ErrorInfo) {
                // Only codes 100 and 103 mark the pending ids as synced. Any other error leaves
                // them unsynced, so the next query puts them in the payload again.
                ErrorInfo errorInfo = (ErrorInfo) result;
                int errorCode = errorInfo.getErrorCode();
                if ((errorCode == 100 || errorCode == 103) && mNeedSynchronousList.size() > 0) {// 要更新本地已经同步标记的
                    ContentProviderOperation operation = null;
                    ArrayList<ContentProviderOperation> operations = new ArrayList<ContentProviderOperation>();
                    for (int j = 0; j < mNeedSynchronousList.size(); j++) {
                        ContentValues values = new ContentValues();
                        if (mNeedSynchronousList.get(j).contains("t")) {
                            values.put("isSynchronous", 1);
                            operation = ContentProviderOperation
                                    .newUpdate(Ebnews.CollectTopics.CONTENT_URI)
                                    .withSelection(
                                            "_id=?",
                                            new String[] {
                                                mNeedSynchronousList.get(j).substring(
                                                        mNeedSynchronousList.get(j).indexOf(
                                                                "t") + 1)
                                            })
                                    .withValues(values)
                                    .build();
                            operations.add(operation);
                        } else {
                            values.put("isSynchronous", 1);
                            operation = ContentProviderOperation
                                    .newUpdate(Ebnews.CollectArticles.CONTENT_URI)
                                    .withSelection("_id=?",
                                            new String[] {
                                                mNeedSynchronousList.get(j)
                                            })
                                    .withValues(values)
                                    .build();
                            operations.add(operation);
                        }
                    }
                    if (operations != null) {
                        ContentResolver resolver = getContentResolver();
                        try {
                            resolver.applyBatch("com.lordenor.provider.Ebnews",
                                    operations);// 批量执行
                        } catch (RemoteException e) {
                            Logger.d("", e);
                        } catch (OperationApplicationException e) {
                            Logger.d("", e);
                        }
                    }
                }
            }
        }
    };

    /**
     * Runs the provider query off the main thread and hands the cursor back in onQueryComplete.
     * The constructor casts its Context to CollectActivity, so it must be given the activity
     * itself.
     */
    private final class QueryHandler extends AsyncQueryHandler {
        /**
         * Held weakly so a pending query does not keep a finished activity in memory.
         */
        private final WeakReference<CollectActivity> mActivity;

        @SuppressWarnings("deprecation")
        public QueryHandler(Context context) {
            super(context.getContentResolver());
            mActivity = new WeakReference<CollectActivity>((CollectActivity) context);
        }

        @Override
        protected void onQueryComplete(int token, Object cookie, Cursor cursor) {
            Logger.d("CollectActivity$QueryHandler::onQueryComplete()");

            // The activity was collected or is finishing, so the cursor is closed and nothing is
            // updated.
            CollectActivity activity = mActivity.get();
            if (activity == null || activity.isFinishing()) {
                if (cursor != null)
                    cursor.close();
                return;
            }

            // A newer loadData has started since this query, so this older result is thrown away.
            if (token != activity.mCurQueryToken) {
                if (cursor != null)
                    cursor.close();
                return;
            }

            List<IListItem> list = new ArrayList<IListItem>();
            List<String> needSysList = new ArrayList<String>();
            CollectItem item = new CollectItem();
            // The sync data is gathered anew from this query's rows, and the payload opens here.
            mSynchronousedFavoriteData.setLength(0);
            mNeedSynchronousFavoriteData.setLength(0);
            mNeedSynchronousFavoriteData.append("<ebnews>\r\n");
            // With a null cursor the loop is skipped, the list stays empty and the no-data view is
            // shown.
            while (cursor != null && cursor.moveToNext()) {
                int id = cursor.getInt(cursor.getColumnIndex("_id"));
                String title = cursor.getString(cursor.getColumnIndex("title"));
                String description = cursor.getString(cursor
                        .getColumnIndex("description"));
                String icon = cursor.getString(cursor.getColumnIndex("icon"));
                int commentCount = cursor.getInt(cursor
                        .getColumnIndex("commentCount"));
                String pubtime = cursor.getString(cursor.getColumnIndex("pubtime"));
                int channelId = cursor.getInt(cursor.getColumnIndex("channelId"));
                String contentFile = cursor.getString(cursor
                        .getColumnIndex("contentFile"));
                // Article body is looked up through Utils by id, not read from the cursor.
                String content = Utils.getContent(CollectActivity.this, String.valueOf(id));
                String from = cursor.getString(cursor.getColumnIndex("articleFrom"));
                String ismore = cursor.getString(cursor.getColumnIndex("ismore"));
                String url = cursor.getString(cursor.getColumnIndex("url"));
                String insertTime = cursor.getString(cursor
                        .getColumnIndex("insertTime"));
                int isSynchronous = cursor.getInt(cursor
                        .getColumnIndex("isSynchronous"));
                int category = cursor.getInt(cursor.getColumnIndex("category"));// 1表示头条文章,2表示话题
                // Synced rows only add their id to the id list. Category 1 adds the plain id and
                // category 2 adds "t" plus the id, so topic 5 gives "t5,". Other categories add
                // nothing.
                if (isSynchronous == 1) {// 表示已经同步
                    if (category == 1) {// 头条和文章的收藏同步
                        mSynchronousedFavoriteData.append(id).append(",");
                    } else if (category == 2) {// 话题同步
                        mSynchronousedFavoriteData
                                .append("t" + String.valueOf(id))
                                .append(",");
                    }

                } else if (isSynchronous == 0) {
                    if (category == 1) {// 头条和文章的收藏同步
                        needSysList.add(String.valueOf(id));// 头条 文章
                        // One collect block per unsynced article. Title and description are
                        // wrapped in CDATA, while the other fields are written as they are.
                        mNeedSynchronousFavoriteData.append("<collect>\r\n").
                                append("<id>").append(id)
                                .append("</id>\r\n").append("<title><![CDATA[")
                                .append(title)
                                .append("]]></title>\r\n").append("<description><![CDATA[")
                                .append(description)
                                .append("]]></description>\r\n").append("<icon>")
                                .append(icon).append("</icon>\r\n")
                                .append("<channelid>")
                                .append(channelId).append("</channelid>\r\n")
                                .append("<collectedtime>")
                                .append(insertTime).append("</collectedtime>\r\n")
                                .append("<category>")
                                .append(category).append("</category>\r\n")
                                .append("</collect>\r\n");
                    } 
                }

                // Every row becomes a list item, whatever its sync state or category.
                CollectEntry collect = new CollectEntry();
                collect.setId(id);
                collect.setTitle(title);
                collect.setDescription(description);
                collect.setIcon(icon);
                collect.setCommentCount(commentCount);
                collect.setPubtime(pubtime);
                collect.setSort_id(String.valueOf(channelId));
                collect.setContent(content);
                collect.setFrom(from);
                collect.setIsMore(ismore);
                collect.setUrl(url);
                collect.setInsertTime(insertTime);
                collect.setIsSynchronous(isSynchronous);
                collect.setCategory(category);
                item = new CollectItem();
                item.setCollectEntry(collect);
                item.setActivity(activity);
                item.setDeleteList(mDeleteList);
                list.add(item);
            }

            // The pending list is replaced only when this query found unsynced articles; otherwise
            // the earlier pending list stays for the callback.
            if (needSysList.size() > 0) {
                mNeedSynchronousList.clear();
                for (int i = 0; i < needSysList.size(); i++) {
                    mNeedSynchronousList.add(needSysList.get(i));
                }
            }
            // Rows were found: mItems is refilled from the new list, and the login prompt is then
            // chosen.
            if (list.size() != 0) {
                mItems.clear();
                for (int j = 0; j < list.size(); j++) {
                    mItems.add(list.get(j));
                }

                activity.getListView().setVisibility(View.VISIBLE);
                // Once any sync has returned entries, the prompt header is removed and never shown
                // again.
                if (Settings.getString(getContentResolver(), "IsSynchronousFavorite") != null) {// 已同步
                    if (activity.getListView().getHeaderViewsCount() != 0)
                        activity.getListView().removeHeaderView(mCollect_listHeader);
                } else {// 未同步
                    // lastTime stays 0 when the setting does not exist yet, because that exception
                    // is caught and only logged.
                    long lastTime = 0;
                    long millis = System.currentTimeMillis();
                    try {
                        lastTime = Settings.getLong(getContentResolver(),
                                "collect_prompt_time");
                    } catch (Settings.SettingNotFoundException e) {
                        Logger.d("", e);
                    }
                    // First time the list is shown without a sync: the time is saved, and the
                    // login prompt header is added and linked to LoginActivity.
                    if (lastTime == 0) {// 第一次提示
                        Settings.putLong(getContentResolver(),
                                "collect_prompt_time", millis);
                        mCollect_listHeader = getLayoutInflater().inflate(
                                R.layout.activity_collect_listheader, null);
                        activity.getListView().addHeaderView(mCollect_listHeader);
                        mCollect_listHeader.setOnClickListener(new View.OnClickListener() {

                            @Override
                            public void onClick(View v) {
                                Intent intent = new Intent(CollectActivity.this,
                                        LoginActivity.class);
                                startActivity(intent);

                            }
                        });
                    } else {// 不是第一次提示
                        Date lastDate = new Date(lastTime);
                        // Whole days since the last prompt, using integer division. A gap of 30
                        // hours gives 1, so the prompt shows again; a gap of 23 hours gives 0, so
                        // the header is removed.
                        long days = (new Date(millis).getTime() - lastDate.getTime()) / 1000 / 60
                                / 60 / 24;
                        if (days >= 1) {// 间隔超过一天
                            Settings.putLong(getContentResolver(),
                                    "collect_prompt_time", millis);
                            mCollect_listHeader = getLayoutInflater().inflate(
                                    R.layout.activity_collect_listheader, null);
                            activity.getListView().addHeaderView(mCollect_listHeader);
                            mCollect_listHeader.setOnClickListener(new View.OnClickListener() {

                                @Override
                                public void onClick(View v) {
                                    Intent intent = new Intent(CollectActivity.this,
                                            LoginActivity.class);
                                    startActivity(intent);

                                }
                            });
                        } else {
                            if (activity.getListView().getHeaderViewsCount() != 0)
                                activity.getListView().removeHeaderView(mCollect_listHeader);
                        }

                    }
                }
                // Each load builds a fresh adapter and passes the new list to loadItems2.
                mAdapter = null;// 重新加载数据 之前的adapter需要clear gc
                mAdapter = new CollectAdapter(CollectActivity.this, getImageLoader());
                setListAdapter(mAdapter);
                activity.mAdapter.loadItems2(list);
                mHeader_tv_right.setText("管理");
                mNodata.setVisibility(View.GONE);
            } else {
                activity.getListView().setVisibility(View.GONE);
                mHeader_tv_right.setText("");
                mNodata.setVisibility(View.VISIBLE);
            }// 上传数据和下载数据的 同步
            // Binding starts only when a userUid is stored; connecting then starts a sync. The |=
            // keeps mIsBound true once any bind has succeeded.
            if (Settings.getString(getContentResolver(), "userUid") != null) {
                mIsBound |= bindService(new Intent(getApplicationContext(), HttpService.class),
                        mServiceConnection, Context.BIND_AUTO_CREATE);
            }
            // The cursor is closed after all rows are read on the normal path.
            if (cursor != null)
                cursor.close();
        }
    }

    /**
     * Links this screen to HttpService. Connecting starts a sync right away; disconnecting drops
     * the service reference.
     */
    private ServiceConnection mServiceConnection = new ServiceConnection() {

        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            Logger.d("ServiceConnection::onServiceConnected()");
            mIsBound = true;
            // The cast assumes the binder comes from HttpService.ServiceBinder in this process.
            mService = ((HttpService.ServiceBinder) service).getService();
            synchronousFavoriteData();

        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            Logger.d("ServiceConnection::onServiceDisconnected()");
            mService = null;

        }

    };

    @Override
    public void onItemClick(AdapterView<?> l, View v, int position, long id) {
        if (position <= mItems.size()) {
            CollectItem collectItem = null;
            if (getListView().getHeaderViewsCount() > 0)
                collectItem = (CollectItem) mItems.get(position - 1);
            else if (position < mItems.size())
                collectItem = (CollectItem) mItems.get(position);
            else
                return;// 点击的是列表尾部
            CollectEntry collectEntry = collectItem.getCollectEntry();
            if (collectEntry.getCategory() == 1) {// 头条文章
                String sort_id = collectEntry.getSort_id();
                String title = "头条";
                if ("2020".equals(sort_id)) {
                    Intent intent = new Intent(this, PictureActivity.class);
                    intent.putExtra("id", collectEntry.getId());
                    intent.putExtra("title", collectEntry.getTitle());
                    intent.putExtra("description", collectEntry.getDescription());
                    intent.putExtra("icon", collectEntry.getIcon());
                    intent.putExtra("comment_count", collectEntry.getCommentCount());
                    intent.putExtra("pubtime", collectEntry.getPubtime());
                    startActivity(intent);
                } else {
                    Intent intent = new Intent(this, ArticleDetailActivity.class);
                    intent.putExtra("id", String.valueOf(collectEntry.getId()));
                    intent.putExtra("article_title", collectEntry.getTitle());
                    intent.putExtra("product", collectEntry.getDescription());
                    intent.putExtra("article_from", collectEntry.getFrom());
                    intent.putExtra("article_time", collectEntry.getPubtime());
                    intent.putExtra("article_content", collectEntry.getContent());
                    intent.putExtra("article_ismore", collectEntry.getIsMore());
                    intent.putExtra("article_count", collectEntry.getCommentCount());
                    intent.putExtra("article_url", collectEntry.getUrl());
                    intent.putExtra("sort_id", collectEntry.getSort_id());
                    intent.putExtra("title", title);
                    startActivity(intent);
                }
                overridePendingTransition(R.anim.in_to_right, R.anim.out_to_left);
            }
        }
    }

    /**
     * Adds the item to the checked items unless its plain id is already in mDeleteList, which
     * avoids one kind of double entry.
     */
    public void checkCallback(IListItem item) {// 点击了选定
        CollectItem collectItem = ((CollectItem) item);
        if (!mDeleteList.contains(String.valueOf(collectItem.getCollectEntry().getId()))) {
            mDeleteItems.add(item);// list添加这条数据
        }
    }

    /**
     * Removes the item from the checked items only; mDeleteList is left as it is.
     */
    public void uncheckCallback(IListItem item) {
        if (mDeleteItems.contains(item)) {
            mDeleteItems.remove(item);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.header_img_back :
                finish();
                break;
            case R.id.header_tv_right :// 点击管理
                // Manage toggles the delete bar. Entering manage mode clears any previous
                // selection and removes the item click listener so rows can take focus; leaving
                // it gives the listener back. Both directions reset every check box.
                if (mCollect_delete.getVisibility() == View.GONE) {
                    mCollect_delete.setVisibility(View.VISIBLE);
                    mDeleteItems.clear();
                    mDeleteList.clear();
                    mHeader_tv_right.setText("取消");
                    getListView().setItemsCanFocus(true);
                    getListView().setOnItemClickListener(null);
                    setmIsVisiably(true);
                    mAdapter.setCheck(mItems, false);
                } else {
                    mCollect_delete.setVisibility(View.GONE);
                    mDeleteItems.clear();
                    mDeleteList.clear();
                    mHeader_tv_right.setText("管理");
                    getListView().setOnItemClickListener(this);
                    setmIsVisiably(false);
                    mAdapter.setCheck(mItems, false);
                }
                break;

            case R.id.collect_delete :// 点击删除
                // Nothing happens unless at least one item is checked.
                if (mDeleteItems.size() > 0) {
                    // The server delete is sent only when the network is up and a userUid is
                    // stored; the local rows below are deleted either way.
                    if (isNetConnected() && Settings.getString(getContentResolver(), "userUid") != null) {
                        String ids = "";
                        // Joins the ids with commas and then cuts the last comma, so ["12", "t5"]
                        // gives "12,t5".
                        for (int i = 0; i < mDeleteList.size(); i++) {
                            ids += mDeleteList.get(i) + ",";
                        }
                        if (!ids.equals("") && ids != null) {
                            ids = ids.substring(0, ids.lastIndexOf(","));
                            deleteFavoriteData(Settings.getString(getContentResolver(),
                                    "userUid"), ids);// 删除服务器上同步的数据
                        }
                    }
                    // Each checked id is matched against each checked item, and the row is deleted
                    // from the table for the item's category. A topic id carries the "t", but its
                    // row is deleted by the plain id.
                    for (String deleteArticleId : mDeleteList) {
                        for (int i = 0; i < mDeleteItems.size(); i++) {
                            CollectItem item = (CollectItem) mDeleteItems.get(i);
                            if (item.getCollectEntry().getCategory() == 1) {// 头条
                                                                            // 文章
                                                                            // 处理

                                if (String.valueOf(item.getCollectEntry().getId()).equals(
                                        deleteArticleId)) {
                                    getContentResolver().delete(
                                            Ebnews.CollectArticles.CONTENT_URI,
                                            "_id=?",
                                            new String[] {
                                                deleteArticleId
                                            });
                                }
                            } else if (item.getCollectEntry().getCategory() == 2) {// 话题处理
                                if (("t" + String.valueOf(item.getCollectEntry().getId()))
                                        .equals(deleteArticleId)) {
                                    getContentResolver().delete(
                                            Ebnews.CollectTopics.CONTENT_URI,
                                            "_id=?",
                                            new String[] {
                                                String.valueOf(item.getCollectEntry().getId())
                                            });
                                }
                            }
                        }
                    }

                    // Leaves manage mode and rebuilds the adapter from mItems after the deleted
                    // items are removed.
                    mCollect_delete.setVisibility(View.GONE);
                    mHeader_tv_right.setText("管理");
                    mAdapter.clearItems();
                    mAdapter = null;
                    for (int j = 0; j < mDeleteItems.size(); j++) {
                        if (mItems.contains(mDeleteItems.get(j))) {
                            mItems.remove(mDeleteItems.get(j));
                        }
                    }
                    mAdapter = new CollectAdapter(CollectActivity.this, getImageLoader());
                    setListAdapter(mAdapter);
                    mAdapter.loadItems2(mItems);
                    // The count is taken before mDeleteList is cleared so the toast can report it.
                    int deleteCount = mDeleteList.size();
                    mDeleteItems.clear();
                    mDeleteList.clear();
                    Toast.makeText(this, "已成功删除" + deleteCount + "条",
                            Toast.LENGTH_SHORT).show();
                    mCollect_delete.setText("删除");
                    setmIsVisiably(false);
                    mAdapter.setCheck(mItems, false);
                    // Adds the footer again only when the list has none.
                    if (getListView().getFooterViewsCount() == 0)
                        getListView().addFooterView(mCollect_all);
                    // When nothing is left, the manage button and the list are hidden and the
                    // no-data view is shown.
                    if (mAdapter.getList().size() == 0) {
                        mHeader_tv_right.setVisibility(View.GONE);
                        getListView().setVisibility(View.GONE);
                        mNodata.setVisibility(View.VISIBLE);
                    }

                }
                break;
            default :
                break;
        }
    }
}
