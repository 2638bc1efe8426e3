// Stand-in for Fresco's old animated drawable (module animated-base-support, not served by a registry;
// the served Fresco 1.13.0 has none): the type that the scene screens cast an animation to. The
// served Fresco makes no such drawable (no animated image module is in the build), so its
// controller listeners hand these screens a null animatable.
package com.facebook.imagepipeline.animated.base;

import android.graphics.drawable.Animatable;
import android.graphics.drawable.Drawable;

public abstract class AbstractAnimatedDrawable extends Drawable implements Animatable {
    /** Length of one loop of the animation, in ms. */
    public abstract int getDuration();
}
