/*
 * Reads and replaces a locally cached feed kept in four SQLite tables: one main feed table, plus
 * album, photo and user tables whose rows carry the feed id of their parent. queryFeeds walks the
 * main table by descending feedSeq and rebuilds each feed's nested FeedData with three per-feed
 * child queries. updateFeeds clears all four tables, then inserts every given feed before its
 * child rows, so the stored set is replaced rather than merged. getMaxFeedUpdateDttm and hasData
 * report the newest update stamp and the row count of the main table. Every method works through
 * the one database handle given to the constructor.
 */
package jp.quatenex.photoalbum.android.network.database.dao;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import jp.quatenex.photoalbum.android.network.model.FeedList.Album;
import jp.quatenex.photoalbum.android.network.model.FeedList.Feed;
import jp.quatenex.photoalbum.android.network.model.FeedList.FeedData;
import jp.quatenex.photoalbum.android.network.model.FeedList.Photo;
import jp.quatenex.photoalbum.android.network.model.FeedList.User;

public class FeedDAO {
	
	private static final String TAG = FeedDAO.class.getSimpleName();
	
	/**
	 * Shared handle owned by the caller; nothing in this class opens or closes it.
	 */
	private final SQLiteDatabase mDatabase;
	
	protected FeedDAO(SQLiteDatabase database) {
		mDatabase = database;
	}
	
	//----------------------
	//	feed
	//----------------------
	
	protected ArrayList<Feed> queryFeeds () throws SQLException {
		
		// Null columns and selection fetch every column of every row; the order puts the highest
		// feedSeq first.
		Cursor cursor = mDatabase.query(
				"Tbl_Feed_Info",
				null,
				null,
				null,
				null,
				null,
				"feedSeq DESC");
		
		ArrayList<Feed> feedlist = new ArrayList<Feed>();

		try {
			// An empty table makes moveToFirst false, so the result is an empty list, not null.
			if (cursor.moveToFirst()) {
				do {
					Feed feed = getFeedDataFromCursor(cursor);
					feedlist.add(feed);
						
				} while (cursor.moveToNext());
			}
		} catch (SQLException e) {
			// Rethrown unchanged; the finally block still closes the cursor on both the error path
			// and the normal path.
			throw e;
		} finally {
			cursor.close();
		}
		return feedlist;
	}

	/**
	 * Each column is read only when getColumnIndex finds it (it returns -1 otherwise), so a
	 * missing column leaves that Feed field at its default.
	 */
	private Feed getFeedDataFromCursor(Cursor cursor) {
		Feed feed = new Feed();

		// Kept in a local because the child queries below need it; it stays null when the row has
		// no feedId column.
		String feedId = null;
		
		int colIndex = cursor
		.getColumnIndex("feedId");
		if (colIndex >= 0) {
			feedId = cursor.getString(colIndex);
			feed.setFeedId(feedId);
		}

		colIndex = cursor
		.getColumnIndex("feedSeq");
		if (colIndex >= 0) {
			feed.setFeedSeq(cursor.getString(colIndex));
		}

		colIndex = cursor
		.getColumnIndex("activityType");
		if (colIndex >= 0) {
			feed.setActivityType(cursor.getInt(colIndex));
		}

		colIndex = cursor
		.getColumnIndex("receiveUserHash");
		if (colIndex >= 0) {
			feed.setReceiveUserHash(cursor.getString(colIndex));
		}

		// The three timestamp columns are copied by the helper in the same guarded way.
		getFeedDttmDataFromCursor(cursor,feed);
		
		colIndex = cursor
		.getColumnIndex("deleteFlag");
		if (colIndex >= 0) {
			feed.setDeleteFlag(cursor.getInt(colIndex));
		}
		
		// FeedData and its three child lists are attached only when the message column exists. For
		// N feed rows this runs 3N extra queries, one per child table per feed.
		FeedData feedData = new FeedData();
		colIndex = cursor
		.getColumnIndex("message");
		if (colIndex >= 0) {
			feedData.setMessage(cursor.getString(colIndex));
			
			feedData.setAlbumList(queryAlbums(feedId));
			feedData.setPhotoList(queryPhotos(feedId));
			feedData.setUserList(queryUsers(feedId));
			
			feed.setFeedData(feedData);
		}
		
		return feed;
	}


