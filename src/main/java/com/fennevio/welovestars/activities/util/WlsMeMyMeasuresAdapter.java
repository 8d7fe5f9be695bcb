/*
 * Renders stored transmittable records as expandable list rows, handling session measurements with
 * their star lists and SQM readings. getView reuses a recycled row through a ViewHolder kept in
 * its tag, picks a builder by the record's runtime type, and wires the row's clickable area to
 * toggle its expandable part. Both builders write an HTML summary with bold values, the GPS
 * position and the time into the same holder views. Each builder must set every view it relies on,
 * because a row bound to one type may later be reused for the other.
 */
package com.fennevio.welovestars.activities.util;

import android.content.Context;
import android.content.res.Resources;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fennevio.welovestars.R;
import com.fennevio.welovestars.activities.data.WlsSessionMeasurement;
import com.fennevio.welovestars.activities.data.WlsSqmMeasurement;
import com.fennevio.welovestars.activities.data.WlsStarMeasurement;
import com.fennevio.welovestars.activities.data.WlsTransmittableData;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.List;

public class WlsMeMyMeasuresAdapter extends ArrayAdapter<WlsTransmittableData>
{
  private final Context context;
  private final List<WlsTransmittableData> measurements;
  private final String stringDate;
  private final String stringMeasuredStars;
  private final String stringLimitingMagnitude;
  private final String stringSqm;
  private final String stringTransmissionStatus;
  private final String stringTransmissionStatusPending;
  private final String stringTransmissionStatusSent;
  private final String stringVisible;
  private final String stringNotVisible;
  private final String stringUnnamedStar;
  
  /**
   * Static, so one medium date format and one short time format in the default locale serve every
   * adapter instance.
   */
  private static final DateFormat dateFormat = 
	  SimpleDateFormat.getDateInstance( DateFormat.MEDIUM );
  private static final DateFormat timeFormat = 
	  SimpleDateFormat.getTimeInstance( DateFormat.SHORT );

  public WlsMeMyMeasuresAdapter(Context context, List<WlsTransmittableData> measurements) {
    // The layout id given to the superclass does not drive binding, because getView is overridden
    // and inflates rows itself.
    super(context, R.layout.wls_me_my_measures_list, measurements);
    this.context = context;
    this.measurements = measurements;
    // These labels are resolved once here, so binding a row needs no resource lookups for them.
    Resources res = context.getResources();
    stringDate                         = res.getString(R.string.wls_me_my_measures_list_date);
    stringMeasuredStars                = res.getString(R.string.wls_me_my_measures_list_number_of_stars_measured);
    stringLimitingMagnitude            = res.getString(R.string.wls_me_my_measures_list_limiting_magnitude);
    stringSqm                          = res.getString(R.string.wls_me_my_sqm_transfers_sqm_value);
    stringTransmissionStatus           = res.getString(R.string.wls_me_my_measures_list_transmission_status);
    stringTransmissionStatusPending    = res.getString(R.string.wls_me_my_measures_list_transmission_status_pending);
    stringTransmissionStatusSent       = res.getString(R.string.wls_me_my_measures_list_transmission_status_sent);
    stringVisible                      = res.getString(R.string.wls_me_my_measures_list_visible);
    stringNotVisible                   = res.getString(R.string.wls_me_my_measures_list_not_visible);
    stringUnnamedStar                  = res.getString(R.string.wls_me_my_measures_list_unnamed);
  }

