/*
 * Process-wide application object: onCreate publishes the instance through a static field, then
 * initializes the request queue, the local database reader, the image cache and Frontia in that
 * order. It also holds app-wide state that screens share: a download-cancel flag, a GlobalNotifi
 * reference and a device id that is read lazily.
 */
package com.evrovex.we_linked;

import android.app.Application;
import android.graphics.Bitmap;
import android.telephony.TelephonyManager;

import com.baidu.frontia.FrontiaApplication;
import com.evrovex.we_linked.data.GlobalNotifi;
import com.evrovex.we_linked.mode.RequestManager;
import com.evrovex.we_linked.mode.images.ImageCacheManager;
import com.evrovex.we_linked.utils.ReadLoaclDbFile;

public class MainApplication extends Application {
	private static MainApplication MYAPP;	

	/**
	 * 10 MiB, that is 1024 * 1024 * 10 = 10,485,760 bytes, passed as the disk cache size.
	 */
	private static int DISK_IMAGECACHE_SIZE = 1024 * 1024 * 10;
	private static Bitmap.CompressFormat DISK_IMAGECACHE_COMPRESS_FORMAT = Bitmap.CompressFormat.PNG;
	private static int DISK_IMAGECACHE_QUALITY = 100; // PNG is lossless so
														// quality
														// is ignored but must
														// be
														// provided

	private String IMEI;
	private boolean isCancelDownload = false;
	
	private GlobalNotifi mGlobalNotifi;

	public boolean isCancelDownload() {
		return isCancelDownload;
	}

	public void setCancelDownload(boolean isCancelDownload) {
		this.isCancelDownload = isCancelDownload;
	}

	/**
	 * Returns null until onCreate has run.
	 */
	public static synchronized MainApplication getInstance() {
		return MYAPP;
	}
	
	public GlobalNotifi getmGlobalNotifi() {
		return mGlobalNotifi;
	}

	public void setmGlobalNotifi(GlobalNotifi mGlobalNotifi) {
		this.mGlobalNotifi = mGlobalNotifi;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		// Set before init so that code reached from the init calls can already use getInstance.
		MYAPP = this;

		init();
	}

	private void init() {
		RequestManager.init(this);
		ReadLoaclDbFile.init(this);
		createImageCache();
		FrontiaApplication.initFrontiaApplication(this);
	}

	private void createImageCache() {
		ImageCacheManager.getInstance().init(this, this.getPackageCodePath(),
				DISK_IMAGECACHE_SIZE, DISK_IMAGECACHE_COMPRESS_FORMAT,
				DISK_IMAGECACHE_QUALITY, ImageCacheManager.CacheType.MEMORY);
	}

	public String getImei() {
		// Queried only on the first call and cached, so later calls return the stored value.
		if (IMEI == null) {
			TelephonyManager tm = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);
			IMEI = tm.getDeviceId();
		}
		return IMEI;
	}
}
