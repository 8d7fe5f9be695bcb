/*
 * Stand-in for the SQLiteContentProviderImpl of the novoda "sqlite-provider" library, which is not
 * served. A ContentProvider over one SQLite database: the table is the Uri's first path segment, and
 * the database is created and upgraded from the scripts assets/migrations/<version>_<name>.sql
 * (statements separated by ';'); its version is the highest script number. Only what the app calls.
 */
package novoda.lib.sqliteprovider.provider;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.TreeMap;

public class SQLiteContentProviderImpl extends ContentProvider {

	private static final String MIGRATIONS = "migrations";

	private SQLiteOpenHelper helper;

	@Override
	public boolean onCreate() {
		final Context context = getContext();
		final TreeMap<Integer, String> scripts = readMigrations(context);
		final int version = scripts.isEmpty() ? 1 : scripts.lastKey();
		helper = new SQLiteOpenHelper(context, context.getPackageName() + ".db", null, version) {
			@Override
			public void onCreate(SQLiteDatabase db) {
				migrate(db, scripts, 0);
			}

			@Override
			public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
				migrate(db, scripts, oldVersion);
			}
		};
		return true;
	}

	private static TreeMap<Integer, String> readMigrations(Context context) {
		TreeMap<Integer, String> scripts = new TreeMap<Integer, String>();
		try {
			String[] names = context.getAssets().list(MIGRATIONS);
			if (names != null) {
				for (String name : names) {
					int sep = name.indexOf('_');
					if (sep > 0 && name.endsWith(".sql")) {
						scripts.put(Integer.parseInt(name.substring(0, sep)), read(context, MIGRATIONS + "/" + name));
					}
				}
			}
		} catch (IOException e) {
			throw new IllegalStateException("Cannot read the database migrations", e);
		}
		return scripts;
	}

	private static String read(Context context, String asset) throws IOException {
		InputStream in = context.getAssets().open(asset);
		try {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buffer = new byte[4096];
			int n;
			while ((n = in.read(buffer)) > 0) {
				out.write(buffer, 0, n);
			}
			return new String(out.toByteArray(), StandardCharsets.UTF_8);
		} finally {
			in.close();
		}
	}

	private static void migrate(SQLiteDatabase db, TreeMap<Integer, String> scripts, int fromVersion) {
		for (String script : scripts.tailMap(fromVersion, false).values()) {
			for (String statement : script.split(";")) {
				if (statement.trim().length() > 0) {
					db.execSQL(statement);
				}
			}
		}
	}

	private static String table(Uri uri) {
		return uri.getPathSegments().get(0);
	}

	private void notifyChange(Uri uri) {
		getContext().getContentResolver().notifyChange(uri, null, false);
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
		// Only the Uri's first path segment picks the table, so a trailing row id or query
		// parameter does not narrow this query; the novoda library reads a trailing id segment as
		// a selection on that row.
		Cursor c = helper.getReadableDatabase().query(table(uri), projection, selection, selectionArgs, null, null, sortOrder);
		c.setNotificationUri(getContext().getContentResolver(), uri);
		return c;
	}

	@Override
	public String getType(Uri uri) {
		return "vnd.android.cursor.dir/vnd." + uri.getAuthority() + "." + table(uri);
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		long rowId = helper.getWritableDatabase().insert(table(uri), null, values);
		if (rowId < 0) {
			return null;
		}
		notifyChange(uri);
		return ContentUris.withAppendedId(uri, rowId);
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
		int count = helper.getWritableDatabase().update(table(uri), values, selection, selectionArgs);
		notifyChange(uri);
		return count;
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		int count = helper.getWritableDatabase().delete(table(uri), selection, selectionArgs);
		notifyChange(uri);
		return count;
	}
}
