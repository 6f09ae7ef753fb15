/*
 * Shows CommentBean records as rows of the comments_list_item layout in reverse list order, so the
 * last element of the held list appears at the top. The held list is either the caller's list,
 * kept by reference, or a new empty ArrayList. refreshData replaces its contents and addData
 * appends to it, and both then notify the attached view. getView reuses rows through a ViewHolder
 * kept in each row's tag and loads avatars through the shared ImageCacheManager loader.
 */
package com.evrovex.we_linked.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.android.volley.toolbox.NetworkImageView;
import com.evrovex.we_linked.R;
import com.evrovex.we_linked.data.CommentBean;
import com.evrovex.we_linked.mode.images.ImageCacheManager;
import com.evrovex.we_linked.utils.TimeUtil;

import java.util.ArrayList;
import java.util.List;

public class ArticleCommentAdapter extends BaseAdapter{

    private LayoutInflater mInflater;
    private Context mContext;
    /**
     * Set only by the two-argument constructor, which substitutes an empty list for null, so it is
     * never null once construction has finished.
     */
    private List<CommentBean> mCommentList;

    /**
     * Delegates with a null list, so the adapter starts with an empty list of its own.
     */
    public ArticleCommentAdapter(Context context) {
        this(context, null);
        mContext = context;
        mInflater = LayoutInflater.from(context);
    }

    public ArticleCommentAdapter(Context context,List<CommentBean> infos) {
        mContext = context;
        mInflater = LayoutInflater.from(context);

        if (infos != null)
            this.mCommentList = infos;
        else
            this.mCommentList = new ArrayList<CommentBean>();

    }

    @Override
    public int getCount() {
        return mCommentList!=null?mCommentList.size():0;
    }

    @Override
    public Object getItem(int position) {
        // Maps display positions from the end of the list. With 5 comments, position 0 returns
        // index 4 and position 4 returns index 0, which matches the mapping that getView uses.
        return mCommentList!=null?mCommentList.get(mCommentList.size() - position - 1):null;
    }

    @Override
    public long getItemId(int position) {
        // Every row reports id 0.
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        // A null convertView means no row is being recycled, so the child views are looked up once
        // and cached in a ViewHolder stored as the tag. Recycled rows get the same holder back
        // through getTag.
        if (convertView ==null) {
            convertView = mInflater.inflate(R.layout.comments_list_item, null);
            holder = new ViewHolder();
            holder.mCommentUserAvatar = (NetworkImageView) convertView.findViewById(R.id.comment_user_avatar);
            holder.mCommentUserName = (TextView) convertView.findViewById(R.id.comment_user_name);
            holder.mCommentUserTitle = (TextView) convertView.findViewById(R.id.comment_user_title);
            holder.mCommentTimeAgo = (TextView) convertView.findViewById(R.id.comment_time_ago);
            holder.mCommentContent = (TextView) convertView.findViewById(R.id.comment_content);
            holder.mCommentDivideLine = convertView.findViewById(R.id.comment_item_divide_line);

            convertView.setTag(holder);
        }else{
            holder = (ViewHolder) convertView.getTag();
        }

        // Uses the same reversed index as getItem, so row 0 shows the newest appended comment.
        CommentBean mCommentBean = mCommentList.get(mCommentList.size() - position - 1);
        // position is the displayed row, so the divider is hidden on the bottom row, and that row
        // shows element 0 of the list.
        if(position != mCommentList.size() - 1){
            holder.mCommentDivideLine.setVisibility(View.VISIBLE);
        }else{
            holder.mCommentDivideLine.setVisibility(View.GONE);//最后一个item隐藏下划线
        }
        if (mCommentBean != null) {

            holder.mCommentUserAvatar.setImageUrl(mCommentBean.getUserAvatar(), ImageCacheManager.getInstance().getImageLoader());
            holder.mCommentUserName.setText(mCommentBean.getUserName());
            holder.mCommentUserTitle.setText(mCommentBean.getUserJob());
            // The creation time is formatted by TimeUtil.computeHowLongAgo, which also receives
            // the adapter's context.
            holder.mCommentTimeAgo.setText(TimeUtil.computeHowLongAgo(mContext, mCommentBean.getCreateTime()));
            holder.mCommentContent.setText(mCommentBean.getContent());
        }


        return convertView;
    }
    /**
     * The held list is cleared before adding. list must not be null and must not be the held list
     * itself, or the result is empty.
     */
    public void refreshData(List list) {
        mCommentList.clear();
        mCommentList.addAll(list);
        this.notifyDataSetChanged();
    }
    /**
     * Appends to the held list, which is the caller's list when one was passed in. Because of the
     * reversed order, appended comments appear at the top of the view.
     */
    public void addData(List list) {
        mCommentList.addAll(list);
        this.notifyDataSetChanged();
    }
    /**
     * Caches a row's child views so that findViewById runs only when a row is inflated.
     */
    static class ViewHolder {
        NetworkImageView mCommentUserAvatar;
        TextView mCommentUserName;
        TextView mCommentUserTitle;
        TextView mCommentTimeAgo;
        TextView mCommentContent;
        View mCommentDivideLine;
    }
}
