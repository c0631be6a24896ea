/*
 * EditText with a clear icon at its right end. A text watcher shows the icon while the field holds
 * text and removes it when the field is empty. A touch listener clears the text when a touch is
 * released over the icon's area, and it reports that through the registered OnClearListener.
 */
package com.online.iptv;

import android.content.Context;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;

public class Edit extends EditText {
    /**
     * Loaded in the field initializer, which runs before any constructor body calls
     * setupClearButton, so the drawable exists when its bounds are set.
     */
    private Drawable clearIcon = android.support.v4.content.res.ResourcesCompat.getDrawable(getResources(), R.drawable.ic_clear, null);
    private OnClearListener clearListener;

    public Edit(Context context) {
        super(context);
        setupClearButton();
    }

    public Edit(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
        setupClearButton();
    }

    public Edit(Context context, AttributeSet attributeSet, int defStyleAttr) {
        super(context, attributeSet, defStyleAttr);
        setupClearButton();
    }

    private void setupClearButton() {
        final int imageSize = (int) getResources().getDimension(R.dimen.clear);
        // SRC_IN keeps the icon's own alpha and fills its shape with the fixed color.
        clearIcon.setColorFilter(-4144960, PorterDuff.Mode.SRC_IN);
        // Explicit bounds are needed because setCompoundDrawables draws a drawable at the bounds
        // it already has.
        clearIcon.setBounds(0, 0, imageSize, imageSize);
        setCompoundDrawablePadding(10);
        setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // A tap released over the clear icon empties the field
                if (getCompoundDrawables()[2] != null && event.getAction() == MotionEvent.ACTION_UP && event.getX() > Edit.this.getWidth() - Edit.this.getPaddingRight() - imageSize) {
                    setText("");
                    setClearIconVisible(false);
                    // Only an unfocused field gets focus and triggers onClear, and clearListener
                    // is called without a null check, so a listener must be set first.
                    if (!hasFocus()) {
                        requestFocus();
                        clearListener.onClear();
                    }
                }
                // Returning false lets EditText handle the touch too, so cursor placement and
                // focus still work.
                return false;
            }
        });
        addTextChangedListener(new TextWatcher() {
            @Override
            public void afterTextChanged(Editable s) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Recomputed from the full text on each change, so the icon follows whether the
                // field is empty, not the size of the edit.
                setClearIconVisible(!getText().toString().isEmpty());
            }
        });
    }

    private void setClearIconVisible(boolean visible) {
        // The other three compound drawables are passed back unchanged, so only the right slot
        // changes.
        setCompoundDrawables(getCompoundDrawables()[0], getCompoundDrawables()[1], visible ? clearIcon : null, getCompoundDrawables()[3]);
    }

    public void setOnClearListener(OnClearListener listener) {
        clearListener = listener;
    }

    public interface OnClearListener {
        void onClear();
    }
}
