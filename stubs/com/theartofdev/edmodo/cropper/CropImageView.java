// Stand-in for the image cropper's CropImageView; only its Guidelines enum is used by the app.
package com.theartofdev.edmodo.cropper;

/** Holds the choices of the crop screen. */
public final class CropImageView {

    private CropImageView() {
    }

    /** When the crop screen draws its grid; the stand-in's screen shows none. */
    public enum Guidelines {
        OFF, ON_TOUCH, ON
    }
}
