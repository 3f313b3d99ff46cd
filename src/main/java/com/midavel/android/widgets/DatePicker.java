/*
 * Shows native Android date and time picker dialogs for a Cordova web view and sends the chosen
 * value back to JavaScript as a formatted string. Callers set the format first, because
 * setMinDate, setMaxDate and showPicker all parse with mFormat. They then call showPicker, which
 * parses the start date into the shared mCalendar and opens a dialog on the UI thread. In
 * "datetime" mode DateSetListener opens a time dialog once a date is chosen, TimeSetListener fills
 * mCalendar, and throwDate calls the JavaScript callback. The mIsFired and mIsTimeDialogFired
 * flags are reset by each showPicker and keep one selection from firing twice or opening a second
 * time dialog.
 */
package com.midavel.android.widgets;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.widget.TimePicker;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.concurrent.TimeUnit;

import org.apache.cordova.CordovaWebView;

public class DatePicker {

    /**
     * Compared case-insensitively with "date", "datetime" and "time"; any other value makes
     * showPicker open no dialog.
     */
    private String mType = "datetime";
    private String mFormat = "";
    private String mStartDate = "";

    /**
     * Bounds are kept as epoch milliseconds in decimal text, or "" for no bound.
     */
    private String minDate = "";
    private String maxDate = "";
    /**
     * Hour and minute of each bound, which showPicker subtracts from the bound. The defaults lie
     * outside 0-23 and 0-59 and are replaced whenever a bound parses.
     */
    private int minHour = -1;
    private int maxHour = 25;
    private int minMinute = -1;
    private int maxMinute = 60;

    /**
     * Inserted unquoted as the first argument of window.app.CallBackExecute, so it must already be
     * a valid JavaScript expression.
     */
    private String mCallback = "";

    /**
     * Shared by showPicker, both listeners and throwDate: it first holds the start date and then
     * the selection that throwDate formats.
     */
    private Calendar mCalendar = Calendar.getInstance();

	private CordovaWebView mTargetWebView = null;
	Activity mActivity;
	
	/**
	 * Set by throwDate and checked by both listeners, so further selections are ignored until the
	 * next showPicker.
	 */
	private Boolean mIsFired = false;
	private Boolean mIsTimeDialogFired = false;
	
	/**
	 * Last dialog shown, so hidePicker reaches the time dialog that replaced the date dialog.
	 */
	private AlertDialog dialog;

	public DatePicker(Activity parent, CordovaWebView webView )
	{
		mTargetWebView = webView;
		mActivity = parent;
	}  
	
	/**
	 * A ParseException from mStartDate not matching mFormat reaches the caller before any dialog
	 * opens.
	 */
	public void showPicker() throws ParseException{
	    SimpleDateFormat dformat = new SimpleDateFormat(mFormat);
	    Date objStartDate = dformat.parse(mStartDate);
        mCalendar.setTime(objStartDate);

        // Copied into finals so the Runnables can use them; Calendar.MONTH is zero-based, as
        // DatePickerDialog expects.
        final int mYear = mCalendar.get(Calendar.YEAR);
        final int mMonth = mCalendar.get(Calendar.MONTH);
        final int mDay = mCalendar.get(Calendar.DAY_OF_MONTH);
        final int mHour = mCalendar.get(Calendar.HOUR_OF_DAY);
        final int mMinutes = mCalendar.get(Calendar.MINUTE);
        
        mIsTimeDialogFired = false;
        mIsFired = false;

        if ( mType.equalsIgnoreCase("datetime") || mType.equalsIgnoreCase("date" ) )
        {
				// runOnUiThread lets this be called from any thread, because dialogs must be built
				// and shown on the UI thread.
				mActivity.runOnUiThread(new Runnable() {
                    public void run() {
						// The start hour and minute go to the listener so the follow-up time
						// dialog in datetime mode starts at them.
						DateSetListener dateSetListener = new DateSetListener(mHour, mMinutes);
		    		    DatePickerDialog dateDialog = new DatePickerDialog(mActivity, dateSetListener,
			                mYear, mMonth, mDay);
                        
                        dialog = dateDialog;

                        if (!minDate.equals("")) {
                            // strip the time of day so the whole minimum day stays selectable
                            long minDateNoTime = Long.valueOf(minDate) - TimeUnit.HOURS.toMillis(minHour) - TimeUnit.MINUTES.toMillis(minMinute);
                            dateDialog.getDatePicker().setMinDate(minDateNoTime);
                        }

                        if (!maxDate.equals("")) {
                            long maxDateNoTime = Long.valueOf(maxDate) - TimeUnit.HOURS.toMillis(maxHour) - TimeUnit.MINUTES.toMillis(maxMinute);
                            dateDialog.getDatePicker().setMaxDate(Long.valueOf(maxDate));
                        }

		    		    dateDialog.show();
                    }
                });
        }
        else if ( mType.equalsIgnoreCase("time") )
        {
				mActivity.runOnUiThread(new Runnable() {
                    public void run() {
						TimeSetListener timeSetListener = new TimeSetListener(mYear, mMonth, mDay);
	    		            TimePickerDialog timeDialog = 
			                new TimePickerDialog(mActivity, timeSetListener, mHour,
			                        mMinutes, true);
                            
                            dialog = timeDialog;

		    		    timeDialog.show();
                    }
                });
        }
    }

	public void hidePicker(){
		mActivity.runOnUiThread(new Runnable() {
            public void run() {
		        // dialog is null until a picker has been shown.
		        if(dialog != null && dialog.isShowing()){
				    dialog.hide();
                }
            }
        });
    }

	
	public String getType() {
		return mType;
	}

