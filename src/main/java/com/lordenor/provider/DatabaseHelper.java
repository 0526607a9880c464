/*
 * Defines and migrates the app's local SQLite schema: a settings table, several cached
 * article-list tables, two favourites tables and a view that merges them. Android's
 * SQLiteOpenHelper calls onCreate when the database has no schema yet, and onUpgrade when the
 * stored version is lower than DATABASE_VERSION, so a fresh install and an upgraded install should
 * end with the same tables and columns. Each table's column list is built in a StringBuilder and
 * passed with its name to SQLUtils.createTable. The view and the added column go straight through
 * execSQL.
 */
package com.lordenor.provider;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.lordenor.util.Logger;
import com.lordenor.util.SQLUtils;

public class DatabaseHelper extends SQLiteOpenHelper {

	/**
	 * Protected, so subclasses and any class in com.lordenor.provider can refer to these table
	 * names without repeating the string literals.
	 */
	protected static final String TABLE_NAME_FOR_SETTINGS             = "tSettings";
	protected static final String TABLE_NAME_FOR_DETAILARTICLES       = "tDetailArticles";
	protected static final String TABLE_NAME_FOR_HEADLINEARTICLES     = "tHeadlineArticles";
	protected static final String TABLE_NAME_FOR_CHANNELARTICLES      = "tChannelArticles";
	protected static final String TABLE_NAME_FOR_RELATEDARTICLES      = "tRelatedArticles";
	protected static final String TABLE_NAME_FOR_COLLECTTOPICS        = "tCollectTopics";
	protected static final String TABLE_NAME_FOR_COLLECTARTICLES      = "tCollectArticles";
	protected static final String TABLE_NAME_FOR_SAYGOODLISTARTICLES  = "tSayGoodListArticles";

	protected static final String TABLE_NAME_FOR_DISCOVERYARTICLES    = "tDiscoveryArticles";
	protected static final String TABLE_NAME_FOR_DATAARTICLES         = "tDataArticles";
	protected static final String TABLE_NAME_FOR_RECRUITMENTARTICLES  = "tRecruitmentArticles";
	protected static final String TABLE_NAME_FOR_EVENTARTICLES        = "tEventArticles";

	protected static final String TABLE_NAME_FOR_PICTURSAYS           = "tPicturesay";
	protected static final String VIEW_NAME_FOR_COLLECT               = "vCollect";

	private static final String DATABASE_NAME    = "lordenor.db";
	/**
	 * SQLiteOpenHelper compares this with the version stored in the database file, so raising it
	 * to 4 calls onUpgrade with oldVersion 3; that needs a matching case in the switch, or the
	 * default branch will do nothing.
	 */
	private static final int    DATABASE_VERSION = 3;
	private Context mContext;

	public DatabaseHelper(Context context) {
		// A null CursorFactory makes queries return the platform's default cursors.
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
		mContext = context;
	}

