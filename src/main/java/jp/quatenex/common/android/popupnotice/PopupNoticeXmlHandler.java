/*
 * SAX handler that turns a popup-notice response into a list of PopupNoticeData and an error
 * message. startDocument resets the text buffer and the list, startElement opens a new notice
 * record for each notice element, and characters adds filtered text to the shared buffer.
 * endElement copies the buffered, trimmed text into the matching field of the current notice (or
 * into the error message) and then empties the buffer. Callers read getNoticeList and
 * getErrorMessage once parsing has finished.
 */
package jp.quatenex.common.android.popupnotice;

import java.util.ArrayList;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**  XMLから通信結果を取得する */
public class PopupNoticeXmlHandler extends DefaultHandler {
    /**
     * Element names the handler matches; startElement and endElement compare them ignoring case,
     * so "LinkURL" also matches LINKURL.
     */
    static final String NOTICE = "notice";
    static final String SEQ = "seq";
    static final String TYPE = "type";
    static final String TITLE = "title";
    static final String CONTENT = "content";
    static final String LINKURL = "linkURL";
    static final String UPDATEVERSION = "updateVersion";
    static final String OSVERSION = "osVersion";
    static final String FORCEUPDATE = "forceUpdate";
    static final String STATUS = "status";
    static final String OPEN = "open";
    static final String CLOSE = "close";
    static final String DISPLAY_INTERVAL = "displayInterval";
    static final String ERROR_MESSAGE = "msg";
    static final String RESULT = "result";
    static final String COUNT = "count";

    /**
     * Stays empty unless a msg element is closed before any notice element has been opened.
     */
    private String mErrorMessage = "";

    /**
     * Null until startDocument runs; holds one entry per notice element, in document order.
     */
    private ArrayList<PopupNoticeData> mNoticeList;
    /**
     * Set at each notice start and never cleared here, so once a notice has been seen, every later
     * known child element is written to the most recent notice.
     */
    private PopupNoticeData mCurrentNotice = null;

    /**
     * Text buffer for the element being closed; emptied after every end tag.
     */
    private StringBuilder mBuilder;

    protected ArrayList<PopupNoticeData> getNoticeList() {
        return mNoticeList;
    }

    protected String getErrorMessage() {
        return mErrorMessage;
    }

    @Override
    public void startDocument() {
        mBuilder = new StringBuilder();
        mNoticeList = new ArrayList<PopupNoticeData>();
    }

    @Override
    public void endDocument() {
    }

    @Override
    public void startElement(String uri, String localName, String name, Attributes attributes)
            throws SAXException {
        super.startElement(uri, localName, name, attributes);

        // The notice is added to the list right away, so its fields are filled in place as its
        // child elements end.
        if (localName.equalsIgnoreCase(NOTICE)) {
            mCurrentNotice = new PopupNoticeData();
            mNoticeList.add(mCurrentNotice);
        }

    }

    @Override
    public void endElement(String uri, String localName, String name) throws SAXException {

        // Text between tags, such as indentation before a child element, also lands in the buffer;
        // trim removes it, e.g. "  1" before the seq end tag becomes "1".
        if (mCurrentNotice != null) {
            if (localName.equalsIgnoreCase(SEQ)) {
                mCurrentNotice.setSeq(mBuilder.toString().trim());
            } else if (localName.equalsIgnoreCase(TYPE)) {
                // Type and status go through their enums' API-string converters; open and close
                // become millisecond times via PopupNoticeUtil.
                mCurrentNotice.setType(PopupNoticeType.convertFromAPIString(mBuilder.toString().trim()));
            } else if (localName.equalsIgnoreCase(TITLE)) {
                mCurrentNotice.setTitle(mBuilder.toString().trim());
            } else if (localName.equalsIgnoreCase(CONTENT)) {
                mCurrentNotice.setContent(mBuilder.toString().trim());
            } else if (localName.equalsIgnoreCase(LINKURL)) {
                mCurrentNotice.setLinkURL(mBuilder.toString().trim());
            } else if (localName.equalsIgnoreCase(UPDATEVERSION)) {
                mCurrentNotice.setUpdateVersion(mBuilder.toString().trim());
            } else if (localName.equalsIgnoreCase(OSVERSION)) {
                mCurrentNotice.setOsVersion(mBuilder.toString().trim());
            } else if (localName.equalsIgnoreCase(FORCEUPDATE)) {
                mCurrentNotice.setForceUpdate(mBuilder.toString().trim());
            } else if (localName.equalsIgnoreCase(STATUS)) {
                mCurrentNotice.setStatus(PopupNoticeStatus.convertFromAPIString(mBuilder.toString().trim()));
            } else if (localName.equalsIgnoreCase(OPEN)) {
                mCurrentNotice.setStartDate(PopupNoticeUtil.convertAPIDateToTimeMilli(mBuilder.toString().trim()));
            } else if (localName.equalsIgnoreCase(CLOSE)) {
                mCurrentNotice.setEndDate(PopupNoticeUtil.convertAPIDateToTimeMilli(mBuilder.toString().trim()));
            } else if (localName.equalsIgnoreCase(DISPLAY_INTERVAL)) {
                mCurrentNotice.setDisplayInterval(mBuilder.toString().trim());
            }
        } else if (localName.equalsIgnoreCase(ERROR_MESSAGE)) {
            mErrorMessage = mBuilder.toString().trim();
        }

        // Clearing after every end tag, matched or not, keeps one element's text from leaking into
        // the next element's value.
        mBuilder.setLength(0);
    }

    @Override
    public void characters(char ch[], int start, int length) {
        // The end index is exclusive: start 2 and length 3 read ch[2] to ch[4].
        int len = start + length;
        for (int i = start; i < len; i++) {
            // A parser may deliver one text node across several calls, so characters are appended
            // rather than assigned; e.g. the chunk a"b followed by a newline appends only ab.
            switch (ch[i]) {
                // ダブルクォート・改行・タブ・バックスラッシュは取り除く
                case '"':
                case '\r':
                case '\n':
                case '\t':
                case '\\':
                    continue;

                default:
                    mBuilder.append(ch[i]);
            }
        }
    }

}
