package com.dorrelor.android.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;
import android.view.inputmethod.InputConnectionWrapper;
import android.widget.EditText;

/**
 * An EditText that reports each backspace from the keyboard to its listener first.
 */
public class ZJEditText extends EditText {
    private TInputConnection.BackspaceListener backspaceListener;

    public ZJEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setBackSpaceLisetener(TInputConnection.BackspaceListener listener) {
        this.backspaceListener = listener;
    }

    @Override
    public InputConnection onCreateInputConnection(EditorInfo outAttrs) {
        return new TInputConnection(super.onCreateInputConnection(outAttrs), backspaceListener);
    }

    /**
     * Passes the input on, first asking the listener about a backspace; a listener answering true
     * takes the backspace.
     */
    public static class TInputConnection extends InputConnectionWrapper {
        private final BackspaceListener backspaceListener;

        public TInputConnection(InputConnection target, BackspaceListener listener) {
            super(target, true);
            backspaceListener = listener;
        }

        @Override
        public boolean sendKeyEvent(KeyEvent event) {
            if (event.getKeyCode() == KeyEvent.KEYCODE_DEL && event.getAction() == KeyEvent.ACTION_DOWN
                    && backspaceListener != null && backspaceListener.onBackspace()) {
                return true;
            }
            return super.sendKeyEvent(event);
        }

        @Override
        public boolean deleteSurroundingText(int beforeLength, int afterLength) {
            if (beforeLength == 1 && afterLength == 0) {
                // A soft keyboard's backspace, sent as key events so the listener hears it
                sendKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DEL));
                sendKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_DEL));
                return true;
            }
            return super.deleteSurroundingText(beforeLength, afterLength);
        }

        public interface BackspaceListener {
            boolean onBackspace();
        }
    }
}
