/*
 * Holds a single process-wide notice count and pushes each new value to registered listeners.
 * notifyChanged stores the count and then calls each listener in the order it registered.
 * registerListener returns the current count, so a new listener can show it without waiting for
 * the next change.
 */
package jp.quatenex.photoalbum.android.settings.util;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class NoticeCountNotifier {
    private static NoticeCountNotifier instance = new NoticeCountNotifier();

    private int storedCount = 0;
    private List<NoticeCountListener> listeners = new ArrayList<NoticeCountListener>();

    private NoticeCountNotifier() {
    }

    public static NoticeCountNotifier getInstance() {
        if (instance == null) {
            instance = new NoticeCountNotifier();
        }
        return instance;
    }

    /**
     * Registering the same listener twice is ignored, so it is called once per change.
     */
    public int registerListener(NoticeCountListener listener) {
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
        return storedCount;
    }

    public void unregisterListener(NoticeCountListener listener) {
        if (listeners.contains(listener)) {
            listeners.remove(listener);
        }
    }

    public int getStoredCount() {
        return storedCount;
    }

    /**
     * The count is stored before any callback, so getStoredCount called from inside a listener
     * already returns the new value.
     */
    public void notifyChanged(int storedCount) {
        this.storedCount = storedCount;
        Iterator<NoticeCountListener> itr = listeners.iterator();
        while (itr.hasNext()){
            NoticeCountListener nextListener = itr.next();
            nextListener.onNoticeCountChanged(storedCount);
        }
    }

    public interface NoticeCountListener {
        public void onNoticeCountChanged(int count);
    }
}
