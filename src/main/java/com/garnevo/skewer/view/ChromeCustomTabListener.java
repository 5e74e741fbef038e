/*
 * ChromeCustomTabListener opens URL links from a TextView in a Chrome Custom Tab, as the click
 * handler plugged into CustomLinkMovementMethod. The setters and clear methods return this so they
 * can be chained, and they only store settings. onClick reads those settings when a link is
 * tapped, builds a new CustomTabsIntent and launches the span's URL through
 * CustomTabsIntentCompat. Settings changed after setup apply to the next click.
 */
package com.garnevo.skewer.view;

import android.app.Activity;
import android.net.Uri;
import android.support.annotation.AnimRes;
import android.support.annotation.NonNull;
import android.support.customtabs.CustomTabsIntent;
import android.support.v4.content.ContextCompat;
import android.support.v4.util.Pair;
import android.text.style.ClickableSpan;
import android.text.style.URLSpan;
import android.widget.TextView;

import com.garnevo.skewer.net.CustomTabsIntentCompat;

/**
 * URL to Chrome CustomTab listener with @CustomLinkMovementMethod.
 */
public class ChromeCustomTabListener implements CustomLinkMovementMethod.CustomOnClickListener {

    /**
     * Used both to resolve the toolbar colour and animations and to launch the tab.
     */
    private Activity activity;

    /**
     * first is the enter animation resource and second the exit one. null means no custom
     * animation is set.
     */
    private Pair<Integer, Integer> startAnimation;
    private Pair<Integer, Integer> exitAnimation;

    /**
     * A colour resource id, resolved only at click time. null keeps the default toolbar colour.
     */
    private Integer toolColorId;
    private boolean showTitle;

    public ChromeCustomTabListener(@NonNull Activity activity) {
        this.activity = activity;
        this.showTitle = true;
    }

    public ChromeCustomTabListener setShowTitle(boolean showTitle) {
        this.showTitle = showTitle;
        return this;
    }

    public ChromeCustomTabListener setToolColorId(Integer colorId) {
        this.toolColorId = colorId;
        return this;
    }

    public ChromeCustomTabListener setStartAnimation(@AnimRes int enterId, @AnimRes int exitId) {
        this.startAnimation = new Pair<>(enterId, exitId);
        return this;
    }

    public ChromeCustomTabListener setExitAnimation(@AnimRes int enterId, @AnimRes int exitId) {
        this.exitAnimation = new Pair<>(enterId, exitId);
        return this;
    }

    public ChromeCustomTabListener clearStartAnimation() {
        this.startAnimation = null;
        return this;
    }

    public ChromeCustomTabListener clearExitAnimation() {
        this.exitAnimation = null;
        return this;
    }

    @Override
    public boolean isHandling(ClickableSpan span) {
        // Only URLSpan is claimed. CustomLinkMovementMethod checks this before calling onClick,
        // which is what makes the URLSpan cast below hold.
        return (span instanceof URLSpan);
    }

    @Override
    public void onClick(TextView widget, ClickableSpan span) {
        // A new builder is made on every click, so each launch reflects the current settings.
        CustomTabsIntent.Builder builder = new CustomTabsIntent.Builder()
                .setShowTitle(showTitle);

        if (toolColorId != null) {
            builder.setToolbarColor(ContextCompat.getColor(activity, toolColorId));
        }

        if (startAnimation != null) {
            builder.setStartAnimations(activity, startAnimation.first, startAnimation.second);
        }

        if (exitAnimation != null) {
            builder.setExitAnimations(activity, exitAnimation.first, exitAnimation.second);
        }

        CustomTabsIntent customTabsIntent = builder.build();
        CustomTabsIntentCompat customTabsIntentCompat = new CustomTabsIntentCompat(customTabsIntent);

        customTabsIntentCompat.launchUrl(activity, Uri.parse(((URLSpan) span).getURL()));
    }
}
