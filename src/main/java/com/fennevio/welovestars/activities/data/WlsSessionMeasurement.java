/*
 * Holds one observing session: its time, location, weather, nelm value with uncertainty, the star
 * measurements taken during it, and a set of volatile fields that track sensor readings and the
 * user's choices to continue despite warnings. writeXML emits the location, one tag per weather
 * condition, the nelm pair rounded to two decimals, and then each star's own XML in list order.
 * writeDatabase and readDatabase map the scalar fields to one "session" row and hand the location
 * columns to WlsLocation, while the star list is not touched by either. Stars can be appended
 * through addStar only while the transmission status is IDLE.
 */
package com.fennevio.welovestars.activities.data;

import android.content.ContentValues;
import android.database.Cursor;

import com.fennevio.welovestars.WlsApplicationConstants;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.EnumSet;
import java.util.List;

import org.xmlpull.v1.XmlSerializer;

public class WlsSessionMeasurement extends WlsTransmittableData
{
    private static final String XML_NELM = "wlsNelm";
    private static final String XML_NELM_UNCERTAINTY = "wlsNelmUncertainty";
    private static final String XML_WEATHER = "wlsWeatherCondition";

    public long sessionId;
    public Date utc = new Date();
    public WlsLocation location = new WlsLocation();

    public EnumSet<WlsApplicationConstants.WeatherCondition> weatherCondition;
    public float nelm;
    public float nelmUncertainty;

    /**
     * These fields are volatile so a write on one thread is seen by reads on another; none of them
     * is written to XML or to the database.
     */
    public volatile long stateLastActivity = 0L;
    public volatile float stateMaxMagneticField = -1;
    public volatile float stateMagneticFieldX = -1;
    public volatile float stateMagneticFieldY = -1;
    public volatile float stateMagneticFieldZ = -1;
    public volatile WlsStarMeasurement.MagnetometerAccuracy stateMagneticAccuracy;
    public volatile boolean stateCalibrated = false;
    public volatile boolean stateContinueWithoutLocation = false;
    public volatile boolean stateContinueWithStrongMagneticField = false;
    public volatile boolean stateContinueWithIncorrectSystemTime = false;
    public volatile boolean stateContinueWithUncalibratedCompass = false;
    public volatile boolean stateContinueWithTooBrightEnvironment = false;

    /**
     * getStars hands out this same list object, so stars added through it also appear in writeXML.
     */
    List<WlsStarMeasurement> stars = new ArrayList<WlsStarMeasurement>();

    public void addStar(WlsStarMeasurement star)
    {
        // Once the status is QUEUED or SENT the star is silently dropped, with no exception and no
        // return value to signal it.
        if (getStatus() == TransmissionStatus.IDLE)
            stars.add(star);
    }

    public List<WlsStarMeasurement> getStars()
    {
        return stars;
    }

    @Override
    public void writeXML(XmlSerializer serializer) throws IOException
    {
        // Math.round(float) returns an int, so the value is scaled, rounded and scaled back: 5.678
        // becomes 567.8, then 568, then 5.68. Only the XML is rounded; writeDatabase stores the
        // unrounded fields.
        float nelm = Math.round(this.nelm * 100) / 100f;
        float nelmUncertainty = Math.round(this.nelmUncertainty * 100) / 100f;

        location.writeXML(serializer);

        // weatherCondition must be non-null here, because isEmpty is called on it. The EnumSet
        // iterates in enum declaration order, giving one wlsWeatherCondition tag per condition.
        if (!weatherCondition.isEmpty())
        {
            for (WlsApplicationConstants.WeatherCondition condition : weatherCondition)
            {
                serializer.startTag("", XML_WEATHER);
                serializer.text(condition.xmlName());
                serializer.endTag("", XML_WEATHER);
            }
        }

        serializer.startTag("", XML_NELM);
            serializer.text(String.valueOf(nelm));
        serializer.endTag("", XML_NELM);

        serializer.startTag("", XML_NELM_UNCERTAINTY);
            serializer.text(String.valueOf(nelmUncertainty));
        serializer.endTag("", XML_NELM_UNCERTAINTY);

        for (WlsStarMeasurement measurement : getStars())
            measurement.writeXML(serializer);
    }

    @Override
    public void writeDatabase(ContentValues values)
    {
        // The base class writes its own columns first, and the session columns are then added to
        // the same ContentValues.
        super.writeDatabase(values);

        values.put("sessionId", sessionId);
        values.put("date", utc.getTime());
        values.put("weatherCondition", WlsApplicationConstants.WeatherCondition.serialize(weatherCondition));
        values.put("nelm", nelm);
        values.put("nelmUncertainty", nelmUncertainty);

        location.writeDatabase(values);
    }

    @Override
    public void readDatabase(Cursor c)
    {
        super.readDatabase(c);

        // Each column name read here must match the key used in writeDatabase; otherwise
        // getColumnIndex returns -1 and the getter fails.
        sessionId = c.getLong(c.getColumnIndex("sessionId"));
        utc = new Date(c.getLong(c.getColumnIndex("date")));
        weatherCondition = WlsApplicationConstants.WeatherCondition.deserialize(c.getString(c.getColumnIndex("weatherCondition")));
        nelm = c.getFloat(c.getColumnIndex("nelm"));
        nelmUncertainty = c.getFloat(c.getColumnIndex("nelmUncertainty"));

        location.readDatabase(c);
    }

    @Override
    public String getDatabaseTable()
    {
        return "session";
    }

    @Override
    public String getFilePrefix()
    {
        return "wls_results_post_";
    }
}
