/*
 * Lists the article sources in one subscription category, each with a title, a network-loaded
 * image and an add/done toggle. Tapping a row opens ArticleListActivity for that source. Tapping
 * the toggle POSTs the source id to the subscribe or unsubscribe endpoint, chosen by the bean's
 * isSubscribe flag. On a successful reply, ResponseDataListener flips the flag, mirrors the change
 * into the local SQLite table for the current account and redraws the list. Failed requests go to
 * onErrorResponse, which does nothing, so the flag and icon stay as they were.
 */
package com.evrovex.we_linked.adapter;

import android.content.Context;
import android.content.Intent;
import android.database.DatabaseUtils;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.Request.Method;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.NetworkImageView;
import com.evrovex.we_linked.MainApplication;
import com.evrovex.we_linked.R;
import com.evrovex.we_linked.activity.ArticleListActivity;
import com.evrovex.we_linked.data.InfoArticleSourceBean;
import com.evrovex.we_linked.dbutil.SQLiteUtils;
import com.evrovex.we_linked.mode.GsonRequest;
import com.evrovex.we_linked.mode.RequestManager;
import com.evrovex.we_linked.mode.images.ImageCacheManager;
import com.evrovex.we_linked.network.response.NetWorkSubscribeResult;
import com.evrovex.we_linked.utils.AppInfoConstant;
import com.evrovex.we_linked.utils.WeLinkedAccountManager;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AddSubscriptionDetailAdapter extends BaseAdapter implements Response.ErrorListener {
    
    private LayoutInflater mInflater;
    private List<InfoArticleSourceBean> mInfoArticleSourceList;
    private Context mContext;
    
    /**
     * Delegates with a null list, so this adapter starts with its own empty ArrayList.
     */
    public AddSubscriptionDetailAdapter(Context context) {
        this(context, null);
        mContext = context;
        mInflater = LayoutInflater.from(context);
    }

    public AddSubscriptionDetailAdapter(Context context, List<InfoArticleSourceBean> infos) {
        mContext = context;
        mInflater = LayoutInflater.from(context);
        // A passed list is kept by reference, not copied, so refreshData and addData also change
        // the caller's list.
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
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            // Inflated without a parent; the child views are looked up once and cached in a
            // ViewHolder tag for reuse.
            convertView = mInflater.inflate(R.layout.subscription_detail_list_item, null);

            holder = new ViewHolder();
            holder.mSubItemView = convertView.findViewById(R.id.subscription_item_view);
            holder.mSubItemImg = (NetworkImageView) convertView.findViewById(R.id.subscription_item_img);
            holder.mSbuItemTitle = (TextView) convertView.findViewById(R.id.subscription_item_title);
            holder.mSubItemAddView = convertView.findViewById(R.id.subscription_item_add);
            holder.mSubItemAddOrDoneView = (ImageView) convertView.findViewById(R.id.subscription_item_add_or_done_view);

            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // Captured as final so the click listeners below act on this row's bean.
        final InfoArticleSourceBean mBean = mInfoArticleSourceList.get(position);
        if (mBean != null) {
            holder.mSbuItemTitle.setText(mBean.getTitle());
            holder.mSubItemImg.setImageUrl(mBean.getImg(), ImageCacheManager.getInstance().getImageLoader());
            // Only a flag of exactly 1 shows the done icon; any other value shows the add icon.
            if (mBean.getIsSubscribe() == 1) {
                holder.mSubItemAddOrDoneView.setImageResource(R.drawable.icon_subscription_done);
            } else {
                holder.mSubItemAddOrDoneView.setImageResource(R.drawable.icon_subscription_add);
            }
        }

        // Listeners are set on every bind, not only at inflation, because a recycled row must act
        // on the bean now at its position.
        holder.mSubItemView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (mBean != null) {
                    Intent intent = new Intent();
                    intent.setClass(mContext, ArticleListActivity.class);
                    Bundle bundle = new Bundle();
                    bundle.putSerializable("article_parent_bean", mBean);
                    intent.putExtras(bundle);
                    mContext.startActivity(intent);
                }
            }
        });
        
        holder.mSubItemAddView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (mBean != null) {
                    // The flag read at tap time picks the endpoint: 0 subscribes and logs an
                    // analytics event, and any other value unsubscribes.
                    if (mBean.getIsSubscribe() == 0) {
                        MobclickAgent.onEvent(mContext, "ARTICLE-1");
                        
                        // 订阅
                        Map<String, String> map = new HashMap<String, String>();
                        map.put("id", mBean.getId());
                        String url = AppInfoConstant.COLLECTION_SUBSCRIBE;
                        GsonRequest<NetWorkSubscribeResult> mGsonRequest = new GsonRequest<NetWorkSubscribeResult>(
                                Method.POST, url, NetWorkSubscribeResult.class,
                                new ResponseDataListener(mBean), AddSubscriptionDetailAdapter.this, map);
                        RequestManager.getRequestQueue().add(mGsonRequest);
                    } else {
                        // 取消订阅
                        Map<String, String> map = new HashMap<String, String>();
                        map.put("id", mBean.getId());
                        String url = AppInfoConstant.COLLECTION_DEL_SUBSCRIBE;
                        GsonRequest<NetWorkSubscribeResult> mGsonRequest = new GsonRequest<NetWorkSubscribeResult>(
                                Method.POST, url, NetWorkSubscribeResult.class,
                                new ResponseDataListener(mBean), AddSubscriptionDetailAdapter.this, map);
                        RequestManager.getRequestQueue().add(mGsonRequest);
                    }
                }
            }
        });
        
        return convertView;
    }

    /**
     * Clears and refills the same list object; list must not be null.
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

    @Override
    public void onErrorResponse(VolleyError error) {
    }

    /**
     * Holds a row's child views so that a recycled row skips findViewById.
     */
    static class ViewHolder {
        View mSubItemView;
        NetworkImageView mSubItemImg;
        TextView mSbuItemTitle;
        View mSubItemAddView;
        ImageView mSubItemAddOrDoneView;
    }
    
    /**
     * Bound to one bean per request, so the reply updates that bean even if its row has since
     * scrolled away or been reused.
     */
    class ResponseDataListener implements Response.Listener<NetWorkSubscribeResult> {

        InfoArticleSourceBean mBean;
        public ResponseDataListener(InfoArticleSourceBean bean) {
            mBean =  bean;
        }
        
        @Override
        public void onResponse(NetWorkSubscribeResult response) {
            // The bean changes only when a response exists and checkNetResult accepts it.
            if (response != null && response.checkNetResult(mContext)) {
                // Toggles from the bean's flag at reply time: 1 becomes 0 and the local row is
                // deleted; any other value becomes 1 and the bean is inserted.
                if (mBean.getIsSubscribe() == 1) {
                    mBean.setIsSubscribe(0);
                    
                    // Matches the local row by the current account id and the source id, with the
                    // id quoted through sqlEscapeString; the table is named after the bean's
                    // class.
                    String where = "accountId=" + WeLinkedAccountManager.getInstace().getAccount().getUserId() + " and id=" + DatabaseUtils.sqlEscapeString(mBean.getId());
                    SQLiteUtils.getInstance(MainApplication.getInstance()).deleteTable(mBean.getClass().getSimpleName(), where);
                } else {
                    mBean.setIsSubscribe(1);
                    
                    SQLiteUtils.getInstance(MainApplication.getInstance()).insertOnlyClassData(mBean,
                            "", WeLinkedAccountManager.getInstace().getAccount().getUserId());
                }
                // Redraws so that the toggle icon follows the new flag.
                notifyDataSetChanged();
            }
        }
        
    }
}
