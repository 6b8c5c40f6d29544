/*
 * Gives callers static entry points to the app's SQLite data, one per operation on friends,
 * recommendations, feeds and photo uploads. Each method gets a DatabaseHelper for the given
 * Context and binds a fresh table DAO (FriendsDAO, RecommendDAO, FeedDAO or UploadDAO) to one of
 * its databases. It runs a single DAO call and closes the helper in a finally block. Friend,
 * recommend and feed methods, and insertUploadAlbum, wrap that call in beginTransaction,
 * setTransactionSuccessful and endTransaction on the helper. The other upload methods call the DAO
 * directly. Every method catches Exception and rethrows it as DAOException with the original as
 * cause.
 */
package jp.quatenex.photoalbum.android.network.database.dao;

import android.content.Context;
import android.database.Cursor;

import java.util.ArrayList;

import jp.quatenex.photoalbum.android.network.database.DatabaseHelper;
import jp.quatenex.photoalbum.android.network.exception.DAOException;
import jp.quatenex.photoalbum.android.network.model.FeedList;
import jp.quatenex.photoalbum.android.network.model.Friend;
import jp.quatenex.photoalbum.android.network.model.Recommend;
import jp.quatenex.photoalbum.android.network.upload.UploadAlbum;
import jp.quatenex.photoalbum.android.network.upload.UploadStatus;

/**
 * Has only static methods and a log tag; each call builds its own DAO object, so no DAO instance
 * outlives the method that created it.
 */
public class NpaDAO {

	private final static String TAG = NpaDAO.class.getSimpleName();

	// [[ Friends API DAO functions ======================================================
	public static String getLatestFriendRelationUpdateDttm(Context context) throws DAOException {
		// The initial null is returned only when the DAO itself returns null, because any
		// exception leaves the method as DAOException instead.
		String latestDttm = null;

		DatabaseHelper dbHandler = DatabaseHelper.getInstance(context);
		try {
			// The DAO is bound to the writable database before the transaction is begun; every
			// friend, recommend and feed method below uses the same order.
			FriendsDAO friendsDAO = new FriendsDAO(dbHandler.getWritableDatabase());
			// Begin, work, mark successful: an exception from the DAO call skips
			// setTransactionSuccessful, so endTransaction in the finally block runs without the
			// success mark.
			dbHandler.beginTransaction();

			latestDttm = friendsDAO.getLatestRelationUpdateDttm();

			dbHandler.setTransactionSuccessful();
		} catch (Exception e) {
			// Covers failures from getWritableDatabase, the transaction calls and the DAO;
			// getInstance runs before the try here, so its own failure is not wrapped.
			throw new DAOException(e);
		} finally {
			// dbHandler is assigned before the try, so this check matters only if getInstance
			// returned null; endTransaction is called before close so the transaction is finished
			// while the helper is still open.
			if (dbHandler != null) {
				dbHandler.endTransaction();
				dbHandler.close();
			}
		}

		return latestDttm;
	}

	/**
	 * The whole list goes to FriendsDAO under one begin/end pair rather than one transaction per
	 * friend.
	 */
	public static void updateFriends(Context context, ArrayList<Friend> friends) throws DAOException {
		DatabaseHelper dbHandler = DatabaseHelper.getInstance(context);
		try {
			FriendsDAO friendsDAO = new FriendsDAO(dbHandler.getWritableDatabase());
			dbHandler.beginTransaction();

			friendsDAO.updateFriends(friends);

			dbHandler.setTransactionSuccessful();
		} catch (Exception e) {
			throw new DAOException(e);
		} finally {
			if (dbHandler != null) {
				dbHandler.endTransaction();
				dbHandler.close();
			}
		}
	}

