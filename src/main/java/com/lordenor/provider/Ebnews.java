package com.lordenor.provider;

import android.net.Uri;
import android.provider.BaseColumns;

public class Ebnews {
	/**
	 * Queries through these URIs reach a provider only if it is registered under this same
	 * authority string; each CONTENT_URI below is built from it when the class is initialized.
	 */
	public static final String AUTHORITY = "com.lordenor.provider.Ebnews";

	/**
	 * The private constructor blocks instantiation from outside, leaving only the static constants
	 * in use.
	 */
	private Ebnews() {
	}

	/**
	 * Column names for the channel table; NAME has the same value as SettingsColumns.NAME, which
	 * causes no clash because no class implements both interfaces.
	 */
	public interface ChannelColumns {
		public static final String NAME = "name";
		/**
		 * The column name is "_order"; a bare "order" is a reserved SQL word and would fail in an
		 * unquoted clause such as DEFAULT_ORDER_BY.
		 */
		public static final String ORDER_BY = "_order";
		public static final String IS_SUBSCRIBED = "isSubscribed";
		/**
		 * A second ordering column separate from ORDER_BY; Channels exposes an ascending sort
		 * clause for each of the two.
		 */
		public static final String NOW_ORDER_BY = "now_order";
	}

	public interface SettingsColumns {
		public static final String NAME = "name";
		public static final String VALUE = "value";
	}

	/**
	 * Columns shared by the article tables that implement this interface: ChannelArticles,
	 * HeadlineArticles, Picturesays, DetailArticles and DataArticles.
	 */
	public interface BaseArticleColumns {
		public static final String CHANNEL_ID = "channelId";
		public static final String PUBTIME = "pubtime";
		public static final String TITLE = "title";
		public static final String ICON = "icon";
		public static final String COMMENT_COUNT = "commentCount";
	}

	public static class Channels implements BaseColumns, ChannelColumns {
		public static final Uri CONTENT_URI = Uri.parse("content://" + AUTHORITY + "/channels");
		/**
		 * Evaluates to "_order asc", an SQL ORDER BY fragment; NOW_ORDER_BY2 below gives
		 * "now_order asc" for the other ordering.
		 */
		public static final String DEFAULT_ORDER_BY = ChannelColumns.ORDER_BY + " asc";
		public static final String NOW_ORDER_BY2 = ChannelColumns.NOW_ORDER_BY + " asc";
		/**
		 * The "vnd.android.cursor.dir/" prefix is Android's MIME form for a set of rows, and the
		 * "vnd.android.cursor.item/" prefix on CONTENT_ITEM_TYPE is the form for a single row.
		 */
		public static final String CONTENT_TYPE = "vnd.android.cursor.dir/vnd.ebnews.channels";
		public static final String CONTENT_ITEM_TYPE = "vnd.android.cursor.item/vnd.ebnews.channels";
	}

	/**
	 * Name/value rows; this class defines only a directory MIME type, with no item type and no
	 * default sort order.
	 */
	public static class Settings implements BaseColumns, SettingsColumns {
		public static final Uri CONTENT_URI = Uri.parse("content://" + AUTHORITY + "/settings");
		public static final String CONTENT_TYPE = "vnd.android.cursor.dir/vnd.ebnews.settings";
	}

	/**
	 * TYPE and ARTICLE_ID are declared per class rather than in BaseArticleColumns;
	 * HeadlineArticles and DataArticles repeat them with the same values.
	 */
	public static class ChannelArticles implements BaseColumns, BaseArticleColumns {
		public static final Uri CONTENT_URI = Uri.parse("content://" + AUTHORITY + "/channel_articles");
		/**
		 * Evaluates to "_id asc", using the _ID name inherited from BaseColumns, so rows come back
		 * in ascending _id order.
		 */
		public static final String DEFAULT_ORDER_BY = _ID + " asc";
		public static final String CONTENT_TYPE = "vnd.android.cursor.dir/vnd.ebnews.channel_articles";
		public static final String CONTENT_ITEM_TYPE = "vnd.android.cursor.item/vnd.ebnews.channel_articles";
		public static final String TYPE = "type";
		public static final String ARTICLE_ID = "articleId";

	}

