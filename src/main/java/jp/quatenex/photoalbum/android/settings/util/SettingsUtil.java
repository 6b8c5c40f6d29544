/*
 * Helpers for the profile and settings screens: showing and storing a profile photo, opening the
 * settings web view, and converting times. setprofileImage turns a stored MediaStore image URI
 * into that image's micro thumbnail, rounds its corners and passes it to setPhotoBitmap.
 * setPhotoBitmap shows the bitmap; only while ConfigUtil holds no profile URI, it also saves the
 * bitmap through getInsertLocalMessage and stores the URI that comes back. getServerTimeString and
 * getTimeLong convert between durations and HHmmss text in opposite directions, and
 * getDisplayTimeString renders HH:mm, each formatter being kept per thread.
 */
package jp.quatenex.photoalbum.android.settings.util;

import android.app.Activity;
import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.widget.ImageView;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

import jp.quatenex.photoalbum.android.PhotoAlbumApplication;
import jp.quatenex.photoalbum.android.common.log.Logger;
import jp.quatenex.photoalbum.android.common.util.ImageUtils;
import jp.quatenex.photoalbum.android.settings.activity.SettingsProfileActivity;
import jp.quatenex.photoalbum.android.settings.activity.SettingsWebViewActivity;

public class SettingsUtil {

    private static final String TAG = "SettingsUtil";

    private static final String SERVER_DATE_FORMAT = "HHmmss";
    private static final String DISPLAY_DATE_FORMAT = "HH:mm";
    
    /**
     * SimpleDateFormat is not thread-safe, so each thread gets its own instance, built on its
     * first get() with the locale from the application's current resource configuration.
     */
    private static ThreadLocal<SimpleDateFormat> threadLocalSimpleServerDateFormat = new ThreadLocal<SimpleDateFormat>() {
        protected SimpleDateFormat initialValue() {
            SimpleDateFormat format = new SimpleDateFormat(SERVER_DATE_FORMAT, PhotoAlbumApplication.getContext().getResources().getConfiguration().locale);
            return format;
        }
    };
    
    private static ThreadLocal<SimpleDateFormat> threadLocalSimpleDisplayDateFormat = new ThreadLocal<SimpleDateFormat>() {
        protected SimpleDateFormat initialValue() {
            SimpleDateFormat format = new SimpleDateFormat(DISPLAY_DATE_FORMAT, PhotoAlbumApplication.getContext().getResources().getConfiguration().locale);
            return format;
        }
    };
    
    public static final int USER_THUMBNAIL_CONER_RADIUS = 4;
    
    public static void setPhotoBitmap(Context context, Bitmap photo, ImageView profileView) {
        Bitmap roundCornerBitmap = photo;
        // Sized at four bytes per pixel, so a 100 x 100 bitmap reserves 40,000 bytes and the
        // stream seldom has to grow while the PNG is written.
        int imageByteBufferSize = roundCornerBitmap.getWidth() * roundCornerBitmap.getHeight() * 4;
        final ByteArrayOutputStream os = new ByteArrayOutputStream(imageByteBufferSize);
        try {
            roundCornerBitmap.compress(Bitmap.CompressFormat.PNG, 100, os);
            
            os.flush();
            os.close();
            
            profileView.setImageBitmap(roundCornerBitmap);

            // An empty stored URI means no profile image has been registered yet; once one is
            // stored, later calls only update the view and add no further copies to the gallery.
            if(ConfigUtil.getProfileImageUri(context).length() == 0) {
                ConfigUtil.setProfileUri(context,getInsertLocalMessage(context, roundCornerBitmap));
            }
        } catch (IOException e) {
            Logger.w(TAG, "Unable to serialize photo: " + e.toString());
        }
    }
    