	/**
	 * The friend is matched by friendUserHash inside FriendsDAO; this method only supplies the
	 * transaction and the error wrapping.
	 */
	public static void updateFriendImagePath(Context context, String friendUserHash, String updatedImagePath) throws DAOException {

		DatabaseHelper dbHandler = DatabaseHelper.getInstance(context);
		try {
			FriendsDAO friendsDAO = new FriendsDAO(dbHandler.getWritableDatabase());
			dbHandler.beginTransaction();

			friendsDAO.updateFriendImagePath(friendUserHash, updatedImagePath);

			dbHandler.setTransactionSuccessful();
		} catch (Exception e) {
			throw new DAOException(e);
		} finally {
			if (dbHandler != null) {
				dbHandler.endTransaction();
				dbHandler.close();
			}
		}
	}

	public static void updateFriendRelationType(Context context, String friendUserHash, String relationType) throws DAOException {
		DatabaseHelper dbHandler = DatabaseHelper.getInstance(context);
		try {
			FriendsDAO friendsDAO = new FriendsDAO(dbHandler.getWritableDatabase());
			dbHandler.beginTransaction();

			friendsDAO.updateFriendRelationType(friendUserHash, relationType);

			dbHandler.setTransactionSuccessful();
		} catch (Exception e) {
			throw new DAOException(e);
		} finally {
			if (dbHandler != null) {
				dbHandler.endTransaction();
				dbHandler.close();
			}
		}
	}

	/**
	 * exceptArgs is passed on to FriendsDAO unchanged; the Cursor is captured before
	 * setTransactionSuccessful, and the return value is fixed before the finally block runs
	 * endTransaction and close.
	 */
	public static Cursor queryFriendList(Context context, String[] projection, ArrayList<Friend> exceptArgs) throws DAOException {
		DatabaseHelper dbHandler = DatabaseHelper.getInstance(context);
		try {
			FriendsDAO friendsDAO = new FriendsDAO(dbHandler.getWritableDatabase());
			dbHandler.beginTransaction();

			Cursor cursor = friendsDAO.queryFriendList(projection, exceptArgs);

			dbHandler.setTransactionSuccessful();
			return cursor;
		} catch (Exception e) {
			throw new DAOException(e);
		} finally {
			if (dbHandler != null) {
				dbHandler.endTransaction();
				dbHandler.close();
			}
		}
	}

	/**
	 * Same flow as queryFriendList, delegating to queryFriendedList instead.
	 */
	public static Cursor queryFriendedList(Context context, String[] projection, ArrayList<Friend> exceptArgs) throws DAOException {
		DatabaseHelper dbHandler = DatabaseHelper.getInstance(context);
		try {
			FriendsDAO friendsDAO = new FriendsDAO(dbHandler.getWritableDatabase());
			dbHandler.beginTransaction();

			Cursor cursor = friendsDAO.queryFriendedList(projection, exceptArgs);

			dbHandler.setTransactionSuccessful();
			return cursor;
		} catch (Exception e) {
			throw new DAOException(e);
		} finally {
			if (dbHandler != null) {
				dbHandler.endTransaction();
				dbHandler.close();
			}
		}
	}

	/**
	 * Returns the DAO's answer unchanged; a failure never appears as false but always as
	 * DAOException.
	 */
	public static boolean hasFriendData(Context context) throws DAOException {
		DatabaseHelper dbHandler = DatabaseHelper.getInstance(context);
		try {
			FriendsDAO friendsDAO = new FriendsDAO(dbHandler.getWritableDatabase());
			dbHandler.beginTransaction();

			boolean hasData = friendsDAO.hasData();

			dbHandler.setTransactionSuccessful();
			return hasData;
		} catch (Exception e) {
			throw new DAOException(e);
		} finally {
			if (dbHandler != null) {
				dbHandler.endTransaction();
				dbHandler.close();
			}
		}
	}

	// ]]========================================================================

	// [[ Recommends API DAO functions ======================================================

	public static long getLMaxRecommendSequence(Context context) throws DAOException {

		// Returns what RecommendDAO computes, for example 9 when sequences 4 and 9 are stored, and
		// 0 when no positive sequence exists.
		DatabaseHelper dbHandler = DatabaseHelper.getInstance(context);
		try {
			RecommendDAO recommendDAO = new RecommendDAO(dbHandler.getWritableDatabase());
			dbHandler.beginTransaction();

			long mxSeq = recommendDAO.getMaxRecommendSeq();

			dbHandler.setTransactionSuccessful();

			return mxSeq;

		} catch (Exception e) {
			throw new DAOException(e);
		} finally {
			if (dbHandler != null) {
				dbHandler.endTransaction();
				dbHandler.close();
			}
		}
	}

