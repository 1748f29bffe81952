/*
 * One row of the URL suggestion list: a content area with an icon column, a title line and an
 * optional url line, plus an arrow button 48 dp wide on the right edge. bind() picks the icon and
 * texts from the record's SuggestionType and highlights the typed text. Tapping the content
 * reports onItemClicked; tapping the arrow, or selecting the row outside touch mode, reports
 * onItemEdited, both through the SuggestionListener from the latest bind. The content view
 * re-derives its left padding from resources and schedules a relayout whenever the url bar, the
 * input view or the root view lays out with a different padding.
 */
package com.quatatec.browser.view.toolbar;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.skin.core.SkinManager;
import com.quatatec.browser.R;
import com.quatatec.browser.db.SuggestionItem;
import com.quatatec.browser.db.SuggestionItem.SuggestionType;
import com.quatatec.browser.view.toolbar.SuggestionAdapter.Suggestion;
import com.quatatec.browser.view.toolbar.SuggestionAdapter.SuggestionListener;

public class SuggestionItemView extends ViewGroup{
	/**
	 * Set only by bind(). Clicks and setSelected call it without a null check, so bind() must come
	 * first.
	 */
	private SuggestionListener listener;
	private SuggestionItem item;
	/**
	 * Last bound suggestion. bind() compares against it with equals() to skip redundant rebinding.
	 */
	private Suggestion suggestion;
    /**
     * Found lazily in the content view's first onLayout through inputView's R.id.url_bar.
     */
    private View urlBar;
    private UrlInputView inputView;
    /**
     * Fixed row height from a dimension resource, used for this view, the content area and the
     * arrow.
     */
    private int itemHeight;
    private SuggestionContentView content;
    private enum SuggestionIcon {
        BOOKMARK,
        HISTORY,
        GLOBE,
        MAGNIFIER,
        VOICE,
    }
	private boolean highlighted;
	private View arrowView;
	/**
	 * The bottom one-pixel strip of this view, set in onMeasure and filled with dividerPaint in
	 * dispatchDraw.
	 */
	private Rect clipRect = new Rect();
	/**
	 * Null until the first bindArrowClick(), so the arrow's onDraw draws nothing before then.
	 */
	private Drawable arrowIcon;
	private Paint dividerPaint = new Paint();
	/**
	 * 48 dp in pixels, for example 96 at density 2.0.
	 */
	private int arrowWidth;
	
	public SuggestionItemView(Context context, UrlInputView inputView) {
		super(context);
		this.inputView = inputView;
		itemHeight = context.getResources().getDimensionPixelOffset(R.dimen.url_suggestion_item_height);
		content = new SuggestionContentView(context);
		content.setBackgroundResource(R.drawable.common_button_bg);
		addView(content);
		
		arrowView = new View(context) {
			@Override
			protected void onDraw(Canvas canvas) {
				super.onDraw(canvas);
				if (arrowIcon != null) {
					canvas.save();
					// The icon is centered in the arrow cell, for example a cell 96 wide with an
					// icon 48 wide gives dx 24.
					int dx = (getMeasuredWidth() - arrowIcon.getIntrinsicWidth()) / 2;
					int dy = (getMeasuredHeight() - arrowIcon.getIntrinsicHeight()) / 2;
					canvas.translate(dx, dy);
					arrowIcon.draw(canvas);
					canvas.restore();
				}
			}

			@Override
			public void setVisibility(int visibility) {
				super.setVisibility(visibility);
				setClickable(visibility == View.VISIBLE);
				setFocusable(visibility == View.VISIBLE);
			}
		};
		arrowView.setBackgroundResource(R.drawable.common_button_bg);
		arrowView.setClickable(true);
		arrowView.setFocusable(true);
		// Zero placeholder params. onMeasure writes the real measured size into them.
		arrowView.setLayoutParams(new LayoutParams(0, 0));
		addView(arrowView);
		arrowWidth = (int) (48 * getResources().getDisplayMetrics().density);
		
        dividerPaint.setColor(SkinManager.getInstance().getResourceManager().getColor("skin_toolbar_divider_paint_color"));
	}
	
