/*
 * Settings screen where a logged-in user can switch the active member, add a member, change the
 * password, open profile editing and log out. onCreate runs init, which copies session values from
 * AppPreferences into fields and may refresh the member list, and then process, which attaches the
 * click listeners. process reads isCaregiver, which init sets, so the two must run in that order.
 * The member-list, logout and change-password calls each build their own Retrofit client and
 * enqueue a request. Their callbacks dismiss the shared MemberApplication progress dialog and
 * branch on StatusCodes, either writing the chosen member into AppPreferences or clearing
 * preferences and routing to login.
 */
package com.cylevel.francesmember.screen;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.content.res.ResourcesCompat;
import android.support.v7.app.AppCompatActivity;
import android.text.Html;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cylevel.francesmember.R;
import com.cylevel.francesmember.adapter.MemberListAdapter;
import com.cylevel.francesmember.application.MemberApplication;
import com.cylevel.francesmember.comman.AppPreferences;
import com.cylevel.francesmember.comman.StatusCodes;
import com.cylevel.francesmember.comman.ToastUtils;
import com.cylevel.francesmember.comman.Utility;
import com.cylevel.francesmember.model.requestParam.ChangePasswordParam;
import com.cylevel.francesmember.model.requestParam.LogoutRequestParam;
import com.cylevel.francesmember.model.requestParam.MemberListParam;
import com.cylevel.francesmember.model.responseParam.ChangePasswordResponse;
import com.cylevel.francesmember.model.responseParam.LogoutResponse;
import com.cylevel.francesmember.model.responseParam.MemberList;
import com.cylevel.francesmember.model.responseParam.MemberListResponse;
import com.cylevel.francesmember.serviceAPI.ServiceAPIClass;
import com.cylevel.francesmember.ui.editprofile.EditProfileActivity;

import java.io.File;
import java.util.List;

import retrofit2.Call;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * The fields hold view references, plus session values read once in init. authToken and
 * regClientID are never re-read, so every request sent from this screen uses the values that were
 * stored when the activity was created.
 */
public class SettingScreen extends AppCompatActivity {

