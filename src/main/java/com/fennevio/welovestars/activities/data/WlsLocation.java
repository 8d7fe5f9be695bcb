/*
 * Holds an Android Location and a date, and converts the location's latitude, longitude and
 * accuracy to XML, to ContentValues, and from a cursor. The date is neither written nor read by
 * these methods.
 */
package com.fennevio.welovestars.activities.data;

import android.content.ContentValues;
import android.database.Cursor;
import android.location.Location;

import java.io.IOException;
import java.util.Date;

import org.xmlpull.v1.XmlSerializer;

public class WlsLocation implements WlsData {
    
    public Location value;
    public Date date;
    
    private static final String XML_LOCATION = "wlsLocation";
    private static final String XML_LATITUDE = "wlsLatitude";
    private static final String XML_LONGITUDE = "wlsLongitude";
    private static final String XML_LOCATION_ACCURACY = "wlsLocationAccuracy";
    
    @Override
    public void writeXML(XmlSerializer serializer) throws IOException {
        // With no location, fixed fallback values are written for all three fields, so the XML
        // element always has the same structure.
        double latitude = value != null ? value.getLatitude() : -99.9;
        double longitude = value != null ? value.getLongitude() : -99.9;
        double accuracy = value != null ? value.getAccuracy() : -1;
        serializer.startTag("", XML_LOCATION);
        serializer.startTag("", XML_LATITUDE);
        serializer.text(String.valueOf(latitude));
        serializer.endTag("", XML_LATITUDE);
        serializer.startTag("", XML_LONGITUDE);
        serializer.text(String.valueOf(longitude));
        serializer.endTag("", XML_LONGITUDE);
        serializer.startTag("", XML_LOCATION_ACCURACY);
        serializer.text(String.valueOf(accuracy));
        serializer.endTag("", XML_LOCATION_ACCURACY);
        serializer.endTag("", XML_LOCATION);
    }
    
    @Override
    public void writeDatabase(ContentValues values) {
    	// With no location, nothing is added, so the latitude, longitude and accuracy columns are
    	// left out of the values entirely.
    	if (value != null) {
          	values.put("latitude", value.getLatitude());
          	values.put("longitude", value.getLongitude());
          	values.put("accuracy", value.getAccuracy());
    	}
    }

	@Override
	public void readDatabase(Cursor cursor) {
		int columnIndexLatitude = cursor.getColumnIndex("latitude");
		int columnIndexLongitude = cursor.getColumnIndex("longitude");
		int columnIndexAccuracy = cursor.getColumnIndex("accuracy");
		
		// A location is built only when both latitude and longitude are non-null. Otherwise value
		// is left unchanged. Accuracy is optional and is set only when present.
		if (!cursor.isNull(columnIndexLatitude) && !cursor.isNull(columnIndexLongitude)) {
			value = new Location(""); 
			value.setLatitude(cursor.getDouble(columnIndexLatitude));
			value.setLongitude(cursor.getDouble(columnIndexLongitude));
			if (!cursor.isNull(columnIndexAccuracy)) {
				value.setAccuracy(cursor.getFloat(columnIndexAccuracy));
			}
		}
	}
}
