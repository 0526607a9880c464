/*
 * Exposes a local SQLite database, seeded on first launch from a bundled raw resource, as a
 * content provider addressed by URI. onCreate copies the preload file into the database path when
 * no database exists yet, and then opens the database through DatabaseHelper. The URI matcher
 * built in the static block turns each incoming URI into an integer code, and query, insert,
 * update, delete and getType each switch on that code to pick a table or MIME type. The collect
 * view can be reached only through query and getType, because insert, update and delete reject it.
 * Each write calls notifyChange so that cursors registered in query learn of the change, and
 * applyBatch runs a list of these writes inside one transaction.
 */
package com.lordenor.provider;

import android.content.ContentProvider;
import android.content.ContentProviderOperation;
import android.content.ContentProviderResult;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.OperationApplicationException;
import android.content.SharedPreferences;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;
import android.text.TextUtils;

import com.lordenor.R;
import com.lordenor.util.Logger;
import com.lordenor.util.StringUtils;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

/**
 * Serves the app's tables through content URIs under the "com.lordenor.provider.Ebnews" authority.
 * Each table has a DIR code and an ITEM code, and both route to the same table.
 */
public class EbnewsProvider extends ContentProvider {
	/**
	 * Created in onCreate and shared by query, insert, update, delete and applyBatch, each of
	 * which asks it for a database on every call rather than keeping a handle.
	 */
	private DatabaseHelper mDatabaseHelper;
	/**
	 * Filled once in the static block. A URI that fits no pattern yields NO_MATCH, which reaches
	 * each switch's default branch and throws.
	 */
	private static final UriMatcher URI_MATCHER;
	/**
	 * Settings has only a dir code, so a URI such as settings/5 matches nothing and is rejected.
	 */
	private static final int SETTINGS = 101;

	/**
	 * Each table after settings takes a consecutive pair, with the dir code even and the item code
	 * one higher. A new pair must not reuse a number, because every switch below keys on these
	 * values.
	 */
	private static final int DETAIL_ARTICLES_DIR = 102;
	private static final int DETAIL_ARTICLES_ITEM = 103;
	private static final int HEADLINE_ARTICLES_DIR = 104;
	private static final int HEADLINE_ARTICLES_ITEM = 105;
	private static final int SAYGOODLIST_ARTICLES_DIR = 106;
	private static final int SAYGOODLIST_ARTICLES_ITEM = 107;
	private static final int RELATED_ARTICLES_DIR = 108;
	private static final int RELATED_ARTICLES_ITEM = 109;
	private static final int DISCOVERY_ARTICLES_DIR = 110;
	private static final int DISCOVERY_ARTICLES_ITEM = 111;
	private static final int DATA_ARTICLES_DIR = 112;
	private static final int DATA_ARTICLES_ITEM = 113;
	private static final int RECRUITMENT_ARTICLES_DIR = 114;
	private static final int RECRUITMENT_ARTICLES_ITEM = 115;
	private static final int EVENT_ARTICLES_DIR = 116;
	private static final int EVENT_ARTICLES_ITEM = 117;

	private static final int COLLECTARTICLES_DIR = 118;
	private static final int COLLECTARTICLES_ITEM = 119;

	private static final int COLLECTTOPICS_DIR = 120;
	private static final int COLLECTTOPICS_ITEM = 121;
	/**
	 * Codes for the collect view. query can read it and getType can describe it, while insert,
	 * update and delete send these codes to their default branch and throw.
	 */
	private static final int COLLECT_DIR = 122;
	private static final int COLLECT_ITEM = 123;

	private static final int CHANNEL_ARTICLES_DIR = 124;
	private static final int CHANNEL_ARTICLES_ITEM = 125;
	
