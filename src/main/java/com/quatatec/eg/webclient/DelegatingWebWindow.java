package com.quatatec.eg.webclient;

import android.app.Activity;
import android.content.Context;

import com.quatatec.eg.client.SunView;
import com.quatatec.eg.client.SunViewFactory;

/**
 * This class implements the interface by forwarding messages
 * to a delegate object. Subclasses that want to extend this
 * class, override one or more methods to alter the
 * default behavior.
 */
public class DelegatingWebWindow implements SunViewFactory
{
    private SunViewFactory delegate;
    protected Context context;

    /**
     * A null delegate is allowed. Every method then does nothing or returns null.
     */
    DelegatingWebWindow(SunViewFactory delegate)
    {
        this.delegate = delegate;
    }

	@Override
	public void bindActivity(Activity activity)
	{
		if (this.delegate == null) return;
		this.delegate.bindActivity(activity);
		// context is set only when a delegate exists, and only after it has bound the activity.
		this.context = activity;
	}

	@Override
	public SunView getCurrentSunView()
	{
		if (this.delegate == null) return null;
		return this.delegate.getCurrentSunView();
	}

	@Override
	public SunView getSunView(int sunViewType)
	{
		if (this.delegate == null) return null;
		return this.delegate.getSunView(sunViewType);
	}

	@Override
	public void releaseSunView(SunView webWidget)
	{
		if (this.delegate == null) return;
		this.delegate.releaseSunView(webWidget);
	}
}