	/**
	 * Creates every table and the view in one pass for a database with no schema yet, so none of
	 * the upgrade steps are needed afterwards.
	 */
	@Override
	public void onCreate(SQLiteDatabase db) {
		Logger.d("SQLiteOpenHelper::onCreate()");

		StringBuilder sb;

		sb = new StringBuilder();
		sb.append("_id   INTEGER PRIMARY KEY AUTOINCREMENT,");
		// With ON CONFLICT REPLACE, inserting a row whose name already exists deletes the old row
		// and inserts the new one, so each name keeps a single value row and gets a new _id.
		sb.append("name  TEXT    UNIQUE ON CONFLICT REPLACE,");
		sb.append("value TEXT");
		SQLUtils.createTable(db, TABLE_NAME_FOR_SETTINGS, sb.toString());

		sb = new StringBuilder();
		// The detail table keys rows by its own autoincrement _id; articleId is required but not
		// unique, so the same article can be stored more than once unless callers prevent it.
		sb.append("_id          INTEGER PRIMARY KEY AUTOINCREMENT,");
		sb.append("articleId    INTEGER NOT NULL,");
		sb.append("title        VARCHAR(50),");
		sb.append("description  TEXT,");
		sb.append("icon         VARCHAR(300),");
		sb.append("commentCount INTEGER,");
		sb.append("pubtime      VARCHAR(20),");
		sb.append("channelId    INTEGER,");
		sb.append("contentFile  VARCHAR(300),");
		sb.append("sayGoodState INTEGER,");
		sb.append("url  VARCHAR(100),");
		sb.append("ismore  VARCHAR(20),");
		sb.append("articleFrom  VARCHAR(50),");
		sb.append("lastPosition  INTEGER DEFAULT 0");//阅读 上次浏览的位置
		SQLUtils.createTable(db, TABLE_NAME_FOR_DETAILARTICLES, sb.toString());

		sb = new StringBuilder();
		sb.append("_id          INTEGER PRIMARY KEY AUTOINCREMENT,");
		sb.append("articleId    INTEGER NOT NULL,");
		sb.append("title        VARCHAR(50),");
		sb.append("title2        VARCHAR(50),");
		sb.append("description  TEXT,");
		sb.append("icon         VARCHAR(300),");
		sb.append("commentCount INTEGER,");
		sb.append("pubtime      VARCHAR(20),");
		sb.append("channelId    INTEGER,");
		// The headline table gets mark here directly, while older databases get it from the ALTER
		// at the end of the version 2 upgrade step.
		sb.append("fkid    VARCHAR(20),");
		sb.append("mark    VARCHAR(10),");
		sb.append("type    INTEGER");
		SQLUtils.createTable(db, TABLE_NAME_FOR_HEADLINEARTICLES, sb.toString());

		sb = new StringBuilder();
		// Only the article id is stored, so this table records which articles are in the list and
		// holds no article content.
		sb.append("_id          INTEGER PRIMARY KEY AUTOINCREMENT,");
		sb.append("articleId    INTEGER");
		SQLUtils.createTable(db, TABLE_NAME_FOR_SAYGOODLISTARTICLES, sb.toString());

		sb = new StringBuilder();
		// Each row links one articleId to one related article and copies that article's time,
		// title and channel, so the list can be shown without loading the related article.
		sb.append("_id          INTEGER PRIMARY KEY AUTOINCREMENT,");
		sb.append("articleId    INTEGER,");
		sb.append("relatedArticleId    INTEGER,");
		sb.append("relatedArticleTime    VARCHAR(30),");
		sb.append("relatedArticleTitle   VARCHAR(50),");
		sb.append("relatedArticleChannelId    INTEGER");
		SQLUtils.createTable(db, TABLE_NAME_FOR_RELATEDARTICLES, sb.toString());

		sb = new StringBuilder();
		sb.append("_id          INTEGER PRIMARY KEY AUTOINCREMENT,");
		sb.append("articleId    INTEGER NOT NULL,");
		sb.append("title        VARCHAR(50),");
		sb.append("icon         VARCHAR(300),");
		sb.append("name         VARCHAR(300),");
		sb.append("company         VARCHAR(300),");
		sb.append("city         VARCHAR(300),");
		sb.append("type         INTEGER,");
		sb.append("channelId    INTEGER DEFAULT 0");
		SQLUtils.createTable(db, TABLE_NAME_FOR_DISCOVERYARTICLES, sb.toString());

		sb = new StringBuilder();
		sb.append("_id          INTEGER PRIMARY KEY AUTOINCREMENT,");
		sb.append("articleId    INTEGER NOT NULL,");
		sb.append("title        VARCHAR(50),");
		sb.append("icon         VARCHAR(300),");
		sb.append("commentCount INTEGER,");
		sb.append("pubtime      VARCHAR(20),");
		sb.append("channelId    INTEGER,");
		sb.append("flag    VARCHAR(50),");
		sb.append("type    INTEGER");
		SQLUtils.createTable(db, TABLE_NAME_FOR_DATAARTICLES, sb.toString());

		sb = new StringBuilder();
		sb.append("_id          INTEGER PRIMARY KEY AUTOINCREMENT,");
		sb.append("articleId    INTEGER NOT NULL,");
		sb.append("name        VARCHAR(50),");
		sb.append("salary      VARCHAR(20),");
		sb.append("company    VARCHAR(300),");
		sb.append("city    VARCHAR(50),");
		sb.append("appliable    INTEGER,");
		sb.append("flag    VARCHAR(50)");
		SQLUtils.createTable(db, TABLE_NAME_FOR_RECRUITMENTARTICLES, sb.toString());

		sb = new StringBuilder();
		sb.append("_id          INTEGER PRIMARY KEY AUTOINCREMENT,");
		sb.append("articleId    INTEGER NOT NULL,");
		sb.append("title        VARCHAR(50),");
		sb.append("channelId    INTEGER,");
		sb.append("icon    VARCHAR(300),");
		sb.append("time    VARCHAR(300),");
		sb.append("city    VARCHAR(50),");
		sb.append("description  TEXT,");
		sb.append("type    VARCHAR(50),");
		sb.append("flag    VARCHAR(50)");
		SQLUtils.createTable(db, TABLE_NAME_FOR_EVENTARTICLES, sb.toString());

		sb = new StringBuilder();
		// Unlike most tables here, _id has no AUTOINCREMENT and is NOT NULL, so the inserting code
		// chooses the key. An insert that reuses an existing _id fails unless it asks for
		// replacement.
		sb.append("_id          INTEGER NOT NULL PRIMARY KEY,");
		sb.append("title        VARCHAR(50),");
		sb.append("description  TEXT,");
		sb.append("icon         VARCHAR(300),");
		sb.append("commentCount INTEGER,");
		sb.append("pubtime      VARCHAR(20),");
		sb.append("insertTime   VARCHAR(20),");
		sb.append("channelId    INTEGER,");
		sb.append("contentFile  VARCHAR(300),");
		sb.append("sayGoodState INTEGER,");
		sb.append("url  VARCHAR(100),");
		sb.append("ismore  VARCHAR(20),");
		sb.append("articleFrom  VARCHAR(50),");
		sb.append("isSynchronous  INTEGER DEFAULT 0");
		SQLUtils.createTable(db, TABLE_NAME_FOR_COLLECTTOPICS, sb.toString());

		sb = new StringBuilder();
		// This table uses the same columns in the same order as the topics table above. The view's
		// UNION ALL depends on both selects returning matching column lists, so a column added to
		// one table must be added to the other and to both selects.
		sb.append("_id          INTEGER NOT NULL PRIMARY KEY,");
		sb.append("title        VARCHAR(50),");
		sb.append("description  TEXT,");
		sb.append("icon         VARCHAR(300),");
		sb.append("commentCount INTEGER,");
		sb.append("pubtime      VARCHAR(20),");
		sb.append("insertTime   VARCHAR(20),");
		sb.append("channelId    INTEGER,");
		sb.append("contentFile  VARCHAR(300),");
		sb.append("sayGoodState INTEGER,");
		sb.append("url  VARCHAR(100),");
		sb.append("ismore  VARCHAR(20),");
		sb.append("articleFrom  VARCHAR(50),");
		sb.append("isSynchronous  INTEGER DEFAULT 0");
		SQLUtils.createTable(db, TABLE_NAME_FOR_COLLECTARTICLES, sb.toString());

		// View over both collect tables; category 1 = articles, 2 = topics
		String sql = "create view " + VIEW_NAME_FOR_COLLECT + " as "
				+ "select _id, title, description, icon, commentCount, pubtime, insertTime, channelId, contentFile, sayGoodState, url, ismore, articleFrom, isSynchronous, 1 " + "as category "
				+ "from " + TABLE_NAME_FOR_COLLECTARTICLES + " union all "
				+ "select _id, title, description, icon, commentCount, pubtime, insertTime, channelId, contentFile, sayGoodState, url, ismore, articleFrom, isSynchronous, 2 " + "as category "
				+ "from " + TABLE_NAME_FOR_COLLECTTOPICS;
		// The view is created after both collect tables exist. Because UNION ALL keeps duplicates,
		// an _id of 7 in each table gives two view rows, one with category 1 and one with category
		// 2, so (_id, category) identifies a view row, not _id alone.
		db.execSQL(sql);

		// The channel table is created last here, but its position does not matter because nothing
		// else refers to it.
		sb = new StringBuilder();
		sb.append("_id          INTEGER PRIMARY KEY AUTOINCREMENT,");
		sb.append("articleId    INTEGER NOT NULL,");
		sb.append("title        VARCHAR(50),");
		sb.append("icon         VARCHAR(300),");
		sb.append("commentCount INTEGER,");
		sb.append("pubtime      VARCHAR(20),");
		sb.append("channelId    INTEGER,");
		sb.append("type    INTEGER");
		SQLUtils.createTable(db, TABLE_NAME_FOR_CHANNELARTICLES, sb.toString());
	}

