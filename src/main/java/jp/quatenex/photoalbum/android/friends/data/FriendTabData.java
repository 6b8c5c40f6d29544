/*
 * Keeps one shared selected-tab index that observers can watch. Setting the index stores it and
 * then notifies each registered observer, passing the new index as an Integer.
 */
package jp.quatenex.photoalbum.android.friends.data;

import java.util.Observable;

public class FriendTabData extends Observable {

    /**
     * Created eagerly when the class loads, so every caller of getInstance gets this same object.
     */
    private static FriendTabData friendTabData = new FriendTabData();

    private int selectedTabIndex;

    private FriendTabData() {

    }

    public static FriendTabData getInstance() {
        return friendTabData;
    }

    public void selectedTabChanged() {
        // Observable only notifies after setChanged, so without this call notifyObservers would do
        // nothing.
        setChanged();
        notifyObservers(Integer.valueOf(selectedTabIndex));
    }

    public int getSelectedTabIndex() {
        return selectedTabIndex;
    }

    public void setSelectedTabIndex(int selectedTabIndex) {
        this.selectedTabIndex = selectedTabIndex;
        selectedTabChanged();
    }

}