	/**
	 * Every insert, replace or removal for the batch runs under this one transaction.
	 */
	public static void updateRecommends(Context context, ArrayList<Recommend> recommends) throws DAOException {
		DatabaseHelper dbHandler = DatabaseHelper.getInstance(context);
		try {
			RecommendDAO recommendDAO = new RecommendDAO(dbHandler.getWritableDatabase());
			dbHandler.beginTransaction();

			recommendDAO.updateRecommends(recommends);

			dbHandler.setTransactionSuccessful();
		} catch (Exception e) {
			throw new DAOException(e);
		} finally {
			if (dbHandler != null) {
				dbHandler.endTransaction();
				dbHandler.close();
			}
		}
	}

	/**
	 * A hash with no matching row is only logged by RecommendDAO and is not reported as an error.
	 */
	public static void deleteRecommend(Context context, String userHash) throws DAOException {
		DatabaseHelper dbHandler = DatabaseHelper.getInstance(context);
		try {
			RecommendDAO recommendDAO = new RecommendDAO(dbHandler.getWritableDatabase());
			dbHandler.beginTransaction();

			recommendDAO.deleteRecommend(userHash);

			dbHandler.setTransactionSuccessful();
		} catch (Exception e) {
			throw new DAOException(e);
		} finally {
			if (dbHandler != null) {
				dbHandler.endTransaction();
				dbHandler.close();
			}
		}
	}

	/**
	 * Each hash is deleted in turn within one transaction; an empty list runs no delete at all.
	 */
	public static void deleteRecommend(Context context, ArrayList<String> userHashs) throws DAOException {
		DatabaseHelper dbHandler = DatabaseHelper.getInstance(context);
		try {
			RecommendDAO recommendDAO = new RecommendDAO(dbHandler.getWritableDatabase());
			dbHandler.beginTransaction();

			recommendDAO.deleteRecommend(userHashs);

			dbHandler.setTransactionSuccessful();
		} catch (Exception e) {
			throw new DAOException(e);
		} finally {
			if (dbHandler != null) {
				dbHandler.endTransaction();
				dbHandler.close();
			}
		}
	}

	/**
	 * Has no throws clause, yet failures still leave as DAOException, which compiles only because
	 * that exception is unchecked.
	 */
	public static ArrayList<Recommend> queryRecommendList(Context context, String[] projection) {
		DatabaseHelper dbHandler = DatabaseHelper.getInstance(context);
		try {
			RecommendDAO recommendDAO = new RecommendDAO(dbHandler.getWritableDatabase());
			dbHandler.beginTransaction();

			// RecommendDAO builds the whole list and closes its cursor itself, so the returned
			// objects do not depend on the helper staying open.
			ArrayList<Recommend> recommends = recommendDAO.queryRecommendList(projection);

			dbHandler.setTransactionSuccessful();
			return recommends;
		} catch (Exception e) {
			throw new DAOException(e);
		} finally {
			if (dbHandler != null) {
				dbHandler.endTransaction();
				dbHandler.close();
			}
		}
	}

	/**
	 * The recommendation row is matched by friendUserHash; only imagePath changes.
	 */
	public static void updateRecommendImagePath(Context context, String friendUserHash, final String updatedImagePath) throws DAOException {

		DatabaseHelper dbHandler = DatabaseHelper.getInstance(context);
		try {
			RecommendDAO recommendDAO = new RecommendDAO(dbHandler.getWritableDatabase());
			dbHandler.beginTransaction();

			recommendDAO.updateRecommendImagePath(friendUserHash, updatedImagePath);

			dbHandler.setTransactionSuccessful();
		} catch (Exception e) {
			throw new DAOException(e);
		} finally {
			if (dbHandler != null) {
				dbHandler.endTransaction();
				dbHandler.close();
			}
		}
	}

