package com.fennevio.welovestars.activities.data;

import android.content.ContentValues;
import android.database.Cursor;

import java.util.UUID;

/**
 * Base of all stored data: each item carries a random UUID, kept in the uuid column.
 */
public abstract class WlsBaseData implements WlsData {

	private String uuid = UUID.randomUUID().toString();

	public String getUuid() {
		return uuid;
	}

	public abstract String getDatabaseTable();

	@Override
	public void writeDatabase(ContentValues values) {
		values.put("uuid", uuid);
	}

	@Override
	public void readDatabase(Cursor cursor) {
		uuid = cursor.getString(cursor.getColumnIndex("uuid"));
	}
}