	@Override
	public boolean onCreate() {
		// This must run before DatabaseHelper opens the database. Opening first would create an
		// empty "lordenor.db", and the preload copy, which only runs when the file is missing,
		// would then be skipped.
		try {
			initializeDatabase();
		} catch (IOException e) {
			// The failure is logged and creation continues, so the helper below is still
			// constructed and opened.
			Logger.w("Initializedatabase failed:", e);
			// A partial copy is not opened as the database.
			getContext().getDatabasePath("lordenor.db").delete();
		}
		mDatabaseHelper = new DatabaseHelper(getContext());
		// Opening the database here makes an open failure surface while the provider is being
		// created, instead of in the first client call.
		mDatabaseHelper.getWritableDatabase();
		Logger.d("Ebnews Provider be created");
		// Returning true reports the provider as loaded even when the preload copy failed and was
		// only logged.
		return true;
	}

	static {

		// The root node carries NO_MATCH, so a bare authority URI with no path also yields
		// NO_MATCH.
		URI_MATCHER = new UriMatcher(
				UriMatcher.NO_MATCH);
		URI_MATCHER.addURI("com.lordenor.provider.Ebnews", "settings", SETTINGS);
		URI_MATCHER.addURI("com.lordenor.provider.Ebnews", "channel_articles", CHANNEL_ARTICLES_DIR);
		// The # wildcard matches only a numeric segment. channel_articles/12 therefore matches the
		// ITEM code, while channel_articles/abc matches nothing and is rejected by the switches.
		URI_MATCHER.addURI("com.lordenor.provider.Ebnews", "channel_articles/#", CHANNEL_ARTICLES_ITEM);
		URI_MATCHER.addURI("com.lordenor.provider.Ebnews", "detail_articles",	DETAIL_ARTICLES_DIR);
		URI_MATCHER.addURI("com.lordenor.provider.Ebnews", "detail_articles/#", DETAIL_ARTICLES_ITEM);
		URI_MATCHER.addURI("com.lordenor.provider.Ebnews", "headline_articles", HEADLINE_ARTICLES_DIR);
		URI_MATCHER.addURI("com.lordenor.provider.Ebnews", "headline_articles/#", HEADLINE_ARTICLES_ITEM);
		// Segments are compared exactly, including case, and the paths mix camelCase and
		// snake_case. Clients must use sayGoodListArticles as written here, not
		// say_good_list_articles.
		URI_MATCHER.addURI("com.lordenor.provider.Ebnews", "sayGoodListArticles", SAYGOODLIST_ARTICLES_DIR);
		URI_MATCHER.addURI("com.lordenor.provider.Ebnews", "sayGoodListArticles/#", SAYGOODLIST_ARTICLES_ITEM);
		URI_MATCHER.addURI("com.lordenor.provider.Ebnews", "relatedArticles", RELATED_ARTICLES_DIR);
		URI_MATCHER.addURI("com.lordenor.provider.Ebnews", "relatedArticles/#", RELATED_ARTICLES_ITEM);
		URI_MATCHER.addURI("com.lordenor.provider.Ebnews", "discovery_articles", DISCOVERY_ARTICLES_DIR);
		URI_MATCHER.addURI("com.lordenor.provider.Ebnews", "discovery_articles/#", DISCOVERY_ARTICLES_ITEM);
		URI_MATCHER.addURI("com.lordenor.provider.Ebnews", "data_articles", DATA_ARTICLES_DIR);
		URI_MATCHER.addURI("com.lordenor.provider.Ebnews", "data_articles/#", DATA_ARTICLES_ITEM);
		URI_MATCHER.addURI("com.lordenor.provider.Ebnews", "recruitment_articles", RECRUITMENT_ARTICLES_DIR);
		URI_MATCHER.addURI("com.lordenor.provider.Ebnews", "recruitment_articles/#", RECRUITMENT_ARTICLES_ITEM);
		URI_MATCHER.addURI("com.lordenor.provider.Ebnews", "event_articles", EVENT_ARTICLES_DIR);
		URI_MATCHER.addURI("com.lordenor.provider.Ebnews", "event_articles/#", EVENT_ARTICLES_ITEM);

		URI_MATCHER.addURI("com.lordenor.provider.Ebnews", "collectArticles", COLLECTARTICLES_DIR);
		URI_MATCHER.addURI("com.lordenor.provider.Ebnews", "collectArticles/#", COLLECTARTICLES_ITEM);
		URI_MATCHER.addURI("com.lordenor.provider.Ebnews", "collectTopics", COLLECTTOPICS_DIR);
		URI_MATCHER.addURI("com.lordenor.provider.Ebnews", "collectTopics/#", COLLECTTOPICS_ITEM);
		URI_MATCHER.addURI("com.lordenor.provider.Ebnews", "collect", COLLECT_DIR);
		URI_MATCHER.addURI("com.lordenor.provider.Ebnews", "collect/#", COLLECT_ITEM);
	}

