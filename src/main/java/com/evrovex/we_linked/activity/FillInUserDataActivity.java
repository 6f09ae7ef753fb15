/*
 * Lets the signed-in user fill in or edit a profile (avatar, name, company, job and city) and
 * sends it to the server as one multipart POST. onCreate reads the stored account and prefills the
 * form. initCityData loads provinces and cities from the local database into the arrays used by a
 * two-level wheel picker. An avatar comes from the camera or the gallery, goes to
 * ClipBitmapActivity with a rotation in degrees, and comes back as a cropped file that is decoded
 * into photo. Saving validates the fields, builds the request and queues it. On success the
 * returned user is stored and HomeActivity opens. jobCode, code, photo, headerUrl and
 * mCurrentPhotoFile carry state between these steps, and the camera file path is kept across
 * recreation.
 */
package com.evrovex.we_linked.activity;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;
import com.evrovex.we_linked.R;
import com.evrovex.we_linked.data.DBBaseBean;
import com.evrovex.we_linked.data.UserInfo;
import com.evrovex.we_linked.dialog.ButtomAlert;
import com.evrovex.we_linked.dialog.LoadingBar;
import com.evrovex.we_linked.mode.MultipartRequest;
import com.evrovex.we_linked.mode.RequestManager;
import com.evrovex.we_linked.mode.images.ImageCacheManager;
import com.evrovex.we_linked.network.response.NetWorkUserInfo;
import com.evrovex.we_linked.utils.AppInfoConstant;
import com.evrovex.we_linked.utils.ImageUtil;
import com.evrovex.we_linked.utils.MyInputStreamBody;
import com.evrovex.we_linked.utils.ReadLoaclDbFile;
import com.evrovex.we_linked.utils.WeLinkedAccountManager;
import com.evrovex.we_linked.wheel.BasePicker;
import com.evrovex.we_linked.wheel.WheelUtils;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.nio.charset.Charset;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.StringBody;

/**
 * Serves as its own click listener and as the Volley success and error listener for the save
 * request, so all callbacks share the fields set while editing.
 */
