/*
 * Shows the member a list of transport modes loaded from the server and sends the chosen mode
 * either to the ride-scheduling screen or back to the calling screen as a result. init reads
 * intent extras and stored preferences, wires the click handlers, shows the shared progress dialog
 * and starts an asynchronous request. The request's callback fills the mode list, keeps the trip
 * types and reasons, and opens a trip-type dialog over the list. Tapping a mode whose type holds
 * comma-separated values opens an ALS/BLS dialog; other modes go straight to ScheduleRide. Choices
 * pass between handlers and later screens through static fields on Constant, and tripClick relies
 * on the trip-type dialog and mTripTypesList already being set.
 */
package com.cylevel.francesmember.screen;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cylevel.francesmember.R;
import com.cylevel.francesmember.adapter.ChooseMOTAdapter;
import com.cylevel.francesmember.adapter.TripTypeAdapter;
import com.cylevel.francesmember.application.MemberApplication;
import com.cylevel.francesmember.comman.AppPreferences;
import com.cylevel.francesmember.comman.Constant;
import com.cylevel.francesmember.comman.StatusCodes;
import com.cylevel.francesmember.comman.ToastUtils;
import com.cylevel.francesmember.comman.Utility;
import com.cylevel.francesmember.model.responseParam.ObjLstMOTList;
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

/**
 * The activity is its own item-click listener for the transport-mode list, so onItemClick
 * positions index the list that backs that view.
 */
public class ChooseMOTActivity extends AppCompatActivity implements AdapterView.OnItemClickListener{

