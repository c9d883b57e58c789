/*
 * Fetches the transport providers for a chosen trip and lets the user pick one, returning the
 * choice to the calling screen. `init` reads the stored credentials and the trip extras, and works
 * out from the pick-up time whether the trip is more than a day away. It then starts an
 * asynchronous `Retrofit` request, but only when the network is up and a date and drop-off ZIP are
 * present. `onResponse` fills two lists and a preselected provider. `OnCustomClick`, called back
 * by both adapters, moves the single selection. The select and default buttons finish with result
 * code 999, carrying name, id and, for a real selection, rating.
 */
package com.cylevel.francesmember.screen;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.cylevel.francesmember.R;
import com.cylevel.francesmember.adapter.ProviderListAdapter;
import com.cylevel.francesmember.adapter.ProviderLyftAdapter;
import com.cylevel.francesmember.application.MemberApplication;
import com.cylevel.francesmember.comman.AppPreferences;
import com.cylevel.francesmember.comman.DateTimeUtils;
import com.cylevel.francesmember.comman.OnCustomClickListener;
import com.cylevel.francesmember.comman.StatusCodes;
import com.cylevel.francesmember.comman.ToastUtils;
import com.cylevel.francesmember.comman.Utility;
import com.cylevel.francesmember.model.responseParam.LyftProviderList;
import com.cylevel.francesmember.model.responseParam.ProviderList;
import com.cylevel.francesmember.model.responseParam.ProviderListResponse;
import com.cylevel.francesmember.serviceAPI.ServiceAPIClass;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class ProviderListActivity extends AppCompatActivity implements OnCustomClickListener {
    private static final String TAG = "ProviderListActivity";
    ImageView txtProviderBack;
    TextView txtProvider, selectedProvider, txtDefaultProvider, noprovider_txt,
            schedule_anytime_txt, standard_provider_txt, schedule_24_txt, provider_list_txt;
    Activity ctx;
    ListView lyftProviderList, stander_Provider_list;
    ProviderListAdapter providerListAdapter;
    ProviderLyftAdapter providerLyftAdapter;

    /**
     * Hold the current choice: they are set by the response fallback, the first Lyft entry or
     * OnCustomClick, and returned to the caller when the user confirms.
     */
    String selectedprovidername = "", selectedprovideId = "";
    String selectedproviderRating = "";

    /**
     * Sent as the provider id when the user asks for an unassigned provider.
     */
    String PID;

    String authToken, clientID, regClientUserId;

    ArrayList<LyftProviderList> mProviderLyftlist;
    ArrayList<ProviderList> mProviderlist;

    String mDate, dateWithTime;
    Bundle bundle;

    String doZip, puZip, puState;
    boolean status;
    String memberId, memberClientID;
    String message;
    /**
     * Passed to ProviderListAdapter; it is true only when the pick-up time is strictly later than
     * now plus one day.
     */
    boolean isNotSameDate = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_provider_list);
        init();
        process();
    }

    /**
     * Parses the pick-up text in the US-locale pattern "EEEE, MMM dd, yyyy, hh:mm a"; if parsing
     * returns null, the flag keeps its previous value, which starts as false.
     */
    private void getTime(String chooseDateTime){
        Date date = DateTimeUtils.parse(chooseDateTime,"EEEE, MMM dd, yyyy, hh:mm a",Locale.US);
        if (date == null) return;
        Date now = new Date();

        Calendar cal = Calendar.getInstance();
        cal.setTime(now);
        // Adds one calendar day to the current moment, so for a request made on a Monday at 10:00
        // AM, a Tuesday 11:00 AM pick-up sets the flag true and a Tuesday 9:00 AM pick-up sets it
        // false.
        cal.add(Calendar.DATE, 1);
        Date tomorrowDate = cal.getTime();

        long pick_milliseconds = date.getTime();
        if(tomorrowDate.getTime() < pick_milliseconds)
        {
            isNotSameDate = true;
            android.util.Log.e("true","------------------->>");
        }else {
            isNotSameDate = false;
            android.util.Log.e("false","------------------->>");
        }

    }

    private void init() {

        // Failures in reading extras or binding views are logged and swallowed, so the network
        // check below still runs.
        try {
            ctx = ProviderListActivity.this;
            authToken = AppPreferences.INSTANCE.getAuthToken();
            clientID = AppPreferences.INSTANCE.getClientId();
            regClientUserId = AppPreferences.INSTANCE.getRegClientUserId();
            memberClientID = AppPreferences.INSTANCE.getMemberClientId();

            // Checked once at creation; losing the connection afterwards is seen only through
            // onFailure.
            status = MemberApplication.isNetworkAvailable(ctx);

            bundle = getIntent().getExtras();
            if (bundle != null) {
                mDate = getIntent().getStringExtra("mDate");
                dateWithTime = getIntent().getStringExtra("dateWithTime");
                puZip = getIntent().getStringExtra("puZip");
                puState = getIntent().getStringExtra("puState");
                doZip = getIntent().getStringExtra("doZip");
            }

            // Has to run before the request so that isNotSameDate is settled by the time the
            // standard adapter is built from the response.
            getTime(dateWithTime);

            lyftProviderList = (ListView) findViewById(R.id.lyftProviderListView);
            stander_Provider_list = (ListView) findViewById(R.id.standerProviderListView);
            txtProviderBack = (ImageView) findViewById(R.id.providerBackImageView);
            txtProvider = (TextView) findViewById(R.id.providerTextView);
            selectedProvider = (TextView) findViewById(R.id.selectedProviderTextView);
            txtDefaultProvider = (TextView) findViewById(R.id.defaultProviderTextView);
            noprovider_txt = (TextView) findViewById(R.id.noprovider_txt);
            schedule_anytime_txt = (TextView) findViewById(R.id.scheduleAnytimeTextView);
            standard_provider_txt = (TextView) findViewById(R.id.standardProviderTextView);
            schedule_24_txt = (TextView) findViewById(R.id.schedule24TextView);
            provider_list_txt = (TextView) findViewById(R.id.providerListTextView);

            String defaultProviderText = "Would you prefer we help find a \nprovider for you? \nClick here.";
            Spannable wordtoSpan = new SpannableString(defaultProviderText);
            // Indices 51 to 63, end exclusive, cover the second line break and the 11 characters
            // of "Click here.", which start at index 52, so only that phrase is drawn in green.
            wordtoSpan.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.textColorGreen)), 51, 63, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            txtDefaultProvider.setText(wordtoSpan);
        } catch (Exception e) {
            android.util.Log.e(TAG, e.getMessage(), e);
        }

        if (status) {

            // Both an empty date and an empty drop-off ZIP lead to the same select-trip-time
            // toast, and no request is made.
            if ((mDate != null && !(mDate.isEmpty()))) {
                if (doZip.length() > 0) {
                    // The shared progress dialog shown here is dismissed in both onResponse and
                    // onFailure.
                    MemberApplication.showProgressDialog(ctx);
                    providerListService(clientID, regClientUserId, authToken, mDate, puZip, doZip, puState);
                } else {
                    ToastUtils.showToastWithMessage(ctx, getString(R.string.select_triptime), R.color.info);
                }
            } else {
                ToastUtils.showToastWithMessage(ctx, getString(R.string.select_triptime), R.color.info);
            }

        } else {
            ToastUtils.showToastWithMessage(ctx, getString(R.string.internet_check), R.color.error);
        }

    }

    private void process() {

        txtProviderBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        selectedProvider.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    // Confirming needs a non-empty provider name, which is filled by the response
                    // fallback, the first Lyft entry or a tap in either list.
                    if (!selectedprovidername.equals("")) {
                        System.out.println("");
                        Intent intent = new Intent();
                        intent.putExtra("providerName", selectedprovidername);
                        intent.putExtra("providerId", selectedprovideId);
                        intent.putExtra("providerRating", selectedproviderRating);
                        // The result carries code 999 and the extras providerName, providerId and
                        // providerRating.
                        setResult(999, intent);
                        finish();
                    } else {
                        ToastUtils.showToastWithMessage(ctx, getString(R.string.select_any_provider), R.color.info);
                    }
                } catch (Exception e) {
                    android.util.Log.e(TAG, e.getMessage(), e);
                }
            }
        });

        txtDefaultProvider.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent();
                // The unassigned choice returns a fixed name and PID, and no rating.
                intent.putExtra("providerName", "Unassigned");
                intent.putExtra("providerId", PID);
                setResult(999, intent);
                finish();
            }
        });
    }

    private void providerListService(final String clientId, final String regClientUserId, final String authToken,
                                     final String date, final String puZip, final String doZip,
                                     final String puState) {
        // A new Retrofit instance and API proxy are built on every call, using the shared OkHttp
        // client and Gson conversion.
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl("https://portal.ridecare.example/MemberApp-V1.7/api/")
                .client(Utility.getOkHttpClient())
                .addConverterFactory(GsonConverterFactory.create())
                .client(Utility.getOkHttpClient())
                .build();

        ServiceAPIClass apiInterface = retrofit.create(ServiceAPIClass.class);
        Call<ProviderListResponse> call = apiInterface.getProviderListResponseCall(clientId, regClientUserId, authToken, date, puZip, doZip, puState);
        call.enqueue(new Callback<ProviderListResponse>() {
            @Override
            public void onResponse(Call<ProviderListResponse> call, Response<ProviderListResponse> response) {

                // The progress dialog is closed before the body is checked, so it goes away for
                // every reply the server gives.
                if (MemberApplication.progressDialog.isShowing()) {
                    MemberApplication.progressDialog.dismiss();
                }

                // A null body, as with an unparsed error reply, shows the generic error toast;
                // status codes other than success and unauthorized show nothing.
                if (response.body() == null) {
                    ToastUtils.showToastWithMessage(ctx, getString(R.string.opps_eror), R.color.error);
                } else if (response.body().getStatusCode() == StatusCodes.Success) {

                    mProviderlist = response.body().getProviderList();
                    mProviderLyftlist = response.body().getLyftProviderList();

                    // When both lists are empty, the provider named at the top level of the
                    // response becomes the default selection.
                    if ((mProviderlist == null || mProviderlist.size() == 0) && (mProviderLyftlist == null || mProviderLyftlist.size() == 0)) {
                        selectedprovidername = response.body().getProviderName();
                        selectedprovideId = response.body().getProviderID();
                        selectedproviderRating = response.body().getProviderRating();
                    }

                    // If present, the first Lyft entry is preselected and overrides that fallback;
                    // note that the Lyft adapter is bound to stander_Provider_list.
                    if (mProviderLyftlist != null && mProviderLyftlist.size() > 0) {
                        mProviderLyftlist.get(0).setSelected(true);
                        selectedprovidername = mProviderLyftlist.get(0).getProviderName();
                        selectedprovideId = mProviderLyftlist.get(0).getProviderId();
                        selectedproviderRating = mProviderLyftlist.get(0).getProviderRating();
                        providerLyftAdapter = new ProviderLyftAdapter(ctx, mProviderLyftlist, ProviderListActivity.this);
                        stander_Provider_list.setAdapter(providerLyftAdapter);
                    } else {
                        // The no-provider message is shown whenever the Lyft list is null or
                        // empty, even if standard providers exist.
                        noprovider_txt.setVisibility(View.VISIBLE);
                        if (mProviderLyftlist != null && mProviderLyftlist.size() > 0) {
                            mProviderLyftlist.get(0).setProviderName("LyftNY");
                            mProviderLyftlist.get(0).setProviderId("473");
                            mProviderLyftlist.get(0).setProviderRating("4");
                            mProviderLyftlist.get(0).setSelected(true);
                            providerLyftAdapter = new ProviderLyftAdapter(ctx, mProviderLyftlist, ProviderListActivity.this);
                            stander_Provider_list.setAdapter(providerLyftAdapter);
                        }

                    }

                    // Standard providers go into lyftProviderList with no preselection; when there
                    // are none, that view is hidden.
                    if (mProviderlist != null && mProviderlist.size() > 0) {
                        providerListAdapter = new ProviderListAdapter(ctx, isNotSameDate, mProviderlist, ProviderListActivity.this);
                        lyftProviderList.setAdapter(providerListAdapter);
                    }else {
                        lyftProviderList.setVisibility(View.GONE);
                    }

                } else if (response.body().getStatusCode() == StatusCodes.UnauthorizedUserToken) {

                    // An invalid token shows the server's message, then clears preferences and
                    // returns to login, passing the remember-me flag.
                    String message = response.body().getMessage();
                    ToastUtils.showToastWithMessage(ctx, message, R.color.error);
                    Utility.clearPreferenceAndGoToLogin(ctx, AppPreferences.INSTANCE.isRemember());

                }
            }

            @Override
            public void onFailure(Call<ProviderListResponse> call, Throwable t) {
                // A transport failure dismisses the dialog without the isShowing check that
                // onResponse makes.
                MemberApplication.progressDialog.dismiss();
                ToastUtils.showToastWithMessage(ctx, getString(R.string.opps_eror), R.color.error);
            }
        });

    }

    /**
     * isStandardList true means pos indexes the standard list; false means it indexes the Lyft list. Every
     * entry in the other list is deselected, so only one provider across both lists stays
     * selected. The selection fields follow that entry.
     */
    @Override
    public void OnCustomClick(boolean isStandardList, int pos) {
        if (mProviderlist != null && mProviderlist.size() > 0) {
            for (int i = 0; i < mProviderlist.size(); i++) {
                if (isStandardList == true && i == pos) {
                    mProviderlist.get(i).setSelected(true);
                    selectedprovidername = mProviderlist.get(i).getProviderName();
                    selectedprovideId = mProviderlist.get(i).getProviderId();
                    selectedproviderRating = mProviderlist.get(i).getProviderRating();
                } else {
                    mProviderlist.get(i).setSelected(false);
                }
            }
            // The adapter exists here because a non-empty list is only ever stored by the same
            // response that builds its adapter.
            providerListAdapter.notifyDataSetChanged();
        }

        if (mProviderLyftlist != null && mProviderLyftlist.size() > 0) {
            for (int i = 0; i < mProviderLyftlist.size(); i++) {
                if (isStandardList == false && i == pos) {
                    mProviderLyftlist.get(i).setSelected(true);
                    selectedprovidername = mProviderLyftlist.get(i).getProviderName();
                    selectedprovideId = mProviderLyftlist.get(i).getProviderId();
                    selectedproviderRating = mProviderLyftlist.get(i).getProviderRating();

                } else {
                    mProviderLyftlist.get(i).setSelected(false);
                }
            }
            // Both lists are refreshed on every tap, since a tap in either one can clear the
            // selection in the other.
            providerLyftAdapter.notifyDataSetChanged();
        }

    }
}
