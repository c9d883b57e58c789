/*
 * Loads the member's chat conversations from the server and lists them, or jumps straight to one
 * conversation when opened from a push. init reads an optional push message id from the intent,
 * loads session values from AppPreferences and, when the network is up, calls chatConversation
 * under the shared progress dialog. The response fills messageLists, and setPush_Message either
 * binds that list to the list view or hands it to checkForPushmessage to find the pushed
 * conversation. While resumed, the screen also shows local push broadcasts in an alert.
 */
package com.cylevel.francesmember.screen;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.cylevel.francesmember.R;
import com.cylevel.francesmember.adapter.ChatListAdapter;
import com.cylevel.francesmember.application.MemberApplication;
import com.cylevel.francesmember.comman.AppPreferences;
import com.cylevel.francesmember.comman.StatusCodes;
import com.cylevel.francesmember.comman.ToastUtils;
import com.cylevel.francesmember.comman.Utility;
import com.cylevel.francesmember.model.responseParam.ChatConversationResponse;
import com.cylevel.francesmember.model.responseParam.MessageList;
import com.cylevel.francesmember.serviceAPI.ServiceAPIClass;

import java.util.ArrayList;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class ChatActivity extends AppCompatActivity {
    Context ctx;
    ImageView conversation_back;
    TextView conversation, txtnoConversation;
    ListView conversation_list;
    ArrayList<MessageList> messageLists;
    ChatListAdapter chatListAdapter;
    String message;
    /**
     * Starts empty, so when no push id arrives checkForPushmessage skips its search.
     */
    String pushMessageId = "";

    String authToken, clientID, regClientUserId, caregiverID;

    Bundle bundle;
    boolean pushTag;

    Dialog dialog;

    private static final String TAG = "ChatActivity";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_chat);
        init();
        process();
    }

    /**
     * Registered only while the screen is resumed, on the same local action as CancelRideActivity;
     * each broadcast's messageBody is shown in an alert.
     */
    public BroadcastReceiver mMessageReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            try {
                String message = intent.getStringExtra("messageBody");
                intent.getStringExtra("pushmesssageid");
                Log.d("receiver", "Got message: " + message);
                Log.d("okhttp", "okhttp: " + message);
                notificationAlert(context,message);
            } catch (Exception e) {
                Log.d("Exception e", "Exp" + e);
                e.printStackTrace();
            }
        }
    };

    @Override
    protected void onPause() {
        super.onPause();
        LocalBroadcastManager.getInstance(this).
                unregisterReceiver(mMessageReceiver);
    }

    @Override
    protected void onResume() {
        super.onResume();
        LocalBroadcastManager.getInstance(this).registerReceiver(mMessageReceiver,
                new IntentFilter("custom-event-name"));
    }

    private void init() {
        ctx = ChatActivity.this;
        conversation_back = findViewById(R.id.conversationBackImageView);
        conversation = findViewById(R.id.conversationTextView);
        txtnoConversation = findViewById(R.id.noConversationTextView);
        conversation_list = findViewById(R.id.conversationListView);
        bundle = getIntent().getExtras();
        if (bundle != null) {
            // pushTag depends only on the key being present. pushMessageId can still be null, which
            // checkForPushmessage checks for.
            if (getIntent().hasExtra("pushmesssageid")) {
                pushMessageId = bundle.getString("pushmesssageid");
                pushTag = true;
            } else {
                pushTag = false;
            }

        } else {
            pushTag = false;
        }
        authToken = AppPreferences.INSTANCE.getAuthToken();
        clientID = AppPreferences.INSTANCE.getClientId();
        regClientUserId = AppPreferences.INSTANCE.getRegClientUserId();
        caregiverID = AppPreferences.INSTANCE.getCaregiverId();
        // Without a network, no request is sent and only a toast appears, so the list stays empty.
        if (MemberApplication.isNetworkAvailable(ChatActivity.this)) {
            MemberApplication.showProgressDialog(this);
            chatConversation(regClientUserId, authToken, clientID, caregiverID);
        } else {
            ToastUtils.showToastWithMessage(ctx, getString(R.string.internet_check), R.color.error);
        }
    }

    private void process() {
        conversation_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Back always finishes and opens HomeScreen explicitly instead of returning to
                // whatever started this screen.
                finish();
                Intent mIntent = new Intent(ctx, HomeScreen.class);
                startActivity(mIntent);
            }
        });
    }

    /**
     * Fetches the conversation list for the given user, client and caregiver. The callback
     * dismisses the progress dialog that init showed before it handles anything else.
     */
    private void chatConversation(String regClientUserId, String authToken, String clientID, String caregiverID) {
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl("https://portal.rides.example/MemberApp-V1.7/api/")
                .client(Utility.getOkHttpClient())
                .addConverterFactory(GsonConverterFactory.create())
                .build();

        ServiceAPIClass mServiceAPIClass = retrofit.create(ServiceAPIClass.class);
        mServiceAPIClass.ChatConversationResponse(regClientUserId, clientID, authToken, caregiverID).enqueue(new Callback<ChatConversationResponse>() {
            @Override
            public void onResponse(Call<ChatConversationResponse> call, Response<ChatConversationResponse> response) {
                if (MemberApplication.progressDialog.isShowing()) {
                    MemberApplication.progressDialog.dismiss();
                }
                try {
                    if (response.body() != null) {
                        System.out.println("response  " + response.message());
                        message = response.body().getMessage();
                        // Success with entries goes on to setPush_Message. Success with an empty
                        // list, a record-not-found status or a missing body shows the
                        // no-conversation text. An unauthorized token logs out, and any other
                        // status leaves the screen unchanged.
                        if (response.body().getStatusCode() == StatusCodes.Success) {
                            if (response.body().getMessageList().size() > 0) {
                                messageLists = response.body().getMessageList();
                                setPush_Message();
                            } else {
                                txtnoConversation.setVisibility(View.VISIBLE);
                            }
                        } else if (response.body().getStatusCode() == StatusCodes.UnauthorizedUserToken) {
                            ToastUtils.showToastWithMessage(ctx, message, R.color.error);
                            Utility.clearPreferenceAndGoToLogin(ctx, AppPreferences.INSTANCE.isRemember());
                        } else if (response.body().getStatusCode() == StatusCodes.RecordNotFound) {
                            txtnoConversation.setVisibility(View.VISIBLE);
                        }
                    } else {
                        txtnoConversation.setVisibility(View.VISIBLE);
                    }
                } catch (Exception e) {
                    Log.e(TAG, e.getMessage(), e);
                }
            }

            @Override
            public void onFailure(Call<ChatConversationResponse> call, Throwable t) {
                // A failed call only dismisses the dialog and shows a toast; the screen stays open
                // with an empty list.
                MemberApplication.progressDialog.dismiss();
                ToastUtils.showToastWithMessage(ctx, getString(R.string.opps_eror), R.color.error);
            }
        });
    }


    /**
     * With pushTag set, the adapter is never attached, so the list view stays empty when no
     * conversation matches the pushed id.
     */
    private void setPush_Message() {
        if (pushTag) {
            checkForPushmessage();
        } else {
            chatListAdapter = new ChatListAdapter(ctx, messageLists);
            conversation_list.setAdapter(chatListAdapter);
        }
    }

    /**
     * Scans messageLists in order for the first conversation whose id equals pushMessageId. It
     * opens ChatMessageDetails with that conversation id, its trip id and push "1", then finishes
     * this screen. With push id "42" and conversations "17" and "42", the second one opens. A null
     * or empty push id, or no match, does nothing. Called from the main thread, runOnUiThread runs
     * the block at once.
     */
    private void checkForPushmessage() {
        runOnUiThread(new Runnable() {
            public void run() {
                if (pushMessageId != null && !pushMessageId.equals("")) {
                    for (int i = 0; i < messageLists.size(); i++) {
                        String messageID = messageLists.get(i).getConversationID();
                        if (pushMessageId.equals(messageID)) {
                            Intent mIntent = new Intent(ctx, ChatMessageDetails.class).putExtra("messageId", messageLists.get(i).getConversationID()).putExtra("mTripID", messageLists.get(i).getTripId()).putExtra("push", "1");
                            startActivity(mIntent);
                            finish();
                            break;
                        }

                    }
                }
            }
        });
    }
    /**
     * Shows the pushed text in an alert titled with the app name, built on this activity; OK only
     * closes it.
     */
    public void notificationAlert(Context context, String message) {
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
        alertDialogBuilder.setTitle(R.string.app_name);
        alertDialogBuilder.setMessage(message);
        alertDialogBuilder.setPositiveButton("OK", new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
            }
        });
        alertDialogBuilder.show();

    }
}
