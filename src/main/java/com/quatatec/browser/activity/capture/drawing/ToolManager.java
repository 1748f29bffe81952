/*
 * Builds drawing tools by numeric type. Each tool gets the single shared ToolSettings, a Paint
 * subtype, as its paint, so a color or width change made through any tool from createTool reaches
 * all of them.
 */
package com.quatatec.browser.activity.capture.drawing;

import android.graphics.Paint;

public class ToolManager {
    private ToolSettings settings = new ToolSettings();

    public ToolManager() {
        getSettings().setOffset(0, 0);
    }

    public BaseTool createTool(int toolType) {
        BaseTool tempTool = null;
        // Type 5, and any value not listed, return null.
        switch (toolType) {
            case 0:
                tempTool = new PenTool(0, settings);//笔
                break;
            case 1:
                tempTool = new LineTool(1, settings);//直线
                break;
            case 2:
                tempTool = new RectTool(2, settings);//矩形
                break;
            case 3:
                tempTool = new OvalTool(3, settings);//椭圆
                break;
            case 4:
                tempTool = new CircleTool(4, settings);//圆
                break;

            case 6:
                tempTool = new EraserTool(6, settings);//橡皮擦
                break;

            case 7:
                tempTool = new TextTool(7, settings);//文字
                break;
        }
        return tempTool;

    }

    public BaseTool copyTool(BaseTool tool) {
        BaseTool temp = createTool(tool.type);
        // The copy gets its own Paint, so changes to it no longer reach the shared settings or
        // other tools.
        temp.paint = new Paint(tool.getPaint());
        return temp;
    }

    public ToolSettings getSettings() {
        return settings;
    }

}
