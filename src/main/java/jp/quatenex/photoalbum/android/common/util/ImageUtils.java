/*
 * Static helpers that load, shrink, rotate, crop and round Android bitmaps from image file paths,
 * look up MediaStore IDs and thumbnails, and turn bitmaps into PNG bytes or resized JPEG files.
 * Decoding mostly follows one path: a bounds-only decode reads the size, getSampleSize or an
 * inline rate picks inSampleSize, and getRatioSize fits the result into a box. The EXIF
 * orientation, read through orientation, ExifUtils or ExifInterface directly, then drives rotate,
 * transform or rotateBitmap. transform, rotate(Bitmap) and crop recycle their input once they
 * produce a distinct copy, so callers must stop using a bitmap they passed in. No mutable state is
 * shared; the only fields are constants.
 */
package jp.quatenex.photoalbum.android.common.util;

import android.app.Activity;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.media.ExifInterface;
import android.os.Build;
import android.provider.MediaStore;
import android.util.Log;
import android.webkit.MimeTypeMap;
import android.widget.ImageView;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;

import jp.quatenex.photoalbum.android.common.log.Logger;
import jp.quatenex.photoalbum.android.network.upload.FileUploader;

public class ImageUtils {
    
    /**
     * Divisor for the default corner radius: the longer side over 17, so a 1700x1000 bitmap gets a
     * 100-pixel radius.
     */
    private static final int ROUND_RADIUS_FACTOR = 17;

    /**
     * 비트맵 이미지의 확대/축소시에 귀속되는 사이즈
     */
    public static final int THUMBNAIL_M_WIDTH = 116;
    public static final int THUMBNAIL_M_HEIGHT = 116;
    /**
     * Small thumbnail box, used by the one-argument createThumbnail.
     */
    public static final int THUMBNAIL_S_WIDTH = 53;
    public static final int THUMBNAIL_S_HEIGHT = 53;

    /**
     * JPEG 썸네일 생성시 허용하는 최대 파일 크기 (byte)
     */
    static final long THUMBNAIL_MAX_NUM_SIZE = 4000 * 1024;

    /**
     * Integer division, so a bitmap whose longer side is under 17 pixels gets radius 0 and square
     * corners.
     */
    public static Bitmap createRoundedCornerBitmap(Bitmap srcBitmap) {
        int radius = (srcBitmap.getWidth() > srcBitmap.getHeight() ? srcBitmap.getWidth() : srcBitmap.getHeight()) / ROUND_RADIUS_FACTOR;
        Bitmap roundedBitmap = createRoundedCornerBitmap(srcBitmap, radius);
        return roundedBitmap;
    }

    /**
     * Only acts when the view is non-null and holds a BitmapDrawable; any other drawable leaves
     * the view unchanged. The view receives a new rounded copy rather than having its bitmap
     * changed in place.
     */
    public static void setRoundedCornerBitmap(ImageView iv, int roundPiels) {
        Bitmap bm = null;
        if (iv != null) {
            Drawable d = iv.getDrawable();
            if (d != null && d instanceof BitmapDrawable) {
                BitmapDrawable bd = (BitmapDrawable) d;
                if (bd != null) {
                    bm = bd.getBitmap();
                }
                iv.setImageBitmap(createRoundedCornerBitmap(bm, roundPiels));
            }
        }
    }
    
    public static Bitmap createRoundedCornerBitmap(Bitmap bitmap, int roundPixels) {
    	// Always ARGB_8888 so the cut-off corners can be transparent, whatever the source bitmap's
    	// config.
    	Bitmap output = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
    	Canvas canvas = new Canvas(output);

    	final int color = 0xff424242;
    	final Paint paint = new Paint();
    	final Rect rect = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
    	final RectF rectF = new RectF(rect);
    	final float roundPx = roundPixels;

    	paint.setAntiAlias(true);
    	canvas.drawARGB(0, 0, 0, 0);
    	paint.setColor(color);
    	// The opaque rounded rect acts as a mask; with SRC_IN below, source pixels survive only
    	// where this mask has alpha, so the mask colour itself never shows.
    	canvas.drawRoundRect(rectF, roundPx, roundPx, paint);

    	paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
    	// Same rect as source and destination, so the bitmap is copied one to one without scaling.
    	canvas.drawBitmap(bitmap, rect, rect, paint);

    	return output;
    }

    /**
     * Looks up the MediaStore _ID of the external image whose DATA column equals the given path
     * exactly; returns -1 when no row matches.
     */
    public static long getImageID(final String imageFilePath, Activity act) {
        long result = -1;
        final String[] IMAGE_PROJECTION = new String[] {
            MediaStore.Images.Media._ID
        };
        Cursor c = act.getContentResolver().query(
                MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                IMAGE_PROJECTION,
                MediaStore.Images.Media.DATA + "=?",
                new String[] { imageFilePath },
                null);

        // On an empty cursor moveToNext lands after the last row, so isAfterLast is the no-match
        // test; with several matches only the first row is read.
        c.moveToNext();
        if (c.isAfterLast() == false) {
            result = c.getLong(0);
        }
        c.close();

        return result;
    }

