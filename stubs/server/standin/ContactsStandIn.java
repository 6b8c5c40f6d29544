/*
 * Stand-in for the device's contacts provider (outside code: the platform's contacts app), registered for the
 * contacts authority by a test (Robolectric.setupContentProvider). It answers queries of the e-mail data rows
 * with the rows the test puts in.
 */
package standin;

import java.util.ArrayList;
import java.util.List;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.ContactsContract.CommonDataKinds.Email;

public class ContactsStandIn extends ContentProvider {

	private static final String[] COLUMNS = { Email.CONTACT_ID, Email.DISPLAY_NAME, Email.DATA, Email.IN_VISIBLE_GROUP };

	private final List<Object[]> rows = new ArrayList<Object[]>();

	/** Adds one e-mail address of a contact; a contact with several addresses has one row for each. */
	public synchronized void addEmail(long contactId, String displayName, String address, boolean inVisibleGroup) {
		rows.add(new Object[] { contactId, displayName, address, inVisibleGroup ? 1 : 0 });
	}

	@Override
	public boolean onCreate() {
		return true;
	}

	@Override
	public synchronized Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs,
			String sortOrder) {
		MatrixCursor cursor = new MatrixCursor(COLUMNS);
		if (uri.equals(Email.CONTENT_URI)) {
			for (Object[] row : rows) {
				cursor.addRow(row);
			}
		}
		return cursor;
	}

	@Override
	public String getType(Uri uri) {
		return Email.CONTENT_TYPE;
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		throw new UnsupportedOperationException();
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		throw new UnsupportedOperationException();
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
		throw new UnsupportedOperationException();
	}
}
