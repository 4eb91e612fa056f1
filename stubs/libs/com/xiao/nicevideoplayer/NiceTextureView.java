/**
 * Stand-in for the video player library's NiceTextureView (not served by any registry): the
 * TextureView that NiceVideoPlayer draws its MediaPlayer into.
 */
package com.xiao.nicevideoplayer;

import android.content.Context;
import android.view.TextureView;

public class NiceTextureView extends TextureView {

    public NiceTextureView(Context context) {
        super(context);
    }
}