	/**
	 * Copies createDttm, updateDttm and displayDttm as strings. Any of them can be missing without
	 * error.
	 */
	private void getFeedDttmDataFromCursor(Cursor cursor, Feed feed) {
		int colIndex = cursor
		.getColumnIndex("createDttm");
		if (colIndex >= 0) {
			feed.setCreateDttm(cursor.getString(colIndex));
		}

		colIndex = cursor
		.getColumnIndex("updateDttm");
		if (colIndex >= 0) {
			feed.setUpdateDttm(cursor.getString(colIndex));
		}

		colIndex = cursor
		.getColumnIndex("displayDttm");
		if (colIndex >= 0) {
			feed.setDisplayDttm(cursor.getString(colIndex));
		}
	}

	@SuppressWarnings("null")
	private ArrayList<Album> queryAlbums(String feedId) throws SQLException {
		
		// The bound argument selects only the albums written for this feed, matching the
		// albumFeedId that insertFeedAlbumList stores.
		String sql = "select * from Tbl_Feed_Album_Info where albumFeedId= ?";

		String[] bindArgsInfo = { feedId };

		Cursor cursor = mDatabase.rawQuery(sql, bindArgsInfo);
		
		ArrayList<Album> albumList = new ArrayList<Album>();
		// No matching rows gives an empty list. The cursor is closed only after the loop finishes.
		if (cursor.moveToFirst()) {
			do {
				Album album = new Album();
				
				int colIndex = cursor
				.getColumnIndex("albumId");
				if (colIndex >= 0) {
					album.setAlbumId(cursor.getInt(colIndex));
				}
				
				colIndex = cursor
				.getColumnIndex("albumName");
				if (colIndex >= 0) {
					album.setAlbumName(cursor.getString(colIndex));
				}

				colIndex = cursor
				.getColumnIndex("albumUserHash");
				if (colIndex >= 0) {
					album.setAlbumUserHash(cursor.getString(colIndex));
				}
				
				albumList.add(album);
				
			} while (cursor.moveToNext());
		}

		cursor.close();

		return albumList;
	}
	
	@SuppressWarnings("null")
	private ArrayList<Photo> queryPhotos(String feedId) throws SQLException {
		
		// Filters on photoFeedId, the column insertFeedPhotoList sets from the parent feed id.
		String sql = "select * from Tbl_Feed_Photo_Info where photoFeedId= ?";

		String[] bindArgsInfo = { feedId };

		Cursor cursor = mDatabase.rawQuery(sql, bindArgsInfo);
		
		ArrayList<Photo> photoList = new ArrayList<Photo>();
		if (cursor.moveToFirst()) {
			do {
				Photo photo = new Photo();
				
				int colIndex = cursor
				.getColumnIndex("photoId");
				if (colIndex >= 0) {
					photo.setPhotoId(cursor.getInt(colIndex));
				}
				
				colIndex = cursor
				.getColumnIndex("imagePath");
				if (colIndex >= 0) {
					photo.setImagePath(cursor.getString(colIndex));
				}

				colIndex = cursor
				.getColumnIndex("photoName");
				if (colIndex >= 0) {
					photo.setPhotoName(cursor.getString(colIndex));
				}
				
				colIndex = cursor
				.getColumnIndex("photoUserHash");
				if (colIndex >= 0) {
					photo.setPhotoUserHash(cursor.getString(colIndex));
				}
				
				colIndex = cursor
				.getColumnIndex("feedbackId");
				if (colIndex >= 0) {
					photo.setFeedbackId(cursor.getString(colIndex));
				}

				colIndex = cursor
				.getColumnIndex("comment");
				if (colIndex >= 0) {
					photo.setComment(cursor.getString(colIndex));
				}
				
				photoList.add(photo);
				
			} while (cursor.moveToNext());
		}

		cursor.close();

		return photoList;
	}

	
	
