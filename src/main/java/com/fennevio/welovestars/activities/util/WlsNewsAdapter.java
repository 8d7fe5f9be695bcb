/*
 * Shows RSS messages as rows with a title, up to two lines of description and the publication
 * date; tapping the title or the description opens the message link in a browsable activity. Day
 * or night colors are applied only when a row is inflated, which is enough because the mode is
 * fixed for the adapter's life, so recycled rows already carry the right colors. Child views are
 * looked up again on every bind rather than cached.
 */
package com.fennevio.welovestars.activities.util;

import android.content.Context;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.net.Uri;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.fennevio.welovestars.R;
import com.fennevio.welovestars.util.rss.WlsRssMessage;

import java.text.DateFormat;
import java.util.Date;
import java.util.List;

public class WlsNewsAdapter extends ArrayAdapter<WlsRssMessage>
{
  private final Context context;
  private final List<WlsRssMessage> messages;
  private final boolean nightMode;
  /**
   * Date and time format of the default locale, one per adapter instance.
   */
  private DateFormat DATE_FORMATTER = DateFormat.getDateTimeInstance();
    
  public WlsNewsAdapter(Context context, List<WlsRssMessage> messages, boolean nightMode) {
    super(context, R.layout.wls_news_list, messages);
    this.context = context;
    this.messages = messages;
    this.nightMode = nightMode;
  }
    
  @Override
  public View getView(int position, View convertView, ViewGroup parent) 
  {
	TextView titleTextView;
	TextView descriptionTextView;
	TextView pubdateTextView;
	View rowView = convertView;
    int myPosition = position;
    if (rowView == null) 
    {
      // 1. Create inflater 
      LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
      //2. Get rowView from inflater
      rowView = inflater.inflate(R.layout.wls_news_list, parent, false);

      // 4. Get Views
      titleTextView = (TextView)rowView.findViewById(R.id.wls_news_list_title);
      descriptionTextView = (TextView)rowView.findViewById(R.id.wls_news_list_description);
      pubdateTextView = (TextView)rowView.findViewById(R.id.wls_news_list_pubdate);
      
      // 5. set colors
      ColorStateList colorText = context.getResources().getColorStateList(R.color.general_text_color_day);
      ColorStateList colorTitle;
      int colorDivider = context.getResources().getColor(R.color.general_divider_day);
      colorTitle = context.getResources().getColorStateList(R.color.wls_button_text);
      // Night mode replaces the day text, divider and title colors chosen above.
      if (nightMode){
    	  colorText = context.getResources().getColorStateList(R.color.general_text_color_night);
    	  colorDivider = context.getResources().getColor(R.color.general_divider_night);
    	  colorTitle = context.getResources().getColorStateList(R.color.wls_button_text_dark);
      } 
      final View dividerTop = rowView.findViewById(R.id.wls_news_list_divider_top);
      final View dividerBottom = rowView.findViewById(R.id.wls_news_list_divider_bottom);
      dividerTop.setBackgroundColor(colorDivider);
      dividerBottom.setBackgroundColor(colorDivider);
      titleTextView.setTextColor(colorTitle);
      descriptionTextView.setTextColor(colorText);
      pubdateTextView.setTextColor(colorText);
    } else { // already exists
    	// Reused rows were colored when they were inflated, so only the text views need looking up
    	// here.
    	titleTextView      = (TextView)rowView.findViewById(R.id.wls_news_list_title);
    	descriptionTextView= (TextView)rowView.findViewById(R.id.wls_news_list_description);
    	pubdateTextView    = (TextView)rowView.findViewById(R.id.wls_news_list_pubdate);
    }
	
    // prepare link; without a link, title and description are not clickable
    View.OnClickListener clickListener = null;
    final String link = messages.get(myPosition).getLinkString();
	// An empty or null link leaves the listener null, and setting null below replaces any listener
	// a recycled row kept from an earlier message.
	if (!TextUtils.isEmpty(link)){
		clickListener = new View.OnClickListener() {		
		@Override
		public void onClick(View arg0) {
			Intent myIntent = new Intent(android.content.Intent.ACTION_VIEW, Uri.parse(link));
			myIntent.addCategory(Intent.CATEGORY_BROWSABLE);
			// NEW_TASK lets startActivity work even when the context is not an Activity.
			myIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			context.startActivity(myIntent); 		
			}
		};
	}
    // set title
    titleTextView.setText(messages.get(position).getTitle());
    titleTextView.setOnClickListener(clickListener);
    
    // set description
    final String description = messages.get(position).getPlainDescription();
    // Feature: Show a maximum of 2 lines of description text:
    descriptionTextView.setMaxLines(2);
    descriptionTextView.setEllipsize(TextUtils.TruncateAt.END);
    descriptionTextView.setText(description);
    descriptionTextView.setOnClickListener(clickListener);
    
    Date date = messages.get(position).getPubdateObject();
    // The publication date and time are formatted in the default style of the device locale.
    pubdateTextView.setText(DATE_FORMATTER.format(date));
  
    return rowView;
  }

}
