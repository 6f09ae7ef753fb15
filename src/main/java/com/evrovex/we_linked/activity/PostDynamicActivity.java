/*
 * Lets the user write a short post with an optional picture and upload it as a multipart POST. The
 * picture comes from the camera or the gallery, chosen in a bottom alert. It is shrunk so its
 * width lands near 640 pixels, then saved again as a JPEG in DCIM, and photoPath is set to that
 * copy. publishArticle sends photoPath and the text, and the reply arrives in onResponse or
 * onErrorResponse. On success the new feed goes back to the caller in the result intent.
 * mCurrentPhotoFile links doTakePhoto to onActivityResult and is kept in the saved instance state.
 */
package com.evrovex.we_linked.activity;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.android.volley.Request.Method;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.evrovex.we_linked.R;
import com.evrovex.we_linked.dialog.ButtomAlert;
import com.evrovex.we_linked.dialog.LoadingBar;
import com.evrovex.we_linked.mode.MultipartRequest;
import com.evrovex.we_linked.mode.RequestManager;
import com.evrovex.we_linked.network.response.NetWorkFeedBean;
import com.evrovex.we_linked.utils.AppInfoConstant;
import com.evrovex.we_linked.utils.ImageUtil;
import com.evrovex.we_linked.utils.MyInputStreamBody;
import com.evrovex.we_linked.utils.WeLinkedAccountManager;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.nio.charset.Charset;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.StringBody;

public class PostDynamicActivity extends BaseActivity implements Response.Listener<NetWorkFeedBean>, Response.ErrorListener{

	private EditText contentEdit;
	private TextView limitTxt;
	private ImageView takePhotoImg;

	/**
	 * The launching intent, reused on success to carry the posted feed back to the caller.
	 */
	private Intent intent;
	/**
	 * Path of the downscaled copy that is uploaded; empty until a picture has been taken or picked
	 * and saved.
	 */
	private String photoPath;
	private String mImagePath;
	/**
	 * Target file the camera writes into; read again in onActivityResult because the full image is
	 * taken from this file.
	 */
	private File mCurrentPhotoFile;
	/**
	 * Request codes: PHOTOHRAPH is the camera, PHOTOZOOM the gallery pick; PHOTORESOULT has no use
	 * in this class.
	 */
	public static final int PHOTOHRAPH = 1;
	public static final int PHOTOZOOM = 2;
	public static final int PHOTORESOULT = 3;
	public static final String IMAGE_UNSPECIFIED = "image/*";
	/**
	 * Indexes of the two entries in the push_photo_select_action array, in the order the alert
	 * reports them.
	 */
	private static final int MMAlertSelect1 = 0;
	private static final int MMAlertSelect2 = 1;
	private LoadingBar mLoadingBar;

	@Override
	public void initView() {
		setContentView(R.layout.activity_postdynamic);

		mLoadingBar = new LoadingBar(this, getResources().getString(R.string.post_feed_success));

		intent = this.getIntent();

		backBtn = (Button) findViewById(R.id.backButton);
		backBtn.setOnClickListener(this);

		titleTxt = (TextView) findViewById(R.id.bar_title);
		titleTxt.setText(R.string.share);

		progressbar = (ProgressBar) findViewById(R.id.networke_status_loading);

		operBtn = (Button) findViewById(R.id.addButton);
		operBtn.setOnClickListener(this);
		operBtn.setText(R.string.publish_article);
		operBtn.setVisibility(View.VISIBLE);
		operBtn.setBackgroundColor(getResources().getColor(R.color.transparent));
		operBtn.setTextColor(getResources().getColor(R.color.blue));
		int padding = ImageUtil.dip2px(this, 10);
		operBtn.setPadding(padding, padding, (int)(padding*1.5), padding);
		operBtn.getPaint().setFakeBoldText(true);

		takePhotoImg = (ImageView) findViewById(R.id.take_photo_img);
		takePhotoImg.setOnClickListener(this);

		limitTxt = (TextView) findViewById(R.id.content_limit_txt);
		// Start the counter at zero before the watcher is attached, so it is filled in before any
		// typing.
		changeLimitTxt(0);

		contentEdit = (EditText) findViewById(R.id.share_edit);
		contentEdit.addTextChangedListener(watcher);
	}

