package com.cylevel.francesmember.screen;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cylevel.francesmember.R;
import com.cylevel.francesmember.application.MemberApplication;
import com.cylevel.francesmember.comman.AppPreferences;
import com.cylevel.francesmember.comman.Constant;
import com.cylevel.francesmember.comman.StatusCodes;
import com.cylevel.francesmember.comman.ToastUtils;
import com.cylevel.francesmember.comman.Utility;
import com.cylevel.francesmember.model.responseParam.UnreadCountResponse;
import com.cylevel.francesmember.serviceAPI.ServiceAPIClass;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * The signed-in member's home: booking, scheduled rides, return rides, messages (with the unread
 * count) and settings. It opens with or without extras (memberName from Login/SettingScreen,
 * pushmesssageid/messageBody from a push) and is the task root under tracking and the ride list,
 * so it never finishes itself on open.
 */
public class HomeScreen extends AppCompatActivity {
    private static final String TAG = "HomeScreen";
    Context ctx;
    TextView member_name_txt, book_ride_txt, scheduled_rides_txt, return_rides_txt, settings_txt, unread_count_txt;
    LinearLayout messages_layout;
    String authToken, regClientUserId, caregiverID, message;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_home_screen);
        init();
        process();
        showPushMessage(getIntent());
    }

    /**
     * A push tapped while this screen is in the task arrives here (SINGLE_TOP|CLEAR_TOP).
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
        showPushMessage(intent);
    }

    @Override
    protected void onResume() {
        super.onResume();
        LocalBroadcastManager.getInstance(this).registerReceiver(mMessageReceiver, new IntentFilter("custom-event-name"));
        // The count is fetched on every return here, so messages read meanwhile are reflected.
        authToken = AppPreferences.INSTANCE.getAuthToken();
        regClientUserId = AppPreferences.INSTANCE.getRegClientUserId();
        caregiverID = AppPreferences.INSTANCE.getCaregiverId();
        if (MemberApplication.isNetworkAvailable(ctx)) {
            getUnreadCount(regClientUserId, authToken, caregiverID);
        } else {
            ToastUtils.showToastWithMessage(ctx, getString(R.string.internet_check), R.color.error);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        LocalBroadcastManager.getInstance(this).unregisterReceiver(mMessageReceiver);
    }

    public BroadcastReceiver mMessageReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            try {
                String messageBody = intent.getStringExtra("messageBody");
                Log.d(TAG, "BroadcastMessage: " + messageBody);
                Utility.showNotificationDialog(HomeScreen.this, messageBody);
                // A pushed chat message changes the unread count.
                getUnreadCount(regClientUserId, authToken, caregiverID);
            } catch (Exception e) {
                Log.e(TAG, "Exp" + e, e);
            }
        }
    };

    private void init() {
        ctx = this;
        member_name_txt = (TextView) findViewById(R.id.memberNameTextView);
        book_ride_txt = (TextView) findViewById(R.id.bookRideTextView);
        scheduled_rides_txt = (TextView) findViewById(R.id.scheduledRidesTextView);
        return_rides_txt = (TextView) findViewById(R.id.returnRidesTextView);
        messages_layout = (LinearLayout) findViewById(R.id.messagesLayout);
        unread_count_txt = (TextView) findViewById(R.id.unreadCountTextView);
        settings_txt = (TextView) findViewById(R.id.settingsTextView);

        // Login and SettingScreen pass the chosen member's name; without it the stored name is
        // shown the way ChooseMOTActivity shows it.
        String memberName = getIntent().getStringExtra("memberName");
        if (memberName == null) {
            if (AppPreferences.INSTANCE.isCaregiver().contains("true")) {
                memberName = AppPreferences.INSTANCE.getCurrentMemberName();
            } else {
                memberName = AppPreferences.INSTANCE.getUsername();
            }
        }
        member_name_txt.setText(memberName);
    }

    private void process() {
        book_ride_txt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // ChooseTripType's back only finishes, so this screen stays below it.
                startActivity(new Intent(ctx, ChooseTripType.class));
            }
        });

        scheduled_rides_txt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // "" makes the list's back come home, not to the booking success screen.
                Constant.backSuccessScreen = "";
                startActivity(new Intent(ctx, ScheduleRideList.class));
            }
        });

        return_rides_txt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Constant.backSuccessScreen = "";
                startActivity(new Intent(ctx, RequestReturnList.class));
            }
        });

        messages_layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // ChatActivity's back finishes it and starts a new HomeScreen, so this one closes.
                finish();
                startActivity(new Intent(ctx, ChatActivity.class));
            }
        });

        settings_txt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // SettingScreen's back finishes it and starts a new HomeScreen, so this one closes.
                finish();
                startActivity(new Intent(ctx, SettingScreen.class));
            }
        });
    }

    /**
     * Shows the messageBody of a push (FCM type 8) in the app's notification dialog.
     */
    private void showPushMessage(Intent intent) {
        String messageBody = intent.getStringExtra("messageBody");
        if (intent.hasExtra("pushmesssageid") && messageBody != null) {
            Utility.showNotificationDialog(HomeScreen.this, messageBody);
        }
    }

    private void getUnreadCount(String regClientUserId, String authToken, String caregiverID) {
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl("https://portal.example/MemberApp-V1.7/api/")
                .client(Utility.getOkHttpClient())
                .addConverterFactory(GsonConverterFactory.create())
                .build();

        ServiceAPIClass service = retrofit.create(ServiceAPIClass.class);
        service.getUnreadCountResponseCall(regClientUserId, authToken, caregiverID).enqueue(new Callback<UnreadCountResponse>() {
            @Override
            public void onResponse(Call<UnreadCountResponse> call, Response<UnreadCountResponse> response) {
                try {
                    if (response.body() != null) {
                        message = response.body().getMessage();
                        // Status 3 shows the count (hidden at 0). Status 8 logs out. Other
                        // statuses leave the badge as it is.
                        if (response.body().getStatusCode() == StatusCodes.Success) {
                            int count = response.body().getUnReadMsgCount();
                            if (count > 0) {
                                unread_count_txt.setText(String.valueOf(count));
                                unread_count_txt.setVisibility(View.VISIBLE);
                            } else {
                                unread_count_txt.setVisibility(View.GONE);
                            }
                        } else if (response.body().getStatusCode() == StatusCodes.UnauthorizedUserToken) {
                            ToastUtils.showToastWithMessage(ctx, message, R.color.error);
                            Utility.clearPreferenceAndGoToLogin(ctx, AppPreferences.INSTANCE.isRemember());
                        }
                    }
                } catch (Exception e) {
                    Log.e(TAG, e.getMessage(), e);
                }
            }

            @Override
            public void onFailure(Call<UnreadCountResponse> call, Throwable t) {
                ToastUtils.showToastWithMessage(ctx, getString(R.string.opps_eror), R.color.error);
            }
        });
    }
}
