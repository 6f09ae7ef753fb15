/*
 * Lists subscription categories as rows, each with a title and a network-loaded image. Tapping a
 * row starts AddSubscriptionDetailActivity with the category bean in the
 * "subscription_parent_bean" extra. The list is filled through the constructor, refreshData or
 * addData; the last two call notifyDataSetChanged so the view redraws.
 */
package com.evrovex.we_linked.adapter;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.android.volley.toolbox.NetworkImageView;
import com.evrovex.we_linked.R;
import com.evrovex.we_linked.activity.AddSubscriptionDetailActivity;
import com.evrovex.we_linked.data.InfoArticleSourceBean;
import com.evrovex.we_linked.mode.images.ImageCacheManager;

import java.util.ArrayList;
import java.util.List;

public class AddSubscriptionTypeAdapter extends BaseAdapter {

    private LayoutInflater mInflater;
    private List<InfoArticleSourceBean> mInfoArticleSourceList;
    private Context mContext;

    public AddSubscriptionTypeAdapter(Context context) {
        // Delegates with a null list, so the adapter owns a fresh empty ArrayList.
        this(context, null);
        mContext = context;
        mInflater = LayoutInflater.from(context);
    }

    public AddSubscriptionTypeAdapter(Context context, List<InfoArticleSourceBean> infos) {
        mContext = context;
        mInflater = LayoutInflater.from(context);
        // A given list is kept by reference, so later refreshData or addData calls change that
        // same object.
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
        ViewHolder holder;
        if (convertView == null) {
            // Row views are found once at inflation and cached on the row's tag.
            convertView = mInflater.inflate(R.layout.subscription_type_list_item, null);

            holder = new ViewHolder();
            holder.mSubItemView = convertView.findViewById(R.id.subscription_item_view);
            holder.mSubItemImg = (NetworkImageView) convertView.findViewById(R.id.subscription_item_img);
            holder.mSbuItemTitle = (TextView) convertView.findViewById(R.id.subscription_item_title);

            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        final InfoArticleSourceBean mBean = mInfoArticleSourceList.get(position);
        if (mBean != null) {
            holder.mSbuItemTitle.setText(mBean.getTitle());
            holder.mSubItemImg.setImageUrl(mBean.getImg(), ImageCacheManager.getInstance().getImageLoader());
        }

        // Reassigned on each bind so that a recycled row opens the category now at its position.
        holder.mSubItemView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (mBean != null) {
                    Intent intent = new Intent();
                    intent.setClass(mContext, AddSubscriptionDetailActivity.class);
                    Bundle bundle = new Bundle();
                    bundle.putSerializable("subscription_parent_bean", mBean);
                    intent.putExtras(bundle);
                    mContext.startActivity(intent);
                }
            }
        });
        return convertView;
    }

    /**
     * Replaces the contents in place, keeping the same list object; list must not be null.
     */
    public void refreshData(List list) {
        mInfoArticleSourceList.clear();
        mInfoArticleSourceList.addAll(list);
        notifyDataSetChanged();
    }

    /**
     * Appends after the existing items: for example, 10 shown plus 5 loaded gives 15 rows. The
     * list must not be null.
     */
    public void addData(List list) {
        mInfoArticleSourceList.addAll(list);
        notifyDataSetChanged();
    }

    static class ViewHolder {
        View mSubItemView;
        NetworkImageView mSubItemImg;
        TextView mSbuItemTitle;
    }
}
