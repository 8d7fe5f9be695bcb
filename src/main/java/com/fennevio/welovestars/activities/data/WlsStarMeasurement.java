/*
 * Records one attempt to find a star within a session: which star, its catalogue position and
 * magnitude, whether and why it was or wasn't seen, when and where, the weather, the app mode and
 * the magnetometer readings. writeXML wraps all of this in one wlsStar element. writeDatabase and
 * readDatabase store only part of it in a "star" row linked by sessionId and sequence. nightMode,
 * the magnetic field components and the accuracy go only to XML, so they keep their default values
 * after readDatabase. rightAscension, declination and starName go only to the database.
 */
package com.fennevio.welovestars.activities.data;

import android.content.ContentValues;
import android.database.Cursor;

import com.fennevio.welovestars.WlsApplicationConstants;
import com.fennevio.welovestars.util.MiscUtil;

import de.zendemex.wls.starselect.VisibilityType;

import java.io.IOException;
import java.util.Date;
import java.util.EnumSet;

import org.xmlpull.v1.XmlSerializer;

public class WlsStarMeasurement extends WlsBaseData
{
    private static final String XML_STAR = "wlsStar";

    private static final String XML_MEASURE_DATE = "wlsDate";
    private static final String XML_MEASURE_UTC = "wlsUtc";
    private static final String XML_MEASURE_LOCAL = "wlsLocal";

    private static final String XML_NUMBER = "wlsSequenceNumber";
    private static final String XML_STAR_ID = "wlsId";
    private static final String XML_MAGNETIC_FIELD = "wlsMagneticField";
    private static final String XML_MAGNETIC_FIELD_X = "wlsMagneticFieldX";
    private static final String XML_MAGNETIC_FIELD_Y = "wlsMagneticFieldY";
    private static final String XML_MAGNETIC_FIELD_Z = "wlsMagneticFieldZ";
    private static final String XML_MAGNETIC_FIELD_ACCURACY = "wlsMagneticFieldAccuracy";
    private static final String XML_MAGNITUDE = "wlsMagnitude";
    private static final String XML_FOUND = "wlsFound";
    private static final String XML_REASON = "wlsReason";
    private static final String XML_APPMODE = "wlsAppMode";
    private static final String XML_WEATHER = "wlsWeatherCondition";

    /**
     * The accuracy number is what reaches the XML, so HIGH is written as "2" and UNCALIBRATED as
     * "-1".
     */
    public enum MagnetometerAccuracy
    {
        UNCALIBRATED(-1),
        LOW(0),
        MEDIUM(1),
        HIGH(2);

        public final int accuracy;

        MagnetometerAccuracy(int accuracy)
        {
            this.accuracy = accuracy;
        }
    }

    // measurements
    public Date date;
    public WlsLocation location = new WlsLocation();
    public EnumSet<WlsApplicationConstants.WeatherCondition> weatherCondition;

    public boolean nightMode;
    public MagnetometerAccuracy accuracyMagnetometer;
    public float magneticFieldX;
    public float magneticFieldY;
    public float magneticFieldZ;

    // star
    public long sessionId;
    public int sequenceNumber;
    public float rightAscension;
    public float declination;
    public int starId;
    public String starName;
    public float magnitude;
    public VisibilityType starVisibility;

