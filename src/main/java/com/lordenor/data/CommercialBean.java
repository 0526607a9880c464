/*
 * Holds three pieces of promotional data for the whole process: a commercial image entry, a topic
 * entry and an article recommendation entry. getInstatnce creates the single shared instance on
 * first call and returns it after that, and the getters and setters store and return plain
 * references with no locking. The three entry types are inner, non-static classes, so each can
 * only be created through an enclosing CommercialBean, as in bean.new TopicEntry().
 */
package com.lordenor.data;

public class CommercialBean 
{
	/**
	 * Assigned only inside getInstatnce.
	 */
	private static CommercialBean activeBean ;
	
	private CommercialEntry mCommercialEntry;
	
	private TopicEntry mTopicEntry;
	
	private ArticleRecommendEntry mArticleRecommendEntry;
	
	public static CommercialBean getInstatnce(){
		
		// The null check and the creation both run under the class lock, so two first calls at the
		// same moment still get the same object. Every later call takes the lock as well.
		synchronized (CommercialBean.class) {
			if(activeBean == null)
			{
				activeBean = new CommercialBean();
			}
			return activeBean;
		}
	}

	public CommercialEntry getCommercialEntry() {
		return mCommercialEntry;
	}



	public void setCommercialEntry(CommercialEntry mCommercialEntry) {
		this.mCommercialEntry = mCommercialEntry;
	}



	public TopicEntry getTopicEntry() {
		return mTopicEntry;
	}



	public void setTopicEntry(TopicEntry mTopicEntry) {
		this.mTopicEntry = mTopicEntry;
	}



	public ArticleRecommendEntry getArticleRecommendEntry() {
		return mArticleRecommendEntry;
	}



	public void setArticleRecommendEntry(ArticleRecommendEntry mArticleRecommendEntry) {
		this.mArticleRecommendEntry = mArticleRecommendEntry;
	}



	/**
	 * Has a title and a redirect_url, with getters and setters over public fields.
	 */
	public class ArticleRecommendEntry extends Entry
	{
		
		public String title;
		public String redirect_url;
		
		public String getTitle() {
			return title;
		}
		public void setTitle(String title) {
			this.title = title;
		}
		public String getRedirect_url() {
			return redirect_url;
		}
		public void setRedirect_url(String redirect_url) {
			this.redirect_url = redirect_url;
		}
		
		
	}
	
	/**
	 * Has an image address and a redirect value, both public fields with accessors.
	 */
	public class CommercialEntry extends Entry
	{
		public String img_redict;
		public String img_url;
		public String getImg_redict() {
			return img_redict;
		}
		public void setImg_redict(String img_redict) {
			this.img_redict = img_redict;
		}
		public String getImg_url() {
			return img_url;
		}
		public void setImg_url(String imgUrl) {
			this.img_url = imgUrl;
		}
		
	}
	
	/**
	 * Has an integer enable value along with an image address and a redirect_url.
	 */
	public class TopicEntry extends Entry
	{
		public int enable;
		public String img_url;
		public String redirect_url;
		public int getEnable() {
			return enable;
		}
		public void setEnable(int enable) {
			this.enable = enable;
		}
		public String getImg_url() {
			return img_url;
		}
		public void setImg_url(String img_url) {
			this.img_url = img_url;
		}
		public String getRedirect_url() {
			return redirect_url;
		}
		public void setRedirect_url(String redirect_url) {
			this.redirect_url = redirect_url;
		}
		
		
	}
}
