/*
 * Static helpers that convert dp sizes with the device density, compute aspect-preserving
 * LayoutParams sizes, and decode images for upload, thumbnails and MediaStore lookups. The density
 * is shared static state that stays 1.0 until initDisplayMetricsIfNeeded or setDisplayMetrics
 * runs, so earlier conversions return unscaled values. The upload size limit is static too:
 * getUploadBitmap reloads it from ConfigUtil before isResizeNeeded reads it.
 */
package jp.quatenex.photoalbum.android.network.util;

import android.app.Activity;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.provider.MediaStore.Images;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.ViewGroup.LayoutParams;

import java.io.InputStream;

import jp.quatenex.android.commons.AppConfig;
import jp.quatenex.photoalbum.android.common.util.ImageUtils;
import jp.quatenex.photoalbum.android.network.upload.FileUploader;
import jp.quatenex.photoalbum.android.settings.util.ConfigUtil;

public class GraphicsUtils {

    private static final float MAX_PREVIEW_WIDTH = 300f;
    private static DisplayMetrics displayMetrics;
    private static float displayDensity = 1.0f;
    /**
     * Sentinel for minSideLength or maxNumOfPixels that drops that constraint in
     * computeInitialSampleSize.
     */
    private static final int UNCONSTRAINED = -1;
    /**
     * Pixel-count cap for decoding an upload image that is not resized; 4000x3000 (12,000,000)
     * exceeds it.
     */
    private static final int MAX_IMAGE_PIXEL = 10000000;
    private static int settingValue = 0;
    private static int settingWidth = 0;
    private static int settingHeight = 0;

    /**
     * Reads the default display only on the first call; later calls keep those first metrics even
     * if the display has since changed.
     */
    public static void initDisplayMetricsIfNeeded(Activity activity) {
        if(displayMetrics == null) {
            DisplayMetrics displayMetrics = new DisplayMetrics();
            Display disp = activity.getWindowManager().getDefaultDisplay();
            disp.getMetrics(displayMetrics);
            setDisplayMetrics(displayMetrics);
        }
    }

    public static void setDisplayMetrics(DisplayMetrics displayMetrics) {
        GraphicsUtils.displayMetrics = displayMetrics;
        setDensity(GraphicsUtils.displayMetrics.density);
    }

    public static void setDensity(float density) {
        GraphicsUtils.displayDensity = density;
    }

    public static DisplayMetrics getDisplayMetrics() {
        return displayMetrics;
    }

    public static float getDeviceDensity() {
        return displayDensity;
    }

    /**
     * dpの値をデバイスのピクセル数に変換する
     *
     * @param value デバイスに関係なく共通の単位のサイズ
     * @return デバイスのサイズ
     */
    public static int convertDpToPixel(float value) {
        // Adding 0.5 before the int cast rounds positive results to nearest: 3.3dp at density 2.0
        // gives 6.6 + 0.5 = 7.1, so 7 pixels.
        return (int) (value * displayDensity + 0.5f);
    }

    /**
     * 密度の倍率を適用してサイズを返す。
     */
    public static LayoutParams getSizeDensityApplied(int x, int y) {
        // Truncates instead of rounding, unlike convertDpToPixel: 33 at density 1.5 gives 49.5, so
        // 49.
        return new LayoutParams((int) (displayDensity * x), (int) (displayDensity * y));
    }

    /**
     * srcWidth,srcHeightで指定されたサイズを、fitWidth,fitHeightにフィットするようにリサイズした値を返す。
     * アスペクトを保護するようにスケールを行う。
     */
    public static LayoutParams getSizeAspectFitSize(float srcWidth, float srcHeight, float fitWidth, float fitHeight) {
        // Never enlarges; only a side that exceeds the box is scaled down. When both exceed, a
        // source relatively wider than the box pins the width: 1200x800 in 300x300 has 1.5 > 1.0,
        // so 300 by 300 * 800 / 1200 = 200.
        if(srcWidth > fitWidth && srcHeight > fitHeight) {
            if(srcWidth / srcHeight > fitWidth / fitHeight) {
                    return new LayoutParams(Math.round(fitWidth), Math.round(fitWidth * srcHeight / srcWidth));
            }else {
                    return new LayoutParams(Math.round(fitHeight * srcWidth / srcHeight), Math.round(fitHeight));
            }
        }else if(srcWidth > fitWidth) {
                return new LayoutParams(Math.round(fitWidth), Math.round(fitWidth * srcHeight / srcWidth));
        } else if(srcHeight > fitHeight) {
                return new LayoutParams(Math.round(fitHeight * srcWidth / srcHeight), Math.round(fitHeight));
        }
        return new LayoutParams(Math.round(srcWidth), Math.round(srcHeight));
    }

