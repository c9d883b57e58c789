/*
 * Lets a member edit their home address and cell phone. The boxes are prefilled from
 * AppPreferences, typing a street drives Google Places autocomplete, and saving runs a two-step
 * server exchange. Each street edit starts PlacesTask, whose JSON goes to ParserTask to fill the
 * dropdown. Picking a suggestion runs PlacesTaskAddress, which fetches place details and splits
 * them into the street, city, state and zip boxes. Save checks the fields in order and then calls
 * validateAddress; only a success code there leads to addressUpdateService, whose success writes
 * the values back to AppPreferences and closes the screen.
 */
package com.cylevel.francesmember.screen;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.cylevel.francesmember.R;
import com.cylevel.francesmember.application.MemberApplication;
import com.cylevel.francesmember.comman.AppPreferences;
import com.cylevel.francesmember.comman.Constant;
import com.cylevel.francesmember.comman.PlaceJSONParser;
import com.cylevel.francesmember.comman.StatusCodes;
import com.cylevel.francesmember.comman.ToastUtils;
import com.cylevel.francesmember.comman.Utility;
import com.cylevel.francesmember.model.requestParam.AddressValidateParams;
import com.cylevel.francesmember.model.requestParam.EditAddressUpdateParam;
import com.cylevel.francesmember.model.responseParam.AddressValidateResponse;
import com.cylevel.francesmember.model.responseParam.EditAddressUpdateResponse;
import com.cylevel.francesmember.serviceAPI.ServiceAPIClass;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * Holds the screen's views and working copies of the address. The m-prefixed strings are rewritten
 * by init, the save click, the validation callback and the place-details parser, so whichever of
 * these ran last decides their value.
 */
public class EditAddressActivity extends AppCompatActivity {
    Context ctx;
    TextView editaddress_back, editaddress_save,setting_title;
    EditText memberPhoneNumber;
    String mAddress, mcity, mstate, mzipcode, mcountry, mphone, mStreetAddress, mStreetNmuber;
    /**
     * Session values read once in init and sent with both server calls. authToken and
     * regClientUserId are passed in opposite argument orders to validateAddress and
     * addressUpdateService.
     */
    String memberId, clientID, isChecked, regClientUserId, memberDefaultPhone, authToken;

