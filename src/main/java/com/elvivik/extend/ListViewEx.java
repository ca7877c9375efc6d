/*
 * Only the XML constructor exists, so the view can be built only by layout inflation or with an
 * AttributeSet.
 */
package com.elvivik.extend;

import android.content.Context;
import android.support.v4.view.ViewCompat;
import android.util.AttributeSet;
import android.widget.ListView;

/**
 * A ListView that scrolls inside a bottom sheet instead of dragging the sheet.
 */
public class ListViewEx extends ListView {

    public ListViewEx(Context context, AttributeSet attrs) {
        super(context, attrs);
        // ViewCompat can enable this on a ListView only from Android 5.0 on.
        ViewCompat.setNestedScrollingEnabled(this, true);
    }
}
