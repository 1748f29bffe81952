/*
 * Turns capture requests posted on the default EventBus into bitmaps and opens CaptureEditActivity
 * on them. The constructor registers the instance, and onEvtCapture runs on the main thread and
 * branches on the event type. Types 0 and 1 copy the window's decor-view drawing cache without the
 * status area and the bottom toolbar, and type 0 then cuts out the event's crop rect. Type 2
 * records the current SunView as a Picture and draws it into a new bitmap. The result is passed
 * through the static sharedBitmap rather than the Intent; unregister must be called to stop
 * delivery, and openCapturePicActivity starts the selection screen with a locked orientation.
 */
package com.quatatec.browser.activity.capture;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Picture;
import android.graphics.Rect;
import android.os.Build;
import android.view.Surface;
import android.view.View;
import android.widget.Toast;

import com.quatatec.browser.R;
import com.quatatec.browser.activity.MainActivity;
import com.quatatec.eg.client.SunView;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class CaptureController {
	public static int captureWidth;
	public static int captureHeight;
	/**
	 * Last finger position while panning in CaptureScrollView.
	 */
	public static int lastTouchX;
	public static int lastTouchY;
	/**
	 * Hand-off to CaptureEditActivity: openEditActivity stores the bitmap here right before
	 * startActivity, so the pixels never travel in the Intent extras.
	 */
	public static Bitmap sharedBitmap;

	private MainActivity activity;

	public CaptureController(MainActivity activity) {
		this.activity = activity;
		// From here on, every CaptureEvent posted anywhere reaches this instance, and the bus
		// keeps a reference to it, and through it to the activity, until unregister is called.
		EventBus.getDefault().register(this);
	}

	/**
	 * MAIN delivery runs the handler on the UI thread, whatever thread posted the event; the
	 * drawing-cache reads and startActivity calls below rely on that.
	 */
	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onEvtCapture(CaptureEvent e) {
		int type = e.getType();
		Rect windowRect = e.getWindowRect();

		// 0：截取屏幕并按选区裁剪
		if (type == 0) {

			try {
				Bitmap bmp = this.captureScreen(windowRect.top, windowRect.left,
						windowRect.right);
				// The crop rect is applied to the trimmed screenshot, whose row 0 is the first row
				// under the status area. It must lie inside that bitmap, or createBitmap throws
				// IllegalArgumentException, which only the OutOfMemoryError catch here does not
				// cover.
				Rect cropRect = e.getCropRect();
					Bitmap bitmap = Bitmap.createBitmap(bmp, cropRect.left,
							cropRect.top, cropRect.width(), cropRect.height(),
							null, true);
					// The full-screen copy is freed as soon as the selected region has been copied
					// out of it.
					bmp.recycle();
					this.openEditActivity(bitmap, true);
			} catch (OutOfMemoryError e2) {
				// 内存不足，不处理、
				e2.printStackTrace();
			}

		// 1：截取整个屏幕
		} else if (type == 1) {
			try {
				Bitmap bmp = this.captureScreen(windowRect.top, windowRect.left,
						windowRect.right);
				this.openEditActivity(bmp, false);
			} catch (OutOfMemoryError e2) {
				// 内存不足，不处理、
				e2.printStackTrace();
			}

		// 2：截取整个网页
		} else if (type == 2) {

			SunView sv = null;
			if (activity != null
					&& activity.getDesk() != null) {
				// Type 2 needs both a desk and a current SunView; if either is missing, sv stays
				// null and the event is dropped.
				sv = activity.getDesk().getCurrentSunView();
			}

			// Only a SunView reporting type 1 is rendered. When captureSunView returns null for an
			// empty or too-large picture, no editor opens.
			if (sv != null && sv.getSunViewType() == 1) {
				Bitmap bmp = this.captureSunView(sv);

				if (bmp != null) {
					this.openEditActivity(bmp, true);
				}
			}
		}
	}

	public void unregister() {
		EventBus.getDefault().unregister(this);
	}

	/**
	 * Accepts null and already-recycled bitmaps, so callers need no checks of their own.
	 */
	public static void recycleBitmap(Bitmap bmp) {
		if (bmp != null) {
			if (!bmp.isRecycled()) {
				bmp.recycle();
			}
		}
	}

	public void openCapturePicActivity() {
		Rect mRc = new Rect();
		activity.getWindow().getDecorView()
				.getWindowVisibleDisplayFrame(mRc);
		Intent intent = new Intent(activity,
				CapturePicActivity.class);
		// REORDER_TO_FRONT together with SINGLE_TOP brings an existing CapturePicActivity forward
		// instead of stacking a second one.
		intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT
				| Intent.FLAG_ACTIVITY_SINGLE_TOP);
		int orientation = this.getCaptureOrientation(activity);
		intent.putExtra("Orientation", orientation);
		// The visible display frame is sent as "rc", so the picker gets the area below the status
		// bar.
		intent.putExtra("rc", mRc);

		activity.startActivity(intent);
	}

	/**
	 * 根据屏幕方向获取截图页面的方向
	 */
	public int getCaptureOrientation(Activity activity) {
		// The result fixes the picker to the way the device is held now, so the picker cannot
		// rotate while a region is being chosen.
		int ret = 0;
		switch (activity.getResources().getConfiguration().orientation) {
		case Configuration.ORIENTATION_LANDSCAPE:
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO) {
				ret = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
				int rotation = activity.getWindowManager().getDefaultDisplay()
						.getRotation();

				// In landscape, ROTATION_0 or ROTATION_90 gives LANDSCAPE and ROTATION_180 or
				// ROTATION_270 gives REVERSE_LANDSCAPE; any other value keeps the LANDSCAPE set
				// above.
				switch (rotation) {
				case Surface.ROTATION_0:
				case Surface.ROTATION_90:
					ret = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
					break;
				case Surface.ROTATION_180:
				case Surface.ROTATION_270:
					ret = ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE;
					break;
				}
			} else {
				ret = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
			}
			break;
		case Configuration.ORIENTATION_PORTRAIT:
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO) {
				ret = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
				int rotation = activity.getWindowManager().getDefaultDisplay()
						.getRotation();

				// Portrait pairs the rotations differently: ROTATION_0 or ROTATION_270 gives
				// PORTRAIT, and ROTATION_90 or ROTATION_180 gives REVERSE_PORTRAIT.
				switch (rotation) {
				case Surface.ROTATION_0:
				case Surface.ROTATION_270:
					ret = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
					break;
				case Surface.ROTATION_90:
				case Surface.ROTATION_180:
					ret = ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT;
					break;
				}
			} else {
				ret = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
			}
			break;
		// Undefined or square configurations fall back to PORTRAIT.
		default:
			ret = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
			break;
		}
		return ret;
	}

	/**
	 * Returns a new bitmap that is the full display width wide and the display height minus the
	 * status area and toolbar tall. For a 1080x1920 display with outRect.top 72 and a 144px
	 * toolbar, that is 1080x1704, taken from row 72 of the drawing cache.
	 */
	private Bitmap captureScreen(int top, int left, int right) {
		View view = activity.getWindow().getDecorView();
		view.setDrawingCacheEnabled(true);
		// The drawing cache must be enabled and built before getDrawingCache returns the rendered
		// window.
		view.buildDrawingCache();
		// 获取当前Activity的截屏
		Bitmap bmp = view.getDrawingCache();

		int width = activity.getWindowManager()
				.getDefaultDisplay().getWidth();
		int height = activity.getWindowManager()
				.getDefaultDisplay().getHeight();
		// 获取可显示范围的矩形
		Rect outRect = new Rect();
		// outRect.top is the height of the status area above the visible frame, and it becomes the
		// first row copied.
		activity.getWindow().getDecorView().getWindowVisibleDisplayFrame(outRect);
		// 去掉上侧的栏：高度为outRect.top
		int heightT = outRect.top;
		// 去掉底部工具栏
		int heightB = activity.bottomToolbar.getHeight();
		// 裁剪截图图片
		Bitmap bitmap = Bitmap.createBitmap(bmp, 0, heightT, width, height
				- heightT - heightB);

		// 移除显示，回收
		view.destroyDrawingCache();
		// The cache bitmap is freed once the trimmed copy exists, so the copy is the only bitmap
		// handed back.
		if (bmp != null) {
			if (!bmp.isRecycled()) {
				bmp.recycle();
			}
		}
		return bitmap;
	}

	/**
	 * 截图当前SunView
	 */
	private Bitmap captureSunView(SunView sv) {
		if (sv == null) {
			return null;
		}

		// capturePicture records the whole page rather than only the visible part, so the picture
		// can be far taller than the screen.
		Picture pic = sv.capturePicture();

		if (pic == null) {
			return null;
		}

		int width = pic.getWidth();
		int height = pic.getHeight();

		// An empty picture yields null; createBitmap would reject a zero size anyway.
		if (width <= 0 || height <= 0) {
			return null;
		}

		Bitmap bmp = null;
		try {
			// ARGB_8888 takes 4 bytes per pixel, so a 1080x20000 page needs about 86 MB. An
			// OutOfMemoryError is therefore caught here and turned into a toast and a null result.
			bmp = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
			Canvas c = new Canvas(bmp);
			pic.draw(c);
		} catch (OutOfMemoryError e) {

			Toast.makeText(activity, R.string.too_large_capture_pic,
					Toast.LENGTH_SHORT).show();
			bmp = null;
		} catch (Exception e) {
			bmp = null;
			e.printStackTrace();
		}

		return bmp;
	}

	private void openEditActivity(Bitmap bmp, boolean isWhole) {
		// Without an activity, nothing is started and sharedBitmap is left as it was.
		if (activity == null) {
			return;
		}
		Rect mRc = new Rect();
		activity.getWindow().getDecorView()
				.getWindowVisibleDisplayFrame(mRc);
		Intent intent = new Intent(activity, CaptureEditActivity.class);
		// "Whole" is set when the bitmap reaches the visible frame's bottom or right edge. With a
		// frame of (0,72,1080,1920), a 1080x1704 screen capture qualifies by its width, while a
		// 600x600 crop does not.
		if (bmp.getHeight() >= mRc.bottom || bmp.getWidth() >= mRc.right) {
			intent.putExtra("Whole", true);
		}
		// TopHeight carries the status-area height, taken from the frame's top, to the editor.
		intent.putExtra("TopHeight", mRc.top);

		// Set before startActivity, so the field already holds the new bitmap when the editor
		// starts.
		CaptureController.sharedBitmap = bmp;

		activity.startActivity(intent);
	}
}
