/*
 * Launches a Custom Tabs intent through whichever support-library startActivity helper exists, so
 * the intent's start animation bundle is passed along. The static block looks the helper up once
 * by reflection, preferring ActivityCompat and falling back to ContextCompat. Each launchUrl call
 * then invokes that helper, and drops to a plain Activity.startActivity if the call fails.
 */
package com.garnevo.skewer.net;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.customtabs.CustomTabsIntent;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.util.Log;

import java.lang.reflect.Method;

public class CustomTabsIntentCompat {

  private static final String TAG = CustomTabsIntentCompat.class.getSimpleName();
  private static final Class<?> compatClass;
  private static final Method startActivityMethod;
  private final CustomTabsIntent customTabsIntent;

  static {
    Class<?> clazz;
    Method method;
    try {
      clazz = ActivityCompat.class;
      method = clazz.getDeclaredMethod("startActivity", Activity.class, Intent.class, Bundle.class);
    } catch (NoSuchMethodException e) {
      // support-4 not contains 'startActivity(Activity ...)' method.
      try {
        clazz = ContextCompat.class;
        method = clazz.getDeclaredMethod("startActivity", Context.class, Intent.class, Bundle.class);
      } catch (NoSuchMethodException e2) {
        // support-4 not contains 'startActivity' methods.
        throw new RuntimeException(e2);
      }
    }

    compatClass = clazz;
    startActivityMethod = method;
  }

  public CustomTabsIntentCompat(@NonNull CustomTabsIntent customTabsIntent) {
    this.customTabsIntent = customTabsIntent;
  }

  public void launchUrl(Activity context, Uri url) {
    Intent intent = customTabsIntent.intent;
    // The wrapped intent is changed in place, so each call replaces the URL set by the previous
    // one.
    intent.setData(url);

    // call ActivityCompat.startActivity() or ContextCompat.startActivity() with invoke.
    try {
      // The helper is static, so invoke ignores the compatClass receiver.
      startActivityMethod.invoke(compatClass, context, intent, customTabsIntent.startAnimationBundle);
    } catch (Exception e) {
      Log.w(TAG, "CustomTabsIntentCompat method access fail", e);
      // This fallback passes no options bundle, so the start animation is lost.
      context.startActivity(intent);
    }
  }
}
