/*
 * TextUtilsCompat joins the string forms of tokens with a delimiter, and offers a lazily created,
 * synchronized singleton. Both join overloads are static and do not use the instance.
 */
package com.garnevo.skewer.util;

import java.util.Iterator;

public class TextUtilsCompat {

    private static final String TAG = TextUtilsCompat.class.getSimpleName();

    private static TextUtilsCompat compat;

    private TextUtilsCompat() {
    }

    /**
     * Synchronized so that threads racing on the first call share one instance.
     */
    public static synchronized TextUtilsCompat getInstance() {
        if (compat == null) {
            compat = new TextUtilsCompat();
        }
        return compat;
    }

    public static String join(CharSequence delimiter, Object[] tokens) {
        StringBuilder sb = new StringBuilder();
        boolean firstTime = true;
        // A null token is appended as the text "null". An empty array gives "", and join(", ",
        // {"a","b"}) gives "a, b".
        for (Object token : tokens) {
            if (firstTime) {
                firstTime = false;
            } else {
                sb.append(delimiter);
            }
            sb.append(token);
        }
        return sb.toString();
    }

    public static String join(CharSequence delimiter, Iterable tokens) {
        StringBuilder sb = new StringBuilder();
        Iterator<?> it = tokens.iterator();
        // The first element is added without a delimiter, so a single token comes back unchanged
        // and an empty Iterable gives "".
        if (it.hasNext()) {
            sb.append(it.next());
            while (it.hasNext()) {
                sb.append(delimiter);
                sb.append(it.next());
            }
        }
        return sb.toString();
    }
}
