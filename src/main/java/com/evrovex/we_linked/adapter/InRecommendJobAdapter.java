/*
 * Lists InRecommendJob entries as job rows. Each label comes from a lookup keyed by a code on the
 * entry: an industry icon, the job name, working-years text, the location, and up to three target
 * companies. Data arrives through setData, which replaces the list reference and refreshes the
 * view; until then the count is zero. Child views are fetched through the ViewHolder helper on
 * each bind instead of through a per-row holder class.
 */
package com.evrovex.we_linked.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.evrovex.we_linked.R;
import com.evrovex.we_linked.data.InRecommendJob;
import com.evrovex.we_linked.utils.JobIconUtil;
import com.evrovex.we_linked.utils.ReadLoaclDbFile;
import com.evrovex.we_linked.utils.UserInfoUtil;
import com.evrovex.we_linked.utils.ViewHolder;

import java.util.List;

public class InRecommendJobAdapter extends BaseAdapter {
	private Context context;
	private LayoutInflater inflater;
	private List<InRecommendJob> list;
	
	public InRecommendJobAdapter(Context context) {
		this.context = context;
		inflater = LayoutInflater.from(context);
	}
	
	public void setData(List<InRecommendJob> list) {
		this.list = list;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return list != null ? list.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		// This reads the list set by setData. Before setData, getCount is 0, so the list has no
		// positions to ask for.
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if(convertView == null) {
			convertView = inflater.inflate(R.layout.item_main_job, null);
		}
		
		ImageView job_icon = ViewHolder.get(convertView, R.id.user_photo);
		TextView job_name = ViewHolder.get(convertView, R.id.job_name);
		TextView job_smalary = ViewHolder.get(convertView, R.id.job_smalary);
		TextView job_campay = ViewHolder.get(convertView, R.id.job_campay);
		TextView recomment_friend = ViewHolder.get(convertView, R.id.recomment_friend);
		job_name.getPaint().setFakeBoldText(true);
		
		InRecommendJob inJob = list.get(position);
		job_campay.setText(getIntentCompanyStr(inJob));

        String industryId = inJob.getIndustryId();// 行业id
        int resId = JobIconUtil.getJobIconResId(context, industryId);
        // Only a positive resource id is applied. Otherwise the row shows no icon, so a recycled
        // row drops the one it had.
        if(resId > 0) {
        	job_icon.setImageResource(resId);
        } else {
        	job_icon.setImageDrawable(null);
        }
        

		// howLong is lowered by one before the lookup, so a stored value of 1 is passed to
		// getWorkingYear as 0.
		job_smalary.setText(UserInfoUtil.getWorkingYear(context, inJob
				.getHowLong() - 1) + "经验");

		// Falls back to currentJob when jobCode is empty, so the name lookup still has a code to
		// resolve.
		String jobCode = inJob.getJobCode();
		if (TextUtils.isEmpty(jobCode)) {
			jobCode = inJob.getCurrentJob();
		}
		job_name.setText(ReadLoaclDbFile.getFullName(context,
				ReadLoaclDbFile.JOB_CODE, jobCode, "name"));
		recomment_friend.setText("工作地点: "
				+ UserInfoUtil.getCity(context, inJob.getLocationCode()));
		return convertView;
	}

	/**
	 * Appends each non-empty company with a leading space. With only companies 1 and 3 set, the
	 * result is the prefix, a space, company 1, a space, and company 3. With none set, only the
	 * prefix remains.
	 */
	private String getIntentCompanyStr(InRecommendJob inJob) {
		StringBuilder sb = new StringBuilder();
		sb.append("意向公司:");
		
		if(!TextUtils.isEmpty(inJob.getCompany1())) {
			sb.append(" " + inJob.getCompany1());
		}
		
		if(!TextUtils.isEmpty(inJob.getCompany2())) {
			sb.append(" " + inJob.getCompany2());
		}
		
		if(!TextUtils.isEmpty(inJob.getCompany3())) {
			sb.append(" " + inJob.getCompany3());
		}
		return sb.toString();
	}

}
