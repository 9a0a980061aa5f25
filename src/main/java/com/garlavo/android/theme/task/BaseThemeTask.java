package com.garlavo.android.theme.task;

import com.garlavo.android.theme.interfaces.MuitlTaskSupport;

/**
 * A task of the theme library with its four outcome hooks: onStart gets an A, onError a B,
 * onSuccess a C and onCancelled a D. The hooks do nothing here; subclasses and callers override
 * those they need.
 */
public abstract class BaseThemeTask<A, B, C, D> implements MuitlTaskSupport {

    protected void onStart(A param) {
    }

    protected void onError(B error) {
    }

    protected void onSuccess(C result) {
    }

    protected void onCancelled(D param) {
    }
}
