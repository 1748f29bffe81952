/*
 * Per-view state holder with plain fields and matching accessors, and no logic or checks. Each
 * ExtSunView owns one instance and returns it from getExtData, so everyone holding the view shares
 * and changes the same object.
 */
package com.quatatec.eg.client;

public class ExtData {
	private String title;
	private boolean loaded;
	private int progress;
	private int scrollY;
	private boolean hidden;
	/**
	 * Set to false explicitly, although every other field also starts at the Java default: a null
	 * title, false flags and zero numbers.
	 */
	private boolean locked = false;
	private boolean horizontalScrollHandled;
	private boolean nightModeApplied;
	
	public void setTitle(String title) {
		this.title = title;
	}
	
	public String getTitle() {
		return this.title;
	}
	
	public void setLoaded(boolean loaded) {
		this.loaded = loaded;
	}
	
	public boolean getLoaded() {
		return this.loaded;
	}
	
	public void setProgress(int progress) {
		this.progress = progress;
	}
	
	public int getProgress() {
		return this.progress;
	}
	
	public void setScrollY(int scrollY) {
		this.scrollY = scrollY;
	}
	
	public int getScrollY() {
		return this.scrollY;
	}
	
	public boolean getHidden() {
		return hidden;
	}

	public void setHidden(boolean hidden) {
		this.hidden = hidden;
	}

	public void setLocked(boolean locked) {
		this.locked = locked;
	}

	public boolean getLocked() {
		return this.locked;
	}

	/**
	 * Set while a page script handles a horizontal swipe itself.
	 */
	public void setHorizontalScrollHandled(boolean handled) {
		this.horizontalScrollHandled = handled;
	}

	public boolean isHorizontalScrollHandled() {
		return this.horizontalScrollHandled;
	}

	public void setNightModeApplied(boolean applied) {
		this.nightModeApplied = applied;
	}

	public boolean isNightModeApplied() {
		return this.nightModeApplied;
	}
}
