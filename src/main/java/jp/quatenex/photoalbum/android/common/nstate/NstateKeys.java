/*
 * Defines string keys as interface constants, grouped by prefix. The ten *_GROUP_KEY values name
 * the groups, and each item constant shares its prefix with one group, such as MNU_ items with
 * "mnu" and FEE_ items with "fee". Every field is implicitly public, static and final because it
 * sits in an interface. Each value is a compile-time constant, so it is copied into the code that
 * reads it, and changing one means rebuilding those callers. The same item text often recurs under
 * several prefixes, so a value alone does not show which group it belongs to.
 */
package jp.quatenex.photoalbum.android.common.nstate;

public interface NstateKeys {

    // GROUP_NAVI
    public static final String MNU_GROUP_KEY = "mnu";
    /**
     * Each group key is three lowercase letters that match its constant's prefix, and the ten are
     * distinct from one another, unlike many of the item values below.
     */
    public static final String FEE_GROUP_KEY = "fee";
    public static final String END_GROUP_KEY = "end";
    public static final String ALP_GROUP_KEY = "alp";
    public static final String MAB_GROUP_KEY = "mab";
    public static final String USE_GROUP_KEY = "use";
    public static final String UPL_GROUP_KEY = "upl";
    public static final String FND_GROUP_KEY = "fnd";
    public static final String SET_GROUP_KEY = "set";
    /**
     * The value is "nab", the same letters as the NAB_ item prefix further down.
     */
    public static final String NAB_GROUP_KEY = "nab";

    // Menu
    public static final String MNU_MYALBUM = "myalbum";
    public static final String MNU_FRIENDS = "friends";
    public static final String MNU_FEED = "feed";
    public static final String MNU_ETC = "etc";

    // Feed Page
    public static final String FEE_USERMAINTHUM = "usermainthum";
    /**
     * Several feed values are another feed value with a leading l, such as "lusername" beside
     * "username" and "lphototext" beside "phototext". Each is a separate key, so renaming one does
     * not carry over to the other.
     */
    public static final String FEE_USERNAME = "username";
    public static final String FEE_PHOTOTEXT = "phototext";
    public static final String FEE_PHOTOTHUM = "photothum";
    public static final String FEE_LUSERNAME = "lusername";
    public static final String FEE_LALBUMTITLE = "lalbumtitle";
    public static final String FEE_LPHOTOTEXT = "lphototext";
    /**
     * "like" and "comment" here are the same text as END_LIKE and END_COMMENT, and FEE_PHOTOTHUM's
     * "photothum" equals ALP_PHOTOTHUM; in code, only the constant's prefix separates them.
     */
    public static final String FEE_LIKE = "like";
    public static final String FEE_COMMENT = "comment";
    public static final String FEE_USERSUBTHUM = "usersubthum";
    public static final String FEE_ALBUMTITLE = "albumtitle";

    /**
     * The END_ items start here without a heading. END_FUNCTION has the same value as
     * ALP_FUNCTION, END_SHARE as USE_SHARE, and END_TWITTER as FND_TWITTER and SET_TWITTER.
     */
    public static final String END_FUNCTION = "function";
    public static final String END_COMMENT = "comment";
    public static final String END_COMMENTUSER = "commentuser";
    public static final String END_LIKE = "like";
    public static final String END_UNLIKE = "unlike";
    public static final String END_FACEBOOK = "facebook";
    public static final String END_TWITTER = "twitter";
    public static final String END_EMAIL = "email";
    public static final String END_SAVE = "save";
    public static final String END_SHARE = "share";
    public static final String END_DELETEPHOTO = "deletephoto";
    public static final String END_DELETECOMMENT = "deletecomment";
    public static final String END_DELETEMODE = "deletemode";
    public static final String END_SEND = "send";
    public static final String END_RELOAD = "reload";