  @Override
  public View getView(final int position, View convertView, ViewGroup parent) 
  {
    View rowView = convertView;
    final ViewHolder holder;
    // A null convertView means there is no row to reuse: inflate one with the parent for layout
    // parameters but without attaching it, then cache its child views in a holder stored as the
    // tag.
    if (rowView == null) 
    {
      LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
      rowView = inflater.inflate(R.layout.wls_me_my_measures_list, parent, false);
      holder = new ViewHolder();
      holder.summaryView = (TextView)rowView.findViewById(R.id.wls_me_my_measures_list_summary);
      holder.starsAndVisibilityTextView = (TextView)rowView.findViewById(R.id.wls_me_my_measures_list_measured_stars_textview);
      holder.gpsPositionTextView = (TextView)rowView.findViewById(R.id.wls_me_my_measures_list_gpsposition_textview);
      holder.timeTextView = (TextView)rowView.findViewById(R.id.wls_me_my_measures_list_time_textview);
      holder.rowClickable = (LinearLayout)rowView.findViewById(R.id.wls_me_my_measures_list_clickable);
      holder.rowExpandable = (LinearLayout)rowView.findViewById(R.id.wls_me_my_measures_list_expandable);
      rowView.setTag(holder);
    } else {
      // Reused rows carry their holder in the tag, which avoids repeated findViewById calls.
      holder = (ViewHolder) rowView.getTag();
    }

    WlsTransmittableData data = measurements.get(position);
    // Only the two measurement subtypes fill the row's views; each cast follows its instanceof
    // check.
    if (data instanceof WlsSessionMeasurement){
    	buildSessionView(holder, ((WlsSessionMeasurement)data));
    } else if (data instanceof WlsSqmMeasurement){
    	buildSqmView(holder, ((WlsSqmMeasurement)data));
    }
    
    // Link mit ClickListener zum aufklappen und reduzieren
    holder.rowClickable.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View arg0) {
        // The listener is replaced on every bind and captures this row's holder, so a click
        // toggles the expandable part of the row it belongs to between hidden and shown.
        if (holder.rowExpandable.getVisibility() == View.GONE) {
          holder.rowExpandable.setVisibility(View.VISIBLE);
        } else {
          holder.rowExpandable.setVisibility(View.GONE);          
        }
      }
    });
    return rowView;
  }
  
  private void buildSqmView(ViewHolder holder, WlsSqmMeasurement sqm){
	  // The summary is built as HTML so that Html.fromHtml renders each value in bold, giving
	  // comma-separated label and bold value pairs.
	  StringBuilder summary = new StringBuilder();
	  
	  summary.append(stringDate )
	  .append(" <b>").append(dateFormat.format( sqm.utc.getTime() )).append("</b>")
	  .append(", ");
	  summary.append(stringSqm )
	  .append(" <b>").append(sqm.sqmValue).append("</b>")
	  .append(", ");
	  // Any status other than SENT is shown as pending.
	  summary.append(stringTransmissionStatus).append(" <b>").append(sqm.getStatus() == WlsTransmittableData.TransmissionStatus.SENT ?
			  stringTransmissionStatusSent :
			  stringTransmissionStatusPending).append("</b>");
	  
	  holder.summaryView.setText(Html.fromHtml(summary.toString()));

	  // hide the star table
	  holder.starsAndVisibilityTextView.setVisibility(View.GONE);
	  // SQM rows have no star list, so the star text view is hidden just above; this has to happen
	  // on every bind because a session row sets it visible. The position is shown as
	  // latitude;longitude, or as -- when there is no location or it holds no value.
	  if (sqm.location != null && sqm.location.value != null) {
		  holder.gpsPositionTextView.setText(
				  sqm.location.value.getLatitude() + ";" + sqm.location.value.getLongitude());
	  } else {
		  holder.gpsPositionTextView.setText("--");
	  }

	  // The time shown comes from the same utc value as the date in the summary.
	  holder.timeTextView.setText(timeFormat.format( sqm.utc.getTime() ));
  }
  
  private void buildSessionView(ViewHolder holder, WlsSessionMeasurement session){
	  final List<WlsStarMeasurement> stars = session.getStars();
	  
	  StringBuilder summary = new StringBuilder();
	  
	  summary.append(stringDate )
	  .append(" <b>").append(dateFormat.format( session.utc.getTime() )).append("</b>")
	  .append(", ");
	  summary.append(stringMeasuredStars )
	  .append(" <b>").append(stars.size()).append("</b>")
	  .append(", ");
	  // A limiting magnitude above 5 is shown as >5; otherwise it is rounded to one decimal, and
	  // the uncertainty always is, e.g. 4.36 gives round(43.6) = 44, then 4.4. The numeric entity
	  // renders as a plus-minus sign after Html.fromHtml.
	  summary.append(stringLimitingMagnitude)
	  .append(" <b>")
	  .append(session.nelm > 5 ? ">5" : Math.round(session.nelm*10.0)/10.0)
	  .append(" &#177;")
	  .append(Math.round(session.nelmUncertainty*10.0)/10.0)
	  .append("</b>")
	  .append(", ");
	  summary.append(stringTransmissionStatus).append(" <b>").append(session.getStatus() == WlsTransmittableData.TransmissionStatus.SENT ?
			  stringTransmissionStatusSent :
			  stringTransmissionStatusPending).append("</b>");
	  
	  holder.summaryView.setText(Html.fromHtml(summary.toString()));
	  
	  // The star details are plain text rather than HTML, so newlines and tabs lay them out.
	  StringBuilder starsVisibleStringBuilder = new StringBuilder();
	  
	  final Resources res = context.getResources();
      
	  for (WlsStarMeasurement star : stars){
		  starsVisibleStringBuilder.append("\n");// new line
		  // An empty name or the literal none gets the unnamed label.
		  if (TextUtils.isEmpty(star.starName) || TextUtils.equals(star.starName, "none")){
	        	starsVisibleStringBuilder.append(stringUnnamedStar);
	      } else {
	        	starsVisibleStringBuilder.append(star.starName);
	      }
		  starsVisibleStringBuilder.append(" (");
	      // Each star becomes a block: a leading newline, name and id, a tab-indented visibility
	      // line, then a tab-indented RA/DEC/MAG line and a closing newline.
	      starsVisibleStringBuilder.append(star.starId).append(")\n\t");
	      
	      // Info about visibility:
	      if (star.starVisibility.visible()) {
	        starsVisibleStringBuilder.append(stringVisible.toString());
	      } 
	      else {
	        // A star that is not visible adds the reason text, looked up from the visibility
	        // value's string resource id.
	        starsVisibleStringBuilder.append(stringNotVisible.toString()).append(" ").append(res.getString(star.starVisibility.stringId));
	      }
	      starsVisibleStringBuilder.append("\n\tRA: " + star.rightAscension);
	      starsVisibleStringBuilder.append(" DEC:" + star.declination);
	      starsVisibleStringBuilder.append(" MAG:" + star.magnitude);
	      
	      starsVisibleStringBuilder.append("\n");
	  } // end starsArrayList-loop
	  
	  holder.starsAndVisibilityTextView.setText(starsVisibleStringBuilder.toString());
	  // Set visible explicitly because this row may have been hidden while it showed an SQM
	  // record.
	  holder.starsAndVisibilityTextView.setVisibility(View.VISIBLE);
	  
	  if (session.location != null && session.location.value != null) {
		  holder.gpsPositionTextView.setText(
				  session.location.value.getLatitude() + ";" + session.location.value.getLongitude());
	  } else {
		  holder.gpsPositionTextView.setText("--");
	  }

	  holder.timeTextView.setText(timeFormat.format(session.utc.getTime()));
  }
  
  /**
   * Caches a row's child views; it is stored as the row's tag so that reused rows skip the
   * lookups.
   */
  private static class ViewHolder
  {
    public LinearLayout rowClickable;
    public TextView summaryView;
    public TextView starsAndVisibilityTextView;
    public TextView gpsPositionTextView;
    public TextView timeTextView;
    public LinearLayout rowExpandable;
  }
}
