/*
 * Shows a dialog asking the user to follow a social account, picked from the shared FollowConfig.
 * The config is parsed once from the "follow" online parameter and kept in a static field.
 * nextFollowType peeks at the top item and records its type in nextFollow, and show then takes
 * that item without a second shouldShow roll. doShow runs on the UI thread, marks the item
 * complete, builds the dialog from the type's index in map and plays the matching Lottie
 * animation. Button taps clear the first-launch flag and call the caller's listener.
 */
package com.ixtafen.common;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Looper;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.annotation.ArrayRes;
import androidx.annotation.LayoutRes;
import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;

import com.airbnb.lottie.LottieAnimationView;
import com.airbnb.lottie.LottieComposition;
import com.airbnb.lottie.LottieDrawable;
import com.ew.sdk.SDKAgent;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class FollowDialog {
    static final boolean TEST = false;
    private static FollowConfig followConfig;
    /**
     * These arrays, and the array passed as arrayResId, are indexed by the map values 0, 1 and 2,
     * so their entries must stay in facebook, instagram, youtube order.
     */
    private static final String[] folders = "facebook_like/images,instagram_follow/images,subscribe_youtube/images".split(",");
    private static final int[] layoutIds = new int[]{R.layout.ewc_follow, R.layout.ewc_follow, R.layout.ewc_follow};
    private static final int[] heightIds = new int[]{R.dimen.ewc_facebook_height, R.dimen.ewc_instagram_height, R.dimen.ewc_youtube_height};
    private static final String[] assets = "facebook_like/data.json,instagram_follow/data.json,subscribe_youtube/data.json".split(",");
    private static final Map<String, Integer> map = new HashMap<>();

    static {
        map.put("facebook", 0);
        map.put("instagram", 1);
        map.put("youtube", 2);
        nextFollow = FollowType.UNAVAILABLE;
    }

    /**
     * Loads the config from a string resource named "test", looked up by name, and reports only
     * whether any item remains, skipping the counter and the random roll.
     */
    static boolean shouldShowTest(Context context) {
        if (followConfig == null) {
            String strJson = context.getString(context.getResources().getIdentifier("test", "string", context.getPackageName()));
            if (!TextUtils.isEmpty(strJson)) {
                followConfig = FollowConfig.fromJson(context, strJson);
            } else {
                return false;
            }
        }
        return !followConfig.list.isEmpty();
    }

    static boolean shouldShow(Context context) {
        // When getCheckCtrl returns true, nothing shows and the config is not loaded.
        if(SDKAgent.getCheckCtrl()){
            return false;
        }
        // The config is parsed only once while the class is loaded, so later calls share its list
        // and items taken by show stay removed.
        if (followConfig == null) {
            final String strJson = SDKAgent.getOnlineParam("follow");
            if (!TextUtils.isEmpty(strJson)) {
                followConfig = FollowConfig.fromJson(context, strJson);
            } else {
                return false;
            }
        }
        // Each call either advances the counter or rolls the random check, so repeated calls have
        // effects.
        return followConfig.shouldShow();
    }

    /**
     * Set by nextFollowType and reset to UNAVAILABLE by doShow; while it holds a type, show skips
     * its own shouldShow call.
     */
    static FollowType nextFollow;

    public static FollowType nextFollowType(Context context) {
        if (shouldShow(context)) {
            // The item is non-null here, because shouldShow returns false for an empty list.
            final FollowConfig.Item item = followConfig.peekItem();
            switch (item.type) {
                case "facebook":
                    nextFollow = FollowType.FACEBOOK;
                    break;
                case "instagram":
                    nextFollow = FollowType.INSTAGRAM;
                    break;
                case "youtube":
                    nextFollow = FollowType.YOUTUBE;
                    break;
                // An unknown type reports UNAVAILABLE, and its item stays at the head of the list.
                default:
                    nextFollow = FollowType.UNAVAILABLE;
                    break;
            }
        } else {
            nextFollow = FollowType.UNAVAILABLE;
        }
        return nextFollow;
    }

    public static boolean show(@NonNull final Activity activity, @LayoutRes final int actionLayoutId,
                               @ArrayRes final int arrayResId, @NonNull final View.OnClickListener listener) {
        // A type recorded by nextFollowType is used without re-checking; otherwise shouldShow
        // decides.
        if (nextFollow != FollowType.UNAVAILABLE || shouldShow(activity)) {
            // The item is removed here and marked complete in doShow, so it is used up once
            // displayed, whether or not a button is tapped.
            // An item of an unknown type is removed the same way, and nothing shows.
            final FollowConfig.Item item = followConfig.nextItem();
            if (item == null || !map.containsKey(item.type)) return false;
            // doShow touches views, so it runs directly on the main thread or is posted there.
            // With a post, show returns true before the dialog appears.
            if (Looper.getMainLooper() == Looper.myLooper()) {
                doShow(activity, actionLayoutId, arrayResId, listener, item);
            } else {
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        doShow(activity, actionLayoutId, arrayResId, listener, item);
                    }
                });
            }
            return true;
        } else {
            return false;
        }
    }

    private static void doShow(@NonNull final Activity activity, @LayoutRes final int actionLayoutId,
                               @ArrayRes final int arrayResId, @NonNull final View.OnClickListener listener,
                               final FollowConfig.Item item) {
        // Reset first, so the next show call runs shouldShow again.
        nextFollow = FollowType.UNAVAILABLE;
        followConfig.markComplete(item);
        // show() passes only items of type "facebook", "instagram" or "youtube". The index selects
        // from the arrays above, which keep that order.
        final int index = map.get(item.type);
        LayoutInflater inflater = activity.getLayoutInflater();
        ViewGroup container = (ViewGroup) inflater.inflate(layoutIds[index],
                activity.findViewById(android.R.id.content), false);
        // The action layout must contain android.R.id.text1 and button1; button2 and button3 are
        // optional. Its label is the entry at the type's index in arrayResId.
        View actionView = inflater.inflate(actionLayoutId, container, false);
        ((TextView) actionView.findViewById(android.R.id.text1)).setText(activity.getResources().getStringArray(arrayResId)[index]);
        container.addView(actionView);
        LottieAnimationView animationView = container.findViewById(R.id.animation_view);
        animationView.setImageAssetsFolder(folders[index]);
        ViewGroup.LayoutParams layoutParams = animationView.getLayoutParams();
        layoutParams.height = activity.getResources().getDimensionPixelOffset(heightIds[index]);
        animationView.setLayoutParams(layoutParams);

        final AlertDialog alertDialog = new AlertDialog.Builder(activity, R.style.EwcPrivateDialog)
                .setView(container).create();
        //noinspection ConstantConditions
        alertDialog.getWindow().getAttributes().windowAnimations = R.style.EwcDialogAnimation;
        actionView.findViewById(android.R.id.button1).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alertDialog.dismiss();
                followConfig.markFirstLaunchFalse();
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(item.url));
                // The URL opens only if some activity can handle it, which avoids
                // ActivityNotFoundException. The listener is called in either case.
                List<ResolveInfo> resolveList = activity.getPackageManager().queryIntentActivities(intent, 0);
                if (resolveList != null && !resolveList.isEmpty()) {
                    activity.startActivity(intent);
                }
                listener.onClick(v);
            }
        });
        // The secondary buttons only close the dialog and clear the first-launch flag. Dismissing
        // with back or an outside touch does not call markFirstLaunchFalse.
        for (int id : new int[]{android.R.id.button2, android.R.id.button3}) {
            View view = actionView.findViewById(id);
            if (view != null) {
                view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        alertDialog.dismiss();
                        followConfig.markFirstLaunchFalse();
                        listener.onClick(v);
                    }
                });
            }
        }
        // The animation is loaded synchronously from assets on the UI thread, before the dialog is
        // shown.
        LottieComposition composition = LottieComposition.Factory.fromFileSync(activity, assets[index]);
        animationView.setRepeatCount(LottieDrawable.INFINITE);
        animationView.setComposition(composition);
        animationView.playAnimation();

        alertDialog.show();

        // The width is set after show(), on the live window attributes. Landscape resources use a
        // fixed width; otherwise the width is a fraction of the screen, so 0.8 of 1080 px gives
        // 864.
        WindowManager.LayoutParams attributes = alertDialog.getWindow().getAttributes();
        if (activity.getResources().getBoolean(R.bool.land)) {
            attributes.width = activity.getResources().getDimensionPixelOffset(R.dimen.ewc_dialog_width);
        } else {
            float x = activity.getResources().getFraction(R.fraction.ewc_width_percent, 1, 1);
            attributes.width = (int) (activity.getResources().getDisplayMetrics().widthPixels * x);
        }

        alertDialog.getWindow().setAttributes(attributes);
    }

}