	/**
	 * getContext is not yet attached when the platform calls this no-argument constructor, which
	 * is why all setup waits for onCreate.
	 */
	public EbnewsProvider() {
		Logger.d("EbnewsProvider()");
	}

	/**
	 * Maps the matched code to a MIME type: dir codes get the vnd.android.cursor.dir prefix and
	 * item codes get vnd.android.cursor.item, each followed by vnd.ebnews and the path name.
	 * Unknown URIs throw IllegalArgumentException here, while the data methods throw SQLException.
	 */
	@Override
	public String getType(Uri uri) {
		String result;
		switch (URI_MATCHER.match(uri)) {
		case SETTINGS:
			result = "vnd.android.cursor.dir/vnd.ebnews.settings";
			break;
			
		case CHANNEL_ARTICLES_DIR:
			result = "vnd.android.cursor.dir/vnd.ebnews.channel_articles";
			break;
		case CHANNEL_ARTICLES_ITEM:
			result = "vnd.android.cursor.item/vnd.ebnews.channel_articles";
			break;
			
		case DETAIL_ARTICLES_DIR:
			result = "vnd.android.cursor.dir/vnd.ebnews.detail_articles";
			break;
		case DETAIL_ARTICLES_ITEM:
			result = "vnd.android.cursor.item/vnd.ebnews.detail_articles";
			break;
			
		case HEADLINE_ARTICLES_DIR:
			result = "vnd.android.cursor.dir/vnd.ebnews.headline_articles";
			break;
		case HEADLINE_ARTICLES_ITEM:
			result = "vnd.android.cursor.item/vnd.ebnews.headline_articles";
			break;
			
		case SAYGOODLIST_ARTICLES_DIR:
			result = "vnd.android.cursor.dir/vnd.ebnews.sayGoodListArticles";
			break;
		case SAYGOODLIST_ARTICLES_ITEM:
			result = "vnd.android.cursor.item/vnd.ebnews.sayGoodListArticles";
			break;
			
		case RELATED_ARTICLES_DIR:
			result = "vnd.android.cursor.dir/vnd.ebnews.relatedArticles";
			break;
		case RELATED_ARTICLES_ITEM:
			result = "vnd.android.cursor.item/vnd.ebnews.relatedArticles";
			break;

		case DISCOVERY_ARTICLES_DIR:
			result = "vnd.android.cursor.dir/vnd.ebnews.discovery_articles";
			break;
		case DISCOVERY_ARTICLES_ITEM:
			result = "vnd.android.cursor.item/vnd.ebnews.discovery_articles";
			break;

		case DATA_ARTICLES_DIR:
			result = "vnd.android.cursor.dir/vnd.ebnews.data_articles";
			break;
		case DATA_ARTICLES_ITEM:
			result = "vnd.android.cursor.item/vnd.ebnews.data_articles";
			break;

		case RECRUITMENT_ARTICLES_DIR:
			result = "vnd.android.cursor.dir/vnd.ebnews.recruitment_articles";
			break;
		case RECRUITMENT_ARTICLES_ITEM:
			result = "vnd.android.cursor.item/vnd.ebnews.recruitment_articles";
			break;

		case EVENT_ARTICLES_DIR:
			result = "vnd.android.cursor.dir/vnd.ebnews.event_articles";
			break;
		case EVENT_ARTICLES_ITEM:
			result = "vnd.android.cursor.item/vnd.ebnews.event_articles";
			break;

		case COLLECTARTICLES_DIR:
			result = "vnd.android.cursor.dir/vnd.ebnews.collectArticles";
			break;
		case COLLECTARTICLES_ITEM:
			result = "vnd.android.cursor.item/vnd.ebnews.collectArticles";
			break;

		case COLLECTTOPICS_DIR:
			result = "vnd.android.cursor.dir/vnd.ebnews.collectTopics";
			break;
		case COLLECTTOPICS_ITEM:
			result = "vnd.android.cursor.item/vnd.ebnews.collectTopics";
			break;

		case COLLECT_DIR:
			result = "vnd.android.cursor.dir/vnd.ebnews.collect";
			break;
		case COLLECT_ITEM:
			result = "vnd.android.cursor.item/vnd.ebnews.collect";
			break;
			
		default:
			throw new IllegalArgumentException("Unknown URL");
		}
		return result;
	}

