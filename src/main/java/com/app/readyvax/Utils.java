/*
 * Shared helpers used across screens: date parsing and reformatting, age in whole years, email
 * checks, rounded backgrounds, keyboard hiding, message and progress dialogs, email intents, and
 * switching an EditText between editable and read-only. Static helpers need no instance. The other
 * methods keep per-instance state: the progress dialog opened by toggleProgressDialog("show") is
 * dismissed only by a later call on the same instance, and the reformat methods share the last
 * parse results. The role filter writes its choice into the shared FrontEngine.userType.
 */
package com.app.readyvax;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.text.TextUtils;
import android.text.method.KeyListener;
import android.util.Patterns;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.app.readyvax.dialog.MessageDialog;

import java.text.DateFormat;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

public class Utils {

	/**
	 * Set by toggleProgressDialog("show") and dismissed by the next non-"show" call on the same
	 * Utils instance; it is null until the first show.
	 */
	ProgressDialog progressDialog;
    /**
     * Scratch state shared by reformatDate and reformatDateInTimeZone; formattedDate keeps the
     * last successful result from one call to the next.
     */
    String dateText;
    SimpleDateFormat inputFormat;
    SimpleDateFormat outputFormat;
    Date parsedDate;
    String formattedDate=null;
    private static NumberFormat twoDigitFormat = new DecimalFormat("00");

    public static Calendar toCalendar(Date date){ 
        // Locale.US fixes calendar rules such as the first day of the week, while the time zone
        // stays the device default, so YEAR, MONTH and DATE are read in local time.
        Calendar cal = Calendar.getInstance(Locale.US);
        cal.setTime(date);
        return cal;
    }
    public static final boolean isValidEmail(CharSequence target) {
        // Null or empty input returns false before the pattern is tried.
        if (TextUtils.isEmpty(target)) {
            return false;
        } else {
            return Patterns.EMAIL_ADDRESS.matcher(target).matches();
        }
    }

    /**
     * Counts whole years by subtracting calendar years, then takes one off if the birthday has not
     * yet come in the later year. Example: born on day 20 of month 5 and measured on day 19 of
     * month 5, 24 calendar years later, gives 24 - 1 = 23; measured on day 20 it gives 24.
     */
    public int ageInYears(Date birthDay, Date date) {
        Calendar cal1 = toCalendar(birthDay);
        Calendar cal2 = toCalendar(date);
        int year1 = cal1.get(Calendar.YEAR);
        int year2 = cal2.get(Calendar.YEAR);
        int age = year2 - year1;
        // Months are compared first; the day of the month only decides when the months match.
        if((cal1.get(Calendar.MONTH) > cal2.get(Calendar.MONTH)) || 
                (cal1.get(Calendar.MONTH) == cal2.get(Calendar.MONTH) && 
                 cal1.get(Calendar.DATE) > cal2.get(Calendar.DATE))) {
            age--;
        }
        return age;
    }
    
    
    /**
     * inverted swaps the colour roles. When true, the fill is strokeColor and both the outline and the
     * text are fillColor; when false, the reverse. radius is the radius for all eight corner
     * values (an x,y pair per corner), and the stroke is 1 px wide.
     */
    public GradientDrawable createRoundedDrawable(int fillColor, int strokeColor,TextView text,boolean inverted,int radius){
    	GradientDrawable shape = new GradientDrawable();
    	if(inverted){
            shape.setColor(strokeColor);
            shape.setCornerRadii(new float[] { radius, radius, radius, radius, radius, radius, radius, radius });
            shape.setStroke(1, fillColor);
            text.setTextColor(fillColor);
    	}else
    	{
            shape.setColor(fillColor);
            shape.setCornerRadii(new float[] { radius, radius, radius, radius, radius, radius, radius, radius });
            shape.setStroke(1, strokeColor);
            text.setTextColor(strokeColor);
    	}
    		
    	return shape;
    }
    
	/**
	 * Parses dateText with the format pattern and writes it out with formatNew, both in the
	 * default locale and time zone. Example: "14:30" with "HH:mm" and "hh:mm a" gives "02:30 PM"
	 * in an English locale.
	 */
	public String reformatDate(String dateText,String format,String formatNew) {
		this.dateText=dateText;
		inputFormat = new SimpleDateFormat(format);
        try {
			parsedDate = inputFormat.parse(this.dateText);
			outputFormat = new SimpleDateFormat(formatNew);
	        formattedDate = outputFormat.format(parsedDate);		
		} catch (ParseException e) {
			e.printStackTrace();
		}
        
        return formattedDate;		
	}
	
