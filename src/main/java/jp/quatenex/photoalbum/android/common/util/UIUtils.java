/*
 * Static helpers for an Android UI: timestamp parsing and formatting, turning plain-text URLs into
 * anchor markup, linking TextViews, opening local files by MIME type, classifying media files,
 * byte-size text, dp-to-pixel conversion, item inflation and dialog helpers. The link path runs
 * from generateLinkableText, which produces markup, to setLinkHTML, which parses it, wraps each
 * URLSpan in a ViewLocalFilePageSpan and installs a LinkTouchDelegate fed with SpanIndexInfo
 * ranges. The delegate highlights the touched range on down and move, then restores the text and
 * fires the span on up; file links are routed to viewLocalFile. setUrlClickListener is a second
 * path that relies on LinkMovementMethod and URLSpanClickListener instead. The static cacheRect is
 * scratch state reused by isGridViewTop.
 */
package jp.quatenex.photoalbum.android.common.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Parcel;
import android.text.Html;
import android.text.Layout;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.BackgroundColorSpan;
import android.text.style.ClickableSpan;
import android.text.style.URLSpan;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.TouchDelegate;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.MimeTypeMap;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.net.URLDecoder;
import java.text.DecimalFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import jp.quatenex.photoalbum.android.R;
import jp.quatenex.photoalbum.android.common.log.Logger;

public class UIUtils {
    private static final String TAG = "UIUtils";

    /**
     * One minute in milliseconds, 60 * 1000 = 60,000.
     */
    public static final long RIGHT_NOW_SPAN_SIZE = 60 * 1000;

    /**
     * One hour in milliseconds, 60 * 60,000 = 3,600,000.
     */
    public static final long MINUTE_60_SPAN_SIZE = 60 * UIUtils.RIGHT_NOW_SPAN_SIZE;

    /**
     * One day in milliseconds, 24 * 3,600,000 = 86,400,000.
     */
    public static final long HOUR_24_SPAN_SIZE = 24 * UIUtils.MINUTE_60_SPAN_SIZE;
    
    /**
     * ViewLocalFilePageSpan strips this prefix and passes the rest of the link to viewLocalFile.
     */
    static final String FILE_PREFIX = "file://";

    /**
     * ViewLocalFilePageSpan recognises this prefix, so such links are not passed to the default
     * URL handling and are not opened as local files either.
     */
    public static final String NDRIVE_PREFIX = "ndrive://";

    public static final String MAILTO_PREFIX = "mailto:";

    public static final String PHONENUMBER_PREFIX = "tel:";
    
    public static final String NOTICE_SERVER_URL = "http://api.appnotice.example/notice/list.nhn?os=android&app=talk";

    /**
     * Pattern for getDate: a local timestamp, a literal T, then a numeric RFC 822 offset such as
     * +0900, which getDateText also produces.
     */
    public static final String DATE_TIME_FORMAT = "yyyy-MM-dd'T'HH:mm:ssZZZZ";

    /**
     * Codes returned by getMediaType; MEDIA_TYPE_TEXT is not among the values that method returns.
     */
    public static final int MEDIA_TYPE_UNKNOWN = 0;

    public static final int MEDIA_TYPE_IMAGE = 1;

    public static final int MEDIA_TYPE_VIDEO = 2;

    public static final int MEDIA_TYPE_AUDIO = 3;

    public static final int MEDIA_TYPE_TEXT = 4;

    /**
     * number of bytes required for a kilobyte
     */
    public static final long KILOBYTE = 1024;

    /**
     * number of bytes required for a megabyte
     */
    public static final long MEGABYTE = 1024 * 1024;

    /**
     * number of bytes required for a gigabyte
     */
    public static final long GIGABYTE = 1024 * 1024 * 1024;

    /**
     * factor between two successive size units
     */
    private static final double BYTE_UNIT = 1024;

    /**
     * Indexed by the step in makeSizeString; step 0 already divides by 1024, so KB is the smallest
     * unit and TB the largest.
     */
    private static String[] sizeUnitArr = {"KB", "MB", "GB", "TB"};

    /**
     * Parallel to sizeUnitArr: KB is shown as a whole number, larger units with up to two
     * decimals.
     */
    private static String[] sizePatternArr = {"##0", "##0.##", "##0.##", "#####0.##"};

