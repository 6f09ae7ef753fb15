package com.evrovex.we_linked.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

import com.evrovex.we_linked.R;
import com.evrovex.we_linked.ui.ClipView;
import com.evrovex.we_linked.utils.ImageUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Crops a picture to the square shown by ClipView. In: "path_img" (file path) and "degree" (the
 * rotation to apply, default 0). The picture can be dragged and pinched; OK writes the square to a
 * JPEG file and returns its path as "imagePath" with RESULT_OK.
 */
public class ClipBitmapActivity extends BaseActivity implements View.OnTouchListener {

	private static final int NONE = 0;
	private static final int DRAG = 1;
	private static final int ZOOM = 2;

	private ImageView imageView;
	private Bitmap bitmap;
	private Matrix matrix = new Matrix();
	private Matrix savedMatrix = new Matrix();
	private int mode = NONE;
	private PointF start = new PointF();
	private PointF mid = new PointF();
	private float oldDist = 1f;

	@Override
	public void initView() {
		setContentView(R.layout.activity_clipbatmap);
		imageView = (ImageView) findViewById(R.id.imageView);
		imageView.setOnTouchListener(this);
		findViewById(R.id.cancel_btn).setOnClickListener(this);
		findViewById(R.id.ok_btn).setOnClickListener(this);
	}

	@Override
	public void initData() {
		String path = getIntent().getStringExtra("path_img");
		int degree = getIntent().getIntExtra("degree", 0);
		DisplayMetrics dm = getResources().getDisplayMetrics();
		bitmap = ImageUtil.decodeSampledBitmapFromResource(path, dm.widthPixels, dm.heightPixels);
		if (bitmap == null) {
			showTipsMsg("图片没找到");
			finish();
			return;
		}
		if (degree != 0) {
			Matrix m = new Matrix();
			m.postRotate(degree);
			bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), m, true);
		}
		imageView.setImageBitmap(bitmap);
		// The view has no size until it is laid out.
		imageView.post(new Runnable() {
			@Override
			public void run() {
				fitClipArea();
			}
		});
	}

	/**
	 * Scales the picture so that it just covers the crop square (as wide as the view) and centres
	 * it.
	 */
	private void fitClipArea() {
		int w = imageView.getWidth();
		int h = imageView.getHeight();
		float scale = Math.max((float) w / bitmap.getWidth(), (float) w / bitmap.getHeight());
		matrix.setScale(scale, scale);
		matrix.postTranslate((w - bitmap.getWidth() * scale) / 2, (h - bitmap.getHeight() * scale) / 2);
		imageView.setImageMatrix(matrix);
	}

	@Override
	public void handleClickEvent(View v) {
		switch (v.getId()) {
		case R.id.cancel_btn:
			finish();
			break;
		case R.id.ok_btn:
			saveClip();
			break;
		default:
			break;
		}
	}

	/**
	 * Draws the image view as it is on screen and cuts out the square inside ClipView's outline.
	 */
	private void saveClip() {
		int w = imageView.getWidth();
		int h = imageView.getHeight();
		Bitmap screen = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
		imageView.draw(new Canvas(screen));
		int side = w - ClipView.SX - ClipView.EX;
		Bitmap clip = Bitmap.createBitmap(screen, ClipView.SX, (h - side) / 2, side, side);
		screen.recycle();

		File file = new File(getCacheDir(), "clip_photo.jpg");
		FileOutputStream out = null;
		try {
			out = new FileOutputStream(file);
			clip.compress(Bitmap.CompressFormat.JPEG, 90, out);
		} catch (IOException e) {
			e.printStackTrace();
			showTipsMsg("图片保存失败");
			return;
		} finally {
			if (out != null) {
				try {
					out.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		Intent data = new Intent();
		data.putExtra("imagePath", file.getAbsolutePath());
		setResult(RESULT_OK, data);
		finish();
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		switch (event.getAction() & MotionEvent.ACTION_MASK) {
		case MotionEvent.ACTION_DOWN:
			savedMatrix.set(matrix);
			start.set(event.getX(), event.getY());
			mode = DRAG;
			break;
		case MotionEvent.ACTION_POINTER_DOWN:
			oldDist = spacing(event);
			if (oldDist > 10f) {
				savedMatrix.set(matrix);
				mid.set((event.getX(0) + event.getX(1)) / 2, (event.getY(0) + event.getY(1)) / 2);
				mode = ZOOM;
			}
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_POINTER_UP:
			mode = NONE;
			break;
		case MotionEvent.ACTION_MOVE:
			if (mode == DRAG) {
				matrix.set(savedMatrix);
				matrix.postTranslate(event.getX() - start.x, event.getY() - start.y);
			} else if (mode == ZOOM) {
				float newDist = spacing(event);
				if (newDist > 10f) {
					matrix.set(savedMatrix);
					float scale = newDist / oldDist;
					matrix.postScale(scale, scale, mid.x, mid.y);
				}
			}
			break;
		}
		imageView.setImageMatrix(matrix);
		return true;
	}

	private float spacing(MotionEvent event) {
		float x = event.getX(0) - event.getX(1);
		float y = event.getY(0) - event.getY(1);
		return (float) Math.sqrt(x * x + y * y);
	}
}