	/**
	 * Resolves the URI to one table or view and runs the caller's projection, selection and sort
	 * against it, with an optional row limit read from the URI. For an ITEM URI the numeric last
	 * segment is not added to the selection, so the caller's selection alone decides which rows
	 * come back.
	 */
	@Override
	public Cursor query(Uri uri, String[] projection, String selection,
			String[] selectionArgs, String sortOrder) {
		Logger.d("EbnewsProvider::query uri=" + uri);
		// Only a non-empty sortOrder is passed on as the ORDER BY clause, and an empty string
		// becomes null.
		String orderBy = null;
		if (!TextUtils.isEmpty(sortOrder)) {
			orderBy = sortOrder;
		}

		// Example: headline_articles?limit=20 yields "20", so the query returns at most 20 rows.
		// Without the parameter, limit stays null and every matching row comes back.
		String limit = getLimit(uri);
		SQLiteQueryBuilder qb = new SQLiteQueryBuilder();
		SQLiteDatabase db = mDatabaseHelper.getReadableDatabase();
		switch (URI_MATCHER.match(uri)) {
		case SETTINGS:
			qb.setTables("tSettings");
			break;
			
		case CHANNEL_ARTICLES_DIR:
		case CHANNEL_ARTICLES_ITEM:
			qb.setTables("tChannelArticles");
			break;
			
		case DETAIL_ARTICLES_DIR:
		case DETAIL_ARTICLES_ITEM:
			qb.setTables("tDetailArticles");
			break;
			
		case HEADLINE_ARTICLES_DIR:
		case HEADLINE_ARTICLES_ITEM:
			qb.setTables("tHeadlineArticles");
			break;
			
		case SAYGOODLIST_ARTICLES_DIR:
		case SAYGOODLIST_ARTICLES_ITEM:
			qb.setTables("tSayGoodListArticles");
			break;
			
		case RELATED_ARTICLES_DIR:
		case RELATED_ARTICLES_ITEM:
			qb.setTables("tRelatedArticles");
			break;

		case DISCOVERY_ARTICLES_DIR:
		case DISCOVERY_ARTICLES_ITEM:
			qb.setTables("tDiscoveryArticles");
			break;

		case DATA_ARTICLES_DIR:
		case DATA_ARTICLES_ITEM:
			qb.setTables("tDataArticles");
			break;

		case RECRUITMENT_ARTICLES_DIR:
		case RECRUITMENT_ARTICLES_ITEM:
			qb.setTables("tRecruitmentArticles");
			break;

		case EVENT_ARTICLES_DIR:
		case EVENT_ARTICLES_ITEM:
			qb.setTables("tEventArticles");
			break;

		case COLLECTARTICLES_DIR:
		case COLLECTARTICLES_ITEM:
			qb.setTables("tCollectArticles");
			break;
			
		case COLLECTTOPICS_DIR:
		case COLLECTTOPICS_ITEM:
			qb.setTables("tCollectTopics");
			break;
			
		case COLLECT_DIR:
		case COLLECT_ITEM:
			qb.setTables("vCollect");
			break;

		default:
			// Unmatched URIs, including settings/5 and any unknown path, throw before any SQL is
			// built.
			throw new SQLException("Unsupported query Uri: " + uri);
		}

		// groupBy and having are always null, so only the projection, selection, arguments, order
		// and limit shape the result.
		Cursor cursor = qb.query(db, projection, selection, selectionArgs, null,
				null, orderBy, limit);
		// The cursor is notified when insert, update or delete calls notifyChange on this URI or
		// on a row URI under it. A dir URI therefore sees inserts of single rows.
		cursor.setNotificationUri(getContext().getContentResolver(), uri);
		return cursor;
	}