	/**
	 * Works like reformatDate, but when timeZone is true the input is read as a time in
	 * FrontEngine.timeZone, while the output still uses the device zone, so the clock time shifts
	 * by the difference between the two zones.
	 */
	public String reformatDateInTimeZone(String dateText,String format,String formatNew,boolean timeZone) {
		this.dateText=dateText;
		inputFormat = new SimpleDateFormat(format);
		if(timeZone) inputFormat.setTimeZone(TimeZone.getTimeZone(FrontEngine.timeZone.getID()));
        try {
			parsedDate = inputFormat.parse(this.dateText);
			outputFormat = new SimpleDateFormat(formatNew);
	        formattedDate = outputFormat.format(parsedDate);		
		} catch (ParseException e) {
			e.printStackTrace();
		}
        
        return formattedDate;		
	}
	
    /**
     * Parses a yyyy-MM-dd string to a Date at local midnight and returns null if parsing fails;
     * the parsed value is echoed to standard output.
     */
    public Date parseDate(String date) {
    	Date d=null;
        DateFormat formatter ; 
     	formatter = new SimpleDateFormat("yyyy-MM-dd");
     	try {
     		d = formatter.parse(date); 
     		String formatedDate = formatter.format(d);
     		System.out.println(formatedDate);
     	} catch (ParseException e) {
     		e.printStackTrace();
     	}
		return d;
     }
	
	/**
	 * Maps a list position to a role name: 0 is patient, 1 provider, 2 pharmacist and 3
	 * professional, and any other value, such as -1, gives "all". The result replaces the shared
	 * FrontEngine.userType.
	 */
	public void setRoleFilter(int position){
		String userType="all";
		switch(position){
		case 0:
			userType="patient";
			break;
		case 1:
			userType="provider";
			break;
		case 2:
			userType="pharmacist";
			break;
		case 3:
			userType="professional";
			break;
		}
		
		FrontEngine.userType=userType;
	}
	/**
	 * The view must be attached to a window, because its window token tells the input method which
	 * keyboard to hide.
	 */
	void hideKeyboard(View view) {
		InputMethodManager imm = (InputMethodManager) view.getContext()
				.getSystemService(Activity.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
	}

	/**
	 * Stashes the current key listener in the view's tag and removes it, so typing does nothing;
	 * enableEditing restores the listener from that tag, so the tag must not be reused in between.
	 */
	public void disableEditing(EditText editText) {
		editText.setTag(editText.getKeyListener());
		editText.setKeyListener(null);
	}

	/**
	 * Shows a MessageDialog with an empty title and an empty OK callback.
	 */
	public void showDialog(String mess,final Activity activity ){
	      new MessageDialog(activity, "", mess, new MessageDialog.Callback() {
              @Override
              public void onOk() {
              }
          }).show();
	}
	public void showDialogWithTitle(String mess,final Activity activity, String title){
	      new MessageDialog(activity, title, mess, new MessageDialog.Callback() {
             @Override
             public void onOk() {
             }
         }).show();
	}
	/**
	 * Any value other than "show" dismisses the dialog from the last show on this instance, so an
	 * earlier show here is needed or progressDialog is still null.
	 */
	public void toggleProgressDialog(String show,Context ctx){
	    if("show".equals(show)){
		progressDialog = new ProgressDialog(ctx);
		// The dialog is not cancelable, so back presses and outside touches cannot close it; only
		// the matching hide call does.
		progressDialog.setCancelable(false);
		progressDialog.setProgressStyle(R.style.NewDialog);
	    progressDialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
		progressDialog.show();
		// setContentView comes after show() because a ProgressDialog builds its own layout when it
		// is first shown and would replace a view set earlier; the spinner in this layout is then
		// tinted with the primary colour.
		progressDialog.setContentView(R.layout.progress_bar);
		((ProgressBar)progressDialog.findViewById(R.id.progressBar)).getIndeterminateDrawable().setColorFilter(ctx.getResources().getColor(R.color.color_primary), PorterDuff.Mode.SRC_IN);
	  }else{
		progressDialog.dismiss();
	}}

	/**
	 * Marks the share button as shared.
	 */
	public void onShareCompleted(ImageView shareButton) {
		shareButton.setSelected(true);
	}

	public void sendEmail(String email,String subject,String message,Context ctx){
    	// ACTION_SENDTO with a mailto: URI limits the handlers to email apps, and the chooser asks
    	// the user each time rather than using a default app.
    	Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:"+email));
    	intent.putExtra(Intent.EXTRA_SUBJECT, subject);
    	intent.putExtra(Intent.EXTRA_TEXT, message);
    	ctx.startActivity(Intent.createChooser(intent, "Send Mail"));
	}
	/**
	 * Must follow disableEditing, which put the saved key listener in the tag that is cast back
	 * here.
	 */
	public void enableEditing(EditText editText) {
		editText.setKeyListener((KeyListener) editText.getTag());
	}
}
