package com.quatatec.eg.webclient;

import android.view.ContextMenu;
import android.webkit.WebView;

import java.util.ArrayList;

/**
 * Context-menu payload describing what was hit, built from hit-test data.
 */
public class ContextInfo implements ContextMenu.ContextMenuInfo
{
	public final int x;
	public final int y;
	public final int type;
	public final int flags;
	public final int width;
	public final int height;
	public final boolean isLongPress;
	public final boolean hasLink;
	public final boolean hasImage;
	
	public final boolean isImage;
	public final boolean isLink;
	public final boolean isEmailType;
	public final boolean isGeoType;
	public final boolean isPhoneType;
	public final boolean isImageType;

	public WebView.HitTestResult hitTestResult;
	public String title;
	public String url;
	public final String linkText;
	public final String imageUrl;
	public final String altText;
	
	private ArrayList<Object> extraData;
	
	public ContextInfo(int x, int y, int hitTestType, int type, int flags, int w, int h,
			String url, String title, String linkText, String imgUrl, String altStr,
			boolean isLongPress)
	{
		this.x = x;
		this.y = y;
		this.type = type;
		this.flags = flags;
		this.width = w;
		this.height = h;
		this.title = title;
		this.url = url;
		this.linkText = linkText;
		this.imageUrl = imgUrl;
		this.altText = altStr;
		this.isLongPress = isLongPress;
		this.hasLink = url != null && !url.isEmpty();
		this.hasImage = imageUrl != null && !imageUrl.isEmpty();
		// hitTestType 0 to 5 each set at most one type flag, and any other value leaves all of
		// them false. Type 0 counts as a link only when url is non-empty.
		this.isImage = hitTestType == 1;
		this.isLink = hasLink && hitTestType == 0;
		this.isEmailType = hitTestType == 2;
		this.isGeoType = hitTestType == 3;
		this.isPhoneType = hitTestType == 4;
		this.isImageType = hitTestType == 5;
	}
	
	public boolean isHandled()
	{
		return extraData != null;
	}
	
	public void setHitTestResult(WebView.HitTestResult result)
	{
		this.hitTestResult = result;
	}
	
	public void setPageInfo(String url, String title)
	{
		// hasLink is final and keeps the value computed in the constructor, whatever url is set
		// here.
		this.title = title;
		this.url = url;
	}
}