	public void setType(String pickertype) {
		this.mType = pickertype;
	}

	
	public String getFormat() {
	    return mFormat;
    }
	
	public void setFormat(String format) {
	    mFormat = format;
    }

	public String getStartDate() {
		return mStartDate;
	}

	public void setStartDate(String startDate) {
		this.mStartDate = startDate;
	}

    /**
     * Parses with the current mFormat. An empty string clears the bound. On a parse failure the
     * stack trace is printed, and the previous bound, hour and minute are kept. Example: a value
     * at 14:30 stores its millis and sets minHour 14 and minMinute 30.
     */
    public void setMinDate(String minDate) {
        if (!minDate.equals("")) {
            SimpleDateFormat dformat = new SimpleDateFormat(mFormat);
            Date parsedMinDate;

            try {
                parsedMinDate = dformat.parse(minDate);
                long minDateLong = parsedMinDate.getTime();
                this.minDate = String.valueOf(minDateLong);
                Calendar calMinDate = Calendar.getInstance();
                calMinDate.setTimeInMillis(minDateLong);
                setMinHour(calMinDate.get(Calendar.HOUR_OF_DAY));
                setMinMinute(calMinDate.get(Calendar.MINUTE));
            } catch (ParseException e) {
                e.printStackTrace();
            }
        } else {
            this.minDate = minDate;
        }
    }

    /**
     * Mirrors setMinDate for the upper bound, storing millis, maxHour and maxMinute.
     */
    public void setMaxDate(String maxDate) {
        if (!maxDate.equals("")) {
            SimpleDateFormat dformat = new SimpleDateFormat(mFormat);
            Date parsedMaxDate;

            try {
                parsedMaxDate = dformat.parse(maxDate);
                long maxDateLong = parsedMaxDate.getTime();
                this.maxDate = String.valueOf(maxDateLong);
                Calendar calMaxDate = Calendar.getInstance();
                calMaxDate.setTimeInMillis(maxDateLong);
                setMaxHour(calMaxDate.get(Calendar.HOUR_OF_DAY));
                setMaxMinute(calMaxDate.get(Calendar.MINUTE));
            } catch (ParseException e) {
                e.printStackTrace();
            }
        } else {
            this.maxDate = maxDate;
        }
	}

    public void setMinHour(int minHour) {
        this.minHour = minHour;
    }

    public void setMaxHour(int maxHour) {
        this.maxHour = maxHour;
    }

    public void setMinMinute(int minMinute) {
       this.minMinute = minMinute;
    }

    public void setMaxMinute(int maxMinute) {
        this.maxMinute = maxMinute;
    }

    public void setCallback( String callback )
	{
		mCallback = callback;
	}
 	
	/**
	 * The date is wrapped in single quotes inside the script, so mFormat must not produce a quote
	 * character. mIsFired is set first so later listener calls do nothing.
	 */
	public void throwDate()
	{
	    mIsFired = true;
	    DateFormat dformat = new SimpleDateFormat(mFormat);
        String strDate = dformat.format(mCalendar.getTime());
        	    
	    String callJS = String.format("window.app.CallBackExecute(%s,'%s');",
                mCallback, strDate);
	    mTargetWebView.sendJavascript( callJS );
	}

	/**
	 * Used only for "date" and "datetime"; keeps the start time for the time dialog that follows.
	 */
	protected final class DateSetListener
    	implements DatePickerDialog.OnDateSetListener
       	{
       		private final int mHour;
       		private final int mMinutes;

            private DateSetListener(int hours, int minutes) {
            	mHour = hours;
            	mMinutes = minutes;
            }

            public void onDateSet(android.widget.DatePicker view, final int year, 
				final int monthOfYear, final int dayOfMonth) {

					mActivity.runOnUiThread(new Runnable() {
                            public void run() {
									if ( !mIsFired ) {
								            if (mType.equalsIgnoreCase("date")) {
                                                // Calendar.set with five fields leaves seconds and
                                                // milliseconds as parsed from the start date.
                                                mCalendar.set( year, monthOfYear, dayOfMonth, 0, 0 ); //- no time
                                                
								        	    throwDate();
								            } else if ( !mIsTimeDialogFired ) {
										        // Guards against a repeated onDateSet opening a
										        // second time dialog.
										        mIsTimeDialogFired = true;

									            TimeSetListener timeSetListener = new TimeSetListener(year, monthOfYear, dayOfMonth);
	                                            TimePickerDialog timeDialog = new TimePickerDialog(mActivity, timeSetListener, mHour, mMinutes, true);

	                                            dialog = timeDialog;
                                            
								                timeDialog.show();
                                            }
                                }
							}
						});
        		}
       		}

	/**
	 * Holds the date part, which comes from the start date in "time" mode and from the date dialog
	 * in "datetime" mode.
	 */
	private final class TimeSetListener
		implements TimePickerDialog.OnTimeSetListener
		{

			private final int mYear;
           		private final int mMonth;
           		private final int mDay;

            private TimeSetListener(int year, int month, int day) {
                mYear = year;
            	mMonth = month;
            	mDay = day;
            }

           	public void onTimeSet(TimePicker view, final int hourOfDay,
                   			      final int minutes) {	
									if ( !mIsFired ) {
								    	// Joins the held date with the chosen time; seconds keep
								    	// their earlier value.
								    	mCalendar.set(mYear, mMonth, mDay, hourOfDay, minutes);
                        			
			        					throwDate();
                        			}
           	}
		}
}
