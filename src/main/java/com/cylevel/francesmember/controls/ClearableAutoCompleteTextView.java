/*
 * An autocomplete text field that shows a clear icon at its right edge while it has focus and
 * holds text, and empties the field when that icon is tapped. Nothing is wired up until
 * setClearButton runs: it stores the drawable and registers a touch listener, this view as focus
 * listener and this view as text watcher. Text changes and focus changes both go through
 * setClearButtonVisible, which rebuilds the compound drawables and swaps only the right-hand one.
 */
package com.cylevel.francesmember.controls;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.annotation.DrawableRes;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.AppCompatAutoCompleteTextView;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.cylevel.francesmember.R;

public class ClearableAutoCompleteTextView  extends AppCompatAutoCompleteTextView implements TextWatcher, View.OnFocusChangeListener {

    /**
     * Null until setClearButton runs, and setClearButtonVisible does nothing while it is null.
     */
    private Drawable clearButton = null;

    public ClearableAutoCompleteTextView(Context context) {
        super(context);
    }

    public ClearableAutoCompleteTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public ClearableAutoCompleteTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Resolves the resource through ContextCompat and hands the drawable to the other overload,
     * which does all the wiring.
     */
    public void setClearButton(@DrawableRes int drawableResId) {
        setClearButton(ContextCompat.getDrawable(getContext(), drawableResId));
    }

    @SuppressLint("ClickableViewAccessibility")
    public void setClearButton(Drawable clearButton) {
        this.clearButton = clearButton;

        final ClearableAutoCompleteTextView textView = this;

        // Look for touches on the clear button to remove the text.
        setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent event) {
                // Index 2 is the right-hand compound drawable, so touches only count while the
                // clear icon is showing.
                if (textView.getCompoundDrawables()[2] == null) {
                    return false;
                }
                // Acts only when the finger lifts, so one tap clears once rather than on the down
                // and move events as well.
                if (event.getAction() != MotionEvent.ACTION_UP) {
                    return false;
                }
                // The hit area is the icon's intrinsic width inside the right padding. For
                // example, width 400, right padding 16 and icon width 48 accept any x above 336.
                if (event.getX() > textView.getWidth() - textView.getPaddingRight()
                        - textView.clearButton.getIntrinsicWidth()) {
                    textView.setText("");
                    // Removes all four compound drawables, not only the clear icon.
                    textView.setCompoundDrawables(null, null, null, null);
                }
                // Returning false lets the field handle the touch as usual, so focus and cursor
                // placement still happen.
                return false;
            }
        });

        setOnFocusChangeListener(this);

        addTextChangedListener(this);
    }

    @Override
    public void afterTextChanged(Editable s) {}

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        // Skipped without focus, so text set on an unfocused field does not bring up the icon.
        if (hasFocus()) {
            setClearButtonVisible(s.length() > 0);
        }
    }

    @Override
    public void onFocusChange(View view, boolean hasFocus) {
        // Losing focus always hides the icon; gaining focus shows it only if the field already
        // holds text.
        setClearButtonVisible(hasFocus && !TextUtils.isEmpty(getText()));
    }

    private void setClearButtonVisible(boolean visible) {
        if (clearButton == null) {
            return;
        }

        clearButton.setVisible(visible, false);

        Drawable[] compoundDrawables = getCompoundDrawables();

        // Keeps the left, top and bottom drawables. Intrinsic bounds draw the icon at its natural
        // width, which is the width the touch test measures against.
        setCompoundDrawablesWithIntrinsicBounds(compoundDrawables[0],
                compoundDrawables[1],
                visible ? clearButton : null,
                compoundDrawables[3]
        );

        // The padding is applied again on every show or hide.
        setCompoundDrawablePadding(
                getResources().getDimensionPixelSize(R.dimen.clearable_autocomplete_textview_drawable_padding)
        );
    }
}
