/*
 * Keeps a local friend table in step with friend lists supplied by callers and serves filtered
 * cursors over it. updateFriends inserts every friend when the table is empty. Otherwise it merges
 * row by row: it deletes entries flagged as deleted and marked notFriend, updates the relation
 * fields of known user hashes and inserts the rest. queryFriendList and queryFriendedList return
 * open cursors filtered by relation type, with optional exclusions. relationUpdateDttm is stored
 * as a long through DateUtils, and getLatestRelationUpdateDttm converts its maximum back to a
 * string.
 */
package jp.quatenex.photoalbum.android.network.database.dao;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.Iterator;

import jp.quatenex.photoalbum.android.common.log.Logger;
import jp.quatenex.photoalbum.android.friends.util.FriendsConstFields;
import jp.quatenex.photoalbum.android.network.model.Friend;
import jp.quatenex.photoalbum.android.network.util.DateUtils;

public class FriendsDAO {

    private static final String TAG = FriendsDAO.class.getSimpleName();

    private final SQLiteDatabase mDatabase;

    protected FriendsDAO(SQLiteDatabase database) {
        mDatabase = database;
    }

    protected String getLatestRelationUpdateDttm() {
        // Stays empty unless the table holds a positive relationUpdateDttm maximum.
        String timeString = "";
        String sql = "select MAX(relationUpdateDttm) from Tbl_Friend_Info";

        Logger.d(TAG, "getLatestUpdateDttm :" + sql);
        Cursor c = mDatabase.rawQuery(sql, null);

        if (c.moveToFirst()) {
            long lastupdatetimestamp = c.getLong(0);
            if (lastupdatetimestamp > 0) {
                timeString = DateUtils.getTimeString(lastupdatetimestamp);
                c.close();
            } else {
                c.close();
            }
        } else {
            c.close();
        }

        return timeString;
    }

    @SuppressWarnings("unchecked")
    protected void updateFriends(ArrayList<Friend> friendsList)
            throws SQLException {

        // A shallow copy, so the loop walks its own list while still sharing the Friend objects
        // with the caller.
        ArrayList<Friend> fL = (ArrayList<Friend>) friendsList.clone();

        Friend friend = null;

        Iterator<Friend> iterator = fL.iterator();

        // First-load path. insert still checks hasFriend, so a user hash repeated in the list is
        // stored once.
        if (!hasData()) {
            while (iterator.hasNext()) {
                friend = iterator.next();
                insert(friend);
            }
        } else {
            while (iterator.hasNext()) {
                friend = iterator.next();
                // A row is deleted only when both conditions hold. For example, deleteFlag 1 with
                // relationType friend falls through to the update or insert path.
                if (friend.getDeleteFlag() != 0
                        && friend.getRelationType() == FriendsConstFields.RelationType.notFriend.idx) {
                    delete(friend.getUserHash());
                } else {
                    // update rewrites only relationType and relationUpdateDttm. Nick and image
                    // columns keep their first inserted values.
                    if (hasFriend(friend.getUserHash())) {
                        update(friend);
                    } else {
                        insert(friend);
                    }
                }
            }
        }
    }

    protected Cursor queryFriendList(String[] filterColumnArgs,
            ArrayList<Friend> exceptListArgs)
            throws SQLException {

        // The base filter accepts bothFriend or friend rows. Each excluded friend appends
        // "userHash != ?" with its hash as a bound argument.
        StringBuffer whereCondition = new StringBuffer(
                " ( relationType= ? OR relationType = ? ) ");

        ArrayList<String> whereConditionArgs = new ArrayList<String>();
        whereConditionArgs.add(String.valueOf(FriendsConstFields.RelationType.bothFriend.idx));
        whereConditionArgs.add(String.valueOf(FriendsConstFields.RelationType.friend.idx));

        // With two excluded friends h1 and h2, the condition ends "AND userHash != ? AND userHash
        // != ?" and the arguments are [bothFriend, friend, h1, h2].
        if (exceptListArgs != null && exceptListArgs.size() > 0) {
            Iterator<Friend> i = exceptListArgs.iterator();
            whereCondition.append(" AND ");
            while (i.hasNext()) {
                Friend f = i.next();
                whereCondition.append(" userHash != ? ");
                whereConditionArgs.add(String.valueOf(f.getUserHash()));
                if (i.hasNext()) {
                    whereCondition.append(" AND ");
                }
            }

        }

        // The cursor is returned open and the caller must close it. Rows are ordered by nickname,
        // ignoring case.
        return mDatabase.query(
                "Tbl_Friend_Info",
                filterColumnArgs,
                whereCondition.toString(),
                whereConditionArgs.toArray(new String[whereConditionArgs.size()]),
                null,
                null,
                "userNick COLLATE NOCASE");
    }

