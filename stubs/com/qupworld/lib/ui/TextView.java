// Stand-in for the maker's own com.qupworld.lib.ui.TextView (not published): a plain AppCompatTextView.
package com.qupworld.lib.ui;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

public class TextView extends AppCompatTextView {

    public TextView(Context context) {
        super(context);
    }

    public TextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public TextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /** Empties the text. */
    public void reset() {
        setText("");
    }
}