	/**
	 * Runs the whole batch in one transaction. super.applyBatch applies each operation in order
	 * through this provider's insert, update and delete, and those take their database from the
	 * same mDatabaseHelper, so their writes run inside the transaction begun here.
	 */
	@Override
	public ContentProviderResult[] applyBatch(
			ArrayList<ContentProviderOperation> operations)
			throws OperationApplicationException {
		Logger.d("applyBatch...");
		SQLiteDatabase db = mDatabaseHelper.getWritableDatabase();
		db.beginTransaction();
		try {
			// Change notifications are sent as each operation runs, before endTransaction commits
			// the batch.
			ContentProviderResult[] results = super.applyBatch(operations);
			// Reached only when every operation returned normally. Any exception skips this call,
			// and endTransaction in the finally block then rolls back every write in the batch.
			db.setTransactionSuccessful();
			return results;
		} finally {
			db.endTransaction();
		}
	}

	/**
	 * Inserts one row into the table chosen by the URI, returns a URI for that row and notifies
	 * observers of it. DIR and ITEM URIs insert the same way, because the ITEM number is ignored.
	 * db.insert returns -1 on failure, and only a positive rowid counts as success; otherwise
	 * result stays null and the method throws.
	 */
	@Override
	public Uri insert(Uri uri, ContentValues value) {
		Logger.d("insert into " + uri + " values: " + value);
		SQLiteDatabase db = mDatabaseHelper.getWritableDatabase();
		Uri result = null;
		long ret = -1L;
		switch (URI_MATCHER.match(uri)) {
		case SETTINGS:
			// The settings result URI is built from the row's name value, not its rowid: a name of
			// "theme" gives CONTENT_URI/theme.
			ret = db.insert("tSettings", "name", value);
			if (ret > 0)
				result = Uri.withAppendedPath(Ebnews.Settings.CONTENT_URI, value.getAsString("name"));
			break;
			
		case CHANNEL_ARTICLES_DIR:
		case CHANNEL_ARTICLES_ITEM:
			// Channel articles are the only table whose result URI carries the SQLite rowid, so a
			// rowid of 7 gives CONTENT_URI/7.
			ret = db.insert("tChannelArticles", "articleId", value);
			if (ret > 0)
				result = ContentUris.withAppendedId(Ebnews.ChannelArticles.CONTENT_URI,ret);
			break;
			
		case DETAIL_ARTICLES_DIR:
		case DETAIL_ARTICLES_ITEM:
			// From here on, the result URI appends the caller's own _id value as text (articleId
			// for headlines). It reflects the supplied key, not the rowid SQLite assigned.
			ret = db.insert("tDetailArticles", "_id", value);
			if (ret > 0)
				result = Uri.withAppendedPath(Ebnews.DetailArticles.CONTENT_URI,value.getAsString("_id"));
			break;

		case HEADLINE_ARTICLES_DIR:
		case HEADLINE_ARTICLES_ITEM:
			ret =  db.insert("tHeadlineArticles",
					"articleId", value);
			if (ret > 0)
				result = Uri.withAppendedPath(Ebnews.HeadlineArticles.CONTENT_URI,
						value.getAsString("articleId"));
			break;

		case SAYGOODLIST_ARTICLES_DIR:
		case SAYGOODLIST_ARTICLES_ITEM:
			ret = db.insert("tSayGoodListArticles",
					"_id", value);
			if (ret > 0)
				result = Uri.withAppendedPath(
						Ebnews.SayGoodListArticles.CONTENT_URI,
						value.getAsString("_id"));
			break;

		case RELATED_ARTICLES_DIR:
		case RELATED_ARTICLES_ITEM:
			ret = db.insert("tRelatedArticles",
					"_id", value);
			if (ret > 0)
				result = Uri.withAppendedPath(Ebnews.RelatedArticles.CONTENT_URI,
						value.getAsString("_id"));
			break;

		case DISCOVERY_ARTICLES_DIR:
		case DISCOVERY_ARTICLES_ITEM:
			ret = db.insert("tDiscoveryArticles",
					"_id", value);
			if (ret > 0)
				result = Uri.withAppendedPath(Ebnews.DiscoveryArticles.CONTENT_URI,
						value.getAsString("_id"));
			break;

		case DATA_ARTICLES_DIR:
		case DATA_ARTICLES_ITEM:
			ret = db.insert("tDataArticles", "_id", value);
			if (ret > 0)
				result = Uri.withAppendedPath(Ebnews.DataArticles.CONTENT_URI,
						value.getAsString("_id"));
			break;

		case RECRUITMENT_ARTICLES_DIR:
		case RECRUITMENT_ARTICLES_ITEM:
			ret = db.insert("tRecruitmentArticles",
					"_id", value);
			if (ret > 0)
				result = Uri.withAppendedPath(
						Ebnews.RecruitmentArticles.CONTENT_URI,
						value.getAsString("_id"));
			break;

		case EVENT_ARTICLES_DIR:
		case EVENT_ARTICLES_ITEM:
			ret = db.insert("tEventArticles", "_id", value);
			if (ret > 0)
				result = Uri.withAppendedPath(Ebnews.EventArticles.CONTENT_URI,
						value.getAsString("_id"));
			break;

		case COLLECTARTICLES_DIR:
		case COLLECTARTICLES_ITEM:
			ret = db.insert("tCollectArticles", "_id", value);
			if (ret > 0)
				result = Uri.withAppendedPath(Ebnews.CollectArticles.CONTENT_URI,
						value.getAsString("_id"));
			break;
			
		case COLLECTTOPICS_DIR:
		case COLLECTTOPICS_ITEM:
			ret =  db.insert("tCollectTopics", "_id", value);
			if (ret > 0)
				result = Uri.withAppendedPath(Ebnews.CollectTopics.CONTENT_URI,
						value.getAsString("_id"));
			break;

		default:
			throw new SQLException("Unsupported insert Uri: " + uri);
		}

		// result is still null here only when db.insert failed, so callers get an exception and
		// never a null URI.
		if (result == null)
			throw new SQLException("Failed to insert row into " + uri);

		// Notification happens only after a successful insert, so a failed insert leaves observers
		// untouched.
		getContext().getContentResolver().notifyChange(result, null);
		return result;
	}

