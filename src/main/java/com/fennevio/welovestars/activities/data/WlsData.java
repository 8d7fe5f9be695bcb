package com.fennevio.welovestars.activities.data;

import android.content.ContentValues;
import android.database.Cursor;

import java.io.IOException;

import org.xmlpull.v1.XmlSerializer;

/**
 * All classes that contain data, that needs to be stored persistently, should implement this interface. 
 *
 */
public interface WlsData {
    
    /**
     * A persistable class writes itself as XML and as a ContentValues row, and restores itself
     * from a cursor row.
     */
    public void writeXML(XmlSerializer serializer) throws IOException;
    
    public void writeDatabase(ContentValues values);
    
    public void readDatabase(Cursor cursor);
}
