/*
 * Debounces text input. Every change cancels the pending timer and starts a new one, so
 * onFinishTyping runs once, delay milliseconds after the last change, on the main thread.
 * Subclasses override onFinishTyping to react.
 */
package com.cylevel.francesmember.controls;

import android.os.Handler;
import android.os.Looper;
import android.text.Editable;
import android.text.TextWatcher;

import java.util.Timer;
import java.util.TimerTask;

public abstract class ThrottledTextWatcher implements TextWatcher {

    /**
     * Milliseconds of quiet required before onFinishTyping fires.
     */
    private static final long DEFAULT_DELAY = 300;

    private long delay = DEFAULT_DELAY;
    private final Handler handler;
    private Timer timer;

    public ThrottledTextWatcher(long delay) {
        this.delay = delay;
        // The Timer fires on its own background thread; this main-looper handler moves the
        // callback onto the UI thread, so subclasses can touch views.
        this.handler = new Handler(Looper.getMainLooper());
        this.timer = new Timer();
    }

    public ThrottledTextWatcher() {
        this(DEFAULT_DELAY);
    }

    @Override
    public void afterTextChanged(Editable s) {}

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

    @Override
    public void onTextChanged(final CharSequence s, int start, int before, int count) {
        // A cancelled Timer cannot schedule again, so a fresh one is made. For example, typing
        // "abc" with 100 ms between keys gives one call, 300 ms after the "c".
        timer.cancel();
        timer = new Timer();
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                handler.post(() -> onFinishTyping(s));
            }
        }, delay);
    }

    public void onFinishTyping(CharSequence s) {}
}