	public static class HeadlineArticles implements BaseColumns, BaseArticleColumns {
		public static final Uri CONTENT_URI = Uri.parse("content://" + AUTHORITY + "/headline_articles");
		/**
		 * Evaluates to "pubtime desc", so the row with the highest pubtime value comes first.
		 */
		public static final String DEFAULT_ORDER_BY = PUBTIME + " desc";
		public static final String CONTENT_TYPE = "vnd.android.cursor.dir/vnd.ebnews.headline_articles";
		public static final String CONTENT_ITEM_TYPE = "vnd.android.cursor.item/vnd.ebnews.headline_articles";
		public static final String ARTICLE_ID = "articleId";
		public static final String TYPE = "type";
		public static final String MARK = "mark";
		public static final String FKID = "fkid";
		public static final String DESCRIPTION = "description";
		/**
		 * TITLE2 is a separate column named "title2", distinct from the inherited TITLE "title".
		 */
		public static final String TITLE2 = "title2";
	}

	/**
	 * Implements only BaseColumns, so names such as CHANNEL_ID, TITLE and ICON are declared
	 * locally, with the same strings BaseArticleColumns uses.
	 */
	public static class DiscoveryArticles implements BaseColumns {
		public static final Uri CONTENT_URI = Uri.parse("content://" + AUTHORITY + "/discovery_articles");
		/**
		 * CHANNEL_ID is declared further down; the qualified name DiscoveryArticles.CHANNEL_ID is
		 * what lets Java accept this forward reference in an initializer, and since it is a
		 * compile-time constant the result is "channelId desc".
		 */
		public static final String DEFAULT_ORDER_BY = DiscoveryArticles.CHANNEL_ID + " desc";
		public static final String CONTENT_TYPE = "vnd.android.cursor.dir/vnd.ebnews.discovery_articles";
		public static final String CONTENT_ITEM_TYPE = "vnd.android.cursor.item/vnd.ebnews.discovery_articles";
		public static final String CHANNEL_ID = "channelId";
		public static final String COMPANY = "company";
		public static final String NAME = "name";
		public static final String CITY = "city";
		public static final String TITLE = "title";
		public static final String ICON = "icon";
		public static final String ARTICLE_ID = "articleId";
		public static final String TYPE = "type";
	}

	/**
	 * Event rows keep their own column set; TIME is the column "time", not the pubtime column of
	 * the article interface.
	 */
	public static class EventArticles implements BaseColumns {
		public static final Uri CONTENT_URI = Uri.parse("content://" + AUTHORITY + "/event_articles");
		public static final String DEFAULT_ORDER_BY = _ID + " asc";
		public static final String CONTENT_TYPE = "vnd.android.cursor.dir/vnd.ebnews.event_articles";
		public static final String CONTENT_ITEM_TYPE = "vnd.android.cursor.item/vnd.ebnews.event_articles";
		public static final String CHANNEL_ID = "channelId";
		public static final String CITY = "city";
		public static final String TITLE = "title";
		public static final String TIME = "time";
		public static final String DESCRIPTION = "description";
		public static final String ICON = "icon";
		public static final String ARTICLE_ID = "articleId";
		public static final String TYPE = "type";
		public static final String FLAG = "flag";
	}

