/*
 * Lets the member pick a trip type and, for medical and non-medical trips, a reason, then opens
 * ChooseMOTActivity. onCreate binds the views and starts an asynchronous Retrofit request for trip
 * types and both reason lists, then wires the back and OK buttons, so OK can be tapped before the
 * response arrives. The response fills the trip type list and keeps the reason lists in fields. OK
 * reads the adapter's selection, copies the chosen ID and name into static fields of Constant, and
 * then either opens a reason dialog or goes straight on. A reason dialog's OK stores its reason in
 * Constant the same way before leaving.
 */
package com.cylevel.francesmember.screen;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.cylevel.francesmember.R;
import com.cylevel.francesmember.adapter.MedicalReasonsAdapter;
import com.cylevel.francesmember.adapter.NonMedicalReasonsAdapter;
import com.cylevel.francesmember.adapter.TripTypeAdapter;
import com.cylevel.francesmember.application.MemberApplication;
import com.cylevel.francesmember.comman.AppPreferences;
import com.cylevel.francesmember.comman.Constant;
import com.cylevel.francesmember.comman.StatusCodes;
import com.cylevel.francesmember.comman.ToastUtils;
import com.cylevel.francesmember.comman.Utility;
import com.cylevel.francesmember.model.responseParam.ObjLstMedicalReasons;
import com.cylevel.francesmember.model.responseParam.ObjLstNonMedicalReasons;
import com.cylevel.francesmember.model.responseParam.ObjLstTripTypes;
import com.cylevel.francesmember.model.responseParam.TripTypeResponse;
import com.cylevel.francesmember.serviceAPI.ServiceAPIClass;

