/*
 * Tests the ClickableSpannedBuilder and the CustomLinkMovementMethod under Robolectric, on an
 * Activity created before each test. The builder fills the %s slots of a format string in call
 * order and gives a Spanned in which each linked piece carries a URLSpan. The tap tests put text
 * into a laid-out TextView whose movement method wraps a ChromeCustomTabListener and send it a
 * touch. A URLSpan should start an ACTION_VIEW activity, while any other ClickableSpan keeps its
 * own onClick.
 */
package com.garnevo.skewer.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.SystemClock;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.text.style.URLSpan;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LinkTextTest {
    private Activity activity;

    @Before
    public void setUp() {
        // setup() takes the activity to resumed, so it can start activities, and
        // shadowOf(activity) records the intents.
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    @Test
    public void buildGivesOneUrlSpanPerLinkWithEscapedText() {
        // The expected string keeps the linked texts' &, < and quotes character for character but
        // loses the <b> tags of addText. This means the plain text is read as markup and the
        // linked texts are escaped first.
        Spanned spanned = new ClickableSpannedBuilder(activity, "%s and %s, %s.")
                .addLinkedText("Terms & <rules>", "https://example.com/terms")
                .addText("<b>play</b>")
                .addLinkedText("\"help\"", "https://example.com/help")
                .build();

        assertEquals("Terms & <rules> and play, \"help\".", spanned.toString());
        // The following checks rely on getSpans returning the two spans in text order.
        URLSpan[] spans = spanned.getSpans(0, spanned.length(), URLSpan.class);
        assertEquals(2, spans.length);
        assertEquals("https://example.com/terms", spans[0].getURL());
        assertEquals("Terms & <rules>", linkText(spanned, spans[0]));
        assertEquals("https://example.com/help", spans[1].getURL());
        assertEquals("\"help\"", linkText(spanned, spans[1]));
    }

    @Test
    public void tapOnUrlOpensItInACustomTab() {
        Spanned spanned = new ClickableSpannedBuilder(activity, "%s apply.")
                .addLinkedText("Terms", "https://example.com/terms")
                .build();

        tapFirstLetter(spanned);

        // This takes the oldest recorded started intent; it is null when nothing was started,
        // which is what the last test relies on.
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals("https://example.com/terms", intent.getDataString());
    }

    @Test
    public void otherClickableSpanKeepsItsOwnClick() {
        // This is a one-element array because the anonymous span can only capture an effectively
        // final local, yet must report the view it was clicked in.
        final View[] clicked = new View[1];
        SpannableString text = new SpannableString("Tap here");
        text.setSpan(new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                clicked[0] = widget;
            }
        }, 0, text.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        TextView view = tapFirstLetter(text);

        assertSame(view, clicked[0]);
        // The URL handling must not fire for a plain ClickableSpan: no activity may be started.
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    private static String linkText(Spanned spanned, Object span) {
        // This is the exact text a span covers, from its start offset to its end offset.
        return spanned.subSequence(spanned.getSpanStart(span), spanned.getSpanEnd(span)).toString();
    }

    /** Robolectric's legacy text layout finds no offset past the first letter, so links start the text. */
    private TextView tapFirstLetter(CharSequence text) {
        TextView view = new TextView(activity);
        view.setText(text);
        view.setMovementMethod(new CustomLinkMovementMethod(new ChromeCustomTabListener(activity)));
        // An exact measure and layout give the TextView a text layout; without one a touch
        // position cannot be mapped to a character offset.
        view.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(100, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 1000, 100);
        long now = SystemClock.uptimeMillis();
        // Only ACTION_UP is sent, at one pixel inside the padding, so it lands on the first
        // character; the down and event times are both the current uptime.
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP,
                view.getTotalPaddingLeft() + 1, view.getTotalPaddingTop() + 1, 0));
        return view;
    }
}
