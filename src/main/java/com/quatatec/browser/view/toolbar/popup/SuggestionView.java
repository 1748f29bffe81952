/*
 * Shows the suggestion list for the URL bar, with a history delete footer and, in portrait only, a
 * quick-input strip of five text labels and two cursor buttons. Most public methods pass straight
 * to the inner list. A few list methods are reached by handing listHelper a method name string.
 * The strip's buttons edit the text field given through setUrlBar, so setUrlBar must be called
 * before any strip click. Size changes decide whether the strip shows, and that decision is
 * applied on a 50 ms delay.
 */
package com.quatatec.browser.view.toolbar.popup;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.quatatec.browser.R;
import com.quatatec.browser.util.MethodInvoker;
import com.quatatec.browser.view.toolbar.UrlInputView;

public class SuggestionView extends FrameLayout implements View.OnClickListener
{
	private ListView listView;
	private LinearLayout deleteFooter;
	
	/**
	 * Built from listView in the constructor, so it must be created after initViews has assigned
	 * the list.
	 */
	private MethodInvoker listHelper;
	private UrlInputView.UrlEditText urlEditText;
	private RelativeLayout inputScrollLayout = null;
	/**
	 * True only when the height grew from a non-zero old height, as when the view is first laid
	 * out larger than before.
	 */
	public boolean inputScrollVisible = false;
	
	private Context context;
	public SuggestionView(Context context)
	{
		super(context);
		inputScrollLayout = null;
		this.deleteFooter = null;
		this.context = context;
		
		initViews();
		listHelper = new MethodInvoker(listView);
	}
	
	private void initViews()
	{
		// listview for suggestions
		LayoutInflater.from(context).inflate(R.layout.toolbar_sug_content, this, true);
		// The cast requires the layout's list to be that subclass; setListSelectionHidden casts it
		// again.
		listView = (DropDownListView)this.findViewById(R.id.suggstions_list);

        // history delete view
        deleteFooter = (LinearLayout)LayoutInflater.from(context).inflate(R.layout.toolbar_sugesst_delete, null);
        if (listView != null)
        {
        	// The footer is attached from the start; setFooterVisible removes it or attaches it
        	// again later.
        	listView.addFooterView(deleteFooter);
        }

		initInputScroll();
	}
	
	private void initInputScroll()
	{
		inputScrollLayout = (RelativeLayout) this.findViewById(R.id.top_input_scroll);
		
		if ( inputScrollLayout == null )
		{
			// Layouts without the strip get no click listeners, and every later use of the strip
			// checks it for null.
			return;
		}
		
		Configuration cfg = context.getResources().getConfiguration();
		
		if ( cfg.orientation != Configuration.ORIENTATION_PORTRAIT )
		{
			// The strip starts hidden outside portrait; setInputScrollVisibility repeats the same
			// orientation check.
			inputScrollLayout.setVisibility(View.GONE);
		}
		
		TextView label1 = (TextView) this.findViewById(R.id.label1);
		TextView label2 = (TextView) this.findViewById(R.id.label2);
		TextView label3 = (TextView) this.findViewById(R.id.label3);
		TextView label4 = (TextView) this.findViewById(R.id.label4);
		TextView label5 = (TextView) this.findViewById(R.id.label5);
		ImageView moveleft = (ImageView) this.findViewById(R.id.moveleft);
		ImageView moveright = (ImageView) this.findViewById(R.id.moveright);
		
		// All seven strip controls share onClick, which tells them apart by view id.
		label1.setOnClickListener(this);
		label2.setOnClickListener(this);
		label3.setOnClickListener(this);
		label4.setOnClickListener(this);
		label5.setOnClickListener(this);
		moveleft.setOnClickListener(this);
		moveright.setOnClickListener(this);
	}

	public void setAdapter(ListAdapter listAdapter)
	{
		listView.setAdapter(listAdapter);
	}
	
	public ListView getListView()
	{
		return listView;
	}


	public void setSelection(int position)
	{
		listView.setSelection(position);
	}

	public int getCount()
	{
		return listView.getCount();
	}
	
	public void setOnItemClickListener(AdapterView.OnItemClickListener listener)
	{
		listView.setOnItemClickListener(listener);
	}

	public void setOnItemSelectedListener(AdapterView.OnItemSelectedListener listener)
	{
		listView.setOnItemSelectedListener(listener);
	}
	
	public void setOnScrollListener(AbsListView.OnScrollListener listener)
	{
		listView.setOnScrollListener(listener);
	}
	
	public int getSelectedItemPosition()
	{
		return listView.getSelectedItemPosition();
	}
	
	public ListAdapter getAdapter()
	{
		return listView.getAdapter();
	}
	
	public int getFirstVisiblePosition()
	{
		return listView.getFirstVisiblePosition();
	}

	public int getChoiceMode()
	{
		return listView.getChoiceMode();
	}

	public void setListSelectionHidden(boolean hideListSelection)
	{
		((DropDownListView)listView).setListSelectionHidden(hideListSelection);
	}

	void hideSelector()
	{
		// Runs the list's method of that name with no arguments.
		listHelper.invoke("hideSelector");
	}
	
	public void setUrlBar(UrlInputView.UrlEditText urlBar)
	{
		this.urlEditText = urlBar;
	}

