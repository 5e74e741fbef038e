/*
 * Tests CustomDeepLinkActivity and the manifest's intent filters under Robolectric. Opened with a
 * VIEW link, the activity should store the whole link in the Unity player-prefs file under the
 * link's scheme. It should then, after a short delay, start AndroidPlugin and finish. OAuth
 * redirect links of both schemes must reach only XflagRedirectUriReceiverActivity, and other links
 * of the .unity scheme only CustomDeepLinkActivity.
 */
package sydarel.mixi.com.customdeeplink;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Looper;

import com.onevcat.uniwebview.AndroidPlugin;

import net.openid.appauth.XflagRedirectUriReceiverActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class CustomDeepLinkActivityTest {

    @Test
    public void storesTheLinkUnderItsSchemeThenOpensTheWebView() {
        String link = "com.garnevo.fightleaguegl.unity://open?id=42";
        CustomDeepLinkActivity activity = Robolectric.buildActivity(CustomDeepLinkActivity.class,
                new Intent(Intent.ACTION_VIEW, Uri.parse(link))).setup().get();
        Context context = activity.getApplicationContext();
        // The prefs file is named after the package plus ".v2.playerprefs"; the key is the link's
        // scheme, and the value is the full link including its query.
        assertEquals(link, context.getSharedPreferences(context.getPackageName() + ".v2.playerprefs",
                Context.MODE_PRIVATE).getString("com.garnevo.fightleaguegl.unity", null));

        // The forward to AndroidPlugin is posted to the main looper, not run at once; moving the
        // looper's clock 10 ms ahead lets it run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
        assertEquals(AndroidPlugin.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void signInRedirectAndDeepLinkEachResolveToTheirOneActivity() {
        assertEquals(XflagRedirectUriReceiverActivity.class.getName(),
                onlyActivityFor("com.garnevo.fightleaguegl.unity:/oauth2redirect?code=c1&state=s1"));
        assertEquals(XflagRedirectUriReceiverActivity.class.getName(),
                onlyActivityFor("com.garnevo.fightleaguegl:/oauth2redirect?code=c1&state=s1"));
        // A .unity link whose path is not /oauth2redirect must fall to the deep-link activity, so
        // the two filters may not overlap.
        assertEquals(CustomDeepLinkActivity.class.getName(),
                onlyActivityFor("com.garnevo.fightleaguegl.unity://guild/invite?code=77"));
    }

    private static String onlyActivityFor(String link) {
        // Links from a browser carry the BROWSABLE category, and a filter must declare it to match
        // this intent.
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(link)).addCategory(Intent.CATEGORY_BROWSABLE);
        List<ResolveInfo> activities = RuntimeEnvironment.getApplication().getPackageManager()
                .queryIntentActivities(intent, 0);
        // Exactly one match is required, since a second would make the link ambiguous; the link is
        // the failure message.
        assertEquals(link, 1, activities.size());
        return activities.get(0).activityInfo.name;
    }
}
