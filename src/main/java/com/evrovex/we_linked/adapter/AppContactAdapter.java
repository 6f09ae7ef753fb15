/*
 * Backs an alphabetically sectioned contact list whose top section header stays pinned while
 * scrolling. setData stores the contacts and builds a section indexer from each contact's first
 * character. getView, the SectionIndexer methods and the pinned-header methods all read that
 * indexer. Each row shows a letter header only when it is the first row of its section. As scroll
 * listener, the adapter tells a PinnedHeaderListView which item is on top, and that list then asks
 * getPinnedHeaderState and configurePinnedHeader how to draw the header.
 */
package com.evrovex.we_linked.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.SectionIndexer;
import android.widget.TextView;

import com.android.volley.toolbox.NetworkImageView;
import com.evrovex.we_linked.R;
import com.evrovex.we_linked.data.UserInfo;
import com.evrovex.we_linked.mode.images.ImageCacheManager;
import com.evrovex.we_linked.ui.PinnedHeaderAdapter;
import com.evrovex.we_linked.ui.PinnedHeaderListView;
import com.evrovex.we_linked.utils.ReadLoaclDbFile;
import com.evrovex.we_linked.utils.StringArrayAlphabetIndexer;
import com.evrovex.we_linked.utils.ViewHolder;

import java.util.List;

public class AppContactAdapter extends BaseAdapter implements
		PinnedHeaderAdapter, SectionIndexer, AbsListView.OnScrollListener{
	private List<UserInfo> mData;
	private LayoutInflater mInflater;
	private SectionIndexer mIndexer;
	private Context context;
	public AppContactAdapter(Context context) {
		mInflater = LayoutInflater.from(context);
		this.context = context;
	}

	public void setData(List<UserInfo> data) {
		mData = data;
		// Must run before notifyDataSetChanged, because the redraw's header lookups use the
		// indexer. A null list leaves any earlier indexer in place while the count drops to zero.
		initIndexer(data);
		notifyDataSetChanged();
	}

	private void initIndexer(List<UserInfo> uContacts) {
		if (uContacts != null) {
			int count = uContacts.size();
			// One entry per contact in list order, so array index i matches list position i.
			String[] array = new String[count];
			int index = 0;
			for (UserInfo item : uContacts) {
				array[index++] = item.getFirstChar();
			}

			// The section labels the indexer can report.
			String alphabet = "#ABCDEFGHIJKLMNOPQRSTUVWXYZ";

			mIndexer = new StringArrayAlphabetIndexer(array, alphabet);
		}
	}

	@Override
	public int getCount() {
		return mData != null ? mData.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		return mData.get(position);
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.item_app_contact, parent,
					false);
		}
		TextView contact_content_tv = ViewHolder.get(convertView,
				R.id.contact_content_tv);
		final TextView contactHeadTv = ViewHolder.get(convertView,
				R.id.contact_head_tv);

		NetworkImageView user_photo = ViewHolder.get(
				convertView, R.id.user_photo);
		TextView contact_name_tv = ViewHolder.get(convertView,
				R.id.contact_name_tv);
		
		TextView repair_status = ViewHolder.get(
				convertView, R.id.friend_item);
		// Decides this row's letter header before the row content is bound.
		bindHeadView(contactHeadTv, position);

		UserInfo bean = mData.get(position);
		contact_name_tv.setText(bean.getName());
		contact_name_tv.getPaint().setFakeBoldText(false);
		// The same placeholder is shown while the avatar loads and when loading fails.
		user_photo.setDefaultImageResId(R.drawable.icon_user_dufalt);
		user_photo.setErrorImageResId(R.drawable.icon_user_dufalt);
		user_photo.setImageUrl(bean.getAvatar(), ImageCacheManager
				.getInstance().getImageLoader());
		
		// Shows the company, three spaces, then the job name looked up from the contact's job
		// code.
		contact_content_tv.setText(bean.getCompany()+"   "+ReadLoaclDbFile.getFullName(context, ReadLoaclDbFile.JOB_CODE, bean.getJobCode(),"name"));
		return convertView;
	}

	private void bindHeadView(TextView contactHeadTv, int position) {
		int section = getSectionForPosition(position);// 根据当前位置取得Section
		int posi = getPositionForSection(section);// 根据Section取得起始位置
		// For example, if section B starts at position 4, row 4 shows "B" and the later rows in B
		// hide their header.
		if (posi == position) {// 如果当前位置正好等于该Section的位置，则显示头部
			String title = (String) mIndexer.getSections()[section];// 获得当前的列表section
			contactHeadTv.setText(title);
			contactHeadTv.setVisibility(View.VISIBLE);
		} else {
			// 虚拟头不显示
			contactHeadTv.setVisibility(View.GONE);
		}
	}	

	// ///////////////////////////////////////////////////////////////////////////
	// //////////////////// Start of OnScrollListener methods
	// ////////////////////////
	// ///////////////////////////////////////////////////////////////////////////

	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		// Pass along the scroll event if the ListView being scrolled is the
		// PinnedHeaderListView
		if (view instanceof PinnedHeaderListView) {
			((PinnedHeaderListView) view).configureHeadView(firstVisibleItem);
		}
	}

	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// NO-OP
	}

	// ///////////////////////////////////////////////////////////////////////////
	// //////////////////// Start of SectionIndexer methods
	// /////////////////////////
	// ///////////////////////////////////////////////////////////////////////////

	@Override
	public int getPositionForSection(int section) {
		// Returns -1 until setData has built an indexer.
		return mIndexer == null ? -1 : mIndexer.getPositionForSection(section);
	}

	@Override
	public int getSectionForPosition(int position) {
		return mIndexer == null ? -1 : mIndexer.getSectionForPosition(position);
	}

	@Override
	public Object[] getSections() {
		// With no indexer yet, a one-element array holding an empty label is returned.
		return mIndexer == null ? new String[] { "" } : mIndexer.getSections();
	}

	// ///////////////////////////////////////////////////////////////////////////
	// //////////////////// Start of PinnedHeaderAdapter methods
	// ////////////////////////
	// ///////////////////////////////////////////////////////////////////////////

	@Override
	public int getPinnedHeaderState(int position) {
		// No header is drawn when nothing is loaded or no item is on top.
		if (mIndexer == null || getCount() == 0) {
			return PINNED_HEADER_GONE;// 隐藏状态
		}

		if (position < 0) {
			return PINNED_HEADER_GONE;// 隐藏状态
		}

		// The header should get pushed up if the top item shown
		// is the last item in a section for a particular letter.
		int section = getSectionForPosition(position);// 取得给定位置的Section
		int nextSectionPosition = getPositionForSection(section + 1);// 取得该Section下一个Section的位置
		// The header is pushed up only on a section's last row: if the next section starts at 7,
		// position 6 returns PINNED_HEADER_PUSHED_UP so the next header can slide it out. A start
		// of -1 is treated as no next section.
		if (nextSectionPosition != -1
				&& position == nextSectionPosition - 1) {// 如果给定位置是该Section的结束位置
			return PINNED_HEADER_PUSHED_UP;// 推动状态
		}

		return PINNED_HEADER_VISIBLE;// 可见状态
	}

	@Override
	public void configurePinnedHeader(View header, int position) {
		int section = getSectionForPosition(position);// 根据位置获得Section
		// Uses the same section label as the in-row header; the header view must be a TextView.
		String title = (String) getSections()[section];// 根据Section获得值
		((TextView) header).setText(title);
	};
}