	/**
	 * Deletes rows that match the caller's selection from the mapped table and returns how many
	 * rows were removed. The ITEM number is not applied, so a null selection on either a DIR or an
	 * ITEM URI deletes every row in that table.
	 */
	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		Logger.d("delete from " + uri + " where " + selection);
		SQLiteDatabase db = mDatabaseHelper.getWritableDatabase();
		int delCount = 0;
		switch (URI_MATCHER.match(uri)) {
		case SETTINGS:
			delCount = db.delete("tSettings", selection, selectionArgs);
			break;
			
		case CHANNEL_ARTICLES_DIR:
		case CHANNEL_ARTICLES_ITEM:
			delCount = db.delete("tChannelArticles", selection, selectionArgs);
			break;
			
		case DETAIL_ARTICLES_DIR:
		case DETAIL_ARTICLES_ITEM:
			delCount = db.delete("tDetailArticles", selection, selectionArgs);
			break;
			
		case HEADLINE_ARTICLES_DIR:
		case HEADLINE_ARTICLES_ITEM:
			delCount = db.delete("tHeadlineArticles", selection,selectionArgs);
			break;
			
		case SAYGOODLIST_ARTICLES_DIR:
		case SAYGOODLIST_ARTICLES_ITEM:
			delCount = db.delete("tSayGoodListArticles", selection,selectionArgs);
			break;
			
		case RELATED_ARTICLES_DIR:
		case RELATED_ARTICLES_ITEM:
			delCount = db.delete("tRelatedArticles", selection, selectionArgs);
			break;

		case DISCOVERY_ARTICLES_DIR:
		case DISCOVERY_ARTICLES_ITEM:
			delCount = db.delete("tDiscoveryArticles", selection,selectionArgs);
			break;

		case DATA_ARTICLES_DIR:
		case DATA_ARTICLES_ITEM:
			delCount = db.delete("tDataArticles", selection, selectionArgs);
			break;

		case RECRUITMENT_ARTICLES_DIR:
		case RECRUITMENT_ARTICLES_ITEM:
			delCount = db.delete("tRecruitmentArticles", selection,selectionArgs);
			break;

		case EVENT_ARTICLES_DIR:
		case EVENT_ARTICLES_ITEM:
			delCount = db.delete("tEventArticles", selection, selectionArgs);
			break;

		case COLLECTARTICLES_DIR:
		case COLLECTARTICLES_ITEM:
			delCount = db.delete("tCollectArticles", selection, selectionArgs);
			break;
			
		case COLLECTTOPICS_DIR:
		case COLLECTTOPICS_ITEM:
			delCount = db.delete("tCollectTopics", selection, selectionArgs);
			break;
		
		default:
			throw new SQLException("Unsupported delete Uri: " + uri);
		}
		// Observers are notified on the URI exactly as given, even when delCount is 0.
		getContext().getContentResolver().notifyChange(uri, null);
		return delCount;
	}

	/**
	 * Writes values into rows that match the caller's selection in the mapped table and returns
	 * the number of rows changed. As in delete, the ITEM number is not used, so a null selection
	 * updates every row.
	 */
	@Override
	public int update(Uri uri, ContentValues values, String selection,
			String[] selectionArgs) {
		Logger.d("update uri " + uri + " values: " + values + " where "
				+ selection);
		SQLiteDatabase db = mDatabaseHelper.getWritableDatabase();

		int updCount = 0;
		switch (URI_MATCHER.match(uri)) {
		case SETTINGS:
			updCount = db.update("tSettings", values, selection, selectionArgs);
			break;
			
		case CHANNEL_ARTICLES_DIR:
		case CHANNEL_ARTICLES_ITEM:
			updCount = db.update("tChannelArticles", values, selection,
					selectionArgs);
			break;
			
		case DETAIL_ARTICLES_DIR:
		case DETAIL_ARTICLES_ITEM:
			updCount = db.update("tDetailArticles", values, selection,
					selectionArgs);
			break;
			
		case HEADLINE_ARTICLES_DIR:
		case HEADLINE_ARTICLES_ITEM:
			updCount = db.update("tHeadlineArticles", values, selection,
					selectionArgs);
			break;
			
		case SAYGOODLIST_ARTICLES_DIR:
		case SAYGOODLIST_ARTICLES_ITEM:
			updCount = db.update("tSayGoodListArticles", values, selection,
					selectionArgs);
			break;
			
		case RELATED_ARTICLES_DIR:
		case RELATED_ARTICLES_ITEM:
			updCount = db.update("tRelatedArticles", values, selection,
					selectionArgs);
			break;

		case DISCOVERY_ARTICLES_DIR:
		case DISCOVERY_ARTICLES_ITEM:
			updCount = db.update("tDiscoveryArticles", values, selection,
					selectionArgs);
			break;

		case DATA_ARTICLES_DIR:
		case DATA_ARTICLES_ITEM:
			updCount = db.update("tDataArticles", values, selection,
					selectionArgs);
			break;

		case RECRUITMENT_ARTICLES_DIR:
		case RECRUITMENT_ARTICLES_ITEM:
			updCount = db.update("tRecruitmentArticles", values, selection,
					selectionArgs);
			break;

		case EVENT_ARTICLES_DIR:
		case EVENT_ARTICLES_ITEM:
			updCount = db.update("tEventArticles", values, selection,
					selectionArgs);
			break;

		case COLLECTARTICLES_DIR:
		case COLLECTARTICLES_ITEM:
			updCount = db.update("tCollectArticles", values, selection,
					selectionArgs);
			break;
			
		case COLLECTTOPICS_DIR:
		case COLLECTTOPICS_ITEM:
			updCount = db.update("tCollectTopics", values, selection,
					selectionArgs);
			break;
		default:
			throw new SQLException("Unsupported update Uri: " + uri);
		}

		// Notification goes to the URI passed in, even when updCount is 0, so only observers of
		// this table's URIs hear about the change.
		getContext().getContentResolver().notifyChange(uri, null);
		return updCount;
	}

	/**
	 * Reads the limit query parameter and returns it as a string for SQLiteQueryBuilder, or null
	 * for no limit. StringUtils.parseInt is given -1 as its fallback, and any value of 0 or less
	 * is logged and dropped, so limit=0 or limit=-5 returns all rows rather than none.
	 */
	private String getLimit(Uri url) {
		String limitParam = url.getQueryParameter("limit");
		String limit = null;
		if (!TextUtils.isEmpty(limitParam)) {
			int l = StringUtils.parseInt(limitParam, -1);
			if (l > 0) {
				// The string is rebuilt from the parsed int, so only the digits of a positive int
				// reach the LIMIT clause.
				limit = String.valueOf(l);
			} else {
				Logger.w("Invalid limit parameter: " + limitParam);
			}
		}
		return limit;
	}

	/**
	 * Copies the bundled preload database into place on first launch only. An existing
	 * "lordenor.db" is never overwritten.
	 */
	private void initializeDatabase() throws IOException {
		// onCreate deletes this same path if the copy below throws.
		File dataPath = getContext().getDatabasePath("lordenor.db");
		if (!dataPath.exists()) {

			Logger.d("First Launch: Loading preload database..."
					+ dataPath.getAbsolutePath());
			InputStream is = getContext().getResources().openRawResource(
					R.raw.lordenor_preload);
			File dataDir = dataPath.getParentFile();
			if (!dataDir.exists()) {
				Logger.d("Create dir for databases");
				// mkdir creates only this one directory, not any missing parent.
				dataDir.mkdir();
			}
			// The result of createNewFile is not checked. FileOutputStream then creates or
			// truncates the file either way.
			dataPath.createNewFile();
			FileOutputStream os = new FileOutputStream(dataPath);
			// If copyFile throws, the exception leaves this method before the flag below is
			// written and reaches onCreate, which deletes the partial file.
			copyFile(is, os);
			is.close();
			os.close();
			// The "isCopyDB" flag is written only after the copy returned without an exception.
			// commit() writes it synchronously before onCreate continues.
			SharedPreferences mSharedPreferences = getContext().getSharedPreferences("isCopyDB", Context.MODE_PRIVATE);
			SharedPreferences.Editor editor = mSharedPreferences.edit();
			editor.putBoolean("isCopyDB", true);
			editor.commit();
		}
	}

	/**
	 * Streams the input to the output in chunks of up to 4096 bytes through 16 KB buffers, then
	 * flushes and closes both. Closing the buffered wrappers also closes the streams passed in, so
	 * the caller must not use either stream afterward.
	 */
	private static void copyFile(InputStream input, FileOutputStream output)
			throws IOException {
		BufferedInputStream inBuf = new BufferedInputStream(input, 16384);
		BufferedOutputStream outBuf = new BufferedOutputStream(output, 16384);
		try {
			byte[] buffer = new byte[4096];
			int len;

			// read returns -1 only at end of stream, and a shorter positive count is written as it
			// is. For a 9192-byte file, two full 4096-byte chunks are followed by a final
			// 1000-byte write with no padding.
			while ((len = inBuf.read(buffer)) != -1) {
				outBuf.write(buffer, 0, len);
			}
			// The flush pushes any bytes still held in outBuf to the file before the streams
			// close. An exception from read or write skips it, but the finally block still closes
			// both streams.
			outBuf.flush();

		} finally {
			if (inBuf != null) {
				inBuf.close();
			}
			if (outBuf != null) {
				outBuf.close();
			}
		}
	}
}
