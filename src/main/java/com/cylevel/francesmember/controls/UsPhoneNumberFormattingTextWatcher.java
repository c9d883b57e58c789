/*
 * Adds US phone punctuation as digits are typed. After the third character the text is wrapped as
 * "(123) ", and at length 9 ("(123) 456") a "-" is appended. onTextChanged records the new length
 * and whether the edit removed characters, then afterTextChanged rewrites the whole Editable and
 * sets mSelfChange so the nested callback that the rewrite triggers is skipped.
 */
package com.cylevel.francesmember.controls;

import android.text.Editable;
import android.text.TextWatcher;

public class UsPhoneNumberFormattingTextWatcher implements TextWatcher {

    private int mLength;
    private boolean mIsKeyDel;
    private boolean mSelfChange;

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        mIsKeyDel = before > count;
        mLength = s.length();
    }

    @Override
    public synchronized void afterTextChanged(Editable editable) {
        if (mSelfChange) {
            mSelfChange = false;
            return;
        }

        String s = null;

        if (mLength == 5 || mLength == 11) {
            mIsKeyDel = true;
        }
        // Formatting only happens on insertion, so backspacing from "(123) " down to three digits
        // does not wrap them again.
        if (!mIsKeyDel) {
            if (mLength == 3) {
                s = "(" + editable + ") ";
            } else if (mLength == 9) {
                s = editable + "-";
            }
        }

        if (s != null) {
            // replace fires afterTextChanged again from inside this call; the flag makes that
            // nested pass return at the top and clear itself.
            mSelfChange = true;
            editable.replace(0, editable.length(), s, 0, s.length());
        }
    }
}
