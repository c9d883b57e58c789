/*
 * Runs a two-step sign-up screen. As the user types, the phone entry is formatted, and on submit
 * it checks email, password, confirmation, phone and the chosen verification channel before
 * posting the registration. When the server accepts, a dialog opens that posts the verification
 * code the user enters. Both requests are enqueued through Retrofit, and both callbacks dismiss
 * MemberApplication's shared progress dialog, so it is shown just before each request. Activity
 * fields carry state across the asynchronous steps: the channel flags, the current dialog, the
 * typed code and the client id returned by the server. A verified or incomplete registration moves
 * on to RegistrationSecond.
 */
package com.cylevel.francesmember.screen;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.cylevel.francesmember.R;
import com.cylevel.francesmember.application.MemberApplication;
import com.cylevel.francesmember.comman.AppPreferences;
import com.cylevel.francesmember.comman.StatusCodes;
import com.cylevel.francesmember.comman.ToastUtils;
import com.cylevel.francesmember.comman.Utility;
import com.cylevel.francesmember.model.requestParam.RegisterParams;
import com.cylevel.francesmember.model.requestParam.RegisterVerificationParam;
import com.cylevel.francesmember.model.responseParam.RegisterResponse;
import com.cylevel.francesmember.model.responseParam.RegisterVerificationResponse;
import com.cylevel.francesmember.serviceAPI.ServiceAPIClass;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class Register extends AppCompatActivity {
    /**
     * Form fields bound in init. registerPhone holds the display-formatted number, with brackets,
     * a space and a dash, not digits only.
     */
    EditText registerUserEmail, registerPassword, registerConformPassword, registerPhone, regUserName;
    /**
     * registerVerify and registerCancel act as buttons; their click listeners are attached in
     * process.
     */
    TextView registerVerify, registerCancel, txtPasswordHint, textView,select_verification;
    /**
     * isEmail and isPhone are the strings "true" or "false" sent to the server. They keep the
     * values from the last submit that had a channel checked, and are null before that.
     * IsCaregiver comes from preferences in init and is forwarded unchanged.
     */
    String conformPassword, passWord, userEmail, deviceID, isEmail, isPhone, userName, IsCaregiver,disEnrollDate,registerClientID,phoneNumber;
    Context ctx;
    /**
     * Points at the most recently opened verification dialog; the verification success callback
     * dismisses whichever dialog this field holds at that moment.
     */
    public Dialog dialog;
    /**
     * The code typed into the dialog, captured again on each Send tap.
     */
    String verificationCode;
    /**
     * Network availability sampled once in init; the submit handler tests this flag instead of
     * asking again, so it reflects connectivity when the screen was created.
     */
    boolean status;
    /**
     * bgcolor holds a color resource id for the next toast. isEmailCheck and isPhoneCheck mirror
     * isEmail and isPhone as 1 or 0 for local branching.
     */
    int bgcolor,isEmailCheck,isPhoneCheck;
    private static final String TAG = "Register";
    RadioButton btnEmail, btnPhone;
    /**
     * Id of the checked radio button, or -1 when none is checked.
     */
    int selectedId;
    RadioGroup verification;

    /**
     * Views are bound before listeners are wired, because process dereferences the fields that
     * init fills.
     */
    @Override

    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_register);
        init();
        process();
    }

    private void init() {
        ctx = this;
        registerUserEmail = (EditText) findViewById(R.id.regEmailEditText);
        registerPassword = (EditText) findViewById(R.id.regPasswordEditText);
        registerConformPassword = (EditText) findViewById(R.id.confirmPasswordEditText);
        registerPhone = (EditText) findViewById(R.id.phoneNumberEditText);
        registerVerify = (TextView) findViewById(R.id.verifyTextView);
        registerCancel = (TextView) findViewById(R.id.regCancelTextView);
        txtPasswordHint = (TextView) findViewById(R.id.passwordHintTextView);
        textView = (TextView) findViewById(R.id.textView);

        select_verification=(TextView)findViewById(R.id.selectVerificationTextView);
        verification= (RadioGroup) findViewById(R.id.verificationRadioGroup);


            btnEmail= (RadioButton) findViewById(R.id.verifyEmailRadioButton);
            btnPhone= (RadioButton) findViewById(R.id.verifyPhoneRadioButton);


        status = MemberApplication.isNetworkAvailable(ctx);

        try {


            // Preference reads sit in a try so a failure is only logged and the screen still
            // opens; IsCaregiver then stays null and is passed to registerService as null.
            deviceID = AppPreferences.INSTANCE.getRegId();

            IsCaregiver = AppPreferences.INSTANCE.isCaregiver();
            System.out.println("IsCaregiver"+IsCaregiver);


        } catch (Exception ex) {
            Log.e(TAG, ex.getMessage(), ex);
        }
    }

    private void process() {


        // Formats the number as "(XXX) XXX-XXXX" while typing, deciding from the current text
        // length alone whether to insert "(", ") " or "-".
        registerPhone.addTextChangedListener(new TextWatcher() {
            // Set to 1 after a delete key or when the length reaches 5 or 11, which suppresses
            // insertion until the length leaves 5 and 9 again.
            int keyDel;
            public void onTextChanged(CharSequence s, int start, int before, int count) {

                // A new key listener replaces the previous one on every text change. It flags the
                // delete key and returns false so the key still reaches the field.
                registerPhone.setOnKeyListener(new View.OnKeyListener() {
                    @Override

                    public boolean onKey(View v, int keyCode, KeyEvent event) {

                        if (keyCode == KeyEvent.KEYCODE_DEL) {

                            keyDel = 1;
                        }
                        return false;
                    }
                });

                String working = registerPhone.getText().toString();

                int editIndex = registerPhone.getText().length();

                // Lengths 5 and 11 fall just after a group, so this flag keeps those lengths from
                // triggering an insertion.
                if (editIndex == 5 || editIndex == 11) keyDel = 1;

                if (keyDel == 0) {

                    // Example: typing "555" reaches length 3 and becomes "(555) " at length 6.
                    // setText fires this watcher again at length 6, where nothing is inserted, so
                    // there is no loop.
                    if (editIndex == 3) {

                        registerPhone.setText("(" + registerPhone.getText() + ") ");

                        registerPhone.setSelection(registerPhone.getText().length());

                    }

                    // Example: "(555) 123" at length 9 gains a dash and becomes "(555) 123-".
                    // setSelection moves the caret to the end after each rewrite, because setText
                    // resets it.
                    if (editIndex == 9) {

                        registerPhone.setText(registerPhone.getText() + "-");

                        registerPhone.setSelection(registerPhone.getText().length());

                    }

                } else if (editIndex != 5 && editIndex != 9) {

                    // Once the length moves off 5 and 9, the flag clears so the next growth to 3
                    // or 9 formats again.
                    keyDel = 0;

                } else if (editIndex == 6 || editIndex == 11) {

                    if (!" ".equals(working.substring(editIndex - 1, editIndex))) {

                        working = working.substring(0, editIndex-1) + " " + working.substring(editIndex-1, editIndex);

                        registerPhone.setText(working);

                        registerPhone.setSelection(registerPhone.getText().length());

                    }

                }
            }

            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            public void afterTextChanged(Editable s) {
            }
        });


        registerVerify.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    userEmail = registerUserEmail.getText().toString();
                    passWord = registerPassword.getText().toString();
                    conformPassword = registerConformPassword.getText().toString();
                    // The "+1" prefix is added even when the field is empty, so an email-only
                    // registration sends just "+1".
                    phoneNumber = "+1"+registerPhone.getText().toString();

                    // btnEmail is reassigned to whichever button is checked. The channel is then
                    // chosen by comparing its label with "Email" or "Phone number", so renaming
                    // those labels in the layout stops either branch from matching.
                    selectedId = verification.getCheckedRadioButtonId();

                    // find which radio button is selected

                    btnEmail = (RadioButton) findViewById(selectedId);

                    bgcolor = R.color.info;
                    // With nothing checked, the flags keep their previous values; the selectedId
                    // == -1 test further down stops the request in that case.
                    if (selectedId != -1) {
                        if( btnEmail.getText().equals("Email")){
                            isEmail="true";
                            isPhone="false";
                            isEmailCheck=1;
                            isPhoneCheck=0;
                        }
                        else if(btnEmail.getText().equals("Phone number")){
                            isPhone="true";
                            isEmail="false";
                            isEmailCheck=0;
                            isPhoneCheck=1;
                        }
                    }




                    // All three text fields are filled: the checks run in a fixed order and only
                    // the first failure is toasted.
                    if(!userEmail.isEmpty() && !passWord.isEmpty() && !conformPassword.isEmpty()) {
                        if(!Utility.isValidEmail(userEmail))
                        {
                            ToastUtils.showToastWithMessage(ctx, getString(R.string.registercheck_email), R.color.error);

                        }
                       else if(!(passWord.length() >= 8) || !Utility.isPasswordValid(passWord)) {

                            // A password needs at least 8 characters and must also pass
                            // Utility.isPasswordValid; the confirmation is tested the same way
                            // before the two are compared.
                            ToastUtils.showToastWithMessage(ctx, getString(R.string.passwordlogic), R.color.error);
                        }


                        else if(!(conformPassword.length() >= 8) || !Utility.isPasswordValid(conformPassword)) {
                            ToastUtils.showToastWithMessage(ctx, getString(R.string.passwordlogic), R.color.error);


                        }
                        else if(!passWord.equals(conformPassword)) {
                            ToastUtils.showToastWithMessage(ctx, getString(R.string.password_notmatch), R.color.error);

                        }
                        else if(selectedId == -1){
                            ToastUtils.showToastWithMessage(ctx, getString(R.string.select_verification), R.color.error);
                        }
                    else if((registerPhone.getText().toString().length()>0) && !(registerPhone.getText().length() >13) ) {
                            ToastUtils.showToastWithMessage(ctx, getString(R.string.length_phonenumber), R.color.error);


                        }
                        else if(registerPhone.getText().toString().equals("")){
                            // An empty phone is an error only for the phone channel; for email the
                            // request goes out with phoneNumber "+1".
                            if(isPhoneCheck == 1)
                            {
                                ToastUtils.showToastWithMessage(ctx, getString(R.string.enter_phonenumber), R.color.error);

                            } else if(isEmailCheck == 1) {
                                registerPhone.setHint(ctx.getResources().getString(R.string.register_phone));
                                registerPhone.setHintTextColor(ctx.getResources().getColor(R.color.lightGray));
                                if (status) {
                                    MemberApplication.showProgressDialog(ctx);
                                    // The email is saved before the call so the
                                    // Incompletesecondstep branch can read it back from
                                    // preferences.
                                    AppPreferences.INSTANCE.setEmail(userEmail);
                                    registerService(userEmail, phoneNumber, passWord, isEmail,isPhone,IsCaregiver);
                                }
                                else {
                                    bgcolor = R.color.error;
                                    ToastUtils.showToastWithMessage(ctx, getString(R.string.internet_check), bgcolor);
                                }
                            }
                        }
                        else  {
                            // Any phone of 14 or more characters reaches this branch and is sent
                            // for either channel.
                            if (status) {
                                MemberApplication.showProgressDialog(ctx);
                                AppPreferences.INSTANCE.setEmail(userEmail);
                                registerService(userEmail, phoneNumber, passWord, isEmail, isPhone, IsCaregiver);
                            }
                            else {
                                bgcolor = R.color.error;
                                ToastUtils.showToastWithMessage(ctx, getString(R.string.internet_check), bgcolor);
                            }
                        }
                    }

                    else {
                        // At least one of the three fields is empty. Their hints turn red, and the
                        // first field-level failure is toasted, but no request is made.
                        registerUserEmail.setHint(ctx.getResources().getString(R.string.register_email));
                        registerUserEmail.setHintTextColor(ctx.getResources().getColor(R.color.red));
                        registerPassword.setHint(ctx.getResources().getString(R.string.login_password));
                        registerPassword.setHintTextColor(ctx.getResources().getColor(R.color.red));
                        registerConformPassword.setHint(ctx.getResources().getString(R.string.register_conformpassword));
                        registerConformPassword.setHintTextColor(ctx.getResources().getColor(R.color.red));


                        if(!Utility.isValidEmail(userEmail))
                        {
                            ToastUtils.showToastWithMessage(ctx, getString(R.string.registercheck_email), R.color.error);

                        }
                       else if(!(passWord.length() >= 8) || !Utility.isPasswordValid(passWord)){

                            ToastUtils.showToastWithMessage(ctx, getString(R.string.passwordlogic), R.color.error);
                        }


                        else if(!(conformPassword.length() >= 8) || !Utility.isPasswordValid(conformPassword)) {
                            ToastUtils.showToastWithMessage(ctx, getString(R.string.passwordlogic), R.color.error);


                        }
                        else if(!passWord.equals(conformPassword)) {
                            ToastUtils.showToastWithMessage(ctx, getString(R.string.password_notmatch), R.color.error);

                        }

                    }

                } catch (Exception ex) {
                    // Any runtime error in the handler is logged instead of ending the activity.
                    Log.e(TAG, ex.getMessage(), ex);
                }
            }
        });



        registerCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent loginIntent = new Intent(ctx, Login.class);
                // If a Login instance is already in the task, CLEAR_TOP finishes the activities
                // above it, including this one.
                loginIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(loginIntent);
            }
        });

    }

    /**
     * A new Retrofit client is built for each call and the request is enqueued, so control returns
     * at once and the result arrives later in the callback. Callers show MemberApplication's
     * progress dialog first, because both callback paths dismiss it.
     */
    private void registerService(final String email, String phoneNumber, String passWord, String isEmail, String isPhone,final String sendCaregiver) {

        //Creating the Adapter
        Retrofit adapter = new Retrofit.Builder()
                .baseUrl("https://portal.rides.example/MemberApp-V1.7/api/")
                .client(Utility.getOkHttpClient())
                .addConverterFactory(GsonConverterFactory.create())
                .build();

        //Creating object for our interface
        ServiceAPIClass apis = adapter.create(ServiceAPIClass.class);

        RegisterParams rParams = new RegisterParams(email, phoneNumber, passWord, isEmail,isPhone,sendCaregiver);


        Call<RegisterResponse> responseCall = apis.getNewRegister(rParams);

        responseCall.enqueue(new Callback<RegisterResponse>() {
            String message;

            @Override
            public void onResponse(final Call<RegisterResponse> call, Response<RegisterResponse> response) {
                // Debug print of the server status, or of the HTTP code when there is no body.
                System.out.println("" + (response.body() != null ? response.body().getStatusCode() : response.code()));
                if (MemberApplication.progressDialog.isShowing()) {
                    MemberApplication.progressDialog.dismiss();
                }
                if (response.body() != null) {
                    message = response.body().getMessage();
                    // Success stores the returned client id in preferences and in
                    // registerClientID, then opens the code dialog for the submitted email.
                    if (response.body().getStatusCode() == StatusCodes.Success) {

                        AppPreferences.INSTANCE.setRegClientUserId(response.body().getRegClientId());

                        registerClientID = response.body().getRegClientId();
                        bgcolor = R.color.success;
                        ToastUtils.showToastWithMessage(ctx, message, bgcolor);
                        successVerificationCode(email);

                    }
                    else if (response.body().getStatusCode() == StatusCodes.UnauthorizedUserToken)
                    {
                        ToastUtils.showToastWithMessage(ctx, message, R.color.error);
                        // An unauthorized token clears saved data through Utility, passing the
                        // current remember flag, and returns to the login screen.
                        Utility.clearPreferenceAndGoToLogin(ctx, AppPreferences.INSTANCE.isRemember());
                    }
                    else if (response.body().getStatusCode() == StatusCodes.RequestParameterNull) {
                        bgcolor = R.color.info;
                        ToastUtils.showToastWithMessage(ctx, message, bgcolor);

                    }
                    else if (response.body().getStatusCode() == StatusCodes.VerificationCodenotexpired || response.body().getStatusCode() == StatusCodes.VerificationCodeexpired) {
                        bgcolor = R.color.info;
                        ToastUtils.showToastWithMessage(ctx, message, bgcolor);
                        successVerificationCode(email);

                    }
                    else if (response.body().getStatusCode() == StatusCodes.PhoneAlreadyExists) {
                        bgcolor = R.color.info;
                        ToastUtils.showToastWithMessage(ctx, message, bgcolor);

                    }
                    else if (response.body().getStatusCode() == StatusCodes.Incompletesecondstep) {
                        bgcolor = R.color.info;
                        ToastUtils.showToastWithMessage(ctx, message, bgcolor);
                        Intent registrationIntent = new Intent(ctx, RegistrationSecond.class);
                        registrationIntent.putExtra("mUserEmail",AppPreferences.INSTANCE.getEmail());
                        startActivity(registrationIntent);
                    }
                    else if (response.body().getStatusCode() == StatusCodes.InvalidMember) {
                        bgcolor = R.color.info;
                        ToastUtils.showToastWithMessage(ctx, message, bgcolor);

                    }


                    else {
                        bgcolor = R.color.error;
                        ToastUtils.showToastWithMessage(ctx, message, bgcolor);

                    }

                } else {
                    // Retrofit gives a null body for non-success HTTP codes or an empty reply;
                    // that case gets the generic error text.
                    ToastUtils.showToastWithMessage(ctx, getString(R.string.opps_eror), R.color.error);
                }

            }


            @Override
            public void onFailure(Call<RegisterResponse> call, Throwable t) {
                // A network or conversion failure dismisses the dialog here without the isShowing
                // test used in onResponse.
                MemberApplication.progressDialog.dismiss();
                ToastUtils.showToastWithMessage(ctx, getString(R.string.opps_eror), R.color.error);

            }


        });

    }

    /**
     * Shows a modal code-entry dialog built from the alert_forgot_password layout, with its
     * header, text and hint replaced. It is not closed by touching outside it; only Cancel or a
     * successful verification closes it.
     */
    private void successVerificationCode(final String mEmail) {
        dialog = new Dialog(ctx);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setCanceledOnTouchOutside(false);
        dialog.setContentView(R.layout.alert_forgot_password);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(0));
        DisplayMetrics displayMetrics = new DisplayMetrics();
        int width;
        WindowManager.LayoutParams layoutParams;

        ((Activity) ctx).getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        // The dialog is three quarters of the screen width; for example, a 1080 px screen gives
        // 810 px. Its height wraps the content.
        width = (displayMetrics.widthPixels * 3) / 4;
        layoutParams = new WindowManager.LayoutParams();
        layoutParams.copyFrom(dialog.getWindow().getAttributes());
        layoutParams.width = width;
        layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
        dialog.getWindow().setAttributes(layoutParams);
        final EditText verificationNumber = (EditText) dialog.findViewById(R.id.forgotEmailEditText);
        TextView txtSend = (TextView) dialog.findViewById(R.id.txtSend);
        TextView headerTextView = (TextView) dialog.findViewById(R.id.headerTextView);
        TextView contentTextView = (TextView) dialog.findViewById(R.id.contentTextView);
        TextView txtCancel = (TextView) dialog.findViewById(R.id.txtCancel);
        headerTextView.setText(R.string.verify_code);
        contentTextView.setText(R.string.please_enter_verification_code);
        verificationNumber.setHint("Verification code");
        // The phone input type gives a numeric-style keypad for the code.
        verificationNumber.setInputType(InputType.TYPE_CLASS_PHONE);
        verificationNumber.setFocusable(true);

        dialog.show();
        txtSend.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                verificationCode = verificationNumber.getText().toString();
                // An empty entry only turns the hint red. Text made only of spaces passes this
                // test but fails the trimmed check below, so nothing happens.
                if(verificationCode!=null && verificationCode.length() <= 0){
                    verificationNumber.setHint(ctx.getResources().getString(R.string.verification_code));
                    verificationNumber.setHintTextColor(ctx.getResources().getColor(R.color.red));
                    }
                else if (!verificationNumber.getText().toString().trim().equals("")) {
                    // Connectivity is checked live here, unlike submit, which relies on the status
                    // flag from init.
                    if (MemberApplication.isNetworkAvailable(ctx)) {
                        MemberApplication.showProgressDialog(ctx);
                        // The untrimmed code is sent together with the email captured when the
                        // dialog opened.
                        registerVerificationService(mEmail, verificationCode);
                    } else {
                        bgcolor = R.color.error;
                        ToastUtils.showToastWithMessage(ctx, getString(R.string.internet_check), bgcolor);

                    }
                }
            }
        });

        txtCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Cancel only closes the dialog; tapping Verify again resends the registration and
                // may open a new dialog.
                dialog.dismiss();
            }
        });
    }

    /**
     * Posts the email and code the same way registerService posts the form, with a fresh Retrofit
     * client and an enqueued call whose callbacks dismiss the shared progress dialog.
     */
    private void registerVerificationService(final String email, String verificationCode) {

        //Creating the Adapter
        Retrofit adapter = new Retrofit.Builder()
                .baseUrl("https://portal.rides.example/MemberApp-V1.7/api/")
                .client(Utility.getOkHttpClient())
                .addConverterFactory(GsonConverterFactory.create())
                .build();

        //Creating object for our interface
        ServiceAPIClass apis = adapter.create(ServiceAPIClass.class);

        //Calling the method from interface
        RegisterVerificationParam verificationParam = new RegisterVerificationParam(email, verificationCode);

        Call<RegisterVerificationResponse> responseCall = apis.getVerification(verificationParam);

        responseCall.enqueue(new Callback<RegisterVerificationResponse>() {
            String message;

            @Override
            public void onResponse(final Call<RegisterVerificationResponse> call, Response<RegisterVerificationResponse> response) {
                if (MemberApplication.progressDialog.isShowing()) {
                    MemberApplication.progressDialog.dismiss();
                }
                // A missing body shows the generic error and returns early, leaving the dialog
                // open so the user can try again.
                if (response.body() == null) {
                    ToastUtils.showToastWithMessage(ctx, getString(R.string.opps_eror), R.color.error);
                    return;
                }
                System.out.println("" + response.body().getMessage());

                message = response.body().getMessage();
                // On success the dialog is closed and RegistrationSecond receives the email passed
                // in, which is the one captured at submit.
                if (response.body().getStatusCode() == StatusCodes.Success) {
                    bgcolor = R.color.success;
                    ToastUtils.showToastWithMessage(ctx, message, bgcolor);
                    dialog.dismiss();
                    Intent registrationIntent = new Intent(ctx, RegistrationSecond.class);
                    registrationIntent.putExtra("mUserEmail",email);
                    startActivity(registrationIntent);

                }
                else if(response.body().getStatusCode() == StatusCodes.InvalidVerificationCode)
                {
                    bgcolor = R.color.info;
                    ToastUtils.showToastWithMessage(ctx, message, bgcolor);
                }
                else {
                    bgcolor = R.color.error;
                    ToastUtils.showToastWithMessage(ctx, getString(R.string.opps_eror), bgcolor);

                }
            }


            @Override
            public void onFailure(Call<RegisterVerificationResponse> call, Throwable t) {
                // On a network failure the dialog stays open, so Send can be tapped again once the
                // connection returns.
                MemberApplication.progressDialog.dismiss();
                ToastUtils.showToastWithMessage(ctx, getString(R.string.opps_eror), R.color.error);

            }

        });
    }
}
