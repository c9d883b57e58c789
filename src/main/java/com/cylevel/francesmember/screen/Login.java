/*
 * Runs the sign-in screen. It restores remembered credentials and the push token, checks the typed
 * email and password, and posts them with Retrofit. On success it copies the response into the
 * AppPreferences singleton, then opens HomeScreen directly for a member or after a member picker
 * for a caregiver. The screen also hosts dialogs for choosing a user type before registering, for
 * entering a verification code when registration is incomplete, and for a forgotten password.
 * Async callbacks and dialog listeners share instance fields; the single `dialog` field is
 * replaced by each dialog builder, so later dismiss calls act on whichever dialog was assigned
 * last.
 */
package com.cylevel.francesmember.screen;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;
import android.text.InputType;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.google.firebase.iid.FirebaseInstanceId;
import com.cylevel.francesmember.R;
import com.cylevel.francesmember.adapter.MemberListAdapter;
import com.cylevel.francesmember.application.MemberApplication;
import com.cylevel.francesmember.comman.AppPreferences;
import com.cylevel.francesmember.comman.Constant;
import com.cylevel.francesmember.comman.FrancesDialog;
import com.cylevel.francesmember.comman.StatusCodes;
import com.cylevel.francesmember.comman.ToastUtils;
import com.cylevel.francesmember.comman.Utility;
import com.cylevel.francesmember.model.requestParam.ForgotEmailParam;
import com.cylevel.francesmember.model.requestParam.LoginParams;
import com.cylevel.francesmember.model.requestParam.RegisterVerificationParam;
import com.cylevel.francesmember.model.responseParam.ForgotEmailResponse;
import com.cylevel.francesmember.model.responseParam.LoginResponse;
import com.cylevel.francesmember.model.responseParam.MemberList;
import com.cylevel.francesmember.model.responseParam.RegisterVerificationResponse;
import com.cylevel.francesmember.serviceAPI.ServiceAPIClass;

import java.util.ArrayList;
import java.util.Locale;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * Most fields carry values between the async Retrofit callbacks and the dialog click listeners, so
 * their contents depend on which handlers have already run.
 */
public class Login extends AppCompatActivity {
    private static final String TAG = "Login";
    /**
     * Assigned only in the verification dialog's send handler; the status-23 login branch passes
     * its current value on to RegistrationSecond.
     */
    String userEmail;
    String forgotEmail;
    /**
     * Holds the text "true" or "false", set by the user-type radio buttons and stored with
     * setCaregiver when registration starts.
     */
    String isCaregiver;
    /**
     * Server message from the most recent login or forgot-password response; the status branches
     * show it in toasts.
     */
    String message;
    String userName;
    String deviceType;
    /**
     * Color resource id for toasts, assigned just before some of the toast calls in the
     * verification and forgot-password flows.
     */
    int bgcolor;
    String verificationCode;
    /**
     * Full address including county, joined in the order street, city, state, county, zip.
     */
    String confirmationAddress;
    /**
     * Home address without county, in the form "street, city, state zip".
     */
    String address;
    /**
     * Member picker state: filled from the first list entry when the picker opens, overwritten
     * when a row is tapped, and read by the picker's OK button.
     */
    String memberId;
    String memberName, memberApprove, memberClientID, memberPhone, needAssistancePhone;
    /**
     * deviceID is the push token sent with every login request; init and getToken both write it.
     */
    String addressRemoveCountry, deviceID;
    /**
     * Mirrors the remember-me checkbox; the checkbox listener writes the same value to preferences
     * at once.
     */
    boolean isChecked = false;
    /**
     * Gate checked by the picker's OK button; selectMemberAlert sets it to true as soon as the
     * picker opens.
     */
    boolean isSelecte = false;
    /**
     * Shared by successVerificationCode, selectApproveMember, alertForgot and chooseUserType, each
     * of which replaces it, so a dismiss through this field closes only the dialog assigned most
     * recently.
     */
    public Dialog dialog;
    Context ctx;
    TextView login;
    EditText username, password;
    CheckBox rememberme;

    TextView signup, forgotpassword, testVersionTextView;
    RadioGroup choose_usertype;
    RadioButton am_member, am_caregiver;
    String passWord;
    /**
     * Caregiver's member list from the login response; its selection flags are changed in place by
     * the picker.
     */
    public ArrayList<MemberList> memberLists;