    @Override
    public void writeXML(XmlSerializer serializer) throws IOException
    {
        serializer.startTag("", XML_STAR);

        // measurement sequence_number
        serializer.startTag("", XML_NUMBER);
        serializer.text(String.valueOf(sequenceNumber));
        serializer.endTag("", XML_NUMBER);

        // star
        serializer.startTag("", XML_STAR_ID);
        serializer.text(String.valueOf(starId));
        serializer.endTag("", XML_STAR_ID);
        serializer.startTag("", XML_MAGNITUDE);
        serializer.text(String.valueOf(magnitude));
        serializer.endTag("", XML_MAGNITUDE);
        serializer.startTag("", XML_FOUND);

        // starVisibility must be set before writing. visible() decides the wlsFound text.
        if (starVisibility.visible())
            serializer.text("true");
        else
            serializer.text("false");

        serializer.endTag("", XML_FOUND);

        // reason if not found
        serializer.startTag("", XML_REASON);
        // wlsReason is written even when the star was found, holding that visibility's xmlName.
        serializer.text(starVisibility.xmlName);
        serializer.endTag("", XML_REASON);

        // measurement time
        serializer.startTag("", XML_MEASURE_DATE);
        serializer.startTag("", XML_MEASURE_UTC);
        serializer.text(MiscUtil.getXmlGmtTime(date));
        serializer.endTag("", XML_MEASURE_UTC);
        serializer.startTag("", XML_MEASURE_LOCAL);
        serializer.text(MiscUtil.getXmlLocalTime(date));
        serializer.endTag("", XML_MEASURE_LOCAL);
        serializer.endTag("", XML_MEASURE_DATE);

        // measurement position
        location.writeXML(serializer);

        // weather conditions
        if (!weatherCondition.isEmpty())
        {
            for (WlsApplicationConstants.WeatherCondition condition : weatherCondition)
            {
                serializer.startTag("", XML_WEATHER);
                    serializer.text(condition.xmlName());
                serializer.endTag("", XML_WEATHER);
            }
        }

        // mode during measurement
        serializer.startTag("", XML_APPMODE);
        // The boolean mode is written as the text "night" or "day".
        if (nightMode)
            serializer.text("night");
        else
            serializer.text("day");
        serializer.endTag("", XML_APPMODE);

        // sensor data
        serializer.startTag("", XML_MAGNETIC_FIELD);

        serializer.startTag("", XML_MAGNETIC_FIELD_X);
        serializer.text(String.valueOf(magneticFieldX));
        serializer.endTag("", XML_MAGNETIC_FIELD_X);
        serializer.startTag("", XML_MAGNETIC_FIELD_Y);
        serializer.text(String.valueOf(magneticFieldY));
        serializer.endTag("", XML_MAGNETIC_FIELD_Y);
        serializer.startTag("", XML_MAGNETIC_FIELD_Z);
        serializer.text(String.valueOf(magneticFieldZ));
        serializer.endTag("", XML_MAGNETIC_FIELD_Z);

        // The X, Y and Z components are always written, and are 0.0 if never set. The accuracy tag
        // is left out entirely when no accuracy was recorded.
        if (accuracyMagnetometer != null)
        {
            serializer.startTag("", XML_MAGNETIC_FIELD_ACCURACY);
            serializer.text(String.valueOf(accuracyMagnetometer.accuracy));
            serializer.endTag("", XML_MAGNETIC_FIELD_ACCURACY);
        }

        // Closes wlsMagneticField and then the outer wlsStar, matching the two opening tags in
        // reverse order.
        serializer.endTag("", XML_MAGNETIC_FIELD);
        serializer.endTag("", XML_STAR);
    }

    @Override
    public void writeDatabase(ContentValues values)
    {
        values.put("sessionId", sessionId);
        values.put("sequence", sequenceNumber);
        values.put("starId", starId);
        values.put("starName", starName);
        values.put("magnitude", magnitude);
        values.put("rightAscension", rightAscension);
        values.put("declination", declination);
        values.put("weatherCondition", WlsApplicationConstants.WeatherCondition.serialize(weatherCondition));
        // readDatabase parses this text with VisibilityType.valueOf, so the stored string must be
        // one that valueOf accepts.
        values.put("starVisibility", starVisibility.toString());
        // date must be set before this call, because getTime is called on it.
        values.put("date", date.getTime());

        location.writeDatabase(values);
    }

    public void readDatabase(Cursor c)
    {
        sessionId = c.getLong(c.getColumnIndex("sessionId"));
        sequenceNumber = c.getInt(c.getColumnIndex("sequence"));
        starId = c.getInt(c.getColumnIndex("starId"));
        starName = c.getString(c.getColumnIndex("starName"));
        magnitude = c.getFloat(c.getColumnIndex("magnitude"));
        rightAscension = c.getFloat(c.getColumnIndex("rightAscension"));
        declination = c.getFloat(c.getColumnIndex("declination"));
        weatherCondition = WlsApplicationConstants.WeatherCondition.deserialize(c.getString(c.getColumnIndex("weatherCondition")));
        // A string that VisibilityType.valueOf does not accept makes this call fail, so the whole
        // row is not restored.
        starVisibility = VisibilityType.valueOf(c.getString(c.getColumnIndex("starVisibility")));
        date = new Date(c.getLong(c.getColumnIndex("date")));

        location.readDatabase(c);
    }

    @Override
    public String getDatabaseTable()
    {
        return "star";
    }

    /**
     * starVisibility must be non-null, because its xmlName is read here; it is labelled
     * notFoundReason even for stars that were found.
     */
    public String toString()
    {
        return "sessionId=" + sessionId + ", sequenceNumber=" + sequenceNumber + ", starId=" + starId + ", notFoundReason=" + starVisibility.xmlName + ", date=" + date;
    }
}