    public static LayoutParams getSizeAspectFitSizeWithDensity(float srcWidth, float srcHeight, float fitWidth, float fitHeight) {
        // Only the box is multiplied by density, not the source, so a 300x300 box at density 2.0
        // fits sources within 600x600.
        fitWidth = fitWidth * displayDensity;
        fitHeight = fitHeight * displayDensity;

        if(srcWidth > fitWidth && srcHeight > fitHeight) {
            if(srcWidth / srcHeight > fitWidth / fitHeight) {
                    return new LayoutParams(Math.round(fitWidth), Math.round(fitWidth * srcHeight / srcWidth));
            }else {
                    return new LayoutParams(Math.round(fitHeight * srcWidth / srcHeight), Math.round(fitHeight));
            }
        }else if(srcWidth > fitWidth) {
                return new LayoutParams(Math.round(fitWidth), Math.round(fitWidth * srcHeight / srcWidth));
        } else if(srcHeight > fitHeight) {
                return new LayoutParams(Math.round(fitHeight * srcWidth / srcHeight), Math.round(fitHeight));
        }
        return new LayoutParams(Math.round(srcWidth), Math.round(srcHeight));
    }

    public static LayoutParams getSizeAspectFitWidth(float srcWidth, float srcHeight) {
        // Caps only the width at 300 while keeping the aspect ratio, so 600x400 becomes 300x200
        // and a tall 200x900 is returned unchanged.
        if(srcWidth > MAX_PREVIEW_WIDTH) {
            return new LayoutParams(Math.round(MAX_PREVIEW_WIDTH), Math.round(MAX_PREVIEW_WIDTH * srcHeight / srcWidth));
        }else {
            return new LayoutParams(Math.round(srcWidth), Math.round(srcHeight));
        }
    }

    public static LayoutParams getSizeAspectFitWidthWithDensity(float srcWidth, float srcHeight) {
        // Source and cap are both multiplied by density, so at density 2.0 a 200x100 source
        // becomes 400x200, under the 600 cap, and is returned at that size.
        float max_preview_width = displayDensity * MAX_PREVIEW_WIDTH;
        srcWidth = srcWidth * displayDensity;
        srcHeight = srcHeight * displayDensity;

        if(srcWidth > max_preview_width) {
            return new LayoutParams(Math.round(max_preview_width), Math.round(max_preview_width * srcHeight / srcWidth));
        }else {
            return new LayoutParams(Math.round(srcWidth), Math.round(srcHeight));
        }
    }

    /**
     * アップロードイメージにリサイズが必要かチェック
     */
    private static boolean isResizeNeeded(Context context,int width, int height) {
        // Both settings must be positive, so the 0x0 setting always yields false; otherwise one
        // side over its limit suffices, as with 700x900 against 640x960.
        return (0<settingWidth && 0<settingHeight) && (settingWidth < width || settingHeight < height);
    }

    /**
     * アップロードするイメージのサイズの設定をロードする。
     * 現状は無制限・640x960のみ
     */
    private static void loadImageQualitySettingValue(Context context) {
    	settingValue = ConfigUtil.getSettingsImageQuality(context);
    	switch (settingValue) {
		case 1:
			settingWidth = 640;
			settingHeight = 960;
			break;
		default:
			settingWidth = 0;
			settingHeight = 0;
		}

    }

    /**
     * Chooses a power-of-two inSampleSize from bounds already read into options. The base box is
     * 780x600 for landscape and 600x780 otherwise, and whichever dimension lies further from its
     * base gives the ratio.
     */
    private static BitmapFactory.Options getBitmapSize(BitmapFactory.Options options) {

        int baseHeight;
        int baseWidth;

        // 横長画像であるかチェック
        if(options.outWidth > options.outHeight) {
            baseWidth = 780;
            baseHeight = 600;
        } else {
            // 縦長画像
            baseWidth = 600;
            baseHeight = 780;
        }

        // 最大の差異方向を確認。
        Boolean heightExceedsMore = Math.abs(options.outHeight - baseHeight) >= Math.abs(options.outWidth - baseWidth);

        // 2^n乗の倍率をかける事で、BitmapのDecodeを高速化する。
        double size = (double) (options.outHeight * options.outWidth * 2);
        if(size >= 16384) {
            // Integer division happens before widening. For 3120x2400 the width differs more (2340
            // against 1800), so ratio 4 and scale 2^floor(log2 4) = 4. A 400x300 image gives ratio
            // 0, log of 0 is negative infinity, and scale becomes 0, which BitmapFactory treats as
            // 1.
            double ratio = heightExceedsMore
                ? (options.outHeight / baseHeight) // 縦の方が大きく制限を超過している。
                : (options.outWidth / baseWidth);  // 横の方が大きく制限を超過している

            // 圧縮率を求める。log2(n) を求めて、Math.floor()で切り捨て。2^n乗を求める。
            int scale = (int) Math.pow(2, Math.floor(Math.log(ratio) / Math.log(2)));

            options.inSampleSize = scale;
        }

        options.inJustDecodeBounds = false;
        options.inTempStorage = new byte[16*1024];
        return options;
    }

