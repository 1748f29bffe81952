/*
 * Write-only contract for configuring a browser view's settings, with setter names matching the
 * platform's WebSettings. It has no getters, so a value cannot be read back through this
 * interface. The layout algorithm, plugin state and zoom density setters take the platform's own
 * WebSettings enum types, while the rest take primitives or strings. ExtSunView.getSunSettings
 * returns null rather than an instance, so callers must check for null before calling any setter
 * here.
 */
package com.quatatec.eg.client;

import android.webkit.WebSettings;

public interface SunSettings {
	public void setMinimumFontSize(int fontSize);
	public void setAppCacheMaxSize(long appCacheMaxSize);
	/**
	 * Takes the platform enum directly, so an implementation backed by a WebView can pass the
	 * value straight through.
	 */
	public void setLayoutAlgorithm(WebSettings.LayoutAlgorithm style);
	public void setPluginState(WebSettings.PluginState pluginState);
	public void setDefaultZoom(WebSettings.ZoomDensity zoom);
	public void setUserAgentString(String ua);
	public void setJavaScriptEnabled(boolean flag);
	public void setDefaultTextEncodingName(String encoding);
	public void setLoadsImagesAutomatically(boolean flag);
	public void setMinimumLogicalFontSize(int minimumLogicalFontSize);
	public void setDefaultFontFamily(String defaultFontFamily);
	public void setBuiltInZoomControls(boolean enabled);
	public void setTextZoom(int textZoom);
	public void setStandardFontFamily(String font);
	public void setSupportZoom(boolean support);
	public void setDefaultFixedFontSize(int size);
	public void setSerifFontFamily(String font);
	public void setDisplayZoomControls(boolean enabled);
	public void setDefaultFontSize(int size);
	public void setDomStorageEnabled(boolean flag);
	/**
	 * The cache mode is a bare int, with no enum to restrict its range.
	 */
	public void setCacheMode(int cacheMode);
	public void setDatabaseEnabled(boolean flag);
	public void setAppCacheEnabled(boolean flag);
	public void setGeolocationEnabled(boolean flag);
	public void setUseWideViewPort(boolean use);
	public void setLoadWithOverviewMode(boolean overview);
	public void setSaveFormData(boolean save);
	public void setNeedInitialFocus(boolean flag);
	public void setSupportMultipleWindows(boolean support);
	public void setLightTouchEnabled(boolean enabled);
	public void setJavaScriptCanOpenWindowsAutomatically(boolean flag);
	public void setAllowFileAccess(boolean allow);
	public void setPluginsEnabled(boolean flag);
	public void setAppCachePath(String appCachePath);
	public void setDatabasePath(String path);
	public void setGeolocationDatabasePath(String path);
	public void setAllowContentAccess(boolean allow);
	public void setSavePassword(boolean save);
	/**
	 * The mixed content mode is also a bare int; this contract does not limit the accepted values.
	 */
	public void setMixedContentMode(int mode);
	public void setEnableSmoothTransition(boolean enable);
	public void setForceUserScalable(boolean force);
}