    // Album
    public static final String ALP_ADD = "add";
    public static final String ALP_PHOTOTHUM = "photothum";
    public static final String ALP_INFOUSERTHUM = "infouserthum";
    public static final String ALP_INFOEDIT = "infoedit";
    /**
     * The ALP_FUNCTION* family builds each value by appending a word to the bare "function" stem,
     * as in "functionselectall" or "functionorderdone".
     */
    public static final String ALP_FUNCTION = "function";
    public static final String ALP_FUNCTIONSELECTALL = "functionselectall";
    public static final String ALP_FUNCTIONSELECTTHUM = "functionselectthum";
    public static final String ALP_FUNCTIONDESELECTALL = "functiondeselectall";
    public static final String ALP_FUNCTIONSAVE = "functionsave";
    public static final String ALP_FUNCTIONEMAIL = "functionemail";
    public static final String ALP_FUNCTIONDELETE = "functiondelete";
    public static final String ALP_FUNCTIONORDER = "functionorder";
    public static final String ALP_FUNCTIONORDERDONE = "functionorderdone";
    public static final String ALP_USERTHUM = "userthum";
    public static final String ALP_GODETAIL = "godetail";
    /**
     * ALP_ADD, MAB_ADD and UPL_ADD all hold "add", and ALP_HADD and MAB_HADD both hold "hadd", so
     * each of these sets differs only by prefix.
     */
    public static final String ALP_HADD = "hadd";
    /**
     * The h-prefixed ALP_ values repeat an unprefixed value from this group with an h in front, as
     * "hinfoedit" does with "infoedit". ALP_HFUNCTIONORDERCANCEL is the exception, because no
     * "functionordercancel" entry exists.
     */
    public static final String ALP_HFUNCTIONORDERDONE = "hfunctionorderdone";
    public static final String ALP_HFUNCTIONORDERCANCEL = "hfunctionordercancel";
    public static final String ALP_HINFOEDIT = "hinfoedit";

    public static final String MAB_ADD = "add";
    public static final String MAB_THUM = "thum";
    public static final String MAB_EDIT = "edit";
    public static final String MAB_ORDER = "order";

    /**
     * The MAB_ entries continue after the blank line. MAB_UPLOAD's "upload" is the same text as
     * SET_UPLOAD.
     */
    public static final String MAB_EDITDONE = "editdone";
    public static final String MAB_HADD = "hadd";
    public static final String MAB_LEDITGO = "leditgo";
    public static final String MAB_LEDITDELETE = "leditdelete";
    /**
     * MAB_HEDIT and MAB_HEDITDONE put an h before "edit" and "editdone", which also exist
     * unprefixed here. MAB_HEDITCANCEL has no such twin.
     */
    public static final String MAB_HEDIT = "hedit";
    public static final String MAB_HEDITDONE = "heditdone";
    public static final String MAB_HEDITCANCEL = "heditcancel";
    public static final String MAB_UPLOAD = "upload";

    // Use
    public static final String USE_MY = "my";
    /**
     * USE_PROFILE equals SET_PROFILE, and USE_SHARE equals END_SHARE. No other prefix uses the
     * bare "delete".
     */
    public static final String USE_ALBUM = "album";
    public static final String USE_PROFILE = "profile";
    public static final String USE_PAUSE = "pause";
    public static final String USE_RESUME = "resume";
    public static final String USE_DELETE = "delete";
    public static final String USE_SHARE = "share";
    public static final String USE_WITHME = "withme";
    public static final String USE_WITHCANCEL = "withcancel";
    /**
     * The h-prefixed USE_ values pair with unprefixed ones: "hshare", "hpause", "hresume" and
     * "hdelete" match SHARE, PAUSE, RESUME and DELETE, and "hsharewith", "hsharepause" and
     * "hshareresume" match the three SHARE* entries. "hcancel" has no bare "cancel" in this group.
     */
    public static final String USE_HSHARE = "hshare";
    public static final String USE_HSHAREPAUSE = "hsharepause";
    public static final String USE_HSHARERESUME = "hshareresume";
    public static final String USE_HSHAREWITH = "hsharewith";
    public static final String USE_SHAREWITH = "sharewith";
    public static final String USE_SHAREPAUSE = "sharepause";
    public static final String USE_SHARERESUME = "shareresume";
    public static final String USE_HPAUSE = "hpause";
    public static final String USE_HRESUME = "hresume";
    public static final String USE_HCANCEL = "hcancel";
    public static final String USE_HDELETE = "hdelete";

    // Upload
    public static final String UPL_ADD = "add";
    /**
     * UPL_SELECT holds "select", the same text as NAB_SELECT.
     */
    public static final String UPL_SELECT = "select";
    public static final String UPL_CANCEL = "cancel";
    public static final String UPL_GOALBUM = "goalbum";

