package sydarel.mixi.com.customdeeplink;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;

import com.onevcat.uniwebview.AndroidPlugin;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class CustomDeepLinkActivityTest {

    @Test
    public void storesTheLinkUnderItsSchemeThenOpensTheWebView() {
        String link = "com.garnevo.fightleaguegl.unity://open?id=42";
        CustomDeepLinkActivity activity = Robolectric.buildActivity(CustomDeepLinkActivity.class,
                new Intent(Intent.ACTION_VIEW, Uri.parse(link))).setup().get();
        Context context = activity.getApplicationContext();
        assertEquals(link, context.getSharedPreferences(context.getPackageName() + ".v2.playerprefs",
                Context.MODE_PRIVATE).getString("com.garnevo.fightleaguegl.unity", null));

        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
        assertEquals(AndroidPlugin.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertTrue(activity.isFinishing());
    }
}
