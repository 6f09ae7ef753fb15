/*
 * Shows LikeInfoBean records as avatar tiles in list order, one per row inflated from
 * article_comment_user_avatar_item. Each tile shows only the user's avatar, loaded through the
 * shared ImageCacheManager loader. The held list is either the caller's list, kept by reference,
 * or a new empty one. refreshData replaces its contents and addData appends to it, and both then
 * notify the attached view.
 */
package com.evrovex.we_linked.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.android.volley.toolbox.NetworkImageView;
import com.evrovex.we_linked.R;
import com.evrovex.we_linked.data.LikeInfoBean;
import com.evrovex.we_linked.mode.images.ImageCacheManager;

import java.util.ArrayList;
import java.util.List;

public class ArticleCommentUserAvatarAdapter extends BaseAdapter {

    private LayoutInflater mInflater;
    private Context mContext;
    /**
     * Set only by the two-argument constructor, which substitutes an empty list for null, so it is
     * never null once construction has finished.
     */
    private List<LikeInfoBean> mLikeInfoBeanList;
    public ArticleCommentUserAvatarAdapter(Context context) {
        this(context, null);
        mContext = context;
        mInflater = LayoutInflater.from(context);
    }

    public ArticleCommentUserAvatarAdapter(Context context,List<LikeInfoBean> infos) {
        mContext = context;
        mInflater = LayoutInflater.from(context);

        if (infos != null)
            this.mLikeInfoBeanList = infos;
        else
            this.mLikeInfoBeanList = new ArrayList<LikeInfoBean>();

    }

    @Override
    public int getCount() {
        return mLikeInfoBeanList!=null?mLikeInfoBeanList.size():0;
    }

    @Override
    public Object getItem(int position) {
        // Positions map directly onto list indices, with no reversal.
        return mLikeInfoBeanList!=null?mLikeInfoBeanList.get(position):null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        // A row is inflated and its views cached in a ViewHolder tag only when nothing is
        // recycled. Otherwise the cached holder is reused.
        if (convertView ==null) {
            convertView = mInflater.inflate(R.layout.article_comment_user_avatar_item, null);
            holder = new ViewHolder();
            holder.mUserAvatarRootView = convertView.findViewById(R.id.user_avatar_item);
            holder.mUserAvatar = (NetworkImageView) convertView.findViewById(R.id.user_avatar);
            convertView.setTag(holder);
        }else{
            holder = (ViewHolder) convertView.getTag();
        }

        LikeInfoBean mBean = mLikeInfoBeanList.get(position);
        // A null element leaves the avatar's image URL untouched.
        if(mBean !=null){
            holder.mUserAvatar.setImageUrl(mBean.getUserAvatar(),ImageCacheManager.getInstance().getImageLoader());
        }
        holder.mUserAvatarRootView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {

            }
        });
        return convertView;
    }
    /**
     * The held list is cleared first, so list must be non-null and must not be the held list
     * itself.
     */
    public void refreshData(List list) {
        mLikeInfoBeanList.clear();
        mLikeInfoBeanList.addAll(list);
        this.notifyDataSetChanged();
    }
    /**
     * Appends to the held list, which is the caller's list when one was passed in, and then
     * notifies the view.
     */
    public void addData(List list) {
        mLikeInfoBeanList.addAll(list);
        this.notifyDataSetChanged();
    }

    /**
     * Caches the tile's root view and avatar view, so findViewById runs once per inflated tile.
     */
    static class ViewHolder {
        View mUserAvatarRootView;
        NetworkImageView mUserAvatar;
    }
}