    /**
     * アップロードイメージを取得
     */
    public static Bitmap getUploadBitmap(Context context, String imagePath) {
        Bitmap upLoadBitmap = null;

        int orientation = ImageUtils.orientation(imagePath);
        // 90度または270度回転している場合は縦横を入れ替えて扱う
        boolean sidesSwapped = false;
        switch (orientation) {
        case ExifInterface.ORIENTATION_ROTATE_90:
        case ExifInterface.ORIENTATION_ROTATE_270:
            sidesSwapped = true;
            break;
        default:
            sidesSwapped = false;
        }

        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(imagePath, options);
        options.inJustDecodeBounds = false;
        options.inDither = false;
        options.inPreferredConfig = Bitmap.Config.RGB_565;
        options.inTempStorage = new byte[16 * 1024];

        int w = sidesSwapped ? options.outHeight : options.outWidth;
        int h = sidesSwapped ? options.outWidth : options.outHeight;

        //リサイズが必要かチェック
        loadImageQualitySettingValue(context);
        // With the 640x960 setting, a 4000x3000 photo tagged ROTATE_90 is treated as 3000x4000,
        // exceeds the limit and takes this branch.
        if(isResizeNeeded(context, w, h)) {
        	int sw = settingWidth;
        	int sh = settingHeight;
        	options.inSampleSize = ImageUtils.getSampleSize(w, h, sw, sh);
            upLoadBitmap = BitmapFactory.decodeFile(imagePath, options);

            if(upLoadBitmap == null) {
                return null;
            } else {
				int width = sidesSwapped ? upLoadBitmap.getHeight() : upLoadBitmap.getWidth();
				int height = sidesSwapped ? upLoadBitmap.getWidth() : upLoadBitmap.getHeight();

				Matrix matrix = ImageUtils.scale(width, height, sw, sh);
				if (matrix == null) {
					upLoadBitmap = ImageUtils.rotate(upLoadBitmap, orientation);
				} else {
					upLoadBitmap = ImageUtils.transform(upLoadBitmap, matrix, orientation); // 縮小後の変換
				}
				if (AppConfig.isDebug()) {
					FileUploader.LOG.debug("[Image] (getUploadBitmap) width=" + width + ", height=" + height +
                        ", newWidth=" + upLoadBitmap.getWidth() + ", newHeight=" + upLoadBitmap.getHeight());
				}
			}
        } else {

            // Without a resize, an image at or above 10,000,000 pixels is not decoded and null is
            // returned after logging its count; 3000x3000 (9,000,000) is still decoded.
            if (w * h < MAX_IMAGE_PIXEL) {
                upLoadBitmap = ImageUtils.rotate(BitmapFactory.decodeFile(imagePath, options), orientation);

                if(upLoadBitmap != null && AppConfig.isDebug()) {
                    FileUploader.LOG.debug("[Image] (getUploadBitmap) width=" + upLoadBitmap.getWidth() + ", height=" + upLoadBitmap.getHeight());
                }
            } else {
                FileUploader.LOG.warn("[Image] (getUploadBitmap) exceed limit : " + w * h);
            }

        }
        return upLoadBitmap;
    }

    /**
     * Decodes with ARGB_4444 and squeezes to 76x76 without filtering, ignoring the aspect ratio;
     * the stream is not closed here. Exceptions are logged, so if decoding worked but scaling
     * threw, the unscaled bitmap is returned, otherwise null.
     */
    public static Bitmap getThumbNailBitmap(Context context, InputStream postedStream) {
        Bitmap thumbMap = null;
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inDither = false;
        options.inPreferredConfig = Bitmap.Config.ARGB_4444;

        try {
            thumbMap = BitmapFactory.decodeStream(postedStream, null, options);
            thumbMap =  Bitmap.createScaledBitmap(thumbMap, 76, 76, false);
        } catch (Exception e) {
            FileUploader.LOG.warn("[Image] (getThumbNailBitmap) failed : " + e);
        }
        return thumbMap;
    }

