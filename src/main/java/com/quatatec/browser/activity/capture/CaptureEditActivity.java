/*
 * Lets the user mark up a captured bitmap and then save or share it. onCreate takes the bitmap
 * from CaptureController.sharedBitmap, sizes CaptureView to it and wires up the toolbar. The
 * operation field then decides, through applyOperation, whether touches draw on CaptureView or
 * scroll CaptureScrollView. The current tool is rebuilt from three indices (shape, size, color)
 * whenever one of them changes, so those indices are the lasting state, not the tool object. Save
 * and share both write the image in SaveTask off the UI thread and then close the activity whether
 * or not the write worked; CaptureView reports edits through onStateChanged so exit can ask before
 * dropping them.
 */
package com.quatatec.browser.activity.capture;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.content.FileProvider;
import android.text.format.DateFormat;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.quatatec.browser.R;
import com.quatatec.browser.activity.BaseActivity;
import com.quatatec.browser.activity.capture.drawing.BaseTool;
import com.quatatec.browser.activity.capture.drawing.ToolManager;
import com.quatatec.browser.data.CaptureSavedEvent;
import com.quatatec.browser.utils.StorageUtils;
import com.quatatec.browser.view.cusdlg.CustomAlertDialog;

import org.greenrobot.eventbus.EventBus;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class CaptureEditActivity extends BaseActivity implements View.OnClickListener, CaptureView.OnDrawedListener {

    /**
     * Editing modes that exclude each other; applyOperation maps each one to move mode on or off
     * and to the toolbar button that is highlighted.
     */
    private enum EditOperation {
        // 移动
        OP_MOVE,
        // 画图
        OP_PAINT,
        // 文字
        OP_TEXT,
        // 擦除
        OP_ERASE
    }

    // 画布
    private CaptureView captureView;

    // 滚动
    private CaptureScrollView scrollView;

    // 移动模式
    private boolean moveMode = false;

    /**
     * Set to this in onCreate; showSaveDialog uses it for a string lookup.
     */
    private Context context;

    // 展现的画图
    private BaseTool paintDrawing = null;

    // 等待切换的画图
    private BaseTool pendingDrawing = null;

    // 画图工厂
    private ToolManager drawingFactory = new ToolManager();

    // 保存地址
    private EditText filenameInput;

    /**
     * Filled from StorageUtils.getCaptureDirectory() on each save or share click, before
     * saveBitmap reads it inside SaveTask.
     */
    private String saveDirectory;

    /** 手势平移按钮 */
    private ImageButton handButton;

    /** 选择（矩形）画笔按钮 */
    private ImageButton selectButton;

    /** 橡皮擦工具按钮 */
    private ImageButton eraserButton;

    /** 文字按钮 */
    private ImageButton textButton;

    /** 选择（画笔颜色）调色板按钮 */
    private ImageButton paletteButton;

    /** 选择画笔尺寸和矩形的调色板布局（包括背后的灰色底） */
    private LinearLayout sizePaletteLayout;

    /** 选择画笔颜色的调色板布局 */
    private LinearLayout colorPaletteLayout;

    /** 尺寸按钮 */
    private List<ImageButton> sizeButtons = null;

    /** 选中的画笔形状按钮 */
    private List<ImageButton> shapeButtons = null;

    // 画笔颜色表
    private int[] penColors = new int[8];

    // 形状类型
    private int[] shapeTypes = new int[5];

    // 画笔大小
    private int[] penSizes = new int[5];

    /** 是否修改设置 */
    private boolean hasChanges = false;
    /**
     * True while the next click on the filename box should select all of its text. showSaveDialog
     * and both dialog buttons set it back to true, and the first click clears it.
     */
    private boolean selectOnNextClick = true;
    /**
     * Starts as painting; onCreate switches to OP_MOVE when the intent flag "Whole" is set.
     */
    private EditOperation operation = EditOperation.OP_PAINT;

    // 选中颜色索引
    private int colorIndex = 0;
    // 选中笔大小索引
    private int sizeIndex = 0;
    // 选中形状索引
    private int shapeIndex = 0;

    // ColorIndex对应色彩
    private int[] colorDrawables = {
            R.drawable.capture_color_color1,
            R.drawable.capture_color_color2,
            R.drawable.capture_color_color3,
            R.drawable.capture_color_color4,
            R.drawable.capture_color_color5,
            R.drawable.capture_color_color6,
            R.drawable.capture_color_color7,
            R.drawable.capture_color_color8,
    };

    // ShapeIndex对应绘图形状
    private int[] shapeDrawables = {
            R.drawable.capture_pen_shape,
            R.drawable.capture_pen_shape_line_shape,
            R.drawable.capture_pen_shape_box_shape,
            R.drawable.capture_pen_shape_circle_shape,
            R.drawable.capture_pen_shape_ellipse_shape,
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = this;

        // 取得传递穿来的图
        Intent intent = getIntent();
        int topHeight = intent.getIntExtra("TopHeight", 0);
        // A TopHeight of 0, which is also the default when the extra is absent, means the caller
        // had no top inset, so the editor goes full screen too.
        if (topHeight == 0) {
            Window window = getWindow();
            window.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
        setContentView(R.layout.activity_capture_edit);
        Bitmap bit = getIntent().getParcelableExtra("bit");
        // The bitmap used is the one left in CaptureController.sharedBitmap. Clearing the static
        // field right away means a later launch cannot pick up the same bitmap.
        bit = CaptureController.sharedBitmap;
        CaptureController.sharedBitmap = null;
        // Without a bitmap there is nothing to edit. Returning here leaves captureView null, which
        // onDestroy checks for.
        if (bit == null) {
            finish();
            return;
        }

        // 画板
        captureView = (CaptureView) findViewById(R.id.scrawlview);
        captureView.setOnDrawedListener(this);
        // The canvas takes the bitmap's pixel size, so a bitmap taller than the screen makes the
        // scroll view scrollable. The scroll view also gets the height so it can choose top or
        // centered placement.
        captureView.getLayoutParams().height = bit.getHeight();
        captureView.getLayoutParams().width = bit.getWidth();
        captureView.setBitmap(bit);
        // Touch goes either to drawing or to scrolling, never both: the two flags are kept
        // opposite here and in setMoveMode.
        captureView.setTouchable(!moveMode);

        // 设置滑动滚动的高度
        scrollView = (CaptureScrollView) findViewById(R.id.scrollview);
        scrollView.setScrollable(moveMode);
        scrollView.setBitmapHeight(bit.getHeight());

        // Must run before updateToolState, applyPenColor and applyOperation below, which read the
        // button lists, the color, size and shape tables and the tool buttons set up here.
        setImageButtonClickListeners();

        // 保存和分享
        findViewById(R.id.save).setOnClickListener(this);
        findViewById(R.id.share).setOnClickListener(this);

        findViewById(R.id.title_back_layout).setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        handleExit();
                    }
                });
        // The top bar starts hidden; the right title text toggles it, and a click on the bar hides
        // it again.
        final View topBarLayout = findViewById(R.id.topbarlayout);
        topBarLayout.setVisibility(View.GONE);
        TextView tv = (TextView) findViewById(R.id.titlebar_title);
        tv.setText(R.string.capture_edit_title);

        final TextView rightTv = (TextView)findViewById(R.id.titlebar_right);
        rightTv.setVisibility(View.VISIBLE);
        rightTv.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        hidePalettes();

                        if (topBarLayout.getVisibility() == View.GONE) {
                            topBarLayout.setVisibility(View.VISIBLE);
                        } else {
                            topBarLayout.setVisibility(View.GONE);
                        }
                    }
                });
        rightTv.setText(R.string.caption_title_right);

        topBarLayout.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        topBarLayout.setVisibility(View.GONE);
                    }
                });

        // 调色板
        colorPaletteLayout = (LinearLayout)findViewById(R.id.palettelayout2);
        colorPaletteLayout.setVisibility(View.GONE);

        // 笔形状尺寸
        sizePaletteLayout = (LinearLayout)findViewById(R.id.palettelayout);
        sizePaletteLayout.setVisibility(View.GONE);

        // 查找是否传递过来的是全屏
        if (getIntent().getBooleanExtra("Whole", false)) {
            operation = EditOperation.OP_MOVE;
        }
        // Builds the first tool from shape and size index 0, then colors it, then applies the
        // mode, which also hides the palettes and sets the button highlight.
        updateToolState();
        applyPenColor();
        applyOperation();

        // 通过和布局的高度比较判断是否可滚动
        scrollView.postDelayed(updateStateTask, 100);
    }

    /**
     * 根据实际情况，判断当前屏幕是否能移动
     */
    private void updateHandButtonState(){
        // E.g. a 1500-pixel bitmap in a 1700-pixel scroll view fits entirely, so moving is
        // disabled; a 2500-pixel bitmap enables it.
        if (captureView.getBitmap().getHeight() <= scrollView.getMeasuredHeight()) {
            handButton.setEnabled(false);
        } else {
            handButton.setEnabled(true);
        }
    }

    private Runnable updateStateTask = new Runnable(){

        @Override
        public void run() {
            updateHandButtonState();
        }
    };

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        // Rotation changes the scroll view's height, so the hand button state is recomputed once
        // the new layout has been measured.
        scrollView.postDelayed(updateStateTask, 100);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    /**
     * 应用操作，移动或绘图
     */
    private void applyOperation() {

        // 移动
        handButton.setHovered(false);
        // 绘图
        selectButton.setHovered(false);
        // 擦除
        eraserButton.setHovered(false);
        // 文字
        textButton.setBackgroundDrawable(null);
        // 调色
        hidePalettes();

        // Every branch except OP_MOVE turns move mode off; only OP_PAINT and OP_ERASE change the
        // current tool.
        switch (operation) {
        case OP_MOVE:
            setMoveMode(true);
            handButton.setHovered(true);
            break;
        case OP_PAINT:
            setMoveMode(false);
            selectButton.setHovered(true);
            // 回退到画图
            if (pendingDrawing != null) {
                // Restores the tool saved on entering erase mode. updateToolState then rebuilds
                // the tool from shapeIndex and sizeIndex, and applyPenColor reapplies colorIndex,
                // so the tool shown matches the palette selection. pendingDrawing is not cleared,
                // so every later switch back to painting takes this path.
                paintDrawing = pendingDrawing;
                updateToolState();
                applyPenColor();
                captureView.setDrawing(paintDrawing);
            }
            break;
        case OP_ERASE:
            setMoveMode(false);
            eraserButton.setHovered(true);
            // Keeps a copy of the drawing tool so the OP_PAINT branch can bring it back after
            // erasing.
            pendingDrawing = drawingFactory.copyTool(paintDrawing);
            // 橡皮擦
            selectDrawing(6);
            break;
        case OP_TEXT:
            setMoveMode(false);
            break;
        }
    }

    /**
     * 更新工具选择状态
     */
    private void updateToolState() {
        // shapeTypes maps a button position to the tool type passed to ToolManager.createTool. The
        // tool is created first, so the stroke width below is set on the new tool.
        selectDrawing(shapeTypes[shapeIndex]);

        for (ImageButton shapeButton : shapeButtons) {
            shapeButton.setHovered(false);
        }
        shapeButtons.get(shapeIndex).setHovered(true);
        selectButton.setImageResource(shapeDrawables[shapeIndex]);

        // The width is twice the table value, e.g. sizeIndex 2 gives 11 * 2 = 22.
        paintDrawing.setStrokeWidth(penSizes[sizeIndex] * 2);

        for (ImageButton sizeButton : sizeButtons) {
            sizeButton.setHovered(false);
        }
        sizeButtons.get(sizeIndex).setHovered(true);
    }

    /**
     * 颜色
     */
    private void applyPenColor() {
        // colorIndex indexes both penColors and colorDrawables, 8 entries each, so the toolbar
        // icon shows the pen's color.
        int color = penColors[colorIndex];
        paintDrawing.setColor(color);
        int drawable = colorDrawables[colorIndex];
        paletteButton.setImageResource(drawable);
    }

    /**
     * 颜色点击
     */
    private class ColorClickListener implements View.OnClickListener{
        @Override
        public void onClick(View v) {
            // The tag is the Integer button position set in initColorButtons.
            colorIndex = (Integer) v.getTag();
            applyPenColor();
            colorPaletteLayout.setVisibility(View.GONE);
        }
    }

    /**
     * 颜色
     */
    private void initColorButtons() {
        // 初始化颜色表
        penColors[0] = 0xffd81f1f;
        penColors[1] = 0xffff9000;
        penColors[2] = 0xff5acf21;
        penColors[3] = 0xff24a5ff;
        penColors[4] = 0xffab34ff;
        penColors[5] = 0xffff34b0;
        penColors[6] = 0xffffffff;
        penColors[7] = 0xff000000;
        // 从左到右
        List<ImageButton> colorButtons = new ArrayList<ImageButton>();
        colorButtons.add((ImageButton) findViewById(R.id.pencolor1));
        colorButtons.add((ImageButton) findViewById(R.id.pencolor2));
        colorButtons.add((ImageButton) findViewById(R.id.pencolor3));
        colorButtons.add((ImageButton) findViewById(R.id.pencolor4));
        colorButtons.add((ImageButton) findViewById(R.id.pencolor5));
        colorButtons.add((ImageButton) findViewById(R.id.pencolor6));
        colorButtons.add((ImageButton) findViewById(R.id.pencolor7));
        colorButtons.add((ImageButton) findViewById(R.id.pencolor8));
        // Each button's tag holds its position, which ColorClickListener reads back as colorIndex;
        // the 8 buttons line up with the 8 penColors entries.
        int buttonCount = colorButtons.size();
        for (int index = 0;index < buttonCount;index++) {
            ImageButton colorButton = colorButtons.get(index);
            colorButton.setTag(Integer.valueOf(index));
            colorButton.setOnClickListener(new ColorClickListener());
        }
    }

    /**
     * 尺寸点击
     */
    private class SizeClickListener implements View.OnClickListener{
        @Override
        public void onClick(View v) {
            // The tag is the button position set in initSizeButtons.
            sizeIndex = (Integer) v.getTag();
            updateToolState();
            sizePaletteLayout.setVisibility(View.GONE);
        }
    }

    /**
     * 尺寸
     */
    private void initSizeButtons() {
        // 初始化笔大小表
        penSizes[0] = 3;
        penSizes[1] = 7;
        penSizes[2] = 11;
        penSizes[3] = 15;
        penSizes[4] = 19;
        // 从左到右
        sizeButtons = new ArrayList<ImageButton>();
        sizeButtons.add((ImageButton) findViewById(R.id.size1));
        sizeButtons.add((ImageButton) findViewById(R.id.size2));
        sizeButtons.add((ImageButton) findViewById(R.id.size3));
        sizeButtons.add((ImageButton) findViewById(R.id.size4));
        sizeButtons.add((ImageButton) findViewById(R.id.size5));
        int buttonCount = sizeButtons.size();
        // penSizes and sizeButtons both have 5 entries, so each tag is a valid index into
        // penSizes.
        for (int index = 0;index < buttonCount;index++) {
            ImageButton sizeButton = sizeButtons.get(index);
            sizeButton.setTag(Integer.valueOf(index));
            sizeButton.setOnClickListener(new SizeClickListener());
        }
    }

    /**
     * 笔形状点击
     */
    private class ShapeClickListener implements View.OnClickListener{
        @Override
        public void onClick(View v) {
            // The tag is the button position set in initShapeButtons, used for shapeTypes,
            // shapeButtons and shapeDrawables alike.
            shapeIndex = (Integer) v.getTag();
            updateToolState();
            sizePaletteLayout.setVisibility(View.GONE);
        }
    }

    /**
     * 笔形状
     */
    private void initShapeButtons() {
        // 初始化笔形状表
        shapeTypes[0] = 0;
        shapeTypes[1] = 1;
        shapeTypes[2] = 2;
        // Positions 3 and 4 hold types 4 and 3, so the fourth button creates tool type 4 and the
        // fifth creates type 3. shapeDrawables is ordered by position, not by type.
        shapeTypes[3] = 4;
        shapeTypes[4] = 3;
        // 从左到右
        shapeButtons = new ArrayList<ImageButton>();
        shapeButtons.add((ImageButton) findViewById(R.id.shape1));
        shapeButtons.add((ImageButton) findViewById(R.id.shape2));
        shapeButtons.add((ImageButton) findViewById(R.id.shape3));
        shapeButtons.add((ImageButton) findViewById(R.id.shape4));
        shapeButtons.add((ImageButton) findViewById(R.id.shape5));
        int buttonCount = shapeButtons.size();
        for (int index = 0;index < buttonCount;index++) {
            ImageButton shapeButton = shapeButtons.get(index);
            shapeButton.setTag(Integer.valueOf(index));
            shapeButton.setOnClickListener(new ShapeClickListener());
        }
    }

    /**
     * 选择绘图
     */
    private void selectDrawing(int shapeType) {
        // When createTool returns null, the field is null as well and the canvas keeps its
        // previous tool.
        paintDrawing = drawingFactory.createTool(shapeType);
        if (paintDrawing != null) {
            captureView.setDrawing(paintDrawing);
        }
    }

    /**
     * 设置移动模式
     */
    private void setMoveMode(boolean mode) {
        moveMode = mode;
        captureView.setTouchable(!moveMode);
        scrollView.setScrollable(moveMode);
    }

    /**
     * 设置工具按钮
     */
    private void setImageButtonClickListeners() {
        handButton = (ImageButton) findViewById(R.id.pen_hand);
        handButton.setOnClickListener(this);
        selectButton = (ImageButton) findViewById(R.id.pen_select);
        selectButton.setOnClickListener(this);
        // The size and shape lists are built here; updateToolState in onCreate reads them.
        initSizeButtons();
        initShapeButtons();
        findViewById(R.id.pen_undo).setOnClickListener(this);
        eraserButton = (ImageButton) findViewById(R.id.pen_eraser);
        eraserButton.setOnClickListener(this);
        textButton = (ImageButton) findViewById(R.id.pen_text);
        textButton.setOnClickListener(this);
        paletteButton = (ImageButton) findViewById(R.id.pen_palette);
        paletteButton.setOnClickListener(this);
        initColorButtons();
    }

    /**
     * 单击事件
     */
    @Override
    public void onClick(View view) {
        int id = view.getId();
        switch (id) {
        case R.id.share://分享
            // Share saves under a timestamp name without asking; SaveTask with saveOnly false then
            // opens the share chooser.
            saveDirectory = StorageUtils.getCaptureDirectory();
            String shareFileName = timestampFileName();
            shareFileName += ".png";
            SaveTask task = new SaveTask(false, shareFileName);
            task.execute();
            break;
        case R.id.save://保存
            // Save asks for a name first; the dialog's OK button starts SaveTask with saveOnly
            // true.
            saveDirectory = StorageUtils.getCaptureDirectory();
            showSaveDialog();
            break;
        case R.id.pen_select://绘画工具
            // The first click switches to painting; a click while already painting opens or closes
            // the shape and size palette.
            if (operation != EditOperation.OP_PAINT) {
                operation = EditOperation.OP_PAINT;
                applyOperation();
            } else {
                toggleSizePalette();
            }
            break;
        case R.id.pen_undo://撤回当前画图
            hidePalettes();
            captureView.undo();
            break;
        case R.id.pen_hand://移动
            // A click on the mode that is already active does nothing, so applyOperation is not
            // run again.
            if (operation != EditOperation.OP_MOVE) {
                operation = EditOperation.OP_MOVE;
                applyOperation();
            }
            break;
        case R.id.pen_eraser:// 橡皮擦
            if (operation != EditOperation.OP_ERASE) {
                operation = EditOperation.OP_ERASE;
                applyOperation();
            }
            break;
        case R.id.pen_text: // 文字
            if (operation != EditOperation.OP_TEXT) {
                operation = EditOperation.OP_TEXT;
                applyOperation();
            }
            break;
        case R.id.pen_palette://调色板
            toggleColorPalette();
            break;
        }
    }

    /**
     * 关闭调色板
     */
    private void hidePalettes() {
        sizePaletteLayout.setVisibility(View.GONE);
        colorPaletteLayout.setVisibility(View.GONE);
    }

    /**
     * 调色板显示隐藏切换
     */
    private void toggleSizePalette() {
        // Only one palette is open at a time: opening one hides the other.
        colorPaletteLayout.setVisibility(View.GONE);
        if (sizePaletteLayout.getVisibility() != View.VISIBLE) {
            sizePaletteLayout.setVisibility(View.VISIBLE);
        } else {
            sizePaletteLayout.setVisibility(View.GONE);
        }
    }

    /**
     * 调色板显示隐藏切换
     */
    private void toggleColorPalette() {
        sizePaletteLayout.setVisibility(View.GONE);
        if (colorPaletteLayout.getVisibility() != View.VISIBLE) {
            colorPaletteLayout.setVisibility(View.VISIBLE);
        } else {
            colorPaletteLayout.setVisibility(View.GONE);
        }
    }

    @Override
    public void onDestroy() {
        // captureView is still null when onCreate finished early for lack of a bitmap.
        if (captureView != null) {
            captureView.release();
        }
        super.onDestroy();
    }

    /**
     * 保存任务
     *
     */
    private class SaveTask extends AsyncTask<Void, Void, String> {

        /**
         * When true, a CaptureSavedEvent is posted after writing; when false, the file is shared.
         */
        boolean saveOnly = false;
        String fileName;

        SaveTask(boolean saveOnly, String fname) {
            this.saveOnly = saveOnly;
            fileName = fname;
        }

        @Override
        protected String doInBackground(Void... params) {
            // Runs on AsyncTask's worker thread; onPostExecute then runs on the UI thread with the
            // path or null.
            return saveInBackground(params);
        }

        protected String saveInBackground(Void... params) {
            return saveBitmap(fileName);
        }

        @Override
        protected void onPostExecute(String result) {
            onSaveFinished(result);
        }

        protected void onSaveFinished(String filePath) {
            super.onPostExecute(filePath);
            // A null path means saveBitmap caught an exception.
            if (filePath != null) {
                if (saveOnly) {
                    EventBus.getDefault().post(new CaptureSavedEvent(filePath));
                }
                else {
                    shareImage(filePath, CaptureEditActivity.this);
                }
            }
            else {
                Toast.makeText(CaptureEditActivity.this, R.string.screenshot_save_failed, Toast.LENGTH_SHORT)
                        .show();
            }
            // The editor closes after either outcome, so a failed save also discards the edits.
            finish();
        }
    }

    private void enableSelectOnClick() {
        selectOnNextClick = true;
    }

    @Override
    public void onBackPressed() {
        handleExit();
    }

    /**
     * 当退出时
     */
    private void handleExit() {
        // hasChanges comes from CaptureView through onStateChanged; with no edits the editor
        // closes without asking.
        if (hasChanges) {
            CustomAlertDialog.Builder builder = new CustomAlertDialog.Builder(this);
            builder.setTitleResId(R.string.exit)
                    .setMessageResId(R.string.capture_edit_exit)
                    .setPositiveButtonResId(R.string.capture_edit_exit_save,
                            new DialogInterface.OnClickListener() {

                                @Override
                                public void onClick(DialogInterface dialog,
                                                    int which) {
                                    // Choosing save opens the name dialog; the editor closes only
                                    // after SaveTask finishes.
                                    showSaveDialog();
                                }
                            })
                    .setNeutralButtonResId(R.string.capture_edit_exit_nosave,
                            new DialogInterface.OnClickListener() {

                                @Override
                                public void onClick(DialogInterface dialog,
                                                    int which) {
                                    CaptureEditActivity.this.finish();
                                }
                            })
                    .setNegativeButtonResId(R.string.cancel, null);
            builder.show();
        } else {
            finish();
        }
    }

    /**
     * 分享图片
     */
    public void shareImage(String filePath, Activity context) {
        Intent share = new Intent(Intent.ACTION_SEND);
        // A file:// link may not leave the app, so the picture is shared through a content URI.
        share.putExtra(Intent.EXTRA_STREAM, FileProvider.getUriForFile(context,
                context.getPackageName() + ".fileprovider", new File(filePath)));
        // Lets the receiving app read the content URI.
        share.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        share.setType("image/png");
        startActivity(Intent.createChooser(share, context.getTitle()));

    }

    /**
     * 保存图片
     */
    private String saveBitmap(String name) {
        try {
            // Any exception, whether from CaptureView.saveBitmap or from the scan broadcast, makes
            // this method return null.
            String path = captureView.saveBitmap(name, saveDirectory);
            // Update Gallery
            sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE,
                    Uri.fromFile(new File(path))));
            return path;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * The name has one-second resolution, so two calls in the same second return the same name.
     */
    private String timestampFileName() {
        // The pattern uses "HH", a 24-hour clock, e.g. 2:05:09 PM gives "...140509".
        return DateFormat.format("yyyyMMddHHmmss", new Date()).toString();
    }

    private boolean showSaveDialog() {
        // Reset so the first tap on the name field selects the whole suggested name.
        selectOnNextClick = true;
        LayoutInflater inflater = LayoutInflater.from(this);
        View view = inflater.inflate(
                R.layout.capture_edit_path, null);

        final ScrollView scrollView = (ScrollView) view
                .findViewById(R.id.capture_confirm_wrapper);
        scrollView.requestFocus();

        filenameInput = (EditText) view.findViewById(R.id.capcurealert_filename);
        // Suggests the timestamp without an extension. ".png" is appended on OK, so an empty field
        // saves as ".png".
        filenameInput.setText(timestampFileName());
        TextView filePathInput = (TextView) view.findViewById(R.id.capcurealert_filepath);
        filenameInput.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                filenameInput.requestFocus();
                // Returning false lets the click listener below still run after focus is taken.
                filenameInput.setFocusable(true);
                return false;
            }
        });
        filenameInput.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (selectOnNextClick) {
                    // 全选
                    filenameInput.selectAll();
                    selectOnNextClick = false;
                    filenameInput.setCursorVisible(true);
                }
            }
        });
        // Shows the primary storage prefix as a readable label. Only the displayed text changes;
        // saveDirectory itself is used unchanged for the save.
        filePathInput.setText(saveDirectory.replace("/storage/emulated/0", context.getString(R.string.capture_mobile)));

        CustomAlertDialog.Builder builder = new CustomAlertDialog.Builder(this);
        builder.setTitleResId(R.string.menu_capture_page);
        builder.setCustomView(view);
        builder.setPositiveButtonResId(R.string.ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                String fileName = filenameInput.getText().toString();
                fileName += ".png";

                SaveTask task = new SaveTask(true, fileName);
                task.execute();
                dialog.dismiss();
                enableSelectOnClick();
            }
        });
        // 取消
        builder.setNegativeButtonResId(R.string.cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                enableSelectOnClick();
            }
        });
        builder.show();
        // The return value is always false.
        return false;
    }

    // 画图改变监听
    @Override
    public void onStateChanged(boolean changed) {
        // Called by CaptureView; the flag decides whether handleExit asks before closing.
        this.hasChanges = changed;
    }
}
