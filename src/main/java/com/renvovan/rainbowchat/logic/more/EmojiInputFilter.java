/*
 * Blocks an edit that would insert text at the very start of a field if any inserted char is a
 * surrogate or an other-symbol char; all other edits pass unchanged.
 */
package com.renvovan.rainbowchat.logic.more;

import android.text.InputFilter;
import android.text.Spanned;

class EmojiInputFilter implements InputFilter {

    @Override
    public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
        if (dstart == 0) {
            for (int i = start; i < end; i++) {
                int type = Character.getType((source.charAt(i)));
                if (type == Character.SURROGATE || type == Character.OTHER_SYMBOL) {
                    // An empty result discards the whole inserted range, not only the matching
                    // char.
                    return "";
                }
            }
        }
        return null;
    }
}