	/**
	 * Recruitment rows keep their own column set; DEFAULT_ORDER_BY sorts by "_id asc" as in
	 * ChannelArticles.
	 */
	public static class RecruitmentArticles implements BaseColumns {
		public static final Uri CONTENT_URI = Uri.parse("content://" + AUTHORITY + "/recruitment_articles");
		public static final String DEFAULT_ORDER_BY = _ID + " asc";
		public static final String CONTENT_TYPE = "vnd.android.cursor.dir/vnd.ebnews.recruitment_articles";
		public static final String CONTENT_ITEM_TYPE = "vnd.android.cursor.item/vnd.ebnews.recruitment_articles";
		public static final String SALARY = "salary";
		public static final String COMPANY = "company";
		public static final String NAME = "name";
		public static final String CITY = "city";
		public static final String APPLIABLE = "appliable";
		public static final String ARTICLE_ID = "articleId";
		public static final String FLAG = "flag";
	}

	public static class Picturesays implements BaseColumns, BaseArticleColumns {
		public static final Uri CONTENT_URI = Uri.parse("content://" + AUTHORITY + "/picturesays");
		/**
		 * Redeclaring COMMENT_COUNT hides the inherited BaseArticleColumns value, so
		 * Picturesays.COMMENT_COUNT is "comment_count" while the other article classes use
		 * "commentCount"; ICON is redeclared with the same value "icon".
		 */
		public static final String COMMENT_COUNT = "comment_count";
		public static final String DESCRIPTION = "description";
		public static final String SAY_GOOD_STATE = "sayGoodState";
		public static final String URL = "url";
		public static final String ICON = "icon";
		/**
		 * ID is the plain column "id", a different name from the inherited _ID "_id".
		 */
		public static final String ID = "id";
	}

	/**
	 * Only ARTICLE_ID is declared beyond BaseColumns, and no default sort order is given.
	 */
	public static class SayGoodListArticles implements BaseColumns {
		public static final Uri CONTENT_URI = Uri.parse("content://" + AUTHORITY + "/sayGoodListArticles");
		public static final String CONTENT_TYPE = "vnd.android.cursor.dir/vnd.ebnews.sayGoodListArticles";
		public static final String CONTENT_ITEM_TYPE = "vnd.android.cursor.item/vnd.ebnews.sayGoodListArticles";
		public static final String ARTICLE_ID = "articleId";
	}

	/**
	 * Detail rows add per-article fields to BaseArticleColumns; several names here, such as
	 * CONTENT_FILE, ISMORE, SAY_GOOD_STATE and ARTICLEFROM, share their strings with
	 * FavoritesColumns.
	 */
	public static class DetailArticles implements BaseColumns, BaseArticleColumns {
		public static final Uri CONTENT_URI = Uri.parse("content://" + AUTHORITY + "/detail_articles");
		public static final String CONTENT_TYPE = "vnd.android.cursor.dir/vnd.ebnews.detail_articles";
		public static final String CONTENT_ITEM_TYPE = "vnd.android.cursor.item/vnd.ebnews.detail_articles";
		public static final String CONTENT_FILE = "contentFile";
		public static final String ARTICLE_ID = "articleId";
		public static final String ISMORE = "ismore";
		public static final String ARTICLEFROM = "articleFrom";
		public static final String SAY_GOOD_STATE = "sayGoodState";
		public static final String DESCRIPTION = "description";
		public static final String LASTPOSITION = "lastPosition";
		public static final String URL = "url";
	}

	/**
	 * Same constant layout as ChannelArticles, plus a FLAG column "flag".
	 */
	public static class DataArticles implements BaseColumns, BaseArticleColumns {
		public static final Uri CONTENT_URI = Uri.parse("content://" + AUTHORITY + "/data_articles");
		public static final String DEFAULT_ORDER_BY = _ID + " asc";
		public static final String CONTENT_TYPE = "vnd.android.cursor.dir/vnd.ebnews.data_articles";
		public static final String CONTENT_ITEM_TYPE = "vnd.android.cursor.item/vnd.ebnews.data_articles";
		public static final String ARTICLE_ID = "articleId";
		public static final String TYPE = "type";
		public static final String FLAG = "flag";
	}

