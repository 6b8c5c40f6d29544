/*
 * Holds the values taken from one push message: the text, a date-time string, a user id, album and
 * photo ids, a type code and a badge number. Objects are filled either by the five-argument
 * constructor or by the no-argument constructor plus setters. toString renders every field for
 * logging. Numeric fields start at -1, so a caller can tell an unset id or code from a real one.
 */
package jp.quatenex.photoalbum.android.network.model;

/**
 * @class PushNotification
 * @brief push 에서 받은 value 값을 저장하는 class
 */
public class PushNotification
{
    /**
     * Codes meant for the type field; the field's default of -1 matches none of them, so an unset
     * type is never mistaken for USER.
     */
    public static class TYPE
    {
        public static final int USER = 0;
        public static final int ALBUM = 1;
        public static final int PHOTO = 2;
    }       

    private String message;   // message
    private String createDttm;// date time
    /**
     * Unlike aId and pId, the user id is a String and stays null until it is set.
     */
    private String uId;
    private long aId = -1;    // album_id
    private long pId = -1;    // photo_id
    private int type = -1;
    private int badge = -1;   // badge 
    
    public PushNotification()
    {
    }
    
    /**
     * Type and badge are not parameters here, so they stay at -1 unless setType or setBadge is
     * called afterwards.
     */
    public PushNotification(String message, String createDttm, String uId, long aId, long pId)
    {
        this.message = message;
        this.createDttm = createDttm;
        this.uId = uId;
        this.aId = aId;
        this.pId = pId;
    }
    
    public String getMessage()
    {
        return message;
    }
    
    public void setMessage(String message)
    {
        this.message = message;
    }
    
    public String getCreateDttm()
    {
        return createDttm;
    }
    
    public void setCreateDttm(String createDttm)
    {
        this.createDttm = createDttm;
    }
    
    public String getuId()
    {
        return uId;
    }
    
    public void setuId(String uId)
    {
        this.uId = uId;
    }
    
    public long getaId()
    {
        return aId;
    }
    
    public void setaId(long aId)
    {
        this.aId = aId;
    }
    
    public long getpId()
    {
        return pId;
    }
    
    public void setpId(long pId)
    {
        this.pId = pId;
    }
    
    public int getType()
    {
        return type;
    }
    
    public void setType(int type)
    {
        this.type = type;
    }
    
    public int getBadge()
    {
        return badge;
    }

    public void setBadge(int badge)
    {
        this.badge = badge;
    }

    /**
     * Each field becomes a "name<TAB>=value" line between a header that names the class and a
     * fixed footer. For example, a null uId prints "uId\t=null" and an unset aId prints
     * "aId\t=-1".
     */
    @Override
    public String toString()
    {
        // The local Strings shadow the fields, which is why every value is read through this.
        String ret      = "";
        String message  = "message\t="  +   this.message    + "\n";
        String createDt = "createDttm\t=" + this.createDttm + "\n";
        String uId      = "uId\t=" + this.uId + "\n";
        String aId      = "aId\t=" + this.aId + "\n";
        String pId      = "pId\t=" + this.pId + "\n";
        String type     = "type\t=" + this.type + "\n";
        String badge    = "badge\t=" + this.badge + "\n";
        
        String header   = "###### " +   PushNotification.class.getSimpleName()    +   " ######\n";
        String footer   =               "#############################\n";

        ret = header + message + createDt + uId + aId + pId + type + badge + footer;

        return ret;
    }
}
