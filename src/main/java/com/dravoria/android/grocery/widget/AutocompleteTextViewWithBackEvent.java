package com.dravoria.android.grocery.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.widget.AutoCompleteTextView;

/**
 * AutoCompleteTextView that reports the back key pressed while the soft keyboard is up, so the
 * host can close the form the field lives in.
 */
public class AutocompleteTextViewWithBackEvent extends AutoCompleteTextView {

    private EditTextImeBackListener onImeBack;

    public AutocompleteTextViewWithBackEvent(Context context) {
        super(context);
    }

    public AutocompleteTextViewWithBackEvent(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public AutocompleteTextViewWithBackEvent(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * Called before the keyboard handles the key. The listener runs on the key's release, and the
     * key is still passed on, so the keyboard closes as usual.
     */
    @Override
    public boolean onKeyPreIme(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP && onImeBack != null) {
            onImeBack.onImeBack(this, getText().toString());
        }
        return super.onKeyPreIme(keyCode, event);
    }

    public void setOnEditTextImeBackListener(EditTextImeBackListener listener) {
        this.onImeBack = listener;
    }

    public interface EditTextImeBackListener {
        void onImeBack(AutocompleteTextViewWithBackEvent ctrl, String text);
    }
}
