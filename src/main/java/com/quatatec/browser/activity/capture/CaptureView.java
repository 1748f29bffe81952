/*
 * Shows a screenshot bitmap and lets the user draw over it with BaseTool objects. Touch events
 * drive the current tool through press, move and release, and on release the tool joins the
 * strokes list. onDraw paints the bitmap and then every tool's strokes inside a separate layer.
 * undo asks the last tool to undo and drops tools that have nothing left, while saveBitmap burns
 * the strokes into the bitmap and writes a PNG. setBitmap, setDrawing and setOnDrawedListener must
 * all be called before the user touches the view.
 */
package com.quatatec.browser.activity.capture;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Toast;

import com.quatatec.browser.R;
import com.quatatec.browser.activity.MainActivity;
import com.quatatec.browser.activity.capture.drawing.BaseTool;

import java.io.BufferedOutputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * 截图绘制的画布
 */
public class CaptureView extends View {

	/**
	 * Background image owned by this view; saveBitmap and release recycle it, after which it
	 * cannot be drawn.
	 */
	private Bitmap bitmap;

	private Canvas canvas;

	/**
	 * 当前绘制的笔迹
	 */
	private BaseTool currentStroke = null;
	/**
	 * 是否正在绘制
	 */
	private boolean drawing = false;
	/**
	 * 已经绘制的笔迹
	 */
	private List<BaseTool> strokes = new ArrayList<BaseTool>();

	/**
	 * 是否等待初始化
	 */
	private boolean initPending = true;

	/**
	 * Recorded only once, on the first non-zero size; until then onDraw draws nothing.
	 */
	private int width;

	private int height;

	// 是否可以点击操作
	private boolean touchable;

	private OnDrawedListener listener;

	public CaptureView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setTouchable(boolean b) {
		touchable = b;
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		// initPending limits this block to the first usable size, so later size changes such as
		// rotation leave width and height unchanged.
		if (initPending && w > 0 && h > 0) {
			try {
				initPending = false;
				this.width = w;
				this.height = h;
				this.onBitmapChanged(bitmap);
				stopDrawing();
			} catch (OutOfMemoryError e) {
				Toast.makeText(MainActivity.getInstance(),
						R.string.too_large_capture_pic, Toast.LENGTH_SHORT).show();
			} catch (Exception e) {
			}
		}
	}


	public void setOnDrawedListener(OnDrawedListener listener) {
		this.listener = listener;
	}

	/**
	 * Hook for subclasses, called once from onSizeChanged when the size is first known.
	 */
	public void onBitmapChanged(Bitmap bitmap) {
		// 初始化完成后调用，默认不做处理
	}

	private void stopDrawing() {
		this.drawing = false;
	}

	@Override
	public void onDraw(Canvas canvas) {
		if (width <= 0 || width <= 0) {
			return;
		}

		// 画背景
		canvas.drawBitmap(bitmap, 0, 0, null);
		// The strokes go into a layer of their own, so the eraser clears strokes, not the page.
		int layer = canvas.saveLayer(null, null);

		// 画历史笔迹
		for (BaseTool s : strokes) {
			// Each tool repaints all of its finished strokes.
			s.drawHistory(canvas);
		}

		// 画当前笔迹
		if (currentStroke != null && drawing) {
			// drawing becomes true only after a move, so a bare tap shows no live preview.
			currentStroke.drawCurrent(canvas);
		}
		// Restoring the layer composites all strokes over the background in one step.
		canvas.restoreToCount(layer);
	}

	public void setBitmap(Bitmap bitmap) {
		this.bitmap = bitmap;
	}

	public Bitmap getBitmap() {
		return bitmap;
	}


	/**
	 * 设置当前使用的画笔
	 */
	public void setDrawing(BaseTool currentStroke) {
		this.currentStroke = currentStroke;
	}

	/**
	 * 撤销最后一笔
	 */
	public void undo() {
		// The listener is notified with whether any strokes remain, so the screen knows if
		// anything still needs saving.
		if (strokes.size() > 0) {
			undoLastStroke();
		}
		// Strokes left after the undo still need saving.
		listener.onStateChanged(!strokes.isEmpty());
		this.invalidate();
	}

