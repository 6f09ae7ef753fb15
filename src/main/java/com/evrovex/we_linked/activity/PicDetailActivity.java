/*
 * Full-screen viewer that loads the image at the pic_url intent extra into a PhotoView through the
 * shared Volley ImageLoader. While loading, the view shows a system rotate icon, and on failure a
 * delete icon. The back image closes the activity.
 */
package com.evrovex.we_linked.activity;

import android.view.View;
import android.widget.ImageView;

import com.android.volley.toolbox.ImageLoader;
import com.evrovex.we_linked.R;
import com.evrovex.we_linked.mode.images.ImageCacheManager;

import uk.co.senab.photoview.PhotoView;

public class PicDetailActivity extends BaseActivity {
	
	private String picUrl;
	
	private PhotoView mPhotoView;//图片
	private ImageView photosdetail_back;//返回

	@Override
	public void initView() {
		setContentView(R.layout.activity_pic_detail);
		
		picUrl = getIntent().getStringExtra("pic_url");
		
		findViewByIdMethod();
		
		ImageCacheManager.getInstance().getImageLoader();
		
		// getImageListener puts the loading and error drawables on mPhotoView, and the bitmap once
		// it arrives.
		ImageLoader.ImageListener listener = ImageLoader.getImageListener(mPhotoView, android.R.drawable.ic_menu_rotate, android.R.drawable.ic_delete);
		
		ImageCacheManager.getInstance().getImageLoader().get(picUrl, listener);
	}
	
	private void findViewByIdMethod(){
		mPhotoView= (PhotoView) findViewById(R.id.image);
		photosdetail_back= (ImageView) findViewById(R.id.photosdetail_back);
		photosdetail_back.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	
	}

	@Override
	public void initData() {
		
	}

	@Override
	public void handleClickEvent(View v) {
		
	}
}
