/*
 * When Firebase issues a new instance ID token, this service saves it and sends it to the member
 * API, but only if a logged-in user id is stored in AppPreferences. onTokenRefresh reads the
 * token, checks the stored id and saves the token as the registration id. sendRegistrationToServer
 * then builds a Retrofit client and enqueues an update call carrying the auth token, the new
 * token, the member id and a fixed "2". The reply is only logged and a failure is ignored.
 */
package com.cylevel.francesmember.fcm;

import android.util.Log;

import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.FirebaseInstanceIdService;
import com.cylevel.francesmember.comman.AppPreferences;
import com.cylevel.francesmember.comman.Utility;
import com.cylevel.francesmember.model.requestParam.UpdateDeviceIdParam;
import com.cylevel.francesmember.model.responseParam.UpdateDeviceIdResponse;
import com.cylevel.francesmember.serviceAPI.ServiceAPIClass;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class MyFirebaseInstanceIDService extends FirebaseInstanceIdService {

    public static final String TAG = "YOUR_FCM_SENDER_ID";

    @Override
    public void onTokenRefresh() {
        String refreshedToken = FirebaseInstanceId.getInstance().getToken();
        Log.d(TAG, "Refreshed token: " + refreshedToken);

        // The stored id must parse as an integer; any other value throws NumberFormatException out
        // of this callback.
        int userId = Integer.valueOf(AppPreferences.INSTANCE.getRegClientUserId());
        System.out.println("UserId ####"+userId);
        // With no positive user id the token is neither saved nor sent.
        if(userId > 0){

            // String.valueOf stores a null token as the text "null".
            AppPreferences.INSTANCE.setRegId(String.valueOf(refreshedToken));

            sendRegistrationToServer(refreshedToken);
        }else{
            Log.d("PUSH", "USRE NOT LOGGED IN");
        }
    }

    private void sendRegistrationToServer(String refreshedToken) {

        String authToken = AppPreferences.INSTANCE.getAuthToken();
        String memberId = AppPreferences.INSTANCE.getRegClientUserId();
        // Sends the same stored user id string that onTokenRefresh just checked, together with the
        // saved auth token.
        UpdateDeviceIdParam updateParam=new UpdateDeviceIdParam(authToken,refreshedToken,memberId,"2");

        // A new Retrofit instance is built for each refresh, using the OkHttp client from Utility
        // and Gson for the JSON bodies.
        ServiceAPIClass serviceAPIClass= new Retrofit.Builder()
                .baseUrl("https://portal.example/MemberApp-V1.7/api/")
                .client(Utility.getOkHttpClient())
                .addConverterFactory(GsonConverterFactory.create())

                .build()
                .create(ServiceAPIClass.class);
        Call<UpdateDeviceIdResponse> responseCall=serviceAPIClass.getUpdateDeviceIdResponseCall(updateParam);
        // Runs asynchronously, so onTokenRefresh returns before the server answers.
        responseCall.enqueue(new Callback<UpdateDeviceIdResponse>() {
            @Override
            public void onResponse(Call<UpdateDeviceIdResponse> call, Response<UpdateDeviceIdResponse> response) {
                // body() is null for a non-success status, so such a reply is logged as "null".
                Log.e("Res",response.body()+"");
            }

            @Override
            public void onFailure(Call<UpdateDeviceIdResponse> call, Throwable t) {

            }
        });
    }
}