    /**
     * Same exclusion scheme as queryFriendList, but it matches only friended rows and sorts by
     * nickname with LOCALIZED collation.
     */
    protected Cursor queryFriendedList(String[] filterColumnArgs,
            ArrayList<Friend> exceptListArgs)
            throws SQLException {

        StringBuffer whereCondition = new StringBuffer(
                "( relationType= ? )");

        ArrayList<String> whereConditionArgs = new ArrayList<String>();
        whereConditionArgs.add(String.valueOf(FriendsConstFields.RelationType.friended.idx));

        if (exceptListArgs != null && exceptListArgs.size() > 0) {
            Iterator<Friend> i = exceptListArgs.iterator();
            whereCondition.append(" AND ");
            while (i.hasNext()) {
                Friend f = i.next();
                whereCondition.append(" userHash != ? ");
                whereConditionArgs.add(String.valueOf(f.getUserHash()));
                if (i.hasNext()) {
                    whereCondition.append(" AND ");
                }
            }
        }

        return mDatabase.query(
                "Tbl_Friend_Info",
                filterColumnArgs,
                whereCondition.toString(),
                whereConditionArgs.toArray(new String[whereConditionArgs.size()]),
                null,
                null,
                "userNick COLLATE LOCALIZED ");
    }

    /**
     * Raw update by user hash. It checks nothing, so an unknown hash changes no rows.
     */
    protected void updateFriendImagePath(String friendUserHash,
            String updatedImagePath) {
        String sql = "UPDATE Tbl_Friend_Info SET imagePath = ?  WHERE userHash = ? ";

        Object[] bindArgsAlbum = { updatedImagePath, friendUserHash };

        Logger.d(TAG, "update :" + sql);
        mDatabase.execSQL(sql, bindArgsAlbum);
    }

    /**
     * relationType arrives as a String and is bound as given.
     */
    protected void updateFriendRelationType(String friendUserHash,
            String relationType) {
        String sql = "UPDATE Tbl_Friend_Info SET relationType = ?  WHERE userHash = ? ";

        Object[] bindArgsAlbum = { relationType, friendUserHash };

        Logger.d(TAG, "update :" + sql);
        mDatabase.execSQL(sql, bindArgsAlbum);
    }

    /**
     * The date string goes through DateUtils.getTimeLong, the same long form insert stores, so
     * MAX(relationUpdateDttm) compares like values.
     */
    private void update(Friend friend) throws SQLException {
        String sql = "UPDATE Tbl_Friend_Info SET relationType = ?, relationUpdateDttm = ?  WHERE userHash = ? ";

        Object[] bindArgsAlbum = {
                friend.getRelationType(),
                DateUtils.getTimeLong(friend.getRelationUpdateDttm()),
                String.valueOf(friend.getUserHash()) };
        mDatabase.execSQL(sql, bindArgsAlbum);
    }

    /**
     * A hash with no row is only logged, not treated as an error.
     */
    private void delete(String userHash) throws SQLException {
        int result = mDatabase.delete(
                "Tbl_Friend_Info",
                " userHash = ?",
                new String[] { userHash });

        if (result <= 0) {
            Logger.d(TAG, "there no user for delete..");
        }
    }

    /**
     * Does nothing when the hash already exists. Otherwise it writes all columns and throws
     * SQLException when insert returns -1.
     */
    private void insert(Friend friend) {
        if (!hasFriend(friend.getUserHash())) {

            ContentValues friendValues = new ContentValues();
            friendValues.put(
                    "userHash",
                    friend.getUserHash());

            friendValues.put(
                    "userNick",
                    friend.getUserNick());

            friendValues.put(
                    "imagePath",
                    friend.getImagePath());
            friendValues.put(
                    "imagePathSaved",
                    friend.getImagePathSaved());
            friendValues.put(
                    "imagePathResized",
                    friend.getImagePathResize());

            friendValues.put(
                    "relationType",
                    friend.getRelationType());
            friendValues.put(
                    "relationCreateDttm",
                    friend.getRelationCreateDttm());
            // Only the update time is converted to a long; relationCreateDttm is stored as given.
            friendValues.put(
                    "relationUpdateDttm",
                    DateUtils.getTimeLong(friend.getRelationUpdateDttm()));

            friendValues.put(
                    "deleteFlag",
                    friend.getDeleteFlag());

            long result = mDatabase.insert(
                    "Tbl_Friend_Info",
                    null,
                    friendValues);
            Logger.d(TAG, "insert :" + friend.getUserNick());
            if (result < 0) {
                throw new SQLException();
            }
        }
    }

    /**
     * Tests existence by fetching the matching rows and checking the count.
     */
    private boolean hasFriend(String userHash) {

        String sql = "select * from Tbl_Friend_Info where userHash= ?";

        String[] bindArgsInfo = { userHash };

        Cursor c = mDatabase.rawQuery(sql, bindArgsInfo);
        if (c.getCount() > 0) {
            c.close();
            return true;
        } else {
            c.close();
            return false;
        }
    }

    /**
     * True when the table has at least one row. updateFriends uses it to choose between the bulk
     * insert and the merge.
     */
    public boolean hasData() {
        boolean res = false;
        String sql = "select * from Tbl_Friend_Info";

        Cursor c = mDatabase.rawQuery(sql, null);
        if (c.getCount() > 0) {
            c.close();
            res = true;
        } else {
            c.close();
            res = false;
        }

        return res;
    }

}