    // Find
    public static final String FND_LISTTAB = "listtab";
    /**
     * Many find values come in pairs with and without a leading l, such as "lsuggestshare" and
     * "suggestshare" or "llistshare" and "listshare". Some, like FND_LSUGGESTIGNORE and
     * FND_LLISTDELETE, have no unprefixed twin.
     */
    public static final String FND_LSUGGESTSHARE = "lsuggestshare";
    public static final String FND_LSUGGESTIGNORE = "lsuggestignore";
    public static final String FND_LSUGGEST = "lsuggest";
    public static final String FND_SUGGESTSHARE = "suggestshare";
    public static final String FND_SUGGEST = "suggest";
    public static final String FND_LSELECTFRIEND = "lselectfriend";
    /**
     * FND_SELECTFRIEND and NAB_SELECTFRIEND hold the same "selectfriend" text.
     */
    public static final String FND_SELECTFRIEND = "selectfriend";
    public static final String FND_LISTSEARCH = "listsearch";
    public static final String FND_LISTSEARCHBUTTON = "listsearchbutton";
    public static final String FND_LISTSHARE = "listshare";
    public static final String FND_LLISTSHARE = "llistshare";
    public static final String FND_LLISTDELETE = "llistdelete";
    public static final String FND_LISTSELECTRESULT = "listselectresult";
    public static final String FND_LLISTSELECTRESULT = "llistselectresult";
    public static final String FND_LISTSEARCHSHARE = "listsearchshare";
    public static final String FND_LLISTSEARCHSHARE = "llistsearchshare";
    public static final String FND_LLISTSEARCHDELETE = "llistsearchdelete";
    public static final String FND_CONTACTEMAIL = "contactemail";
    public static final String FND_CONTACTINVITE = "contactinvite";
    public static final String FND_CONTACTSEARCHINVITE = "contactsearchinvite";
    public static final String FND_CONTACTSEARCH = "contactsearch";
    public static final String FND_CONTACT = "contact";
    /**
     * FND_FB matches SET_FB, and FND_TWITTER matches SET_TWITTER and END_TWITTER. The other fb and
     * twitter values extend those stems with a suffix.
     */
    public static final String FND_FB = "fb";
    public static final String FND_FBSHARE = "fbshare";
    public static final String FND_FBUSERPAGE = "fbuserpage";
    public static final String FND_TWITTER = "twitter";
    public static final String FND_TWITTERSHARE = "twittershare";
    public static final String FND_TWITTERINVITE = "twitterinvite";
    public static final String FND_TWITTERDM = "twitterdm";
    public static final String FND_TWITTERUSERPAGE = "twitteruserpage";
    /**
     * The FINDSEARCH* values reuse the button, share and delete suffixes of the LISTSEARCH* values
     * with "find" in place of "list". The result entries use "searchresult" here but
     * "selectresult" on the list side.
     */
    public static final String FND_FINDTAB = "findtab";
    public static final String FND_FINDSEARCH = "findsearch";
    public static final String FND_FINDSEARCHBUTTON = "findsearchbutton";
    public static final String FND_FINDSEARCHSHARE = "findsearchshare";
    public static final String FND_FINDSEARCHRESULT = "findsearchresult";
    public static final String FND_LFINDSEARCHRESULT = "lfindsearchresult";
    public static final String FND_LFINDSEARCHSHARE = "lfindsearchshare";
    public static final String FND_LFINDSEARCHDELETE = "lfindsearchdelete";

