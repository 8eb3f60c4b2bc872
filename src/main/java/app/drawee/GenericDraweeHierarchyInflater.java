/*
 * Reads GenericDraweeHierarchy XML attributes from an AttributeSet into a
 * GenericDraweeHierarchyBuilder. inflateBuilder creates a builder from the context's resources and
 * passes it to applyAttributes, inside a trace section when tracing is on. applyAttributes visits
 * only the attributes that are present. It turns drawable references into builder calls through
 * loadDrawable and scale-type ints through getScaleType. Corner flags, corner radius and
 * auto-rotate interval are collected in locals and applied after the loop, and
 * ensureRoundingParams lets several attributes share one RoundingParams that is created on first
 * need.
 */
package app.drawee;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;

import com.facebook.drawee.R;
import com.facebook.drawee.generic.GenericDraweeHierarchyBuilder;
import com.facebook.drawee.generic.RoundingParams;

import tracing.Tracer;
import drawable.AutoRotateDrawable;
import drawable.ScaleTypes;

public class GenericDraweeHierarchyInflater {
    /**
     * Returns null when the attribute holds no resource id, because getResourceId then yields the
     * default 0. From Lollipop on, Context.getDrawable resolves the drawable with the context's
     * theme; older versions use Resources.getDrawable.
     */
    public static Drawable loadDrawable(Context context, TypedArray typedArray, int i) {
        int resourceId = typedArray.getResourceId(i, 0);
        if (resourceId == 0) {
            return null;
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            return context.getDrawable(resourceId);
        }
        return context.getResources().getDrawable(resourceId);
    }

    /**
     * Calls s() and, when it gives null, passes a new RoundingParams to J, then returns s() again.
     * Every rounding attribute goes through here, so they all modify one object, which is made
     * only once.
     */
    private static RoundingParams ensureRoundingParams(GenericDraweeHierarchyBuilder genericDraweeHierarchyBuilder) {
        if (genericDraweeHierarchyBuilder.s() == null) {
            genericDraweeHierarchyBuilder.J(new RoundingParams());
        }
        return genericDraweeHierarchyBuilder.s();
    }

    /**
     * Reads the attribute as an int with -2 as the default, so an absent value reaches the default
     * branch and throws. -1 maps to null, 0 to 8 map to the listed ScaleType constants in order,
     * and any other number also throws.
     */
    public static ScaleTypes.ScaleType getScaleType(TypedArray typedArray, int i) {
        switch (typedArray.getInt(i, -2)) {
            case -1:
                return null;
            case 0:
                return ScaleTypes.ScaleType.FIT_XY;
            case 1:
                return ScaleTypes.ScaleType.FIT_START;
            case 2:
                return ScaleTypes.ScaleType.FIT_CENTER;
            case 3:
                return ScaleTypes.ScaleType.FIT_END;
            case 4:
                return ScaleTypes.ScaleType.CENTER;
            case 5:
                return ScaleTypes.ScaleType.CENTER_INSIDE;
            case 6:
                return ScaleTypes.ScaleType.CENTER_CROP;
            case 7:
                return ScaleTypes.ScaleType.FOCUS_CROP;
            case 8:
                return ScaleTypes.ScaleType.FIT_BOTTOM_START;
            default:
                throw new RuntimeException("XML attribute not specified!");
        }
    }

    /**
     * The trace section is opened and closed only while tracing is on, so the two checks must stay
     * paired.
     */
    public static GenericDraweeHierarchyBuilder inflateBuilder(Context context, AttributeSet attributeSet) {
        if (Tracer.isTracing()) {
            Tracer.beginSection("GenericDraweeHierarchyBuilder#inflateBuilder");
        }
        GenericDraweeHierarchyBuilder applyAttributes = applyAttributes(new GenericDraweeHierarchyBuilder(context.getResources()), context, attributeSet);
        if (Tracer.isTracing()) {
            Tracer.endSection();
        }
        return applyAttributes;
    }

