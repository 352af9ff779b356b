/*
 * Gives every setImageURI call a new controller that listens for the final image, then sets the
 * view's aspect ratio to width over height. With a fixed width, the height then follows the image.
 */
package com.dradanor.WAStickerapps.Utils;

import android.content.Context;
import android.graphics.drawable.Animatable;
import android.net.Uri;
import android.util.AttributeSet;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.controller.BaseControllerListener;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.image.ImageInfo;

/**
 * A Fresco view that takes its image's aspect ratio once the image is loaded.
 */
public class WrapContentDraweeView extends SimpleDraweeView {

    private final BaseControllerListener<ImageInfo> listener = new BaseControllerListener<ImageInfo>() {
        @Override
        public void onFinalImageSet(String id, ImageInfo imageInfo, Animatable animatable) {
            // A zero height is skipped to avoid dividing by zero, and a 400x200 image gives a
            // ratio of 2.0.
            if (imageInfo != null && imageInfo.getHeight() > 0) {
                setAspectRatio((float) imageInfo.getWidth() / imageInfo.getHeight());
            }
        }
    };

    public WrapContentDraweeView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void setImageURI(Uri uri, Object callerContext) {
        // The old controller is passed on so Fresco can reuse it instead of building a new one.
        setController(Fresco.newDraweeControllerBuilder().setControllerListener(listener)
                .setCallerContext(callerContext).setUri(uri).setOldController(getController()).build());
    }
}
