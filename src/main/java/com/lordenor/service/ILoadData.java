/*
 * Declares the request operations of the app's data loader. Every method is void, and each one
 * except checkApp hands its result to an IHttpServiceCallback instead of returning it. Many list
 * loads take a page count, a time value and sometimes a url, but the order of these parameters
 * differs between methods, so calls must follow each signature exactly.
 */
package com.lordenor.service;

public interface ILoadData {

	public void loadPicturesayData(int id,long time, IHttpServiceCallback callback);
	
	public void loadEventListData(String city, String theme,
			String flag, int pcount, String url, long time,
			IHttpServiceCallback callback);

	/**
	 * The callback comes before url here, but in loadArticleListData url comes first and
	 * the callback last.
	 */
	public void loadHeadlineListData(String fkid, int pcount, long time,
			IHttpServiceCallback callback,String url);

	public void loadArticleListData(int nid, int aid, int pcount,
			long time,String url, IHttpServiceCallback callback);

	public void loadArticleDetailData(int articleId, String ismore,
			int sortId, long time, IHttpServiceCallback callback);
	
	public void loadArticleDetailMoreData(int articleIdBegin,
			String ismore, int sortId, long time,
			IHttpServiceCallback callback);

	public void commitSayGood(int articleId, int sayGood,
			IHttpServiceCallback callback);

	public void feedback(String content, String email, String model,
			String stytem, IHttpServiceCallback callback);

	public void loadTopicData(String topicId, IHttpServiceCallback callback);

	public void loadDataListData(String flag, int pcount, long time,
			String url, IHttpServiceCallback callback);

	public void deleteFavoriteData(String uid, String ids,
			IHttpServiceCallback callback);

	/**
	 * Unlike the other list loads, page and pcount are strings here.
	 */
	public void loadSearchData(String keyword, String page, String pcount, long time,
			IHttpServiceCallback callback);

	public void loadDiscoveryData(String url, IHttpServiceCallback callback);

	public void loadRecruitmentListData(String flag, int pcount, long time,
			String url, IHttpServiceCallback callback);
	
	/**
	 * The only method with no callback, so any result it has is not passed back through this
	 * interface.
	 */
	public void checkApp();
	
	public void login(String phone, String password, IHttpServiceCallback callback);
	
	public void thirdLogin(String openid, String access_token, String expires_in, String nick_name, String type,long time,IHttpServiceCallback callback);
	
	public void loadCommercial(long time,IHttpServiceCallback callback);
	
	/**
	 * Takes the same version, os and time values as CheckVersionService.checkVersion, plus a
	 * callback for the result.
	 */
	public void checkVersion(String version,String os,long time,IHttpServiceCallback callback);
	
}
