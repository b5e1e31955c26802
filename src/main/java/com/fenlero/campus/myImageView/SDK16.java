/*
 * Runs a Runnable on a view's next animation frame, an API 16 call.
 */
package com.fenlero.campus.myImageView;

import android.annotation.TargetApi;
import android.view.View;

@TargetApi(16)
public class SDK16 {

    public static void postOnAnimation(View view, Runnable r) {
        view.postOnAnimation(r);
    }
}
