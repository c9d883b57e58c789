/*
 * A chat screen for one conversation. It takes the conversation id, the trip id and an optional
 * preset text from the launching intent, and the user's credentials from AppPreferences. A
 * repeating Handler task calls getConversation, which hands off to conversationListDetails; each
 * successful reply rebuilds chatMessage and refreshes the list adapter. The send button posts the
 * typed text through sendMessageService, and on success it adopts the returned id as MessageID and
 * fetches the conversation again. The poll task, the send button and the Retrofit callbacks all
 * run on the main thread and share the MessageID, responseMessageID and status fields.
 */
package com.cylevel.francesmember.screen;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.cylevel.francesmember.R;
import com.cylevel.francesmember.adapter.SendMessageAdapter;
import com.cylevel.francesmember.application.MemberApplication;
import com.cylevel.francesmember.comman.AppPreferences;
import com.cylevel.francesmember.comman.Constant;
import com.cylevel.francesmember.comman.StatusCodes;
import com.cylevel.francesmember.comman.ToastUtils;
import com.cylevel.francesmember.comman.Utility;
import com.cylevel.francesmember.model.requestParam.SendMessageParam;
import com.cylevel.francesmember.model.responseParam.ChatMessageModel;
import com.cylevel.francesmember.model.responseParam.ListMessage;
import com.cylevel.francesmember.model.responseParam.SendMessageResponse;
import com.cylevel.francesmember.model.responseParam.TripConversationResponse;
import com.cylevel.francesmember.serviceAPI.ServiceAPIClass;

