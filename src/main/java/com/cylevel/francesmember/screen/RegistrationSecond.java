/*
 * Collects a member ID and a date of birth and sends them, with the stored email, caregiver flag,
 * user ID and device ID, as the second registration step through Retrofit. onCreate runs init,
 * which binds the views and loads the stored values into fields, and then process, which needs
 * those fields to wire the date picker and the confirm and cancel buttons. Confirm checks both
 * inputs and starts registerSecondStep, whose callback handles the returned status code. A
 * caregiver is then offered addMemberAlert, which can clear the form to register another member or
 * leave for login or settings.
 */
package com.cylevel.francesmember.screen;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.ContextThemeWrapper;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cylevel.francesmember.R;
import com.cylevel.francesmember.application.MemberApplication;
import com.cylevel.francesmember.comman.AppPreferences;
import com.cylevel.francesmember.comman.DatePickerDialogFixedNougatSpinner;
import com.cylevel.francesmember.comman.StatusCodes;
import com.cylevel.francesmember.comman.ToastUtils;
import com.cylevel.francesmember.comman.Utility;
import com.cylevel.francesmember.model.requestParam.RegisterSecondStepParam;
import com.cylevel.francesmember.model.responseParam.RegisterSecondStepResponse;
import com.cylevel.francesmember.serviceAPI.ServiceAPIClass;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class RegistrationSecond extends AppCompatActivity {
    private static final String TAG = "RegistrationSecond";
    Context ctx;
    EditText member_id, dob_date;
    TextView registerConfirm, register_cancel;
    /**
     * Filled by init from AppPreferences and the launching intent, then re-read on each confirm
     * tap, so the values sent are the ones current at tap time.
     */
    String memberID, dob, isCaregiver, userEmail, registerClientID, regClientUserId, emailID, deviceID;
    String deviceType, message, disEnrollDate;
    Boolean registerAllow = false;
    Bundle bundle;
    ImageView calender;
    public Dialog dialog;
    RelativeLayout rlDOB;
    int isFromSetting;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_registration_second);
        init();
        process();
    }

    private void init() {
        ctx = this;
        member_id = (EditText) findViewById(R.id.memberIdEditText);
        dob_date = (EditText) findViewById(R.id.dobDateEditText);
        calender = (ImageView) findViewById(R.id.calenderImageView);
        registerConfirm = (TextView) findViewById(R.id.registerConfirmTextView);
        register_cancel = (TextView) findViewById(R.id.registerCancelTextView);
        rlDOB = (RelativeLayout) findViewById(R.id.dobLayout);
        // Any exception from the preference reads or the intent is only logged, so later fields
        // can stay null for the rest of the screen.
        try {
            isCaregiver = AppPreferences.INSTANCE.isCaregiver();
            regClientUserId = AppPreferences.INSTANCE.getRegClientUserId();
            emailID = AppPreferences.INSTANCE.getLoginEmail();
            deviceID = AppPreferences.INSTANCE.getRegId();
            disEnrollDate = AppPreferences.INSTANCE.getDisenrollDate();
            // Sent unchanged as the device type in every second-step request.
            deviceType = "2";
            bundle = getIntent().getExtras();
            if (bundle != null)
            {
                // Bundle.getInt gives 0 when the key is absent, so only an explicit 1 makes the
                // "No" path in addMemberAlert open SettingScreen instead of Login.
                isFromSetting = bundle.getInt("isFromSetting");
            }
            System.out.println("IsCaregiver" + isCaregiver);
            System.out.println("RegClientUserId" + regClientUserId);
            if (bundle != null) {
                registerClientID = getIntent().getStringExtra("mregisterClientID");
                userEmail = getIntent().getStringExtra("mUserEmail");
            }

            // Re-reads the user ID from preferences when it came back empty.
            if (regClientUserId.isEmpty() && regClientUserId.equals("")) {
                regClientUserId = AppPreferences.INSTANCE.getRegClientUserId();
            }
            // When the stored login email is non-empty it is replaced by the second stored email;
            // when it is empty it is read again.
            if (emailID.isEmpty() && emailID.equals("")) {
                emailID = AppPreferences.INSTANCE.getLoginEmail();
            } else {
                emailID = AppPreferences.INSTANCE.getEmailSecond();
            }

        } catch (Exception ex) {
            Log.e(TAG, ex.getMessage(), ex);
        }


    }

    private void process() {
        // Runs only when a disenrollment date was stored; registerAllow otherwise keeps its
        // initial false.
        if(disEnrollDate != null) {
            // Keeps only the text before the first "T", so a date-time string is parsed by its
            // date part alone.
            String [] formatedDate = disEnrollDate.split("T");
            Date DisenrollmentDate = null;
            try {
                SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
                DisenrollmentDate = dateFormat.parse(formatedDate[0]);

            } catch (ParseException e) {
                Log.e(TAG, e.getMessage(), e);
            }


            // If the first parse failed, DisenrollmentDate is still null and after() throws; the
            // catch logs it and registerAllow stays false.
            try {
                Calendar c = Calendar.getInstance();
                SimpleDateFormat dateTimeFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                // Today's date is formatted and parsed back to drop the time of day, so the
                // comparison is by day: a disenrollment on today gives false and only a later day
                // gives true.
                String now = dateTimeFormat.format(c.getTime());
                String [] nowParts = now.split(" ");
                SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
                Date todayDate = dateFormat.parse(nowParts[0]);
                registerAllow = DisenrollmentDate.after(todayDate);
            }catch (Exception ex)
            {

                Log.e(TAG, ex.getMessage(), ex);
            }

        }

        dob_date.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ContextThemeWrapper themedContext;
                themedContext = new ContextThemeWrapper(RegistrationSecond.this,
                        R.style.Theme_MedTrans_DatePickerDialog_Holo);

                // The picker opens on myCalendar, which is today at first and the last chosen date
                // afterwards; date writes the choice back and refreshes the field.
                DatePickerDialog dialogFull = new DatePickerDialogFixedNougatSpinner(themedContext, R.style.Theme_MedTrans_DatePickerDialog_Holo, date, myCalendar
                        .get(Calendar.YEAR), myCalendar
                        .get(Calendar.MONTH), myCalendar
                        .get(Calendar.DAY_OF_MONTH));
                dialogFull.setTitle("Choose Date of Birth");

                // The dialog itself is passed as the click listener for "Done".
                dialogFull.setButton(DatePickerDialog.BUTTON_POSITIVE, "Done", dialogFull);
                dialogFull.show();
                Utility.colorizeDatePickerDialog(dialogFull, R.color.greenbackgroung);

            }

        });


        registerConfirm.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Inputs and IDs are read fresh on each tap, so edits and changes to preferences
                // since init are picked up.
                memberID = member_id.getText().toString();
                dob = dob_date.getText().toString();
                regClientUserId = AppPreferences.INSTANCE.getRegClientUserId();

                // An email passed in by the launching intent takes priority over the stored login
                // email.
                if (userEmail != null && !userEmail.isEmpty()) {
                    emailID = userEmail;
                } else {
                    emailID = AppPreferences.INSTANCE.getLoginEmail();
                }
                if (regClientUserId.isEmpty()) {
                    regClientUserId = AppPreferences.INSTANCE.getRegClientUserId();
                }


                // Empty fields are marked by showing red hint text, which is visible because the
                // field is empty. With both empty both are marked; with one empty only that one is
                // marked; the request starts only when both have text.
                if (memberID != null && memberID.length() <= 0 && dob != null && dob.length() <= 0) {

                    member_id.setHint(ctx.getResources().getString(R.string.member_id));
                    member_id.setHintTextColor(ctx.getResources().getColor(R.color.red));

                    dob_date.setHint(ctx.getResources().getString(R.string.dob));
                    dob_date.setHintTextColor(ctx.getResources().getColor(R.color.red));

                } else if (memberID != null && memberID.length() <= 0) {

                    member_id.setHint(ctx.getResources().getString(R.string.member_id));
                    member_id.setHintTextColor(ctx.getResources().getColor(R.color.red));

                } else if (dob != null && dob.length() <= 0) {
                    dob_date.setHint(ctx.getResources().getString(R.string.dob));
                    dob_date.setHintTextColor(ctx.getResources().getColor(R.color.red));
                } else {
                    // The progress dialog is opened here and closed in the callback, in onResponse
                    // or onFailure.
                    if (MemberApplication.isNetworkAvailable(ctx)) {
                        MemberApplication.showProgressDialog(ctx);
                        registerSecondStep(emailID, memberID, dob, isCaregiver, regClientUserId, deviceType, deviceID);
                    } else {
                        ToastUtils.showToastWithMessage(ctx, getString(R.string.internet_check), R.color.error);
                    }
                }
            }
        });

        register_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    private void registerSecondStep(final String email, final String memberID, String dob, final String isCaregiver, final String regClientUserID, String deviceType, String deviceID) {
        // Each call builds a new Retrofit instance on the shared OkHttp client with Gson
        // conversion.
        String urlLive = "https://portal.example/MemberApp-V1.7/api/";
        Retrofit retrofit = new Retrofit.Builder().baseUrl(urlLive).client(Utility.getOkHttpClient()).addConverterFactory(GsonConverterFactory.create()).build();
        ServiceAPIClass service = retrofit.create(ServiceAPIClass.class);
        // Parameters are passed in the same order as the RegisterSecondStepParam constructor takes
        // them.
        Call<RegisterSecondStepResponse> call = service.getSecondStepRegisteration(new RegisterSecondStepParam(email, memberID, dob, isCaregiver, regClientUserID, deviceType, deviceID));
        // enqueue runs the request in the background and delivers the callback on Android's main
        // thread, so the toasts and dialogs below can touch the UI.
        call.enqueue(new Callback<RegisterSecondStepResponse>() {
            @Override
            public void onResponse(Call<RegisterSecondStepResponse> call, Response<RegisterSecondStepResponse> response) {
                // The progress dialog is closed before the body is read, so it goes away even when
                // the body is null; a null body then shows the generic error.
                if (MemberApplication.progressDialog.isShowing()) {
                    MemberApplication.progressDialog.dismiss();
                }
                RegisterSecondStepResponse res = null;
                try {
                    res = response.body();
                    if (res == null) {
                        ToastUtils.showToastWithMessage(ctx, getString(R.string.opps_eror), R.color.error);
                        return;
                    }
                    // message comes from the same body as res and is shown for each handled
                    // status.
                    message = response.body().getMessage();
                    // On success a caregiver gets the add-member prompt; anyone else has the
                    // stored login email cleared and is sent to Login. Status codes matched by no
                    // branch show nothing beyond closing the progress dialog.
                    if (res.getStatusCode() == StatusCodes.Success) {
                        ToastUtils.showToastWithMessage(ctx, message, R.color.success);
                        if (isCaregiver.contains("true") || isCaregiver.equals("1")) {
                            addMemberAlert();
                        } else {
                            AppPreferences.INSTANCE.setLoginEmail("");
                            Intent i = new Intent(ctx, Login.class);
                            startActivity(i);
                        }
                    } else if (res.getStatusCode() == StatusCodes.MemberidDobnotfound) {
                        ToastUtils.showToastWithMessage(ctx, message, R.color.error);
                    } else if (res.getStatusCode() == StatusCodes.MemberExpired) {
                        ToastUtils.showToastWithMessage(ctx, message, R.color.error);
                    } else if (res.getStatusCode() == StatusCodes.UnauthorizedUserToken) {
                        ToastUtils.showToastWithMessage(ctx, message, R.color.error);
                        // An expired or invalid user token clears the stored preferences and
                        // returns to login, passing on the remember setting.
                        Utility.clearPreferenceAndGoToLogin(ctx, AppPreferences.INSTANCE.isRemember());
                    }
                } catch (Exception ex) {
                    // A null field such as isCaregiver makes the checks above throw, and the
                    // exception is only logged.
                    Log.e(TAG, ex.getMessage(), ex);
                }

            }

            @Override
            public void onFailure(Call<RegisterSecondStepResponse> call, Throwable t) {
                // On network or conversion failure the dialog is closed without checking
                // isShowing, and the generic error is shown.
                MemberApplication.progressDialog.dismiss();
                ToastUtils.showToastWithMessage(ctx, getString(R.string.opps_eror), R.color.error);
            }
        });
    }

    private void updateLabel() {
        // Locale.US keeps the digits ASCII, so the text sent as dob is in yyyy-MM-dd form on any
        // device locale.
        String myFormat = "yyyy-MM-dd";
        SimpleDateFormat sdf = new SimpleDateFormat(myFormat, Locale.US);
        dob_date.setText(sdf.format(myCalendar.getTime()));
    }

    /**
     * Field initializers run when the activity is constructed, before onCreate, so myCalendar and
     * date exist by the time any click listener uses them.
     */
    Calendar myCalendar = Calendar.getInstance();
    DatePickerDialog.OnDateSetListener date = new DatePickerDialog.OnDateSetListener() {

        @Override
        public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
            // monthOfYear is zero-based like Calendar.MONTH, so it is stored unchanged;
            // updateLabel then writes the date into the field.
            myCalendar.set(Calendar.YEAR, year);
            myCalendar.set(Calendar.MONTH, monthOfYear);
            myCalendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);
            updateLabel();
        }

    };

    /**
     * Shown only after a caregiver's successful registration; "Yes" resets the form for another
     * member, "No" leaves this screen.
     */
    private void addMemberAlert() {
        dialog = new Dialog(ctx);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.alert_addmember);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        DisplayMetrics displayMetrics = new DisplayMetrics();
        ((Activity) ctx).getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        // The dialog takes three quarters of the screen width, for example 810 pixels on a
        // 1080-pixel screen, while its height wraps the content.
        int dialogWindowWidth = displayMetrics.widthPixels * 3 / 4;

        WindowManager.LayoutParams layoutParams = new WindowManager.LayoutParams();
        Window window = dialog.getWindow();
        // Copying the current window attributes first keeps the dialog's other settings and
        // changes only the width and height.
        layoutParams.copyFrom(window.getAttributes());
        layoutParams.width = dialogWindowWidth;
        layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
        window.setAttributes(layoutParams);

        TextView txHeader = (TextView) dialog.findViewById(R.id.headerTextView);
        TextView txContent = (TextView) dialog.findViewById(R.id.contentTextView);
        TextView txNo = (TextView) dialog.findViewById(R.id.noTextView);
        TextView txYes = (TextView) dialog.findViewById(R.id.yesTextView);
        txHeader.setText(R.string.addmember);
        txContent.setText(R.string.anothermember);

        /* Cancel */
        txNo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Integer.valueOf throws NumberFormatException if the stored user ID is not a
                // whole number, and the toast below is then not shown.
                int memberID = Integer.valueOf(AppPreferences.INSTANCE.getRegClientUserId());
                ToastUtils.showToastWithMessage(ctx, getResources().getString(R.string.shortly_approve), R.color.info);
                // Caregiver status may be stored as "true" or "1", as in the response handler.
                if ((isCaregiver.contains("true") || isCaregiver.equals("1")) && memberID > 0) {
                    dialog.dismiss();
                    finish();
                    if (isFromSetting == 1)
                    {
                        Intent i = new Intent(ctx, SettingScreen.class);
                        // The "newMember" extra set to 1 is passed on to SettingScreen.
                        i.putExtra("newMember",1);
                        startActivity(i);
                    }
                else
                    {
                        Intent i = new Intent(ctx, Login.class);
                        startActivity(i);
                    }


                } else {
                    dialog.dismiss();
                    finish();
                    Intent intent = new Intent(ctx, Login.class);
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(intent);
                }
            }
        });
        /*Add member*/
        txYes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Clearing both fields and resetting myCalendar to today lets the next member be
                // entered from a fresh form on the same screen.
                member_id.setText("");
                dob_date.setText("");
                dialog.dismiss();
                myCalendar = Calendar.getInstance();
            }
        });
        dialog.show();
    }
}
