/*
 * Feeds a list of link items into a swipe-menu recycler view, showing each item's title and an
 * icon loaded from its URL. When the URL is empty or the load fails, a default skin icon is shown
 * instead. The adapter creates LinkViewHolder instances that carry the click listener and report
 * clicks, long clicks and cross-icon taps by adapter position. Edit mode is held in static fields
 * shared by every adapter instance: setEditMode flips it and rebinds all rows, and bind then
 * animates each row's cross icon in or out. The constructor's context is also stored statically so
 * the holders can load animations.
 */
package com.quatatec.browser.view.hmpage.my.homelinkview;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;

import com.skin.core.SkinManager;
import com.quatatec.browser.R;
import com.quatatec.browser.util.AppCenterPrefs;
import com.quatatec.browser.util.ImageLoader;
import com.quatatec.browser.view.RoundRectImageView;
import com.yanzhenjie.recyclerview.swipe.SwipeMenuAdapter;
import com.yanzhenjie.recyclerview.swipe.SwipeMenuRecyclerView;

import java.util.List;

class HomeLinkAdapter extends SwipeMenuAdapter<HomeLinkAdapter.LinkViewHolder> {
    /**
     * Static, so edit mode is shared by all adapters and their holders; onClick, onLongClick and
     * the animation end listener all read it.
     */
    private static boolean editMode = false;
    /**
     * Stays false until setEditMode is first called, so rows bound before then never animate the
     * cross icon and simply hide it.
     */
    private static boolean editModeSet = false;
    private boolean animateItems = true;
    /**
     * Held statically so the static holder class can load animations in createAnimation; each new
     * adapter replaces it.
     */
    private static Context appContext = null;
    private List<LinkItemInfo> linkItems;
    private SwipeMenuRecyclerView recyclerView;
    private LinkItemInfo selectedItem = null;
    private OnItemClickListener itemClickListener;

    public void setOnItemClickListener(OnItemClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty, so the view shows no rows until a list is supplied.
        return linkItems == null ? 0 : linkItems.size();
    }

    HomeLinkAdapter(Context context, SwipeMenuRecyclerView recyclerView, List<LinkItemInfo> list) {
        appContext = context;
        this.recyclerView = recyclerView;
        this.linkItems = list;
    }

    @Override
    public View onCreateContentView(ViewGroup parent, int viewType) {
        return LayoutInflater.from(parent.getContext()).inflate(R.layout.home_page_item, parent, false);
    }

    @Override
    public LinkViewHolder onCompatCreateViewHolder(View view, int viewType) {
        LinkViewHolder linkViewHolder = new LinkViewHolder(view, this.recyclerView);
        // The listener is copied into each holder when it is created, so a listener set later does
        // not reach holders that already exist.
        linkViewHolder.itemListener = itemClickListener;
        return linkViewHolder;
    }

    @Override
    public void onBindViewHolder(LinkViewHolder linkViewHolder, int position) {
        // The position indexes straight into linkItems, so the list must not change without a
        // matching notify call.
        linkViewHolder.bind(linkItems.get(position));
    }

    static class LinkViewHolder extends RecyclerView.ViewHolder implements android.view.View.OnClickListener, android.view.View.OnLongClickListener, android.view.View.OnTouchListener {

        /**
         * Shared icon callback: success sets the loaded drawable, and failure falls back to the
         * skin's default web icon.
         */
        private ImageLoader.ImageLoadCallback imageLoadListener = new ImageLoader.ImageLoadCallback() {
            @Override
            public void onImageLoad(ImageView imageView, Drawable drawable) {
                if (imageView != null) {
                    AppCenterPrefs.log("YD", "ender, imageLoadListener onImageLoad");
                    imageView.setImageDrawable(drawable);
                }
            }

            @Override
            public void onError(ImageView imageView) {
                if (imageView != null) {
                    AppCenterPrefs.log("YD", "ender, imageLoadListener onError");
                    imageView.setImageDrawable(SkinManager.getInstance().getResourceManager().getDrawable("skin_bookmark_icon_web"));
                }
            }
        };

