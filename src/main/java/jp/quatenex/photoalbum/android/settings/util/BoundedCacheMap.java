/*
 * Caches values by key in a linked list kept from most to least recently used, holding at most a
 * fixed number of entries. get moves a hit to the front. On a miss it asks the subclass's
 * onMissingCache for the value, puts it at the front and evicts from the back once the limit is
 * passed. get, remove and clear all synchronize on the map, so onMissingCache runs while the lock
 * is held.
 */
package jp.quatenex.photoalbum.android.settings.util;

import java.util.Iterator;
import java.util.LinkedList;

public abstract class BoundedCacheMap<Key, Value> {
    /**
     * The front is the most recently used item and the back is the next to be evicted; every
     * lookup is a linear scan.
     */
    private LinkedList<Item> mList;
    private int mLimitCount;

    /**
     * A limit of 0 or less keeps nothing: each new item is added and removed at once, though get
     * still returns its value.
     */
    public BoundedCacheMap(int limitCount) {
        this.mLimitCount = limitCount;
        this.mList = new LinkedList<Item>();
    }

    /**
     * Example with limit 2: get(A) and get(B) give [B, A]; get(A) is a hit, giving [A, B]; get(C)
     * misses, giving [C, A, B], and B is dropped to leave [C, A]. A null from onMissingCache is
     * cached like any other value.
     */
    public final synchronized Value get(Key key) {
        Value value = null;
        Item item = null;

        // 기존 아이템으로부터 key값이 일치하는지 찾는다. 찾으면 순서를 찾아서 가장 상위로 이동한다.
        Iterator<Item> itr = mList.iterator();
        while (itr.hasNext()) {
            Item eachItem = itr.next();
            if (key.equals(eachItem.key)) {
                item = eachItem;
                itr.remove();
                break;
            }
        }

        // 일치하는게 없다면 새로이 가져와서 value를 등록하고 item을 가장 상위로 등록한다.
        if (item == null) {
            value = onMissingCache(key);
            item = new Item(key, value);
            addItemToCache(item);
        } else {
            mList.addFirst(item);
        }

        value = item.value;
        return value;
    }

    /**
     * Never calls onMissingCache; it returns null both when the key is absent and when the key was
     * cached with a null value.
     */
    public final synchronized Value remove(Key key) {
        Value value = null;
        Item item = null;

        // 기존 아이템으로부터 key값이 일치하는지 찾는다. 찾으면 목록에서 제거한다.
        Iterator<Item> itr = mList.iterator();
        while (itr.hasNext()) {
            Item eachItem = itr.next();
            if (eachItem != null && key.equals(eachItem.key)) {
                item = eachItem;
                itr.remove();
                break;
            }
        }

        if (item != null) {
            value = item.value;
        }

        return value;
    }

    public final synchronized void clear() {
        mList.clear();
    }

    /**
     * Called only from get on a miss, inside the lock, so other threads calling get, remove or
     * clear wait until it returns.
     */
    public abstract Value onMissingCache(Key key);

    private void addItemToCache(Item item) {
        mList.addFirst(item);

        // Drop the oldest item once the limit is exceeded
        int count = mList.size();
        // One removal is enough because each call adds exactly one item, so the size passes the
        // limit by at most one.
        if (count > mLimitCount) {
            mList.removeLast();
        }
    }

    private class Item {
        public Key key;
        public Value value;
        public Item(Key key, Value value) {
            this.key = key;
            this.value = value;
        }
    }
}
