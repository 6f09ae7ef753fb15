/*
 * Lists PublishJob entries as job rows in one of two display modes chosen at construction: the
 * industry icon for type 1, which is the default, and the poster's image for any other type. Each
 * row shows the job name and the city, both resolved from codes through ReadLoaclDbFile, plus the
 * company, a salary label from a string array, and the poster's name. Data comes in through
 * setData, which replaces the list and refreshes the view.
 */
package com.evrovex.we_linked.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.toolbox.NetworkImageView;
import com.evrovex.we_linked.R;
import com.evrovex.we_linked.data.PublishJob;
import com.evrovex.we_linked.mode.images.ImageCacheManager;
import com.evrovex.we_linked.utils.JobIconUtil;
import com.evrovex.we_linked.utils.ReadLoaclDbFile;
import com.evrovex.we_linked.utils.ViewHolder;

import java.util.List;

public class MainJobAdapter extends BaseAdapter {
	private Context context;
	private LayoutInflater inflater;
	private List<PublishJob> list;
	// 1 shows the industry icon, other values show the poster's image
	private int type;

	public MainJobAdapter(Context context) {
		this(context, 1);
	}
	
	public MainJobAdapter(Context context, int type) {
		this.context = context;
		inflater = LayoutInflater.from(context);
		this.type = type;
	}

	public void setData(List<PublishJob> list) {
		this.list = list;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return list != null ? list.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	/**
	 * Maps a 1-based salary level to the string array. Level 3 reads index 2 and gets the suffix
	 * appended. Levels of 1 or below, and levels past the end of the array, fall back to index 0
	 * without the suffix.
	 */
	private String getSalaryType(int index) {
		String res[] = context.getResources().getStringArray(R.array.salarys_type);
		index = index - 1;
		if (index < 0)
			index = 0;
		if (res.length > index && index > 0) {
			return res[index] + "/月";
		}
		return res[0];
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.item_main_job, null);
		}

		NetworkImageView job_icon = ViewHolder.get(convertView, R.id.user_photo);
		ImageView compay_icon = ViewHolder.get(convertView, R.id.user_photo_compty);
		TextView job_name = ViewHolder.get(convertView, R.id.job_name);
		TextView job_smalary = ViewHolder.get(convertView, R.id.job_smalary);
		TextView job_campay = ViewHolder.get(convertView, R.id.job_campay);
		TextView recomment_friend = ViewHolder.get(convertView, R.id.recomment_friend);
		job_name.getPaint().setFakeBoldText(true);

		PublishJob pb = list.get(position);
		// The layout holds both image views, so each mode hides the other one, which keeps a
		// recycled row from showing both.
		if (type == 1) {
			job_icon.setVisibility(View.GONE);
			compay_icon.setVisibility(View.VISIBLE);
	        String industryId = pb.getIndustryId();// 行业id
	        int resId = JobIconUtil.getJobIconResId(context, industryId);
	        if(resId > 0) {
	        	compay_icon.setImageResource(resId);
	        }
		} else {
			job_icon.setVisibility(View.VISIBLE);
			compay_icon.setVisibility(View.GONE);
			// The default and error images are set before the URL, so a missing or failed poster
			// image shows the placeholder.
			job_icon.setDefaultImageResId(R.drawable.empty_photo);
			job_icon.setErrorImageResId(R.drawable.empty_photo);
			job_icon.setImageUrl(pb.getPosterImg(),ImageCacheManager.getInstance().getImageLoader());
		}
		
		String city = ReadLoaclDbFile.getFullName(context,
				ReadLoaclDbFile.CITY_CODE, pb.getLocationCode(), "fullName");
		// City and company are joined with two spaces.
		job_campay.setText(city + "  " + pb.getCompany());
		job_smalary.setText(getSalaryType(pb.getSalaryLevel()));

		String jobName = ReadLoaclDbFile.getFullName(context,
				ReadLoaclDbFile.JOB_CODE, pb.getJobCode(), "name");
		job_name.setText(jobName);

		recomment_friend.setText("发布人:"+pb.getPoster());
		
		return convertView;
	}
}