    /**
     * Receives the selector padding in isGridViewTop so no Rect is allocated per call; each call
     * overwrites its contents.
     */
    private static Rect cacheRect = new Rect();
    
    /**
     * Builds a new formatter on every call, so no formatter state is shared between callers; the
     * offset in the text decides the instant, and on a ParseException the stack trace is printed
     * and null is returned.
     */
    public static Date getDate(String pubDateText) {
        Date date = null;
        try {
            SimpleDateFormat dateFormater = new SimpleDateFormat(DATE_TIME_FORMAT);
            dateFormater.setTimeZone(TimeZone.getTimeZone("GMT"));
            date = dateFormater.parse(pubDateText);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return date;
    }

    /**
     * Formats in the default zone via Calendar.getInstance(): %tF gives year-month-day, the
     * literal T follows, %tT gives hours:minutes:seconds and %tz the numeric offset, so getDate
     * can read the result back.
     */
    public static String getDateText(Date date) {
        Calendar cal = Calendar.getInstance();
        cal.setTime(date);
        return String.format("%tFT%tT%tz", cal, cal, cal);
    }
    
    public static String generateLinkableText(String srcText) {
        String targetText = srcText.toString();
        Pattern pattern = Pattern.compile("((https?://\\S+[-\\w.]+(:\\d+)?(/([\\w/_.]*)?)?)|(www.\\S+[-\\w.]+(:\\d+)?(/([\\w/_.]*)?)?))");
        StringBuffer sb = new StringBuffer();
        boolean isMatch = false;
        Matcher m = pattern.matcher(targetText);
        while (m.find()) {
            isMatch = true;
            String url = m.group();
            if (url == null) {
                url = "";
            }
            boolean includeHttp = url.startsWith("http://") || url.startsWith("https://");
            String linkUrl = url;
            if (!includeHttp) {
                linkUrl = String.format("http://%s", url);
            }
            // quoteReplacement is needed because appendReplacement treats $ and backslash in the
            // replacement as group references and escapes, so a URL containing them would be
            // misread or throw.
            m.appendReplacement(sb, Matcher.quoteReplacement(String.format("<a href=%s>%s</a>", linkUrl, url)));
        }
        // appendTail copies the text after the last match; when nothing matched, isMatch stays
        // false and the input is returned unchanged.
        m.appendTail(sb);
        String bufferText = sb.toString();
        if (isMatch) {
            targetText = bufferText.toString();
        }
        return targetText;
    }

    /**
     * Does nothing for null. Every span parsed from the HTML is copied to a plain SpannableString
     * at its original range, with URLSpans swapped for ViewLocalFilePageSpan, and every range is
     * recorded in spanInfo for highlighting.
     */
    public static void setLinkHTML(TextView textview, String html) {
        if (html != null) {
            Spanned spannedHTML = Html.fromHtml(html);
            // Built from the plain string so it starts with no spans, letting each span be set
            // again with its replacement.
            SpannableString message = new SpannableString(spannedHTML.toString());
            Object[] spans = spannedHTML.getSpans(0, spannedHTML.length(), Object.class);
            ArrayList<SpanIndexInfo> spanInfo = new ArrayList<SpanIndexInfo>();
            for (Object span : spans) {
                int start = spannedHTML.getSpanStart(span);
                int end = spannedHTML.getSpanEnd(span);
                // len holds the span flags, not a length; reusing them keeps each copied span's
                // inclusive or exclusive edges.
                int len = spannedHTML.getSpanFlags(span);

                if (span instanceof URLSpan) {
                    URLSpan urlSpan = (URLSpan) span;
                    span = new ViewLocalFilePageSpan(urlSpan, urlSpan.getURL());
                }

                spanInfo.add(new SpanIndexInfo(start, end));
                message.setSpan(span, start, end, len);
            }
            // The same message goes to the delegate as the unhighlighted text it restores after a
            // tap or a touch outside a link.
            textview.setText(message);
            Rect bounds = new Rect();
            // The bounds rectangle is empty, but LinkTouchDelegate overrides onTouchEvent without
            // consulting it, and the TextView hands each of its own touch events to the delegate
            // first.
            LinkTouchDelegate delegate = new LinkTouchDelegate(bounds, textview, spanInfo, message);
            textview.setTouchDelegate(delegate);
            textview.setFocusable(false);
        }
    }
    
    /**
     * Clicks here are dispatched by LinkMovementMethod; each URLSpan is replaced by a
     * URLSpanClickListener so the callback sees the URL before the default action.
     */
    public static void setUrlClickListener(TextView textview, SpannableString html,
            URLSpanClickListener.OnClickListener onUrlClickListener) {
        if (html != null) {
            SpannableString message = new SpannableString(html);
            Object[] spans = message.getSpans(0, message.length(), Object.class);
            ArrayList<SpanIndexInfo> spanInfo = new ArrayList<SpanIndexInfo>();
            for (Object span : spans) {
                int start = message.getSpanStart(span);
                int end = message.getSpanEnd(span);
                int len = message.getSpanFlags(span);

                if (span instanceof URLSpan) {
                    // SpannableString copies the source spans, so the old URLSpan must be removed
                    // or it would sit beside its replacement on the same range; other spans are
                    // simply set again on their existing range.
                    message.removeSpan(span);
                    URLSpan urlSpan = (URLSpan) span;
                    span = new URLSpanClickListener(urlSpan, urlSpan.getURL());
                    URLSpanClickListener clickListenerUrlSpan = (URLSpanClickListener)span;
                    // With a null callback the new span behaves like the wrapped URLSpan.
                    if (onUrlClickListener != null) {
                        clickListenerUrlSpan.setOnClickListener(onUrlClickListener);
                    }
                }

                spanInfo.add(new SpanIndexInfo(start, end));
                message.setSpan(span, start, end, len);
            }
            textview.setText(message);
            textview.setMovementMethod(LinkMovementMethod.getInstance());
            textview.setFocusable(false);
        } 
    }

    /**
     * Still a URLSpan, so LinkMovementMethod treats it as a link; onClick offers the URL to the
     * callback, and a false return or no callback falls back to the wrapped span's own onClick.
     */
    public static class URLSpanClickListener extends URLSpan {

        private String url;

        private URLSpan urlSpan;

        private OnClickListener onClickListener = null;

        public URLSpanClickListener(Parcel src) {
            super(src);
        }

        public URLSpanClickListener(URLSpan urlSpan, String url) {
            super(url);
            this.urlSpan = urlSpan;
            this.url = url;
            onClickListener = null;
        }

        public void setOnClickListener(OnClickListener onClickListener) {
            this.onClickListener = onClickListener;
        }

        @Override
        public void onClick(View view) {
            Logger.d(TAG, "URLSpanClickListener onClick");
            if (onClickListener == null) {
                urlSpan.onClick(view);
            } else {
                if (!onClickListener.onClick(url)) {
                    urlSpan.onClick(view);
                }
            }
        }
        
        /**
         * Return true when the URL has been handled, which suppresses the wrapped span's default
         * action.
         */
        public interface OnClickListener {
            public boolean onClick(String url);
        }
    }

    /**
     * Link span without an underline whose click is chosen by URL prefix: file links open through
     * viewLocalFile, other-scheme links use the wrapped URLSpan.
     */
    static class ViewLocalFilePageSpan extends ClickableSpan {

        private String url;

        private URLSpan urlSpan;

        public ViewLocalFilePageSpan(URLSpan urlSpan, String url) {
            this.url = url;
            this.urlSpan = urlSpan;
        }

        @Override
        public void updateDrawState(TextPaint ds) {
            super.updateDrawState(ds);
            ds.setUnderlineText(false);
        }

        @Override
        public void onClick(View view) {
            int fileStart = 0;
            if (url.startsWith(FILE_PREFIX)) {
                fileStart = FILE_PREFIX.length();
            }

            int ndriveStart = 0;
            if (url.startsWith(NDRIVE_PREFIX)) {
                ndriveStart = NDRIVE_PREFIX.length();
            }

            if (fileStart == 0 && ndriveStart == 0) {
                urlSpan.onClick(view);
            } else if (fileStart > 0) {
                String param = url.substring(fileStart);
                UIUtils.viewLocalFile(view.getContext(), param);
            }
        }
    }

    /**
     * Decodes the escaped path, so %20 becomes a space, checks that the file exists, takes the
     * text after the last dot of the file name, lowercased (a.tar.GZ gives gz), and starts
     * ACTION_VIEW with the MIME type MimeTypeMap maps it to. A missing file, a missing extension,
     * an unknown type or any exception, including no app to handle the intent, ends in a toast
     * instead.
     */
    public static void viewLocalFile(Context context, String uri) {
        try {
            uri = URLDecoder.decode(uri);
            File mediaFile = new File(uri);

            if (!mediaFile.exists()) {

                Toast.makeText(context, "file_not_exist", Toast.LENGTH_SHORT).show();
            } else {
                File file = new File(uri);
                String fileExtension = null;
                String fileName = file.getName();
                int dotPos = fileName.lastIndexOf('.');
                if (dotPos == -1) {
                    Toast.makeText(context, "file_not_exist_viewer", Toast.LENGTH_SHORT).show();
                    return;
                }

                fileExtension = fileName.substring(dotPos + 1, fileName.length());
                Logger.d(TAG, "NaverTalkUIUtility Extension: " + fileExtension);

                if (fileExtension != null) {
                    fileExtension = fileExtension.toLowerCase();

                    MimeTypeMap mimeTypeMap = MimeTypeMap.getSingleton();
                    String mimeType = mimeTypeMap.getMimeTypeFromExtension(fileExtension);
                    Logger.d(TAG, "NaverTalkUIUtility mimeType: " + mimeType);

                    if (mimeType != null) {
                        Intent intent = new Intent(android.content.Intent.ACTION_VIEW);
                        intent.setDataAndType(Uri.fromFile(new File(uri)), mimeType);
                        context.startActivity(intent);
                        return;
                    }
                }
                Toast.makeText(context, "file_not_exist_viewer", Toast.LENGTH_SHORT).show();
            }
        } catch (Exception e) {
            Toast.makeText(context, "file_not_exist_viewer", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * * Returns current media type either its image or video or audio *
     * 
     * @return one of the MEDIA_TYPE_* constants
     */
    public static int getMediaType(String filePath) {
        // A null path, a name without a dot or an unmapped extension all yield MEDIA_TYPE_UNKNOWN.
        int mediaType = MEDIA_TYPE_UNKNOWN;
        if (filePath != null) {
            String mimeType = null;
            String fileExtension = null;

            File file = new File(filePath);
            String fileName = file.getName();
            int dotPos = fileName.lastIndexOf('.');

            if (dotPos != -1) {
                fileExtension = fileName.substring(dotPos + 1, fileName.length());
                if (fileExtension != null) {
                    fileExtension = fileExtension.toLowerCase();

                    MimeTypeMap mimeTypeMap = MimeTypeMap.getSingleton();
                    mimeType = mimeTypeMap.getMimeTypeFromExtension(fileExtension);

                    if (mimeType != null) {
                        Logger.d(TAG, "UIUtility mimeType: " + mimeType);

                        // Matched by substring in this order, so image/jpeg gives MEDIA_TYPE_IMAGE
                        // and any type without image, video or audio stays unknown.
                        if (mimeType.contains("image")) {
                            return MEDIA_TYPE_IMAGE;
                        } else if (mimeType.contains("video")) {
                            return MEDIA_TYPE_VIDEO;
                        } else if (mimeType.contains("audio")) {
                            return MEDIA_TYPE_AUDIO;
                        }
                    }
                }
            }

        }
        return mediaType;
    }

    /**
     * Example: 5,000,000 bytes is 4882.8 KB, which is not below 1024, so step 1 gives 4.768 and
     * the text 4.77MB.
     */
    public static String getVolumeText(long fileSize) {
        return makeSizeString(fileSize, 0);
    }

    /**
     * Recurses one unit up until the value drops below 1024 or the TB step is reached, where it
     * stops regardless of size. 1536 bytes gives 1.5 at step 0, which the whole-number pattern
     * rounds half-even to 2KB; negative sizes stay in KB.
     */
    private static String makeSizeString(long fileSize, int stepInt) {
        String returnStr;
        double size = (double) fileSize / Math.pow(BYTE_UNIT, (stepInt + 1));

        if (stepInt >= sizeUnitArr.length - 1 || size < BYTE_UNIT) {
            DecimalFormat myFormatter = new DecimalFormat(sizePatternArr[stepInt]);
            StringBuffer strBuffer = new StringBuffer();
            strBuffer.append(myFormatter.format(size));
            strBuffer.append(sizeUnitArr[stepInt]);
            returnStr = strBuffer.toString();
        } else {
            returnStr = makeSizeString(fileSize, stepInt + 1);
        }

        return returnStr;
    }

    /**
     * Takes touches on the TextView itself: down or move over a ClickableSpan highlights the
     * recorded range under the finger, up restores the plain text and clicks the span, and a touch
     * off any link restores the text and lets the TextView handle it.
     */
    static class LinkTouchDelegate extends TouchDelegate {

        private TextView widget;
        private SpannableString htmlString;
        private ArrayList<SpanIndexInfo> indexInfo = null;

        /**
         * widget stays null unless the view is a TextView, and then every event is declined.
         */
        public LinkTouchDelegate(Rect bounds, View delegateView) {
            super(bounds, delegateView);
            if (delegateView instanceof TextView) {
                widget = (TextView) delegateView;
            }
        }

        public LinkTouchDelegate(Rect bounds, View delegateView, ArrayList<SpanIndexInfo> info, SpannableString htmlText) {
            this(bounds, delegateView);
            this.indexInfo = info;
            this.htmlString = htmlText;
        }

        @Override
        public boolean onTouchEvent(MotionEvent event) {
            int action = event.getAction();

            // Any other action, such as cancel, is declined right away.
            if (action != MotionEvent.ACTION_UP && action != MotionEvent.ACTION_DOWN
                    && action != (MotionEvent.ACTION_MOVE)) {
                return false;
            }

            try {
                if (widget == null) {
                    return false;
                }
                Spanned buffer = null;
                CharSequence text = widget.getText();
                if (text instanceof Spanned) {
                    buffer = (Spanned) widget.getText();
                }
                if (buffer == null) {
                    return false;
                }

                int x = (int) event.getX();
                int y = (int) event.getY();

                // Converts view coordinates to layout coordinates the same way LinkMovementMethod
                // does: x 50 with total left padding 10 and no scroll gives 40.
                x -= widget.getTotalPaddingLeft();
                y -= widget.getTotalPaddingTop();

                x += widget.getScrollX();
                y += widget.getScrollY();
                Layout layout = widget.getLayout();

                int line = layout.getLineForVertical(y);
                int off = layout.getOffsetForHorizontal(line, x);

                ClickableSpan[] link = buffer.getSpans(off, off, ClickableSpan.class);
                if (link.length != 0) {
                    if (action == MotionEvent.ACTION_UP) {
                        // The unhighlighted text is restored before the click so the highlight
                        // does not outlive the tap.
                        widget.setText(htmlString);
                        link[0].onClick(widget);
                    } else {

                        // Delegates built without range info consume the event but never
                        // highlight.
                        if (indexInfo == null) {
                            return true;
                        }
                        for (int i = 0; i < indexInfo.size(); i++) {
                            SpanIndexInfo info = indexInfo.get(i);

                            // highlight the link under the touch point
                            if (info.startIndex <= off && off < info.endIndex) {
                                // Builds on the current text so other spans are kept, adding a
                                // background over the whole recorded range that contains the touch
                                // offset.
                                SpannableStringBuilder ssb = new SpannableStringBuilder(buffer);
                                ssb.setSpan(new BackgroundColorSpan(Color.argb(0xff, 0xd9, 0xc9, 0xfb)), info.startIndex,
                                        info.endIndex, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

                                widget.setText(ssb);
                            }
                        }
                    }
                    return true;
                } else {
                    widget.setText(htmlString);
                    return false;
                }
            } catch (Exception e) {
                // Any failure, for example a null layout before the first layout pass, restores
                // the text and still consumes the event.
                widget.setText(htmlString);
                return true;
            }
        }
    }

    /**
     * Character range of one span, start inclusive and end exclusive, as tested by the highlight
     * check.
     */
    static class SpanIndexInfo {

        public SpanIndexInfo(int start, int end) {
            startIndex = start;
            endIndex = end;
        }

        int startIndex;

        int endIndex;
    }

    /**
     * Adding 0.5 before the cast rounds positive values to the nearest pixel: 10.3 dp at density
     * 2.0 gives 20.6 + 0.5, truncated to 21.
     */
    public static int toPixel(Context context, double dip) {
        return (int) (context.getResources().getDisplayMetrics().density * dip + 0.5);
    }

    /**
     * The layout is inflated into a new LinearLayout with attachToRoot true, so the wrapper, not
     * the layout's own root, is returned and that root gets LinearLayout parameters.
     */
    public static View createItemView(Context context, int resourceId) {
        View view = new LinearLayout(context);
        String inflator = Context.LAYOUT_INFLATER_SERVICE;
        LayoutInflater vi = (LayoutInflater) context.getSystemService(inflator);
        vi.inflate(resourceId, (ViewGroup) view, true);
        return view;
    }

    /**
     * Returning true for the search key consumes it so the dialog does not react; every other key
     * is left to default handling.
     */
    public static void setDialogNoSearchKey(Dialog dialog) {
        dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                return (keyCode == KeyEvent.KEYCODE_SEARCH);
            }
        });
    }

    /**
     * Same listener set on the builder, so it applies to dialogs the builder creates afterwards.
     */
    public static void setDialogNoSearchKey(AlertDialog.Builder dialog) {
        dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                return (keyCode == KeyEvent.KEYCODE_SEARCH);
            }
        });
    }

    /**
     * True only when adapter position 0 is visible and either the grid has no children or its
     * first child's top is exactly 0.
     */
    public static boolean isGridViewTop(GridView gridView) {
        boolean isTop = false;
        if (gridView.getFirstVisiblePosition() == 0) {
            // first visible item are visible
            if (gridView.getChildCount() > 0) {
                // top item are visible
                int childTop = gridView.getChildAt(0).getTop();
                int parentTop = gridView.getTop();
                int paddingTop = gridView.getPaddingTop();
                gridView.getSelector().getPadding(cacheRect);
                int selectorPaddingTop = cacheRect.top;

                int marginTop = 0;
                if (gridView.getLayoutParams() instanceof LinearLayout.LayoutParams) {
                    LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) gridView.getLayoutParams();
                    marginTop = params.topMargin;
                } else if (gridView.getLayoutParams() instanceof RelativeLayout.LayoutParams) {
                    RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) gridView.getLayoutParams();
                    marginTop = params.topMargin;
                }

                Logger.d(TAG, "OnTouchListener : childTop=" + childTop + ", paddingTop=" + paddingTop
                        + ", selectorPaddingTop=" + selectorPaddingTop + ", marginTop=" + marginTop + ", parentTop="
                        + parentTop);
                if (childTop == 0) {
                    isTop = true;
                }
            } else {
                // An empty grid with position 0 first counts as being at the top.
                isTop = true;
            }
        }
        return isTop;
    }
    
    public static AlertDialog showAlertDialogSafe(Context context, int msgId) {
        return showAlertDialogSafe(context, context.getText(msgId));
    }

    /**
     * The OK button has no listener, so it only dismisses. A BadTokenException, thrown when the
     * context's window can no longer host a dialog, is swallowed, and the dialog is returned
     * whether or not it is showing.
     */
    public static AlertDialog showAlertDialogSafe(Context context, CharSequence msg) {
        AlertDialog d = new AlertDialog.Builder(context).setMessage(msg).setPositiveButton(R.string.ok, null).create();
        try {
            d.show();
        } catch (WindowManager.BadTokenException e) {
            // Do nothing
        } catch (Exception e) {
            e.printStackTrace();
        }

        return d;
    }
    
    public static void showDismissableAlertDialog(Activity activity, int resID) {
        // toString drops any styling from the resource text.
        showDismissableAlertDialog(activity, activity.getText(resID).toString());
    }

    public static void showDismissableAlertDialog(final Activity activity, CharSequence msg) {
        // Nothing is shown while the activity is finishing; otherwise the OK button dismisses the
        // dialog and show failures are only printed.
        if (!activity.isFinishing()) {
            try {
                new AlertDialog.Builder(activity)
                        .setMessage(msg)
                        .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        }).show();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
