/*
 * Reads values from a Context's current theme. Each getter resolves an attribute through
 * resolveTypedValue, with references followed, then picks a result by the value's type and falls
 * back to a caller default when the theme lacks the attribute. The resolveAttribute overloads
 * instead return the resource id that an attribute points to.
 */
package jp.quatenex.photoalbum.android.settings.theme;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.util.TypedValue;

import jp.quatenex.photoalbum.android.network.util.GraphicsUtils;

public final class ThemeUtils {

    public static final String RESOURCE_TYPE_ATTR = "attr";

    private ThemeUtils() {
    }

    // if resId is -1, use -1 as def resId.
    public static int resolveAttributeIfNeeded(Context context, int resId) {
        // Passing resId as the default means a non-attribute id comes back unchanged, so a
        // drawable id is returned as it is.
        return resolveAttributeIfNeeded(context, resId, resId);
    }

    // if resId is -1, use defResId as def resId.
    // if resId is attribute, get theme styleable.
    public static int resolveAttributeIfNeeded(Context context, int resId, int defResId) {
        // Only non-negative ids reach getResourceTypeName, which throws
        // Resources.NotFoundException for an id that names no resource.
        if (resId >= 0
                && RESOURCE_TYPE_ATTR.equals((context.getResources().getResourceTypeName(resId)))) {
            return resolveAttribute(context, resId, defResId);
        }
        return defResId;
    }

    // if it is failed to get theme styleable, use -1 as def resId.
    public static int resolveAttribute(Context context, int resId) {
        return resolveAttribute(context, resId, -1);
    }

    // if it is failed to get theme styleable, use defResId as def resId.
    public static int resolveAttribute(Context context, int resId, int defResId) {
        TypedValue typedValue = new TypedValue();
        // With reference resolution on, a literal value such as an inline color has resourceId 0,
        // so it also yields defResId.
        return context.getTheme().resolveAttribute(resId, typedValue, true)
                && typedValue.resourceId > 0 ? typedValue.resourceId : defResId;
    }

    // support android:dimen/dimen
    // support @dimen/dimen
    // support Dimension from float
    public static int getDimension(Context context, int attrId) {
        return getDimension(context, attrId, 0);
    }

    // support android:dimen/dimen
    // support @dimen/dimen
    // support Dimension from float
    public static int getDimension(Context context, int attrId, int defDimension) {
        TypedValue value = resolveTypedValue(context, attrId);
        if (value != null) {
            switch (value.type) {
            case TypedValue.TYPE_DIMENSION:
                // Converts the stored unit to pixels using GraphicsUtils' display metrics rather
                // than the context's, and the cast truncates, so 10.7px becomes 10.
                defDimension = (int) value.getDimension(GraphicsUtils.getDisplayMetrics());
                break;
            case TypedValue.TYPE_FLOAT:
                defDimension = (int) value.getFloat();
                break;
            case TypedValue.TYPE_INT_DEC:
            case TypedValue.TYPE_INT_HEX:
                // Plain integers are taken as a pixel count with no unit conversion.
                defDimension = value.data;
                break;
            default:
                // Any other type is treated as a dimension resource id, and getDimensionPixelSize
                // throws Resources.NotFoundException if the id is not one.
                defDimension = context.getResources().getDimensionPixelSize(value.resourceId);
            }
        }
        return defDimension;
    }

    public static int getInt(Context context, int attrId) {
        return getInt(context, attrId, 0);
    }

    public static int getInt(Context context, int attrId, int defInt) {
        TypedValue value = resolveTypedValue(context, attrId);
        if (value != null) {
            // The raw data field is returned whatever the type, so for a dimension it is the
            // packed complex value, not pixels.
            defInt = value.data;
        }
        return defInt;
    }

    public static float getFloat(Context context, int attrId) {
        return getFloat(context, attrId, 0f);
    }

    public static float getFloat(Context context, int attrId, float defFloat) {
        TypedValue value = resolveTypedValue(context, attrId);
        if (value != null) {
            // Only TYPE_FLOAT replaces the default, so an integer attribute of 3 still returns
            // defFloat.
            switch (value.type) {
            case TypedValue.TYPE_FLOAT:
                defFloat = value.getFloat();
            }
        }
        return defFloat;
    }

    public static int getColor(Context context, int attrId) {
        return getColor(context, attrId, Color.BLACK);
    }

    public static int getColor(Context context, int attrId, int defColor) {
        TypedValue value = resolveTypedValue(context, attrId);
        if (value != null) {
            switch (value.type) {
            case TypedValue.TYPE_INT_COLOR_ARGB4: /* #ARGB */
            case TypedValue.TYPE_INT_COLOR_ARGB8: /* #AARRGGBB */
            case TypedValue.TYPE_INT_COLOR_RGB4: /* #RGB */
            case TypedValue.TYPE_INT_COLOR_RGB8: /* #RRGGBB */
                // For these literal color types, data already holds the packed ARGB int.
                defColor = value.data;
                break;
            default: // maybe @color/color
                // Otherwise the resolved resource id is read as a color, which throws
                // Resources.NotFoundException if it is not one.
                defColor = context.getResources().getColor(value.resourceId);
                break;
            }
        }
        return defColor;
    }

    private static TypedValue resolveTypedValue(Context context, int attrId) {
        Resources.Theme theme = context.getTheme();
        TypedValue value = new TypedValue();
        // The null result when the theme does not define attrId is what makes each getter keep its
        // default.
        boolean resolved = theme.resolveAttribute(attrId, value, true);
        return resolved ? value : null;
    }

}