    /**
     * Applies attributes onto the given builder and returns that same builder. With a null
     * attribute set nothing is read: all four corners count as rounded, but radius and rotate
     * interval stay 0, so the auto-rotate and corner-radius steps below have no effect.
     */
    public static GenericDraweeHierarchyBuilder applyAttributes(GenericDraweeHierarchyBuilder genericDraweeHierarchyBuilder, Context context, AttributeSet attributeSet) {
        boolean topLeftRounded;
        boolean topRightRounded;
        boolean bottomRightRounded;
        boolean bottomLeftRounded;
        int autoRotateInterval;
        int roundedCornerRadius;
        if (attributeSet != null) {
            TypedArray obtainStyledAttributes = context.obtainStyledAttributes(attributeSet, R.styleable.GenericDraweeHierarchy);
            boolean roundBottomStart;
            boolean roundTopLeft;
            boolean roundTopStart;
            boolean roundTopRight;
            boolean roundTopEnd;
            boolean roundBottomRight;
            boolean roundBottomEnd;
            boolean roundBottomLeft;
            try {
                // getIndexCount and getIndex cover only attributes actually set, so setters run
                // just for those and everything else keeps the builder's current value.
                int indexCount = obtainStyledAttributes.getIndexCount();
                // Every corner flag starts true, so a corner stays rounded unless an attribute
                // turns it off; radius and interval start at 0, meaning off.
                roundBottomStart = true;
                autoRotateInterval = 0;
                roundTopLeft = true;
                roundTopStart = true;
                roundTopRight = true;
                roundTopEnd = true;
                roundBottomRight = true;
                roundBottomEnd = true;
                roundBottomLeft = true;
                roundedCornerRadius = 0;
                for (int i = 0; i < indexCount; i++) {
                    int index = obtainStyledAttributes.getIndex(i);
                    if (index == R.styleable.GenericDraweeHierarchy_actualImageScaleType) {
                        // A scale-type int outside -1..8 makes getScaleType throw, which leaves
                        // the loop through the catch below.
                        genericDraweeHierarchyBuilder.v(getScaleType(obtainStyledAttributes, index));
                    } else if (index == R.styleable.GenericDraweeHierarchy_placeholderImage) {
                        genericDraweeHierarchyBuilder.C(loadDrawable(context, obtainStyledAttributes, index));
                    } else if (index == R.styleable.GenericDraweeHierarchy_pressedStateOverlayImage) {
                        genericDraweeHierarchyBuilder.E(loadDrawable(context, obtainStyledAttributes, index));
                    } else if (index == R.styleable.GenericDraweeHierarchy_progressBarImage) {
                        genericDraweeHierarchyBuilder.F(loadDrawable(context, obtainStyledAttributes, index));
                    } else if (index == R.styleable.GenericDraweeHierarchy_fadeDuration) {
                        genericDraweeHierarchyBuilder.y(obtainStyledAttributes.getInt(index, 0));
                    } else if (index == R.styleable.GenericDraweeHierarchy_viewAspectRatio) {
                        genericDraweeHierarchyBuilder.x(obtainStyledAttributes.getFloat(index, 0.0f));
                    } else if (index == R.styleable.GenericDraweeHierarchy_placeholderImageScaleType) {
                        genericDraweeHierarchyBuilder.D(getScaleType(obtainStyledAttributes, index));
                    } else if (index == R.styleable.GenericDraweeHierarchy_retryImage) {
                        genericDraweeHierarchyBuilder.H(loadDrawable(context, obtainStyledAttributes, index));
                    } else if (index == R.styleable.GenericDraweeHierarchy_retryImageScaleType) {
                        genericDraweeHierarchyBuilder.I(getScaleType(obtainStyledAttributes, index));
                    } else if (index == R.styleable.GenericDraweeHierarchy_failureImage) {
                        genericDraweeHierarchyBuilder.z(loadDrawable(context, obtainStyledAttributes, index));
                    } else if (index == R.styleable.GenericDraweeHierarchy_failureImageScaleType) {
                        genericDraweeHierarchyBuilder.A(getScaleType(obtainStyledAttributes, index));
                    } else if (index == R.styleable.GenericDraweeHierarchy_progressBarImageScaleType) {
                        genericDraweeHierarchyBuilder.G(getScaleType(obtainStyledAttributes, index));
                    } else if (index == R.styleable.GenericDraweeHierarchy_progressBarAutoRotateInterval) {
                        // Interval and radius are only stored here and used after the loop, once
                        // all corner flags are known, so attribute order does not matter.
                        autoRotateInterval = obtainStyledAttributes.getInteger(index, autoRotateInterval);
                    } else if (index == R.styleable.GenericDraweeHierarchy_backgroundImage) {
                        genericDraweeHierarchyBuilder.w(loadDrawable(context, obtainStyledAttributes, index));
                    } else if (index == R.styleable.GenericDraweeHierarchy_overlayImage) {
                        genericDraweeHierarchyBuilder.B(loadDrawable(context, obtainStyledAttributes, index));
                    } else if (index == R.styleable.GenericDraweeHierarchy_roundAsCircle) {
                        // Rounding options other than the corner radius go straight into the
                        // shared RoundingParams from ensureRoundingParams.
                        ensureRoundingParams(genericDraweeHierarchyBuilder).u(obtainStyledAttributes.getBoolean(index, false));
                    } else if (index == R.styleable.GenericDraweeHierarchy_roundedCornerRadius) {
                        roundedCornerRadius = obtainStyledAttributes.getDimensionPixelSize(index, roundedCornerRadius);
                    } else if (index == R.styleable.GenericDraweeHierarchy_roundTopLeft) {
                        roundTopLeft = obtainStyledAttributes.getBoolean(index, roundTopLeft);
                    } else if (index == R.styleable.GenericDraweeHierarchy_roundTopRight) {
                        roundTopRight = obtainStyledAttributes.getBoolean(index, roundTopRight);
                    } else if (index == R.styleable.GenericDraweeHierarchy_roundBottomLeft) {
                        roundBottomLeft = obtainStyledAttributes.getBoolean(index, roundBottomLeft);
                    } else if (index == R.styleable.GenericDraweeHierarchy_roundBottomRight) {
                        roundBottomRight = obtainStyledAttributes.getBoolean(index, roundBottomRight);
                    } else if (index == R.styleable.GenericDraweeHierarchy_roundTopStart) {
                        roundTopStart = obtainStyledAttributes.getBoolean(index, roundTopStart);
                    } else if (index == R.styleable.GenericDraweeHierarchy_roundTopEnd) {
                        roundTopEnd = obtainStyledAttributes.getBoolean(index, roundTopEnd);
                    } else if (index == R.styleable.GenericDraweeHierarchy_roundBottomStart) {
                        roundBottomStart = obtainStyledAttributes.getBoolean(index, roundBottomStart);
                    } else if (index == R.styleable.GenericDraweeHierarchy_roundBottomEnd) {
                        roundBottomEnd = obtainStyledAttributes.getBoolean(index, roundBottomEnd);
                    } else if (index == R.styleable.GenericDraweeHierarchy_roundWithOverlayColor) {
                        ensureRoundingParams(genericDraweeHierarchyBuilder).r(obtainStyledAttributes.getColor(index, 0));
                    } else if (index == R.styleable.GenericDraweeHierarchy_roundingBorderWidth) {
                        ensureRoundingParams(genericDraweeHierarchyBuilder).o(obtainStyledAttributes.getDimensionPixelSize(index, 0));
                    } else if (index == R.styleable.GenericDraweeHierarchy_roundingBorderColor) {
                        ensureRoundingParams(genericDraweeHierarchyBuilder).n(obtainStyledAttributes.getColor(index, 0));
                    } else if (index == R.styleable.GenericDraweeHierarchy_roundingBorderPadding) {
                        ensureRoundingParams(genericDraweeHierarchyBuilder).s(obtainStyledAttributes.getDimensionPixelSize(index, 0));
                    }
                }
            } catch (Throwable th) {
                // On failure the TypedArray is recycled before the exception is rethrown, so it is
                // released on both paths.
                obtainStyledAttributes.recycle();
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                    context.getResources().getConfiguration().getLayoutDirection();
                }
                throw th;
            }
            // Recycled only after the loop, since values are read from it up to the last index.
            obtainStyledAttributes.recycle();
            // Start/end corners map to left/right depending on the layout direction (1 = RTL).
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1 && context.getResources().getConfiguration().getLayoutDirection() == View.LAYOUT_DIRECTION_RTL) {
                // Each physical corner needs both its left/right flag and its start/end flag, and
                // under RTL start is the right side: with roundTopEnd=false and all else true,
                // topLeftRounded becomes false while topRightRounded stays true.
                topLeftRounded = roundTopLeft && roundTopEnd;
                topRightRounded = roundTopRight && roundTopStart;
                bottomRightRounded = roundBottomRight && roundBottomStart;
                bottomLeftRounded = roundBottomLeft && roundBottomEnd;
            } else {
                // In LTR, and before JELLY_BEAN_MR1 where the direction is not checked, start is
                // the left side and end the right.
                topLeftRounded = roundTopLeft && roundTopStart;
                topRightRounded = roundTopRight && roundTopEnd;
                bottomRightRounded = roundBottomRight && roundBottomEnd;
                bottomLeftRounded = roundBottomLeft && roundBottomStart;
            }
        } else {
            topRightRounded = true;
            autoRotateInterval = 0;
            bottomRightRounded = true;
            topLeftRounded = true;
            bottomLeftRounded = true;
            roundedCornerRadius = 0;
        }
        // When n() gives a non-null value and a positive interval was read, that value is wrapped
        // in AutoRotateDrawable with the interval and passed to F, the setter progressBarImage
        // also uses; an interval of 0 or below leaves it unwrapped.
        if (!(genericDraweeHierarchyBuilder.n() == null || autoRotateInterval <= 0)) {
            genericDraweeHierarchyBuilder.F(new AutoRotateDrawable(genericDraweeHierarchyBuilder.n(), autoRotateInterval));
        }
        if (roundedCornerRadius > 0) {
            // Passes the radius to p per corner in top-left, top-right, bottom-right, bottom-left
            // order, with 0 for corners turned off: radius 12 px with only roundBottomLeft=false
            // gives (12, 12, 12, 0). A radius of 0 skips this, so no RoundingParams is created for
            // it.
            ensureRoundingParams(genericDraweeHierarchyBuilder).p(topLeftRounded ? (float) roundedCornerRadius : 0.0f, topRightRounded ? (float) roundedCornerRadius : 0.0f, bottomRightRounded ? (float) roundedCornerRadius : 0.0f, bottomLeftRounded ? (float) roundedCornerRadius : 0.0f);
        }
        return genericDraweeHierarchyBuilder;
    }
}
