/*
 * Shows one trip chat conversation, keeps it fresh by polling, and lets the member post to it.
 * onCreate runs init, which reads the conversation and trip ids from the intent extras and the
 * user's credentials from AppPreferences. init then fetches the conversation once behind a
 * progress dialog and starts a poll that refetches it; process then wires the back and send
 * buttons. Sending a message posts it and, on success, clears the input and refetches through the
 * same conversationListDetails path the poll uses. That path refills one shared list and adapter
 * in place, and onDestroy stops the poll.
 */
package com.cylevel.francesmember.screen;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.cylevel.francesmember.R;
import com.cylevel.francesmember.adapter.ChatListDetailsAdapter;
import com.cylevel.francesmember.application.MemberApplication;
import com.cylevel.francesmember.comman.AppPreferences;
import com.cylevel.francesmember.comman.StatusCodes;
import com.cylevel.francesmember.comman.ToastUtils;
import com.cylevel.francesmember.comman.Utility;
import com.cylevel.francesmember.model.requestParam.SendMessageParam;
import com.cylevel.francesmember.model.responseParam.ListMessage;
import com.cylevel.francesmember.model.responseParam.SendMessageResponse;
import com.cylevel.francesmember.model.responseParam.TripConversationResponse;
import com.cylevel.francesmember.serviceAPI.ServiceAPIClass;

import java.util.ArrayList;