    /**
     * Bitmap読込時のサンプルサイズ算出
     * @param options BitmapOptions
     * @param minSideLength サイズ（短辺）
     * @param maxNumOfPixels 最大ピクセル数
     * @return サンプルサイズ
     */
    public static int computeSampleSize(BitmapFactory.Options options, int minSideLength, int maxNumOfPixels) {
        int initialSize = computeInitialSampleSize(options, minSideLength, maxNumOfPixels);

        int roundedSize;
        // Small sizes round up to a power of two (3 becomes 4, 5 becomes 8); larger ones round up
        // to a multiple of 8 (9 becomes 16, 17 becomes 24).
        if (initialSize <= 8) {
            roundedSize = 1;
            while (roundedSize < initialSize) {
                roundedSize <<= 1;
            }
        } else {
            roundedSize = (initialSize + 7) / 8 * 8;
        }

        return roundedSize;
    }

    /**
     * 画像の幅を取得する
     * @param fileName ファイル名
     * @return Widthの値、エラーの場合は0
     */
    public static int getBitmapOfWidth(String fileName){
        int width = 0;
        try{
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(fileName, options);
            // Only an exception leaves the 0 default; when the decoder simply cannot read the
            // file, BitmapFactory sets outWidth to -1 and that is returned.
            width = options.outWidth;

        } catch(Exception e){

        }
        return width;
    }
    /**
     * 画像の高さを取得する
     * @param fileName ファイル名
     * @return Heightの値、エラーの場合は0
     */
    public static int getBitmapOfHeight(String fileName){
        int height = 0;
        try{
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(fileName, options);
            height = options.outHeight;

        } catch(Exception e){

        }
        return height;
    }

    /**
     * サンプルサイズ算出(初期計算)
     * @param options BitmapOptions
     * @param minSideLength サイズ（短辺）
     * @param maxNumOfPixels 最大ピクセル数
     * @return サンプルサイズ
     */
    private static int computeInitialSampleSize(BitmapFactory.Options options, int minSideLength, int maxNumOfPixels) {
        double w = options.outWidth;
        double h = options.outHeight;

        // Smallest sample keeping the pixel count at or under the cap: 4000x3000 with 1,000,000
        // gives sqrt(12) = 3.46, rounded up to 4.
        int lowerBound = (maxNumOfPixels == UNCONSTRAINED) ? 1 : (int) Math.ceil(Math.sqrt(w * h / maxNumOfPixels));
        // Largest sample keeping the shorter decoded side at least minSideLength: 4000x3000 with
        // 1000 gives min(4, 3) = 3; unconstrained, the cap is 128.
        int upperBound = (minSideLength == UNCONSTRAINED) ? 128 : (int) Math.min(Math.floor(w / minSideLength), Math.floor(h / minSideLength));

        // The pixel limit thus wins over the side length: with both limits above, 3 < 4 and 4 is
        // returned.
        if (upperBound < lowerBound) {
            // return the larger one when there is no overlapping zone.
            return lowerBound;
        }

        if ((maxNumOfPixels == UNCONSTRAINED) && (minSideLength == UNCONSTRAINED)) {
            return 1;
        } else if (minSideLength == UNCONSTRAINED) {
            return lowerBound;
        } else {
            return upperBound;
        }
    }


    /**
     * Finds the MediaStore _ID of the external image whose DATA column equals the given path,
     * taking the first matching row, or -1 when none matches.
     */
    public static long getImageID(String uri, Activity activity){

        long rtn = -1;
        Cursor imageCursor = activity.getContentResolver().query(Images.Media.EXTERNAL_CONTENT_URI,
            new String[]{Images.Media._ID},
            Images.Media.DATA + "=?", new String[]{uri}, null);
        // On an empty result moveToNext leaves the cursor after the last row, which the
        // isAfterLast check turns into -1.
        imageCursor.moveToNext();
        if(!imageCursor.isAfterLast()){
            rtn = imageCursor.getLong(0);
        }

        imageCursor.close();
        return rtn;
    }


    /**
     * Returns the MediaStore micro thumbnail for the path, rotated by the file's EXIF orientation;
     * null when the path has no MediaStore row or no thumbnail comes back.
     */
    public static Bitmap getThumbnail(String uri, Activity activity){
        Bitmap bitmap = null;

        long imageID = GraphicsUtils.getImageID(uri, activity);

        //create Thumbnail
        if(imageID >= 0){
            bitmap = Images.Thumbnails.getThumbnail(activity.getContentResolver(), imageID, Images.Thumbnails.MICRO_KIND, null);

            if(bitmap != null){
                int orientation = ImageUtils.orientation(uri);
                bitmap = ImageUtils.rotate(bitmap, orientation);
            }
        }


        return bitmap;
    }
}
