/*
 * Renders one job row of the recruitment list. createItemView inflates the row and stores its text
 * views in a ViewHolder tag. fillItemView reads that tag and binds a JobEntry's name, salary, city
 * and read state. It then either shows the company with an apply label or hides the company with
 * an ended label, depending on the appliable flag.
 */
package com.lordenor.data;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lordenor.R;
import com.lordenor.adapter.BaseEbnewsListAdapter;
import com.lordenor.util.FileUtils;

public class RecruitmentListItem implements IListItem {

	private static final long serialVersionUID = 1L;
	/**
	 * Only a RecruitmentListBean.JobEntry is rendered; other types skip all binding.
	 */
	private Entry mEntry = null;
	private Context mContext;

	public Context getContext() {
		return mContext;
	}

	public void setContext(Context mContext) {
		this.mContext = mContext;
	}

	public Entry getEntry() {
		return mEntry;
	}

	public void setEntry(Entry mEntry) {
		this.mEntry = mEntry;
	}

	@Override
	public View createItemView(final LayoutInflater pLayoutInflater, final ViewGroup pViewGroup) {
		View view = pLayoutInflater.inflate(R.layout.recruitmentlist_item, pViewGroup,
				false);
		ViewHolder viewHolder = new ViewHolder();
		viewHolder.recruitmentlist_item_job = (TextView) view
				.findViewById(R.id.recruitmentlist_item_job);
		viewHolder.recruitmentlist_item_wage = (TextView) view
				.findViewById(R.id.recruitmentlist_item_wage);
		viewHolder.recruitmentlist_item_area = (TextView) view
				.findViewById(R.id.recruitmentlist_item_area);
		viewHolder.recruitmentlist_item_state = (TextView) view
				.findViewById(R.id.recruitmentlist_item_state);
		viewHolder.recruitmentlist_item_company_lin = (LinearLayout) view
				.findViewById(R.id.recruitmentlist_item_company_lin);
		// Looked up inside its container, which fillItemView shows or hides as one unit.
		viewHolder.recruitmentlist_item_company = (TextView) viewHolder.recruitmentlist_item_company_lin
				.findViewById(R.id.recruitmentlist_item_company);
		view.setTag(viewHolder);

		return view;
	}

	class ViewHolder {
		TextView recruitmentlist_item_job;
		TextView recruitmentlist_item_wage;
		TextView recruitmentlist_item_area;
		TextView recruitmentlist_item_state;
		LinearLayout recruitmentlist_item_company_lin;
		TextView recruitmentlist_item_company;

	}

	@Override
	public void fillItemView(Context context, View pItemView,
			BaseEbnewsListAdapter.ImageLoader pImageLoader) {
		ViewHolder viewHolder = (ViewHolder) pItemView.getTag();

		if (mEntry instanceof RecruitmentListBean.JobEntry) {

			RecruitmentListBean.JobEntry mJobEntry = (RecruitmentListBean.JobEntry) mEntry;
			 // Read state is checked with "0" as the first argument; read jobs get a grey title
			 // (#808080), unread ones near-black (#1a1a1a).
			 boolean isRead =  FileUtils.isReaded(String.valueOf(0),String.valueOf(mJobEntry.getId())); 
			 if(isRead){
					viewHolder.recruitmentlist_item_job.setTextColor(Color.parseColor("#808080"));
				}else{
					viewHolder.recruitmentlist_item_job.setTextColor(Color.parseColor("#1a1a1a"));
				}
			viewHolder.recruitmentlist_item_job.setText(mJobEntry.getName());
			viewHolder.recruitmentlist_item_wage.setText(mJobEntry.getSalary());
			viewHolder.recruitmentlist_item_area.setText(mJobEntry.getCity());
			// Appliable 1 shows the company and a blue 申请 (apply) label on its own background; 2
			// hides the company and shows a grey 已结束 (ended) label. Any other value changes
			// neither, so a reused row keeps its previous state label and company visibility.
			if (mJobEntry.getAppliable() == 1) {
				viewHolder.recruitmentlist_item_company_lin.setVisibility(LinearLayout.VISIBLE);
				viewHolder.recruitmentlist_item_company.setText(mJobEntry.getCompany());
				viewHolder.recruitmentlist_item_state.setBackgroundResource(R.anim.cnr_recruitment_item_s);
				viewHolder.recruitmentlist_item_state.setTextColor(Color.parseColor("#0062b0"));
				viewHolder.recruitmentlist_item_state.setText("申请");
			} else if (mJobEntry.getAppliable() == 2) {		
				viewHolder.recruitmentlist_item_company_lin.setVisibility(LinearLayout.GONE);
				viewHolder.recruitmentlist_item_state.setBackgroundResource(R.anim.cnr_recruitment_item);
				viewHolder.recruitmentlist_item_state.setTextColor(Color.parseColor("#808080"));
				viewHolder.recruitmentlist_item_state.setText("已结束");
			}
		}

	}

}
