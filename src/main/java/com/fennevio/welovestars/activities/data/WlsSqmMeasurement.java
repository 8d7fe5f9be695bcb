/*
 * Holds one SQM reading with its time, location, weather conditions and value. It writes them to
 * XML and to one "sqm" row, and reads them back from it. utc starts null and must be set before
 * writeXML or writeDatabase, since both dereference it.
 */
package com.fennevio.welovestars.activities.data;

import android.content.ContentValues;
import android.database.Cursor;

import com.fennevio.welovestars.WlsApplicationConstants;
import com.fennevio.welovestars.util.MiscUtil;

import java.io.IOException;
import java.util.Date;
import java.util.EnumSet;

import org.xmlpull.v1.XmlSerializer;

public class WlsSqmMeasurement extends WlsTransmittableData
{
    public Date utc;
    public WlsLocation location = new WlsLocation();

    public EnumSet<WlsApplicationConstants.WeatherCondition> weatherCondition;
    public float sqmValue;

    private static final String XML_SQM = "wlsSqm";
    private static final String XML_SQM_VALUE = "wlsValue";

    private static final String XML_SQM_DATE = "wlsDate";
    private static final String XML_SQM_UTC = "wlsUtc";
    private static final String XML_SQM_LOCAL = "wlsLocal";
    private static final String XML_WEATHER_CONDITION = "wlsWeatherCondition";

    @Override
    public void writeXML(XmlSerializer serializer) throws IOException
    {
        // position of the SQM measurement
        location.writeXML(serializer);

        // weather conditions
        if (weatherCondition != null)
        {
            // Unlike the session and star classes, a null weatherCondition is tolerated here and
            // simply produces no weather tags.
            for (WlsApplicationConstants.WeatherCondition condition : weatherCondition)
            {
                serializer.startTag("", XML_WEATHER_CONDITION);
                    serializer.text(condition.xmlName());
                serializer.endTag("", XML_WEATHER_CONDITION);
            }
        }

        // result
        serializer.startTag("", XML_SQM);
        // wlsValue and the wlsDate block are both nested inside the wlsSqm element, which stays
        // open until the final endTag. Every start must keep its matching end in this order, or
        // the XML nests wrongly.
        serializer.startTag("", XML_SQM_VALUE);
        // The value is written unrounded, unlike nelm in the session XML.
        serializer.text(String.valueOf(sqmValue));
        serializer.endTag("", XML_SQM_VALUE);

        // time
        serializer.startTag("", XML_SQM_DATE);
        serializer.startTag("", XML_SQM_UTC);
        // The same instant is written twice, once formatted as GMT and once as local time.
        serializer.text(MiscUtil.getXmlGmtTime(utc));
        serializer.endTag("", XML_SQM_UTC);
        serializer.startTag("", XML_SQM_LOCAL);
        serializer.text(MiscUtil.getXmlLocalTime(utc));
        serializer.endTag("", XML_SQM_LOCAL);
        serializer.endTag("", XML_SQM_DATE);
        serializer.endTag("", XML_SQM);
    }

    @Override
    public void writeDatabase(ContentValues values)
    {
        super.writeDatabase(values);

        values.put("sqmValue", sqmValue);
        values.put("date", utc.getTime());
        values.put("weatherCondition", WlsApplicationConstants.WeatherCondition.serialize(weatherCondition));

        location.writeDatabase(values);
    }

    @Override
    public void readDatabase(Cursor c)
    {
        super.readDatabase(c);

        // Restores the columns written by writeDatabase; the key names must match them exactly.
        utc = new Date(c.getLong(c.getColumnIndex("date")));
        weatherCondition = WlsApplicationConstants.WeatherCondition.deserialize(c.getString(c.getColumnIndex("weatherCondition")));
        sqmValue = c.getFloat(c.getColumnIndex("sqmValue"));

        location.readDatabase(c);
    }

    @Override
    public String getDatabaseTable()
    {
        return "sqm";
    }

    @Override
    public String getFilePrefix()
    {
        return "wls_sqm_post_";
    }
}