    // SETTING
    public static final String SET_MAINFEED = "mainfeed";
    /**
     * SET_MESSAGESAVE and SET_HMESSAGESAVE differ only by a leading h, as do SET_UPLOADDELETEALL
     * and SET_HUPLOADDELETEALL below.
     */
    public static final String SET_MESSAGE = "message";
    public static final String SET_MESSAGESAVE = "messagesave";
    public static final String SET_HMESSAGESAVE = "hmessagesave";
    public static final String SET_UPLOAD = "upload";
    public static final String SET_UPLOADDELETEALL = "uploaddeleteall";
    public static final String SET_HUPLOADDELETEALL = "huploaddeleteall";
    public static final String SET_UPLOADDELETEPHOTO = "uploaddeletephoto";
    public static final String SET_UPLOADRETRY = "uploadretry";
    public static final String SET_UPLOADSELECT = "uploadselect";
    /**
     * SET_PROFILE equals USE_PROFILE, SET_UPLOAD equals MAB_UPLOAD, and SET_TWITTER and SET_FB
     * equal the FND_ entries with the same suffix.
     */
    public static final String SET_PROFILE = "profile";
    public static final String SET_PROFILEPHOTO = "profilephoto";
    public static final String SET_PROFILEROLL = "profileroll";
    public static final String SET_PROFILETAKEPHOTO = "profiletakephoto";
    public static final String SET_NOTICES = "notices";
    public static final String SET_LOGOUT = "logout";
    public static final String SET_SERVICE = "service";
    public static final String SET_TWITTER = "twitter";
    public static final String SET_TWITTERDELETE = "twitterdelete";
    public static final String SET_FB = "fb";
    public static final String SET_FBDELETE = "fbdelete";
    public static final String SET_PUSH = "push";
    /**
     * Toggles come as separate ...on and ...off keys, here "push" plus a word plus on or off.
     * Later pairs for find, suggest, sound, vibrate and light follow the same shape.
     */
    public static final String SET_PUSHALLON = "pushallon";
    public static final String SET_PUSHALLOFF = "pushalloff";
    public static final String SET_PUSHADDON = "pushaddon";
    public static final String SET_PUSHADDOFF = "pushaddoff";
    public static final String SET_PUSHSHAREON = "pushshareon";
    public static final String SET_PUSHSHAREOFF = "pushshareoff";
    public static final String SET_PUSHCHECKON = "pushcheckon";
    public static final String SET_PUSHCHECKOFF = "pushcheckoff";
    public static final String SET_PUSHCOMMENTON = "pushcommenton";
    public static final String SET_PUSHCOMMENTOFF = "pushcommentoff";
    public static final String SET_PUSHCOMMENTAFTERON = "pushcommentafteron";
    public static final String SET_PUSHCOMMENTAFTEROFF = "pushcommentafteroff";
    public static final String SET_PUSHFRIENDON = "pushfriendon";
    public static final String SET_PUSHFRIENDOFF = "pushfriendoff";
    public static final String SET_PUSHLIKEON = "pushlikeon";
    public static final String SET_PUSHLIKEOFF = "pushlikeoff";
    public static final String SET_DESIGN = "design";
    /**
     * These constant names say THEME, but their values say "designselect" plus a short suffix,
     * with "def" for the default. Searching for a value will not find the constant by its name.
     */
    public static final String SET_DESIGNTHEMEDEFAULT = "designselectdef";
    public static final String SET_DESIGNTHEMESIMPLE = "designselectsimple";
    public static final String SET_DESIGNTHEMEWOOD = "designselectwood";
    public static final String SET_DESIGNTHEMELWOOD = "designselectlwood";
    public static final String SET_DESIGNTHEMEPINK = "designselectpink";
    public static final String SET_FINDON = "findon";
    public static final String SET_FINDOFF = "findoff";
    public static final String SET_ACCOUNT = "account";
    public static final String SET_EDITACCOUNT = "editaccount";
    public static final String SET_SUGGESTON = "suggeston";
    public static final String SET_SUGGESTOFF = "suggestoff";
    public static final String SET_SOUNDON = "soundon";
    public static final String SET_SOUNDOFF = "soundoff";
    public static final String SET_VIBRATEON = "vibrateon";
    public static final String SET_VIBRATEOFF = "vibrateoff";
    public static final String SET_LIGHTON = "lighton";
    public static final String SET_LIGHTOFF = "lightoff";
    public static final String SET_QUALITY = "quality";
    public static final String SET_QUALITYORIGINAL = "qualityoriginal";
    public static final String SET_QUALITYMID = "qualitymid";
    public static final String SET_HELP = "help";
    public static final String SET_PC = "pc";

    /**
     * This is a second run of SET_ entries. SET_PUSHSTOP and SET_PUSHRESUME are values separate
     * from the push on/off keys above. SET_MAIN, SET_MAINMY and SET_MAINFRIENDS share only the
     * "main" stem with SET_MAINFEED.
     */
    public static final String SET_PUSHSTOP = "pushstop";
    public static final String SET_PUSHSELECT = "pushselect";
    public static final String SET_PUSHSTOPHOUR = "pushstophour";
    public static final String SET_PUSHSTOPEIGHT = "pushstopeight";
    public static final String SET_PUSHRESUME = "pushresume";
    public static final String SET_MAIN = "main";
    public static final String SET_MAINMY = "mainmy";
    public static final String SET_MAINFRIENDS = "mainfriends";

    /**
     * The NAB_ items are the last group. "select" and "selectfriend" repeat UPL_SELECT and
     * FND_SELECTFRIEND, and NAB_UNSELECTFRIEND puts "un" before that same text.
     */
    public static final String NAB_TITLE = "title";
    public static final String NAB_SEARCH = "search";
    public static final String NAB_ADDFRIEND = "addfriend";
    public static final String NAB_DELETEFRIEND = "deletefriend";
    public static final String NAB_UNSELECTFRIEND = "unselectfriend";
    public static final String NAB_SELECTFRIEND = "selectfriend";
    public static final String NAB_FRIENDSAVE = "friendsave";
    public static final String NAB_ALL = "all";
    public static final String NAB_SELECT = "select";
    public static final String NAB_PRIVATE = "private";
    public static final String NAB_NOW = "now";
    public static final String NAB_LATER = "later";
    public static final String NAB_DONE = "done";
    public static final String NAB_MEMO = "memo";
    /**
     * "hfriendsave" and "hdone" have unprefixed twins in NAB_FRIENDSAVE and NAB_DONE, while
     * "hfriendcancel", "hallselectfriend" and "hallcancel" do not.
     */
    public static final String NAB_HFRIENDSAVE = "hfriendsave";
    public static final String NAB_HFRIENDCANCEL = "hfriendcancel";
    public static final String NAB_HALLSELECTFRIEND = "hallselectfriend";
    public static final String NAB_HDONE = "hdone";
    public static final String NAB_HALLCANCEL = "hallcancel";
}