	/**
	 * Column set shared by Collect, CollectTopics and CollectArticles, which therefore differ only
	 * in URI, MIME types and their extra constants.
	 */
	public interface FavoritesColumns {
		public static final String DESCRIPTION = "description";
		public static final String CHANNEL_ID = "channelId";
		public static final String ICON = "icon";
		public static final String TITLE = "title";
		public static final String INSERT_TIME = "insertTime";
		public static final String COMMENT_COUNT = "commentCount";
		public static final String URL = "url";
		public static final String ISMORE = "ismore";
		public static final String SAY_GOOD_STATE = "sayGoodState";
		public static final String PUBTIME = "pubtime";
		public static final String ARTICLEFROM = "articleFrom";
		public static final String CONTENT_FILE = "contentFile";
	}

	public static class Collect implements BaseColumns, FavoritesColumns {
		public static final Uri CONTENT_URI = Uri.parse("content://" + AUTHORITY + "/collect");
		public static final String CONTENT_TYPE = "vnd.android.cursor.dir/vnd.ebnews.collect";
		public static final String CONTENT_ITEM_TYPE = "vnd.android.cursor.item/vnd.ebnews.collect";
		/**
		 * Evaluates to "insertTime desc", putting the largest insertTime first; CollectTopics and
		 * CollectArticles use the same clause.
		 */
		public static final String DEFAULT_ORDER_BY = INSERT_TIME + " desc";
		/**
		 * IS_SYNCHRONOUS appears in all three collect classes with the value "isSynchronous";
		 * CATEGORY exists only here.
		 */
		public static final String IS_SYNCHRONOUS = "isSynchronous";
		public static final String CATEGORY = "category";
	}

	public static class CollectTopics implements BaseColumns, FavoritesColumns {
		public static final Uri CONTENT_URI = Uri.parse("content://" + AUTHORITY + "/collectTopics");
		public static final String CONTENT_TYPE = "vnd.android.cursor.dir/vnd.ebnews.collectTopics";
		public static final String CONTENT_ITEM_TYPE = "vnd.android.cursor.item/vnd.ebnews.collectTopics";
		public static final String DEFAULT_ORDER_BY = INSERT_TIME + " desc";
		public static final String IS_SYNCHRONOUS = "isSynchronous";
	}

	public static class CollectArticles implements BaseColumns, FavoritesColumns {
		public static final Uri CONTENT_URI = Uri.parse("content://" + AUTHORITY + "/collectArticles");
		public static final String CONTENT_TYPE = "vnd.android.cursor.dir/vnd.ebnews.collectArticles";
		public static final String CONTENT_ITEM_TYPE = "vnd.android.cursor.item/vnd.ebnews.collectArticles";
		public static final String DEFAULT_ORDER_BY = INSERT_TIME + " desc";
		public static final String IS_SYNCHRONOUS = "isSynchronous";

	}

	/**
	 * Rows carry an ARTICLE_ID plus four relatedArticle* columns; none of them come from the
	 * shared interfaces.
	 */
	public static class RelatedArticles implements BaseColumns {
		public static final Uri CONTENT_URI = Uri.parse("content://" + AUTHORITY + "/relatedArticles");
		/**
		 * Like DiscoveryArticles, this refers forward to a constant declared below through its
		 * qualified name; the value is "relatedArticleTime desc".
		 */
		public static final String DEFAULT_ORDER_BY = RelatedArticles.RELATED_ARTICLE_TIME + " desc";
		public static final String CONTENT_TYPE = "vnd.android.cursor.dir/vnd.ebnews.relatedArticles";
		public static final String CONTENT_ITEM_TYPE = "vnd.android.cursor.item/vnd.ebnews.relatedArticles";
		public static final String RELATED_ARTICLE_ID = "relatedArticleId";
		public static final String RELATED_ARTICLE_CHANNEL_ID = "relatedArticleChannelId";
		public static final String RELATED_ARTICLE_TITLE = "relatedArticleTitle";
		public static final String RELATED_ARTICLE_TIME = "relatedArticleTime";
		public static final String ARTICLE_ID = "articleId";
	}
}
