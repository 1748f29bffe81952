/*
 * Shows a crop frame over the page shot and hands the user's choice back through EventBus. The
 * window rect "rc" from the intent gives the top inset: a value of 0 means full screen, and the
 * inset is subtracted, together with the bottom bar height, from the screen height to size the
 * CropView. crop_zone posts CaptureEvent mode 0 with both rects, crop_Printscreen posts mode 1
 * with the window rect only, crop_Whole posts mode 2 with neither, and each then closes; discard
 * closes without posting.
 */
package com.quatatec.browser.activity.capture;

import android.content.pm.ActivityInfo;
import android.graphics.Rect;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;

import com.quatatec.browser.R;
import com.quatatec.browser.activity.BaseActivity;

import org.greenrobot.eventbus.EventBus;

public class CapturePicActivity extends BaseActivity implements View.OnClickListener {


    private Button zonebt, printscreenbt, wholebt, discardbt;
    private Rect rc;
    private int viewWidth = 0;
    private int viewHeight = 0;
    private int bottomBarHeight;

    // 裁切控制View
    private CropView cropView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The caller must supply "rc", because rc.top is read directly below.
        rc = getIntent().getParcelableExtra("rc");
        // Keeps the orientation the page had, so the crop box matches the screen shot.
        setRequestedOrientation(getIntent().getIntExtra("Orientation", ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED));
        if (rc.top == 0) {
            Window window = getWindow();
            window.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }

        setContentView(R.layout.activity_capture_pic);
        // bindButtons and measureView need the layout set just above, and CropView needs the size
        // that measureView computes.
        bindButtons();
        measureView();
        cropView = new CropView(this, viewWidth, viewHeight);
        ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(viewWidth, viewHeight);
        // 裁切布局
        LinearLayout layout = new LinearLayout(this);
        layout.addView(cropView);
        layout.setTop(60);
        addContentView(layout, layoutParams);
    }

    private void measureView() {
        DisplayMetrics displayMetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);

        viewHeight = displayMetrics.heightPixels;
        viewWidth = displayMetrics.widthPixels;

        LinearLayout barlayout = (LinearLayout) findViewById(R.id.capturebottombarlayout);
        ViewGroup.LayoutParams layoutParams = barlayout.getLayoutParams();
        bottomBarHeight = layoutParams.height;
        // E.g. a 1920-pixel display with rc.top 60 and a 120-pixel bar leaves 1740 pixels for the
        // crop area.
        viewHeight = viewHeight - rc.top - bottomBarHeight;
    }

    private void bindButtons() {
        zonebt = (Button) findViewById(R.id.crop_zone);
        printscreenbt = (Button) findViewById(R.id.crop_Printscreen);
        wholebt = (Button) findViewById(R.id.crop_Whole);
        discardbt = (Button) findViewById(R.id.discard);
        zonebt.setOnClickListener(this);
        printscreenbt.setOnClickListener(this);
        wholebt.setOnClickListener(this);
        discardbt.setOnClickListener(this);
    }

    /**
     * 单击事件
     */
    @Override
    public void onClick(View view) {
        int id = view.getId();
        switch (id) {
        case R.id.crop_zone:
            // The crop rect is read at click time, so it reflects the last adjustment made in
            // CropView.
            EventBus.getDefault().post(new CaptureEvent(0)
                    .setWindowRect(rc)
                    .setCropRect(cropView.getCropRect()));
            finish();
            break;
        case R.id.crop_Printscreen:
            EventBus.getDefault().post(new CaptureEvent(1).setWindowRect(rc));
            finish();
            break;
        case R.id.crop_Whole:
            EventBus.getDefault().post(new CaptureEvent(2));
            finish();
            break;
        case R.id.discard:
            finish();
            break;
        }
    }

}