	int measureHeightOfChildren(int widthMeasureSpec,
			int startPosition,
			int endPosition,
			final int maxHeight,
			int disallowPartialChildPosition)
	{
		// The string gives the method name followed by its five parameter types; a null result
		// becomes 0.
		Object result = listHelper.invoke("measureHeightOfChildren,int,int,int,int,int", widthMeasureSpec,
				startPosition, endPosition, maxHeight, disallowPartialChildPosition);
		if (result == null) return 0;
		return (Integer) result;
	}

	public void setSelector(Drawable sel)
	{
		listHelper.invoke("setSelector,android.graphics.drawable.Drawable", sel);
	}

/**
 * 处理点击事件
 */

	@Override
	public void onClick(View v)
	{
		
		int id = v.getId();
		switch (id) {
		case R.id.moveleft:
			// Any selected text is deleted first, then the cursor moves one place left of the
			// selection's start. Example: "abcdef" with 2..4 selected becomes "abef" with the
			// cursor at 1; a bare cursor at 0 is not moved.
			int startPos = urlEditText.getSelectionStart();
			int endPos = urlEditText.getSelectionEnd();
			StringBuffer edited = null;
			if (startPos < endPos){
				edited = new StringBuffer(urlEditText.getText().toString());
				edited.replace(startPos, endPos, "");
				urlEditText.setText(edited.toString());
			}
			if (startPos > 0){
				urlEditText.setSelection(startPos - 1);
			}
			break;
		case R.id.moveright:
			startPos = urlEditText.getSelectionStart();
			endPos = urlEditText.getSelectionEnd();
			StringBuffer buffer = null;
			if (startPos < endPos){
				buffer = new StringBuffer(urlEditText.getText().toString());
				buffer.replace(startPos, endPos, "");
				urlEditText.setText(buffer.toString());
			}
			// Compared against the length after the deletion. Example: "abcdef" with 2..4 selected
			// becomes "abef" with the cursor at 3; a cursor already at the end is not moved.
			if (startPos < urlEditText.getText().length()){
				urlEditText.setSelection(startPos + 1);
			}
			break;
		case R.id.label1:
		case R.id.label2:
		case R.id.label3:
		case R.id.label4:
		case R.id.label5:
			String text = ((TextView)v).getText().toString();
			StringBuffer urlText = new StringBuffer(urlEditText.getText().toString());
			int length = text.length();
			
			startPos = urlEditText.getSelectionStart();
			endPos = urlEditText.getSelectionEnd();
			
			// A selection is replaced by the label text; otherwise the text goes in at the cursor.
			// Example: "abcd" with the cursor at 2 and label ".com" gives "ab.comcd" with the
			// cursor at 6.
			if (startPos < endPos){
				urlText.replace(startPos, endPos, text);
			} else {
				urlText.insert(startPos, text, 0, length);
			}
			urlEditText.setText(urlText.toString());
			// If the new cursor position lies past the text, the cursor goes to the end instead.
			try {
				urlEditText.setSelection(startPos + length);
				} catch (IndexOutOfBoundsException e){
				urlEditText.setSelection(urlEditText.getText().toString().length());
				}
		}
		
	}
	
	void setFooterVisible(int visibility)
	{
		// The footer count is checked before adding or removing, so repeated calls with the same
		// visibility neither add a second footer nor remove one that is already gone.
		if ( listView != null )
		{
			deleteFooter.setVisibility(visibility);
			if (visibility == View.GONE) {
				if (listView.getFooterViewsCount() > 0) {
					listView.removeFooterView(deleteFooter);
				}
			} else {
				if (listView.getFooterViewsCount() == 0) {
					listView.addFooterView(deleteFooter);
				}
			}
		}
	}
	
	/**
	 * 点击删除按钮时的处理
	 */
	
	void setDeleteClickListener(View.OnClickListener listener)
	{
		if ( deleteFooter != null )
		{
			deleteFooter.setOnClickListener(listener);
		}
	}
	
	/**
	 * 当窗体尺寸改变时，更新快速输入栏的显示状态
	 */
	@Override
	public void onSizeChanged(int w, int h , int oldw, int oldh)
	{
		//高度比之前变大时记为true
	    inputScrollVisible = oldh != 0 && h > oldh;
	    //若屏幕高度在当前窗体的正文区域（屏幕的3/4）之上，禁用快速输入栏
	    boolean showInputScroll = h <= (((WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE))
	    		.getDefaultDisplay().getHeight() / 4 * 3);
	    // The strip may show only while the view is at most three quarters of the display height,
	    // with integer division. Example: a 1920 px display gives 1920 / 4 * 3 = 1440, so h = 1400
	    // shows the strip and h = 1500 hides it.
	    setInputScrollVisibility(showInputScroll);
	}

	/**
	 * 设置是否显示快速输入栏
	 * @param visible 可否
	 */
	private void setInputScrollVisibility (final boolean visible)
	{
		// The change runs 50 ms later through a Handler on the calling thread's looper.
		// Orientation is checked again at that time, so outside portrait the strip is always
		// hidden.
		new Handler().postDelayed(new Runnable(){    
		    @Override
		    public void run()    
		    {    
				if (inputScrollLayout != null)
				{
					Configuration cfg = context.getResources().getConfiguration();
					
					if ( visible && cfg.orientation == Configuration.ORIENTATION_PORTRAIT)
					{
						inputScrollLayout.setVisibility(View.VISIBLE);
					}
					else
					{
						inputScrollLayout.setVisibility(View.GONE);
					}
				}
		    }    
		 }, 50 );
	}
}
