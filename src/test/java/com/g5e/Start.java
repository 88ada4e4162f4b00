package com.g5e;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;

import org.robolectric.RuntimeEnvironment;

import engine.Engine;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static android.os.Looper.getMainLooper;
import static org.robolectric.Shadows.shadowOf;

/**
 * Starts the app in Robolectric: the launcher activity of the manifest, with the intent given as
 * -Dintent=... (Intent.parseUri form), then prints each call that reached the engine stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class Start {

  /** Creates the manifest's providers, then its launcher activity with the given intent, as Android would. */
  static Activity launch(Intent intent) throws Exception {
    for (ProviderInfo provider : RuntimeEnvironment.getApplication().getPackageManager().getPackageInfo(
        RuntimeEnvironment.getApplication().getPackageName(), PackageManager.GET_PROVIDERS).providers)
      Robolectric.buildContentProvider(Class.forName(provider.name).asSubclass(ContentProvider.class)).create(provider);
    Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
        .setPackage(RuntimeEnvironment.getApplication().getPackageName());
    ActivityInfo info = RuntimeEnvironment.getApplication().getPackageManager()
        .resolveActivity(main, 0).activityInfo;
    intent.setClassName(info.packageName, info.name);
    Activity activity = Robolectric.buildActivity(Class.forName(info.name).asSubclass(Activity.class), intent)
        .setup().get();
    shadowOf(getMainLooper()).idle();
    return activity;
  }

  @Test
  public void start() throws Exception {
    String uri = System.getProperty("intent", "");
    Activity activity = launch(uri.isEmpty() ? new Intent() : Intent.parseUri(uri, 0));
    System.out.println("Started " + activity.getApplication().getClass().getName() + " and "
        + activity.getClass().getName() + "; calls that reached the engine:");
    Engine.calls.forEach(System.out::println);
  }
}