	@Override
	public void initData() {
	}

	public void changeLimitTxt(int count) {
		String txt = String.format(getString(R.string.share_limit), count);
		limitTxt.setText(txt);
	}

	private void takePhoto() {
		showShareDialog();
	}

	/**
	 * Uploads text and picture; at least one of the two is needed.
	 */
	private void publishArticle() {
		String content = contentEdit.getText().toString();
		content = content.trim();
		// Trimming comes first, so only inner line breaks become spaces. For example "a\nb\n" is
		// sent as "a b".
		content = content.replace("\n", " ");
		// Whitespace-only text counts as empty here, so with no picture the tap does nothing and
		// shows no message.
		if(TextUtils.isEmpty(photoPath) && TextUtils.isEmpty(content)) {
			return;
		}
		showProgressBar(true);
		InputStream is = null;
		// If the saved copy has gone missing, is stays null and the post goes out as text only.
		if(!TextUtils.isEmpty(photoPath)) {
			try {
				is = new FileInputStream(photoPath);
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			}
		}
		
		MultipartEntity entity = new MultipartEntity();
		if(is != null) {
			MyInputStreamBody isBody = new MyInputStreamBody(is, "myphoto");
			try {
				// available() on the freshly opened file stream serves as the part length.
				isBody.setLength(is.available());
			} catch (IOException e) {
				e.printStackTrace();
			}
			entity.addPart("image", isBody);
		}
		
		try {
			entity.addPart("content", new StringBody(content, Charset.forName("UTF-8")));
			// userId and token are read from the current account at send time and identify the
			// poster to the server.
			entity.addPart("userId", new StringBody(WeLinkedAccountManager.getInstace().getAccount().getUserId(), Charset.forName("UTF-8")));
			entity.addPart("os", new StringBody("android", Charset.forName("UTF-8")));
			entity.addPart("token", new StringBody(WeLinkedAccountManager.getInstace().getAccount().getToken(), Charset.forName("UTF-8")));
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		mLoadingBar.show();
		// This activity is both the success and the error listener, so both replies close the
		// progress bar and loading bar.
		MultipartRequest<NetWorkFeedBean> request = new MultipartRequest<NetWorkFeedBean>(Method.POST, AppInfoConstant.PUBLISH_ARTICLE, NetWorkFeedBean.class, this, this, entity);
		RequestManager.getRequestQueue().add(request);
	}

	@Override
	public void handleClickEvent(View v) {
		int id = v.getId();
		switch (id) {
		case R.id.backButton:
			finish();
			break;
		case R.id.addButton:
			publishArticle();
			break;
		case R.id.take_photo_img:
			takePhoto();
			break;
		default:
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
		super.onActivityResult(requestCode, resultCode, intent);
		// Cancelled or failed picks change nothing; an earlier photoPath stays in place.
		if(resultCode == RESULT_OK) {
			if(requestCode == PHOTOHRAPH) {
				try {
				    BitmapFactory.Options bmpFactoryOptions = new BitmapFactory.Options();
				    bmpFactoryOptions.inJustDecodeBounds = true; 
				    BitmapFactory.decodeFile(mCurrentPhotoFile.getAbsolutePath(), bmpFactoryOptions);  
				    // Width-based sample size, for example 3000 px wide gives ceil(4.6875) = 5.
				    // Widths of 640 or less give 1 or 0 and are decoded at full size. The decoder
				    // may round the sample size down to a power of two.
				    int ratio = (int)Math.ceil(bmpFactoryOptions.outWidth / 640f);
				    if(ratio > 1) {
				    	bmpFactoryOptions.inSampleSize = ratio;
		            }
				    bmpFactoryOptions.inJustDecodeBounds = false; 
				    Bitmap bitmap = BitmapFactory.decodeFile(mCurrentPhotoFile.getAbsolutePath(), bmpFactoryOptions); 
					// generateCameraTempFile returns null if DCIM cannot be created; the exception
					// that follows lands in the catch below and shows the save-failed tip.
					String fileString = generateCameraTempFile().getAbsolutePath();
				    if (saveBtimapToFile(bitmap, fileString)){
				    	photoPath = fileString;
				    	setPhotoBmp();
				    } else {
				    	showTipsMsg("图片保存失败");
				    }
				} catch (Exception e) {
					e.printStackTrace();
					showTipsMsg("图片保存失败");
				}
			} else if(requestCode == PHOTOZOOM) {
				// Uses the parameter, which shadows the intent field; the gallery returns the
				// picked image's content Uri.
				Uri uri = intent.getData();
				try {
				    BitmapFactory.Options bmpFactoryOptions = new BitmapFactory.Options();
				    bmpFactoryOptions.inJustDecodeBounds = true; 
				    // Two streams are opened because the bounds pass reads the first one; the
				    // pixel decode needs a fresh stream from the start.
				    InputStream bounds = getContentResolver().openInputStream(uri);
				    BitmapFactory.decodeStream(bounds, null, bmpFactoryOptions);
				    bounds.close();
				    
				    int ratio = (int)Math.ceil(bmpFactoryOptions.outWidth / 640f);
				    if(ratio > 1) {
				    	bmpFactoryOptions.inSampleSize = ratio;
		            }
				    bmpFactoryOptions.inJustDecodeBounds = false;
				    InputStream pixels = getContentResolver().openInputStream(uri);
				    Bitmap bitmap = BitmapFactory.decodeStream(pixels, null, bmpFactoryOptions);
				    pixels.close();
					String fileString = generateCameraTempFile().getAbsolutePath();
				    if (saveBtimapToFile(bitmap, fileString)) {
				    	photoPath = fileString;
				    	setPhotoBmp();
				    } else {
				    	showTipsMsg("图片保存失败");
				    }
				} catch (Exception e) {
					e.printStackTrace();
					showTipsMsg("图片保存失败");
				}
			}
		}
	}

	/**
	 * Shows a small preview of the saved copy, decoded near 100x100 so the full bitmap is not
	 * loaded into the ImageView.
	 */
	public void setPhotoBmp() {
		if(!TextUtils.isEmpty(photoPath)) {
			Bitmap bmp = ImageUtil.decodeSampledBitmapFromResource(photoPath, 100, 100);
			takePhotoImg.setImageBitmap(bmp);
		}
	}
	
	private void showShareDialog() {
		String[] cancels = getResources().getStringArray(
				R.array.push_photo_select_action);

		// Index 0 opens the camera, index 1 the gallery; any other value does nothing.
		ButtomAlert.OnAlertSelectId onAlertSelectId = new ButtomAlert.OnAlertSelectId() {

			@Override
			public void onClick(int whichButton) {

				switch (whichButton) {
				case PostDynamicActivity.MMAlertSelect1:
					doTakePhoto();
					break;

				case PostDynamicActivity.MMAlertSelect2:
					startGetBitmap();
					break;

				}

			}
		};

		ButtomAlert.showAlert(this,
				getString(R.string.photo_select), cancels,
				null, onAlertSelectId);

	}

	/**
	 * The result comes back under PHOTOZOOM, and the picked image's Uri is read from the returned
	 * intent.
	 */
	public void startGetBitmap() {
		Intent intent = new Intent("android.intent.action.PICK", null);
		intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
				IMAGE_UNSPECIFIED);
		startActivityForResult(intent, PHOTOZOOM);
	}
	
	/**
	 * A null target means DCIM could not be created. ActivityNotFoundException means no camera app
	 * handled the intent. Both show the same tip.
	 */
	private void doTakePhoto() {
		try {

			mCurrentPhotoFile = generateCameraTempFile();

			if (mCurrentPhotoFile == null){
				showTipsMsg(R.string.photoPickerNotFoundText);
			}else{
				Intent intent = getTakePickIntent(mCurrentPhotoFile);
				startActivityForResult(intent, PHOTOHRAPH);
			}
		}
		catch (ActivityNotFoundException e) {
			showTipsMsg(R.string.photoPickerNotFoundText);
		}

	}
	
	/**
	 * EXTRA_OUTPUT tells the camera to write the full image into f, which is why the result
	 * handler reads the file and not the returned data.
	 */
	public static Intent getTakePickIntent(File f) {
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(f));
		return intent;

	}
	
