/*
 * Builds themed dialogs on one shared custom layout and keeps a static, synchronized registry of
 * the ones on screen. The factories pick the day or night style and set the layout; the progress
 * variant also swaps the separator for an animated progress view. Callers then fill title,
 * message, content and buttons through setters that look views up in that layout, so
 * setContentView must have run first. show registers the dialog, dismiss and cancel unregister it,
 * and removeOpenDialogsForContext drops every entry tied to one context.
 */
package com.fennevio.welovestars.dialogs;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.fennevio.welovestars.R;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.ListIterator;

public class WlsDialog extends Dialog {

	// using WeakReference to just keep track of the open dialogs (leak free)
	private static List<WeakReference<WlsDialog>> openDialogs =
		new ArrayList<WeakReference<WlsDialog>>();
	
	private static synchronized void dialogIsShown(WlsDialog dialog) {
		// new dialog is shown
		openDialogs.add(new WeakReference<WlsDialog>(dialog));
	}
	
	private static synchronized void dialogIsDismissed(WlsDialog dialog) {
		// dialog is dismissed
		if (!openDialogs.isEmpty()) {
			// Walks the whole list instead of stopping at the first match, so every entry for this
			// dialog, matched by identity, and every cleared entry is removed; the iterator's
			// remove keeps the walk valid while deleting.
			ListIterator<WeakReference<WlsDialog>> li = openDialogs.listIterator();
			while (li.hasNext()) {
			    WeakReference<WlsDialog> ref = li.next();
			    if (ref.get() == null || ref.get() == dialog)
			    	li.remove();
			}
		}
		openDialogs.remove(dialog);
	}
	
	public static synchronized void removeOpenDialogsForContext(Context context) {
		// forget the dialogs belonging to the given context and the ones already collected
		if (!openDialogs.isEmpty()) {
			ListIterator<WeakReference<WlsDialog>> li = openDialogs.listIterator();
			while (li.hasNext()) {
			    WeakReference<WlsDialog> ref = li.next();
			    // Contexts are compared by reference, not equals, and the null check runs first so
			    // a cleared entry never reaches the field access.
			    if (ref.get() == null || ref.get().context == context)
			    	li.remove();
			}
		}
	}
	
	protected boolean nightMode;
	protected Context context;

	/**
	 * Applies only the theme and sets no layout, so subclasses must call setContentView before any
	 * view accessor.
	 */
	protected WlsDialog(Context context, int theme, boolean nightMode) {
		super(context, theme);
		this.nightMode = nightMode;
		this.context = context;
	}
	
	public static WlsDialog create(Context context, boolean nightMode) {
		// standard dialog, it has only one button initially, can have more added
		int theme = R.style.dialog_day;
		if (nightMode) theme = R.style.dialog_night;
        WlsDialog dialog = new WlsDialog(context, theme, nightMode);
        dialog.setContentView(R.layout.wls_custom_dialog);
        return dialog;
	}
	
	public static WlsDialog createProgressBar(Context context, boolean nightMode) {
		int theme = R.style.dialog_day;
		if (nightMode) theme = R.style.dialog_night;
        WlsDialog progressDialog = new WlsDialog(context, theme, nightMode);
        progressDialog.setContentView(R.layout.wls_custom_dialog);
        // The separator is hidden and the progress view shown in its place; that view's background
        // must be an AnimationDrawable or the cast throws.
        View view = progressDialog.findViewById(R.id.wls_custom_dialog_separator);
        view.setVisibility(View.GONE);
        view = progressDialog.findViewById(R.id.wls_custom_dialog_progressbar);
        view.setVisibility(View.VISIBLE);
        final AnimationDrawable anim =
        	(AnimationDrawable) view.getBackground();
        // The start is posted to the view's queue rather than called here, so it runs after this
        // factory has returned.
        view.post(new Runnable(){
			public void run() {
				anim.start();
			}
		});
        return progressDialog;
	}
	
	/**
	 * The accessors look the view up on every call and cast it, so these layout ids must be
	 * TextViews.
	 */
	public TextView getNegativeButton() {
		return (TextView) findViewById(R.id.wls_custom_dialog_button_negative);
	}
	
	public TextView getPositiveButton() {
		return (TextView) findViewById(R.id.wls_custom_dialog_button_positive);
	}
	
	public TextView getNeutralButton() {
		return (TextView) findViewById(R.id.wls_custom_dialog_button_neutral);
	}
	
	public void setTitle(CharSequence title) {
		TextView view = (TextView) findViewById(R.id.wls_custom_dialog_title);
		view.setText(title);
	}
	
	public void setTitle(int titleId) {
		TextView view = (TextView) findViewById(R.id.wls_custom_dialog_title);
		view.setText(titleId);
	}
	
	/**
	 * Both overloads also force the message view visible, so setting a message is enough to show
	 * it.
	 */
	public void setMessage(CharSequence message) {
		TextView view = (TextView) findViewById(R.id.wls_custom_dialog_message);
		view.setText(message);
		view.setVisibility(View.VISIBLE);
	}
	
	public void setMessage(int messageId) {
		TextView view = (TextView) findViewById(R.id.wls_custom_dialog_message);
		view.setText(messageId);
		view.setVisibility(View.VISIBLE);
	}
	
	public void setScrollViewText(int textId) {
		ScrollView scrollview = (ScrollView) findViewById(R.id.wls_custom_dialog_scrollview);
		scrollview.setVisibility(View.VISIBLE);
		TextView view = (TextView) findViewById(R.id.wls_custom_dialog_scrollview_textview);
		view.setText(textId);
		
		// need to remove the default layout rule
		RelativeLayout.LayoutParams params =
		new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		// A fresh params object carries none of the earlier rules, so assigning it replaces them:
		// buttons pinned to the bottom, content bounded by the progress view above and the buttons
		// below.
		params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		View buttons = findViewById(R.id.wls_custom_dialog_more_buttons);
		buttons.setLayoutParams(params);
		params = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		params.addRule(RelativeLayout.BELOW, R.id.wls_custom_dialog_progressbar);
		params.addRule(RelativeLayout.ABOVE, R.id.wls_custom_dialog_more_buttons);
		View content = findViewById(R.id.wls_custom_dialog_content);
		content.setLayoutParams(params);
	}
	
	/**
	 * Appends the view to the content container, which must be a LinearLayout, and makes it
	 * visible; null params mean wrap content both ways, and repeated calls stack views rather than
	 * replace them.
	 */
	public void setCustomContent(View view, LinearLayout.LayoutParams params) {
		LinearLayout linearLayout = (LinearLayout) findViewById(R.id.wls_custom_dialog_content);
		if (params == null)
			params = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		linearLayout.addView(view, params);
		linearLayout.setVisibility(View.VISIBLE);
	}
	
	public void showPositiveButton() {
		findViewById(R.id.wls_custom_dialog_button_positive).setVisibility(View.VISIBLE);
		findViewById(R.id.wls_custom_dialog_button_positive_divider).setVisibility(View.VISIBLE);
	}
	
	public void showNeutralButton() {
		findViewById(R.id.wls_custom_dialog_button_neutral).setVisibility(View.VISIBLE);
		findViewById(R.id.wls_custom_dialog_button_neutral_divider).setVisibility(View.VISIBLE);
	}
	
	/**
	 * Registry updates follow the framework call, so a dialog is listed only after super.show
	 * returns.
	 */
	public void cancel() {
		super.cancel();
		dialogIsDismissed(this);
	}
	
	public void dismiss() {
		super.dismiss();
		dialogIsDismissed(this);
	}
	
	public void show() {
		super.show();
		dialogIsShown(this);
	}

}
