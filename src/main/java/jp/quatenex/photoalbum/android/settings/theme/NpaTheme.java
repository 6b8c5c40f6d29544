/*
 * Pairs each theme with a style resource and a preview drawable, and lets callers look them up by
 * ordinal, so declaration order fixes each theme's stored index.
 */
package jp.quatenex.photoalbum.android.settings.theme;

import jp.quatenex.photoalbum.android.R;

public enum NpaTheme {
    RED(R.style.NpaTheme_Red, R.drawable.npa_default_pre), 
    LWOOD(R.style.NpaTheme_LWood, R.drawable.npa_lwood_pre), 
    PINK(R.style.NpaTheme_Pink, R.drawable.npa_pink_pre), 
    SIMPLE(R.style.NpaTheme_Simple, R.drawable.npa_simple_pre), 
    WOOD(R.style.NpaTheme_Wood, R.drawable.npa_wood_pre); 
    
    final int style;
    final int previewImage;

    NpaTheme(int style, int image) {
        this.style = style;
        this.previewImage = image;
    }

    public int getStyle() {
        return style;
    }

    public static int getStyle(int ord) {
        // An ordinal outside 0 to 4 throws ArrayIndexOutOfBoundsException, and reordering the
        // constants remaps any stored ordinals.
        return values()[ord].getStyle();
    }
    
    public static int getPreviewImage(int ord) {
        return values()[ord].previewImage;
    }

    public static String[] toArray() {
        String[] arr = new String[values().length];
        for (int i = 0; i < arr.length; i++) {
            // Names keep declaration order, so index i of the result matches ordinal i; for
            // example, arr[1] is "LWOOD".
            arr[i] = values()[i].name();
        }
        return arr;
    }

}