	/**
	 * Brings an older schema up to version 3 by running one block per old version and letting each
	 * block fall through to the next.
	 */
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		Logger.d("SQLiteOpenHelper::onUpgrade()+oldVersion:" + oldVersion + ",newVersion:" + newVersion);
		StringBuilder sb;

		// Cases fall through so every later version's changes are applied in order
		switch (oldVersion) {
		// From version 1: creates the four tables that version 1 lacked, then falls into case 2.
		// For example, oldVersion 1 ends up with seven new tables, the view and the mark column,
		// while oldVersion 2 skips these four.
		case 1:
			sb = new StringBuilder();
			sb.append("_id          INTEGER PRIMARY KEY AUTOINCREMENT,");
			sb.append("articleId    INTEGER NOT NULL,");
			sb.append("title        VARCHAR(50),");
			sb.append("icon         VARCHAR(300),");
			sb.append("name         VARCHAR(300),");
			sb.append("company         VARCHAR(300),");
			sb.append("city         VARCHAR(300),");
			sb.append("type         INTEGER,");
			sb.append("channelId    INTEGER DEFAULT 0");
			SQLUtils.createTable(db, TABLE_NAME_FOR_DISCOVERYARTICLES, sb.toString());

			sb = new StringBuilder();
			sb.append("_id          INTEGER PRIMARY KEY AUTOINCREMENT,");
			sb.append("articleId    INTEGER NOT NULL,");
			sb.append("title        VARCHAR(50),");
			sb.append("icon         VARCHAR(300),");
			sb.append("commentCount INTEGER,");
			sb.append("pubtime      VARCHAR(20),");
			sb.append("channelId    INTEGER,");
			sb.append("flag    VARCHAR(50),");
			sb.append("type    INTEGER");
			SQLUtils.createTable(db, TABLE_NAME_FOR_DATAARTICLES, sb.toString());

			sb = new StringBuilder();
			sb.append("_id          INTEGER PRIMARY KEY AUTOINCREMENT,");
			sb.append("articleId    INTEGER NOT NULL,");
			sb.append("name        VARCHAR(50),");
			sb.append("salary      VARCHAR(20),");
			sb.append("company    VARCHAR(300),");
			sb.append("city    VARCHAR(50),");
			sb.append("appliable    INTEGER,");
			sb.append("flag    VARCHAR(50)");
			SQLUtils.createTable(db, TABLE_NAME_FOR_RECRUITMENTARTICLES, sb.toString());

			sb = new StringBuilder();
			sb.append("_id          INTEGER PRIMARY KEY AUTOINCREMENT,");
			sb.append("articleId    INTEGER NOT NULL,");
			sb.append("title        VARCHAR(50),");
			sb.append("channelId    INTEGER,");
			sb.append("icon    VARCHAR(300),");
			sb.append("time    VARCHAR(300),");
			sb.append("city    VARCHAR(50),");
			sb.append("description  TEXT,");
			sb.append("type    VARCHAR(50),");
			sb.append("flag    VARCHAR(50)");
			SQLUtils.createTable(db, TABLE_NAME_FOR_EVENTARTICLES, sb.toString());
		// Reached directly from version 2 or by fall-through from case 1. Creates the channel
		// table and both collect tables before the view that reads them.
		case 2:
			sb = new StringBuilder();
			sb.append("_id          INTEGER PRIMARY KEY AUTOINCREMENT,");
			sb.append("articleId    INTEGER NOT NULL,");
			sb.append("title        VARCHAR(50),");
			sb.append("icon         VARCHAR(300),");
			sb.append("commentCount INTEGER,");
			sb.append("pubtime      VARCHAR(20),");
			sb.append("channelId    INTEGER,");
			sb.append("type    INTEGER");
			SQLUtils.createTable(db, TABLE_NAME_FOR_CHANNELARTICLES, sb.toString());

			sb = new StringBuilder();
			sb.append("_id          INTEGER NOT NULL PRIMARY KEY,");
			sb.append("title        VARCHAR(50),");
			sb.append("description  TEXT,");
			sb.append("icon         VARCHAR(300),");
			sb.append("commentCount INTEGER,");
			sb.append("pubtime      VARCHAR(20),");
			sb.append("insertTime   VARCHAR(20),");
			sb.append("channelId    INTEGER,");
			sb.append("contentFile  VARCHAR(300),");
			sb.append("sayGoodState INTEGER,");
			sb.append("url  VARCHAR(100),");
			sb.append("ismore  VARCHAR(20),");
			sb.append("articleFrom  VARCHAR(50),");
			sb.append("isSynchronous  INTEGER DEFAULT 0");
			SQLUtils.createTable(db, TABLE_NAME_FOR_COLLECTARTICLES, sb.toString());

			sb = new StringBuilder();
			sb.append("_id          INTEGER NOT NULL PRIMARY KEY,");
			sb.append("title        VARCHAR(50),");
			sb.append("description  TEXT,");
			sb.append("icon         VARCHAR(300),");
			sb.append("commentCount INTEGER,");
			sb.append("pubtime      VARCHAR(20),");
			sb.append("insertTime   VARCHAR(20),");
			sb.append("channelId    INTEGER,");
			sb.append("contentFile  VARCHAR(300),");
			sb.append("sayGoodState INTEGER,");
			sb.append("url  VARCHAR(100),");
			sb.append("ismore  VARCHAR(20),");
			sb.append("articleFrom  VARCHAR(50),");
			sb.append("isSynchronous  INTEGER DEFAULT 0");
			SQLUtils.createTable(db, TABLE_NAME_FOR_COLLECTTOPICS, sb.toString());

			// This must stay identical to the view built in onCreate, so that upgraded and freshly
			// created databases expose the same columns and category values.
			String sql = "create view " + VIEW_NAME_FOR_COLLECT + " as "
					+ "select _id, title, description, icon, commentCount, pubtime, insertTime, channelId, contentFile, sayGoodState, url, ismore, articleFrom, isSynchronous, 1 " + "as category "
					+ "from " + TABLE_NAME_FOR_COLLECTARTICLES + " union all "
					+ "select _id, title, description, icon, commentCount, pubtime, insertTime, channelId, contentFile, sayGoodState, url, ismore, articleFrom, isSynchronous, 2 " + "as category "
					+ "from " + TABLE_NAME_FOR_COLLECTTOPICS;
			db.execSQL(sql);
			// Runs after the tables and view are in place. It adds mark to the headline table,
			// which is created with mark only by onCreate. Running it on a table that already has
			// mark would fail with a duplicate-column error, and this step only runs for databases
			// older than version 3.
			db.execSQL("ALTER TABLE '" + TABLE_NAME_FOR_HEADLINEARTICLES + "' ADD 'mark' VARCHAR(10)");

			// Ends the fall-through chain. A later version's block must go before this break,
			// after case 2, so that older databases pass through it as well.
			break;
		// Any other oldVersion, for example one newer than any case shown, changes nothing, and
		// the database keeps its current schema under the new version number.
		default:

			break;
		}
	}
}
