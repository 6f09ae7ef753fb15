/*
 * Lays out a row of friend avatars, one TabView per image URL string, capped at six.
 * notifyDataSetChanged throws away the old children and inflates a fresh TabView for each URL.
 * Each tab then loads its picture through the shared ImageCacheManager loader, or shows a default
 * avatar when the string is empty. While measuring, each tab reads the parent's mMaxTabWidth so
 * that no avatar grows wider than that cap.
 */
package com.evrovex.we_linked.ui;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Handler;
import android.os.HandlerThread;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.android.volley.toolbox.NetworkImageView;
import com.evrovex.we_linked.R;
import com.evrovex.we_linked.mode.images.ImageCacheManager;

import java.util.List;

@SuppressLint("ResourceAsColor")
public class SameFriendsIndicator extends LinearLayout {
    private List<String> beans;
    private Handler listenHandler;
    private HandlerThread handlerThread;
    private Context context;
    private LayoutInflater mInflater;
    private ImageView moreView;
    private int mSelectedTabIndex;
    /**
     * Upper bound in pixels that each TabView applies to itself while measuring; zero or below
     * leaves tabs at their natural width. It is package-private so the nested TabView can read it
     * through its parent reference.
     */
    int mMaxTabWidth;

    public SameFriendsIndicator(Context context) {
        this(context, null);
    }

    public SameFriendsIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
        setHorizontalScrollBarEnabled(false);
        this.context = context;
        mInflater = LayoutInflater.from(context);
    }

    /**
     * The root of the inflated layout must be a TabView or the cast fails. Inflating with a null
     * root drops that root's XML layout params, so addView gives the tab this LinearLayout's
     * default params.
     */
    private void addTab(String bean, int index) {
        final TabView tabView = (TabView) mInflater.inflate(R.layout.view_samefriend, null);
        tabView.init(this, bean, index);
        tabView.setFocusable(true);
        addView(tabView);
    }

    /**
     * Rebuilds every tab from scratch on each call, so calling it twice never stacks avatars, and
     * a null list only clears the row. Example: 8 URLs give count 6, a weight sum of 6 and tabs
     * for indices 0 to 5, while the field still keeps all 8.
     */
    public void notifyDataSetChanged(List<String> beans) {
        this.removeAllViews();
        if (beans != null) {
            // 最多显示 6 个
            int count = beans.size() > 6 ? 6 : beans.size();
            this.setWeightSum(count);
            for (int i = 0; i < count; i++) {
                addTab(beans.get(i), i);
            }
            // Example: with 6 tabs, a stored index of 9 becomes 5.
            if (mSelectedTabIndex > count) {
                mSelectedTabIndex = count - 1;// 设置为最后一个
            }
            requestLayout();
            invalidate();
        }
        this.beans = beans;

    }

    public void setMoreView(ImageView view) {
        this.moreView = view;
        if(view!=null){
            view.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {

                }
            });
        }
    }
    
    /**
     * One avatar cell. The two-argument constructor is the one layout inflation calls, which
     * addTab relies on.
     */
    public static class TabView extends LinearLayout {
        private int mIndex;
        private SameFriendsIndicator mParent;
        private Context context;

        public TabView(Context context, AttributeSet attrs) {
            super(context, attrs);
            this.context = context;
            setGravity(Gravity.CENTER_HORIZONTAL);
        }

        /**
         * Must run after inflation, because it looks up the child with id img and casts it to
         * NetworkImageView. A null or empty path shows the default avatar resource; anything else
         * is fetched through the shared ImageCacheManager loader.
         */
        public void init(SameFriendsIndicator parent, String drawablepath, int index) {
            mParent = parent;
            this.mIndex = index;
            NetworkImageView img = (NetworkImageView) findViewById(R.id.img);
            if(TextUtils.isEmpty(drawablepath)){
                img.setDefaultImageResId(R.drawable.icon_user_dufalt);
            }else{
                img.setImageUrl(drawablepath, ImageCacheManager.getInstance().getImageLoader());
            }
        }

        /**
         * Measures once normally; if the parent has a positive cap and the result is wider, it
         * measures again at exactly the cap. Example: a cap of 120 and a natural width of 150 give
         * a final width of 120, while a cap of 0 skips the second pass. init must have set mParent
         * before the first measure, or this dereferences null.
         */
        @Override
        public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);

            if (mParent.mMaxTabWidth > 0 && getMeasuredWidth() > mParent.mMaxTabWidth) {
                super.onMeasure(MeasureSpec.makeMeasureSpec(mParent.mMaxTabWidth, MeasureSpec.EXACTLY), heightMeasureSpec);
            }
        }

        public int getIndex() {
            return mIndex;
        }
    }

}
