/*
 * Wraps AppCompatDialog so one call sets the theme, the layout and whether the dialog can be
 * dismissed. A single flag covers both the back key and a touch outside.
 */
package com.elvivik.extend;

import android.content.Context;
import android.support.v7.app.AppCompatDialog;

/**
 * A dialog showing one layout in the given theme.
 */
public class DialogView extends AppCompatDialog {

    /**
     * @param layout shown in the dialog
     * @param theme of the dialog
     * @param cancelable whether back or a touch outside closes it
     */
    public DialogView(Context context, int layout, int theme, boolean cancelable) {
        super(context, theme);
        setContentView(layout);
        setCancelable(cancelable);
        setCanceledOnTouchOutside(cancelable);
    }
}
