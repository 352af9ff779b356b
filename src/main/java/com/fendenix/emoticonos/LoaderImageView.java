/*
 * Stores one RadioGroup.LayoutParams object that callers set and read back; it draws nothing
 * itself.
 */
package com.fendenix.emoticonos;

import android.widget.RadioGroup;

public class LoaderImageView {
    /**
     * Null until setLayoutParams runs; the getter returns the stored reference.
     */
    private RadioGroup.LayoutParams layoutParams;

    public void setLayoutParams(RadioGroup.LayoutParams params) {
        this.layoutParams = params;
    }

    public RadioGroup.LayoutParams getLayoutParams(){
        return this.layoutParams;
    }

}
