package com.theartofdev.edmodo.cropper;

/** Stand-in for the cropper library's CropImageView: only holds its option enums. */
public class CropImageView {

    public enum Guidelines {
        ON_TOUCH
    }

    public enum ScaleType {
        CENTER_INSIDE
    }
}
