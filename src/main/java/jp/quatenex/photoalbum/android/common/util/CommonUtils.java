/*
 * Static helpers that log every header of an Apache HTTP message at debug level, inflate a layout
 * without a parent, turn a null string into an empty one and test lists for content.
 */
package jp.quatenex.photoalbum.android.common.util;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;

import java.util.List;

import jp.quatenex.photoalbum.android.common.log.Logger;

import org.apache.http.Header;
import org.apache.http.HeaderIterator;
import org.apache.http.HttpMessage;

public class CommonUtils {

    public static void logHttpClient(String tag, HttpMessage httpMessage) {
        HeaderIterator headerIt = httpMessage.headerIterator();

        while (headerIt.hasNext()) {
            Header header = headerIt.nextHeader();
            
            Logger.d(tag, String.format("logHttpClient header(%s, %s)", header.getName(), header.getValue()));
        }
    }

    public static View createView(Context context, int resourceId) {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // With a null root, the layout_ attributes of the XML root element are not applied to the
        // returned view.
        return inflater.inflate(resourceId, null, false);
    }

    public static String getNotNullString(String src) {
        String retVal = src;

        if (retVal == null) {
            retVal = "";
        }

        return retVal;
    }

    /**
     * Despite the name, an empty list also gives false here, so isNull is true for both null and
     * empty lists.
     */
    public static boolean isNotNull(List<?> list) {
        return list != null && list.size() > 0;
    }

    public static boolean isNull(List<?> list) {
        return !isNotNull(list);
    }
}
