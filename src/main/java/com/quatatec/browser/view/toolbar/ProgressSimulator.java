/*
 * Animates a page-load progress bar: each tick nudges a displayed value (targetProgress) one step
 * toward the real progress reported by the caller, then shows it on the UrlInputView. start()
 * seeds both values and runs the first tick at once; run() then reschedules itself on the Handler
 * with a delay chosen by the current ProgressState. Once real progress reaches 100 the displayed
 * value jumps past 100 and the next tick stops the loop through finish().
 */
package com.quatatec.browser.view.toolbar;

import android.os.Handler;

/**
 * to simulate progress when loading web sites.
 * 用来模拟网页加载进度
 * 
 */
public class ProgressSimulator implements Runnable {
	private int progress = 0;
	private int lastProgress = 0;
	private int targetProgress = 0;
	/**
	 * Static, so every instance shares the tick interval in milliseconds, and savedDelay below
	 * with it.
	 */
	private static int delay = 100;
	private static int savedDelay = 50;
	private boolean started = false;
	private boolean switched = false;
	private Handler handler;
	private ProgressState state = ProgressState.PAGESTART;
	public static enum ProgressState{
		PAGESTART,
		SWITCHED,
		SIMULATORAHEAD,//进度超前
		SIMULATORBEHIDE//进度落后
	}
	
	private UrlInputView inputView;

	public ProgressSimulator(UrlInputView inputView) {
		// The no-argument Handler binds to the Looper of the constructing thread, so ticks and
		// progress updates run on that thread.
		handler = new Handler();
		this.inputView = inputView;
	}

	public void reset(boolean started) {
		progress = 0;
		lastProgress = 0;
		delay = 100;
		savedDelay = 50;
		targetProgress = 0;
		switched = false;
		this.started = started;
		state = ProgressState.PAGESTART;
	}

	public void markSwitched(boolean switched) {
		this.switched = switched;
		state = ProgressState.SWITCHED;
	}

	/**
	 * The bar first shows lastProgress, then animates from there toward the real value progress.
	 */
	public void start(int lastProgress, int progress, boolean switched) {
		showProgress(lastProgress);
		reset(true);
		this.switched = switched;
		state = switched ? ProgressState.SWITCHED : ProgressState.PAGESTART;
		this.progress = progress;
		targetProgress = lastProgress;
		run();
	}

	public int getTargetProgress() {
		return targetProgress;
	}

	private void showProgress(int progress) {
		inputView.setLoadProgress(progress);
	}

	@Override
	public void run() {
		// Past 100 the loop ends. At 96 or more with real progress still lower, the tick returns
		// without reposting, so the bar holds until start() runs again.
		if (targetProgress > 100) {
			finish();
			return;
		} else if (targetProgress >= 96 && progress < targetProgress) {
			return;
		}
		switch (state) {
		case PAGESTART:
			delay = 30;//模拟页面开始阶段最快的进度
			// Example: progress 5 and targetProgress 85 gives a 900 ms tick.
			if (progress <= 10) {
				delay = 30;//进度不超过10%时，按目标进度决定延时
				if (targetProgress > 90) {
					delay = 1000;
				} else if (targetProgress > 80) {
					delay = 900;
				} else if (targetProgress > 70) {
					delay = 800;
				} else if (targetProgress > 60) {
					delay = 700;
				} else if (targetProgress > 50) {
					delay = 600;
				} else if (targetProgress > 45) {
					delay = 400;
				}
			} else {
				//已显示的进度超过10%时，目标进度远超显示进度则使用较大延时，避免过早显示完成
				if (targetProgress > 90 && progress < 55) {
					delay = 1000;
				} else if (targetProgress > 80 && progress < 45) {
					delay = 900;
				} else if (targetProgress > 70 && progress < 35) {
					delay = 800;
				} else if (targetProgress > 65 && progress < 30) {
					delay = 400;
				} else {
					// Example: progress 40 and targetProgress 65 passes the branches above,
					// savedDelay becomes 30 from delay, the gap of 25 exceeds 20, and delay 30 is
					// below 80, so the tick is 150 ms.
					if (progress - lastProgress > 0) {
						savedDelay = delay;
					}
					if (savedDelay > 200) {
						delay = savedDelay / 2;
					} else {
						if ((targetProgress - progress) > 20 && delay >= 80) {
							delay = 200;
						} else if ((targetProgress - progress) > 20) {
							delay = 150;
						} else if ((targetProgress - progress) > 15) {
							delay = 130;
						} else if ((targetProgress - progress) > 10) {
							delay = 80;
						} else {
							delay = 60;
						}
					}
				}
			}
			break;
		case SWITCHED:
			delay = 20;
			break;
		case SIMULATORAHEAD:
			lastProgress = progress;
			if ((targetProgress - progress) > 40 && delay >= 50) {
				delay = 70;
			} else if ((targetProgress - progress) > 35) {
				delay = 50;
			} else if ((targetProgress - progress) > 25) {
				delay = 30;
			} else if ((targetProgress - progress) > 10) {
				delay = 20;
			} else{
				delay = 20;
			}
			break;
		case SIMULATORBEHIDE:
			if (progress - targetProgress > 10){
				delay = 15;
			}else{
				delay = 20;
			}
		}
		// Setting 101 makes the next tick, 10 ms later, end the loop.
		if(progress == 100) {
			delay = 10;
			targetProgress = 101;//最后一击
		} else {
			targetProgress ++ ;
		}
		// A simulator started in PAGESTART stays there, because only SWITCHED or an earlier
		// comparison state is re-evaluated. An equal value keeps the previous state.
		if(!state.equals(ProgressState.PAGESTART)) {
			if(targetProgress > progress) {
				state = ProgressState.SIMULATORAHEAD;
			} else if(targetProgress < progress){
				state = ProgressState.SIMULATORBEHIDE;
			}
		}
		showProgress((targetProgress > 100 ? 100 : targetProgress));
		handler.postDelayed(this, delay);
	}

	/**
	 * Both values at 101 make any later run() end at once, and pending ticks are dropped.
	 */
	void finish() {
		progress = 101;
		targetProgress = 101;
		handler.removeCallbacks(this);
	}
}
