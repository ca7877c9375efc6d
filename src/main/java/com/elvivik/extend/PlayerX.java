/*
 * Subclasses the library's standard player unchanged, giving layouts and tests one app type; only
 * the XML constructor is offered.
 */
package com.elvivik.extend;

import android.content.Context;
import android.util.AttributeSet;

import fm.jiecao.jcvideoplayer_lib.JCVideoPlayerStandard;

/**
 * The app's video player, as the standard player of the library.
 */
public class PlayerX extends JCVideoPlayerStandard {

    public PlayerX(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
