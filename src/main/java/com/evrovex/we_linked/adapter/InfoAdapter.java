/*
 * Shows article-source entries as rows with a cover and a title. An entry whose id is "addarticle"
 * is a placeholder row that shows an add icon and a fixed prompt. Tapping a title opens the
 * article list for that source, passing the entry as a serializable extra; tapping the placeholder
 * opens the subscription type picker. The constructor creates the backing list when none is given,
 * and refreshData and addData then fill or replace it, each notifying the view.
 */
package com.evrovex.we_linked.adapter;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.toolbox.NetworkImageView;
import com.evrovex.we_linked.R;
import com.evrovex.we_linked.activity.ArticleListActivity;
import com.evrovex.we_linked.activity.SelectSubscriptionTypeActivity;
import com.evrovex.we_linked.data.InfoArticleSourceBean;
import com.evrovex.we_linked.mode.images.ImageCacheManager;

import java.util.ArrayList;
import java.util.List;

public class InfoAdapter extends BaseAdapter {

	private LayoutInflater mInflater;
	private List<InfoArticleSourceBean> mInfoArticleSourceList;
	private Context mContext;

	/**
	 * Delegates to the two-argument constructor with a null list, so the list starts empty. The
	 * two assignments after it set the same values again.
	 */
	public InfoAdapter(Context context) {
		this(context, null);
		mContext = context;
		mInflater = LayoutInflater.from(context);
	}

	public InfoAdapter(Context context, List<InfoArticleSourceBean> infos) {
		mContext = context;
		mInflater = LayoutInflater.from(context);
		// A passed-in list is held as the same object, so refreshData and addData also change the
		// caller's list.
		if (infos != null) {
			mInfoArticleSourceList = infos;
		} else {
			mInfoArticleSourceList = new ArrayList<InfoArticleSourceBean>();
		}
	}

	@Override
	public int getCount() {
		return mInfoArticleSourceList != null ? mInfoArticleSourceList.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		return mInfoArticleSourceList != null ? mInfoArticleSourceList.get(position) : null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		ViewHolder holder = null;
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.info_list_item, null);
			holder = new ViewHolder();
			holder.mInfoItemCoverImg = (NetworkImageView) convertView.findViewById(R.id.info_list_item_cover_img);
			holder.mInfoItemTransparentLayer = (ImageView) convertView.findViewById(R.id.info_list_item_transparent_layer);
			holder.mInfoItemTitle = (TextView) convertView.findViewById(R.id.info_list_item_title);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		// The bean is final so that the click listener created below on each bind captures the
		// entry for this position.
		final InfoArticleSourceBean mBean = mInfoArticleSourceList.get(position);
		if (mBean != null) {
			// A real entry loads its cover from its URL and clears any add-icon background left by
			// a recycled placeholder row.
			if (!mBean.getId().equals("addarticle")) {
				holder.mInfoItemCoverImg.setImageUrl(mBean.getImg(), ImageCacheManager.getInstance().getImageLoader());
				holder.mInfoItemCoverImg.setBackgroundResource(0);
				holder.mInfoItemTitle.setText(mBean.getTitle());
			} else {
				// An empty URL clears any cover left from a recycled row, so the add-icon
				// background shows.
				holder.mInfoItemCoverImg.setImageUrl("", ImageCacheManager.getInstance().getImageLoader());
				holder.mInfoItemCoverImg.setBackgroundResource(R.drawable.icon_info_item_add);
				holder.mInfoItemTitle.setText("点击添加订阅");
			}
		}
		// Only the title view gets the listener. It is replaced on each bind, so a recycled row
		// never opens its previous entry.
		holder.mInfoItemTitle.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (mBean != null) {
					if (!mBean.getId().equals("addarticle")) {
						Intent intent = new Intent();
						intent.setClass(mContext, ArticleListActivity.class);
						Bundle bundle = new Bundle();
						bundle.putSerializable("article_parent_bean", mBean);
						intent.putExtras(bundle);
						mContext.startActivity(intent);
					} else {
						Intent intent = new Intent();
						intent.setClass(mContext, SelectSubscriptionTypeActivity.class);
						mContext.startActivity(intent);
					}
				}
			}
		});

		return convertView;
	}

	/**
	 * Clears first and then copies, so the adapter keeps the same list object while its contents
	 * are swapped.
	 */
	public void refreshData(List list) {
		mInfoArticleSourceList.clear();
		mInfoArticleSourceList.addAll(list);
		notifyDataSetChanged();
	}

	public void addData(List list) {
		mInfoArticleSourceList.addAll(list);
		notifyDataSetChanged();
	}

	static class ViewHolder {
		NetworkImageView mInfoItemCoverImg;
		ImageView mInfoItemTransparentLayer;
		TextView mInfoItemTitle;
	}
}