	/**
	 * 撤销最后一笔，先去掉已无可撤销的工具
	 */
	private void undoLastStroke() {
		// Recursive: while the last tool's undo() returns false, that tool is removed and the one
		// before it is asked. With tools [A, B] where B has nothing left and A does, B is dropped
		// and A undoes one stroke.
		if (strokes.size() > 0) {
			if (!strokes.get(strokes.size() - 1).undo()) {
				strokes.remove(strokes.size() - 1);
				undoLastStroke();
			}
		}
	}

	/**
	 * 开始绘制笔迹
	 */
	private void startStroke(float x, float y) {
		// The press only starts the stroke; the preview waits for the first move.
		this.drawing = false;
		currentStroke.onPress(x, y, canvas);
	}

	/**
	 * 移动轨迹
	 */
	private void moveStroke(float x, float y) {
		this.drawing = true;
		currentStroke.onMove(x, y, canvas);
	}

	/**
	 * 结束笔迹
	 */
	private void endStroke(float x, float y) {
		currentStroke.onRelease(x, y, canvas);
		this.drawing = false;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (!touchable){
			return false;
		}
		// Any accepted touch marks the view as changed, even one that draws nothing.
		listener.onStateChanged(true);
		float x = event.getX();
		float y = event.getY();
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			startStroke(x, y);
			invalidate();
			break;
		case MotionEvent.ACTION_MOVE:
			moveStroke(x, y);
			invalidate();
			break;
		case MotionEvent.ACTION_UP:
			// A tool is appended only if it is not already last, so consecutive strokes with one
			// tool share one entry. A tool reused after another tool is added again and can appear
			// twice.
			if (strokes.size() == 0 || strokes.get(strokes.size() - 1) != currentStroke) {
				strokes.add(currentStroke);
			}
			// The tool is in the list before it commits its stroke, so the next onDraw paints it
			// as history.
			endStroke(x, y);
			invalidate();
			break;
		}
		return true;
	}

	/**
	 * 把笔迹画到背景bitmap上
	 */
	private void drawStrokesOntoBitmap() {
		
		Canvas bmpCanvas = null;
		if(bitmap != null && !bitmap.isRecycled()){
			bmpCanvas = new Canvas(bitmap);
		}
		// Uses the same layer as onDraw, so the saved file shows the strokes just as the screen
		// does.
		int layer = bmpCanvas.saveLayer(null, null);
		for (BaseTool s : strokes) {
			s.drawHistory(bmpCanvas);
		}
		bmpCanvas.restoreToCount(layer);
	}

	public String saveBitmap(String fileName, String path) {
		// Yields path + "/" + fileName; this path is returned on success, and null is returned on
		// any failure.
		String picFileName = path + "/" + fileName;

		BufferedOutputStream bos = null;
		try {
			drawStrokesOntoBitmap();
			bos = new BufferedOutputStream(new FileOutputStream(picFileName));

			// PNG is lossless and ignores the quality value. Recycling afterwards leaves the view
			// with no drawable bitmap.
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, bos);
			bitmap.recycle();
		} catch (FileNotFoundException e) {
			e.printStackTrace();
			picFileName = null;
		} catch (Exception e) {
			e.printStackTrace();
			picFileName = null;
		} finally {
			if (bos != null) {
				try {
					// The stream is flushed and closed in finally, so it is released even when
					// compress or the stroke pass throws.
					bos.flush();
					bos.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		return picFileName;
	}
	
	/**
	 * After this, strokes is null, so undo, touches and onDraw must not reach this view again.
	 */
	public void release(){
		CaptureController.recycleBitmap(bitmap);
		this.strokes = null;
	}

	/**
	 * dirty is true after any touch; after an undo it reports whether strokes remain.
	 */
	public interface OnDrawedListener {
		void onStateChanged(boolean dirty);
	}
}