    /**
     * Same lookup as getImageID, but against the external video table.
     */
    public static long getVideoID(final String videoFilePath, Activity act) {
        long result = -1;
        final String[] VIDEO_PROJECTION = new String[] {
            MediaStore.Video.Media._ID
        };
        Cursor c = act.getContentResolver().query(
                MediaStore.Video.Media.EXTERNAL_CONTENT_URI,
                VIDEO_PROJECTION,
                MediaStore.Video.Media.DATA + "=?",
                new String[] { videoFilePath },
                null);

        c.moveToNext();
        if (c.isAfterLast() == false) {
            result = c.getLong(0);
        }
        c.close();

        return result;
    }

    /**
     * Returns the MICRO_KIND video thumbnail from MediaStore, or null when getVideoID finds no row
     * for the path.
     */
    public static Bitmap getVideoThumbnail(String videoFilePath, Activity act) {
        long videoId = ImageUtils.getVideoID(videoFilePath, act);
        Logger.d("ImageHelper", "getVideoThumbnail videoId : " + videoId);
        if (videoId >= 0) {
            Bitmap bitmap = MediaStore.Video.Thumbnails.getThumbnail(
                    act.getContentResolver(), videoId, MediaStore.Video.Thumbnails.MICRO_KIND,
                    null);
            return bitmap;
        }
        return null;
    }

    /**
     * Fetches the MICRO_KIND MediaStore thumbnail for the image and turns it upright using the
     * file's EXIF orientation; returns null when the path has no MediaStore row or no thumbnail
     * comes back.
     */
    public static Bitmap getThumbnail(String imageFilePath, Activity act) {
        Bitmap result = null;
        long imageId = ImageUtils.getImageID(imageFilePath, act);
        if (imageId < 0) {
        }
        else {        
            result = MediaStore.Images.Thumbnails.getThumbnail(
                    act.getContentResolver(), imageId, MediaStore.Images.Thumbnails.MICRO_KIND, null);
            if (result == null) {
            }
            else {
                try {
                    ExifInterface exif = new ExifInterface(imageFilePath);
                    int orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
                    Logger.d("ImageHelper", String.format("ImageHelper.getThumbnail orientation %d", orientation));
                    // Only the three pure rotations are handled; normal and mirrored orientations
                    // leave the thumbnail as it is.
                    if (orientation == ExifInterface.ORIENTATION_ROTATE_90
                            || orientation == ExifInterface.ORIENTATION_ROTATE_180
                            || orientation == ExifInterface.ORIENTATION_ROTATE_270) {
                        @SuppressWarnings("deprecation")
                        Bitmap rotateBmp = rotateBitmap(result, orientation);
                        // The unrotated thumbnail is no longer returned, so it is recycled; with a
                        // real rotation matrix rotateBitmap yields a separate bitmap.
                        result.recycle();
                        result = rotateBmp;
                    }
                }
                catch (IOException ioe) {
                    // An unreadable EXIF block leaves the unrotated thumbnail as the result.
                    ioe.printStackTrace();
                }
            }
        }
        return result;
    }
    
    /**
     * Uses the small 53x53 box.
     */
    public static Bitmap createThumbnail(String imageFilePath) {
    	return createThumbnail(imageFilePath, THUMBNAIL_S_WIDTH, THUMBNAIL_S_HEIGHT);
    }
    