    private static final String TAG = "ChooseMOTActivity";
    ImageView username_img;
    TextView username_txt,select_mode_txt,further_assistance_txt,close_txt,select_trip;
    ListView transport_mode_ltv,listview;
    Context ctx;
    Dialog dialog;
    final ArrayList<String> list = new ArrayList<String>();
    /**
     * Set by the ambulance dialogs and read by their OK handlers; as fields they keep their values
     * across every dialog opened in the same activity instance.
     */
    boolean isALS,isBLS;
    TripTypeAdapter tripTypeAdapter;
    /**
     * Replaced only by a successful response with a non-empty trip-type list; tripClick indexes it
     * by position.
     */
    ArrayList<ObjLstTripTypes> mTripTypesList;
    ArrayList<ObjLstMedicalReasons> medicalReasonsesList;
    ArrayList<ObjLstNonMedicalReasons> nonMedicalReasonsesList;
    /**
     * Backs the mode ListView adapter, so a row position in onItemClick is also an index into this
     * list.
     */
    ArrayList<ObjLstMOTList> objLstMOTLists;
    Bundle bundle;
    /**
     * When chooseMOT equals "chooseMOT", the ambulance dialog's OK returns a result instead of
     * starting ScheduleRide; payerName has its spaces encoded before it is sent.
     */
    String caregiverID,motType,userName,isCaregiver,authToken,clientID,motName,memberId,
            memberPhoneNumber,message,regClientUserId,payerCode,payerName,chooseMOT,chooseMOTRideNew,item;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_choose_mot);
        // init must run after setContentView because it looks up views from that layout.
        init();
    }



    @Override
    protected void onResume() {
        super.onResume();

        // isCaregiver is the string read in init, which always runs before onResume; a caregiver
        // sees the current member's name, anyone else their own username.
        if (isCaregiver.contains("true")){
            username_txt.setText(AppPreferences.INSTANCE.getCurrentMemberName());
        }else {
            username_txt.setText(AppPreferences.INSTANCE.getUsername());
        }
        // These refresh the fields on each resume, but the trip-type request has already been sent
        // from init with the values read there.
        authToken = AppPreferences.INSTANCE.getAuthToken();
        clientID = AppPreferences.INSTANCE.getClientId();
        regClientUserId = AppPreferences.INSTANCE.getRegClientUserId();
        caregiverID = AppPreferences.INSTANCE.getCaregiverId();
        memberPhoneNumber= AppPreferences.INSTANCE.getNeedAssistance();
    }

    private void init() {
        // Extras are read only when the intent carries any, so with none chooseMOT stays null and
        // OK takes the ScheduleRide path.
        bundle = getIntent().getExtras();
        if (bundle != null){
            chooseMOT = getIntent().getStringExtra("chooseMOT");
            chooseMOTRideNew = getIntent().getStringExtra("chooseMOTRideNew");
        }
        ctx = this;
        username_img = (ImageView) findViewById(R.id.usernameImageView);
        close_txt = (TextView)findViewById(R.id.closeTextView);
        username_txt = (TextView)findViewById(R.id.usernameTextView);
        select_mode_txt = (TextView)findViewById(R.id.selectModeTextView);
        further_assistance_txt = (TextView)findViewById(R.id.furtherAssistanceTextView);
        transport_mode_ltv = (ListView)findViewById(R.id.transportModeListView);

        userName = AppPreferences.INSTANCE.getUsername();
        isCaregiver = AppPreferences.INSTANCE.isCaregiver();
        caregiverID = AppPreferences.INSTANCE.getCaregiverId();
        authToken = AppPreferences.INSTANCE.getAuthToken();
        clientID = AppPreferences.INSTANCE.getClientId();
        regClientUserId = AppPreferences.INSTANCE.getRegClientUserId();
        payerCode = AppPreferences.INSTANCE.getPayerCode();
        payerName = AppPreferences.INSTANCE.getPayerName();
        memberPhoneNumber = AppPreferences.INSTANCE.getNeedAssistance();


        // Rows exist only after the server response sets the adapter, so taps cannot arrive before
        // objLstMOTLists is filled.
        transport_mode_ltv.setOnItemClickListener(this);

        further_assistance_txt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A stored number N becomes the URI tel:+1-N; ACTION_DIAL opens the dialer with it
                // filled in without placing the call, and an empty or missing number makes the tap
                // do nothing.
                if (memberPhoneNumber!= null && !memberPhoneNumber.isEmpty()) {
                    Uri number = Uri.parse("tel:+1-"+memberPhoneNumber);
                    Intent i = new Intent(Intent.ACTION_DIAL, number);
                    ctx.startActivity(i);
                }
            }
        });
        close_txt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        // Each space becomes %20 before the request, e.g. "Blue Plan" is sent as "Blue%20Plan".
        payerName =  payerName.replaceAll(" ", "%20");
        // The shared progress dialog shown here is dismissed in the request's onResponse or
        // onFailure.
        MemberApplication.showProgressDialog(ctx);
        getTripTypeService(clientID,regClientUserId,authToken,payerCode,payerName);

    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
        try {
            // position indexes objLstMOTLists, the same list the adapter was built from.
            // Constant.motMode is static, so it stays set for the dialog's OK handler and later
            // screens.
            Constant.motMode = objLstMOTLists.get(position).getMotName();
            motType = objLstMOTLists.get(position).getMotType();
            motName = objLstMOTLists.get(position).getMotName();
            // A type such as "ALS,BLS" splits into two parts and opens the two-option dialog; a
            // single value such as "BLS" opens the one-option dialog; three or more parts also
            // take the one-option path with only the first part.
            if (motType != null && !motType.isEmpty()) {
                String[] ambulanceArray = motType.split(",");

                if (ambulanceArray.length == 2){

                    selectAmbulenceMode(ambulanceArray[0],ambulanceArray[1]);
                }else {
                    selectAmbulenceMode(ambulanceArray[0]);

                }
            }else {
                // With no type, the mode name picks the static name and value: "Livery" gives
                // value "2", "Wheelchair/Ambulette" gives "1"; any other name keeps whatever
                // Constant already held and still starts ScheduleRide with it.
                if (motName != null && !motName.isEmpty()) {
                    if (motName.equals("Livery")) {
                        Constant.tripMOTName = "Livery";
                        Constant.tripMOTValue = "2";
                    }
                    else if (motName.equals("Wheelchair/Ambulette")){
                        Constant.tripMOTName = "Wheelchair/Ambulette";
                        Constant.tripMOTValue = "1";
                    }

                    Intent intent = new Intent(ctx, ScheduleRide.class);
                    intent.putExtra("mOTName", Constant.tripMOTName);
                    intent.putExtra("mOTValue", Constant.tripMOTValue);
                    startActivity(intent);
                } else
                    ToastUtils.showToastWithMessage(ctx, getResources().getString(R.string.choose_Ambulence), R.color.info);
            }
        } catch (Exception e) {
            // Any exception in the tap, such as an index outside the list, is logged and the tap
            // is otherwise ignored.
            Log.e(TAG, e.getMessage(), e);
        }
    }


    //=======select_Ambulence_mode_dialogue=========
    private void selectAmbulenceMode(String type,String type1) {
         // Both rows stay visible here and tapping either one sets the flags, the check boxes and
         // Constant.ambulenceType together, so exactly one box is checked at a time.
         dialog = new Dialog(ctx);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setCanceledOnTouchOutside(true);
        dialog.setContentView(R.layout.mot_ambulence_select);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        DisplayMetrics metrics = new DisplayMetrics();
        ((Activity) ctx).getWindowManager().getDefaultDisplay().getMetrics(metrics);
        int width = metrics.widthPixels;
        // The dialog takes three quarters of the screen width, e.g. 1080 px becomes 810 px, while
        // its height wraps its content.
        width = width * 3 / 4;

        WindowManager.LayoutParams layoutParams = new WindowManager.LayoutParams();
        Window window = dialog.getWindow();
        layoutParams.copyFrom(window.getAttributes());
        layoutParams.width = width;
        layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
        window.setAttributes(layoutParams);

        RelativeLayout alsLayout = (RelativeLayout) dialog.findViewById(R.id.alsLayout);
        RelativeLayout blsLayout = (RelativeLayout) dialog.findViewById(R.id.blsLayout);
        TextView cancelText = (TextView) dialog.findViewById(R.id.cancelTextView);
        TextView okText = (TextView) dialog.findViewById(R.id.okTextView);

        final CheckBox als_checkBox1 = (CheckBox) dialog.findViewById(R.id.alsCheckBox);
        final CheckBox bls_checkBox2 = (CheckBox) dialog.findViewById(R.id.blsCheckBox);
        // ALS is preselected so that OK works without any tap on a row.
        isALS = true;
        als_checkBox1.setChecked(true);
        Constant.ambulenceType = "ALS";

        alsLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                isALS = true;
                isBLS = false;
                als_checkBox1.setChecked(true);
                bls_checkBox2.setChecked(false);
                Constant.ambulenceType = "ALS";
            }
        });
        blsLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                isALS = false;
                isBLS = true;
                als_checkBox1.setChecked(false);
                bls_checkBox2.setChecked(true);
                Constant.ambulenceType = "BLS";

            }
        });


        //---click cancel text----
        cancelText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Cancel finishes the whole activity as well as closing the dialog, so the user
                // leaves the mode screen.
                finish();
                dialog.dismiss();
            }
        });
        //-----click ok text------
        okText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // On OK, when chooseMOT is "chooseMOT", result code 99 carries the mode name and
                // ALS/BLS back to the caller and the activity finishes; otherwise ScheduleRide
                // starts with the mode name as mOTName and ALS/BLS as mOTValue, without dismissing
                // this dialog.
                if (isALS || isBLS) {
                if (chooseMOT != null && !chooseMOT.isEmpty() && chooseMOT.equals("chooseMOT")){
                    Intent intent = new Intent();
                    intent.putExtra("motMode", Constant.motMode);
                    intent.putExtra("ambulenceType", Constant.ambulenceType);
                    setResult(99, intent);
                  finish();
                }else {
                    Intent intent = new Intent(ctx, ScheduleRide.class);
                    intent.putExtra("mOTName", Constant.motMode);
                    intent.putExtra("mOTValue", Constant.ambulenceType);
                    startActivity(intent);
                }
                }
                else
                    ToastUtils.showToastWithMessage(ctx, getResources().getString(R.string.choose_Ambulence), R.color.info);
            }
        });
        dialog.show();
    }

    /**
     * Shows only the row matching type and prechecks it; a type that is neither ALS nor BLS hides
     * no row, checks no box and leaves the flags and Constant.ambulenceType as they were.
     */
    private void selectAmbulenceMode(String type) {
         dialog = new Dialog(ctx);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setCanceledOnTouchOutside(true);
        dialog.setContentView(R.layout.mot_ambulence_select);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        DisplayMetrics metrics = new DisplayMetrics();
        ((Activity) ctx).getWindowManager().getDefaultDisplay().getMetrics(metrics);
        int width = metrics.widthPixels;
        width = width * 3 / 4;

        WindowManager.LayoutParams layoutParams = new WindowManager.LayoutParams();
        Window window = dialog.getWindow();
        layoutParams.copyFrom(window.getAttributes());
        layoutParams.width = width;
        layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
        window.setAttributes(layoutParams);

        RelativeLayout alsLayout = (RelativeLayout) dialog.findViewById(R.id.alsLayout);
        RelativeLayout blsLayout = (RelativeLayout) dialog.findViewById(R.id.blsLayout);
        TextView cancelText = (TextView) dialog.findViewById(R.id.cancelTextView);
        TextView okText = (TextView) dialog.findViewById(R.id.okTextView);

        final CheckBox als_checkBox1 = (CheckBox) dialog.findViewById(R.id.alsCheckBox);
        final CheckBox bls_checkBox2 = (CheckBox) dialog.findViewById(R.id.blsCheckBox);

        // Only the visible row gets a click listener, and tapping it just re-selects the same
        // type.
        if (type.equals("ALS")) {
            isALS = true;
            als_checkBox1.setChecked(true);
            Constant.ambulenceType = "ALS";
            blsLayout.setVisibility(View.GONE);
            alsLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    isALS = true;
                    isBLS = false;
                    als_checkBox1.setChecked(true);
                    Constant.ambulenceType = "ALS";
                }
            });
        }if (type.equals("BLS")){
            // isALS is not cleared here, so if an earlier ALS dialog set it, both flags can be
            // true; OK only checks that either one is.
            isBLS = true;

            bls_checkBox2.setChecked(true);
            Constant.ambulenceType = "BLS";
            alsLayout.setVisibility(View.GONE);
            blsLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    isALS = false;
                    isBLS = true;

                    bls_checkBox2.setChecked(true);
                    Constant.ambulenceType = "BLS";

                }
            });
        }

        //---click cancel text----
        cancelText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
                dialog.dismiss();
            }
        });
        //-----click ok text------
        okText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Same OK handling as the two-option dialog: result code 99 for a caller that
                // passed chooseMOT, otherwise ScheduleRide with the mode name and the ambulance
                // type.
                if (isALS || isBLS) {
                    if (chooseMOT != null && !chooseMOT.isEmpty() && chooseMOT.equals("chooseMOT")){
                        Intent intent = new Intent();
                        intent.putExtra("motMode", Constant.motMode);
                        intent.putExtra("ambulenceType", Constant.ambulenceType);

                        setResult(99, intent);
                        finish();
                    }else {
                        Intent intent = new Intent(ctx, ScheduleRide.class);
                        intent.putExtra("mOTName", Constant.motMode);
                        intent.putExtra("mOTValue", Constant.ambulenceType);

                        startActivity(intent);
                    }
                }
                else
                    ToastUtils.showToastWithMessage(ctx, getResources().getString(R.string.choose_Ambulence), R.color.info);
            }
        });
        dialog.show();
    }

    //============request_ride_dailog_method==================

    private void requestRideAlert(final ArrayList<ObjLstTripTypes> mTripTypesList) {

        // The trip-type dialog ignores outside touches, so only its OK or Cancel buttons close it.
        dialog = new Dialog(ctx,R.style.Dialog);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.select_triptype);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.setCanceledOnTouchOutside(false);

        DisplayMetrics metrics = new DisplayMetrics();
        ((Activity) ctx).getWindowManager().getDefaultDisplay().getMetrics(metrics);
        int width = metrics.widthPixels;
        width = width * 3 / 4;
        WindowManager.LayoutParams layoutParams = new WindowManager.LayoutParams();
        Window window = dialog.getWindow();
        layoutParams.copyFrom(window.getAttributes());
        layoutParams.width = width;
        layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
        window.setAttributes(layoutParams);

        select_trip         =   (TextView)dialog.findViewById(R.id.selectTripTextView);
        Button tripOkButton =   (Button)dialog.findViewById(R.id.tripOkButton);
        Button tripCancelButton=(Button) dialog.findViewById(R.id.tripCancelButton);
        listview            =   (ListView) dialog.findViewById(R.id.listView);
        // The select_trip text works as a drop-down: tapping it fills the hidden list with the
        // trip types, and tripClick hides the list again after a choice.
        select_trip.setFocusable(false);
        dialog.show();

        //  -----------------------click cancel in request ride dailog-------------------
        tripCancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
                // Cancelling the trip-type choice also closes the mode screen.
                finish();
            }
        });
        select_trip.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The list passed in is never null here, because the dialog is opened only with a
                // non-empty list.
                if (!mTripTypesList.isEmpty() && mTripTypesList != null && mTripTypesList.size() > 0) {

                    listview.setVisibility(View.VISIBLE);

                    tripTypeAdapter = new TripTypeAdapter(ctx, mTripTypesList);
                    listview.setAdapter(tripTypeAdapter);
                }
            }
        });
        //--------------click ok in request ride dailog-----------------------------
        tripOkButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // OK dismisses the dialog only once a trip type is stored; while the text still
                // reads "Select", it clears Constant.tripType and shows a toast instead.
                if (select_trip.getText().equals("Select")) {
                    Constant.tripType = "";
                    ToastUtils.showToastWithMessage(ctx, getResources().getString(R.string.select_trip_type), R.color.info);
                } else if (Constant.tripType != null && !Constant.tripType.equals("")) {

                    dialog.dismiss();
                }
            }
        });

    }

    /**
     * position refers to mTripTypesList. A null or empty name leaves the previous text showing, and
     * the stored trip type then follows that text.
     */
    public void tripClick(int position) {
        item = mTripTypesList.get(position).getTripTypeName();
        if (item != null && !item.isEmpty()) {
            select_trip.setText(item);
        }
        // The stored type follows the shown text, so "Select" maps to an empty trip type and
        // anything else is stored as is.
        if (select_trip.getText().equals("Select")) {
            Constant.tripType = "";
        } else {
            Constant.tripType = select_trip.getText().toString();
        }
        listview.setVisibility(View.GONE);
    }



    //=======================get_mode_of_transportation_service_calling=====================
    private void getTripTypeService(final String clientId,
                                    final String regClientUserId,
                                    final String authToken,
                                    final String payerCode,
                                    final String payerName) {


        // The Retrofit instance is built for each request, using the OkHttp client from Utility
        // and Gson for the JSON body.
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl("https://portal.ride-service.example/MemberApp-V1.7/api/")
                .client(Utility.getOkHttpClient())
                .addConverterFactory(GsonConverterFactory.create())
                .build();
        ServiceAPIClass service = retrofit.create(ServiceAPIClass.class);
        // Arguments go in the order the service method declares them; payerName already has its
        // spaces encoded.
        Call<TripTypeResponse> responseCall = service.getTripTypeResponseCall(
                clientId,regClientUserId,authToken,payerCode,payerName);

        responseCall.enqueue(new Callback<TripTypeResponse>() {
            @Override
            public void onResponse(Call<TripTypeResponse> call, Response<TripTypeResponse> response) {
                // The progress dialog is dismissed before the body is checked, so it closes on
                // every HTTP outcome, including a null body.
                if (MemberApplication.progressDialog.isShowing())
                    MemberApplication.progressDialog.dismiss();

                try {
                    if (response.body() != null) {

                        if (response.body().getStatusCode() == StatusCodes.Success) {
                            message = response.body().getMessage();

                            // Each list is replaced only when the response holds a non-empty one,
                            // so an empty list keeps any value set earlier.
                            if (response.body().getObjLstTripTypes() != null && !response.body().getObjLstTripTypes().isEmpty() && response.body().getObjLstTripTypes().size() > 0) {
                                mTripTypesList = response.body().getObjLstTripTypes();
                                System.out.println("mTripTypesList"+mTripTypesList);

                            }
                            if (response.body().getObjLstMedicalReasons() != null && !response.body().getObjLstMedicalReasons().isEmpty() && response.body().getObjLstMedicalReasons().size() > 0) {
                                medicalReasonsesList = response.body().getObjLstMedicalReasons();
                                System.out.println("medicalReasonsesList"+medicalReasonsesList);
                            }
                            if (response.body().getObjLstNonMedicalReasons() != null && !response.body().getObjLstNonMedicalReasons().isEmpty() && response.body().getObjLstNonMedicalReasons().size() > 0) {
                                nonMedicalReasonsesList = response.body().getObjLstNonMedicalReasons();
                                System.out.println("nonMedicalReasonsesList"+nonMedicalReasonsesList);
                            }
                            // A missing or empty mode list closes the screen; finish only
                            // schedules closing, so the trip-type check below still runs.
                            if (response.body().getObjLstMOTList() != null && !response.body().getObjLstMOTList().isEmpty() && response.body().getObjLstMOTList().size() > 0) {
                                objLstMOTLists = response.body().getObjLstMOTList();

                                transport_mode_ltv.setScrollContainer(false);
                                ChooseMOTAdapter adapter = new ChooseMOTAdapter(ctx,objLstMOTLists);
                                transport_mode_ltv.setAdapter(adapter);

                            }
                            else {
                                finish();
                            }
                            // The trip-type dialog opens over the filled mode list, so the user
                            // sets a trip type before picking a mode.
                            if(mTripTypesList != null && mTripTypesList.size() > 0) {
                                requestRideAlert(mTripTypesList);
                            }
                        }
                        else if (response.body().getStatusCode() == StatusCodes.UnauthorizedUserToken) {
                            message = response.body().getMessage();
                            ToastUtils.showToastWithMessage(ctx, message, R.color.error);
                            Utility.clearPreferenceAndGoToLogin(ctx,AppPreferences.INSTANCE.isRemember());
                        } else {
                            message = response.body().getMessage();
                            ToastUtils.showToastWithMessage(ctx, message, R.color.error);
                        }
                    }
                }catch (Exception e){
                    // Exceptions while reading the response or updating views are printed, and the
                    // screen stays as it was.
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(Call<TripTypeResponse> call, Throwable t) {
                // A network or conversion failure closes the progress dialog and shows a generic
                // error toast; no list or dialog is set up.
                MemberApplication.progressDialog.dismiss();
                ToastUtils.showToastWithMessage(ctx, getString(R.string.opps_eror), R.color.error);
            }
        });

    }
}