	/**
	 * Only builds the path; the file itself is created by whoever writes to it.
	 */
	public File generateCameraTempFile() {
		File dir = Environment
				.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM);
		if (!dir.exists()) {
			if (!dir.mkdirs()) {
				return null;
			}
		}
		
		return new File(dir.getPath() + File.separator + getPhotoFileName());
	}

	private String getPhotoFileName() {
		Date date = new Date(System.currentTimeMillis());
		// The quoted 'IMG' is literal text, giving names of the form IMG_yyyyMMdd_HHmmss.jpg. Two
		// calls within the same second produce the same name.
		SimpleDateFormat dateFormat = new SimpleDateFormat("'IMG'_yyyyMMdd_HHmmss");
		return dateFormat.format(date) + ".jpg";
	}

	// The camera may outlive this screen: the file it writes to is kept for its result.
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putSerializable("photo_file", mCurrentPhotoFile);
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		// Restores the camera target after recreation, so the PHOTOHRAPH result can still find the
		// file.
		mCurrentPhotoFile = (File) savedInstanceState.getSerializable("photo_file");
	}

	@Override
	public void onErrorResponse(VolleyError error) {
		showProgressBar(false);
		mLoadingBar.cancel();
	}

	@Override
	public void onResponse(NetWorkFeedBean response) {
		showProgressBar(false);
		mLoadingBar.cancel();
		// Only a reply that passes checkNetResult closes the screen; otherwise the user stays here
		// with the draft.
		if(response != null && response.checkNetResult(this)) {
			Bundle bundle = new Bundle();
			// The caller reads the new feed under the key "feed_bean".
			bundle.putSerializable("feed_bean", response.getData());
			intent.putExtras(bundle);
			setResult(RESULT_OK, intent);
			finish();
		}
	}
	
	private TextWatcher watcher = new TextWatcher() {

		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
			// Counts trimmed characters, matching the trimming publishArticle applies before
			// sending.
			String content = s.toString();
			content=content.trim();
			changeLimitTxt(content.length());
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {

		}

		@Override
		public void afterTextChanged(Editable s) {

		}
	};
	
	@Override
	public void finish() {
		super.finish();
		// Dismisses the loading bar when the screen closes by any path, including back.
		mLoadingBar.cancel();
	}

	/**
	 * Compresses to JPEG at quality 80 in memory, then copies the bytes one at a time to filepath.
	 * Returns true only if the write and both closes succeed.
	 */
	public static boolean saveBtimapToFile(Bitmap bitmap, String filepath)
	{
		boolean result = false;
		BufferedOutputStream bos = null;
		BufferedInputStream bis = null;
		try
		{

			bos = new BufferedOutputStream(new FileOutputStream(filepath));// 指定保存路径

			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			bitmap.compress(Bitmap.CompressFormat.JPEG, 80, baos);

			bis = new BufferedInputStream(
					new ByteArrayInputStream(baos.toByteArray()));

			int data = -1;
			while ((data = bis.read()) != -1)
			{
				bos.write(data);
			}
			result = true;
		}
		catch (Exception e)
		{
			result = false;
		}
		finally
		{
			try
			{
				bos.close();
				bis.close();
			}
			catch (Exception ignore)
			{
				// a failed close counts as a failed save
				result = false;
			}
		}
		return result;

	}

}