	// ]]========================================================================

	// [[ Feed API DAO functions ======================================================

	public static ArrayList<FeedList.Feed> queryFeedList(Context context) {
		// Reads every feed through FeedDAO.queryFeeds using the same begin/success/end pattern,
		// and like queryRecommendList declares no throws clause.
		DatabaseHelper dbHandler = DatabaseHelper.getInstance(context);
		try {
			FeedDAO feedDAO = new FeedDAO(dbHandler.getWritableDatabase());
			dbHandler.beginTransaction();

			ArrayList<FeedList.Feed> feedList = feedDAO.queryFeeds();

			dbHandler.setTransactionSuccessful();
			return feedList;
		} catch (Exception e) {
			throw new DAOException(e);
		} finally {
			if (dbHandler != null) {
				dbHandler.endTransaction();
				dbHandler.close();
			}
		}
	}

	public static void updateFeedList(Context context, ArrayList<FeedList.Feed> feeds) throws DAOException {

		DatabaseHelper dbHandler = DatabaseHelper.getInstance(context);
		try {
			FeedDAO feedDAO = new FeedDAO(dbHandler.getWritableDatabase());
			dbHandler.beginTransaction();

			// All feeds in the list are written by FeedDAO within the one transaction.
			feedDAO.updateFeeds(feeds);

			dbHandler.setTransactionSuccessful();
		} catch (Exception e) {
			throw new DAOException(e);
		} finally {
			if (dbHandler != null) {
				dbHandler.endTransaction();
				dbHandler.close();
			}
		}
	}

	public static String getMaxFeedUpdateDttm(Context context) throws DAOException {
		DatabaseHelper dbHandler = DatabaseHelper.getInstance(context);
		try {
			FeedDAO feedDAO = new FeedDAO(dbHandler.getWritableDatabase());
			dbHandler.beginTransaction();

			String updateDttm = feedDAO.getMaxFeedUpdateDttm();

			dbHandler.setTransactionSuccessful();
			return updateDttm;
		} catch (Exception e) {
			throw new DAOException(e);
		} finally {
			if (dbHandler != null) {
				dbHandler.endTransaction();
				dbHandler.close();
			}
		}

	}

	/**
	 * Takes no filter, so which feed rows are removed is decided entirely by
	 * FeedDAO.deleteFeedList.
	 */
	public static void deleteFeedList(Context context) throws DAOException {
		DatabaseHelper dbHandler = DatabaseHelper.getInstance(context);
		try {
			FeedDAO feedDAO = new FeedDAO(dbHandler.getWritableDatabase());
			dbHandler.beginTransaction();

			feedDAO.deleteFeedList();

			dbHandler.setTransactionSuccessful();
		} catch (Exception e) {
			throw new DAOException(e);
		} finally {
			if (dbHandler != null) {
				dbHandler.endTransaction();
				dbHandler.close();
			}
		}
	}

	// ]]========================================================================

	// [[ 사진 업로드 DAO functions ======================================================

	public static ArrayList<UploadAlbum> getUploadAlbumList(Context context) throws DAOException {
		// Starts null and is assigned inside the try, unlike the friend methods, so a failing
		// getInstance is also wrapped and the null check below then skips close.
		DatabaseHelper dbHandler = null;
		try {
			dbHandler = DatabaseHelper.getInstance(context);
			// Read-only work with no transaction; the list is produced before the finally block
			// closes the helper.
			UploadDAO dao = new UploadDAO(dbHandler.getReadableDatabase());
			return dao.selectUploadAlbumList();
		} catch (Exception e) {
			throw new DAOException(e);
		} finally {
			if (dbHandler != null) {
				dbHandler.close();
			}
		}
	}

