/*
 * Forwards data-binding text-change events to a shared Listener, prefixed with the fixed source id
 * set at construction. This lets one Listener route many callbacks. The text and the start, before
 * and count values pass through unchanged.
 */
package com.soldelio.generated.callback;

import androidx.databinding.adapters.TextViewBindingAdapter;

public final class OnTextChanged implements TextViewBindingAdapter.OnTextChanged {

    final Listener mListener;
    final int mSourceId ;

    public OnTextChanged(Listener listener, int sourceId) {
        mListener = listener;
        mSourceId = sourceId;
    }


    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        mListener._internalCallbackOnTextChanged(mSourceId , s, start, before, count);
    }

    public interface Listener {
        void _internalCallbackOnTextChanged(int sourceId , CharSequence s, int start, int before, int count);
    }
}