    /**
     * The call order matters. init loads deviceID from preferences, getToken overwrites it once
     * Firebase has a token, and process registers listeners that read deviceID only when login is
     * clicked.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        init();
        getToken();
        process();
    }

    /**
     * Binds the views, colors part of the sign-up text, and restores the remembered email and
     * password along with the stored push token.
     */
    private void init() {
        ctx = this;
        username = (EditText) findViewById(R.id.usernameTextView);
        password = (EditText) findViewById(R.id.passwordEditText);
        rememberme = (CheckBox) findViewById(R.id.rememberMeCheckBox);
        forgotpassword = (TextView) findViewById(R.id.forgotPasswordTextView);
        login = (TextView) findViewById(R.id.loginTextView);
        signup = (TextView) findViewById(R.id.signupTextView);
        testVersionTextView = findViewById(R.id.login_test_version_textview);
        // The span covers the half-open range [9,18). Index 9 is the space after "?", and indexes
        // 10 to 17 are "Register", so " Register" is drawn green.
        Spannable wordtoSpan = new SpannableString("New User? Register Here.");
        wordtoSpan.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.textColorGreen)), 9, 18, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        signup.setText(wordtoSpan);
        // The box starts unchecked and is re-checked below only when the stored remember flag is
        // true and both stored credentials are non-null.
        rememberme.setChecked(false);
        // Any exception during the restore or the token lookup is logged and swallowed, which can
        // leave the form only partly filled.
        try {
            userName = AppPreferences.INSTANCE.getLoginEmail();
            passWord = AppPreferences.INSTANCE.getPassword();
            isChecked = AppPreferences.INSTANCE.isRemember();

            deviceID = AppPreferences.INSTANCE.getRegId();
            // Remembered credentials are shown only when both values exist; with the flag set but
            // a value missing, the fields keep their layout defaults.
            if (isChecked) {
                if (userName != null && passWord != null) {
                    username.setText(userName);
                    password.setText(passWord);
                    rememberme.setChecked(true);


                }
            } else {
                // With remember-me off, the fields are cleared explicitly rather than showing any
                // stored values.
                username.setText("");
                password.setText("");
                rememberme.setChecked(false);

            }
            // When no token is stored yet, Firebase is asked directly. String.valueOf stores the
            // text "null" if Firebase has nothing yet, and getToken overwrites it later when a
            // real token arrives.
            if (deviceID.isEmpty() || deviceID == null) {

                String refreshedToken = FirebaseInstanceId.getInstance().getToken();
                AppPreferences.INSTANCE.setRegId(String.valueOf(refreshedToken));
                Log.i("refreshedToken", " refreshedToken " + refreshedToken);
                deviceID = refreshedToken;
            }
        } catch (Exception e) {
            Log.e(TAG, e.getMessage(), e);
        }
    }

    /**
     * Registers the click handlers for login, remember-me, sign-up and forgot-password; nothing
     * runs until the user taps.
     */
    private void process() {

        login.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The email is trimmed but the password is sent exactly as typed, including any
                // leading or trailing spaces.
                userName = username.getText().toString().trim();
                passWord = password.getText().toString();
                // A fixed device-type code is sent with every login from this screen.
                deviceType = "2";
                // These flags are stored as the strings "true"/"false", not booleans, and are set
                // on every login tap, even one that fails validation.
                Constant.isFromLogin = "true";
                Constant.isFromRegister = "false";
                // Validation cascade: with both fields empty, both hints turn red. Only the first
                // failing check reacts, so an empty password together with a bad email shows the
                // red password hint and no toast.
                if (userName.length() <= 0 && passWord.length() <= 0) {
                    username.setHint(ctx.getResources().getString(
                            R.string.login_email));
                    username.setHintTextColor(ctx.getResources().getColor(
                            R.color.red));
                    password.setHint(ctx.getResources().getString(
                            R.string.login_password));
                    password.setHintTextColor(ctx.getResources().getColor(
                            R.color.red));
                } else if (userName.length() <= 0) {
                    username.setHint(ctx.getResources().getString(
                            R.string.login_email));
                    username.setHintTextColor(ctx.getResources().getColor(
                            R.color.red));
                } else if (passWord.length() <= 0) {
                    password.setHint(ctx.getResources().getString(
                            R.string.login_password));
                    password.setHintTextColor(ctx.getResources().getColor(
                            R.color.red));
                } else if (!Utility.isValidEmail(userName)) {
                    // Reached only when both fields are non-empty but the email fails
                    // Utility.isValidEmail.
                    ToastUtils.showToastWithMessage(ctx, getString(R.string.registercheck_email),R.color.error);
                } else if (userName != null && Utility.isValidEmail(userName)) {
                    // The typed email is written to two preference slots before the network check,
                    // so even an offline attempt persists it; successVerificationCode later reads
                    // the second slot.
                    boolean isAvailable = MemberApplication.isNetworkAvailable(ctx);
                    AppPreferences.INSTANCE.setEmailSecond(userName);
                    AppPreferences.INSTANCE.setLoginEmail(userName);
                    if (isAvailable) {
                        // The shared progress dialog is shown here, and every path in
                        // loginService's callbacks dismisses it.
                        MemberApplication.showProgressDialog(ctx);
                        loginService(userName, passWord, deviceID, deviceType);
                    } else {
                        ToastUtils.showToastWithMessage(ctx, getString(R.string.internet_check), R.color.error);
                    }
                } else {
                    ToastUtils.showToastWithMessage(ctx, getString(R.string.registercheck_email), R.color.error);
                }
            }
        });

        rememberme.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                isChecked = rememberme.isChecked();
                // The remember flag is persisted at tap time, independent of login success; the
                // password itself is stored only after a successful login.
                AppPreferences.INSTANCE.setRemember(rememberme.isChecked());
            }
        });

        // Sign-up first asks whether the user is a member or a caregiver, via chooseUserType.
        signup.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                chooseUserType();
            }
        });


        // Opens the forgot-password dialog, which assigns itself to the shared dialog field.
        forgotpassword.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                alertForgot();
            }
        });

    }


    /**
     * Builds a new Retrofit client on each call and enqueues the request asynchronously; Retrofit
     * delivers the callbacks on the Android main thread, so they may touch views directly.
     */
    private void loginService(String userName, String passWord, String deviceID, String deviceType) {
        Retrofit retrofit = new Retrofit.Builder().baseUrl("https://portal.example/NMMemberApp-V1.7/api/")
                .client(Utility.getOkHttpClient())
                .addConverterFactory(GsonConverterFactory.create()).build();
        ServiceAPIClass postServiceAPIClass = retrofit
                .create(ServiceAPIClass.class);
        // LoginParams carries email, password, push token and device type in that order.
        Call<LoginResponse> loginCall = postServiceAPIClass.getNewlogin(new LoginParams(userName, passWord, deviceID, deviceType));
        loginCall.enqueue(new Callback<LoginResponse>() {
            @Override
            public void onResponse(Call<LoginResponse> call,
                                   Response<LoginResponse> response) {

                // A null body covers both non-2xx responses and empty bodies; either one ends in
                // the generic error toast.
                if (response.body() != null) {
                    message = response.body().getMessage();
                    // Any exception in the success handling, such as an empty member list on the
                    // get(0) calls, is logged and swallowed; the progress dialog is already closed
                    // by then, so the user stays on this screen.
                    try {
                        // The dialog is dismissed before the status is read, so no branch below
                        // leaves it open.
                        if (MemberApplication.progressDialog.isShowing()) {
                            MemberApplication.progressDialog.dismiss();
                        }
                        int statusCode = response.body().getStatusCode();
                        // On success several keys are written twice and the later write wins:
                        // phone and disenroll date end up from the first member entry, and the
                        // login email ends up as the server's emailId, not the typed text.
                        if (statusCode == StatusCodes.Success) {
                            // The typed password is saved here, and only on success, which is what
                            // init restores when remember-me is on.
                            AppPreferences.INSTANCE.setLoginEmail(username.getText().toString());
                            AppPreferences.INSTANCE.setPassword(password.getText().toString());
                            AppPreferences.INSTANCE.setAddress(response.body().getAddress());
                            AppPreferences.INSTANCE.setPhone(response.body().getPhone());
                            AppPreferences.INSTANCE.setAuthToken(response.body().getAuthToken());
                            AppPreferences.INSTANCE.setCity(response.body().getCity());
                            AppPreferences.INSTANCE.setClientId(response.body().getClientId());
                            AppPreferences.INSTANCE.setCountry(response.body().getCounty());
                            AppPreferences.INSTANCE.setDisenrollDate(response.body().getDisEnorllDate());
                            AppPreferences.INSTANCE.setDeceased(response.body().getIsdeceased());
                            AppPreferences.INSTANCE.setMemberId(response.body().getMemberId());
                            AppPreferences.INSTANCE.setPayerCode(response.body().getPayerCode());
                            AppPreferences.INSTANCE.setPayerName(response.body().getBenefitCode());
                            AppPreferences.INSTANCE.setState(response.body().getState());
                            AppPreferences.INSTANCE.setRegClientUserId(response.body().getRegClientUserId());
                            AppPreferences.INSTANCE.setUsername(response.body().getUserName());
                            AppPreferences.INSTANCE.setRegUserName(response.body().getRegUserName());
                            AppPreferences.INSTANCE.setZip(response.body().getZip());
                            AppPreferences.INSTANCE.setCaregiver(response.body().isCaregiver());
                            // The success path requires at least one entry in the member list,
                            // because caregiver id, phone, payer phone and disenroll date are all
                            // read from entry 0.
                            AppPreferences.INSTANCE.setCaregiverId(response.body().getMemberList().get(0).getCaregiverID());
                            AppPreferences.INSTANCE.setPhone(response.body().getMemberList().get(0).getPhone());
                            needAssistancePhone = response.body().getMemberList().get(0).getPayerPhone();
                            AppPreferences.INSTANCE.setNeedAssistance(needAssistancePhone);
                            AppPreferences.INSTANCE.setDisenrollDate(response.body().getMemberList().get(0).getDisEnrollDate());
                            AppPreferences.INSTANCE.setMemberId(response.body().getMemberId());
                            AppPreferences.INSTANCE.setRegClientUserId(response.body().getRegClientUserId());
                            AppPreferences.INSTANCE.setHomePhoneNumber(response.body().getPhone());
                            AppPreferences.INSTANCE.setLoginEmail(response.body().getEmailId());
                            System.out.println("CaregiverID" + response.body().getMemberList().get(0).getCaregiverID());

                            String[] countyArray = response.body().getCounty().split(" ");
                            // Example: street "12 Oak St", city "Salem", state "OR", zip "97301"
                            // gives "12 Oak St, Salem, OR 97301".
                            address = response.body().getAddress() + ", " + response.body().getCity() + ", " + response.body().getState() + " " + response.body().getZip();
                            // The same example with county "Marion" gives "12 Oak St, Salem, OR,
                            // Marion, 97301".
                            confirmationAddress = response.body().getAddress() + ", " + response.body().getCity() + ", " + response.body().getState() + ", " + response.body().getCounty() + ", " + response.body().getZip();
                            // Despite the variable name, this string ends with the account phone
                            // after the zip, separated by ", ".
                            addressRemoveCountry = response.body().getAddress() + ", " + response.body().getCity() + ", " + response.body().getState() + ", " + response.body().getZip() + ", " + response.body().getPhone();
                            AppPreferences.INSTANCE.setConfirmAddress(confirmationAddress);
                            AppPreferences.INSTANCE.setHomeAddress(address);
                            AppPreferences.INSTANCE.setAddressRemoveCountry(addressRemoveCountry);
                            System.out.println("address" + address);
                            // isCaregiver() returns text here; any value containing "false" takes
                            // the member path, and everything else opens the picker.
                            if (response.body().isCaregiver().contains("false")) {
                                memberId = response.body().getMemberList().get(0).getMemberId();
                                memberName = response.body().getMemberList().get(0).getName();
                                // finish() only schedules teardown, so the startActivity call
                                // after it still runs from this callback.
                                finish();
                                Intent intschedule = new Intent(ctx, HomeScreen.class);
                                intschedule.putExtra("memberId", memberId);
                                intschedule.putExtra("memberName", memberName);
                                // CLEAR_TOP is set only on this direct member path; the picker
                                // path starts HomeScreen without it.
                                intschedule.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                startActivity(intschedule);
                            } else {
                                // The caregiver's list is kept in three places (this field, the
                                // static Constant field and preferences) before the picker reads
                                // it from the field.
                                memberLists = response.body().getMemberList();
                                Constant.cMemberLists = memberLists;
                                AppPreferences.INSTANCE.storeMemberLists(memberLists);
                                selectMemberAlert();

                            }
                        } else if (statusCode == StatusCodes.VerificationCodeexpired || statusCode == StatusCodes.VerificationCodenotexpired || statusCode == StatusCodes.AdminApproveRequired) {
                            // These verification and approval statuses only show the server
                            // message; no state is stored.
                            ToastUtils.showToastWithMessage(ctx, message, R.color.info);
                        } else if (statusCode == 23) {
                            // Status 23 stores the registration ids and the email typed in the
                            // login field, then continues registration on RegistrationSecond,
                            // keeping this screen underneath.
                            ToastUtils.showToastWithMessage(ctx, message, R.color.info);
                            AppPreferences.INSTANCE.setRegClientUserId(response.body().getRegClientUserId());
                            AppPreferences.INSTANCE.setEmail(username.getText().toString());
                            AppPreferences.INSTANCE.setCaregiver(response.body().isCaregiver());
                            Intent intsecond = new Intent(ctx, RegistrationSecond.class);
                            intsecond.putExtra("mUserEmail", userEmail);
                            startActivity(intsecond);

                        } else if (statusCode == StatusCodes.InvalidMember) {
                            // An invalid member gets the server message in error color, and
                            // nothing is saved.
                            ToastUtils.showToastWithMessage(ctx, message, R.color.error);
                        } else if (statusCode == StatusCodes.InCompleteRegistration) {
                            // Incomplete registration stores the same ids as status 23, but opens
                            // the in-place code dialog instead of a new screen.
                            ToastUtils.showToastWithMessage(ctx, message, R.color.error);
                            AppPreferences.INSTANCE.setRegClientUserId(response.body().getRegClientUserId());
                            AppPreferences.INSTANCE.setEmail(username.getText().toString());
                            AppPreferences.INSTANCE.setCaregiver(response.body().isCaregiver());
                            successVerificationCode();


                        } else {
                            // Any other status shows the server's message with the error color.
                            ToastUtils.showToastWithMessage(ctx, message, R.color.error);
                        }

                    } catch (Exception e) {
                        Log.e(TAG, e.getMessage(), e);
                    }
                } else {
                    // Unlike the success path, this dismiss is unconditional and is not wrapped in
                    // try.
                    MemberApplication.progressDialog.dismiss();
                    ToastUtils.showToastWithMessage(ctx, getString(R.string.opps_eror), R.color.error);
                }
            }

            // Covers transport failures and response conversion errors; the user sees only the
            // generic message.
            @Override
            public void onFailure(Call<LoginResponse> call, Throwable t) {
                // Log error here since request failed
                MemberApplication.progressDialog.dismiss();
                ToastUtils.showToastWithMessage(ctx, getString(R.string.opps_eror), R.color.error);


            }
        });

    }

    /**
     * Reuses the forgot-password layout, retitled for code entry; the send button calls
     * registerVerificationService and cancel closes the dialog.
     */
    private void successVerificationCode() {
        dialog = new Dialog(ctx);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.alert_forgot_password);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        DisplayMetrics mertics = new DisplayMetrics();
        ((Activity) ctx).getWindowManager().getDefaultDisplay().getMetrics(mertics);
        int width = mertics.widthPixels;
        // Integer arithmetic multiplies first: 1080 px gives 3240/4 = 810, and 1081 px gives
        // 3243/4 = 810, because the remainder is dropped.
        width = width * 3 / 4;
        WindowManager.LayoutParams layoutParams = new WindowManager.LayoutParams();
        Window window = dialog.getWindow();
        layoutParams.copyFrom(window.getAttributes());
        layoutParams.width = width;
        layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
        window.setAttributes(layoutParams);

        // Final so the anonymous click listener can read it; the view id is the forgot-email field
        // from the shared layout.
        final EditText verificationNumber = (EditText) dialog.findViewById(R.id.forgotEmailEditText);
        TextView txtsend = (TextView) dialog.findViewById(R.id.txtSend);
        TextView title = (TextView) dialog.findViewById(R.id.headerTextView);
        TextView description = (TextView) dialog.findViewById(R.id.contentTextView);
        TextView txtcancel = (TextView) dialog.findViewById(R.id.txtCancel);
        title.setText(R.string.verify_code);
        description.setText(R.string.please_enter_verification_code);

        verificationNumber.setHint(R.string.verification_code);
        // TYPE_CLASS_PHONE brings up a phone-style numeric keypad for the code.
        verificationNumber.setInputType(InputType.TYPE_CLASS_PHONE);
        verificationNumber.setFocusable(true);
        dialog.show();

        txtsend.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // The code is sent untrimmed; only the emptiness check below uses a trimmed copy.
                verificationCode = verificationNumber.getText().toString();
                // When the stored email is non-empty it is replaced by the second slot, which the
                // login click filled with the typed address; when it is empty, the empty value is
                // kept.
                userEmail = AppPreferences.INSTANCE.getEmail();
                if (!userEmail.isEmpty()) {
                    userEmail = AppPreferences.INSTANCE.getEmailSecond();
                }

                // An empty code only turns the hint red. A code made only of spaces matches
                // neither branch, so the tap does nothing.
                if (verificationCode != null && verificationCode.length() <= 0) {
                    verificationNumber.setHint(ctx.getResources().getString(
                            R.string.verification_code));
                    verificationNumber.setHintTextColor(ctx.getResources().getColor(
                            R.color.red));
                } else if (!verificationNumber.getText().toString().trim().equals("")) {
                    // The progress dialog opened here is closed by every callback path of
                    // registerVerificationService.
                    boolean isAvailable = MemberApplication.isNetworkAvailable(ctx);
                    if (isAvailable) {
                        MemberApplication.showProgressDialog(ctx);
                        registerVerificationService(userEmail, verificationCode);
                    } else {
                        bgcolor = R.color.error;
                        ToastUtils.showToastWithMessage(ctx, getString(R.string.internet_check), bgcolor);

                    }

                }

            }
        });

        // Dismisses through the shared field, which still holds this dialog unless another builder
        // has replaced it.
        txtcancel.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
    }

    /**
     * Posts the email and code to the verification endpoint with a freshly built Retrofit client.
     */
    private void registerVerificationService(String userEmail, String verificationCode) {
        Retrofit retrofit = new Retrofit.Builder().baseUrl("https://portal.example/NMMemberApp-V1.7/api/")
                .client(Utility.getOkHttpClient())
                .addConverterFactory(GsonConverterFactory.create()).build();
        ServiceAPIClass postServiceAPIClass = retrofit
                .create(ServiceAPIClass.class);
        Call<RegisterVerificationResponse> verificationCall = postServiceAPIClass.getVerification(new RegisterVerificationParam(userEmail, verificationCode));
        verificationCall.enqueue(new Callback<RegisterVerificationResponse>() {

            @Override
            public void onResponse(Call<RegisterVerificationResponse> call, Response<RegisterVerificationResponse> response) {
                // The dialog is dismissed before the null check, so even the early return below
                // leaves no spinner.
                if (MemberApplication.progressDialog.isShowing()) {
                    MemberApplication.progressDialog.dismiss();
                }
                // Null body: show a generic error and stop, leaving the code dialog open for
                // another try.
                if (response.body() == null) {
                    ToastUtils.showToastWithMessage(ctx, getString(R.string.opps_eror), R.color.error);
                    return;
                }
                System.out.println("" + response.body().getMessage());
                String msgVerify = response.body().getMessage();
                int status = response.body().getStatusCode();
                // On success the code dialog closes and RegistrationSecond opens on top of this
                // screen, which is not finished.
                if (status == StatusCodes.Success) {
                    bgcolor = R.color.success;
                    ToastUtils.showToastWithMessage(ctx, msgVerify, bgcolor);
                    dialog.dismiss();
                    Intent intsecond = new Intent(ctx, RegistrationSecond.class);
                    startActivity(intsecond);
                } else if (status == StatusCodes.InvalidVerificationCode) {
                    bgcolor = R.color.info;
                    ToastUtils.showToastWithMessage(ctx, msgVerify, bgcolor);

                } else {
                    // Any other status shows the generic text rather than the server message.
                    bgcolor = R.color.error;
                    ToastUtils.showToastWithMessage(ctx, getString(R.string.opps_eror), bgcolor);

                }
            }

            // The code dialog stays open after a network failure.
            @Override
            public void onFailure(Call<RegisterVerificationResponse> call, Throwable t) {
                MemberApplication.progressDialog.dismiss();
                ToastUtils.showToastWithMessage(ctx, getString(R.string.opps_eror), R.color.error);

            }
        });
    }


    /**
     * Shows the caregiver's members in a list dialog. Entry 0 is preselected and written to
     * preferences straight away, a tap rewrites those preferences for the tapped entry, and OK
     * either blocks an unapproved member or opens HomeScreen.
     */
    private void selectMemberAlert() {
        // A local Dialog, not the shared field, so listeners inside this method that call
        // dialog.dismiss() close this picker even after another builder replaces the field.
        Dialog dialog = new Dialog(this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Only outside touches are blocked; the back key can still cancel the dialog, because
        // cancelable stays at its default.
        dialog.setCanceledOnTouchOutside(false);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        // The view is inflated separately and attached with setContentView at the end, so the
        // listeners can be wired before the dialog is shown.
        View view = getLayoutInflater().inflate(R.layout.alert_select_memberlist, null);
        ListView listView = (ListView) view.findViewById(R.id.memberListView);
        TextView textView = (TextView) view.findViewById(R.id.okTextView);

        MemberListAdapter memberListAdapter = new MemberListAdapter(this, memberLists);
        listView.setAdapter(memberListAdapter);
        // Set before any tap, so the OK button never shows the select-member toast for this
        // dialog.
        isSelecte = true;

        // Entry 0 is preloaded into both the fields and preferences, so pressing OK without
        // tapping acts on the first member.
        memberId = memberLists.get(0).getMemberId();
        memberName = memberLists.get(0).getName();
        memberApprove = memberLists.get(0).getApprovedStatus();
        memberClientID = memberLists.get(0).getClientId();
        memberPhone = memberLists.get(0).getPhone();
        needAssistancePhone = memberLists.get(0).getPayerPhone();
        // Built the same way as the home address in loginService: "street, city, state zip".
        address = memberLists.get(0).getAddress() + ", " + memberLists.get(0).getCity() + ", " + memberLists.get(0).getState() + " " + memberLists.get(0).getZip();
        addressRemoveCountry = memberLists.get(0).getAddress() + ", " + memberLists.get(0).getCity() + ", " + memberLists.get(0).getState() + memberLists.get(0).getZip();
        // The preselection stores the current member name but not the confirmation address or the
        // current member phone; those two are set only when a row is tapped.
        AppPreferences.INSTANCE.setCurrentMemberName(memberName);
        AppPreferences.INSTANCE.setNeedAssistance(needAssistancePhone);
        AppPreferences.INSTANCE.setHomeAddress(address);
        AppPreferences.INSTANCE.setHomePhoneNumber(memberLists.get(0).getPhone());
        AppPreferences.INSTANCE.setAddress(memberLists.get(0).getAddress());
        AppPreferences.INSTANCE.setMemberClientId(memberLists.get(0).getClientId());
        AppPreferences.INSTANCE.setCaregiverId(memberLists.get(0).getCaregiverID());
        AppPreferences.INSTANCE.setAuthToken(memberLists.get(0).getAuthToken());
        AppPreferences.INSTANCE.setCity(memberLists.get(0).getCity());
        AppPreferences.INSTANCE.setClientId(memberLists.get(0).getClientId());
        AppPreferences.INSTANCE.setCountry(memberLists.get(0).getCounty());

        AppPreferences.INSTANCE.setDeceased(memberLists.get(0).getIsdeceased());
        AppPreferences.INSTANCE.setMemberId(memberLists.get(0).getMemberId());
        AppPreferences.INSTANCE.setPayerCode(memberLists.get(0).getPayerCode());
        AppPreferences.INSTANCE.setPayerName(memberLists.get(0).getBenefitCode());
        AppPreferences.INSTANCE.setState(memberLists.get(0).getState());
        AppPreferences.INSTANCE.setRegClientUserId(memberLists.get(0).getRegClientUserId());
        AppPreferences.INSTANCE.setRegUserName(memberLists.get(0).getRegUserName());
        AppPreferences.INSTANCE.setZip(memberLists.get(0).getZip());
        AppPreferences.INSTANCE.setPhone(memberLists.get(0).getPhone());
        AppPreferences.INSTANCE.setDisenrollDate(memberLists.get(0).getDisEnrollDate());
        AppPreferences.INSTANCE.setLoginEmail(memberLists.get(0).getEmailId());
        // The selected flag is what the adapter draws as the highlighted row; the list is
        // persisted again with the flag set.
        memberLists.get(0).setSelected(true);
        AppPreferences.INSTANCE.storeMemberLists(memberLists);
        memberListAdapter.notifyDataSetChanged();
        // A tap overwrites the member fields and the same preference keys with the tapped entry.
        // This handler also stores the confirmation address and the current member phone, which
        // the preselection skips.
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                isSelecte = true;
                memberId = memberLists.get(position).getMemberId();
                memberName = memberLists.get(position).getName();
                memberApprove = memberLists.get(position).getApprovedStatus();
                memberClientID = memberLists.get(position).getClientId();
                memberPhone = memberLists.get(position).getPhone();
                String homeAddress = memberLists.get(position).getAddress() + ", " + memberLists.get(position).getCity() + ", " + memberLists.get(position).getState() + " " + memberLists.get(position).getZip();
                // Same pattern as in loginService: street, city, state, county, zip, separated by
                // ", ".
                confirmationAddress = memberLists.get(position).getAddress() + ", " + memberLists.get(position).getCity() + ", " + memberLists.get(position).getState() + ", " + memberLists.get(position).getCounty() + ", " + memberLists.get(position).getZip();
                AppPreferences.INSTANCE.setConfirmAddress(confirmationAddress);
                AppPreferences.INSTANCE.setCurrentMemberName(memberName);
                AppPreferences.INSTANCE.setHomeAddress(homeAddress);
                AppPreferences.INSTANCE.setHomePhoneNumber(memberLists.get(position).getPhone());
                AppPreferences.INSTANCE.setCaregiverId(memberLists.get(position).getCaregiverID());
                AppPreferences.INSTANCE.setMemberClientId(memberLists.get(position).getClientId());
                AppPreferences.INSTANCE.setCurrentMemberPhone(memberLists.get(position).getPhone());
                AppPreferences.INSTANCE.setPhone(memberLists.get(position).getPhone());
                AppPreferences.INSTANCE.setNeedAssistance(memberLists.get(position).getPayerPhone());
                AppPreferences.INSTANCE.setAuthToken(memberLists.get(position).getAuthToken());
                AppPreferences.INSTANCE.setAddress(memberLists.get(position).getAddress());
                AppPreferences.INSTANCE.setCity(memberLists.get(position).getCity());
                AppPreferences.INSTANCE.setClientId(memberLists.get(position).getClientId());
                AppPreferences.INSTANCE.setCountry(memberLists.get(position).getCounty());
                AppPreferences.INSTANCE.setState(memberLists.get(position).getState());
                AppPreferences.INSTANCE.setDeceased(memberLists.get(position).getIsdeceased());
                AppPreferences.INSTANCE.setMemberId(memberLists.get(position).getMemberId());
                AppPreferences.INSTANCE.setPayerCode(memberLists.get(position).getPayerCode());
                AppPreferences.INSTANCE.setPayerName(memberLists.get(position).getBenefitCode());
                AppPreferences.INSTANCE.setRegClientUserId(memberLists.get(position).getRegClientUserId());
                AppPreferences.INSTANCE.setRegUserName(memberLists.get(position).getRegUserName());
                AppPreferences.INSTANCE.setZip(memberLists.get(position).getZip());
                AppPreferences.INSTANCE.setDisenrollDate(memberLists.get(position).getDisEnrollDate());
                // All flags are cleared before the tapped one is set, so exactly one row is marked
                // selected.
                for (int j = 0; j < memberLists.size(); j++) {
                    memberLists.get(j).setSelected(false);
                }
                memberLists.get(position).setSelected(true);
                memberListAdapter.notifyDataSetChanged();

            }
        });

        // OK reads the member fields that the preselection or the last tap left behind.
        textView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // isSelecte is true by this point, so only the approval check decides what
                // happens.
                if (isSelecte) {
                    // An approval status of "0" keeps the picker open and shows a notice on top of
                    // it.
                    if (memberApprove.equals("0")) {
                        selectApproveMember();
                    } else {
                        // Calling finish() before the remaining preference writes is harmless,
                        // because the activity is torn down only after this handler returns.
                        finish();
                        AppPreferences.INSTANCE.setClientId(memberClientID);
                        AppPreferences.INSTANCE.setMemberId(memberId);
                        AppPreferences.INSTANCE.setCurrentMemberPhone(memberPhone);
                        AppPreferences.INSTANCE.setUsername(memberName);
                        AppPreferences.INSTANCE.storeMemberLists(memberLists);
                        // Closes the local picker dialog captured by this listener, not the shared
                        // field.
                        dialog.dismiss();
                        ToastUtils.showToastWithMessage(ctx, getResources().getString(R.string.valid_member), R.color.success);
                        // Unlike the direct member path in loginService, CLEAR_TOP is not set
                        // here.
                        Intent intschedule = new Intent(ctx, HomeScreen.class);
                        intschedule.putExtra("memberId", memberId);
                        intschedule.putExtra("memberName", memberName);
                        startActivity(intschedule);
                    }
                } else {
                    // The select-member toast is shown only when isSelecte is false.
                    ToastUtils.showToastWithMessage(ctx, getResources().getString(R.string.select_member), R.color.error);


                }

            }
        });
        // The content view is attached only after all listeners are wired, then the picker is
        // shown.
        dialog.setContentView(view);
        dialog.show();
    }

    private void selectApproveMember() {
        // Replaces the shared dialog field with a notice shown over the still-open picker, so the
        // user can pick another member afterwards.
        dialog = new Dialog(ctx);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.alert_schedule);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        DisplayMetrics mertics = new DisplayMetrics();
        ((Activity) ctx).getWindowManager().getDefaultDisplay().getMetrics(mertics);
        int width = mertics.widthPixels;
        width = width * 3 / 4;
        WindowManager.LayoutParams layoutParams = new WindowManager.LayoutParams();
        Window window = dialog.getWindow();
        layoutParams.copyFrom(window.getAttributes());
        layoutParams.width = width;
        layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
        window.setAttributes(layoutParams);
        TextView title = (TextView) dialog.findViewById(R.id.headerTextView);
        TextView description = (TextView) dialog.findViewById(R.id.contentTextView);
        TextView txtyes = (TextView) dialog.findViewById(R.id.yesTextView);
        // The title is the app name; the body text uses the not-selected string.
        title.setText(R.string.app_name);
        description.setText(R.string.member_notselected);
        txtyes.setText(R.string.valid_ok);
        // OK dismisses through the shared field, which at this point is the notice, leaving the
        // picker visible.
        txtyes.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    // Forget Password Functionality
    public void alertForgot() {
        // Forgot-password dialog: it checks the typed email, then calls forgotEmailService, whose
        // callback closes this dialog through the shared field.
        dialog = new Dialog(ctx);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Same layout as the verification-code dialog, but without retitling, so the layout's own
        // texts are shown.
        dialog.setContentView(R.layout.alert_forgot_password);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        DisplayMetrics mertics = new DisplayMetrics();
        ((Activity) ctx).getWindowManager().getDefaultDisplay().getMetrics(mertics);
        int width = mertics.widthPixels;
        width = width * 3 / 4;
        WindowManager.LayoutParams layoutParams = new WindowManager.LayoutParams();
        Window window = dialog.getWindow();
        layoutParams.copyFrom(window.getAttributes());
        layoutParams.width = width;
        layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
        window.setAttributes(layoutParams);
        // Read later by the send listener; as a local captured by an anonymous class it must stay
        // effectively final.
        EditText edtEmail = (EditText) dialog.findViewById(R.id.forgotEmailEditText);

        TextView txtsend = (TextView) dialog.findViewById(R.id.txtSend);
        TextView txtcancel = (TextView) dialog.findViewById(R.id.txtCancel);
        edtEmail.setFocusable(true);
        dialog.show();
        // The send listener checks emptiness first, then the email format, then network
        // availability, before calling the service.
        txtsend.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                forgotEmail = edtEmail.getText().toString();
                // Unlike the login field, the email is not trimmed, so leading or trailing spaces
                // reach Utility.isValidEmail unchanged.
                if (forgotEmail.isEmpty()) {
                    edtEmail.setHint(ctx.getResources().getString(
                            R.string.login_email));
                    edtEmail.setHintTextColor(ctx.getResources().getColor(
                            R.color.red));
                } else if (!Utility.isValidEmail(forgotEmail)) {
                    // A malformed email leaves the dialog open so the user can correct it.
                    ToastUtils.showToastWithMessage(ctx, getString(R.string.registercheck_email), R.color.error);


                } else {
                    // Connectivity is checked only after the email passes validation.
                    boolean isAvailable = MemberApplication.isNetworkAvailable(ctx);
                    if (isAvailable) {
                        MemberApplication.showProgressDialog(ctx);
                        forgotEmailService(forgotEmail);
                    } else {
                        // The toast color comes from the bgcolor field as last assigned by any
                        // earlier flow.
                        ToastUtils.showToastWithMessage(ctx, getString(R.string.internet_check), bgcolor);

                    }
                }

            }
        });

        // Dismisses whatever the shared field holds; normally this forgot-password dialog.
        txtcancel.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
    }

    /**
     * Sends the email for a password reset. On any non-null body it closes the dialog in the
     * shared field, then shows a toast only for status 11 or Success.
     */
    private void forgotEmailService(String forgotEmail) {
        Retrofit retrofit = new Retrofit.Builder().baseUrl("https://portal.example/NMMemberApp-V1.7/api/")
                .client(Utility.getOkHttpClient())
                .addConverterFactory(GsonConverterFactory.create()).build();
        ServiceAPIClass postServiceAPIClass = retrofit
                .create(ServiceAPIClass.class);
        // ForgotEmailParam carries only the email address.
        Call<ForgotEmailResponse> forgotPasswordCall = postServiceAPIClass.getForgotPassword(new ForgotEmailParam(forgotEmail));
        forgotPasswordCall.enqueue(new Callback<ForgotEmailResponse>() {
            @Override
            public void onResponse(Call<ForgotEmailResponse> call, Response<ForgotEmailResponse> response) {
                // The progress dialog is closed first, so every response path, including a null
                // body, clears it.
                if (MemberApplication.progressDialog.isShowing()) {
                    MemberApplication.progressDialog.dismiss();
                }
                System.out.println("response" + response.body());
                // With a null body the forgot dialog stays open and the user sees a generic error.
                if (response.body() != null) {
                    message = response.body().getMessage();
                    // The dialog is dismissed for every non-null body, whatever the status code.
                    dialog.dismiss();
                    try {
                        // Status 11 shows the server message. Statuses other than 11 and Success
                        // show nothing after the dialog closes.
                        if (response.body().getStatusCode() == 11) {
                            int statusCode = response.body().getStatusCode();
                            Log.i("forgot password res " + message, String.valueOf(statusCode));
                            ToastUtils.showToastWithMessage(ctx, message, R.color.error);
                        } else if (response.body().getStatusCode() == StatusCodes.Success) {
                            int statusCode = response.body().getStatusCode();
                            Log.i("forgot password res " + message, String.valueOf(statusCode));
                            // The success message is also shown with the error color.
                            ToastUtils.showToastWithMessage(ctx, message, R.color.error);

                        }

                    } catch (Exception e) {
                        Log.e(TAG, e.getMessage(), e);
                    }
                } else {
                    // Null body: generic error, and the forgot dialog stays open.
                    ToastUtils.showToastWithMessage(ctx, getString(R.string.opps_eror), R.color.error);
                }
            }

            // Network failure also leaves the forgot dialog open.
            @Override
            public void onFailure(Call<ForgotEmailResponse> call, Throwable t) {
                MemberApplication.progressDialog.dismiss();
                ToastUtils.showToastWithMessage(ctx, getString(R.string.opps_eror), R.color.error);


            }
        });
    }

    /**
     * Full-screen chooser shown before registration; the choice is stored with setCaregiver, then
     * Register opens.
     */
    private void chooseUserType() {
        dialog = new Dialog(ctx);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.alert_choose_usertype);
        // A white background is used here, where the other dialogs use transparent ones, since
        // this chooser covers the whole screen.
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.WHITE));

        WindowManager.LayoutParams layoutParams = new WindowManager.LayoutParams();
        Window window = dialog.getWindow();
        layoutParams.copyFrom(window.getAttributes());
        // MATCH_PARENT in both directions makes the window fill the display.
        layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
        layoutParams.height = WindowManager.LayoutParams.MATCH_PARENT;
        window.setAttributes(layoutParams);
        TextView txtUserType = (TextView) dialog.findViewById(R.id.userTypeTextView);
        TextView txtVerify = (TextView) dialog.findViewById(R.id.verifyTextView);
        TextView txtCancel = (TextView) dialog.findViewById(R.id.regCancelTextView);
        choose_usertype = (RadioGroup) dialog.findViewById(R.id.chooseUserTypeTextView);
        am_member = (RadioButton) dialog.findViewById(R.id.memberRadioButton);
        am_caregiver = (RadioButton) dialog.findViewById(R.id.caregiverRadioButton);
        // The member radio starts checked and isCaregiver starts as "false", so Verify works
        // without a tap.
        am_member.setChecked(true);
        isCaregiver = "false";
        // Each radio click writes the string the Verify handler stores; the group's checked state
        // and this field change together only through these clicks.
        am_member.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                isCaregiver = "false";
            }
        });

        am_caregiver.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                isCaregiver = "true";
            }
        });

        txtCancel.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        // Verify requires a recognized value and a checked radio; only then does it store the
        // choice, close the chooser and open Register.
        txtVerify.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                if (isCaregiver != null) {
                    if (isCaregiver.contains("true") || isCaregiver.contains("false")) {
                        // If neither radio were checked, the tap would do nothing, with no toast.
                        if (am_caregiver.isChecked() || am_member.isChecked()) {
                            AppPreferences.INSTANCE.setCaregiver(isCaregiver);
                            dialog.dismiss();
                            // Register opens on top of this screen, which stays in the back stack.
                            Intent intsecond = new Intent(ctx, Register.class);
                            startActivity(intsecond);
                        }
                    }
                } else {
                    ToastUtils.showToastWithMessage(ctx, getString(R.string.select_user_type), R.color.error);


                }

            }


        });
        // The chooser is shown after all listeners are attached.
        dialog.show();
    }


    /**
     * Back from the sign-in screen exits the app's task rather than returning to a previous
     * screen.
     */
    @Override
    public void onBackPressed() {
        // finishAffinity finishes this activity and every activity below it with the same affinity
        // in the task.
        finishAffinity();
    }

    /**
     * Polls Firebase once per second on the main looper until a token exists, then stores it in
     * preferences and in deviceID.
     */
    public void getToken() {
        // While the token is null nothing is stored, so init's fallback value stays in deviceID
        // until a later poll succeeds.
        String refreshedToken = FirebaseInstanceId.getInstance().getToken();
        // A login tapped before this succeeds sends the deviceID that init loaded.
        if (refreshedToken != null) {
            System.out.println("refreshedToken: " + refreshedToken);
            AppPreferences.INSTANCE.setRegId(refreshedToken);
            deviceID = refreshedToken;
        } else {
            // Token not ready yet; retry after a second
            Handler handler = new Handler();
            // The retry posts to a Handler bound to the calling thread's looper, so each retry
            // runs on the main thread.
            handler.postDelayed(new Runnable() {

                @Override
                public void run() {
                    // Recursion through the Handler: each null result schedules exactly one more
                    // attempt, 1000 ms later.
                    getToken();
                }
            }, 1000);
        }

    }

    /**
     * Builds a FrancesDialog whose message formats the version text into a string resource, with
     * an OK button that closes it.
     */
    private void showTestVersionDialog() {
        FrancesDialog.Builder builder = new FrancesDialog.Builder(this);
        // Locale.US fixes the formatting of the inserted value whatever the device locale is; the
        // title is empty.
        builder.setTitle("")
                .setMessage(String.format(Locale.US, getString(R.string.login_test_version_info), "1.7"))
                .setPositiveButton(getString(R.string.valid_ok), (dialog, which) -> dialog.dismiss());
        builder.build().show();
    }
}