    /**
     * Runs on every bind of a handled type. It reloads the skin drawable each time and replaces
     * the click listener.
     */
    private void bindArrowClick(){
        refreshArrow();
        arrowView.setVisibility(View.VISIBLE);
        arrowView.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
                FillRunnable run = new FillRunnable();
                // If the post is refused, the fill runs at once so the tap is not lost.
                if (!post(run)) {
                	run.run();
                }
			}
		});
    }

	private void refreshArrow() {
		arrowIcon = SkinManager.getInstance().getResourceManager().getDrawable("skin_toolbar_ic_arrow_left_top");
		// Bounds at intrinsic size, so the arrow's onDraw only has to translate before drawing.
		arrowIcon.setBounds(0, 0, arrowIcon.getIntrinsicWidth(), arrowIcon.getIntrinsicHeight());
		arrowView.invalidate();
	}
	/**
	 * suggestion item content view
	 */
	private class SuggestionContentView extends ViewGroup implements OnLayoutChangeListener {

        /**
         * Left inset of both text views and the width of the icon column: three times the expanded
         * toolbar padding.
         */
        private int padding;
        /**
         * MIN_VALUE marks that no layout or draw has recorded a padding yet, so the first layout
         * does not count as a change.
         */
        private int lastPadding = Integer.MIN_VALUE;
        private Resources resources;
        private TextView titleView;
        private TextView urlView;
        private SuggestionIcon iconType;
        private Drawable icon;
        /**
         * Posted with a delay by invalidate() and onLayoutChange(). Each post first removes the
         * pending one, so bursts collapse into one requestLayout.
         */
        private Runnable invalidateTask = new Runnable() {

            @Override
            public void run() {
                requestLayout();
            }
        };

        SuggestionContentView(Context context) {
            super(context);
            resources = context.getResources();
            padding = getPadding();
            setClickable(true);
            setFocusable(true);
            setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, itemHeight));
            setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                	ClickRunnable clickRun = new ClickRunnable();
                    if (!post(clickRun)) {
                        // run synchronously if posting fails
                    	clickRun.run();
                    }
                }
            	
            });

            titleView = new TextView(context);
            titleView.setLayoutParams(new LayoutParams(LayoutParams.WRAP_CONTENT, itemHeight));
            titleView.setSingleLine();
            titleView.setTextSize(TypedValue.COMPLEX_UNIT_PX, context.getResources().getDimensionPixelSize(R.dimen.small));
            titleView.setTextColor(getResources().getColor(R.color.skin_toolbar_title_text_color));
            titleView.setTag("skin:skin_toolbar_title_text_color:textColor");
            addView(titleView);

            urlView = new TextView(context);
            urlView.setLayoutParams(new LayoutParams(LayoutParams.WRAP_CONTENT, itemHeight));
            urlView.setSingleLine();
            urlView.setTextSize(TypedValue.COMPLEX_UNIT_PX, resources.getDimension(R.dimen.little));
            urlView.setTextColor(SkinManager.getInstance().getResourceManager().getColor("skin_toolbar_url_text_color"));
            urlView.setTag("skin:skin_toolbar_url_text_color:textColor");
            // Stays hidden until updateUrl() shows it for records that have a display url.
            urlView.setVisibility(View.INVISIBLE);
            addView(urlView);
        }

        /**
         * Read fresh from resources on each call. Comparing it with the stored padding is how a
         * changed padding is detected.
         */
        private int getPadding() {
            return resources.getDimensionPixelOffset(R.dimen.toolbar_url_expanded_padding) * 3;
        }

        /**
         * The drawable reloads only when the type changes. VOICE, like any type not listed, keeps
         * the globe favicon id set before the switch. icon stays null until the first call and
         * onDraw draws it unchecked, so a type must be set before the first draw.
         */
        private void setIconType(SuggestionIcon type) {
            if (iconType != type) {
                int id = R.drawable.skin_globe_favicon;
                switch (type) {
                case BOOKMARK:
                    id = R.drawable.skin_tab_bookmark_on;
                    break;
                case HISTORY:
                    id = R.drawable.skin_tab_history_on;
                    break;
                case MAGNIFIER:
                    id = R.drawable.ic_suggestion_magnifier;
                    break;
                case GLOBE:
                    id = R.drawable.skin_globe_favicon;
                    break;
                default:
                    break;
                }

                icon = getContext().getResources().getDrawable(id);
                icon.setBounds(0, 0, icon.getIntrinsicWidth(), icon.getIntrinsicHeight());

                iconType = type;
                invalidate();
            }
        }

        /**
         * Both text views are laid out over the full height. This shift places them vertically at
         * draw time.
         */
        @Override
        protected boolean drawChild(Canvas canvas, View child, long drawingTime){
            // shift the title and urlText together so they're centered
            if (child == titleView || child == urlView) {
                int contentHeight = getMeasuredHeight();
                int titleHeight = titleView.getMeasuredHeight();
                int urlHeight = (urlView.getVisibility() == View.VISIBLE) ? urlView
                        .getMeasuredHeight() : 0;
                int childTop;
                if (titleHeight + urlHeight <= contentHeight) {
                    //content, title, and url CAN fit at the same time, center
                    //the title/url block
                    childTop = (contentHeight - titleHeight - urlHeight) / 2;
                    if (child == urlView) {
                        childTop += titleHeight;
                    }
                } else {
                    if (child == titleView) {
                        childTop = 0;
                    } else {
                        childTop = contentHeight - urlHeight;
                    }
                }
                canvas.save();
                canvas.translate(0, childTop);
                boolean changed = super.drawChild(canvas, child, drawingTime);
                canvas.restore();
                return changed;
            }
            return super.drawChild(canvas, child, drawingTime);
        }

        @Override
        public void invalidate() {
            // With the padding unchanged this is a normal redraw. Otherwise a relayout is
            // scheduled 20 ms later so the text views move to the new inset.
            if (getPadding() == padding) {
                super.invalidate();
            } else {
                // update our layout
                removeCallbacks(invalidateTask);
                postDelayed(invalidateTask, 20);
            }
        }

        @Override
        protected void onAttachedToWindow() {
            super.onAttachedToWindow();
            if (urlBar != null) {
                urlBar.addOnLayoutChangeListener(this);
            }
            if (inputView != null) {
            	inputView.addOnLayoutChangeListener(this);
            }
            getRootView().addOnLayoutChangeListener(this);
        }

        @Override
        protected void onDetachedFromWindow() {
            if (urlBar != null) {
                urlBar.removeOnLayoutChangeListener(this);
            }
            if (inputView != null) {
            	inputView.removeOnLayoutChangeListener(this);
            }
            getRootView().removeOnLayoutChangeListener(this);
            super.onDetachedFromWindow();
        }
        
        @Override
        protected void onDraw(Canvas canvas) {
            super.onDraw(canvas);
            canvas.save();
            // Records the padding the icon was drawn with. Example: padding 36 and an icon 24 wide
            // gives an x offset of 6.
            lastPadding = getPadding();
            int xTranslation = (lastPadding - icon.getIntrinsicWidth()) / 2;
            int yTranslation = (getMeasuredHeight() - icon.getIntrinsicHeight()) / 2;
            canvas.translate(xTranslation, yTranslation);
            icon.draw(canvas);
            canvas.restore();
        }

        @Override
        protected void onLayout(boolean changed, int l, int t, int r, int b) {
            if (urlBar == null) {
                urlBar = inputView.findViewById(R.id.url_bar);
                // The url bar is looked up here rather than in onAttachedToWindow, so its listener
                // is added on first layout.
                urlBar.addOnLayoutChangeListener(this);
            }
            padding = getPadding();
            titleView.layout(padding, t, r, b);
            urlView.layout(padding, t, r, b);
            // if the padding has changed, redraw the icon
            int newPadding = getPadding();
            // content is this same view. Its invalidate() now sees an equal padding and redraws
            // the icon in the new column.
            if (lastPadding != newPadding && lastPadding != Integer.MIN_VALUE) {
                content.invalidate();
            }
            lastPadding = newPadding;
        }

        @Override
        public void onLayoutChange(View v, int left, int top, int right,
                int bottom, int oldLeft, int oldTop, int oldRight,
                int oldBottom) {
            // if the width/icon padding has changed, update our layout
            boolean changed = (padding != getPadding());
            if (changed) {
                // update our layout
                removeCallbacks(invalidateTask);
                postDelayed(invalidateTask, 20);
            }
        }

        @Override
        protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
            // The base measure takes its own size from the specs. The text views are remeasured
            // only when their width differs from the offered width, with height capped at
            // itemHeight.
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
            int size = MeasureSpec.getSize(widthMeasureSpec);
            if (titleView.getMeasuredWidth() != size) {
                titleView.measure(MeasureSpec.makeMeasureSpec(widthMeasureSpec, MeasureSpec.AT_MOST),
                        MeasureSpec.makeMeasureSpec(itemHeight, MeasureSpec.AT_MOST));
            }
            if (urlView.getMeasuredWidth() != size) {
                urlView.measure(MeasureSpec.makeMeasureSpec(widthMeasureSpec, MeasureSpec.AT_MOST),
                        MeasureSpec.makeMeasureSpec(itemHeight, MeasureSpec.AT_MOST));
            }
        }

    }
	
	/**
	 * With showUrl, a non-empty display url and a non-empty title, the record title is shown;
	 * otherwise the record url, with null as an empty string. The first case-insensitive match of
	 * the typed text is marked, unless bold says the url line already holds a match. The mark is a
	 * blue color when the url line is hidden and bold style when it is visible. Example: text
	 * "goo" in title "Google" marks 0 to 3.
	 */
	private void updateTitle(Suggestion suggestion, boolean showUrl, boolean urlVisible, boolean bold){
		String text = suggestion.getText() ;
		SuggestionItem item = suggestion.getRecord();
		String url = showUrl && !TextUtils.isEmpty(item.getDisplayUrl())
         		&& !TextUtils.isEmpty(item.getTitle()) ? item.getTitle() : item.getUrl();
        if (url == null) {
            url = "";
        }
        SpannableString title = SpannableString.valueOf(url);
        int urlTitleStartIndex = !bold ? url.toLowerCase().indexOf(text.toLowerCase()) : -1;
        if (urlTitleStartIndex != -1) {
            // found the word in either url or title
            title.setSpan((!urlVisible ? new ForegroundColorSpan(0xFF22AAFF) : new StyleSpan(Typeface.BOLD)),
            		urlTitleStartIndex,  urlTitleStartIndex + text.length(),
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        content.titleView.setText(title, TextView.BufferType.SPANNABLE);
	}

	/**
	 * Makes the url line visible and colors the first case-sensitive match of the typed text in
	 * the formatted display url. It returns whether a match was found, which bind() passes to
	 * updateTitle as bold.
	 */
	private boolean updateUrl(Suggestion suggestion) {
		String text = suggestion.getText() ;
		SuggestionItem item = suggestion.getRecord();
		String displayUrl = UrlInputView.formatUrl(item.getDisplayUrl(), false);
		if (content.urlView.getVisibility() != View.VISIBLE) {
			content.urlView.setVisibility(View.VISIBLE);
		}

		int urlTitleStartIndex = displayUrl.indexOf(text);
		SpannableString url = SpannableString.valueOf(displayUrl);
		if (urlTitleStartIndex >= 0) {
			url.setSpan(new ForegroundColorSpan(0xFF22AAFF),  urlTitleStartIndex, urlTitleStartIndex + text.length(),
					Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		}
		content.urlView.setText(url, TextView.BufferType.SPANNABLE);
		return urlTitleStartIndex >= 0;
	}
	
	@Override
	protected void dispatchDraw(Canvas canvas) {

		// The divider is painted before the children, so they draw over it.
		dividerPaint.setStyle(Paint.Style.FILL);
		canvas.drawRect(clipRect, dividerPaint);
		super.dispatchDraw(canvas);
	}

	public void bind(Suggestion suggestion,
			SuggestionListener listener,
			boolean highlighted){
        // Rebinding the same suggestion with the same highlight flag does nothing.
        if (suggestion.equals(this.suggestion)
                && (this.highlighted == highlighted)) {
            return;
        }
        this.highlighted = highlighted;
        this.suggestion = suggestion;
        this.item = suggestion.getRecord();
        this.listener = listener;
        String text = suggestion.getText() ;
        boolean isMatched = text.equalsIgnoreCase(item.getUrl()) ;
		switch (item.getType()) {
		case HISTORY_URL:
		case URL_WHAT_YOU_TYPED:
		case NAVSUGGEST:
		case HISTORY_TITLE:
		case HISTORY_BODY:
		case HISTORY_KEYWORD:
		case OPEN_HISTORY_PAGE:
		{
			boolean isBookmarked = item.isBookmarked();
			boolean bold = false;
			// A bookmark icon takes priority. Otherwise only HISTORY_URL gets the history icon and
			// the other types get the globe.
			if(isBookmarked){
				content.setIconType(SuggestionIcon.BOOKMARK);
			}else if(item.getType() == SuggestionType.HISTORY_URL){
				content.setIconType(SuggestionIcon.HISTORY);
			}else{
                content.setIconType(SuggestionIcon.GLOBE);
			}
	        // The url line appears only when the record has a display url; otherwise it is hidden
	        // and the title is not bolded.
	        boolean showUrl = !TextUtils.isEmpty(item.getDisplayUrl());
	        
			if (!showUrl) {
				content.urlView.setVisibility(View.INVISIBLE);
			}else{
				bold = updateUrl(suggestion);
			}
			updateTitle(suggestion, true, showUrl, bold);
			bindArrowClick();
		} break;
		case SEARCH_WHAT_YOU_TYPED:
		case SEARCH_HISTORY:
		case SEARCH_SUGGEST:
		case SEARCH_OTHER_ENGINE:
		case VOICE_SUGGEST:{
			SuggestionIcon icon = SuggestionIcon.MAGNIFIER ;
			if(item.getType() == SuggestionType.SEARCH_HISTORY){
				icon = SuggestionIcon.HISTORY;
			}
			if(item.getType() == SuggestionType.VOICE_SUGGEST){
				icon = SuggestionIcon.VOICE;
			}
			content.setIconType(icon);
			bindArrowClick();
			// showUrl false makes the title the record's url text, with matches colored, since the
			// url line stays hidden.
			updateTitle(suggestion, false, false , false);
			content.urlView.setVisibility(View.INVISIBLE);
		} break;
		// Other types leave the icon, texts and arrow as the previous bind set them.
		default:
			break;
		}
	}
	
	@Override
    public void invalidate() {
		super.invalidate();
		// Content invalidation may turn into a delayed relayout if its padding changed.
		content.invalidate();
    }
	
	
	
	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		int width = getMeasuredWidth();
		// Nothing is placed until a width has been measured. The content sits at the left and the
		// arrow fills the right edge at the content's height.
		if (width != 0) {
			content.layout(0, 0,  content.getMeasuredWidth(), content.getMeasuredHeight());
			arrowView.layout(width - arrowWidth, 0, width, content.getMeasuredHeight());
		}
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// The height is always itemHeight, and the content gets the width left after the arrow,
		// for example 720 minus 96 gives 624.
		int width = MeasureSpec.getSize(widthMeasureSpec);
		setMeasuredDimension(width ,itemHeight);
		if (width != 0) {
			content.measure(MeasureSpec.makeMeasureSpec(width - arrowWidth, MeasureSpec.EXACTLY), 
					MeasureSpec.makeMeasureSpec(itemHeight, MeasureSpec.EXACTLY));
			// The measured sizes are copied into the children's layout params, replacing the
			// placeholders.
			content.getLayoutParams().width = content.getMeasuredWidth();
			content.getLayoutParams().height = content.getMeasuredHeight();
			arrowView.measure(MeasureSpec.makeMeasureSpec(arrowWidth, MeasureSpec.EXACTLY), 
					MeasureSpec.makeMeasureSpec(itemHeight, MeasureSpec.EXACTLY));
			arrowView.getLayoutParams().width = arrowView.getMeasuredWidth();
			arrowView.getLayoutParams().height = arrowView.getMeasuredHeight();
			clipRect.set(0, getMeasuredHeight() - 1, getMeasuredWidth(), getMeasuredHeight());
		}
	}
	
	@Override
	public void setSelected(boolean selected) {
		super.setSelected(selected);
		 // Outside touch mode, for example with a d-pad, selecting the row fills the url bar just
		 // as the arrow does.
		 if (selected && !isInTouchMode()) {
			 listener.onItemEdited(item);
		 }
	}
	
	private class ClickRunnable implements Runnable {

        @Override
        public void run() {
            // item is read when this runs, so a rebind between the post and the run reports the
            // newer record.
            listener.onItemClicked(item);
        }
    }
	
    /**
     * Runs when the arrow is clicked: the item's text fills the url bar for editing.
     */
    private class FillRunnable implements Runnable {

        @Override
        public void run() {
            listener.onItemEdited(item);
        }
    }
    
}
