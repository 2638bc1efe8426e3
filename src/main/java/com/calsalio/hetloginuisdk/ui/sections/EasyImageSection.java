/*
 * A section that takes its image from one of three sources: a file path, a drawable resource id or
 * a Drawable object. Each also has a width, an image type and an optional title. Each title-less
 * constructor calls its titled form with a null title. The titled form passes the title to
 * EasySection and sets only its own source field, so the other two sources keep their defaults of
 * 0 or null.
 */
package com.calsalio.hetloginuisdk.ui.sections;

import android.graphics.drawable.Drawable;
import android.support.annotation.DrawableRes;
import android.support.annotation.NonNull;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public class EasyImageSection extends EasySection {

    /**
     * Only one of drawableRes, drawable and imagePath is set by any constructor, so a reader must
     * check which one is non-zero or non-null.
     */
    public int drawableRes;
    public Drawable drawable;
    public String imagePath;
    public int width;
    public int imageType;

    public EasyImageSection(String imagePath, int width, int imageType) {
        this(imagePath, width, null, imageType);
    }

    public EasyImageSection(String imagePath, int width, String title, @ImageType int imageType) {
        super(title);
        this.imagePath = imagePath;
        this.width = width;
        this.imageType = imageType;
    }

    public EasyImageSection(@DrawableRes int resId, int width, @ImageType int imageType) {
        this(resId, width, null, imageType);
    }

    public EasyImageSection(@DrawableRes int resId, int width, String title, @ImageType int imageType) {
        super(title);
        this.drawableRes = resId;
        this.imageType = imageType;
        this.width = width;
    }

    public EasyImageSection(@NonNull Drawable drawable, int width, int imageType) {
        this(drawable, width, null, imageType);
    }

    public EasyImageSection(@NonNull Drawable drawable, int width, String title, @ImageType int imageType) {
        super(title);
        this.drawable = drawable;
        this.width = width;
        this.imageType = imageType;
    }

    /**
     * A source-only marker for imageType parameters; it lists no allowed values of its own.
     */
    @Retention(RetentionPolicy.SOURCE)
    public @interface ImageType {
    }

    /**
     * Values meant for imageType; the constructors store whatever int is passed without checking
     * it against these.
     */
    public static final int TYPE_TOP = 2601;
    public static final int TYPE_BOTTOM = 2602;
    public static final int TYPE_NONE = -2601;
}
