/*
 * Process-wide holder of the selected tab index, backed by java.util.Observable so that every set
 * notifies observers with the new index as an Integer. MainTabActivity writes to the shared
 * instance from getInstance whenever it switches tabs. The Parcelable support writes and reads
 * only that single int, and the Parcel constructor builds a separate object rather than the shared
 * instance.
 */
package jp.quatenex.photoalbum.android;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.Observable;

/**
 * 탭의 바인딩을 위한 Parcelable 클래스
 */
public class MainTabData extends Observable implements Parcelable {

    private static MainTabData instance = new MainTabData();

    public static synchronized MainTabData getInstance() {
        return instance;
    }

    private MainTabData() {
        // do nothing
    }

    // call by framework
    public static final Parcelable.Creator<MainTabData> CREATOR =
            new Parcelable.Creator<MainTabData>() {
                @Override
                public MainTabData createFromParcel(Parcel in) {
                    return new MainTabData(in);
                }

                @Override
                public MainTabData[] newArray(int size) {
                    return new MainTabData[size];
                }
            };

    /**
     * Creates a new instance that is not the one returned by getInstance.
     */
    public MainTabData(Parcel in) {
        selectedTabIndex = in.readInt();
    }

    private int selectedTabIndex;

    /**
     * setChanged is required first, because Observable.notifyObservers does nothing unless the
     * object is marked changed.
     */
    public void selectedTabChanged() {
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

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(selectedTabIndex);
    }

}