    /**
     * Decodes the file at reduced size, scales it to fit the box in whichever orientation keeps
     * more pixels, then rotates it upright by EXIF; returns null if the file cannot be decoded.
     */
    public static Bitmap createThumbnail(String imageFilePath, int thumbnailWidth, int thumbnailHeight) {

        final BitmapFactory.Options o = new BitmapFactory.Options();
        // Bounds-only pass fills outWidth and outHeight without allocating pixels, so the sample
        // size can be chosen before the real decode.
        o.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(imageFilePath, o);

        o.inJustDecodeBounds = false;
        
        Bitmap bitmap = null;
        
        // Sampling is used only when the image has more pixels than the box; e.g. 4000x3000 into
        // 53x53 gives ratios 75 and 56, so getSampleSize returns 64.
        if (o.outWidth * o.outHeight > thumbnailWidth * thumbnailHeight) {
            int sampleSize = ImageUtils.getSampleSize(o.outWidth, o.outHeight, thumbnailWidth, thumbnailHeight);
            o.inSampleSize = sampleSize;
            bitmap = BitmapFactory.decodeFile(imageFilePath, o);
        }
        else {
            bitmap = BitmapFactory.decodeFile(imageFilePath, o);
        }
        
        if (bitmap != null) {
            Rect fitAsGiven = ImageUtils.getRatioSize(bitmap.getWidth(), bitmap.getHeight(), 
                    thumbnailWidth, thumbnailHeight);
            // Fitting into the swapped box lets a portrait image use a landscape box's long side,
            // and vice versa.
            Rect fitRotated = ImageUtils.getRatioSize(bitmap.getWidth(), bitmap.getHeight(), 
                    thumbnailHeight, thumbnailWidth);
            
            int requiredWidth = 0;
            int requiredHeight = 0;
            
            // The fit with the larger area wins; getRatioSize can also enlarge, so an image
            // smaller than the box is scaled up to it.
            if (fitAsGiven.width() * fitAsGiven.height() > fitRotated.width() * fitRotated.height()) {
                requiredWidth = fitAsGiven.width();
                requiredHeight = fitAsGiven.height();
            }
            else {
                requiredWidth = fitRotated.width();
                requiredHeight = fitRotated.height();
            }
            
            if (requiredWidth > 0 && requiredHeight > 0) {
                // filter is false here, so the scale skips bilinear filtering, unlike resizeImage.
                Bitmap resizedBitmap = Bitmap.createScaledBitmap(bitmap, requiredWidth,  requiredHeight, false);
                // createScaledBitmap can return the same object when the size already matches, so
                // the source is recycled only when a new bitmap was made.
                if (resizedBitmap != bitmap) {
                    bitmap.recycle();
                }

                // Rotation comes last and reads EXIF from the file again; rotate recycles
                // resizedBitmap when it produces a rotated copy.
                bitmap = rotate(resizedBitmap, orientation(imageFilePath));
            }
        }
        
        return bitmap;
    }

    @SuppressWarnings("deprecation")
    public static Bitmap rotateBitmap(Bitmap srcBitmap, int orientation) {
        Matrix matrix = new Matrix();
        switch (orientation) {
            case ExifInterface.ORIENTATION_ROTATE_90:
                // 90-degree
                matrix.postRotate(90f);
                break;
            case ExifInterface.ORIENTATION_ROTATE_180:
                // 180-degree
                matrix.postRotate(180f);
                break;
            case ExifInterface.ORIENTATION_ROTATE_270:
                // 270-degree
                matrix.postRotate(270f);
                break;
            default:
                break;
        }
        Bitmap rotatedBitmap = Bitmap.createBitmap(srcBitmap, 0, 0,
                srcBitmap.getWidth(), srcBitmap.getHeight(), matrix, true);
        return rotatedBitmap;
    }

    /**
     * Returns the EXIF orientation tag, or ORIENTATION_NORMAL when the file is missing, lacks the
     * tag or cannot be read, since every exception is swallowed.
     */
    public static int orientation(String path) {
        int orientation = ExifInterface.ORIENTATION_NORMAL;
        try {
            orientation = new ExifInterface(path).getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
        }
        catch (Exception e) {
        }
        return orientation;
    }