import okhttp3.OkHttpClient;
import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class ChatMessageDetails extends AppCompatActivity {

    Bundle bundle;
    /**
     * Ids and credentials are filled once in init and reused unchanged by every fetch and send;
     * sendMessage holds the text of the latest send click.
     */
    String messageId,tripID,sendMessage,authToken,regClientUserId,appUsername,clientID,memberId,caregiverID,backFun="";
    ImageView conversation_back;
    TextView conversation_title,conversation_send;
    EditText conversation_message;
    Handler pollHandler;
    Runnable runnable;
    /**
     * Milliseconds between poll ticks; the first tick instead waits 1000 ms, so fetches run about
     * 1 s, 6 s and 11 s after init.
     */
    int delay = 5000;
    /**
     * Read in init and again on every poll tick; the send button uses the latest value.
     */
    boolean status;
    Context ctx;
    private static final String TAG = "ChatMessageDetails";
    ListView messageDetailsList;
    /**
     * Backing list of chatListDetailsAdapter; both stay null until the first fetch that returns at
     * least one message.
     */
    ArrayList<ListMessage> listMessages;
    ChatListDetailsAdapter chatListDetailsAdapter;
    /**
     * Server message from the latest send or fetch response, shown in toasts.
     */
    String message;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_chat_message_details);
        init();
        process();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // stop polling the conversation once the screen is gone
        pollHandler.removeCallbacksAndMessages(null);
    }

    /**
     * Must run before process, since the click handlers there use the views and ids set here.
     */
    private  void init()
    {
        ctx=ChatMessageDetails.this;
        pollHandler = new Handler();
        // With no network, a poll tick only shows the internet toast and does not fetch.
        status= MemberApplication.isNetworkAvailable(ctx);
        // With no extras at all, messageId and tripID stay null and backFun keeps its empty
        // default.
        bundle=getIntent().getExtras();
        if (bundle != null)
        {
            messageId=bundle.getString("messageId");
            tripID=bundle.getString("mTripID");
            backFun=bundle.getString("push");

        }
        authToken = AppPreferences.INSTANCE.getAuthToken();
        regClientUserId= AppPreferences.INSTANCE.getRegClientUserId();
        appUsername = AppPreferences.INSTANCE.getUsername();
        clientID = AppPreferences.INSTANCE.getClientId();
        memberId= AppPreferences.INSTANCE.getMemberId();
        caregiverID= AppPreferences.INSTANCE.getCaregiverId();
        conversation_back=(ImageView)findViewById(R.id.conversationBackImageView);
        conversation_title=(TextView)findViewById(R.id.conversation_title);
        conversation_send=(TextView)findViewById(R.id.sendMessageTextView);
        conversation_message=(EditText)findViewById(R.id.typeMessageEditText);
        messageDetailsList=(ListView)findViewById(R.id.messageDetailsListView);

        if (status)
        {
            // Only this first fetch shows the progress dialog; poll ticks fetch silently, and each
            // response handler dismisses the dialog only when it is showing.
            MemberApplication.showProgressDialog(ctx);
            conversationListDetails(messageId,regClientUserId,authToken);
        } else {
            ToastUtils.showToastWithMessage(ctx,getString(R.string.internet_check), R.color.error);

        }

        // refresh the conversation periodically
        pollHandler.postDelayed(new Runnable()
        { public void run()
            {
                // The reading written here can be up to one poll interval, 5 s, old when the send
                // button checks it.
                status= MemberApplication.isNetworkAvailable(ctx);
                if (status)
                {
                    conversationListDetails(messageId,regClientUserId,authToken);
                    Log.i("active","activetrue");
                } else {
                    ToastUtils.showToastWithMessage(ctx,getString(R.string.internet_check), R.color.error);

                }
                // Re-posting this same Runnable after each run is what makes the poll repeat;
                // onDestroy's removeCallbacksAndMessages(null) drops the pending post whatever its
                // token.
                runnable = this;
                pollHandler.postDelayed(runnable, delay);

            }
        }, 1000);

    }

    private  void process()
    {
        conversation_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Finishes this screen and starts ChatActivity anew rather than only returning to
                // the previous screen.
                ChatMessageDetails.this.finish();
                    Intent i=new Intent(ctx,ChatActivity.class);
                    startActivity(i);

            }
        });

        conversation_send.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sendMessage=conversation_message.getText().toString();
                // An empty box does nothing and shows no toast; text made only of spaces is not
                // trimmed, so it is sent.
                if (!sendMessage.isEmpty())
                {
                    if (status)
                    {
                        MemberApplication.showProgressDialog(ctx);
                        // tripID and clientID go only with sends; fetches use messageId,
                        // regClientUserId and authToken.
                        sendMessageService(authToken,regClientUserId,caregiverID,sendMessage,messageId,clientID,tripID);

                    } else {
                        ToastUtils.showToastWithMessage(ctx,getString(R.string.internet_check), R.color.error);

                    }


                }

            }
        });
    }

    /**
     * Posts one message and, on a Success status, clears the input and refetches, so the new
     * message appears without waiting for the next poll tick.
     */
    private void sendMessageService(String authToken, String regClientUserId, String caregiverId, String sendMessage, String messageId, String clientId,String mTripID)
    {
        OkHttpClient client = Utility.getOkHttpClient();

        // A new Retrofit client is built for every send, the same way conversationListDetails
        // builds one for every fetch.
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl("https://portal.ridecare.example/NMMemberApp-V1.7/api/")
                .client(client)
                .addConverterFactory(GsonConverterFactory.create())
                .build();

        ServiceAPIClass service = retrofit.create(ServiceAPIClass.class);
        Call<SendMessageResponse> sendMessageCall = service.sendMessageResponseCall(new SendMessageParam(authToken,regClientUserId,caregiverId,sendMessage,messageId,clientId,mTripID));
        sendMessageCall.enqueue(new Callback<SendMessageResponse>() {
            @Override
            public void onResponse(Call<SendMessageResponse> call, Response<SendMessageResponse> response) {
                try {

                    // The dialog is the shared one on MemberApplication and is dismissed only if
                    // it is showing.
                    if (MemberApplication.progressDialog.isShowing())
                    {
                        MemberApplication.progressDialog.dismiss();
                    }

                    if (response.body() != null) {
                        System.out.println("" + response.body().getMessage());

                    } else {
                        // An HTTP error status has no body: the message was not sent.
                        ToastUtils.showToastWithMessage(ctx, getString(R.string.opps_eror), R.color.error);
                        return;
                    }

                    message =response.body().getMessage();
                    // Status codes other than Success and UnauthorizedUserToken leave the typed
                    // text in place and show nothing beyond closing the dialog.
                    if (response.body().getStatusCode()==StatusCodes.Success)
                    {
                        conversation_message.setText("");
                        ToastUtils.showToastWithMessage(ctx, message, R.color.success);
                        getConversationService();

                    }else if (response.body().getStatusCode()==StatusCodes.UnauthorizedUserToken){
                        ToastUtils.showToastWithMessage(ctx, message, R.color.error);
                        // The stored remember choice is passed on when the user is sent back to
                        // the login screen.
                        Utility.clearPreferenceAndGoToLogin(ctx, AppPreferences.INSTANCE.isRemember());

                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }

            @Override
            public void onFailure(Call<SendMessageResponse> call, Throwable t) {
                // A network error, or a response Retrofit cannot convert, ends here.
                MemberApplication.progressDialog.dismiss();
                ToastUtils.showToastWithMessage(ctx, getString(R.string.opps_eror), R.color.error);

            }
        });

    }

    private  void getConversationService()
    {
        conversationListDetails(messageId,regClientUserId,authToken);

    }

    /**
     * Fetches the conversation for messageId; init, each poll tick and a successful send all call
     * it, and all share the same list and adapter.
     */
    private void conversationListDetails(String messageId, String regClientUserId, String authToken)
    {

        OkHttpClient client = Utility.getOkHttpClient();

        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl("https://portal.ridecare.example/NMMemberApp-V1.7/api/")
                .client(client)
                .addConverterFactory(GsonConverterFactory.create())
                .build();

        ServiceAPIClass service = retrofit.create(ServiceAPIClass.class);
        Call<TripConversationResponse> conversationCall = service.getTripCnversationResponseCall(messageId,regClientUserId,authToken);
        conversationCall.enqueue(new Callback<TripConversationResponse>() {
            @Override
            public void onResponse(Call<TripConversationResponse> call, Response<TripConversationResponse> response) {
                if (MemberApplication.progressDialog.isShowing())
                {
                    MemberApplication.progressDialog.dismiss();
                }
                try {

                    if (response.body() != null) {
                        System.out.println("" + response.body().getMessage());

                    }

                    message =response.body().getMessage();
                    // On Success the outcome depends on the list size: one or more messages
                    // refresh the screen, while zero closes it.
                    if (response.body().getStatusCode()==StatusCodes.Success)
                    {
                        if (response.body().getListMessage().size()>0)
                        {
                            // The first fetch sets the list's adapter. Later fetches, including
                            // every poll tick, refill its list, so the list keeps its scroll
                            // position.
                            if (chatListDetailsAdapter == null) {
                                listMessages =new ArrayList<>();
                                chatListDetailsAdapter =new ChatListDetailsAdapter(ctx, listMessages);
                                messageDetailsList.setAdapter(chatListDetailsAdapter);
                            }
                            listMessages.clear();
                            listMessages.addAll(response.body().getListMessage());
                            chatListDetailsAdapter.notifyDataSetChanged();


                        } else {
                            // An empty conversation closes the screen, whether it came from the
                            // first fetch, a poll tick or the refetch after a send.
                            finish();

                        }

                    }else if (response.body().getStatusCode()==StatusCodes.UnauthorizedUserToken){
                        ToastUtils.showToastWithMessage(ctx, message, R.color.error);
                        Utility.clearPreferenceAndGoToLogin(ctx, AppPreferences.INSTANCE.isRemember());

                    }else {
                        // Any other status shows the server's own message in the error color and
                        // leaves the current list as it is.
                        ToastUtils.showToastWithMessage(ctx, message, R.color.error);

                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }


            }

            @Override
            public void onFailure(Call<TripConversationResponse> call, Throwable t) {
                MemberApplication.progressDialog.dismiss();
                ToastUtils.showToastWithMessage(ctx, getString(R.string.opps_eror), R.color.error);

            }
        });
    }
}