import java.util.ArrayList;
import java.util.Iterator;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class SendMessageActivity extends AppCompatActivity {

    Handler pollHandler;
    Context ctx;
    boolean status;

    ImageView chatBack;
    TextView chatTitle;
    ListView messagelist;
    TextView enter_conversation;
    TextView typeMessage, messageSend;

    /**
     * MessageID starts at "0", meaning there is no conversation yet. init replaces it with the
     * intent's MessageID extra, and each successful send replaces it with the id the server
     * returns.
     */
    String appUsername,authToken,clientID,regClientUserId,memberId,caregiverID,sendMessage,MessageID = "0";

    SendMessageAdapter sendMessageAdapter;
    ArrayList<ChatMessageModel> chatMessage;

    ArrayList<ListMessage> listMessages;

    /**
     * These hold the fields of the last row copied in the list loop. message holds the last server
     * message text, which the unauthorized-token toast shows.
     */
    String SenderName,Message,isSender,message;

    /**
     * This is set only by a successful send. The send button then prefers it over the id from the
     * intent.
     */
    String responseMessageID;

    String driver_not_pick,mTripId;

    private static final String TAG = "SendMessageActivity";

   /**
    * delay is the gap in milliseconds between polls after the first one.
    */
   Runnable runnable; int delay = 5000;
   /**
    * This is static, so it is shared by every instance of this screen. It is true between onStart
    * and onStop.
    */
   static boolean active;
    boolean isRunning = false;

    Bundle bundle;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_send_message);
        init();
        process();     }

    private void init() {

        ctx = this;
        pollHandler = new Handler();
        chatBack = (ImageView) findViewById(R.id.chatBack);
        chatTitle = (TextView) findViewById(R.id.chatTitle);
        typeMessage = (TextView) findViewById(R.id.typeMessageEditText);
        messageSend = (TextView) findViewById(R.id.sendMessageTextView);
        enter_conversation = (TextView) findViewById(R.id.enterConversationTextView);
        messagelist = (ListView) findViewById(R.id.messageListView);

        try {

            mTripId = getIntent().getStringExtra("mTripId");

            MessageID  = getIntent().getStringExtra("MessageID");

            // Any non-empty driverNotPickup extra prefills the input with the driver-not-picked-up
            // text, so the user only has to press send.
            driver_not_pick =   getIntent().getStringExtra("driverNotPickup");

            if (driver_not_pick != null && !driver_not_pick.isEmpty()) {
              typeMessage.setText(getResources().getString((R.string.driver_not_pick)));
            } else {
                typeMessage.setText("");
            }

            if (Message != null && !MessageID.equals("")) {
             MessageID  = responseMessageID;
            }
            if (responseMessageID != null) {
             MessageID = responseMessageID;
            }

            // Connectivity is read here and again on every poll tick. The send button reuses the
            // latest value.
            status = MemberApplication.isNetworkAvailable(ctx);
            appUsername = AppPreferences.INSTANCE.getUsername();
            authToken = AppPreferences.INSTANCE.getAuthToken();
            clientID = AppPreferences.INSTANCE.getClientId();
            regClientUserId = AppPreferences.INSTANCE.getRegClientUserId();
            memberId = AppPreferences.INSTANCE.getMemberId();
            caregiverID = AppPreferences.INSTANCE.getCaregiverId();

            // With "0" nothing is fetched at once and no dialog is shown. The poll still starts
            // and asks the server for id "0" on each tick.
            if (!MessageID.equals("0")) {
                MemberApplication.showProgressDialog(ctx);
              getConversation(MessageID, regClientUserId, authToken);
            }

            isRunning(ctx);


            // The first poll runs after 1000 ms. The task then reposts itself every delay (5000
            // ms) until the back arrow or onDestroy removes it.
            pollHandler.postDelayed(runnable = new Runnable() {
                @Override
                public void run() {

                    // Connectivity is checked before every request. While it is missing, each tick
                    // shows the internet toast again, once every 5 s.
                    status = MemberApplication.isNetworkAvailable(ctx);
                    if (status) {

                                getConversation(MessageID, regClientUserId, authToken);

                        Log.i("active", "activetrue");
                        // This flag is cleared on every tick that has a network, whatever the
                        // reply turns out to be.
                        Constant.notificationMessage = false;
                    }else {
                        ToastUtils.showToastWithMessage(ctx, getString(R.string.internet_check), R.color.error);
                    }
                    //assign the same Runnable reference again to the handler.
                    runnable = this;

                    pollHandler.postDelayed(runnable,delay);
                }
            },1000);
        } catch (Exception e) {
            Log.e(TAG, e.getMessage(), e);

        }
    }

    public boolean isRunning(Context ctx) {
        ActivityManager activityManager = (ActivityManager) ctx.getSystemService(ACTIVITY_SERVICE);
        Iterator<ActivityManager.RunningTaskInfo> tasks = activityManager.getRunningTasks(Integer.MAX_VALUE).iterator();

        // Only the first task is inspected; any running task counts as running.
        if (tasks.hasNext()) {
            ActivityManager.RunningTaskInfo task = tasks.next();
            if (ctx.getPackageName().equalsIgnoreCase("ComponentInfo{com.cylevel.francesmember.screen.SendMessageActivity}")
                    && !task.topActivity.getClassName().equals("com.cylevel.francesmember.screen.SendMessageActivity")) {
                task.topActivity.getClassName().equals("com.cylevel.francesmember.screen.SendMessageActivity");
            }
            return true;
        }
        return false;
    }

    @Override
    public void onStart() {
        super.onStart();
        //We are visible.
        active = true;
    }

    @Override
    public void onStop() {
        super.onStop();
        //We are not visible.
        active = false;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The poll stops with the screen, however it closes.
        pollHandler.removeCallbacks(runnable);
    }
    /**
     * This builds a new Retrofit client on every call, so one is built on each poll tick. It
     * fetches the conversation for MessageID and redraws the list only when the status is Success
     * and at least one entry came back.
     */
    private void conversationListDetails(String MessageID,String regClientUserId,String authToken){
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl("https://portal.transport.example/MemberApp-V1.7/api/")
                .client(Utility.getOkHttpClient())
                .addConverterFactory(GsonConverterFactory.create())
                .build();
        ServiceAPIClass serviceAPIClass = retrofit.create(ServiceAPIClass.class);

        Call<TripConversationResponse> call =  serviceAPIClass.getTripCnversationResponseCall(MessageID,regClientUserId,authToken);
    call.enqueue(new Callback<TripConversationResponse>() {
        @Override
        public void onResponse(Call<TripConversationResponse> call, Response<TripConversationResponse> response) {
            // The progress dialog comes from init or from a successful send. Poll ticks show none,
            // so the check keeps a tick's reply from acting on a dialog that isn't up.
            if (MemberApplication.progressDialog.isShowing()) {
                MemberApplication.progressDialog.dismiss();
            }
            // Retrofit gives a null body for a non-2xx HTTP reply, so such replies change nothing
            // and the poll keeps going.
            if (response.body() != null) {

                message =  response.body().getMessage();

                int statusCode = response.body().getStatusCode();

                if (statusCode == StatusCodes.Success){

                    // Both lists are refilled from every reply, so the screen mirrors the server
                    // list and entries are never appended twice. The adapter is set once and keeps
                    // chatMessage, so the list keeps its scroll position.
                    listMessages = new ArrayList<>();

                    int size = response.body().getListMessage().size();

                        // An empty list leaves the messages already shown in place.
                        // enter_conversation stays as it is until the first non-empty reply.
                        if (size > 0) {
                            enter_conversation.setVisibility(View.GONE);
                            messagelist.setVisibility(View.VISIBLE);

                                listMessages = response.body().getListMessage();

                            System.out.println("listMessages"+response.body().getListMessage());

                            if (listMessages.size() > 0) {
                                // chatMessage is cleared and refilled in place rather than
                                // replaced, because the adapter keeps a reference to this same
                                // list. For example, a server reply of 3 entries always leaves 3
                                // rows on screen.
                                chatMessage.clear();
                                for (int i = 0; i < listMessages.size(); i++) {
                                    SenderName = listMessages.get(i).getName();
                                    Message = listMessages.get(i).getMessage();
                                    isSender = listMessages.get(i).isSender();

                                    chatMessage.add(new ChatMessageModel(Message, SenderName, isSender));
                                }

                                // The adapter is created on the first non-empty reply only. Later
                                // replies just notify it.
                                if (sendMessageAdapter == null) {
                                    sendMessageAdapter = new SendMessageAdapter(ctx, chatMessage);
                                    messagelist.setAdapter(sendMessageAdapter);
                                }
                                sendMessageAdapter.notifyDataSetChanged();
                            }
                        }
                    }else if (statusCode == StatusCodes.UnauthorizedUserToken) {
                    ToastUtils.showToastWithMessage(ctx,message, R.color.error);
                    Utility.clearPreferenceAndGoToLogin(ctx,AppPreferences.INSTANCE.isRemember());

                }

            }
        }

        // A transport failure shows the generic error toast. The poll is not stopped, so a lasting
        // outage toasts on every tick.
        @Override
        public void onFailure(Call<TripConversationResponse> call, Throwable t) {
            MemberApplication.progressDialog.dismiss();
            ToastUtils.showToastWithMessage(ctx, getString(R.string.opps_eror), R.color.error);
        }
    });
}
    /**
     * This wires the back arrow and the send button and creates chatMessage. It runs after init,
     * which may already have queued a fetch. That works because the reply is delivered on the main
     * thread only after onCreate returns, when chatMessage exists.
     */
    private void process() {

        chatBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The poll is removed before leaving so that no tick fires against a finishing
                // screen.
                pollHandler.removeCallbacks(runnable);
                // The screen is always finished. HomeScreen is started first only when the intent
                // carries fromridedetail set to true.
                if (getIntent().hasExtra("fromridedetail") && getIntent().getBooleanExtra("fromridedetail", false)) {
                    Intent intent = new Intent(SendMessageActivity.this, HomeScreen.class);
                    startActivity(intent);
                }
              finish();
            }
        });

        chatMessage = new ArrayList<>();

        messageSend.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                sendMessage = typeMessage.getText().toString();

                // After a first send in a new conversation, this keeps the posted id in step with
                // the server's id.
                if (responseMessageID != null && !responseMessageID.isEmpty() ) {
                    MessageID = responseMessageID;
                }

                // Empty input does nothing. The text is not trimmed, so input made only of spaces
                // is still sent.
                if (sendMessage != null && !sendMessage.isEmpty() ) {

                    // status comes from init or from the latest poll tick, so it can be up to
                    // about 5 s old.
                    if (status) {
                        MemberApplication.showProgressDialog(ctx);
                        sendMessageService(authToken,regClientUserId,caregiverID,sendMessage,MessageID,clientID,mTripId);
                    } else {
                        ToastUtils.showToastWithMessage(ctx, getString(R.string.internet_check), R.color.error);
                    }
                }

            }
        });

    }

    /**
     * This posts a SendMessageParam built from the arguments in this order. When the conversation
     * is still new, messageId is "0".
     */
    private void sendMessageService(String token, String regClientUserId,String caregiverId,String messageText,String messageId ,String clientId , String tripId){

        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl("https://portal.transport.example/MemberApp-V1.7/api/")
                .client(Utility.getOkHttpClient())
                .addConverterFactory(GsonConverterFactory.create())
                .build();

        ServiceAPIClass serviceAPIClass = retrofit.create(ServiceAPIClass.class);
        SendMessageParam sendMessageParam = new SendMessageParam(token,regClientUserId,caregiverId,messageText,messageId,clientId,tripId);

        Call<SendMessageResponse> call =  serviceAPIClass.sendMessageResponseCall(sendMessageParam);

        call.enqueue(new Callback<SendMessageResponse>() {
            @Override
            public void onResponse(Call<SendMessageResponse> call, Response<SendMessageResponse> response) {
                // A null body (a non-2xx reply) only closes the dialog. The typed text stays in
                // the input so it can be sent again.
                if (response.body() == null) {
                    if (MemberApplication.progressDialog.isShowing()) {
                        MemberApplication.progressDialog.dismiss();
                    }
                    return;
                }
                System.out.println(""+ response.body().getMessage());
                message = response.body().getMessage();
                if (MemberApplication.progressDialog.isShowing()) {
                    MemberApplication.progressDialog.dismiss();
                }

                int statusCode = response.body().getStatusCode();
                if (statusCode == StatusCodes.Success){

                    // The server's id becomes the conversation id for later sends and polls. For
                    // example, a new chat at "0" that is answered with some id X makes every
                    // following tick fetch X.
                    responseMessageID = response.body().getMessageID();

                    enter_conversation.setVisibility(View.GONE);
                    messagelist.setVisibility(View.VISIBLE);
                    // The input is cleared only after the server accepts the message.
                    typeMessage.setText("");

                    MessageID = responseMessageID;

                    // These locals hide the fields of the same names and are read fresh from
                    // preferences.
                    String regClientUserId = AppPreferences.INSTANCE.getRegClientUserId();
                    String authToken = AppPreferences.INSTANCE.getAuthToken();

                    // This dialog is closed by the onResponse or onFailure of the conversation
                    // fetch.
                    MemberApplication.showProgressDialog(ctx);

                    getConversation(MessageID,regClientUserId,authToken);

                }else  if(statusCode == StatusCodes.UnauthorizedUserToken){
                    ToastUtils.showToastWithMessage(ctx,message, R.color.error);
                    Utility.clearPreferenceAndGoToLogin(ctx,AppPreferences.INSTANCE.isRemember());
                }
            }

            @Override
            public void onFailure(Call<SendMessageResponse> call, Throwable t) {
                MemberApplication.progressDialog.dismiss();
                ToastUtils.showToastWithMessage(ctx, getString(R.string.opps_eror), R.color.error);
            }
        });
    }
    /**
     * This is the single entry point used by init, the poll and the send callback. It only
     * forwards to conversationListDetails.
     */
    private void getConversation(String MessageID,String regClientUserId,String authToken){
        conversationListDetails(MessageID,regClientUserId,authToken);
    }

    /**
     * Because this is empty, the system back key does nothing. The toolbar arrow is the only way
     * out, and it also stops the poll.
     */
    @Override
    public void onBackPressed() {
    }

}
