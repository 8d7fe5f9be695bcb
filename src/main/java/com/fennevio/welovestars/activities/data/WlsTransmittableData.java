/*
 * Adds a transmission status to stored records. The status starts as IDLE, can be set directly,
 * and is rebuilt from the "complete" and "transmitted" columns on readDatabase. Subclasses supply
 * a file prefix.
 */
package com.fennevio.welovestars.activities.data;

import android.content.ContentValues;
import android.database.Cursor;

public abstract class WlsTransmittableData extends WlsBaseData
{
    public enum TransmissionStatus { IDLE, QUEUED, SENT };

    private TransmissionStatus status = TransmissionStatus.IDLE;

    public abstract String getFilePrefix();

    public TransmissionStatus getStatus()
    {
        return status;
    }

    public void setStatus(TransmissionStatus status)
    {
        this.status = status;
    }

    public void writeDatabase(ContentValues values)
    {
        super.writeDatabase(values);
    }

    public void readDatabase(Cursor c)
    {
        super.readDatabase(c);

        int complete = c.getInt(c.getColumnIndex("complete"));
        int transmitted = c.getInt(c.getColumnIndex("transmitted"));

        // "transmitted" takes precedence over "complete": 1 and 0 give SENT, and so do 1 and 1; 0
        // and 1 give QUEUED; any other pair gives IDLE.
        if (transmitted == 1)
            status = TransmissionStatus.SENT;
        else if (complete == 1)
            status = TransmissionStatus.QUEUED;
        else
            status = TransmissionStatus.IDLE;
    }
}
