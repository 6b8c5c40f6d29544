/*
 * Groups a user's settings: a nested Push object with the per-event values, a few int options and
 * the state of pausing pushes. Every member is a plain getter and setter, with no checks or
 * conversion between fields.
 */
package jp.quatenex.photoalbum.android.network.model;

public class Setting
{
    /**
     * Stays null until setPush is called, so readers of getPush must allow for a missing object.
     */
    private Push push;
    /**
     * The int options default to 0 when they are never set.
     */
    private int enableRecommend;
    private int userTheme;
    private int enableFindUser;
    private int pushEnable;
    /**
     * The pause date-time and duration are held as raw Strings; nothing here parses or checks
     * them.
     */
    private String pushPauseDttm;
    private String pushPauseDuration;
    /**
     * An int code for the pause kind, kept separate from the duration string.
     */
    private int pushPauseType;
    
    public Push getPush()
    {
        return push;
    }
    public void setPush(Push push)
    {
        this.push = push;
    }
    public int getEnableRecommend()
    {
        return enableRecommend;
    }
    public void setEnableRecommend(int enableRecommend)
    {
        this.enableRecommend = enableRecommend;
    }
    
    
    public int getUserTheme()
    {
        return userTheme;
    }
    public void setUserTheme(int userTheme)
    {
        this.userTheme = userTheme;
    }
    
    public int getEnableFindUser()
    {
        return enableFindUser;
    }
    public void setEnableFindUser(int enableFindUser)
    {
        this.enableFindUser = enableFindUser;
    }
    
    
    
    public int getPushEnable()
    {
        return pushEnable;
    }
    public void setPushEnable(int pushEnable)
    {
        this.pushEnable = pushEnable;
    }
    public String getPushPauseDttm()
    {
        return pushPauseDttm;
    }
    public void setPushPauseDttm(String pushPauseDttm)
    {
        this.pushPauseDttm = pushPauseDttm;
    }
    public String getPushPauseDuration()
    {
        return pushPauseDuration;
    }
    public void setPushPauseDuration(String pushPauseDuration)
    {
        this.pushPauseDuration = pushPauseDuration;
    }
    public int getPushPauseType()
    {
        return pushPauseType;
    }
    public void setPushPauseType(int pushPauseType)
    {
        this.pushPauseType = pushPauseType;
    }
}