    private static String getInsertLocalMessage(Context context, Bitmap bitmap) {
        Bitmap bmp = bitmap;
        // The JPEG is written into the camera folder of external storage and then registered with
        // MediaStore; the method returns the content URI string from insertImage, or an empty
        // string when the file cannot be opened.
        String path = Environment.getExternalStorageDirectory() + "/DCIM/Camera";
        SettingsProfileActivity.PHOTO_DIR.mkdirs();
        FileOutputStream fOut = null;
        String uri = "";
        
        try {
            File file = new File(path, SettingsProfileActivity.getPhotoFileName());
            fOut = new FileOutputStream(file);
            
            bmp.compress(Bitmap.CompressFormat.JPEG, 80, fOut);
            uri = MediaStore.Images.Media.insertImage(context.getContentResolver(),file.getAbsolutePath(),file.getName(),file.getName());
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } finally {
            if(fOut != null) {
                try {
                    fOut.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        
        return uri;
    }
    
    public static void setprofileImage(Context context, String path, ImageView profileView) {
        /* 전달받은 프로필이미지 uri로 drawable설정 */
        Uri uri = Uri.parse(path);
        Logger.d("______", "uri = " + uri.toString());
        // ContentUris.parseId takes the numeric last path segment of the stored URI as the image
        // id; column 0 of the query's first row is then used as the id of that image's micro
        // thumbnail.
        Cursor c = MediaStore.Images.Thumbnails.queryMiniThumbnail(context.getContentResolver(), ContentUris.parseId(uri), MediaStore.Images.Thumbnails.MICRO_KIND,
                                        null);
        c.moveToNext();
        long id = c.getLong(0);
        c.close();
        Uri uriss = ContentUris.withAppendedId(MediaStore.Images.Thumbnails.EXTERNAL_CONTENT_URI, id);

        try {
            Bitmap b = MediaStore.Images.Media.getBitmap(context.getContentResolver(), uriss);
            // Corners are rounded with a radius of 4 before setPhotoBitmap, so a newly registered
            // profile image is the rounded thumbnail, not the full-size original.
            b = ImageUtils.createRoundedCornerBitmap(b,USER_THUMBNAIL_CONER_RADIUS);
            setPhotoBitmap(context, b, profileView);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
    
    public static String getRealPathFromURI(Activity activity, Uri contentUri) {
        String[] proj = { MediaStore.Images.Media.DATA };
        // managedQuery leaves the cursor's lifecycle to the activity, so it is not closed here;
        // the DATA column of the first row, the image's file path, is returned.
        Cursor cursor = activity.managedQuery(contentUri, proj, null, null, null);
        int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
        cursor.moveToFirst();
        return cursor.getString(column_index);
    }
    
    public static void startSettingsWebViewActivityForResult(Activity context, String url, String title, boolean isEnabledNavi, int requestCode, int serviceType) {
        // The extra keys url, title, navigate and serviceType are the names the web view screen is
        // given; its result returns to the caller's onActivityResult under requestCode.
        Intent intent = new Intent(context, SettingsWebViewActivity.class);
        
        intent.putExtra("url", url);
        intent.putExtra("title", title);
        intent.putExtra("navigate", isEnabledNavi);
        intent.putExtra("serviceType", serviceType);
 
        context.startActivityForResult(intent, requestCode);
    }
    
    public static String getDisplayTimeString(long timedate) {
        
        StringBuffer buffer = new StringBuffer();

        // Formats the instant as hours and minutes in the default time zone, using this thread's
        // formatter.
        SimpleDateFormat formatter = threadLocalSimpleDisplayDateFormat.get();
        buffer.append(formatter.format(new Date(timedate)));

        return buffer.toString();
    }
    
    public static String getServerTimeString(long timeMilles) {
        // The value is treated as a duration, not a clock time: 3,723,000 ms is 3,723 s, giving
        // hour 1, minute 2, second 3 and the text 010203. Hours are not wrapped at 24, so
        // 90,000,000 ms yields 250000.
        long totalSecond = timeMilles/1000;
        long hour = (totalSecond / 60) / 60;
        long minute = (totalSecond - hour * 60 * 60) / 60;
        long second = (totalSecond - hour * 60 * 60 - minute * 60);

        return String.format("%02d%02d%02d", (int) hour, (int) minute, (int) second);
    }
    
    public static long getTimeLong(String timedate) {

        SimpleDateFormat formatter = threadLocalSimpleServerDateFormat.get();

        Date d;
        long timeLong = 0;
        try {
            // Parsing only time fields gives a date on January 1, 1970, so getDate() minus 1 is
            // normally 0. The default lenient parser rolls overflow into the day, so 250000
            // becomes day 2 at 01:00 and sums back to 90,000,000 ms. A parse failure returns 0.
            d = formatter.parse(timedate);

            // The 24L keeps the day term in long arithmetic; the other terms fit in int because
            // lenient parsing leaves each field below its rollover limit.
            timeLong += (d.getDate() - 1) * 24L * 60 * 60 * 1000;
            timeLong += d.getHours() * 60 * 60 * 1000;
            timeLong += d.getMinutes() * 60 * 1000;
            timeLong += d.getSeconds() * 1000;

        } catch (ParseException e) {
            e.printStackTrace();
        }

        return timeLong;
    }
}