	@SuppressWarnings("null")
	private ArrayList<User> queryUsers(String feedId) throws SQLException {
		
		// Filters on userFeedId, the column insertFeedUserList sets from the parent feed id.
		String sql = "select * from Tbl_Feed_User_Info where userFeedId= ?";

		String[] bindArgsInfo = { feedId };

		Cursor cursor = mDatabase.rawQuery(sql, bindArgsInfo);
		
		ArrayList<User> userList = new ArrayList<User>();
		if (cursor.moveToFirst()) {
			do {
				User user = new User();
				
				int colIndex = cursor
				.getColumnIndex("userHash");
				if (colIndex >= 0) {
					user.setUserHash(cursor.getString(colIndex));
				}
				
				colIndex = cursor
				.getColumnIndex("imagePath");
				if (colIndex >= 0) {
					user.setImagePath(cursor.getString(colIndex));
				}

				colIndex = cursor
				.getColumnIndex("userNick");
				if (colIndex >= 0) {
					user.setUserNick(cursor.getString(colIndex));
				}
				
				userList.add(user);
				
			} while (cursor.moveToNext());
		}

		cursor.close();

		return userList;
	}
	
	/**
	 * Replaces the whole cache. All existing rows are deleted before any insert, so a feed absent
	 * from feedList is gone afterwards. An empty list leaves all four tables empty. A failed
	 * insert throws and leaves only the rows written before it.
	 */
	protected void updateFeeds(ArrayList<Feed> feedList)
	throws SQLException {

		Feed feed = null;
		
		Iterator<Feed> iterator = feedList.iterator();
		
		deleteFeedList();
		
		while (iterator.hasNext()) {
			feed = iterator.next();
			
			insert(feed);
		}
	}
	
	/**
	 * The main row goes in first. Then each non-null, non-empty child list is written, tagged with
	 * this feed's id so that the query methods can find it again.
	 */
	private void insert (Feed feed) {
		insertFeed(feed);
		
		if(feed.getFeedData()!=null){
			String feedId = feed.getFeedId();
			FeedData feedData = feed.getFeedData();
			
			List<Album> albumList = feedData.getAlbumList();
			if(albumList!=null && albumList.size()>0){
				insertFeedAlbumList(albumList, feedId);
			}
			
			List<Photo> photoList = feedData.getPhotoList();
			if(photoList!=null && photoList.size()>0){
				insertFeedPhotoList(photoList, feedId);
			}
			
			List<User> userList = feedData.getUserList();
			if(userList!=null && userList.size()>0){
				insertFeedUserList(userList, feedId);
			}
		}
	}

	/**
	 * Message is read from FeedData; a feed without FeedData stores a null message.
	 */
	private void insertFeed(Feed feed) {
		ContentValues contentValues = new ContentValues();
		contentValues.put(
				"feedId",
				feed.getFeedId());
		contentValues.put(
				"feedSeq",
				feed.getFeedSeq());
		contentValues.put(
				"activityType",
				feed.getActivityType());
		contentValues.put(
				"receiveUserHash",
				feed.getReceiveUserHash());

		contentValues.put(
				"createDttm",
				feed.getCreateDttm());
		contentValues.put(
				"updateDttm",
				feed.getUpdateDttm());
		contentValues.put(
				"displayDttm",
				feed.getDisplayDttm());

		contentValues.put(
				"deleteFlag",
				 feed.getDeleteFlag());
		
		contentValues.put(
				"message",
				 feed.getFeedData() != null ? feed.getFeedData().getMessage() : null);
		
		long result = mDatabase.insert(
				"Tbl_Feed_Info",
				null,
				contentValues);

		// SQLiteDatabase.insert returns -1 on failure. This turns it into an exception, which
		// stops updateFeeds at this feed.
		if (result < 0) {
			throw new SQLException();
		}
	}
	
	/**
	 * Inserts one row per album. albumFeedId links each row to its feed, and the first failed
	 * insert throws and skips the rest.
	 */
	private void insertFeedAlbumList(List<Album> albumList, String feedId) {
		Iterator<Album> iter = albumList.iterator();
		
		while(iter.hasNext()){
			Album album = iter.next();
			
			ContentValues contentValues = new ContentValues();
			contentValues.put(
					"albumId",
					 album.getAlbumId());
			contentValues.put(
					"albumName",
					 album.getAlbumName());
			contentValues.put(
					"albumUserHash",
					 album.getAlbumUserHash());
			contentValues.put(
					"albumFeedId",
					 feedId);
			
			long result = mDatabase.insert(
					"Tbl_Feed_Album_Info",
					null,
					contentValues);
			
			if (result < 0) {
				throw new SQLException();
			}
			
		}
	}
	
