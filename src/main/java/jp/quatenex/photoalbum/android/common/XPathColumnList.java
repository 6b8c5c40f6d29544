/*
 * Maps XPath expressions to database column names for one named table, so a caller can look up
 * which column a value found at a given XPath belongs in.
 */
package jp.quatenex.photoalbum.android.common;

import java.util.HashMap;
import java.util.Map;

public class XPathColumnList {

    String mTableName;
    /**
     * Keyed by XPath, so adding the same XPath again replaces its earlier column.
     */
    Map<String, XPathColumnPair> mDataMap = new HashMap<String, XPathColumnPair>();

    public static XPathColumnList newInstance() {
        return new XPathColumnList();
    }

    public void create(String tableName) {
        mTableName = tableName;
    }

    public String getColumn(String aXPath) {
        XPathColumnPair target = mDataMap.get(aXPath);
        // Returns null for an XPath that was never added.
        return target != null ? target.mColumn : null;
    }

    public int addColumnXPath(String columnName, String xpath) {
        XPathColumnPair pairItem = new XPathColumnPair(columnName, xpath);
        mDataMap.put(xpath, pairItem);

        // Returns the count of distinct XPaths, not of calls; a duplicate XPath leaves the count
        // unchanged.
        return mDataMap.size();
    }

    public String serialize() {
        return null;
    }

    class XPathColumnPair {
        public String mXPath;
        public String mColumn;

        public XPathColumnPair(String column, String xpath) {
            this.mXPath = xpath;
            this.mColumn = column;
        }
    }

    public int length() {
        return this.mDataMap.size();
    }

}
