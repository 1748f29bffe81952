/*
 * Stand-in for the skin manager library (com.skin.core.SkinManager), which no registry serves.
 * Skin resources are looked up by name in the app's own resources; views carry "skin:<resName>:<attr>"
 * tags (attr textColor, background or src) that apply/applySkin read.
 */
package com.skin.core;

import android.app.Application;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

public class SkinManager {
    private static SkinManager instance;
    private Context context;
    private final SkinResources resources = new SkinResources();

    public static synchronized SkinManager getInstance() {
        if (instance == null) {
            instance = new SkinManager();
        }
        return instance;
    }

    public void attach(Application application) {
        context = application;
    }

    public SkinResources getResourceManager() {
        return resources;
    }

    public SkinResources getSkinResources() {
        return resources;
    }

    public SkinResources getSkin() {
        return resources;
    }

    public void register(View view) {
        apply(view);
    }

    public void applySkin(View view) {
        apply(view);
    }

    /** Applies the skin tags of the view and of every view under it. */
    public void apply(View view) {
        if (view == null) {
            return;
        }
        Object tag = view.getTag();
        if (tag instanceof String && ((String) tag).startsWith("skin:")) {
            String[] parts = ((String) tag).split(":");
            if (parts.length == 3) {
                if ("textColor".equals(parts[2]) && view instanceof TextView) {
                    ((TextView) view).setTextColor(resources.getColor(parts[1]));
                } else if ("background".equals(parts[2])) {
                    view.setBackground(resources.getDrawable(parts[1]));
                } else if ("src".equals(parts[2]) && view instanceof ImageView) {
                    ((ImageView) view).setImageDrawable(resources.getDrawable(parts[1]));
                }
            }
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                apply(group.getChildAt(i));
            }
        }
    }

    public class SkinResources {
        private int id(String name, String type) {
            return context.getResources().getIdentifier(name, type, context.getPackageName());
        }

        public int getColor(String name) {
            int id = id(name, "color");
            return id == 0 ? 0 : context.getResources().getColor(id);
        }

        /** Null when the app has no drawable of that name. */
        public Drawable getDrawable(String name) {
            int id = id(name, "drawable");
            return id == 0 ? null : context.getResources().getDrawable(id);
        }
    }
}