	public static void insertUploadAlbum(final Context context, final UploadAlbum uploadAlbum) throws DAOException {
		DatabaseHelper dbHandler = null;

		try {
			// Passes the application Context here and in both updateUploadAlbumDetail overloads;
			// the other upload methods pass the caller's Context as given.
			dbHandler = DatabaseHelper.getInstance(context.getApplicationContext());
			UploadDAO dao = new UploadDAO(dbHandler.getWritableDatabase());

			// The only upload method that opens a transaction; success is marked only after
			// dao.insertUploadAlbum returns.
			dbHandler.beginTransaction();

			dao.insertUploadAlbum(uploadAlbum);
			dbHandler.setTransactionSuccessful();

		} catch (Exception e) {
			throw new DAOException(e);
		} finally {
			if (dbHandler != null) {
				dbHandler.endTransaction();
				dbHandler.close();
			}
		}
	}

	/**
	 * Has no throws clause; failures surface as the unchecked DAOException.
	 */
	public static void updateUploadAlbumId(Context context, final int localId, final int realId) {
		DatabaseHelper dbHandler = null;
		try {
			dbHandler = DatabaseHelper.getInstance(context);
			UploadDAO uploadDAO = new UploadDAO(dbHandler.getWritableDatabase());
			// Replaces localId with realId first in the album rows, then in the detail rows; no
			// transaction is begun here, so if the second call throws, this method does not undo
			// the first.
			uploadDAO.updateAlbumId(localId, realId);
			uploadDAO.updateAlbumDetailId(localId, realId);
		} catch (Exception e) {
			throw new DAOException(e);
		} finally {
			if (dbHandler != null) {
				dbHandler.close();
			}
		}
	}

	/**
	 * Deletes by the string uploadID without a transaction; how zero matches are handled is left
	 * to UploadDAO.
	 */
	public static void deleteUploadAlbum(Context context, final String uploadID) throws DAOException {
		DatabaseHelper dbHandler = null;
		try {
			dbHandler = DatabaseHelper.getInstance(context);
			UploadDAO uploadDAO = new UploadDAO(dbHandler.getWritableDatabase());
			uploadDAO.deleteAlbum(uploadID);
		} catch (Exception e) {
			throw new DAOException(e);
		} finally {
			if (dbHandler != null) {
				dbHandler.close();
			}
		}
	}

	/**
	 * Clears the upload data through UploadDAO.deleteAll in a single call with no filter.
	 */
	public static void deleteUploadAlbumAll(Context context) throws DAOException {
		DatabaseHelper dbHandler = null;
		try {
			dbHandler = DatabaseHelper.getInstance(context);
			UploadDAO dao = new UploadDAO(dbHandler.getWritableDatabase());
			dao.deleteAll();
		} catch (Exception e) {
			throw new DAOException(e);
		} finally {
			if (dbHandler != null) {
				dbHandler.close();
			}
		}
	}

	/**
	 * Records a new status for the detail keyed by albumId and uploadId; the overload below also
	 * stores photoId.
	 */
	public static void updateUploadAlbumDetail(final Context context, final int albumId, final String uploadId,
			UploadStatus uploadStatus) throws DAOException {
		DatabaseHelper dbHandler = null;
		try {
			dbHandler = DatabaseHelper.getInstance(context.getApplicationContext());
			UploadDAO dao = new UploadDAO(dbHandler.getWritableDatabase());

			dao.updateAlbumDetail(albumId, uploadId, uploadStatus);
		} catch (Exception e) {
			throw new DAOException(e);
		} finally {
			if (dbHandler != null) {
				dbHandler.close();
			}
		}
	}

	public static void updateUploadAlbumDetail(final Context context, final int albumId, final String uploadId,
			UploadStatus uploadStatus, final int photoId) throws DAOException {
		DatabaseHelper dbHandler = null;
		try {
			dbHandler = DatabaseHelper.getInstance(context.getApplicationContext());
			UploadDAO dao = new UploadDAO(dbHandler.getWritableDatabase());

			// Same as the overload above, with photoId passed through to the DAO as well.
			dao.updateAlbumDetail(albumId, uploadId, uploadStatus, photoId);
		} catch (Exception e) {
			throw new DAOException(e);
		} finally {
			if (dbHandler != null) {
				dbHandler.close();
			}
		}
	}

	// ]]========================================================================

}
