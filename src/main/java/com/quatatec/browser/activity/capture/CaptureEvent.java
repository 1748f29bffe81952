/*
 * Carries one capture request over the EventBus: the type is fixed at construction, and the crop
 * and window rectangles are attached with chainable setters and read back by
 * CaptureController.onEvtCapture.
 */
package com.quatatec.browser.activity.capture;

import android.graphics.Rect;

public class CaptureEvent {

	private int type;
	private Rect cropRect;
	private Rect windowRect;

	public CaptureEvent(int type) {
		this.type = type;
	}

	public int getType() {
		return type;
	}

	public CaptureEvent setCropRect(Rect rc) {
		this.cropRect = rc;
		return this;
	}

	public CaptureEvent setWindowRect(Rect rc) {
		this.windowRect = rc;
		return this;
	}

	public Rect getCropRect() {
		return cropRect;
	}

	public Rect getWindowRect() {
		return windowRect;
	}

}
