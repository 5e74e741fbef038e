package com.garnevo.skewer.view;

import android.annotation.TargetApi;
import android.content.Context;
import android.net.Uri;
import android.os.Build;
import android.support.annotation.NonNull;
import android.support.annotation.StringRes;
import android.support.annotation.VisibleForTesting;
import android.text.Html;
import android.text.Spanned;
import android.util.Pair;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * It is a builder class to create a clickable text spanned different
 * @Span that specified in a string format.
 */
public class ClickableSpannedBuilder {

    private static final String TAG = ClickableSpannedBuilder.class.getSimpleName();

    /**
     * Only the link text is escaped by the caller. The URI is inserted through its toString().
     */
    private static final String LINK_FORMAT = "<a href=\"%s\">%s</a>";

    private Context context;

    private String format;

    /**
     * Entries fill the format's arguments in insertion order. Plain and linked text share one list
     * so their positions stay aligned.
     */
    private List<Pair<String, Uri>> uriPairList =
            Collections.synchronizedList(new ArrayList<Pair<String, Uri>>());

    /**
     * Constructor.
     * @param context context to find string resources
     */
    public ClickableSpannedBuilder(@NonNull Context context) {
        this.context = context.getApplicationContext();
    }

    /**
     * Constructor.
     * @param context context to find string resources
     * @param format Html compatible string format
     */
    public ClickableSpannedBuilder(@NonNull Context context, @NonNull String format) {
        this.context = context.getApplicationContext();
        this.format = format;
    }

    /**
     * Constructor.
     * @param context context to find string resources
     * @param resId string resource id of string format
     */
    public ClickableSpannedBuilder(@NonNull Context context, @StringRes int resId) {
        this(context, context.getString(resId));
    }

    /**
     * Set Html format to build a @Span compatible string.
     * @param resId string resource id of string format
     */
    public ClickableSpannedBuilder setFormat(@StringRes int resId) {
        return this.setFormat(context.getString(resId));
    }

    /**
     * Set Html format to build a @Span compatible string.
     * @param format Html compatible string format specified by %s
     */
    public ClickableSpannedBuilder setFormat(String format) {
        this.format = format;
        return this;
    }

    /**
     * Add a text to create @Span link with.
     * @param pair pair of a text and an URI to create @Span
     */
    private ClickableSpannedBuilder addLinkedText(Pair<String, Uri> pair) {
        // Every add method ends here, so list order is argument order.
        this.uriPairList.add(pair);
        return this;
    }

    /**
     * Add a text to create @Span link with.
     * @param resId string resource id of the text
     * @param uri URI to create @Span
     */
    public ClickableSpannedBuilder addLinkedText(@StringRes int resId, Uri uri) {
        String text = context.getString(resId);
        return addLinkedText(text, uri);
    }

    /**
     * Add a text to create @Span link with.
     * @param resId string resource id of the text
     * @param uriStr URI string to create @Span
     */
    public ClickableSpannedBuilder addLinkedText(@StringRes int resId, String uriStr) {
        String text = context.getString(resId);
        return addLinkedText(text, uriStr);
    }

    /**
     * Add a text to create @Span link with.
     * @param text text to create @Span
     * @param uriStr URI string to create @Span
     */
    public ClickableSpannedBuilder addLinkedText(String text, String uriStr) {
        return addLinkedText(new Pair<>(text, Uri.parse(uriStr)));
    }

    /**
     * Add a text to create @Span link with.
     * @param text text to create @Span
     * @param uri URI to create @Span
     */
    public ClickableSpannedBuilder addLinkedText(String text, Uri uri) {
        return addLinkedText(new Pair<>(text, uri));
    }

    /**
     * Add a plain text without a link.
     * @param resId string resource id of the text
     */
    public ClickableSpannedBuilder addText(@StringRes int resId) {
        String text = context.getString(resId);
        return addText(text);
    }

    /**
     * Add a plain text without a link.
     * @param text text to insert into the format
     */
    public ClickableSpannedBuilder addText(String text) {
        // A null Uri marks plain text. build() inserts it without escaping or line-break
        // conversion, so markup in it is interpreted.
        return addLinkedText(new Pair<String, Uri>(text, null));
    }

    /**
     * Build a @Span compatible text with Html format. Linked text will be escaped and displayed in
     * @Span text.
     */
    public Spanned build() {
        // Without a format the result is null, not an empty Spanned. Added texts are kept for a
        // later call.
        if (format == null) {
            return null;
        }

        List<String> params = new ArrayList<>();
        for (Pair<String, Uri> pair : uriPairList) {
            if (pair.second != null) {
                params.add(String.format(LINK_FORMAT, pair.second, tagSanitize(pair.first)));
            } else {
                params.add(pair.first);
            }
        }

        // FROM_HTML_MODE_COMPACT needs API 24 (N), so older devices use the deprecated
        // one-argument fromHtml.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            // Line feeds are converted before formatting, so newlines in the format itself become
            // breaks.
            return buildSpanned(convertLinefeed(format), params.toArray(new Object[0]));
        } else {
            return buildSpannedOld(convertLinefeed(format), params.toArray(new Object[0]));
        }
    }

    /**
     * Build a @Span compatible text with the specified format.
     */
    @TargetApi(Build.VERSION_CODES.N)
    private Spanned buildSpanned(String format, Object[] params) {
        // Fewer arguments than %s placeholders throws MissingFormatArgumentException. Extra
        // arguments are ignored.
        String text = String.format(format, params);
        return Html.fromHtml(text, Html.FROM_HTML_MODE_COMPACT);
    }

    /**
     * Build a @Span compatible text with the specified format to support API lower than 24.
     */
    @SuppressWarnings("deprecation")
    private Spanned buildSpannedOld(String format, Object[] params) {
        String text = String.format(format, params);
        return Html.fromHtml(text);
    }

    /**
     * Sanitize a text and escape it.
     * @param param text to be escaped
     */
    @VisibleForTesting
    String tagSanitize(String param) {
        // Null passes through, and String.format then prints it as "null".
        if (param == null) {
            return param;
        }
        // "&" must be replaced first. Done later, it would turn the "&lt;" just produced into
        // "&amp;lt;".
        return convertLinefeed(param.replaceAll("&", "&amp;")
                .replaceAll("<", "&lt;")
                .replaceAll(">", "&gt;")
                .replaceAll("\"", "&quot;")
                .replaceAll("'", "&#39;"));
    }

    /**
     * Convert line feeds into Html line breaks.
     * @param text text to be converted
     */
    @VisibleForTesting
    String convertLinefeed(String text) {
        if (text == null) {
            return text;
        }
        // Only "\n" is matched, so "\r\n" keeps its "\r" before the break.
        return text.replaceAll("\n", "<br />");
    }
}