public class FillInUserDataActivity extends Activity implements
		View.OnClickListener, Response.Listener<NetWorkUserInfo>,
		Response.ErrorListener {

	/** 用户信息对象 */
	private UserInfo userInfo;
	/**
	 * Created on the first valid save and then reused; the response callbacks cancel it, and they
	 * only run for a request queued after it exists.
	 */
	private LoadingBar bar; // 加载动画对象

	/** 职位名称 */
	private TextView edit_position_name;
	/** 所在城市 */
	private TextView edit_location_name;
	/** 用户名字 */
	private EditText edit_user_name;
	/** 服务器拿到的用户头像 */
	private String headerUrl;
	/**
	 * Job code sent as "job". It comes from the account or from the job list's result, and saving
	 * is refused while it is empty.
	 */
	private String jobCode;
	/**
	 * City code sent as "city". It is set from the account and then by the wheel picker, which
	 * falls back to the province code when the province has no cities.
	 */
	private String code;
	/** 公司名称 */
	private EditText edit_company_name;
	/** 图片控件 */
	private ImageView edit_user_photo;
	/** 裁剪得到的图片 */
	private Bitmap photo;
	/** 地区数据 */
	private HashMap<Integer, String[]> citys;
	/** 所有数据 */
	private HashMap<Integer, List<DBBaseBean>> city_all;
	/** 省 */
	private List<DBBaseBean> province_list;
	/** 市 */
	private List<DBBaseBean> city_list;
	/** 省份名称 */
	private String[] provinces;
	/**
	 * Wheel positions last chosen; initCityData moves them to the account's city when it finds it,
	 * and the picker opens at them.
	 */
	private int provinceIndex = 0;
	private int cityIndex = 0;

	/**
	 * 请求码
	 */
	public static final int PHOTOHRAPH = 1;// 拍照
	/**
	 * Gallery picks return under PHOTOZOOM and the crop screen under PHOTORESOULT. The job list
	 * uses the literal 11, which must stay distinct from these codes.
	 */
	public static final int PHOTOZOOM = 2; // 从相册选择
	public static final int PHOTORESOULT = 3;// 结果
	public static final String IMAGE_UNSPECIFIED = "image/*";// 类型
	/**
	 * Indexes of the two entries in the photo_select_action array as passed back by the bottom
	 * alert: the first takes a photo, the second opens the gallery.
	 */
	private static final int MMAlertSelect1 = 0;// 选项1
	private static final int MMAlertSelect2 = 1;// 选项2
	/** 拍照用的文件 */
	private File mCurrentPhotoFile;
	/**
	 * Bundle key for the camera file path, which the camera's result does not carry back.
	 */
	private static final String PHOTO_PATH_TAG = "path_tag";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// The activity may be recreated while the camera runs; restoring the path lets the
		// PHOTOHRAPH result still find the photo.
		if (savedInstanceState != null) {
			String path = savedInstanceState.getString(PHOTO_PATH_TAG);
			if (path != null) {
				mCurrentPhotoFile = new File(path);
			}
		}

		setContentView(R.layout.activity_fillinuserdata);

		// Must be read before initView and initCityData, which both prefill from the account.
		userInfo = WeLinkedAccountManager.getInstace().getAccount();

		initBoldText();
		initView();
		// Runs after initView so that the location field exists and code is already set, letting
		// the matching city be shown.
		initCityData();

	}

	private void initBoldText() {
		((TextView) findViewById(R.id.user_name)).getPaint().setFakeBoldText(
				true);
		((TextView) findViewById(R.id.company_name)).getPaint()
				.setFakeBoldText(true);
		((TextView) findViewById(R.id.position_name)).getPaint()
				.setFakeBoldText(true);
		((TextView) findViewById(R.id.location_name)).getPaint()
				.setFakeBoldText(true);
		((TextView) findViewById(R.id.user_photo_name)).getPaint()
				.setFakeBoldText(true);
		((TextView) findViewById(R.id.bar_title)).setText(getString(R.string.base_info));
	}

	/**
	 * Binds the views and listeners, styles the save button and prefills from userInfo. With no
	 * account the fields stay empty, and validation asks for each one.
	 */
	private void initView() {
		edit_position_name = (TextView) findViewById(R.id.edit_position_name);
		edit_location_name = (TextView) findViewById(R.id.edit_location_name);
		edit_user_name = (EditText) findViewById(R.id.edit_user_name);
		edit_company_name = (EditText) findViewById(R.id.edit_company_name);
		Button saveButton = ((Button) findViewById(R.id.addButton));
		edit_user_photo = (ImageView) findViewById(R.id.edit_user_photo);
		edit_user_photo.setOnClickListener(this);
		findViewById(R.id.position_click).setOnClickListener(this);
		findViewById(R.id.location_click).setOnClickListener(this);
		findViewById(R.id.backButton).setOnClickListener(this);
		saveButton.setVisibility(View.VISIBLE);
		saveButton.setText(getString(R.string.save));
		saveButton.setOnClickListener(this);
		saveButton.setBackgroundColor(getResources().getColor(
				R.color.transparent));
		saveButton.setTextColor(getResources().getColor(R.color.blue));
		// 10 dp in pixels; the right padding is 1.5 times that, so at density 1.0 it is 10 px on
		// three sides and 15 px on the right.
		int dip10 = ImageUtil.dip2px(this, 10);
		saveButton.setPadding(dip10, dip10, (int) (dip10 * 1.5), dip10);
		saveButton.getPaint().setFakeBoldText(true);

		if (userInfo != null) {
			headerUrl = userInfo.getAvatar();
			ImageLoader.ImageListener listener = ImageLoader.getImageListener(
					edit_user_photo, R.drawable.icon_user_dufalt,
					R.drawable.icon_user_dufalt);
			// An exception while starting the avatar load is swallowed, leaving the default icon
			// in place.
			try {
				ImageCacheManager.getInstance().getImageLoader()
						.get(headerUrl, listener);

			} catch (Exception e) {

			}

			edit_user_name.setText(userInfo.getWeiboName());
			edit_company_name.setText(userInfo.getCompany());
			jobCode = userInfo.getJobCode();
			// Shows the display name looked up for the job code in the local job table; the code
			// itself stays in jobCode for sending.
			edit_position_name.setText(ReadLoaclDbFile.getFullName(this,
					ReadLoaclDbFile.JOB_CODE, userInfo.getJobCode(), "name"));
			code = userInfo.getCity();
		}
	}

	/**
	 * Validates the form and, when it passes, submits the whole profile. Checks run in order and
	 * only the first missing item is reported, e.g. an empty name and an empty company show only
	 * the name toast.
	 */
	private void loadUserPhoto() {
		InputStream is = null;

		// An avatar is required: either a newly cropped bitmap or the existing server URL.
		if (photo == null && TextUtils.isEmpty(headerUrl)) {
			Toast.makeText(this, "请选择头像", Toast.LENGTH_LONG).show();
		} else if (TextUtils.isEmpty(edit_user_name.getText().toString())) {
			Toast.makeText(this, "请填写真实姓名", Toast.LENGTH_LONG).show();
		} else if (TextUtils.isEmpty(edit_company_name.getText().toString())) {
			Toast.makeText(this, "请填写公司名称", Toast.LENGTH_LONG).show();
		} else if (TextUtils.isEmpty(jobCode)) {
			Toast.makeText(this, "请选择职位", Toast.LENGTH_LONG).show();
		} else if (TextUtils.isEmpty(code)) {
			Toast.makeText(this, "请选择城市", Toast.LENGTH_LONG).show();
		} else {
			if (bar == null)
				bar = new LoadingBar(FillInUserDataActivity.this, "正在保存");

			// A cropped bitmap takes precedence: it is streamed as the "image" part, otherwise the
			// current URL is sent as "headerUrl".
			if (photo != null)
				is = ImageUtil.bitmapToStream(photo);

			MultipartEntity entity = new MultipartEntity();
			try {
				if (is != null) {
					MyInputStreamBody isb = new MyInputStreamBody(is, "userphoto");
					try {
						// available() serves as the body length; if it throws, no length is set
						// and the part is still added.
						isb.setLength(is.available());
					} catch (IOException e) {
						e.printStackTrace();
					}
					entity.addPart("image", isb);
				} else {
					entity.addPart("headerUrl", new StringBody(headerUrl,
							Charset.forName("UTF-8")));
				}
				// The text parts are encoded as UTF-8 so that non-ASCII names and companies reach
				// the server intact.
				entity.addPart("userId", new StringBody(WeLinkedAccountManager
						.getInstace().getAccount().getUserId(), Charset
						.forName("UTF-8")));
				entity.addPart("os",
						new StringBody("android", Charset.forName("UTF-8")));
				entity.addPart("token", new StringBody(WeLinkedAccountManager
						.getInstace().getAccount().getToken(), Charset
						.forName("UTF-8")));
				entity.addPart("name", new StringBody(edit_user_name.getText().toString(),
						Charset.forName("UTF-8")));
				entity.addPart("company",
						new StringBody(edit_company_name.getText().toString(),
								Charset.forName("UTF-8")));
				entity.addPart("job",
						new StringBody(jobCode, Charset.forName("UTF-8")));
				entity.addPart("city",
						new StringBody(code, Charset.forName("UTF-8")));
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
			// POSTs to the save endpoint and parses the reply into NetWorkUserInfo, with this
			// activity handling both success and failure.
			MultipartRequest<NetWorkUserInfo> request = new MultipartRequest<NetWorkUserInfo>(
					Request.Method.POST, AppInfoConstant.SAVE_INF0,
					NetWorkUserInfo.class, this, this, entity);
			bar.setRequest(request);
			RequestManager.getRequestQueue().add(request);
			bar.show();
		}
	}

	/** 初始化地区数据 */
	private void initCityData() {
		// Builds the data once; later calls, such as each tap on the location row, do nothing
		// because province_list is already set. Provinces are the children of the root code
		// "00000". For province i, citys gets the city names for the wheel and city_all the city
		// beans. A province with no cities gets no key in either map, which the picker callback
		// checks.
		if (province_list == null) {

			province_list = ReadLoaclDbFile.getBaseData(this,
					ReadLoaclDbFile.CITY_CODE, "00000");
			if (province_list != null && province_list.size() > 0) {
				provinces = new String[province_list.size()];
				citys = new HashMap<Integer, String[]>();
				city_all = new HashMap<Integer, List<DBBaseBean>>();
				for (int i = 0; i < province_list.size(); ++i) {
					DBBaseBean parentBean = province_list.get(i);
					provinces[i] = parentBean.getName();

					city_list = ReadLoaclDbFile.getBaseData(this,
							ReadLoaclDbFile.CITY_CODE, parentBean.getCode());
					if (city_list != null && city_list.size() > 0) {
						String[] childs = new String[city_list.size()];

						for (int j = 0; j < city_list.size(); ++j) {
							childs[j] = city_list.get(j).getName();

							// The city matching the saved code sets the wheel's start and the
							// shown text; e.g. a match at province 3, city 2 gives provinceIndex
							// 3, cityIndex 2 and the province name followed by the city name.
							if (code != null
									&& city_list.get(j).getCode().equals(code)) {
								provinceIndex = i;
								cityIndex = j;
								edit_location_name.setText(parentBean.getName()
										+ childs[j]);
							}
						}

						city_all.put(i, city_list);
						citys.put(i, childs);
					}
				}
			}

		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.position_click:
			// Opens the job list with the current code; its answer arrives with request code 11
			// and carries "code" and "name" extras.
			Intent i = new Intent(this, SelectParentListActivity.class);
			i.putExtra("table_name", ReadLoaclDbFile.JOB_CODE);
			i.putExtra("code", jobCode);
			startActivityForResult(i, 11);
			break;
		case R.id.addButton:// 保存数据
			loadUserPhoto();

			break;
		case R.id.location_click:// 选择地区
			// Makes sure the data exists before the wheel is shown; this does nothing once it has
			// loaded.
			initCityData();
			WheelUtils.showBasePickerDialog(this,
					new BasePicker.OnPickerChangedListener() {

						@Override
						public void onChangedIndex(BasePicker picker,
								int main_index, int minor_index) {
							provinceIndex = main_index;
							cityIndex = minor_index;
							// A province without cities is picked as it is.
							DBBaseBean city = city_all.containsKey(main_index) ? city_all
									.get(main_index).get(minor_index) : null;
							edit_location_name.setText(province_list.get(
									main_index).getName()
									+ (city != null ? city.getName() : ""));

							// The code kept here is what saving sends, while the text joins the
							// province and city names with no separator.
							code = (city != null ? city : province_list.get(main_index))
									.getCode();

						}

						@Override
						public void onChangedData(BasePicker picker,
								String main_data, String minor_data) {
						}
					}, provinces, citys, "选择城市", provinceIndex, cityIndex);
			break;
		case R.id.edit_user_photo:
			showShareDialog();
			break;
		case R.id.backButton:
			finish();
			break;
		default:
			break;
		}
	}

	/*
	 * requestcode:请求码
	 * 
	 * resultcode 结果码
	 * 
	 * data 返回的intent
	 * 
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A result without an intent is ignored, except a photo the camera took, which comes
		// without one. A cancelled camera is ignored too.
		if (data == null && (requestCode != PHOTOHRAPH || resultCode != RESULT_OK))
			return;
		// Job list result: keeps the code for sending and shows the returned name.
		if (requestCode == 11) {
			jobCode = data.getStringExtra("code");
			String name = data.getStringExtra("name");
			edit_position_name.setText(name);
		}

		switch (requestCode) {
		// The camera wrote to mCurrentPhotoFile. Its EXIF orientation becomes a rotation for the
		// crop screen, e.g. ORIENTATION_ROTATE_90 gives 90, and unreadable EXIF leaves 0.
		case PHOTOHRAPH:
			Intent intent = new Intent();

			int degree = 0;

			try {
				ExifInterface mExif = new ExifInterface(
						mCurrentPhotoFile.getAbsolutePath());
				int orientation;
				orientation = mExif.getAttributeInt(
						ExifInterface.TAG_ORIENTATION,
						ExifInterface.ORIENTATION_NORMAL);
				switch (orientation) {
				case ExifInterface.ORIENTATION_ROTATE_270:
					degree = 270;
					break;
				case ExifInterface.ORIENTATION_ROTATE_180:
					degree = 180;
					break;
				case ExifInterface.ORIENTATION_ROTATE_90:
					degree = 90;
					break;
				}
			} catch (IOException e) {
				e.printStackTrace();
			}

			intent.setClass(this, ClipBitmapActivity.class);
			intent.putExtra("path_img", mCurrentPhotoFile.getAbsolutePath());
			intent.putExtra("degree", degree);
			// The cropped result comes back under PHOTORESOULT.
			startActivityForResult(intent, PHOTORESOULT);
			break;
		case PHOTOZOOM:
			Uri uri = data.getData();
			// A URI with an authority is resolved through the media store to a file path and a
			// stored orientation. One without an authority is used as a plain file path and gets
			// no degree extra.
			if (!TextUtils.isEmpty(uri.getAuthority())) {
				Cursor cursor = getContentResolver().query(uri,
						new String[] { MediaStore.Images.ImageColumns.DATA,
								MediaStore.Images.ImageColumns.ORIENTATION },
						null, null, null);
				if (null == cursor) {
					Toast.makeText(this, "图片没找到", Toast.LENGTH_SHORT).show();
					return;
				}
				// Only the first row is read, and the cursor is closed before the crop screen
				// starts.
				cursor.moveToFirst();

				String imgPath = cursor.getString(cursor
						.getColumnIndex(MediaStore.Images.ImageColumns.DATA));
				String orientationText = cursor
						.getString(cursor
								.getColumnIndex(MediaStore.Images.ImageColumns.ORIENTATION));

				cursor.close();

				Intent intent2 = new Intent(this, ClipBitmapActivity.class);
				intent2.putExtra("path_img", imgPath);

				int degree_back = 0;
				try {
					// Orientation text such as "90" becomes 90; null or non-numeric text keeps 0.
					degree_back = Integer.valueOf(orientationText);
				} catch (Exception e) {
				}

				intent2.putExtra("degree", degree_back);

				startActivityForResult(intent2, PHOTORESOULT);
			} else {
				Intent intent2 = new Intent(this, ClipBitmapActivity.class);
				intent2.putExtra("path_img", uri.getPath());
				startActivityForResult(intent2, PHOTORESOULT);
			}
			break;
		case PHOTORESOULT:
			if (data != null) {
				String imagePath = data.getStringExtra("imagePath");
				if (!TextUtils.isEmpty(imagePath)) {
					try {
						// The crop screen returns a file path in "imagePath". Decoding replaces
						// any earlier photo, and an out-of-memory failure keeps the previous
						// bitmap and image.
						photo = BitmapFactory.decodeFile(imagePath);
						edit_user_photo.setImageBitmap(photo);
					} catch (OutOfMemoryError e) {
					}
				}
			}
			break;
		default:
			break;
		}
	}

	/**
	 * Shows a bottom menu built from photo_select_action; the chosen index selects camera or
	 * gallery.
	 */
	private void showShareDialog() {
		ButtomAlert.showAlert(this, getString(R.string.photo_select),
				getResources().getStringArray(R.array.photo_select_action),
				null, new ButtomAlert.OnAlertSelectId() {

					@Override
					public void onClick(int whichButton) {
						switch (whichButton) {
						case MMAlertSelect1:
							doTakePhoto();
							break;
						case MMAlertSelect2:
							startGetBitmap();
							break;
						}
					}
				});
	}

	/**
	 * Opens a picker over external storage images; the chosen URI returns under PHOTOZOOM.
	 */
	public void startGetBitmap() {
		Intent intent = new Intent(Intent.ACTION_PICK, null);
		intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
				IMAGE_UNSPECIFIED);
		startActivityForResult(intent, PHOTOZOOM);
	}

	/**
	 * 调用相机拍照
	 * */
	private void doTakePhoto() {

		// The file is stored in the field before the camera starts, because onActivityResult and
		// onSaveInstanceState read it. A missing directory and a missing camera app both show the
		// same toast.
		try {
			// 在 Environment.DIRECTORY_DCIM 下创建拍照用的文件
			mCurrentPhotoFile = generateCameraTempFile();

			if (mCurrentPhotoFile == null) {
				Toast.makeText(this, R.string.photoPickerNotFoundText,
						Toast.LENGTH_LONG).show();
			} else {
				Intent intent = getTakePickIntent(mCurrentPhotoFile);
				startActivityForResult(intent, PHOTOHRAPH);
			}
		} catch (ActivityNotFoundException e) {
			Toast.makeText(this, R.string.photoPickerNotFoundText,
					Toast.LENGTH_LONG).show();
		}
	}

	/**
	 * 生成拍照的 Intent，照片保存到指定的文件
	 * */
	public static Intent getTakePickIntent(File f) {
		// The camera is told to write its output into the given file; its result intent may then
		// be null, which onActivityResult accepts for this request code.
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(f));
		return intent;
	}

	/**
	 * 生成一个临时文件 该文件用于拍摄图片用
	 * */
	public File generateCameraTempFile() {
		// Photos go in the public DCIM directory, which is created if absent; null is returned
		// when it cannot be created.
		File location = Environment
				.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM);

		if (!location.exists()) {
			if (!location.mkdirs()) {
				return null;
			}
		}

		return new File(location.getPath() + File.separator
				+ getPhotoFileName());
	}

	/**
	 * Names follow IMG_, then date digits, an underscore, time digits and ".jpg". Two photos taken
	 * within the same second get the same name.
	 */
	private String getPhotoFileName() {
		Date date = new Date(System.currentTimeMillis());
		SimpleDateFormat dateFormat = new SimpleDateFormat(
				"'IMG'_yyyyMMdd_HHmmss");
		return dateFormat.format(date) + ".jpg";
	}

	/** 当前的屏幕变化要保存当前的文件的路径 给下次使用 */
	@Override
	public void onSaveInstanceState(Bundle savedInstanceState) {
		super.onSaveInstanceState(savedInstanceState);
		// Only the pending camera file path is saved here, and nothing is saved when no photo has
		// been started.
		if (mCurrentPhotoFile != null) {
			String path = mCurrentPhotoFile.getAbsolutePath();
			savedInstanceState.putString(PHOTO_PATH_TAG, path);
		}
	}

	@Override
	public void onErrorResponse(VolleyError error) {
		// On a network failure the loading bar is hidden and the form stays as filled, so the user
		// can save again.
		bar.cancel();
		Toast.makeText(this, getString(R.string.network_error),
				Toast.LENGTH_LONG).show();
	}

	@Override
	public void onResponse(NetWorkUserInfo response) {
		bar.cancel();
		// A null response, or one that fails checkNetResult, ends here and leaves the form open.
		if (response == null || !response.checkNetResult(this))
			return;
		// The returned user replaces the stored account before the home screen opens. Finishing
		// afterwards means Back does not return to this form.
		WeLinkedAccountManager.getInstace().addAccount(response.getData());
		Intent i = new Intent(this, HomeActivity.class);
		startActivity(i);
		finish();

	}
}
