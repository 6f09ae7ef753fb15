/*
 * Lists UserInfo records using the comments_list_item layout with its time and content views
 * hidden. Each row shows the avatar, the name, and the company followed by a job title looked up
 * from the user's job code. Tapping a row starts SelfProfileActivity with extras that say whether
 * the user is the signed-in account and which user id to show. The held list is either the
 * caller's list, kept by reference, or a new empty one. refreshData replaces its contents and
 * addData appends, and both notify the view.
 */
package com.evrovex.we_linked.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.android.volley.toolbox.NetworkImageView;
import com.evrovex.we_linked.R;
import com.evrovex.we_linked.activity.SelfProfileActivity;
import com.evrovex.we_linked.data.UserInfo;
import com.evrovex.we_linked.mode.images.ImageCacheManager;
import com.evrovex.we_linked.utils.UserInfoUtil;
import com.evrovex.we_linked.utils.WeLinkedAccountManager;

import java.util.ArrayList;
import java.util.List;

public class CommonFriendsAdapter extends BaseAdapter{

    private LayoutInflater mInflater;
    private Context        mContext;
    /**
     * Set only by the two-argument constructor, which substitutes an empty list for null, so it is
     * never null once construction has finished.
     */
    private List<UserInfo> mUserList;

    public CommonFriendsAdapter(Context context) {
        this(context, null);
        mContext = context;
        mInflater = LayoutInflater.from(context);
    }

    public CommonFriendsAdapter(Context context,List<UserInfo> infos) {
        mContext = context;
        mInflater = LayoutInflater.from(context);

        if (infos != null)
            this.mUserList = infos;
        else
            this.mUserList = new ArrayList<UserInfo>();

    }

    @Override
    public int getCount() {
        return mUserList!=null ? mUserList.size():0;
    }

    @Override
    public Object getItem(int position) {
        return mUserList != null ? mUserList.get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        if (convertView ==null) {
            convertView = mInflater.inflate(R.layout.comments_list_item, null);
            holder = new ViewHolder();
            holder.mLikeUserAvatar = (NetworkImageView) convertView.findViewById(R.id.comment_user_avatar);
            holder.mLikeUserName = (TextView) convertView.findViewById(R.id.comment_user_name);
            holder.mLikeUserTitle = (TextView) convertView.findViewById(R.id.comment_user_title);
            holder.mLikeTimeAgo = (TextView) convertView.findViewById(R.id.comment_time_ago);
            holder.mLikeContent = (TextView) convertView.findViewById(R.id.comment_content);
            holder.mLikeDivideLine = convertView.findViewById(R.id.comment_item_divide_line);
            holder.mLikeItemView = convertView.findViewById(R.id.comment_item_view);
            // The time and content views are hidden once, at inflation. Every row of this adapter
            // is inflated here, so recycled rows keep them hidden.
            holder.mLikeTimeAgo.setVisibility(View.GONE);
            holder.mLikeContent.setVisibility(View.GONE);
            convertView.setTag(holder);
        }else{
            holder = (ViewHolder) convertView.getTag();
        }

        // Declared final so the click listener created below can capture the user for this
        // binding.
        final UserInfo mBean = mUserList.get(position);
        // The divider shows under every row except the last one in the list.
        if(position != mUserList.size() - 1){
            holder.mLikeDivideLine.setVisibility(View.VISIBLE);
        }else{
            holder.mLikeDivideLine.setVisibility(View.GONE);
        }
        if (mBean != null) {
            holder.mLikeUserAvatar.setImageUrl(mBean.getAvatar(),ImageCacheManager.getInstance().getImageLoader());
            holder.mLikeUserName.setText(mBean.getName());
            // The job code is turned into text by UserInfoUtil.getJobTitle with the adapter's
            // context, and it is placed after the company and one space.
            holder.mLikeUserTitle.setText(mBean.getCompany() + " " + UserInfoUtil.getJobTitle(mContext,mBean.getJobCode()));
        }
        // A new listener is attached on every bind, so a recycled row opens the profile of the
        // user it currently shows.
        holder.mLikeItemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                if(mBean !=null){
                    Intent i = new Intent(mContext,SelfProfileActivity.class);
                    // "self" is true only when this user's id equals the signed-in account's user
                    // id. In every case the same id is also sent as "otherUserId", together with
                    // type 0.
                    if(mBean.getUserId().equals(WeLinkedAccountManager.getInstace().getAccount().getUserId()))
                        i.putExtra("self", true);
                    else
                        i.putExtra("self", false);
                    i.putExtra("type", 0);
                    i.putExtra("otherUserId", mBean.getUserId());
                    i.setClass(mContext, SelfProfileActivity.class);
                    mContext.startActivity(i);
                }
            }
        });
        return convertView;
    }
    /**
     * The held list is cleared first, so list must be non-null and must not be the held list
     * itself.
     */
    public void refreshData(List list) {
        mUserList.clear();
        mUserList.addAll(list);
        this.notifyDataSetChanged();
    }
    /**
     * Appends to the held list, which is the caller's list when one was passed in, and then
     * notifies the view.
     */
    public void addData(List list) {
        mUserList.addAll(list);
        this.notifyDataSetChanged();
    }
    /**
     * Caches the row's views, including the clickable item view that receives the profile
     * listener.
     */
    static class ViewHolder {
        NetworkImageView mLikeUserAvatar;
        TextView mLikeUserName;
        TextView mLikeUserTitle;
        TextView mLikeTimeAgo;
        TextView mLikeContent;
        View mLikeDivideLine;
        View mLikeItemView;
    }
}
