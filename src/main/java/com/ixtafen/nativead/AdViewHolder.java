/*
 * Binds one promoted app into a RecyclerView row whose layout uses the native_ad_* view ids. The
 * constructor looks up the row's views once and swaps a plain image view for an AdImageView. bind
 * fills the image, texts and optional colors, then puts one click listener on both the row and its
 * button. A click lowers the app's weight through AdManager, opens the store or custom link, and
 * queues the next pending app for this ad slot. Only then is the ad's own click listener called.
 */
package com.ixtafen.nativead;

import android.content.Context;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.text.TextUtils;
import android.util.Pair;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

/**
 * Caches the optional title, brief, background and button views; any of them may be null, and bind
 * checks each one before use.
 */
class AdViewHolder extends RecyclerView.ViewHolder {
    /**
     * True only when the CardView class could be loaded at class initialisation, so the CardView
     * cast in bind is reached only when the library is present.
     */
    static boolean cardViewDependencyExist = false;
    static{
        try {
            // Loading the class throws when the cardview library is absent at runtime; catching
            // Throwable leaves the flag false instead of crashing.
            CardView.class.getName();
            cardViewDependencyExist = true;
        }catch (Throwable ignored){
        }
    }

    AdImageView imageView;
    TextView title;
    TextView brief;
    View background;
    View button;

    boolean isBackgroundCardView;

    AdViewHolder(View itemView) {
        super(itemView);
        // The layout must contain a view with id native_ad_image, and its parent must be a
        // ViewGroup.
        ImageView imageView = itemView.findViewById(R.id.native_ad_image);
        if(imageView instanceof AdImageView){
            this.imageView = (AdImageView) imageView;
        }else{
            // A plain ImageView is replaced in place by an AdImageView at the same child index,
            // with the same id, scale type, padding, background and layout params, so the layout
            // keeps its look.
            ViewGroup vg = (ViewGroup) imageView.getParent();
            int index = vg.indexOfChild(imageView);
            vg.removeView(imageView);
            this.imageView = new AdImageView(imageView.getContext());
            this.imageView.setId(R.id.native_ad_image);
            this.imageView.setScaleType(imageView.getScaleType());
            this.imageView.setPadding(imageView.getPaddingLeft(), imageView.getPaddingTop(), imageView.getPaddingRight(), imageView.getPaddingBottom());
            // setBackground only exists from API 16; older devices use the deprecated
            // setBackgroundDrawable.
            if (Build.VERSION.SDK_INT >= 16) {
                this.imageView.setBackground(imageView.getBackground());
            } else {
                this.imageView.setBackgroundDrawable(imageView.getBackground());
            }
            vg.addView(this.imageView, index, imageView.getLayoutParams());
        }
        if(this.imageView==null)
            throw new RuntimeException("miss native_ad_image");
        this.title = itemView.findViewById(R.id.native_ad_title);
        this.brief = itemView.findViewById(R.id.native_ad_brief);
        this.background = itemView.findViewById(R.id.native_ad_background);
        this.button = itemView.findViewById(R.id.native_ad_button);

        // The instanceof CardView check runs only when the class is known to be loadable.
        if(cardViewDependencyExist)
            isBackgroundCardView = background != null && background instanceof CardView;
    }

    /**
     * colorEnabled decides whether the app's configured colors replace the layout's own
     * background, text and button colors.
     */
    void bind(final NativeAdWrapAdapter ad, final Configs.App app, final AdManager adManager, boolean colorEnabled) {
        imageView.setPromptApp(app);
        imageView.setCallback(adManager.stats);
        View.OnClickListener l = new View.OnClickListener() {
            // Guards against a second click while one is still being handled; it is reset at the
            // end of onClick.
            boolean block = false;

            @Override
            public void onClick(View v) {
                if(block)
                    return;
                block = true;
                Context context = v.getContext();

                // A clicked app drops to weight 0 here and in AdManager, so it sorts after every
                // app with a positive weight.
                if (app.weight > 0) {
                    app.weight = 0;
                    adManager.markWeightLowest(app.pkg);
                }

                imageView.notifyClick();

                if (TextUtils.isEmpty(app.customLink)) {
                    context.startActivity(Utils.createToGooglePlayIntent(context, app.pkg, app.imageUrl));
                } else {
                    context.startActivity(Utils.createCustomLinkIntent(context, app.customLink));
                }

                // Rotates this ad slot through its pending apps: the stored index grows by one per
                // click and is taken modulo the list size. For example, with 3 pending apps and a
                // stored index of 4, this click picks pendings.get(1) and stores 5.
                // pendingAppIndex must hold an entry for ad whenever pendingApps has a non-empty
                // list, since the value is unboxed.
                List<Configs.App> pendings = adManager.pendingApps.get(ad);
                if (pendings != null && !pendings.isEmpty()) {
                    int index = adManager.pendingAppIndex.get(ad);
                    adManager.pendingAppIndex.put(ad, index + 1);
                    int adapterPosition = getAdapterPosition();
                    // From here on, app is the pending app, which shadows the app being bound.
                    Configs.App app = pendings.get(index % pendings.size());
                    Logs.d("pending update "+app.pkg);
                    // The swap is not applied now; it is recorded with the row's adapter position
                    // so AdManager can apply it later.
                    ad.pendingNextApp = Pair.create(adapterPosition, app);

                    //the pending icon had been stored earlier when loading ad's icon when ad is visible
                    if (adManager.isDownload(app.imageUrl)) {
                        adManager.updateWhenActivityResume(ad);
                    } else {
                        adManager.enqueueDownload(app.imageUrl);
                    }
                }

                // The caller's listener runs after the navigation and the pending-app bookkeeping.
                if (ad.adClickListener != null)
                    ad.adClickListener.onClick(v);

                block = false;
            }
        };
        // The row and its button share one listener, so they share one block flag.
        itemView.setOnClickListener(l);
        if(button != null)
            button.setOnClickListener(l);

        adManager.loadToImageView(imageView, app.imageUrl);
        if(this.title != null)
            this.title.setText(app.title);
        if(this.brief != null)
            this.brief.setText(app.brief);

        if (colorEnabled) {
            if (background != null) {
                // A CardView is colored through its own card background API rather than by tinting
                // its background drawable.
                if(isBackgroundCardView)
                    ((CardView)background).setCardBackgroundColor(app.bgColor);
                else
                    tintBackground(background, app.bgColor);
            }
            if (title != null)
                title.setTextColor(app.titleColor);
            if (brief != null)
                brief.setTextColor(app.briefColor);
            if (button != null)
                tintBackground(button, app.buttonColor);
        }
    }

    /**
     * SRC mode paints the given color in place of the drawable's own colors. The drawable is set
     * back on the view to redraw it. A view without a background gets a plain background color
     * instead.
     */
    void tintBackground(View view, int color) {
        Drawable bg = view.getBackground();
        if (bg != null) {
            bg.setColorFilter(color, PorterDuff.Mode.SRC);
            if (Build.VERSION.SDK_INT >= 16) {
                view.setBackground(bg);
            } else {
                view.setBackgroundDrawable(bg);
            }
        } else {
            view.setBackgroundColor(color);
        }
    }
}