        private ItemView itemContainer;
        private RoundRectImageView imageView;
        private ImageView foregroundImage;
        private ImageView crossIcon;
        private TextView titleView;
        private OnItemClickListener itemListener;

        private SwipeMenuRecyclerView recyclerView;

        LinkViewHolder(View view, SwipeMenuRecyclerView recyclerView) {
            super(view);
            // The row and, in bind, the cross icon share this holder as click listener; onClick
            // tells them apart by view id.
            view.setOnClickListener(this);
            view.setOnLongClickListener(this);
            view.setOnTouchListener(this);
            this.recyclerView = recyclerView;
            this.itemContainer = (ItemView) view.findViewById(R.id.g_one);
            this.imageView = (RoundRectImageView) view.findViewById(R.id.item_img);
            this.foregroundImage = (ImageView) view.findViewById(R.id.item_img_foregro);
            this.crossIcon = (ImageView) view.findViewById(R.id.cross_icon);
            this.titleView = (TextView) view.findViewById(R.id.item_title);
        }


        public void bind(LinkItemInfo item) {
            this.titleView.setText(item.itemTitle);
            if (!TextUtils.isEmpty(item.itemUrl)) {
                ImageLoader.getInstance().loadImage(item.itemUrl, imageView, imageLoadListener);
            } else {
                imageView.setImageDrawable(SkinManager.getInstance().getResourceManager().getDrawable("skin_bookmark_icon_web"));
            }
            crossIcon.setOnClickListener(this);

            if (editModeSet) {
                if (!"te://add".equals(item.itemUrl)) {
                    crossIcon.setAnimation(createAnimation(editMode));
                    // Returns early so the hide below does not override the visibility that the
                    // animation's end listener will set.
                    return;
                }
            }
            crossIcon.setVisibility(View.GONE);
        }

        /**
         * Chooses the scale-in animation when entering edit mode and scale-out when leaving. The
         * end listener reads the current static editMode rather than the argument, so the final
         * visibility follows the latest mode.
         */
        private Animation createAnimation(boolean editMode) {
            Animation animation;
            if (editMode) {
                animation = AnimationUtils.loadAnimation(appContext, R.anim.anim_scale_in);
            } else {
                animation = AnimationUtils.loadAnimation(appContext, R.anim.anim_scale_out);
            }
            animation.setAnimationListener(new Animation.AnimationListener() {
                public void onAnimationStart(Animation animation) {
                }

                public void onAnimationEnd(Animation animation) {
                    crossIcon.setVisibility(HomeLinkAdapter.editMode ? View.VISIBLE : View.GONE);
                }

                public void onAnimationRepeat(Animation animation) {
                }
            });
            return animation;
        }

        @Override
        public void onClick(View view) {
            // In edit mode only the cross icon reacts, reporting a sub-view click; taps on the row
            // itself do nothing.
            if (editMode) {
                if (view.getId() == R.id.cross_icon) {
                    itemListener.onItemSubViewClick(getAdapterPosition());
                }
            } else if (itemListener != null) {
                itemListener.onItemClick(getAdapterPosition());
            }
        }

        @Override
        public boolean onLongClick(View view) {
            // Returning false in edit mode leaves the long press unconsumed. Outside edit mode a
            // long click is consumed only when a listener is set.
            if (editMode) {
                return false;
            } else if (itemListener != null) {
                itemListener.onItemLongClick(getAdapterPosition());
                return true;
            }
            return false;
        }

        @Override
        public boolean onTouch(View view, MotionEvent event) {
            // Never consumes touches, so click and long-click detection still run.
            return false;
        }

    }

    public void setLinkItems(List<LinkItemInfo> list) {
        // Replaces the list without notifying, so callers must trigger a refresh themselves.
        this.linkItems = list;
    }

    public void setEditMode(boolean editMode) {
        // Marks edit mode as set so bind starts animating cross icons, then rebinds every row to
        // run the animation.
        editModeSet = true;
        this.editMode = editMode;
        notifyDataSetChanged();
    }
}