    boolean isFacilityFocused = true;
    /**
     * placeID is set by the dropdown click and read by PlacesTaskAddress when it builds its
     * details URL.
     */
    String latitude, longitude = "", placeAddress, placeID;
    String destinationAddress = "", originAddress = "";
    String message, homeaddress;
    TextView txt_cellphone, txt_homeAddress;
    EditText editCity, editState, editZipcode, editCountry;
    ImageView close_img;
    AutoCompleteTextView editAddress;
    PlacesTask placesTask;
    ParserTask parserTask;
    PlacesTaskAddress mSelectedAddress;
    /**
     * Network state captured once in init; every later check reads this snapshot, so connectivity
     * changes after the screen opens are not seen.
     */
    boolean status;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit_address);
        // init fills the boxes before process attaches the TextWatchers, so the prefilled street
        // text does not start an autocomplete search or trigger the phone formatter.
        init();
        process();
    }

    private void init() {

        ctx = EditAddressActivity.this;
        editaddress_back = (TextView) findViewById(R.id.editaddress_back);
        setting_title=(TextView) findViewById(R.id.setting_title);
        editaddress_save = (TextView) findViewById(R.id.editaddress_save);
        txt_cellphone = (TextView) findViewById(R.id.txt_cellphone);
        txt_homeAddress = (TextView) findViewById(R.id.txt_homeAddress);
        memberPhoneNumber = (EditText) findViewById(R.id.memberPhoneNumber);
        editCity = (EditText) findViewById(R.id.editCity);
        editState = (EditText) findViewById(R.id.editState);
        editZipcode = (EditText) findViewById(R.id.editZipcode);
        editCountry = (EditText) findViewById(R.id.editCounty);
        editAddress = (AutoCompleteTextView) findViewById(R.id.editAddress);
        close_img=(ImageView) findViewById(R.id.close_img);


        // Suggestions can appear after a single typed character.
        editAddress.setThreshold(1);



        status = MemberApplication.isNetworkAvailable(ctx);
        authToken = AppPreferences.INSTANCE.getAuthToken();
        clientID = AppPreferences.INSTANCE.getClientId();
        regClientUserId = AppPreferences.INSTANCE.getRegClientUserId();
        memberId = AppPreferences.INSTANCE.getMemberId();
        mAddress = AppPreferences.INSTANCE.getAddress();
        mcity = AppPreferences.INSTANCE.getCity();
        mstate = AppPreferences.INSTANCE.getState();
        mzipcode = AppPreferences.INSTANCE.getZip();
        // Country is fixed to US here rather than read from preferences, in line with the
        // country:us restriction in the autocomplete URL.
        mcountry = "US";
        memberDefaultPhone = AppPreferences.INSTANCE.getPhone();

        if (!(mAddress == null)) {
            editAddress.setText(mAddress);
            close_img.setVisibility(View.VISIBLE);
            editAddress.dismissDropDown();
        }
        if (!(mcity == null)) {
            editCity.setText(mcity);
        }
        if (!(mstate == null)) {
            editState.setText(mstate);
        }
        if (!(mzipcode == null)) {
            editZipcode.setText(mzipcode);
        }
        if (!(mcountry == null)) {
            editCountry.setText(mcountry);
        }
        if (!(memberDefaultPhone == null)) {
            memberPhoneNumber.setText(memberDefaultPhone);
            // The cursor stays hidden until the phone box is tapped; the click listener in process
            // turns it back on.
            memberPhoneNumber.setCursorVisible(false);
        } else {
            memberPhoneNumber.setText("");
        }
    }

    private void process() {

        // Clearing the street box fires its TextWatcher, which starts an autocomplete search for
        // the empty string. Country and phone are left as they are.
        close_img.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                editAddress.setText("");
                editCity.setText("");
                editState.setText("");
                editZipcode.setText("");
                close_img.setVisibility(View.GONE);
            }
        });

        editaddress_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        memberPhoneNumber.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                memberPhoneNumber.setCursorVisible(true);
            }
        });

        // Every edit starts a new PlacesTask, whether it is typed or set by code, such as
        // PlacesTaskAddress filling the street. Earlier tasks are not cancelled, and each task
        // that completes rebuilds the dropdown adapter.
        editAddress.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                doPlaceAPISearch(s.toString());
            }
        });
        editAddress.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Each item is one of the maps built by PlaceJSONParser, so the parser must supply
                // the description and place_id keys.
                HashMap<String, String> hm = (HashMap<String, String>) parent.getItemAtPosition(position);
                placeAddress = hm.get("description");
                placeID = hm.get("place_id");
                // Shared static that holds the full suggestion text, not the split street.
                Constant.appointmnetAddress = placeAddress;
                mSelectedAddress = new PlacesTaskAddress();
                // The placeID field must be set before execute, because PlacesTaskAddress builds
                // its URL from the field.
                mSelectedAddress.execute(placeID);
            }
        });

        editaddress_save.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {


                // Values are read fresh from the boxes at tap time; only the street is trimmed.
                mAddress = editAddress.getText().toString().trim();
                mcity = editCity.getText().toString();
                mstate = editState.getText().toString();
                mzipcode = editZipcode.getText().toString();
                mcountry = editCountry.getText().toString();
                mphone = memberPhoneNumber.getText().toString();
                // Joined address for the validation request. For example, 12 Main St, Springfield,
                // IL and 62701 become "12 Main St, Springfield, IL  62701", with two spaces before
                // the zip; country is not added.
                String validateAddress = "";

                if (mAddress != null && !mAddress.isEmpty() && mAddress.length() > 0) {
                    validateAddress += mAddress;
                }
                if (mcity != null && !mcity.isEmpty() && mcity.length() > 0) {
                    validateAddress += ", " + mcity;
                }
                if (mstate != null && !mstate.isEmpty() && mstate.length() > 0) {
                    validateAddress += ", " + mstate;
                }
                if (mcountry != null && !mcountry.isEmpty() && mcountry.length() > 0) {
                }
                if (mzipcode != null && !mzipcode.isEmpty() && mzipcode.length() > 0) {
                    validateAddress += "  " + mzipcode;
                }

                originAddress = validateAddress;
                System.out.println("validateAddress ==> " + validateAddress);


                // Checks run in a fixed order and stop at the first empty field, which gets a red
                // hint, so only one field is flagged per tap.
                if (mAddress.length() <= 0 && mAddress.length() <= 0) {
                    editAddress.setHint(ctx.getResources().getString(R.string.street_address));
                    editAddress.setHintTextColor(ctx.getResources().getColor(R.color.red));
                } else if (mcity.length() <= 0 && mcity.length() <= 0) {
                    editCity.setHint(ctx.getResources().getString(R.string.city));
                    editCity.setHintTextColor(ctx.getResources().getColor(R.color.red));
                } else if (mstate.length() <= 0 && mstate.length() <= 0) {
                    editState.setHint(ctx.getResources().getString(R.string.state));
                    editState.setHintTextColor(ctx.getResources().getColor(R.color.red));
                } else if (mzipcode.length() <= 0 && mzipcode.length() <= 0) {
                    editZipcode.setHint(ctx.getResources().getString(R.string.zipcode));
                    editZipcode.setHintTextColor(ctx.getResources().getColor(R.color.red));
                } else if (mcountry.length() <= 0 && mcountry.length() <= 0) {
                    editCountry.setHint(ctx.getResources().getString(R.string.country));
                    editCountry.setHintTextColor(ctx.getResources().getColor(R.color.red));
                } else if (mphone.length() <= 0 && mphone.length() <= 0) {
                    memberPhoneNumber.setHint(ctx.getResources().getString(R.string.cell_phone_number));
                    memberPhoneNumber.setHintTextColor(ctx.getResources().getColor(R.color.red));
                } else if (memberPhoneNumber.getText().toString().length() < 14) {
                    memberPhoneNumber.setHint(ctx.getResources().getString(R.string.cell_phone_number));
                    memberPhoneNumber.setHintTextColor(ctx.getResources().getColor(R.color.red));
                    ToastUtils.showToastWithMessage(ctx, getResources().getString(R.string.length_phonenumber), R.color.error);
                } else {
                    // Uses the status snapshot from init. The progress dialog shown here is
                    // dismissed in the validation callbacks.
                    if (status) {
                        MemberApplication.showProgressDialog(ctx);
                        // Only the validation request is sent here; the update follows from its
                        // success callback.
                        validateAddress(authToken, regClientUserId, originAddress, destinationAddress);
                    } else {
                        ToastUtils.showToastWithMessage(ctx, getString(R.string.internet_check), R.color.error);
                    }
                }

            }
        });

        // Formats US numbers while the user types: after three digits "123" becomes "(123) ", and
        // at nine characters "(123) 456" becomes "(123) 456-". keyDel blocks formatting on the
        // change that follows a delete, so removed punctuation is not put straight back.
        memberPhoneNumber.addTextChangedListener(new TextWatcher() {
            int keyDel;

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // A new key listener replaces the previous one on each change. It marks delete-key
                // presses so the next text change skips formatting.
                memberPhoneNumber.setOnKeyListener(new View.OnKeyListener() {
                    @Override
                    public boolean onKey(View v, int keyCode, KeyEvent event) {
                        if (keyCode == KeyEvent.KEYCODE_DEL) {
                            keyDel = 1;
                        }
                        return false;
                    }
                });
                String phone = memberPhoneNumber.getText().toString();
                int len = memberPhoneNumber.getText().length();
                // Length 5 is "(123)" after the trailing space is deleted, and length 11 is "(123)
                // 456-7" as the user types. Both force the skip flag so nothing is inserted at
                // those lengths.
                if (len == 5 || len == 11) keyDel = 1;
                if (keyDel == 0) {
                    if (len == 3) {
                        // setText re-enters this watcher with length 6, which matches no
                        // formatting rule, so it does not loop.
                        memberPhoneNumber.setText("(" + memberPhoneNumber.getText() + ") ");
                        memberPhoneNumber.setSelection(memberPhoneNumber.getText().length());
                    }
                    if (len == 9) {
                        // Re-entry at length 10 matches no rule either.
                        memberPhoneNumber.setText(memberPhoneNumber.getText() + "-");
                        memberPhoneNumber.setSelection(memberPhoneNumber.getText().length());
                    }
                } else if (len != 5 && len != 9) {
                    keyDel = 0;
                } else if (len == 6 || len == 11) {
                    if (!" ".equals(phone.substring(len - 1, len))) {
                        memberPhoneNumber.setText(phone.substring(0, len - 1) + " " + phone.substring(len - 1, len));
                        memberPhoneNumber.setSelection(memberPhoneNumber.getText().length());
                    }
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
    }

    //Validate and Verify Address
    private void validateAddress(String authToken, String regClientUserId, String originAddress, String destinationAddress) {
        // Builds a fresh Retrofit client for each request; the base URL and OkHttp client are the
        // same ones addressUpdateService uses.
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl("https://api.example/MemberApp-V1.7/api/")
                .client(Utility.getOkHttpClient())
                .addConverterFactory(GsonConverterFactory.create())
                .build();

        ServiceAPIClass apiService =
                retrofit.create(ServiceAPIClass.class);
        // originAddress carries the joined text built by the save click.
        Call<AddressValidateResponse> call = apiService.getAddressValidation(new AddressValidateParams(authToken, regClientUserId, originAddress, destinationAddress));

        call.enqueue(new Callback<AddressValidateResponse>() {
            @Override
            public void onResponse(Call<AddressValidateResponse> call, Response<AddressValidateResponse> response) {
                if (response.body() != null) {
                    System.out.println("" + response.body().getMessage());
                    String message = response.body().getMessage();
                    // The dialog is closed before branching so the success path can show it again
                    // for the update call.
                    if (MemberApplication.progressDialog.isShowing()) {
                        MemberApplication.progressDialog.dismiss();
                    }
                    if (response.body().getStatusCode() == StatusCodes.Success) {
                        // Fields are re-read from the boxes because the user may have edited them
                        // while validation was in flight.
                        mAddress = editAddress.getText().toString().trim();
                        mcity = editCity.getText().toString();
                        mstate = editState.getText().toString();
                        mzipcode = editZipcode.getText().toString();
                        mcountry = editCountry.getText().toString();
                        mphone = memberPhoneNumber.getText().toString();
                        MemberApplication.showProgressDialog(ctx);
                        addressUpdateService(regClientUserId, authToken, clientID, memberId, mAddress, mcity, mstate, mzipcode, mcountry, mphone);
                    }
                    else if (response.body().getStatusCode() == StatusCodes.UnauthorizedUserToken)
                    {
                        ToastUtils.showToastWithMessage(ctx, message, R.color.error);
                        // Clears stored session data and routes to login, passing the stored
                        // remember flag along.
                        Utility.clearPreferenceAndGoToLogin(ctx, AppPreferences.INSTANCE.isRemember());
                    }

                    else if (response.body().getStatusCode() == StatusCodes.AddressValidationFailed)
                    {
                        ToastUtils.showToastWithMessage(ctx, message, R.color.error);
                    }



                    else {
                        ToastUtils.showToastWithMessage(ctx, message, R.color.error);
                    }
                } else {
                    // A response with no body, which Retrofit gives for non-2xx statuses, ends
                    // with a generic error toast.
                    MemberApplication.progressDialog.dismiss();
                    ToastUtils.showToastWithMessage(ctx, getString(R.string.opps_eror), R.color.error);
                }
            }

            @Override
            public void onFailure(Call<AddressValidateResponse> call, Throwable t) {
                // Network or conversion failure; the dialog shown before the call has to be
                // dismissed here too or it would stay on screen.
                MemberApplication.progressDialog.dismiss();
                ToastUtils.showToastWithMessage(ctx, getString(R.string.opps_eror), R.color.error);
            }
        });
    }


    //Service call for edit address...
    private void addressUpdateService(String regClientUserId, String authToken, String clientID, String memberId, String mAddress, String mcity, String mstate, String mzipcode, String mcountry, String mphone) {
        // The parameters shadow the fields of the same names, so the callback below stores exactly
        // the values passed in.
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl("https://api.example/MemberApp-V1.7/api/")
                .client(Utility.getOkHttpClient())
                .addConverterFactory(GsonConverterFactory.create())
                .build();

        ServiceAPIClass apiService =
                retrofit.create(ServiceAPIClass.class);
        // Argument order here starts with regClientUserId and then authToken, the reverse of
        // validateAddress.
        Call<EditAddressUpdateResponse> call = apiService.getEditAddressUpdateResponseCall(new EditAddressUpdateParam(regClientUserId, authToken, clientID, memberId, mAddress, mcity, mstate, mzipcode, mcountry, mphone));
        call.enqueue(new Callback<EditAddressUpdateResponse>() {
            @Override
            public void onResponse(Call<EditAddressUpdateResponse> call, Response<EditAddressUpdateResponse> response) {
                if (response.body() != null) {
                    message = response.body().getMessage();
                    if (MemberApplication.progressDialog.isShowing()) {
                        MemberApplication.progressDialog.dismiss();
                    }
                    // Status codes are compared as strings here, unlike the StatusCodes constants
                    // in validateAddress. On "3" the values are saved and the screen closes, and
                    // on "8" the session is cleared as in the validation path. Any other code only
                    // dismisses the dialog and the screen stays open.
                    if (response.body().getStatusCode().equals("3")) {
                        // Single-line home address, e.g. "12 Main St, Springfield, IL 62701", with
                        // one space before the zip and no country.
                        homeaddress = mAddress + ", " + mcity + ", " + mstate + " " + mzipcode;
                        AppPreferences.INSTANCE.setAddress(mAddress);
                        AppPreferences.INSTANCE.setCity(mcity);
                        AppPreferences.INSTANCE.setState(mstate);
                        AppPreferences.INSTANCE.setCountry(mcountry);
                        AppPreferences.INSTANCE.setZip(mzipcode);
                        AppPreferences.INSTANCE.setHomePhoneNumber(mphone);
                        // The same number is stored as both home phone and phone; init reads the
                        // latter when the screen next opens.
                        AppPreferences.INSTANCE.setPhone(mphone);
                        AppPreferences.INSTANCE.setHomeAddress(homeaddress);
                        ToastUtils.showToastWithMessage(ctx, message, R.color.success);
                        finish();
                    } else if (response.body().getStatusCode().equals("8")) {
                        ToastUtils.showToastWithMessage(ctx, message, R.color.error);
                        Utility.clearPreferenceAndGoToLogin(ctx, AppPreferences.INSTANCE.isRemember());
                    }
                } else {
                    MemberApplication.progressDialog.dismiss();
                    ToastUtils.showToastWithMessage(ctx, getString(R.string.opps_eror), R.color.error);
                }
            }

            @Override
            public void onFailure(Call<EditAddressUpdateResponse> call, Throwable t) {
                MemberApplication.progressDialog.dismiss();
                ToastUtils.showToastWithMessage(ctx, getString(R.string.opps_eror), R.color.error);
            }
        });
    }


    /**
     * Called on every street edit; PlacesTask runs the autocomplete request off the main thread.
     */
    public void doPlaceAPISearch(String text) {
        placesTask = new PlacesTask();
        placesTask.execute(text);
    }


    /**
     * Fetches Google Places details for a chosen suggestion and splits the result into the address
     * boxes.
     */
    class PlacesTaskAddress extends AsyncTask<String, Void, String> {
        @Override
        protected String doInBackground(String... place) {
            // For storing data from web service
            String data = "";

            String input = "";

            try {
                input = "input=" + URLEncoder.encode(place[0], "utf-8");
            } catch (UnsupportedEncodingException e1) {

                e1.printStackTrace();
            }

            // Building the url to the web service


            String url =  "https://maps.googleapis.com/maps/api/place/details/json?key=YOUR_GOOGLE_API_KEY&placeid=" + placeID;
            // Details are looked up by the placeID field, which the item click sets to the same
            // value it passes to execute. Spaces are escaped as %20.
            url = url.replaceAll(" ", "%20");

            System.out.println("url" + url);
            Log.d("mURL", "" + url);

            try {
                // doInBackground returns an empty string when offline or when the download throws.
                if (status) {

                    data = downloadUrl(url);
                } else {

                    ToastUtils.showToastWithMessage(ctx, getResources().getString(R.string.internet_check), R.color.error);

                }


            } catch (Exception e) {
                Log.d("Background Task", e.toString());
            }
            return data;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            System.out.println(" jsonResult " + result);
            // An empty string fails JSON parsing and is caught below, leaving the boxes unchanged.
            // Only a status of OK is used.
            if (result != null) {
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    if (jsonObject.optString("status").equals("OK")) {
                        JSONObject object = jsonObject.getJSONObject("result");

                        // The place's phone is kept in mphone but not shown. The save click
                        // re-reads the phone box, so this number does not reach the server.
                        mphone = object.optString("formatted_phone_number");

                        mphone = (mphone == null) ? "" : mphone;

                        JSONObject geometry = object.getJSONObject("geometry");
                        JSONObject latlng = geometry.getJSONObject("location");
                        latitude = latlng.getString("lat");
                        longitude = latlng.getString("lng");
                        System.out.println("lat " + latitude + "lat " + longitude);
                        // Walks each address component. With 12 [street_number], Main Street
                        // [route], Springfield [locality, political], IL
                        // [administrative_area_level_1, political] and 62701 [postal_code], the
                        // boxes end as "12 Main Street", Springfield, IL and 62701.
                        JSONArray array_address_components = object.getJSONArray("address_components");
                        mStreetNmuber = "";
                        for (int k = 0; k < array_address_components.length(); k++) {
                            JSONObject address_comp_object = (JSONObject) array_address_components.get(k);
                            JSONArray array_types = address_comp_object.getJSONArray("types");
                            // The first type decides locality, neighborhood and postal code.
                            // Street number, route and state are matched anywhere in the JSON text
                            // of the type list.
                            String type_str = array_types.get(0).toString();
                            if (array_types.length() > 0) {
                                if (array_types.toString().contains("street_number")) {
                                    mStreetNmuber = address_comp_object.optString("long_name");
                                    // Each setText on the street box fires its TextWatcher and a
                                    // new autocomplete search.
                                    editAddress.setText(address_comp_object.optString("long_name"));
                                }
                                if (array_types.toString().contains("route")) {
                                    // The route is joined only when the street box already has
                                    // text. mStreetNmuber is reset before the loop, so a place
                                    // without a street number gives just the route.
                                    if (editAddress.getText().toString().length() > 0) {
                                        if (mStreetNmuber != null && mStreetNmuber.length() > 0) {
                                            mStreetNmuber = mStreetNmuber + " " + address_comp_object.optString("long_name");
                                        } else {
                                            mStreetNmuber = address_comp_object.optString("long_name");
                                        }
                                        editAddress.setText(mStreetNmuber);
                                    }
                                    mStreetAddress = address_comp_object.optString("short_name");
                                }
                                // Only components with two or more types can set the city. If both
                                // a neighborhood and a locality appear, whichever comes later in
                                // the array wins.
                                if (((array_types.length() == 1))) {

                                } else {
                                    if ((array_types.get(0).toString()).equalsIgnoreCase("neighborhood")) {
                                        mcity = address_comp_object.optString("short_name");
                                        editCity.setText(mcity);
                                    } else if ((array_types.get(0).toString()).equalsIgnoreCase("locality")) {
                                        mcity = address_comp_object.optString("short_name");
                                        editCity.setText(mcity);
                                    }
                                }
                                if (array_types.toString().contains("administrative_area_level_1")) {
                                    mstate = address_comp_object.optString("short_name");
                                    editState.setText(mstate);
                                }
                                if (type_str.equalsIgnoreCase("postal_code")) {
                                    mzipcode = address_comp_object.optString("long_name");
                                    editZipcode.setText(mzipcode);
                                }
                                // Closes the list the setText calls may have reopened; this runs
                                // once per component.
                                editAddress.dismissDropDown();
                            }
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Fetches autocomplete predictions for the typed text, limited to US results, then hands the
     * raw JSON to ParserTask.
     */
    class PlacesTask extends AsyncTask<String, Void, String> {

        @Override
        protected String doInBackground(String... place) {
            // For storing data from web service
            String data = "";

            // Falls back to the raw text with spaces escaped if encoding fails
            String input = place[0].replaceAll(" ", "%20");
            try {
                // On success the encoded form replaces the fallback; for example, "12 Main"
                // becomes input=12+Main.
                input = "input=" + URLEncoder.encode(place[0], "utf-8");
            } catch (UnsupportedEncodingException e1) {

                e1.printStackTrace();
            }

            // Building the url to the web service
            String url = "https://maps.googleapis.com/maps/api/place/autocomplete/json?key=YOUR_GOOGLE_API_KEY&" + input + "&components=country:us";

            System.out.println("url autocomplete" + url);

            // Escapes any spaces left in the assembled URL.
            url = url.replaceAll(" ", "%20");
            Log.d("mURL", "" + url);

            try {

                if (status) {

                    data = downloadUrl(url);
                } else {

                    ToastUtils.showToastWithMessage(ctx, getResources().getString(R.string.internet_check), R.color.error);

                }

            } catch (Exception e) {
                Log.d("Background Task", e.toString());
            }
            return data;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            try {
                // ParserTask also runs when the download failed and returned an empty string. Its
                // parse then throws and returns null, so the dropdown is left as it was.
                if (status) {
                    // Creating ParserTask for parsing Google Places
                    parserTask = new ParserTask();

                    // Starting Parsing the JSON string
                    // This causes to execute doInBackground() of ParserTask class
                    parserTask.execute(result);
                } else {
                    ToastUtils.showToastWithMessage(ctx, getResources().getString(R.string.internet_check), R.color.error);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

        }
    }

    /**
     * Turns autocomplete JSON into a list of maps for the dropdown. Each map must carry the
     * description and place_id keys that the item click reads.
     */
    private class ParserTask extends AsyncTask<String, Integer, List<HashMap<String, String>>> {
        JSONObject jObject;

        @Override
        protected List<HashMap<String, String>> doInBackground(String... jsonData) {
            // Stays null on any parse error, which onPostExecute treats as nothing to show.
            List<HashMap<String, String>> places = null;
            PlaceJSONParser placeJsonParser = new PlaceJSONParser();
            try {
                jObject = new JSONObject(jsonData[0]);
                places = placeJsonParser.parse(jObject);
            } catch (Exception e) {
                Log.d("Exception", e.toString());
            }
            return places;
        }

        @Override
        protected void onPostExecute(List<HashMap<String, String>> result) {
            try {
                // Maps each item's description value into the text1 view of the
                // facility_address_list row layout.
                String[] from = new String[]{"description"};
                int[] to = new int[]{android.R.id.text1};
                // Creating a SimpleAdapter for the AutoCompleteTextView
                if (result != null) {
                    // An empty list keeps the previous adapter and dropdown.
                    if (result.size() > 0) {
                        SimpleAdapter adapter = new SimpleAdapter(getBaseContext(), result, R.layout.facility_address_list, from, to);
                        // Setting the adapter
                        editAddress.showDropDown();
                        editAddress.setAdapter(adapter);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

        }
    }


    /**
     * Blocking HTTP GET that returns the whole body as one string with line breaks dropped, which
     * JSON parsing tolerates. It must run off the main thread, as both AsyncTasks call it.
     */
    private String downloadUrl(String strUrl) throws IOException {
        // The result stays empty if any step in the try throws, since the catch swallows the
        // exception.
        String data = "";
        InputStream iStream = null;
        HttpURLConnection urlConnection = null;
        try {
            // Spaces are escaped once more so callers can pass unescaped URLs.
            strUrl = strUrl.replaceAll(" ", "%20");
            URL url = new URL(strUrl);

            // Creating an http connection to communicate with url
            urlConnection = (HttpURLConnection) url.openConnection();

            // Connecting to url
            urlConnection.connect();

            // Reading data from url
            iStream = urlConnection.getInputStream();

            // The reader uses the platform default charset, which is UTF-8 on Android.
            BufferedReader br = new BufferedReader(new InputStreamReader(iStream));

            StringBuffer sb = new StringBuffer();

            String line = "";
            while ((line = br.readLine()) != null) {
                sb.append(line);
            }

            data = sb.toString();

            br.close();

        } catch (Exception e) {

        } finally {
            iStream.close();
            urlConnection.disconnect();
        }
        return data;
    }



}
