/*
 * Shows the confirmation of a scheduled ride. onCreate reads the ride details from the launching
 * Intent and turns the 24-hour pickup time and the appointment timestamp into display text. It
 * then fills one sentence from a string resource, where an origin or destination equal to the
 * saved home address from AppPreferences is shown as "Home". The cancel button passes the
 * appointment and ride identifiers on to CancelRideActivity, and the back button closes this
 * screen.
 */
package com.cylevel.francesmember.screen;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import com.cylevel.francesmember.R;
import com.cylevel.francesmember.comman.AppPreferences;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class GetConfirmationActivity extends Activity{



	String appointmentDate;
	String pickupTime;
	Context context;
	String fromAddress;
	String toAddress;
	String day;
	String id, fromAddresswithPhone, toaddresswithphone;
	
	String mRideId ;
	String mLyftId;
	String listPositionAsInt;
	private static final String TAG = "GetConfirmationActivity";
	public static final String KEY_LIST_POSITION_AS_INT = "listPositionAsInt";
	public static final String KEY_LYFT_ID = "mLyftId";
	public static final String KEY_RIDE_ID = "mRideId";
	TextView tv_address;
	TextView tv_confirmed, btnCancelRide, btn_back_ride;
	String pickedupTime;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.get_confirmation);
		this.context = this;
		
		btnCancelRide = (TextView) findViewById(R.id.cancelRideTextView);
		btn_back_ride=(TextView)findViewById(R.id.backRideButton);
		tv_address = (TextView) findViewById(R.id.addressTextView);
		tv_confirmed = (TextView) findViewById(R.id.confirmedTextView);
		
		
	
		// The extras and the time conversion share one try block. If pickupTime is null or not in
		// "HH:mm" form, parse throws and the error is logged. The extras already read are kept,
		// but pickedupTime stays null.
		try{
			this.appointmentDate = getIntent().getStringExtra("appointmentDate");
			this.id = getIntent().getStringExtra("appointmentId");
			this.pickupTime = getIntent().getStringExtra("pickup");
			this.fromAddress = getIntent().getStringExtra("fromaddress");
			this.toAddress = getIntent().getStringExtra("toaddress");
			this.fromAddresswithPhone = getIntent().getStringExtra("fromaddresswithphone");
			this.toaddresswithphone = getIntent().getStringExtra("toaddresswithphone");
			
			this.mRideId = getIntent().getStringExtra("mRideId");
			this.mLyftId = getIntent().getStringExtra("mLyftId");
			this.listPositionAsInt = getIntent().getStringExtra("listPositionAsInt");
			
			
			@SuppressLint("SimpleDateFormat") SimpleDateFormat format24Hour = new SimpleDateFormat("HH:mm");
			@SuppressLint("SimpleDateFormat") SimpleDateFormat format12Hour = new SimpleDateFormat("h:mm a");
			// Example: "14:05" parses and formats as "2:05 PM". The AM/PM text follows the default
			// locale.
			Date d = format24Hour.parse(pickupTime);
			System.out.println(format12Hour.format(d));
			pickedupTime = format12Hour.format(d);
		} catch (Exception e) {
			Log.e(TAG, e.getMessage(), e);
		}
		
		// The pattern needs the full date and time with a literal T, down to the seconds. A
		// shorter value fails to parse, and day then stays null in the sentence below.
		if(appointmentDate != null) {
			@SuppressLint("SimpleDateFormat") DateFormat df = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");
			try {
				Date appointmentDay = df.parse(appointmentDate);
				@SuppressLint("SimpleDateFormat") SimpleDateFormat dayFormat = new SimpleDateFormat("EEEE, MMM dd yyyy");
				day = dayFormat.format(appointmentDay);
			} catch (ParseException e) {
				Log.e(TAG, e.getMessage(), e);
			}
		}

		// Both preference values are dereferenced with equalsIgnoreCase below, so they must not be
		// null. A null fromAddress or toAddress just fails the comparison.
		String homeAddress = AppPreferences.INSTANCE.getHomeAddress();
		String addressRemoveCountry = AppPreferences.INSTANCE.getAddressRemoveCountry();
		Log.i("okhttp", homeAddress + "");
		Log.i("okhttp", addressRemoveCountry + "");
		// Show "Home" in place of the saved home address
		if(addressRemoveCountry.equalsIgnoreCase(fromAddress) || homeAddress.equalsIgnoreCase(fromAddress)) {
			tv_address.setText(getString(R.string.the_ride_you_scheduled_from_to_has_been_confirmed_and_arrive_day_at_time, "Home", toAddress, day, pickedupTime));
		} else if(addressRemoveCountry.equalsIgnoreCase(toAddress) || homeAddress.equalsIgnoreCase(toAddress)) {
			tv_address.setText(getString(R.string.the_ride_you_scheduled_from_to_has_been_confirmed_and_arrive_day_at_time, fromAddress, "Home", day, pickedupTime));
		} else {
			tv_address.setText(getString(R.string.the_ride_you_scheduled_from_to_has_been_confirmed_and_arrive_day_at_time, fromAddress, toAddress, day, pickedupTime));
		}
		
		btnCancelRide.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The raw 24-hour pickup time is sent under "mappointmentTime", not the converted
				// 12-hour text. This screen is not finished, so it stays on the back stack under
				// the cancel screen.
				Intent intent = new Intent(GetConfirmationActivity.this, CancelRideActivity.class);

				intent.putExtra("appointmentDate", appointmentDate);
				intent.putExtra("mappointmentTime", pickupTime);
				intent.putExtra("appointmentId", id);
				intent.putExtra("mLyftId", mLyftId);
				intent.putExtra("mRideId", mRideId);
				intent.putExtra("listPositionAsInt", listPositionAsInt);
				startActivity(intent);

			}
		});
		
		btn_back_ride.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Closes this screen without setting a result, which returns to whatever activity
				// launched it.
				finish();
			}
		});
	}


}