	/**
	 * Inserts one row per photo, linked by photoFeedId. A failed insert throws and skips the rest.
	 */
	private void insertFeedPhotoList(List<Photo> photoList, String feedId) {
		Iterator<Photo> iter = photoList.iterator();
		
		while(iter.hasNext()){
			Photo photo = iter.next();
			
			ContentValues contentValues = new ContentValues();
			contentValues.put(
					"photoId",
					 photo.getPhotoId());
			
			contentValues.put(
					"imagePath",
					photo.getImagePath());
			
			contentValues.put(
					"photoName",
					 photo.getPhotoName());
			
			contentValues.put(
					"photoUserHash",
					 photo.getPhotoUserHash());
			
			contentValues.put(
					"feedbackId",
					 photo.getFeedbackId());
			
			contentValues.put(
					"comment",
					 photo.getComment());
			
			contentValues.put(
					"photoFeedId",
					 feedId);
			
			long result = mDatabase.insert(
					"Tbl_Feed_Photo_Info",
					null,
					contentValues);
			
			if (result < 0) {
				throw new SQLException();
			}
			
		}
	}
	
	
	
	
	
	/**
	 * Inserts one row per user, linked by userFeedId. A failed insert throws and skips the rest.
	 */
	private void insertFeedUserList(List<User> userList, String feedId) {
		Iterator<User> iter = userList.iterator();
		
		while(iter.hasNext()){
			User user = iter.next();
			
			ContentValues contentValues = new ContentValues();
			contentValues.put(
					"userHash",
					 user.getUserHash());
			contentValues.put(
					"imagePath",
					 user.getImagePath());
			contentValues.put(
					"userNick",
					 user.getUserNick());
			contentValues.put(
					"userFeedId",
					 feedId);
			
			long result = mDatabase.insert(
					"Tbl_Feed_User_Info",
					null,
					contentValues);
			
			if (result < 0) {
				throw new SQLException();
			}
			
		}
	}

	
	/**
	 * MAX always yields one row, so moveToFirst is true even on an empty table. The value is then
	 * NULL and the result is null. The maximum compares the stored updateDttm values as they are.
	 */
	protected String getMaxFeedUpdateDttm() {
		String maxFeedUpdateDttm = null;
		
		String sql = "select MAX(updateDttm) from Tbl_Feed_Info";

		Cursor c = mDatabase.rawQuery(sql, null);
		if (c.moveToFirst()) {
			maxFeedUpdateDttm = c.getString(0);
			c.close();
		} else {
			c.close();
		}
		return maxFeedUpdateDttm;
	}
	

	
	/**
	 * Counts by fetching every main-table row and returns the count, or 0 when there are none.
	 */
	protected int hasData() {
		
		 String sql = "select * from Tbl_Feed_Info";

		 Cursor c = mDatabase.rawQuery(sql, null);

		 int count = c.getCount();
				 
		 if (count>0) {
			 c.close();
		 } else {
			 c.close();
			 return 0;
		 }
		 
		 return count;
	}

	/**
	 * Child tables are cleared before the main table. The whole clear is skipped when the main
	 * table has no rows, so the child tables are then left as they are.
	 */
	protected void deleteFeedList() {
		if(hasData()>0){
			// Tbl_Feed_Album_Info delete
			mDatabase.delete(
					"Tbl_Feed_Album_Info",
					null,
					null);

			// Tbl_Feed_Photo_Info delete
			mDatabase.delete(
					"Tbl_Feed_Photo_Info",
					null,
					null);
			
			mDatabase.delete(
					"Tbl_Feed_User_Info",
					null,
					null);
			
			mDatabase.delete(
					"Tbl_Feed_Info",
					null,
					null);
		}
	}
}
