/*
 * Supplies PinnedSectionListView with ArticleInfoBean entries, each shown either as a date header
 * or as an article card depending on getShowType. A value of 1 gives a header showing the publish
 * date and weekday, which isItemViewTypePinned marks as pinnable. Any other value gives a card
 * with the title, the like and comment counts and a cover image. A card's bean is set as the tag
 * of its clickable item view, and all cards share the listener set through
 * setmOnItemClickListener, so that listener can read the bean from the clicked view.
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
import com.evrovex.we_linked.data.ArticleInfoBean;
import com.evrovex.we_linked.mode.images.ImageCacheManager;
import com.evrovex.we_linked.utils.TimeUtil;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class ArticleListAdapter extends BaseAdapter implements com.evrovex.we_linked.ui.PinnedSectionListView.PinnedSectionListAdapter {

	private List<ArticleInfoBean> mArticleList;
	private LayoutInflater mInflater;
	private Context        mContext;
	/**
	 * Attached to the item view only when a row is inflated, so a listener set later reaches only
	 * rows inflated after that point.
	 */
	private View.OnClickListener mOnItemClickListener;
	private String mArticleSourceTitle;

	public View.OnClickListener getmOnItemClickListener() {
		return mOnItemClickListener;
	}

	public void setmOnItemClickListener(View.OnClickListener mOnItemClickListener) {
		this.mOnItemClickListener = mOnItemClickListener;
	}

	public void setArticleSourceTitle(String mArticleSourceTitle){
		this.mArticleSourceTitle = mArticleSourceTitle;
	}
	public String getArticleSourceTitle(){
		return mArticleSourceTitle;
	}


	public ArticleListAdapter(Context context){
		// Delegates with a null list, so the adapter starts with an empty list of its own.
		this(context,null);
		mContext = context;
		mInflater = LayoutInflater.from(context);
	}

	public ArticleListAdapter(Context context, List<ArticleInfoBean> infos) {
		this.mContext = context;
		mInflater = LayoutInflater.from(context);
		if(infos !=null)
			mArticleList = infos ;
		else
			mArticleList = new ArrayList<ArticleInfoBean>();
	}

	@Override
	public int getCount() {
		return mArticleList !=null? mArticleList.size():0;
	}

	@Override
	public Object getItem(int position) {
		return mArticleList !=null?mArticleList.get(position):null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	//---------------解决listview添加section时需要重写的类---------
	@Override
	public int getViewTypeCount() {
		// There are two row types, header and card. ListView requires getItemViewType to return a
		// value from 0 to getViewTypeCount() - 1, so showType must be 0 or 1.
		return 2;
	}
	@Override
	public int getItemViewType(int position) {
		ArticleInfoBean bean = (ArticleInfoBean) getItem(position);
		// The bean's showType is used directly as the view type, so header and card rows are
		// recycled separately.
		return bean.getShowType();
	}
    //--------------------------------------------------------

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		if(convertView ==null){
			// Both types inflate the same layout, which holds both the header and the card.
			// getView switches their visibility on every bind, so a recycled row shows the right
			// part.
			convertView = mInflater.inflate(R.layout.article_list_item, null);
			holder = new ViewHolder();
			holder.mArticleItemTimeline = (TextView) convertView.findViewById(R.id.article_list_item_timeline);
			holder.mArticleItemView = convertView.findViewById(R.id.article_list_item_view);
			holder.mArticleItemCoverImg = (NetworkImageView) convertView.findViewById(R.id.article_list_item_cover_img);
			holder.mArticleItemTransparentLayer = (ImageView) convertView.findViewById(R.id.article_list_item_transparent_layer);
			holder.mArticleItemTitle = (TextView) convertView.findViewById(R.id.article_list_item_title);
			holder.mArticleItemLikeNum = (TextView) convertView.findViewById(R.id.article_list_item_like_num);
			holder.mArticleItemCommentNum = (TextView) convertView.findViewById(R.id.article_list_item_comment_num);
			// Runs only for new rows, so every card shares the listener that was current when the
			// row was inflated.
			holder.mArticleItemView.setOnClickListener(mOnItemClickListener);
			convertView.setTag(holder);
		}else{
			holder = (ViewHolder) convertView.getTag();
		}

		ArticleInfoBean mArticleInfo = mArticleList.get(position);
		if(mArticleInfo != null){
			// The tint layer's color depends only on the row position, and it is set for header
			// rows too.
			holder.mArticleItemTransparentLayer.setBackgroundColor(getColor(position));
			if(mArticleInfo.getShowType() == 1){
				holder.mArticleItemView.setVisibility(View.GONE);
				holder.mArticleItemTimeline.setVisibility(View.VISIBLE);
	            // Calendar.getInstance uses the device's default time zone, so the weekday is the
	            // local one for the publish time in milliseconds.
	            Calendar timeCalendar = Calendar.getInstance();
	            timeCalendar.setTimeInMillis(mArticleInfo.getPublishTime());//把毫秒数传入
	            int day = timeCalendar.get(Calendar.DAY_OF_WEEK);
	            String dayString = "";
	            // Maps Calendar.DAY_OF_WEEK, from 1 for Sunday to 7 for Saturday, to the weekday
	            // character. For example, a Wednesday gives 4 and "三". No other values occur, so
	            // dayString stays empty only by default.
	            switch (day) {
				case 1:
					dayString = "天";
					break;
				case 2:
					dayString = "一";
					break;
				case 3:
					dayString = "二";
					break;
				case 4:
					dayString = "三";
					break;
				case 5:
					dayString = "四";
					break;
				case 6:
					dayString = "五";
					break;
				case 7:
					dayString = "六";
					break;
				default:
					break;
				}
				// The header text is the date from TimeUtil.getDateTypeDialtis, followed by " 星期"
				// and the weekday character.
				holder.mArticleItemTimeline.setText(TimeUtil.getDateTypeDialtis(mArticleInfo.getPublishTime())+" 星期"+dayString);
			}else{
				holder.mArticleItemView.setVisibility(View.VISIBLE);
				holder.mArticleItemTimeline.setVisibility(View.GONE);
				holder.mArticleItemTitle.setText(mArticleInfo.getTitle());
				// Appending an empty string passes text to setText. TextView.setText with an int
				// would treat the number as a string resource id.
				holder.mArticleItemLikeNum.setText(mArticleInfo.getLikeNum()+"");
				holder.mArticleItemCommentNum.setText(mArticleInfo.getCommentNum()+"");
				holder.mArticleItemCoverImg.setImageUrl(mArticleInfo.getImage(), ImageCacheManager.getInstance().getImageLoader());
				// Lets the shared click listener find the article for the tapped card from the
				// view's tag.
				holder.mArticleItemView.setTag(mArticleInfo);
			}

		}

		return convertView;
	}
    /**
     * Cycles through six colors by position. For example, position 7 gives 7 % 6 = 1, which is the
     * second entry, and positions 0 and 6 share the first entry.
     */
    private int getColor(int position){
    	int[] colors = new int[]{0xFF0578B4,0xFFCC9900,0xFF0F9664,0xFF8C1504,0xFF1D3A50,0xFF330000};
    	return colors[position % colors.length];
    }
	/**
	 * Caches both the header view and the card's views of a row, because one layout serves both
	 * row types.
	 */
	static class ViewHolder{
		TextView mArticleItemTimeline;

		View mArticleItemView;
		NetworkImageView mArticleItemCoverImg;
		ImageView               mArticleItemTransparentLayer;//半透明效果的层
		TextView mArticleItemTitle;
		TextView mArticleItemLikeNum;
		TextView mArticleItemCommentNum;
	}
	/**
	 * The held list is cleared first, so list must be non-null and must not be the held list
	 * itself.
	 */
	public  void refreshData(List list){
		mArticleList.clear();
		mArticleList.addAll(list);
		this.notifyDataSetChanged();
	}
	/**
	 * Appends to the held list, which is the caller's list when one was passed in, and then
	 * notifies the view.
	 */
	public  void addData(List list){
		mArticleList.addAll(list);
		this.notifyDataSetChanged();
	}

	@Override
	public boolean isItemViewTypePinned(int viewType) {
		// Only header rows, whose view type is 1, stay pinned at the top of the list while
		// scrolling.
		return viewType == 1;
	}
}
