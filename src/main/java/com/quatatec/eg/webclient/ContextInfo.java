package com.quatatec.eg.webclient;

import android.view.ContextMenu;
import android.webkit.WebView;

import java.util.ArrayList;

/**
 * Context-menu payload describing what was hit, built from hit-test data.
 */
public class ContextInfo implements ContextMenu.ContextMenuInfo
{
	public final int position;
	public final int index;
	public final int type;
	public final int flags;
	public final int width;
	public final int height;
	public final boolean isLongPress;
	public final boolean hasLink;
	public final boolean hasImage;
	
	public final boolean isTextSelection;
	public final boolean isLinkOnly;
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
	
	public ContextInfo(int pos, int index, int hitTestType, int type, int flags, int w, int h,
			String title, String url, String linkText, String imgUrl, String altStr,
			boolean isLongPress)
	{
		this.position = pos;
		this.index = index;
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
		// hasLink depends on title, not url. hasImage depends on altText, not imageUrl.
		this.hasLink = title != null && !title.isEmpty();
		this.hasImage = altText != null && !altText.isEmpty();
		// hitTestType 0 to 5 each set at most one type flag, and any other value leaves all of
		// them false. Type 0 counts as link-only only when title is non-empty.
		this.isTextSelection = hitTestType == 1;
		this.isLinkOnly = hasLink && hitTestType == 0;
		this.isEmailType = hitTestType == 2;
		this.isGeoType = hitTestType == 3;
		this.isPhoneType = hitTestType == 4;
		this.isImageType = hitTestType == 5;
	}
	
	public boolean hasExtraData()
	{
		return extraData != null;
	}
	
	public void setHitTestResult(WebView.HitTestResult result)
	{
		this.hitTestResult = result;
	}
	
	public void setLinkInfo(String title, String url)
	{
		// hasLink is final and keeps the value computed in the constructor, whatever title is set
		// here.
		this.title = title;
		this.url = url;
	}
}