    /**
     * Applies scaler plus the EXIF rotation in one createBitmap pass; a null scaler means rotation
     * only. A distinct result causes the input to be recycled; on OutOfMemoryError the input
     * bitmap is returned unchanged instead of null.
     */
    public static Bitmap transform(Bitmap bitmap, Matrix scaler, int orientation) {
        if (scaler == null) {
            scaler = new Matrix();
        }

        // The rotation is posted after any scaling already in the matrix, so a matrix from scale()
        // scales first and rotates second.
        scaler = rotate(scaler, orientation);
        
        Bitmap resized = null;
        try {
            resized = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), scaler, true);
        }
        catch (OutOfMemoryError e) {
            Log.w(FileUploader.TAG, "transform is failed.", e);
        }
        if (resized != null && bitmap != resized) {
            bitmap.recycle();
        }
        else {
            resized = bitmap;
        }
        return resized;
    }
    
    /**
     * The three rotation cases fall through to one transform call; other orientations return the
     * same bitmap untouched.
     */
    public static Bitmap rotate(Bitmap bitmap, int orientation) {
        switch (orientation) {
            case ExifInterface.ORIENTATION_ROTATE_180:
                // 180-degree
            case ExifInterface.ORIENTATION_ROTATE_90:
                // 90-degree
            case ExifInterface.ORIENTATION_ROTATE_270:
                // 270-degree
                bitmap = ImageUtils.transform(bitmap, null, orientation);
                break;
            default:
                break;
        }
        return bitmap;
    }

    /**
     * Posts the rotation onto the given matrix and returns that same instance, so scaler must not
     * be null.
     */
    public static Matrix rotate(Matrix scaler, int orientation) {
        switch (orientation) {
            case ExifInterface.ORIENTATION_ROTATE_180:
                // 180-degree
                scaler.postRotate(180f);
                break;
            case ExifInterface.ORIENTATION_ROTATE_90:
                // 90-degree
                scaler.postRotate(90f);
                break;
            case ExifInterface.ORIENTATION_ROTATE_270:
                // 270-degree
                scaler.postRotate(270.f);
                break;
            default:
                break;
        }
        return scaler;
    }

    /**
     * 이미지 비률을 유지한채로 축소하는 기능(Bitmap 의 scale 을 조정하는 matrix 생성)
     * 
     * @param width
     * @param height
     * @param maxWidth
     * @param maxHeight
     * @return scale 을 조정하는 matrix, 축소가 필요없으면 null. 아래와 같이 호출한다.
     *         <pre>
     *          bitmap = Bitmap.createBitmap(bitmapInstance, 0, 0,
     *                  bitmapInstance.getWidth(), bitmapInstance.getHeight(),
     *                  scale(bitmapInstance.getWidth(),
     *                          bitmapInstance.getHeight(), 640, 1024), true);
     *         </pre>
     */
    public static Matrix scale(int width, int height, int maxWidth, int maxHeight) {
        Matrix scaler = null;
        return scale(scaler, width, height, maxWidth, maxHeight);
    }
    /**
     * Shrinks only: if the size fits both bounds, scaler is returned as given, possibly null.
     * Otherwise the smaller ratio is posted as a uniform scale, e.g. 2000x1500 into 640x1024 gives
     * ratios 0.32 and 0.683, so 0.32 and a 640x480 result.
     */
    public static Matrix scale(Matrix scaler, int width, int height, int maxWidth, int maxHeight) {
        if (maxWidth < width || maxHeight < height) {

            final double rateWidth = ((double) maxWidth) / ((double) width);
            final double rateHeight = ((double) maxHeight) / ((double) height);

            float scale;
            if (rateWidth < rateHeight) {
                scale = (float) rateWidth;
            }
            else {
                scale = (float) rateHeight;
            }
            if (scaler == null) {
                scaler = new Matrix();
            }
            scaler.postScale(scale, scale);
        }
        return scaler;
    }
    
    /**
     * Fits the image into the box by the tighter of the two ratios, keeping aspect ratio, and
     * enlarges as well as shrinks. E.g. 2000x1500 into 1024x640: ratios 0.512 and 0.427, so height
     * 640 and width (int)(2000*0.427)=853, while the 640x1024 box gives only 640x480.
     */
    public static Rect getRatioSize(int imageWidth, int imageHeight, int maxWidth, int maxHeight) {
        float fRatioW = (float) maxWidth / (float) imageWidth;
        float fRatioH = (float) maxHeight / (float) imageHeight;
        int newWidth;
        int newHeight;
        if (fRatioW > fRatioH) {
            newHeight = maxHeight;
            newWidth = (int) (imageWidth * fRatioH);
        }
        else {
            newWidth = maxWidth;
            newHeight = (int) (imageHeight * fRatioW);
        }
        
        return new Rect(0, 0, newWidth, newHeight);
    }
    
    /**
     * Takes the larger whole-number ratio of image to bound per side and rounds it down to a power
     * of two: 4000x3000 into 116x116 gives ratios 34 and 25, log2(34) floors to 5, result 32.
     */
    public static int getSampleSize(int imageW, int imageH, int maxW, int maxH) {
        /**
         * inSampleSize -> 2배수 계산
         */
        int scaleWSize = (imageW / maxW);
        int scaleHSize = (imageH / maxH);
        int scaleRatio = 0;
        
        scaleRatio = scaleWSize > scaleHSize ? scaleWSize : scaleHSize;
        // If both sides already fit, the ratio is 0, Math.log gives negative infinity and the
        // result is 0, which the decoder treats as no subsampling.
        int curTimes  = ((int)Math.pow(
                2,
                Math.floor(Math.log(scaleRatio) / Math.log(2)) // log2(x) 함수가 없어서
        		));
        
        return curTimes;
    }

    /**
     * 이미지의 섬네일 이미지를 구한다.
     * 
     * @param imageFilePath 이미지 파일 경로
     * @return 섬네일의 PNG byte 배열, 섬네일이 없으면 null
     */
    public static byte[] getThumbnailAndByteArray(String imageFilePath, Bitmap[] result, Activity act) {
        byte[] imageByteArray = null;
        Bitmap thumbnail = getThumbnail(imageFilePath, act);
        if (thumbnail == null) {
        }
        else {
            ByteArrayOutputStream bout = new ByteArrayOutputStream();
            thumbnail.compress(Bitmap.CompressFormat.PNG, 80, bout);
            if (result != null && result.length > 0) {
                result[0] = thumbnail;
            }
            imageByteArray = bout.toByteArray();
        }
        return imageByteArray;
    }
    

    /**
     * 이미지의 섬네일 이미지를 구한다.
     * 
     * @param imageFilePath 이미지 파일 경로
     * @return 섬네일의 PNG byte 배열, 섬네일이 없으면 null
     */
    public static byte[] getThumbnailAndByteArray(String imageFilePath, Bitmap result, Activity act) {
        byte[] imageByteArray = null;
        Bitmap thumbnail = getThumbnail(imageFilePath, act);
        if (thumbnail == null) {
        }
        else {
            ByteArrayOutputStream bout = new ByteArrayOutputStream();
            thumbnail.compress(Bitmap.CompressFormat.PNG, 80, bout);
            imageByteArray = bout.toByteArray();
        }
        return imageByteArray;
    }
    /**
     * 섬네일 이미지를 구한다.
     * 
     * @param thumbnail 섬네일 비트맵
     * @return 섬네일 정보에서 파생된 byte 배열
     * @see #getThumbnailAndByteArray(String, Bitmap[], Activity)
     */
    public static byte[] getThumbnailByteArray(Bitmap thumbnail) {
        ByteArrayOutputStream bout = new ByteArrayOutputStream();
        thumbnail.compress(Bitmap.CompressFormat.PNG, 80, bout);
        byte[] imageByteArray = bout.toByteArray();
        return imageByteArray;
    }
    
    /**
     * Writes a quality-80 JPEG fitted into the box, in either orientation, to newImageFilePath and
     * returns whether compression and close succeeded. It returns false, writing nothing, when the
     * image already fits by pixel count or cannot be decoded.
     */
    public static boolean resizeImage(String imageFilePath, String newImageFilePath, int maxWidth, int maxHeight) {
        /**
         * 먼저 width/height 만 읽는다
         */
        
        BitmapFactory.Options o = new BitmapFactory.Options();    
        o.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(imageFilePath, o);
        
        int width = o.outWidth;
        int height = o.outHeight;

        // Compared by area, not per side: 1200x1200 exceeds 640x1024 (1,440,000 > 655,360) and is
        // resized, while an image with one long side but fewer total pixels is left alone.
        if (width * height > maxWidth * maxHeight) {
            Object exif = null;
            // Build.VERSION.SDK is a string and must be parsed; EXIF is read only on Eclair or
            // later, otherwise no rotation is applied.
            int sdk = Integer.parseInt(Build.VERSION.SDK);
            if (sdk >= Build.VERSION_CODES.ECLAIR) {
                 exif = ExifUtils.getExif(imageFilePath);
            }
            
            int sampleSize = ImageUtils.getSampleSize(width, height, maxWidth, maxHeight);
            
           BitmapFactory.Options o2 = new BitmapFactory.Options();
            
            // o2 is a fresh Options, so inJustDecodeBounds is false and this decode allocates
            // pixels.
            o2.inSampleSize = sampleSize;

            Bitmap resized = BitmapFactory.decodeFile(imageFilePath, o2);
            
            if (resized != null) {
                
                Rect fitAsGiven = ImageUtils.getRatioSize(resized.getWidth(), resized.getHeight(), 
                                                            maxWidth, maxHeight);
                Rect fitRotated = ImageUtils.getRatioSize(resized.getWidth(), resized.getHeight(), 
                                                            maxHeight, maxWidth);
                
                int requiredWidth = 0;
                int requiredHeight = 0;
                
                // Same orientation choice as createThumbnail: a 2000x1500 decode into 640x1024
                // picks 853x640 over 640x480.
                if (fitAsGiven.width() * fitAsGiven.height() > fitRotated.width() * fitRotated.height()) {
                    requiredWidth = fitAsGiven.width();
                    requiredHeight = fitAsGiven.height();
                }
                else {
                    requiredWidth = fitRotated.width();
                    requiredHeight = fitRotated.height();
                }
                
                Logger.d("ImageHelper", String.format("ImageHelper.resizeImage Image Width:%d, " + 
                		"Height:%d, Resize (%d, %d)", resized.getWidth(), resized.getHeight(), requiredWidth,  requiredHeight));
                
                if ((requiredWidth > 0) && (requiredHeight > 0)) {
                    // filter is true here, giving a smoother downscale than createThumbnail's.
                    Bitmap resizedBitmap = Bitmap.createScaledBitmap(resized, requiredWidth,  requiredHeight, true);

                    if (exif != null) {
                        ExifInterface exifInterface = (ExifInterface) exif;
                        int orientation = exifInterface.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
                        Logger.d("ImageHelper", String.format("ImageHelper.resizeImage orientation %d", orientation));
                        if (orientation == ExifInterface.ORIENTATION_ROTATE_90
                                || orientation == ExifInterface.ORIENTATION_ROTATE_180
                                || orientation == ExifInterface.ORIENTATION_ROTATE_270) {
                            @SuppressWarnings("deprecation")
                            Bitmap rotateBmp = rotateBitmap(resizedBitmap, orientation);
                            // The unrotated copy is recycled once the rotated one exists.
                            resizedBitmap.recycle();
                            resizedBitmap = rotateBmp;
                        }
                    }
                    File resizedImageFile = new File(newImageFilePath);
                    FileOutputStream resizedFileOutputStream = null;
                    try {
                        // A failed createNewFile is only logged; opening the stream below decides
                        // whether the method can continue.
                        resizedImageFile.createNewFile();
                    }
                    catch (IOException ioe) {
                        ioe.printStackTrace();
                    }
                    try {
                        resizedFileOutputStream = new FileOutputStream(resizedImageFile);
                    }
                    catch (FileNotFoundException fnfe) {
                        fnfe.printStackTrace();
                        return false;
                    }
                    
                    // compress returns false if encoding fails; a failed close below also turns
                    // the result to false.
                    boolean compressed = resizedBitmap.compress(Bitmap.CompressFormat.JPEG, 80, resizedFileOutputStream);
                    
                    if (resizedFileOutputStream != null) {
                        try {
                            resizedFileOutputStream.close();
                        }
                        catch (IOException ioe) {
                            ioe.printStackTrace();
                            compressed = false;

                        }
                    }
                    return compressed;
                }
            }
        }
        return false;
    }
    
    /**
     * Decodes a small bitmap straight from the file by extension-based MIME and size rules,
     * without MediaStore. Returns null for a null, empty or missing path, a JPEG longer than
     * THUMBNAIL_MAX_NUM_SIZE bytes (4,096,000), a GIF above the pixel limit below, or a failed
     * decode.
     */
    public static Bitmap getThumbnail(String thumbSrc) {
        // 형식별 리사이징
        Bitmap bmpThumb = null;

        if (thumbSrc == null || thumbSrc.length() == 0 || !(new File(thumbSrc).exists()))
            return bmpThumb;

        BitmapFactory.Options bmpOptions = new BitmapFactory.Options();
        int nThumbSize = 69;

        String strFileMimeType = ImageUtils.getFileMimeType(thumbSrc);
        // Width and height each run their own bounds-only decode; either is 0 if its decode
        // throws.
        float nBmpWidth = ImageUtils.getBitmapOfWidth(thumbSrc);
        float nBmpHeight = ImageUtils.getBitmapOfHeight(thumbSrc);

        // 픽셀수를 제한하기
        float nImageTotalSize = nBmpWidth * nBmpHeight;

        // JPEG 은 파일 크기가 THUMBNAIL_MAX_NUM_SIZE 를 넘으면 리턴하자
        if (strFileMimeType != null && strFileMimeType.length() > 0
                && (strFileMimeType.equals("image/jpeg"))) {
            System.gc();

            RandomAccessFile raf = null;
            try {
                raf = new RandomAccessFile(thumbSrc, "r");
                // Only the byte length is checked; if opening or reading fails the error is logged
                // and the decode still goes ahead.
                if (raf.length() > THUMBNAIL_MAX_NUM_SIZE) {
                    return bmpThumb;
                }
            } catch (FileNotFoundException fe) {
                fe.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                try {
                    if (raf != null)
                        raf.close();
                } catch (Exception e) {
                }
            }
        }

        // GIF 는 픽셀수 4915200 을 넘으면 리턴하자
        if (nImageTotalSize > 4915200f
                && strFileMimeType != null && strFileMimeType.length() > 0
                && (strFileMimeType.equals("image/gif"))) {
            return bmpThumb;
        }

        // The sample rate grows linearly with the longer side: a 1000-pixel side gives
        // (1000-69)/69 = 13.49, cast to 13, plus 2, so inSampleSize 15. nBmpWidth is reused to
        // hold that longer side.
        if ((nBmpWidth > nThumbSize) || (nBmpHeight > nThumbSize)) {
            nBmpWidth = (nBmpWidth > nBmpHeight) ? nBmpWidth : nBmpHeight;

            int nZoomRate = (int) ((nBmpWidth - nThumbSize) / nThumbSize) + 2;

            bmpOptions.inSampleSize = nZoomRate;

            try {
                bmpThumb = BitmapFactory.decodeFile(thumbSrc, bmpOptions);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            try {
                // Images no larger than 69 pixels on either side are decoded at full size.
                bmpThumb = BitmapFactory.decodeFile(thumbSrc);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        return bmpThumb;
    }


    /**
     * Guesses a MIME type from the lowercased text after the last dot; names shorter than two
     * characters or without a dot give null.
     */
    public static String getFileMimeType(String strFileName) {
        if (strFileName != null && strFileName.length() > 1) {
            String strExt;
            String strFileMime = null;
            String strExtLi = strFileName.toLowerCase();
            int nMimeTypeIndex = strExtLi.lastIndexOf(".");
            if (nMimeTypeIndex >= 0) {
                strExt = (strExtLi.substring(nMimeTypeIndex + 1))
                        .toLowerCase();
                strFileMime = MimeTypeMap.getSingleton()
                        .getMimeTypeFromExtension(strExt);

                // Fallback consulted only when the platform map returns null, e.g. an unmapped
                // "clip.mkv" gives "video/mkv".
                if (strFileMime == null) {
                    if (strExt.equals("k3g") || strExt.equals("flv")
                            || strExt.equals("m1v") || strExt.equals("m2v")
                            || strExt.equals("mkv")) {
                        strFileMime = "video/" + strExt;
                    }
                } else {

                    // These override the platform result with substring tests, so any mapped
                    // extension containing a listed fragment is replaced; the last group maps to
                    // null.
                    if (strExt.contains("txt") || strExt.contains("htm")
                            || strExt.contains("html") || strExt.contains("xml")) {
                        strFileMime = "text/plain";
                    } else if (strExt.contains("3gpp")) {
                        strFileMime = "audio/mpeg";
                    } else if (strExt.contains("skm") || strExt.contains("ts")
                            || strExt.contains("rm")) {
                        strFileMime = "video/" + strExt;
                    } else if (strExt.contains("zip") || strExt.contains("gul")
                            || strExt.contains("ndoc")
                            || strExt.contains("hwp")) {
                        strFileMime = null;
                    }
                }

                return strFileMime;
            } else {
                return null;
            }

        } else {
            return null;
        }
    }

    /**
     * Bounds-only decode that returns outWidth, or 0 if decoding throws.
     */
    public static int getBitmapOfWidth(String fileName) {

        try {
            BitmapFactory.Options bitmapOptions = new BitmapFactory.Options();
            bitmapOptions.inJustDecodeBounds = true;

            BitmapFactory.decodeFile(fileName, bitmapOptions);

            return bitmapOptions.outWidth;
        } catch (Exception e) {
            return 0;
        }

    }

    /**
     * Bounds-only decode that returns outHeight, or 0 if decoding throws.
     */
    public static int getBitmapOfHeight(String fileName) {
        try {
            BitmapFactory.Options bitmapOptions = new BitmapFactory.Options();
            bitmapOptions.inJustDecodeBounds = true;

            BitmapFactory.decodeFile(fileName, bitmapOptions);

            return bitmapOptions.outHeight;
        } catch (Exception e) {
            return 0;
        }
    }

    /**
     * 정수 1000단위로 "," 붙이기
     * 
     * @param value
     *            long
     * @return String
     */
    public static String getDecimalFormat(long value) {
        // Groups digits by the default locale, e.g. 1234567 becomes "1,234,567" where the locale
        // groups with commas.
        return String.format("%,d", value);
    }

    /**
     * filePath 경로의 이미지를 Bitmap 형태로 가져 오는 함수
     * 
     * @param filePath
     *            이미지 경로
     * @return Bitmap or null
     */
    public static Bitmap getBitmap(String filePath) {
        // Full-resolution decode with no sampling; any Exception, such as a missing file, gives
        // null, and the stream is closed in the finally block.
        Bitmap bmpThumb = null;

        InputStream is = null;
        try
        {
            is = new FileInputStream(filePath);
            bmpThumb = BitmapFactory.decodeStream(is);
        }
        catch (Exception e)
        {
            bmpThumb = null;
            e.printStackTrace();
        }
        finally
        {
            if (is != null)
                try {
                    is.close();
                }
                catch (Exception e) {
                }
        }

        return bmpThumb;
    }

    /**
     * 줄이려는 픽셀값을 지정해서 줄이자.비트맵으로.
     * 
     * @param filePath
     *            이미지 경로
     * @return Bitmap or null
     */
    public static Bitmap getBitmap(String filePath, long maxPixel) {
        Bitmap bmpQueueThumb = null;

        final BitmapFactory.Options o = new BitmapFactory.Options();
        o.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(filePath, o);
        final long orgPixl = o.outWidth * o.outHeight;
        final long desPixl = maxPixel;
        // The square root of the pixel ratio shrinks both sides by the same factor: 4000x3000
        // (12,000,000 pixels) with maxPixel 1,000,000 gives sqrt(12) cast to 3. maxPixel must be
        // positive, since 0 makes the long division throw ArithmeticException.
        o.inSampleSize = (int) Math.sqrt(orgPixl / desPixl);

        o.inDither = false;
        o.inJustDecodeBounds = false;
        bmpQueueThumb = BitmapFactory.decodeFile(filePath, o);

        return bmpQueueThumb;
    }

    /**
     * Bitmap을 사각형으로 Crop 한다.
     * 
     * @param bitmap
     * @return
     */
    public static Bitmap crop(Bitmap bitmap) {
        // Takes the centred square whose side is the shorter dimension: 1600x900 gives a 900-pixel
        // square at x 350, y 0.
        final boolean isLandScape = bitmap.getWidth() > bitmap.getHeight();
        final int size = (isLandScape ? bitmap.getHeight() : bitmap.getWidth());
        final int xOffset = (isLandScape ? bitmap.getWidth() / 2 - bitmap.getHeight() / 2 : 0);
        final int yOffset = (isLandScape ? 0 : bitmap.getHeight() / 2 - bitmap.getWidth() / 2);

        Bitmap finalBitmap = null;
        try {
            finalBitmap = Bitmap.createBitmap(bitmap, xOffset, yOffset, size, size);
        }
        catch (OutOfMemoryError e) {
            Log.w(FileUploader.TAG, "crop is failed.", e);
        }
        // The input is recycled only when a new bitmap came back; on OutOfMemoryError, or when
        // createBitmap returns the same object, the input itself is returned.
        if (finalBitmap != null && finalBitmap != bitmap) {
            bitmap.recycle();
        }
        else {
            finalBitmap = bitmap;
        }
        return finalBitmap;
    }

    /**
     * ExifInterface 를 직접 노출하지 않고 Object 로 주고받는 Exif 관련 함수들.
     */
    public static class ExifUtils {
        
        /**
         * 이미지화일의 Exif오브젝트를 돌려준다.
         * 
         * @param imageFilePath 이미지화일경로
         * @return Exif오브젝트, 읽지 못하면 null
         */
        static Object getExif(String imageFilePath) {
            // Returns null if the file cannot be read as EXIF; callers cast the result back to
            // ExifInterface.
            ExifInterface originalExif = null;
            try {
                originalExif = new ExifInterface(imageFilePath);
            }
            catch (IOException ioe) {
                ioe.printStackTrace();
            }
            return originalExif;
        }
        
        /**
         * Exif정보들중에서 위도와 경도의 정보를 result 에 담아 돌려준다.
         * 
         * @param exif Exif오브젝트
         * @param result 위도, 경도를 담을 배열
         * @return 위도/경도 정보가 있으면 true
         */
        static boolean getLatLong(Object exif, float[] result) {
            // exif must be a non-null ExifInterface; result needs room for two floats, latitude
            // then longitude.
            ExifInterface exifObj = (ExifInterface) exif;
            return exifObj.getLatLong(result);
        }

        /**
         * 본래의 화상에 담겨져있는 Exif정보(일시, 모델, 방향, 선택적으로 위도/경도)를 저장한다.
         * 
         * @param imageFilePath 저장될 화일의 경로이름
         * @param originalExifObj 본래 화상에 담겨져있는 Exif정보
         * @param hasLocation 위도/경도를 쓸것인가?
         */
        static void saveExif(
            String       imageFilePath,
            Object        originalExifObj,
            boolean        hasLocation) {
            // Copies date-time, model and orientation, plus GPS latitude, longitude and their
            // reference tags when hasLocation is true, onto the file at imageFilePath, skipping
            // tags the original lacks. originalExifObj must be a non-null ExifInterface. If the
            // target file cannot be opened as EXIF, nothing is written.
            ExifInterface originalExif = (ExifInterface)originalExifObj;
            ExifInterface newExif = null;
            try {
                newExif = new ExifInterface(imageFilePath);
            }
            catch (IOException ioe) {
                ioe.printStackTrace();
            }
            
            if (newExif == null) {
            }
            else {
                String datetime = originalExif.getAttribute(ExifInterface.TAG_DATETIME);
                if (datetime == null) {
                }
                else {
                    newExif.setAttribute(ExifInterface.TAG_DATETIME, datetime);
                }
                String model = originalExif.getAttribute(ExifInterface.TAG_MODEL);
                if (model == null) {
                }
                else {
                    newExif.setAttribute(ExifInterface.TAG_MODEL, model);
                }
                String orientation = originalExif.getAttribute(ExifInterface.TAG_ORIENTATION);
                if (orientation == null) {
                }
                else {
                    newExif.setAttribute(ExifInterface.TAG_ORIENTATION, orientation);
                }
                if (hasLocation == false) {
                }
                else {
                    String latitude = originalExif.getAttribute(ExifInterface.TAG_GPS_LATITUDE);
                    if (latitude == null) {
                    }
                    else {
                        newExif.setAttribute(ExifInterface.TAG_GPS_LATITUDE, latitude);
                    }
                    String longitude = originalExif.getAttribute(ExifInterface.TAG_GPS_LONGITUDE);
                    if (longitude == null) {
                    }
                    else {
                        newExif.setAttribute(ExifInterface.TAG_GPS_LONGITUDE, longitude);
                    }
                    String latitudeRef = originalExif.getAttribute(ExifInterface.TAG_GPS_LATITUDE_REF);
                    if (latitudeRef == null) {
                    }
                    else {
                        newExif.setAttribute(ExifInterface.TAG_GPS_LATITUDE_REF, latitudeRef);
                    }
                    String longitudeRef = originalExif.getAttribute(ExifInterface.TAG_GPS_LONGITUDE_REF);
                    if (longitudeRef == null) {
                    }
                    else {
                        newExif.setAttribute(ExifInterface.TAG_GPS_LONGITUDE_REF, longitudeRef);
                    }
                }
                // All copied tags are written to the file in this single saveAttributes call;
                // until then the setAttribute calls only change the in-memory object.
                try {
                    newExif.saveAttributes();
                }
                catch (IOException ioe) {
                    ioe.printStackTrace();
                }
            }
        }
    } 
}