    private static final String TAG = "SettingScreen";
    ImageView setting_back, check_arrow;
    TextView addnew_member, change_password, logout, switchmember, changepassword_submit, setting_title, edit_member_profile_txt, userInformationTextView5, userInformation;
    LinearLayout layout_changepassword, iscaregiver, phone_number_ll;
    RelativeLayout rllayout_changepassword;
    EditText old_password, new_password, confirm_password;
    Context ctx;
    /**
     * Session values copied from preferences in init. saveOldPassword is the stored password; the
     * submit listener compares the typed old password against it locally, before any request is
     * made.
     */
    String authToken, regClientID, isCaregiver, saveOldPassword;
    Dialog dialog;
    /**
     * Filled from the three password fields on each submit. changePassword reads oldPassWord from
     * this field when it builds its request, so the submit listener must set it before calling
     * changePassword.
     */
    String oldPassWord, newPassword, confirmPassword, userLoginEmailID;
    /**
     * Holds the server message from the last logout or change-password response, which the toasts
     * in those callbacks reuse.
     */
    String message;
    /**
     * Network availability sampled once in init. The password submit trusts this snapshot, while
     * logout checks the network again at tap time.
     */
    boolean status;
    Bundle bundle;
    /**
     * Taken from the "newMember" Intent extra. When it is 1, init refreshes the member list
     * silently; it stays 0 when there are no extras.
     */
    int newMember;
    /**
     * Toggle state for the change-password panel: 0 means hidden and 1 means shown, flipped on
     * each tap of the header row.
     */
    int changePasswordShown = 0;
    /**
     * isChecked is the remember-me flag. It decides how much the logout and password-change
     * callbacks clear. isSelecte is set to true when a row in the member dialog is tapped.
     */
    boolean isChecked, isSelecte = false;
    /**
     * Row index used by the member dialog's OK button. It is first set from the member marked
     * selected, then from each tap. If no member is marked, it keeps its previous value, which
     * starts at 0.
     */
    int selectedPosition = 0;
    /**
     * Values of the last tapped member row. memberApprove is "0" for a member who may not be
     * switched to; it stays null until a row is tapped.
     */
    String memberId, memberName, memberApprove, memberClientID, memberPhone, confirmationAddress, address1;
    String needAssistancePhone, userPhoneNumber;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting_screen);
        // init must come first, because process reads isCaregiver and the view fields that init
        // fills.
        init();
        process();
    }

    private void init() {
        // The activity itself doubles as the Context used by the callbacks, dialogs and toasts
        // below.
        ctx = this;
        setting_back = (ImageView) findViewById(R.id.backView);
        setting_title = (TextView) findViewById(R.id.headerTextView);
        switchmember = (TextView) findViewById(R.id.switchMemberTextView);
        addnew_member = (TextView) findViewById(R.id.addNewMemberTextView);
        change_password = (TextView) findViewById(R.id.changePasswordTextView);
        logout = (TextView) findViewById(R.id.logoutTextView);
        changepassword_submit = (TextView) findViewById(R.id.changePasswordSubmitTextView);
        edit_member_profile_txt = (TextView) findViewById(R.id.editMemberProfile);
        userInformationTextView5 = (TextView) findViewById(R.id.userInformationTextView5);
        userInformation = (TextView) findViewById(R.id.userInformation);
        layout_changepassword = (LinearLayout) findViewById(R.id.changePassword2Layout);
        iscaregiver = (LinearLayout) findViewById(R.id.isCaregiverLayout);
        phone_number_ll = (LinearLayout) findViewById(R.id.phone_number_ll);
        rllayout_changepassword = (RelativeLayout) findViewById(R.id.changePasswordLayout);
        old_password = (EditText) findViewById(R.id.oldPasswordEditText);
        new_password = (EditText) findViewById(R.id.newPasswordEditText);
        confirm_password = (EditText) findViewById(R.id.confirmPasswordEditText);
        check_arrow = (ImageView) findViewById(R.id.checkArrowImageView);
        // Any exception from the preference reads, the refresh or the version display is logged
        // here instead of stopping onCreate.
        try {
            status = MemberApplication.isNetworkAvailable(ctx);
            authToken = AppPreferences.INSTANCE.getAuthToken();
            regClientID = AppPreferences.INSTANCE.getRegClientUserId();
            isCaregiver = AppPreferences.INSTANCE.isCaregiver();
            isChecked = AppPreferences.INSTANCE.isRemember();
            saveOldPassword = AppPreferences.INSTANCE.getPassword();
            memberPhone = AppPreferences.INSTANCE.getPhone();
            // memberPhone and userPhoneNumber start with the same stored phone; memberPhone is
            // later replaced when a member row is tapped.
            userPhoneNumber = AppPreferences.INSTANCE.getPhone();
            userLoginEmailID = AppPreferences.INSTANCE.getLoginEmail();


            bundle = getIntent().getExtras();
            // getIntExtra falls back to 0, so without extras newMember stays 0 and no refresh
            // happens.
            if (bundle != null) {
                newMember = getIntent().getIntExtra("newMember", 0);
            }

            if (newMember == 1) {
                if (MemberApplication.isNetworkAvailable(ctx)) {
                    MemberApplication.showProgressDialog(ctx);
                    // Passing false keeps newMemberService from opening its own progress dialog,
                    // since one was opened just above. It also means no chooser appears: the
                    // stored list and its selection flags are updated silently.
                    newMemberService(authToken, regClientID, false);
                } else {
                    ToastUtils.showToastWithMessage(ctx, getString(R.string.internet_check), R.color.error);
                }
            }
            getVersionInfo();
        } catch (Exception e) {
            // Closes the progress dialog opened for the refresh, in case the failure happened
            // after it was shown.
            if (MemberApplication.progressDialog.isShowing()) {
                MemberApplication.progressDialog.dismiss();
            }
            Log.e(TAG, e.getMessage(), e);
        }
    }


    /**
     * Posts the auth token and registered client id to fetch the caregiver's member list. The flag
     * serves two purposes: when true, this method opens the progress dialog itself and a chooser
     * may follow on success; when false, the caller handles progress and the list is only stored.
     */
    private void newMemberService(String newauthToken, String newregClientID, final boolean showSelectMemberDialogOnComplete) {
        ServiceAPIClass memberListDetails = null;
        Retrofit memberListDetailsretrofit = new Retrofit.Builder()
                .baseUrl("https://portal.example/MemberApp-V1.7/api/")
                .client(Utility.getOkHttpClient())
                .addConverterFactory(GsonConverterFactory.create())
                .client(Utility.getOkHttpClient())
                .build();

        memberListDetails = memberListDetailsretrofit.create(ServiceAPIClass.class);

        MemberListParam authreqTokenParams = new MemberListParam();
        authreqTokenParams.setAuthToken(newauthToken);
        authreqTokenParams.setRegClientUserId(newregClientID);

        Call<MemberListResponse> memberListResponseCall = memberListDetails.getMemberListCall(authreqTokenParams);
        if (showSelectMemberDialogOnComplete) {
            MemberApplication.showProgressDialog(ctx);
        }

        memberListResponseCall.enqueue(new retrofit2.Callback<MemberListResponse>() {
            @Override
            public void onResponse(Call<MemberListResponse> call, Response<MemberListResponse> response) {

                // Closing progress first means every branch below, including the error toasts,
                // runs with the dialog gone.
                if (MemberApplication.progressDialog.isShowing()) {
                    MemberApplication.progressDialog.dismiss();
                }
                MemberListResponse memberListDetailsResponse = response.body();
                // A null body, which Retrofit returns for non-2xx replies, gets the generic error
                // toast. Success hands the list on. UnauthorizedUserToken clears the session and
                // goes to login, keeping the remember-me choice. Any other code shows the server's
                // message.
                if (memberListDetailsResponse != null) {
                    if (memberListDetailsResponse.getStatusCode() == StatusCodes.Success) {
                        onMemberListFetched(memberListDetailsResponse.getMemberList(), showSelectMemberDialogOnComplete);
                    } else if (memberListDetailsResponse.getStatusCode() == StatusCodes.UnauthorizedUserToken) {
                        ToastUtils.showToastWithMessage(ctx, memberListDetailsResponse.getMessage(), R.color.error);
                        Utility.clearPreferenceAndGoToLogin(ctx, AppPreferences.INSTANCE.isRemember());
                    } else {
                        ToastUtils.showToastWithMessage(ctx, memberListDetailsResponse.getMessage(), R.color.error);
                    }
                } else {
                    ToastUtils.showToastWithMessage(ctx, getString(R.string.opps_eror), R.color.error);
                }
            }

            @Override
            public void onFailure(Call<MemberListResponse> call, Throwable t) {
                // Network or parse failures close progress and show the generic error.
                MemberApplication.progressDialog.dismiss();
                ToastUtils.showToastWithMessage(ctx, getString(R.string.opps_eror), R.color.error);
            }
        });
    }

    /**
     * Marks as selected every member whose id matches the stored current member id; members with a
     * null id are never marked. It then saves the list. If a chooser was requested, it opens only
     * when there is more than one member. For example, a list of one gives the only_one_member
     * toast instead.
     */
    private void onMemberListFetched(List<MemberList> memberLists, final boolean showSelectMemberDialog) {

        String currentMemberId = AppPreferences.INSTANCE.getMemberId();
        for (MemberList memberList : memberLists) {
            String givenMemberId = memberList.getMemberId();
            if (givenMemberId!=null&&givenMemberId.equals(currentMemberId)) {
                memberList.setSelected(true);
            }
        }

        // The list is saved with its selection flags before any dialog opens, so the stored copy
        // is up to date even if the chooser is never confirmed.
        AppPreferences.INSTANCE.storeMemberLists(memberLists);
        if (showSelectMemberDialog) {
            if (memberLists.toArray().length > 1) {
                selectMemberAlert(memberLists);
            } else {
                ToastUtils.showToastWithMessage(ctx, getString(R.string.only_one_member), R.color.info);
            }
        }
    }


    /**
     * Shows the version and build text, each value wrapped in an HTML font tag whose color is the
     * resolved color-resource int. Html.fromHtml turns this into spans, and the TextView keeps
     * them as a spannable buffer.
     */
    private void getVersionInfo() {
        String buildNumber = String.valueOf(31);
        // Also prints the same version line to standard output.
        System.out.println(String.format("Version %s - Build %s", "1.7", buildNumber));
        TextView versionInfoTextView = (TextView) findViewById(R.id.appVersionTextView);
        versionInfoTextView.setText(Html.fromHtml(String.format("Version <font color=" + ResourcesCompat.getColor(getResources(), R.color.textColorRedAlertMessage, null) + ">%s</font>" + " - Build <font color=" + ResourcesCompat.getColor(getResources(), R.color.textColorRedAlertMessage, null) + ">%s</font>", "1.7", buildNumber)), TextView.BufferType.SPANNABLE);

        // The user-info line is filled only when a login email is stored; otherwise the layout's
        // default text stays.
        if (userLoginEmailID != null) {
            userInformation.setText(getString(R.string.user_info_placeholder, userLoginEmailID));
        }

    }


    /**
     * Attaches all click handlers. The switch-member and add-member handlers, and the member-info
     * display, exist only for caregivers; the rest apply to every user.
     */
    private void process() {

        // The caregiver section is shown only when the stored flag text contains "true". Otherwise
        // the switch and add controls keep their layout defaults and get no listeners.
        if (isCaregiver.contains("true")) {
            LinearLayout assisted_layout = (LinearLayout) findViewById(R.id.isCaregiverLayout);
            assisted_layout.setVisibility(View.VISIBLE);
            TextView divider = (TextView) findViewById(R.id.divderversion);
            divider.setVisibility(View.GONE);
            edit_member_profile_txt.setText(R.string.edit_members_profile);
            TextView memberInformationTextView = (TextView) findViewById(R.id.memberInformation);
            memberInformationTextView.setVisibility(View.VISIBLE);
            // Shows the stored current member's name through the member_info_placeholder string.
            memberInformationTextView.setText(getString(R.string.member_info_placeholder, AppPreferences.INSTANCE.getCurrentMemberName()));

            // Passing true makes newMemberService show its own progress and open the chooser when
            // more than one member comes back.
            switchmember.setOnClickListener(v -> newMemberService(authToken, regClientID, true));

            addnew_member.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(ctx, RegistrationSecond.class);
                    intent.putExtra("isFromSetting", 1);
                    startActivity(intent);
                }
            });

        }

        // Finishes and then starts HomeScreen explicitly, which is the same behavior as
        // onBackPressed.
        setting_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SettingScreen.this.finish();
                Intent settingIntent = new Intent(ctx, HomeScreen.class);
                startActivity(settingIntent);
            }
        });

        // Validates the form in order and stops at the first failure with a toast: old password
        // length, new password length, new password rule, old password against the stored one,
        // confirmation against new, then new against old. For example, a 5-character old password
        // gives passwordlogic even if the new one is valid. Only when every check passes is the
        // request sent.
        changepassword_submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                oldPassWord = old_password.getText().toString();
                newPassword = new_password.getText().toString();
                confirmPassword = confirm_password.getText().toString();
                // Only when all three fields are empty are the hints turned red. If just some
                // fields are empty, the length checks below report it.
                if ((oldPassWord.length() <= 0) && (newPassword.length() <= 0) && (confirmPassword.length() <= 0)) {

                    old_password.setHint(ctx.getResources().getString(R.string.old_password));
                    old_password.setHintTextColor(ctx.getResources().getColor(R.color.red));

                    new_password.setHint(ctx.getResources().getString(R.string.new_password));
                    new_password.setHintTextColor(ctx.getResources().getColor(R.color.red));

                    confirm_password.setHint(ctx.getResources().getString(R.string.confirm_password));
                    confirm_password.setHintTextColor(ctx.getResources().getColor(R.color.red));
                } else {
                    if (oldPassWord.length() < 8) {
                        ToastUtils.showToastWithMessage(ctx, getString(R.string.passwordlogic), R.color.error);
                    } else if (newPassword.length() < 8) {

                        ToastUtils.showToastWithMessage(ctx, getString(R.string.passwordlogic), R.color.error);
                    } else if (!Utility.isPasswordValid(newPassword)) {
                        ToastUtils.showToastWithMessage(ctx, getString(R.string.passwordlogic), R.color.error);
                    } else if (oldPassWord.length() < 8 && !Utility.isPasswordValid(newPassword)) {
                        ToastUtils.showToastWithMessage(ctx, getString(R.string.passwordlogic), R.color.error);
                    } else if (confirmPassword.length() < 8 && !Utility.isPasswordValid(confirmPassword)) {
                        ToastUtils.showToastWithMessage(ctx, getString(R.string.passwordlogic), R.color.error);
                    } else if (!saveOldPassword.equals(oldPassWord)) {
                        ToastUtils.showToastWithMessage(ctx, getString(R.string.old_password_incorrect), R.color.error);
                    } else if (!confirmPassword.equals(newPassword)) {
                        ToastUtils.showToastWithMessage(ctx, getString(R.string.password_notmatch), R.color.error);
                    } else if (oldPassWord.equals(newPassword)) {
                        ToastUtils.showToastWithMessage(ctx, getString(R.string.choosing_oldpassword), R.color.error);
                    } else if ((oldPassWord == null) || (newPassword == null) || (confirmPassword == null)) {

                    } else {
                        // Uses the network state captured in init, not a fresh check.
                        if (status == true) {
                            // Progress is opened here; changePassword's callbacks are responsible
                            // for closing it.
                            MemberApplication.showProgressDialog(ctx);
                            SettingScreen.this.changePassword(userLoginEmailID, newPassword, regClientID, authToken);
                        } else {
                            ToastUtils.showToastWithMessage(ctx, getString(R.string.internet_check), R.color.error);
                        }

                    }
                }

            }
        });

        logout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                logoutAlert(ctx);
            }
        });

        // Each tap shows or hides the change-password panel and flips changePasswordShown between
        // 0 and 1.
        rllayout_changepassword.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (changePasswordShown == 0) {
                    changePasswordShown = 1;
                    layout_changepassword.setVisibility(View.VISIBLE);
                } else {
                    changePasswordShown = 0;
                    layout_changepassword.setVisibility(View.GONE);
                }
            }
        });

        // The phone row opens EditProfileActivity, while this screen stays on the back stack.
        phone_number_ll.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Intent intent = new Intent(ctx, EditProfileActivity.class);
                startActivity(intent);
            }
        });

    }

    /**
     * Builds the logout confirmation dialog at three quarters of the screen width. No closes it;
     * Yes checks the network and calls logoutService. The ctx parameter is cast to Activity to
     * read the display metrics, so it must be an Activity.
     */
    private void logoutAlert(Context ctx) {

        // Stored in the shared dialog field, which selectApproveMember also overwrites. The
        // listeners below dismiss whichever dialog that field refers to when they run.
        dialog = new Dialog(ctx);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setCanceledOnTouchOutside(false);
        dialog.setContentView(R.layout.alert_addmember);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        DisplayMetrics metrics = new DisplayMetrics();
        ((Activity) ctx).getWindowManager().getDefaultDisplay().getMetrics(metrics);
        int width = metrics.widthPixels;
        // Width example: 1080 px × 3.0 / 4 = 810 px, truncated to an int.
        int dialogWindowWidth = (int) (width * 3.0f / 4);
        WindowManager.LayoutParams lwindow = new WindowManager.LayoutParams();
        Window window = dialog.getWindow();
        // Copying the current attributes first keeps the window's other settings; only the width
        // and height are changed.
        lwindow.copyFrom(window.getAttributes());
        lwindow.width = dialogWindowWidth;
        lwindow.height = WindowManager.LayoutParams.WRAP_CONTENT;
        window.setAttributes(lwindow);
        TextView headerTextView = (TextView) dialog.findViewById(R.id.headerTextView);
        TextView contentTextView = (TextView) dialog.findViewById(R.id.contentTextView);
        TextView noTextView = (TextView) dialog.findViewById(R.id.noTextView);
        TextView yesTextView = (TextView) dialog.findViewById(R.id.yesTextView);
        yesTextView.setTextColor(getResources().getColor(R.color.white));
        yesTextView.setBackgroundColor(getResources().getColor(R.color.textColorGreen));
        noTextView.setTextColor(getResources().getColor(R.color.white));
        noTextView.setBackgroundColor(getResources().getColor(R.color.red));
        headerTextView.setText(R.string.logout_header);
        contentTextView.setText(R.string.logout_content);


        noTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });

        yesTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                // The network is checked again at the moment Yes is tapped, so going offline after
                // the screen opened is noticed.
                if (MemberApplication.isNetworkAvailable(ctx)) {
                    MemberApplication.showProgressDialog(ctx);
                    logoutService(authToken, regClientID);
                } else {
                    ToastUtils.showToastWithMessage(ctx, getString(R.string.internet_check), R.color.error);
                }
            }
        });

        dialog.show();
    }

    /**
     * Posts the token and registered client id to log out. On Success, it shows the server
     * message, re-reads remember-me, and clears stored credentials when remember-me is off before
     * handing over to clearPreferenceAndGoToLogin. On UnauthorizedUserToken, it routes to login
     * and then deletes the cache directory when remember-me is off.
     */
    private void logoutService(String newauthToken, String newregClientID) {
        ServiceAPIClass service = null;
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl("https://portal.example/MemberApp-V1.7/api/")
                .client(Utility.getOkHttpClient())
                .addConverterFactory(GsonConverterFactory.create())
                .build();

        service = retrofit.create(ServiceAPIClass.class);

        LogoutRequestParam authreqTokenParams = new LogoutRequestParam(newauthToken, newregClientID);

        Call<LogoutResponse> logoutCall = service.getLogoutResponseCall(authreqTokenParams);

        logoutCall.enqueue(new retrofit2.Callback<LogoutResponse>() {
            @Override
            public void onResponse(Call<LogoutResponse> call, Response<LogoutResponse> response) {
                try {
                    if (MemberApplication.progressDialog.isShowing()) {
                        MemberApplication.progressDialog.dismiss();
                    }
                    // The message is kept in the field so both the success and the unauthorized
                    // branches can show it.
                    if (response.body() != null) {
                        message = response.body().getMessage();
                        System.out.println("" + message);
                    }

                    if (response.body() == null) {
                        ToastUtils.showToastWithMessage(ctx, getString(R.string.opps_eror), R.color.error);
                    } else if (response.body().getStatusCode() == StatusCodes.Success) {

                        ToastUtils.showToastWithMessage(ctx, message, R.color.info);
                        try {
                            // Re-reads remember-me now, because it may differ from the value
                            // captured in init.
                            isChecked = AppPreferences.INSTANCE.isRemember();
                        } catch (NumberFormatException e) {
                            Log.e(TAG, e.getMessage(), e);
                        }
                        // Without remember-me, appointment data, emails and the password are
                        // cleared. The registered id is written as "0" and then "", so its final
                        // value is "".
                        if (isChecked == false) {
                            AppPreferences.INSTANCE.clearAppointmentPreferences();
                            AppPreferences.INSTANCE.setRegClientUserId("0");
                            AppPreferences.INSTANCE.setEmailSecond("");
                            AppPreferences.INSTANCE.setEmail("");
                            AppPreferences.INSTANCE.setPassword("");
                            AppPreferences.INSTANCE.setRegClientUserId("");
                        }
                        // The remember-me flag is passed on, so the helper decides how much of the
                        // remaining state to keep.
                        Utility.clearPreferenceAndGoToLogin(ctx, isChecked);
                    } else if (response.body().getStatusCode() == StatusCodes.UnauthorizedUserToken) {
                        ToastUtils.showToastWithMessage(ctx, message, R.color.error);
                        Utility.clearPreferenceAndGoToLogin(ctx, AppPreferences.INSTANCE.isRemember());
                        isChecked = AppPreferences.INSTANCE.isRemember();
                        if (isChecked == false) {
                            // The cache is cleared after navigation has already been requested,
                            // and only when remember-me is off.
                            deleteCache(ctx);
                        }
                    }
                } catch (Exception e) {

                }

            }

            @Override
            public void onFailure(Call<LogoutResponse> call, Throwable t) {
                MemberApplication.progressDialog.dismiss();
                ToastUtils.showToastWithMessage(ctx, getString(R.string.opps_eror), R.color.error);
            }
        });
    }


    /**
     * Member chooser dialog. It preselects the member flagged as selected; a tap moves the single
     * selection and stores that row's phone and confirmation address at once. OK either blocks a
     * member whose approval status is "0" or copies every field of the selected member into
     * preferences and restarts HomeScreen.
     */
    private void selectMemberAlert(final List<MemberList> memberLists) {
        final Dialog dialog = new Dialog(this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setCanceledOnTouchOutside(false);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        LayoutInflater inflater = getLayoutInflater();
        View view = inflater.inflate(R.layout.alert_select_memberlist, null);
        ListView listview = (ListView) view.findViewById(R.id.memberListView);
        TextView okTextView = (TextView) view.findViewById(R.id.okTextView);
        final MemberListAdapter adapter = new MemberListAdapter(SettingScreen.this, memberLists);
        listview.setAdapter(adapter);

        // If more than one member is flagged, the last one wins. If none is flagged,
        // selectedPosition keeps its earlier value.
        for (int i = 0; i < memberLists.size(); i++) {
            if (memberLists.get(i).isSelected()) {
                selectedPosition = i;
            }
        }

        listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            public void onItemClick(AdapterView<?> a, View v, int position, long id) {
                // selectedPosition is updated first, because the confirmation address below and
                // the OK handler both index by it.
                selectedPosition = position;
                isSelecte = true;

                memberId = memberLists.get(position).getMemberId();
                memberName = memberLists.get(position).getName();
                memberApprove = memberLists.get(position).getApprovedStatus();
                memberClientID = memberLists.get(position).getClientId();

                memberPhone = memberLists.get(position).getPhone();
                needAssistancePhone = memberLists.get(position).getPayerPhone();

                //  FullAddress
                address1 = memberLists.get(position).getAddress() + ", " + memberLists.get(position).getCity() + ", "
                        + memberLists.get(position).getState() + ", " + memberLists.get(position).getCounty() + ", " + memberLists.get(position).getZip();

                // These preference writes happen on tap, before OK is pressed, so they persist
                // even if the dialog is later left by other means.
                AppPreferences.INSTANCE.setHomePhoneNumber(memberLists.get(position).getPhone());
                // The confirmation address joins address, city, state, county and zip with ", ",
                // for example "A, C, S, Co, Z".
                confirmationAddress = memberLists.get(selectedPosition).getAddress() + ", " + memberLists.get(selectedPosition).getCity() + ", "
                        + memberLists.get(selectedPosition).getState() + ", " + memberLists.get(selectedPosition).getCounty() + ", " + memberLists.get(selectedPosition).getZip();

                AppPreferences.INSTANCE.setConfirmAddress(confirmationAddress);
                // Clearing every flag before setting the tapped one keeps exactly one row marked
                // for the adapter's redraw.
                for (int i = 0; i < memberLists.size(); i++) {
                    memberLists.get(i).setSelected(false);
                }

                memberLists.get(position).setSelected(true);

                adapter.notifyDataSetChanged();
            }
        });

        okTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // memberApprove comes from the last tap. If OK is pressed without tapping, it is
                // still null and the preselected member is applied.
                if (memberApprove != null && memberApprove.equals("0")) {
                    // The approval alert opens on top, and the chooser stays open so another
                    // member can be picked.
                    selectApproveMember();
                } else {
                    AppPreferences.INSTANCE.setCaregiverId(memberLists.get(selectedPosition).getCaregiverID());
                    AppPreferences.INSTANCE.setMemberClientId(memberLists.get(selectedPosition).getClientId());
                    AppPreferences.INSTANCE.setUsername(memberLists.get(selectedPosition).getName());
                    AppPreferences.INSTANCE.setCurrentMemberName(memberLists.get(selectedPosition).getName());
                    AppPreferences.INSTANCE.setCurrentMemberPhone(memberLists.get(selectedPosition).getPhone());
                    AppPreferences.INSTANCE.setPhone(memberLists.get(selectedPosition).getPhone());
                    AppPreferences.INSTANCE.setHomePhoneNumber(memberLists.get(selectedPosition).getPhone());
                    AppPreferences.INSTANCE.setNeedAssistance(memberLists.get(selectedPosition).getPayerPhone());
                    AppPreferences.INSTANCE.setMemberId(memberLists.get(selectedPosition).getMemberId());
                    AppPreferences.INSTANCE.setAddress(memberLists.get(selectedPosition).getAddress());
                    // The selected member's own auth token replaces the stored token, and later
                    // screens use the new one.
                    AppPreferences.INSTANCE.setAuthToken(memberLists.get(selectedPosition).getAuthToken());
                    AppPreferences.INSTANCE.setCity(memberLists.get(selectedPosition).getCity());
                    AppPreferences.INSTANCE.setClientId(memberLists.get(selectedPosition).getClientId());
                    AppPreferences.INSTANCE.setCountry(memberLists.get(selectedPosition).getCounty());
                    AppPreferences.INSTANCE.setDeceased(memberLists.get(selectedPosition).getIsdeceased());
                    AppPreferences.INSTANCE.setPayerCode(memberLists.get(selectedPosition).getPayerCode());
                    AppPreferences.INSTANCE.setPayerName(memberLists.get(selectedPosition).getBenefitCode());
                    AppPreferences.INSTANCE.setState(memberLists.get(selectedPosition).getState());
                    AppPreferences.INSTANCE.setRegClientUserId(memberLists.get(selectedPosition).getRegClientUserId());
                    AppPreferences.INSTANCE.setRegUserName(memberLists.get(selectedPosition).getRegUserName());
                    AppPreferences.INSTANCE.setZip(memberLists.get(selectedPosition).getZip());
                    AppPreferences.INSTANCE.setDisenrollDate(memberLists.get(selectedPosition).getDisEnrollDate());
// The login email is overwritten only when the member has one, so otherwise the previous email is
// kept.
if(memberLists.get(selectedPosition).getEmailId()!=null) {

    AppPreferences.INSTANCE.setLoginEmail(memberLists.get(selectedPosition).getEmailId());
}
                    //  FullAddresses
                    address1 = memberLists.get(selectedPosition).getAddress() + ", " + memberLists.get(selectedPosition).getCity() + ", "
                            + memberLists.get(selectedPosition).getState() + " " + memberLists.get(selectedPosition).getZip();
                    // The home address omits county and uses a space before the zip, for example
                    // "A, C, S Z", unlike the confirmation address.
                    AppPreferences.INSTANCE.setHomeAddress(address1);
                    confirmationAddress = memberLists.get(selectedPosition).getAddress() + ", " + memberLists.get(selectedPosition).getCity() + ", "
                            + memberLists.get(selectedPosition).getState() + ", " + memberLists.get(selectedPosition).getCounty() + ", " + memberLists.get(selectedPosition).getZip();
                    AppPreferences.INSTANCE.setConfirmAddress(confirmationAddress);
                    // The list is saved again so the stored selection flags match the member just
                    // applied.
                    AppPreferences.INSTANCE.storeMemberLists(memberLists);
                    dialog.dismiss();
                    ToastUtils.showToastWithMessage(ctx, getResources().getString(R.string.valid_member), R.color.success);
                    Intent intent = new Intent(ctx, HomeScreen.class);
                    // NEW_TASK with CLEAR_TOP restarts HomeScreen with the new member id and name
                    // as extras.
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    intent.putExtra("memberId", memberLists.get(selectedPosition).getMemberId());
                    intent.putExtra("memberName", memberLists.get(selectedPosition).getName());
                    startActivity(intent);

                }
            }
        });

        // The view is attached after its listeners are set, and then the dialog is shown.
        dialog.setContentView(view);

        dialog.show();

    }


    //SelectedMemberStatus Alert

    private void selectApproveMember() {

        // Single-button alert telling the user the chosen member cannot be selected. It reuses the
        // shared dialog field and the same three-quarter-width sizing as the logout alert.
        dialog = new Dialog(ctx);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.alert_schedule);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        DisplayMetrics metrics = new DisplayMetrics();
        ((Activity) ctx).getWindowManager().getDefaultDisplay()
                .getMetrics(metrics);
        int width = metrics.widthPixels;

        int dialogWindowWidth = (int) (width * 3.0f / 4);
        WindowManager.LayoutParams lwindow = new WindowManager.LayoutParams();
        Window window = dialog.getWindow();
        lwindow.copyFrom(window.getAttributes());
        lwindow.width = dialogWindowWidth;
        lwindow.height = WindowManager.LayoutParams.WRAP_CONTENT;
        window.setAttributes(lwindow);
        TextView headerTextView = (TextView) dialog.findViewById(R.id.headerTextView);
        TextView contentTextView = (TextView) dialog.findViewById(R.id.contentTextView);
        TextView yesTextView = (TextView) dialog.findViewById(R.id.yesTextView);
        headerTextView.setText(R.string.app_name);
        contentTextView.setText(R.string.member_notselected);
        yesTextView.setText(R.string.valid_ok);


        yesTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });

        dialog.show();
    }

    /**
     * Sends email, new password, registered id, token and the oldPassWord field in that
     * constructor order. On PasswordChangedSuccess, remember-me users lose appointment data,
     * registered id and password, and everyone else loses all preferences; either way Login is
     * started.
     */
    private void changePassword(String email, final String newPassword, String regClientID, String authToken) {
        ServiceAPIClass service = null;
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl("https://portal.example/MemberApp-V1.7/api/")
                .client(Utility.getOkHttpClient())
                .addConverterFactory(GsonConverterFactory.create())
                .build();

        service = retrofit.create(ServiceAPIClass.class);

        ChangePasswordParam authreqTokenParams = new ChangePasswordParam(email, newPassword, regClientID, authToken, oldPassWord);
        Call<ChangePasswordResponse> changePasswordCall = service.getChangePassword(authreqTokenParams);
        changePasswordCall.enqueue(new retrofit2.Callback<ChangePasswordResponse>() {
            @Override
            public void onResponse(Call<ChangePasswordResponse> call, Response<ChangePasswordResponse> response) {
                if (MemberApplication.progressDialog.isShowing()) {
                    MemberApplication.progressDialog.dismiss();
                }

                // A null body, for example from a non-2xx reply, falls to the generic error toast.
                if (response != null && response.body() != null) {

                    message = response.body().getMessage();
                    System.out.println("message" + response.body().getMessage());
                    System.out.println("message" + response.body().toString());

                    // This call succeeds on StatusCodes.PasswordChangedSuccess, not on the generic
                    // Success code that the other calls use.
                    if (response.body().getStatusCode() == StatusCodes.PasswordChangedSuccess) {

                        ToastUtils.showToastWithMessage(ctx, message, R.color.success);
                        // isChecked is the value captured in init, unless a logout response
                        // re-read it earlier.
                        if (isChecked == true) {
                            AppPreferences.INSTANCE.clearAppointmentPreferences();
                            AppPreferences.INSTANCE.setRegClientUserId("0");
                            AppPreferences.INSTANCE.setPassword("");
                            Intent intent = new Intent(ctx, Login.class);
                            // This activity is not finished here; CLEAR_TOP removes it only if a
                            // Login instance is already below it in the task.
                            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            startActivity(intent);
                        } else {
                            AppPreferences.INSTANCE.clearAllPreferences();
                            Intent intent = new Intent(ctx, Login.class);
                            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            startActivity(intent);
                        }
                    } else if (response.body().getStatusCode() == StatusCodes.UnauthorizedUserToken) {
                        ToastUtils.showToastWithMessage(ctx, message, R.color.error);
                        // A rejected token clears the session through the shared helper, keeping
                        // the remember-me choice.
                        Utility.clearPreferenceAndGoToLogin(ctx, AppPreferences.INSTANCE.isRemember());
                    } else {
                        ToastUtils.showToastWithMessage(ctx, message, R.color.error);
                    }

                } else {
                    ToastUtils.showToastWithMessage(ctx, getString(R.string.opps_eror), R.color.error);
                }
            }

            @Override
            public void onFailure(Call<ChangePasswordResponse> call, Throwable t) {
                // Transport failures close progress and show the generic error, without any
                // preference changes.
                MemberApplication.progressDialog.dismiss();
                ToastUtils.showToastWithMessage(ctx, getString(R.string.opps_eror), R.color.error);
            }
        });
    }


    /**
     * Deletes the app cache directory recursively; any exception is logged, not thrown.
     */
    private void deleteCache(Context context) {
        try {
            File dir = context.getCacheDir();
            deleteDir(dir);
        } catch (Exception e) {
            Log.e(TAG, e.getMessage(), e);
        }
    }

    /**
     * Deletes depth-first: a directory's children are removed before the directory itself, since
     * File.delete fails on a non-empty directory. It returns false at the first failure, leaving
     * the remaining entries in place. A plain file is deleted directly, and a null or missing path
     * returns false.
     */
    public boolean deleteDir(File dir) {
        if (dir != null && dir.isDirectory()) {
            String[] children = dir.list();
            for (int i = 0; i < children.length; i++) {
                boolean success = deleteDir(new File(dir, children[i]));
                if (!success) {
                    return false;
                }
            }
            return dir.delete();
        } else return dir != null && dir.isFile() && dir.delete();
    }


    /**
     * Back always finishes this screen and starts HomeScreen, instead of returning to whatever
     * screen opened settings.
     */
    @Override
    public void onBackPressed() {
        finish();
        Intent homeIntent = new Intent(ctx, HomeScreen.class);
        startActivity(homeIntent);
    }


}
