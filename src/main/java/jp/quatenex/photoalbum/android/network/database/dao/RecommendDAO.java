/*
 * Reads and writes the Tbl_Recommend_Info table on an SQLiteDatabase supplied by its caller, which
 * owns opening, transactions and closing. The constructor is protected, so it is reachable from
 * this package, where NpaDAO builds it. updateRecommends handles each entry through hasRecommend,
 * deleteRecommend and insert in turn. queryRecommendList maps rows to Recommend objects through
 * getRecommendDataFromCursor.
 */
package jp.quatenex.photoalbum.android.network.database.dao;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.Iterator;

import jp.quatenex.photoalbum.android.common.log.Logger;
import jp.quatenex.photoalbum.android.network.model.Recommend;

public class RecommendDAO {

	private final static String TAG = RecommendDAO.class.getSimpleName();

	private final SQLiteDatabase mDatabase;

	protected RecommendDAO(SQLiteDatabase database) {
		mDatabase = database;
	}

	protected long getMaxRecommendSeq() {

		// MAX over an empty table still yields one row whose value is NULL, so the result is
		// filtered below.
		String queryRecommendSeq = "select MAX(userRecommendSeq) from Tbl_Recommend_Info";
		Logger.d(TAG, "getMaxRecommendSeq :" + queryRecommendSeq);

		Cursor cursor = mDatabase.rawQuery(queryRecommendSeq, null);

		long mxSeq = 0;

		if (cursor.moveToFirst()) {
			mxSeq = cursor.getLong(0);

			// Only a positive maximum is returned; zero, a negative value or whatever is read for
			// NULL all fall through to 0.
			if (mxSeq > 0) {
				cursor.close();
				return mxSeq;
			}
		}

		cursor.close();
		return 0;
	}

	protected void updateRecommends(ArrayList<Recommend> recommends) throws SQLException {
		Iterator<Recommend> iterator = recommends.iterator();

		while (iterator.hasNext()) {
			Recommend recommend = iterator.next();

			// an existing entry is replaced; a delete flag other than 0 only removes it
			if (hasRecommend(recommend.getUserHash())) {
				deleteRecommend(recommend.getUserHash());
			}

			// With two entries for the same hash in one list, both with flag 0, only the second
			// remains: its pass finds the first row and deletes it before inserting.
			if (recommend.getDeleteFlag() == 0) {
				insert(recommend);
			}
		}

	}

	protected void updateRecommendImagePath(String recommendUserHash, final String updatedImagePath) {
		String sqlAlbumQuery = "UPDATE Tbl_Recommend_Info SET imagePath = ?  WHERE userHash = ? ";
		Object[] bindArgsAlbum = new Object[] { updatedImagePath, recommendUserHash };
		mDatabase.execSQL(sqlAlbumQuery, bindArgsAlbum);
	}

	protected ArrayList<Recommend> queryRecommendList(String[] projection) throws SQLException {
		// A null projection returns every column; rows come with the highest userRecommendSeq
		// first.
		Cursor cursor = mDatabase.query("Tbl_Recommend_Info", projection, null, null, null, null, "userRecommendSeq DESC ");

		ArrayList<Recommend> recommends = new ArrayList<Recommend>();

		try {
			if (cursor.moveToFirst()) {
				do {
					Recommend recommend = getRecommendDataFromCursor(cursor);
					recommends.add(recommend);
				} while (cursor.moveToNext());
			}

		} catch (SQLException e) {
			throw e;
		} finally {
			// The cursor is closed on every path, so the returned list holds only plain objects.
			cursor.close();
		}
		return recommends;
	}

	private Recommend getRecommendDataFromCursor(Cursor cursor) {
		Recommend recommend = new Recommend();
		int colIndex = 0;

		// A column left out of the projection gives index -1, and that field of the Recommend
		// stays unset.
		colIndex = cursor.getColumnIndex("userHash");
		if (colIndex >= 0) {
			recommend.setUserHash(cursor.getString(colIndex));
		}
		colIndex = cursor.getColumnIndex("userNick");
		if (colIndex >= 0) {
			recommend.setUserNick(cursor.getString(colIndex));
		}
		colIndex = cursor.getColumnIndex("relationType");
		if (colIndex >= 0) {
			// relationType and userRecommendSeq are read as text and parsed, so the stored text
			// must be a decimal number, for example "12" becomes 12.
			recommend.setRelationType(Integer.valueOf(cursor.getString(colIndex)));
		}
		colIndex = cursor.getColumnIndex("imagePath");
		if (colIndex >= 0) {
			recommend.setImagePath(cursor.getString(colIndex));
		}

		colIndex = cursor.getColumnIndex("userRecommendSeq");
		if (colIndex >= 0) {
			recommend.setUserRecommendSeq(Long.valueOf(cursor.getString(colIndex)));
		}
		return recommend;
	}

	public void deleteRecommend(String userHash) throws SQLException {

		int result = mDatabase.delete("Tbl_Recommend_Info", " userHash = ?", new String[] { userHash });
		// A delete that matches no rows only logs; callers get no error for an unknown hash.
		if (result <= 0) {
			Logger.d(TAG, "there no user for delete..");
		}

	}

	public void deleteRecommend(ArrayList<String> userHashs) throws SQLException {

		Iterator<String> iter = userHashs.iterator();
		while (iter.hasNext()) {
			String userHash = iter.next();

			// Affected row counts are ignored here, and an empty list deletes nothing.
			mDatabase.delete("Tbl_Recommend_Info", " userHash = ?", new String[] { userHash });
		}

	}

	private boolean hasRecommend(String userHash) {
		boolean ret = false;

		String queryInfoDetail = "select * from Tbl_Recommend_Info where userHash= ?";
		String[] bindArgsInfo = new String[] { userHash };
		Cursor cursor = mDatabase.rawQuery(queryInfoDetail, bindArgsInfo);
		// Any matching row makes the result true, whether one or several rows share the hash.
		if (cursor.getCount() > 0) {
			cursor.close();
			ret = true;
		} else
			cursor.close();
		return ret;
	}

	private void insert(Recommend recommend) {
		ContentValues recommendValues = new ContentValues();
		recommendValues.put("userHash", recommend.getUserHash());
		recommendValues.put("userNick", recommend.getUserNick());
		recommendValues.put("imagePath", recommend.getImagePath());
		recommendValues.put("relationType", recommend.getRelationType());
		recommendValues.put("userRecommendSeq", recommend.getUserRecommendSeq());

		// insert returns -1 on failure, which is turned into an SQLException with no message.
		if (mDatabase.insert("Tbl_Recommend_Info", null, recommendValues) < 0) {
			throw new SQLException();
		}

	}

}
