/*
 * Holds invitation text for three channels: mail, MMS and Twitter. Each channel has a nested
 * UserInviteContentDetail with a body and a title. The whole object is a Parcelable: writeToParcel
 * writes the three details as nested parcelables, and CREATOR calls the private constructor, which
 * reads them back through readFromParcel in the same order. Each detail object parcels its own two
 * strings.
 */
package jp.quatenex.photoalbum.android.network.model;

import android.os.Parcel;
import android.os.Parcelable;

public class UserInviteContent implements Parcelable
{
    /**
     * Any channel may be left null; writeParcelable and readParcelable carry a null through
     * unchanged.
     */
    private UserInviteContentDetail mail;
    private UserInviteContentDetail mms;
    private UserInviteContentDetail twitter;

    public UserInviteContentDetail getMail()
    {
        return mail;
    }

    public void setMail(UserInviteContentDetail mail)
    {
        this.mail = mail;
    }

    public UserInviteContentDetail getMms()
    {
        return mms;
    }

    public void setMms(UserInviteContentDetail mms)
    {
        this.mms = mms;
    }

    public UserInviteContentDetail getTwitter()
    {
        return twitter;
    }

    public void setTwitter(UserInviteContentDetail twitter)
    {
        this.twitter = twitter;
    }


    public UserInviteContent(){}
    
    /**
     * Private, so outside code can only build an instance from a Parcel through CREATOR.
     */
    private UserInviteContent(Parcel source)
    {
        readFromParcel(source);
    }

    @Override
    public int describeContents()
    {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags)
    {
        // writeParcelable records each object's class name before its data, which is why
        // readFromParcel has to supply a class loader. The order mail, mms, twitter must match
        // readFromParcel.
        dest.writeParcelable(mail,  0);
        dest.writeParcelable(mms,  0);
        dest.writeParcelable(twitter,  0);
    }
    
    private void readFromParcel(Parcel source)
    {
        // The app's class loader is needed to find UserInviteContentDetail
        ClassLoader loader = UserInviteContentDetail.class.getClassLoader();
        this.mail = source.readParcelable(loader);
        this.mms = source.readParcelable(loader);
        this.twitter = source.readParcelable(loader);
    }

    public static final Creator<UserInviteContent> CREATOR = new Creator<UserInviteContent>()
    {
        @Override
        public UserInviteContent createFromParcel(Parcel source)
        {
            return new UserInviteContent(source);
        }

        @Override
        public UserInviteContent[] newArray(int size)
        {
            return new UserInviteContent[size];
        }
    };
    
    /**
     * Static, so it can be created and unparcelled without an enclosing UserInviteContent.
     */
    public static class UserInviteContentDetail implements Parcelable
    {
        private String body;
        private String title;

        public UserInviteContentDetail() {
            
        }
        /**
         * Reads body then title, the same order writeToParcel writes them; swapping one side would
         * exchange the two strings.
         */
        public UserInviteContentDetail(Parcel in)
        {
            body=in.readString();
            title=in.readString();
        }
        
        public String getBody()
        {
            return body;
        }
        public void setBody(String body)
        {
            this.body = body;
        }
        public String getTitle()
        {
            return title;
        }
        public void setTitle(String title)
        {
            this.title = title;
        }


        public void writeToParcel(Parcel dest, int flags)
        {
            dest.writeString(body);
            dest.writeString(title);
        }
 
        /**
         * readParcelable in the outer class reaches this field after it resolves the class name,
         * so it must keep the name CREATOR.
         */
        public static final Parcelable.Creator<UserInviteContentDetail> CREATOR = new Parcelable.Creator<UserInviteContentDetail>() {
            @Override
            public UserInviteContentDetail createFromParcel(Parcel in) {
                return new UserInviteContentDetail(in);
            }
        
            @Override
            public UserInviteContentDetail[] newArray(int size) {
                return new UserInviteContentDetail[size];
            }
        };
        
        @Override
        public int describeContents()
        {
            return 0;
        }

    }
}
