/*
 * Describes a friend from a social provider: an app user id, the provider's own user id, a display
 * name, an image path and a status, all held as Strings. It travels between Android components as
 * a Parcelable. writeToParcel writes the five strings in a fixed order, and the Parcel
 * constructor, called through CREATOR, reads them back in that same order.
 */
package jp.quatenex.photoalbum.android.network.model;

import android.os.Parcel;
import android.os.Parcelable;

public class SocialFriend implements Parcelable {

    /**
     * The fields have package access, so classes in this package can read or write them directly
     * as well as through the getters.
     */
    String userId ;
    String providerUserId ;
    String userName ;
    String imageProxyPath ;
    String status ;

    public SocialFriend() {
        
    }
    /**
     * The reads must follow writeToParcel's order exactly; all five are Strings, so a swap would
     * not fail but would silently put values into the wrong fields.
     */
    public SocialFriend(Parcel in) {
        userId = in.readString();
        providerUserId = in.readString();
        userName = in.readString();
        imageProxyPath = in.readString();
        status = in.readString();
    }
    
    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(userId);
        dest.writeString(providerUserId);
        dest.writeString(userName);
        dest.writeString(imageProxyPath);
        dest.writeString(status);
    }

    /**
     * Android looks up this static field by name to rebuild SocialFriend objects and arrays from a
     * Parcel.
     */
    public static final Parcelable.Creator<SocialFriend> CREATOR = new Parcelable.Creator<SocialFriend>() {
        public SocialFriend createFromParcel(Parcel in) {
            return new SocialFriend(in);
        }
    
        @Override
        public SocialFriend[] newArray(int size) {
            return new SocialFriend[size];
        }
    };
    
    public String getUserId() {
        return userId;
    }
    public void setUserId(String userId) {
        this.userId = userId;
    }
    public String getProviderUserId() {
        return providerUserId;
    }
    public void setProviderUserId(String providerUserId) {
        this.providerUserId = providerUserId;
    }
    public String getUserName() {
        return userName;
    }
    public void setUserName(String userName) {
        this.userName = userName;
    }
    public String getImageProxyPath() {
        return imageProxyPath;
    }
    public void setImageProxyPath(String imageProxyPath) {
        this.imageProxyPath = imageProxyPath;
    }
    public String getStatus() {
        return status;
    }
    public void setStatus(String status) {
        this.status = status;
    }
    
}
