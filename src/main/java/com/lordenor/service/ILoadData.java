package com.lordenor.service;

/**
 * Each request reports its result through the given callback. checkApp takes no callback, so it
 * returns nothing to its caller.
 */
public interface ILoadData {

	public void loadPicturesayData(int pageSize,long time, IHttpServiceCallback callback);
	
	public void loadEventListData(String type, String country_code,
			String area_code, int page, String sort_type, long time,
			IHttpServiceCallback callback);

	/**
	 * The callback comes before eventId here, but in loadArticleListData eventId comes first and
	 * the callback last.
	 */
	public void loadHeadlineListData(String sortId, int page, long time,
			IHttpServiceCallback callback,String eventId);

	public void loadArticleListData(int articleId, int sortId, int page,
			long time,String eventId, IHttpServiceCallback callback);

	public void loadArticleDetailData(int articleId, String articleType,
			int sortId, long time, IHttpServiceCallback callback);
	
	public void loadArticleDetailMoreData(int articleIdBegin,
			String articleType, int sortId, long time,
			IHttpServiceCallback callback);

	public void commitSayGood(int articleId, int sayGood,
			IHttpServiceCallback callback);

	public void feedback(String content, String email, String imgUrl,
			String type, IHttpServiceCallback callback);

	public void loadTopicData(String topicId, IHttpServiceCallback callback);

	public void loadDataListData(String type, int page, long time,
			String sort_type, IHttpServiceCallback callback);

	public void deleteFavoriteData(String type, String ids,
			IHttpServiceCallback callback);

	public void loadSearchData(String key, String country_code, String sort_type, long time,
			IHttpServiceCallback callback);

	public void loadDiscoveryData(String type, IHttpServiceCallback callback);

	public void loadRecruitmentListData(String type, int page, long time,
			String sort_type, IHttpServiceCallback callback);
	
	public void checkApp();
	
	public void login(String phone, String password, IHttpServiceCallback callback);
	
	public void thirdLogin(String phone, String appId, String name, String head_icon, String authToken,long expires_in,IHttpServiceCallback callback);
	
	public void loadCommercial(long time,IHttpServiceCallback callback);
	
	/**
	 * Same values as CheckVersionService.checkVersion, plus a callback for the result.
	 */
	public void checkVersion(String version,String os,long time,IHttpServiceCallback callback);
	
}