import java.util.ArrayList;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class ChooseTripType extends AppCompatActivity {
    /**
     * Log tag used when init throws.
     */
    private static final String TAG = "ChooseTripType";
    ImageView trip_type_back_img;
    TextView trip_type_txt, trip_type_ok;
    ListView trip_type_list;
    /**
     * The activity itself, also passed to adapters, toasts and dialogs.
     */
    Context ctx;
    /**
     * Holds whichever reason dialog was opened most recently; each open replaces it.
     */
    Dialog dialog;
    String authToken, regClientUserId, clientID, payerCode, payername;
    String memberId, memberClientID, tripTypeName, tripTypeID, medicalReason, nonMedicalReason, medicalID, nonMedicalID;
    String message;
    /**
     * Each list stays null until a successful response brings a non-empty list of that kind.
     */
    ArrayList<ObjLstTripTypes> mTripTypesList;
    ArrayList<ObjLstMedicalReasons> medicalReasonsesList;
    ArrayList<ObjLstNonMedicalReasons> nonMedicalReasonsesList;
    /**
     * Null until trip types arrive; the OK handler treats null as nothing to choose.
     */
    TripTypeAdapter tripTypeAdapter;
    MedicalReasonsAdapter medicalReasonsAdapter;
    NonMedicalReasonsAdapter nonMedicalReasonsAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // process must run after init because it attaches listeners to the views init looks up.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_choose_trip_type);
        init();
        process();
    }

    private void init() {
        try {
            ctx = this;
            // Session values saved earlier in AppPreferences; all but memberClientID are sent with
            // the trip type request.
            authToken = AppPreferences.INSTANCE.getAuthToken();
            clientID = AppPreferences.INSTANCE.getClientId();
            regClientUserId = AppPreferences.INSTANCE.getRegClientUserId();
            memberClientID = AppPreferences.INSTANCE.getMemberClientId();
            payerCode = AppPreferences.INSTANCE.getPayerCode();
            payername = AppPreferences.INSTANCE.getPayerName();

            trip_type_back_img = (ImageView) findViewById(R.id.tripTypeBackIaageView);
            trip_type_txt = (TextView) findViewById(R.id.tripTypeTextView);
            trip_type_ok = (TextView) findViewById(R.id.tripTypeOkTextView);
            trip_type_list = (ListView) findViewById(R.id.tripTypeListView);
            // Without a network no request is made, so the adapters and lists stay null and every
            // OK tap shows the prompt toast.
            if (MemberApplication.isNetworkAvailable(ctx)) {
                MemberApplication.showProgressDialog(ctx);
                getTripTypeService(clientID, regClientUserId, authToken, payerCode, payername);
            } else {
                ToastUtils.showToastWithMessage(ctx, getString(R.string.internet_check), R.color.error);
            }
        } catch (Exception e) {
            Log.e(TAG, e.getMessage(), e);
        }
    }

    /**
     * Builds a fresh Retrofit client on each call, with the OkHttp client from Utility and Gson
     * turning the JSON into a TripTypeResponse.
     */
    private void getTripTypeService(String clientID, String regClientUserId, String authToken, String payerCode, String payername) {
        final ServiceAPIClass apiService = new Retrofit.Builder()
                .baseUrl("https://portal.api.example/MemberApp-V1.7/api/").client(Utility.getOkHttpClient())
                .addConverterFactory(GsonConverterFactory.create())
                .build().create(ServiceAPIClass.class);
        final Call<TripTypeResponse> tripTypeCall = apiService.getTripTypeResponseCall(clientID, regClientUserId, authToken, payerCode, payername);
        // On Android, Retrofit runs enqueue callbacks on the main thread, which is why onResponse
        // can set the list adapter directly.
        tripTypeCall.enqueue(new Callback<TripTypeResponse>() {
            @Override
            public void onResponse(Call<TripTypeResponse> call, Response<TripTypeResponse> response) {
                // The progress dialog was shown in init just before the request; it is dismissed
                // here whatever the response holds.
                if (MemberApplication.progressDialog.isShowing()) {
                    MemberApplication.progressDialog.dismiss();
                }
                try {
                    // A null body, as with an HTTP error, and any status other than Success both
                    // leave the screen empty with no message.
                    if (response.body() != null) {
                        if (response.body().getStatusCode() == StatusCodes.Success) {
                            // An empty trip type list leaves tripTypeAdapter null, so OK only
                            // prompts.
                            if (response.body().getObjLstTripTypes().size() > 0) {
                                mTripTypesList = response.body().getObjLstTripTypes();
                                System.out.println("mTripTypesList" + mTripTypesList);
                                tripTypeAdapter = new TripTypeAdapter(ctx, mTripTypesList);
                                trip_type_list.setAdapter(tripTypeAdapter);
                            }
                            // When a reason list is empty its field stays null; the matching
                            // dialog then shows no rows and its OK prompts.
                            if (response.body().getObjLstMedicalReasons().size() > 0) {
                                medicalReasonsesList = response.body().getObjLstMedicalReasons();
                                System.out.println("medicalReasonsesList" + medicalReasonsesList);
                            }
                            if (response.body().getObjLstNonMedicalReasons().size() > 0) {
                                nonMedicalReasonsesList = response.body().getObjLstNonMedicalReasons();
                                System.out.println("nonMedicalReasonsesList" + nonMedicalReasonsesList);
                            }
                        }
                    }
                } catch (Exception e) {
                    // A list returned as null makes its size() call throw, which lands here and
                    // skips the lists read after it.
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(Call<TripTypeResponse> call, Throwable t) {
                // Dismissed without the isShowing check used in onResponse.
                MemberApplication.progressDialog.dismiss();
                ToastUtils.showToastWithMessage(ctx, getString(R.string.opps_eror), R.color.error);
            }
        });
    }

    private void process() {
        trip_type_back_img.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Back closes the screen without touching Constant.
                finish();
            }
        });
        trip_type_ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // No trip types came back (no network, a failed call or an empty list): nothing to pick.
                if (tripTypeAdapter == null) {
                    ToastUtils.showToastWithMessage(ctx, getResources().getString(R.string.choose_medical), R.color.info);
                    return;
                }
                // The selection comes from TripTypeAdapter; the fields below are read from it
                // without a null check.
                ObjLstTripTypes objLstTripTypes = tripTypeAdapter.getSelectedObject();
                tripTypeID = objLstTripTypes.getTripTypeID();
                tripTypeName = objLstTripTypes.getTripTypeName();
                // Written before any branch, so Constant keeps this trip type even when a toast
                // follows instead of navigation.
                Constant.tripTypeID = tripTypeID;
                Constant.tripType = tripTypeName;
                // Medical and non-medical trips need a reason picked before moving on
                if (tripTypeID.equals("10") && tripTypeName.equals("Medical Trip")) {
                    selectMedicalTripType(ctx, medicalReasonsesList);
                } else if (tripTypeID.equals("12") && tripTypeName.equals("Non-medical Trip")) {
                    selectNonMedicalTripType(ctx, nonMedicalReasonsesList);
                } else if (tripTypeName == null || tripTypeName.isEmpty()) {
                    ToastUtils.showToastWithMessage(ctx, getResources().getString(R.string.choose_medical), R.color.info);
                } else if (!(tripTypeID.equals("10")) && !(tripTypeID.equals("12"))) {
                    finish();
                    Intent intent = new Intent(ctx, ChooseMOTActivity.class);
                    startActivity(intent);
                } else {
                    ToastUtils.showToastWithMessage(ctx, getResources().getString(R.string.choose_medical), R.color.info);
                }

            }
        });
    }

    /**
     * Shows a dialog listing medical reasons; the list parameter hides the field of the same name,
     * and the OK handler does the navigation.
     */
    private void selectMedicalTripType(final Context ctx, ArrayList<ObjLstMedicalReasons> medicalReasonsesList) {
        dialog = new Dialog(ctx, R.style.Dialog);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.select_trip_type);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        // Tapping outside closes the dialog and leaves the member on the trip type screen with
        // Constant's trip type already set.
        dialog.setCanceledOnTouchOutside(true);
        TextView headerTextView = (TextView) dialog.findViewById(R.id.headerTextView);
        TextView okTextView = (TextView) dialog.findViewById(R.id.okTextView);
        ListView tripListView = (ListView) dialog.findViewById(R.id.tripList);
        headerTextView.setText(getResources().getString(R.string.trip_type_medical));
        dialog.show();
        // A null list leaves the dialog's list empty and, unless an earlier call created one, the
        // adapter field null.
        if (medicalReasonsesList != null) {
            medicalReasonsAdapter = new MedicalReasonsAdapter(ChooseTripType.this, medicalReasonsesList);
            tripListView.setAdapter(medicalReasonsAdapter);
        }
        okTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Without a reasons list there is no reason to pick; the dialog stays with the prompt.
                if (medicalReasonsAdapter == null) {
                    ToastUtils.showToastWithMessage(ctx, getResources().getString(R.string.choose_medical), R.color.info);
                    return;
                }
                ObjLstMedicalReasons objLstMedicalReason = medicalReasonsAdapter.getSelectedObject();
                medicalID = objLstMedicalReason.getId();
                medicalReason = objLstMedicalReason.getReason();
                // An empty reason keeps the dialog open with the prompt so the member can choose
                // again.
                if (medicalReason == null || medicalReason.isEmpty()) {
                    ToastUtils.showToastWithMessage(ctx, getResources().getString(R.string.choose_medical), R.color.info);
                } else {
                    // The dialog is dismissed before finish so it does not outlive the activity
                    // whose window it belongs to.
                    dialog.dismiss();
                    // Later screens read the reason from these static fields, since no extras are
                    // put on the Intent.
                    Constant.medicalID = medicalID;
                    Constant.medicalReason = medicalReason;
                    finish();
                    Intent intent = new Intent(ctx, ChooseMOTActivity.class);
                    startActivity(intent);
                }
            }
        });

    }

    /**
     * Same flow as the medical dialog, but it uses its own layout, list view ID, adapter field,
     * Constant fields and prompt string.
     */
    private void selectNonMedicalTripType(final Context ctx, ArrayList<ObjLstNonMedicalReasons> nonMedicalReasonsesList) {
        dialog = new Dialog(ctx, R.style.Dialog);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.select_nonmediccal_trip_type);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.setCanceledOnTouchOutside(true);
        TextView headerTextView = (TextView) dialog.findViewById(R.id.headerTextView);
        TextView okTextView = (TextView) dialog.findViewById(R.id.okTextView);
        ListView tripListView = (ListView) dialog.findViewById(R.id.tripListView);
        headerTextView.setText(getResources().getString(R.string.trip_type_non_medical));
        dialog.show();
        if (nonMedicalReasonsesList != null) {
            nonMedicalReasonsAdapter = new NonMedicalReasonsAdapter(ChooseTripType.this, nonMedicalReasonsesList);
            tripListView.setAdapter(nonMedicalReasonsAdapter);
        }
        okTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Uses the non-medical prompt, unlike the trip type and medical checks, which
                // share choose_medical.
                if (nonMedicalReasonsAdapter == null) {
                    ToastUtils.showToastWithMessage(ctx, getResources().getString(R.string.choose_non_medical), R.color.info);
                    return;
                }
                ObjLstNonMedicalReasons objLstNonMedicalReason = nonMedicalReasonsAdapter.getSelectedObject();
                nonMedicalID = objLstNonMedicalReason.getId();
                nonMedicalReason = objLstNonMedicalReason.getReason();
                // As in the medical dialog, an empty reason keeps this dialog open.
                if (nonMedicalReason == null || nonMedicalReason.isEmpty()) {
                    ToastUtils.showToastWithMessage(ctx, getResources().getString(R.string.choose_non_medical), R.color.info);
                } else {
                    dialog.dismiss();
                    Constant.nonMedicalID = nonMedicalID;
                    Constant.nonMedicalReason = nonMedicalReason;
                    finish();
                    Intent intent = new Intent(ctx, ChooseMOTActivity.class);
                    startActivity(intent);
                }
            }
        });

    }
}
