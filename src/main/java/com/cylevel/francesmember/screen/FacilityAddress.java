/*
 * Runs a screen where the user types or searches an address and facility name, then has the server
 * validate it before passing it on. Typing in the facility or address-line-1 field starts
 * PlacesTask, which downloads Places autocomplete JSON and chains to ParserTask, which fills the
 * dropdown of whichever field the focus flags mark. Picking a suggestion runs PlacesTaskAddress,
 * which fetches place details and fills street, city, state, county, zip, phone, coordinates and a
 * place type. The Add button builds a one-line address, checks the required fields and the phone
 * format, and calls validateAddress. On success the values go to Constant statics and then, by the
 * "fromsource" extra, back to the caller, on to ScheduleRide, or into AppPreferences as well.
 */
package com.cylevel.francesmember.screen;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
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
import com.cylevel.francesmember.model.responseParam.AddressValidateResponse;
import com.cylevel.francesmember.serviceAPI.ServiceAPIClass;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Arrays;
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
 * The fields below are shared between the UI listeners, the three AsyncTask subclasses and the
 * Retrofit callback, all of which read and overwrite them as the user edits and picks suggestions.
 */
public class FacilityAddress extends AppCompatActivity {
    private static final String TAG = "FacilityAddress";
    EditText address_line2, city, state, country, zipcode, txtphone;
    AutoCompleteTextView address_line1, facility;
    TextView enter_address;
    ImageView address_back, close_img, close_img2;
    Button add;
    Context ctx;
    /**
     * Network snapshot taken in init and refreshed only by the Add button; the watchers and tasks
     * read it to decide whether to call the network or show the offline toast.
     */
    boolean status = false;
    String address1, address2, mcity, mstate, mcountry, mzipcode, mfacility, mphone;
    String facilityName, latitude, longitude;
    /**
     * Starts empty so that the equals checks in init and in the Add handler have a non-null
     * receiver when the intent has no "fromsource" extra.
     */
    String fromsource = "";
    Bundle bundle;
    Double lat;
    PlacesTask placesTask;
    PlacesTaskAddress mSelectedAddress;
    ParserTask parserTask;
    /**
     * Holds the place id and description of the last picked suggestion; the picked id is what
     * PlacesTaskAddress puts in its details URL.
     */
    String placeAddress;
    String placeID;
    /**
     * Set by PlacesTaskAddress from the place's "types" and returned with the address on success.
     */
    String placeTypeName;
    int addresspickfrom;
    String regClientUserId, authToken;

    /**
     * Stays empty in this screen; validateAddress sends it as the destination next to the
     * assembled origin.
     */
    String destinationAddress = "";
    /**
     * Set together on each Add click to the assembled one-line address; validAddress is the copy
     * sent on in every success branch.
     */
    String originAddress, originAddress1 = "", validAddress = "";

    Double lng = 0.0;
    /**
     * Holds the address-line-1 text: seeded from the intent, rebuilt from street number and route
     * by the details task, and reread from the view on Add.
     */
    String mStreetNmuber, mStreetAddress, isCaregiver;
    /**
     * Both start true, so before either field is focused both get suggestions. Gaining focus on
     * one field clears the other's flag, and a completed details lookup clears both so that its
     * own setText calls do not reopen a dropdown.
     */
    boolean isFacilityFocused = true, isAddressFocused = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_facility_address);
        // init must run first: process attaches the search watchers only when the status flag that
        // init sets is true.
        init();
        process();
    }

    /**
     * Looks up the views, prefills them when the screen is opened to edit an existing address, and
     * picks the phone hint from the source and the caregiver setting.
     */
    private void init() {
        ctx = this;

        enter_address = findViewById(R.id.enterAddressTextView);
        address_back = findViewById(R.id.addressBackImageView);
        close_img = findViewById(R.id.addressLine1CloseImageView);
        close_img2 = findViewById(R.id.facilityCloseImageView);
        add = findViewById(R.id.addButton);
        address_line1 = findViewById(R.id.addressLine1TextView);
        address_line2 = findViewById(R.id.addressLine2TextView);
        city = findViewById(R.id.cityEditText);
        state = findViewById(R.id.stateEditText);
        country = findViewById(R.id.countryEditText);
        zipcode = findViewById(R.id.zipcodeEditText);
        facility = findViewById(R.id.facilityLayout);
        txtphone = findViewById(R.id.phoneEditText);

        // Cleared here so later string code has a non-null value when no edit data arrives.
        mcountry = "";
        mStreetNmuber = "";

        try {
            // The "fromsource" extra marks an edit: the stored address parts and coordinates are
            // copied into the fields and views so that they can be returned unchanged if no new
            // place is picked.
            if (getIntent().hasExtra("fromsource")) {
                fromsource = getIntent().getStringExtra("fromsource");
                address1 = getIntent().getStringExtra("address1");
                address2 = getIntent().getStringExtra("address2");
                mcity = getIntent().getStringExtra("mcity");
                mstate = getIntent().getStringExtra("mstate");
                mcountry = getIntent().getStringExtra("mcountry");
                mzipcode = getIntent().getStringExtra("mzipcode");
                mphone = getIntent().getStringExtra("mphone");
                facilityName = getIntent().getStringExtra("facility");
                latitude = getIntent().getStringExtra("latitude");
                longitude = getIntent().getStringExtra("longitude");
                facility.setText(facilityName);
                address_line1.setText(address1);
                address_line2.setText(address2);
                city.setText(mcity);
                state.setText(mstate);
                country.setText(mcountry);
                zipcode.setText(mzipcode);
                txtphone.setText(mphone);
            }

            // The caregiver flag is a string compared with "true"; if it is null the equals calls
            // below throw, and the catch at the end skips the rest of init.
            isCaregiver = AppPreferences.INSTANCE.isCaregiver();

            // Net effect of this block and the two after it: "PICKUP" and "FACILITY" get the
            // caregiver or member phone hint depending on the caregiver flag, while "DROP" and any
            // other source get the generic phone hint.
            if (fromsource.equals("DROP")) {
                txtphone.setHint(getResources().getString(R.string.phone));
            } else if (fromsource.equals("FACILITY")) {
                if (isCaregiver.equals("true"))
                    txtphone.setHint(getResources().getString(R.string.phone_caregiver));
                else txtphone.setHint(getResources().getString(R.string.phone_member));
            } else {
                txtphone.setHint(getResources().getString(R.string.phone));
            }

            if (fromsource.equals("FACILITY")) {
                if (isCaregiver.equals("true"))
                    txtphone.setHint(getResources().getString(R.string.phone_caregiver));
                else txtphone.setHint(getResources().getString(R.string.phone_member));
            }

            if (fromsource.equals("PICKUP")) {
                if (isCaregiver.equals("true"))
                    txtphone.setHint(getResources().getString(R.string.phone_caregiver));
                else txtphone.setHint(getResources().getString(R.string.phone_member));
            }

            if (address1 != null && !address1.isEmpty()) {
                mStreetNmuber = address1;
            } else if (address2 != null && !address2.isEmpty()) {
                mStreetNmuber = address2;
            }

            // A threshold of 1 lets the dropdown open after the first typed character.
            address_line1.setThreshold(1);
            facility.setThreshold(1);

            // Read once here; process uses this value to decide whether the search watchers are
            // attached at all.
            status = MemberApplication.isNetworkAvailable(ctx);
            authToken = AppPreferences.INSTANCE.getAuthToken();
            regClientUserId = AppPreferences.INSTANCE.getRegClientUserId();

            addresspickfrom = getIntent().getIntExtra("pickup", 0);
        } catch (Exception e) {
            // Any failure above is only logged, so the screen opens with whatever state was set
            // before it.
            Log.e(TAG, e.getMessage(), e);
        }
    }

    private void process() {
        // Back leaves without setting a result or touching the stored address.
        address_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        // Formats the phone number as "(xxx) xxx-xxxx" while typing
        txtphone.addTextChangedListener(new TextWatcher() {
            // keyDel marks a deletion so that the current change does not get a "(" or "-"
            // inserted: a delete key, or a change that removes more than it adds (soft keyboards
            // send no delete key). Lengths 5 and 11 also set it.
            boolean keyDel;

            @Override
            public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
                // Replaces the key listener on every change; it only flags the delete key and
                // returns false so the key still reaches the field.
                txtphone.setOnKeyListener(new View.OnKeyListener() {
                    @Override
                    public boolean onKey(View v, int keyCode, android.view.KeyEvent event) {
                        if (keyCode == KeyEvent.KEYCODE_DEL) {
                            keyDel = true;
                        }
                        return false;
                    }
                });

                String phonenumber = txtphone.getText().toString();
                int phonenumberlength = txtphone.getText().length();

                // Removing more characters than were added counts as a deletion even when no key
                // event arrives.
                if (before > count) {
                    keyDel = true;
                }
                if (phonenumberlength == 5 || phonenumberlength == 11) {
                    keyDel = true;
                }

                // While the flag is set, this change gets no "(" or "-". The flag is cleared here
                // unless the length is 5 or 9, so it carries over to the next change only at those
                // two lengths. Example: deleting "(555) " down to "(555)" leaves it set; deleting
                // once more to "(555" clears it without adding anything.
                if (keyDel) {
                    if (phonenumberlength != 5 && phonenumberlength != 9) {
                        keyDel = false;
                    } else if (phonenumberlength == 6 || phonenumberlength == 11) {
                        if (!" ".equals(phonenumber.substring(phonenumberlength - 1, phonenumberlength))) {
                            phonenumber = phonenumber.substring(0, phonenumberlength - 1) + " " + phonenumber.substring(phonenumberlength - 1, phonenumberlength);
                            txtphone.setText(phonenumber);
                            txtphone.setSelection(txtphone.getText().length());
                        }
                    }

                } else {
                    // Worked trace: typing "555" (length 3) becomes "(555) " (length 6); typing on
                    // to "(555) 123" (length 9) becomes "(555) 123-" (length 10). A full number
                    // "(555) 123-4567" is 14 characters, the length the Add button requires. Each
                    // setText calls this method again at length 6 or 10, where no branch applies.
                    if (phonenumberlength == 3) {
                        txtphone.setText("(" + txtphone.getText() + ") ");
                        txtphone.setSelection(txtphone.getText().length());
                    }
                    if (phonenumberlength == 9) {
                        txtphone.setText(txtphone.getText() + "-");
                        txtphone.setSelection(txtphone.getText().length());
                    }
                }

            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });

        // Rereads every field, builds the one-line address, checks the required fields and phone,
        // and only then shows the progress dialog and starts validation.
        add.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Refreshed here so a connection that came back after the screen opened is
                // noticed.
                status = MemberApplication.isNetworkAvailable(ctx);

                String placeAdress1 = "";
                mStreetNmuber = address_line1.getText().toString();
                address2 = address_line2.getText().toString();
                mcity = city.getText().toString();
                mstate = state.getText().toString();
                mcountry = country.getText().toString();
                mzipcode = zipcode.getText().toString();
                mfacility = facility.getText().toString();
                mphone = txtphone.getText().toString();

                // Builds "street, city, state  zip" with two spaces before the zip. Example: "12
                // Main St", "Springfield", "IL", "62701" gives "12 Main St, Springfield, IL
                // 62701". An empty street makes the text start with ", ".
                if (mStreetNmuber != null && !mStreetNmuber.isEmpty() && mStreetNmuber.length() > 0) {
                    placeAdress1 = "" + mStreetNmuber;
                }
                if (mcity != null && !mcity.isEmpty() && mcity.length() > 0) {
                    placeAdress1 = placeAdress1 + ", " + mcity;
                }
                if (mstate != null && !mstate.isEmpty() && mstate.length() > 0) {
                    placeAdress1 = placeAdress1 + ", " + mstate;
                }
                if (mzipcode != null && !mzipcode.isEmpty() && mzipcode.length() > 0) {
                    placeAdress1 = placeAdress1 + "  " + mzipcode;
                }

                originAddress = placeAdress1;

                if (mphone != null && !mphone.isEmpty() && mphone.length() > 0) {
                    mphone = txtphone.getText().toString();
                }

                System.out.println("validateAddress ==> " + placeAdress1);

                // validAddress keeps the same text as the origin; it is what the success branches
                // pass on.
                originAddress1 = placeAdress1;
                validAddress = originAddress1;

                // Offline: only a toast is shown and no field is marked.
                if (status) {
                    // Once the four fields are non-empty, the outcome depends on the phone: empty,
                    // or shorter than the 14 characters of "(xxx) xxx-xxxx", shows an error toast;
                    // anything else starts validation.
                    if (!address_line1.getText().toString().isEmpty() && !city.getText().toString().isEmpty() && !state.getText().toString().isEmpty() && !zipcode.getText().toString().isEmpty()) {
                        if (address_line1.getText().toString().isEmpty()) {
                            address_line1.setHint(ctx.getResources().getString(R.string.address_line1));
                            address_line1.setHintTextColor(ctx.getResources().getColor(R.color.red));
                            ToastUtils.showToastWithMessage(ctx, getResources().getString(R.string.enter_address_manually), R.color.error);
                        } else if (city.getText().toString().isEmpty()) {
                            city.setHint(ctx.getResources().getString(R.string.address_line1));
                            city.setHintTextColor(ctx.getResources().getColor(R.color.red));
                            ToastUtils.showToastWithMessage(ctx, getResources().getString(R.string.enter_address_manually), R.color.error);
                        } else if (state.getText().toString().isEmpty()) {
                            state.setHint(ctx.getResources().getString(R.string.address_line1));
                            state.setHintTextColor(ctx.getResources().getColor(R.color.red));
                            ToastUtils.showToastWithMessage(ctx, getResources().getString(R.string.enter_address_manually), R.color.error);
                        } else if (zipcode.getText().toString().isEmpty()) {
                            zipcode.setHint(ctx.getResources().getString(R.string.address_line1));
                            zipcode.setHintTextColor(ctx.getResources().getColor(R.color.red));
                            ToastUtils.showToastWithMessage(ctx, getResources().getString(R.string.enter_address_manually), R.color.error);
                        } else if (txtphone.getText().toString().isEmpty()) {
                            if (fromsource.equals("DROP")) {
                                txtphone.setHint(getResources().getString(R.string.phone));
                            } else if (fromsource.equals("FACILITY")) {
                                if (isCaregiver.equals("true"))
                                    txtphone.setHint(getResources().getString(R.string.phone_caregiver));
                                else txtphone.setHint(getResources().getString(R.string.phone_member));
                            }
                            txtphone.setHintTextColor(ctx.getResources().getColor(R.color.red));
                            ToastUtils.showToastWithMessage(ctx, getResources().getString(R.string.enter_phonenumber), R.color.error);
                        } else if (txtphone.getText().toString().length() < 14) {
                            if (fromsource.equals("DROP")) {
                                txtphone.setHint(getResources().getString(R.string.phone));
                            } else if (fromsource.equals("FACILITY")) {
                                if (isCaregiver.equals("true"))
                                    txtphone.setHint(getResources().getString(R.string.phone_caregiver));
                                else txtphone.setHint(getResources().getString(R.string.phone_member));
                            }
                            txtphone.setHintTextColor(ctx.getResources().getColor(R.color.red));
                            ToastUtils.showToastWithMessage(ctx, getResources().getString(R.string.length_phonenumber), R.color.error);
                        } else {
                            // The dialog is shown before the request; both Retrofit callbacks
                            // dismiss it.
                            MemberApplication.showProgressDialog(ctx);
                            validateAddress(authToken, regClientUserId, originAddress, destinationAddress);
                        }
                    } else {
                        // Every field's hint turns red, including country and phone, which the
                        // condition above does not check; Android shows a hint only while its
                        // field is empty, so only empty fields change visibly.
                        address_line1.setHint(ctx.getResources().getString(R.string.address_line1));
                        address_line1.setHintTextColor(ctx.getResources().getColor(R.color.red));
                        city.setHint(ctx.getResources().getString(R.string.city));
                        city.setHintTextColor(ctx.getResources().getColor(R.color.red));
                        state.setHint(ctx.getResources().getString(R.string.state));
                        state.setHintTextColor(ctx.getResources().getColor(R.color.red));
                        country.setHint(ctx.getResources().getString(R.string.country));
                        country.setHintTextColor(ctx.getResources().getColor(R.color.red));
                        zipcode.setHint(ctx.getResources().getString(R.string.zipcode));
                        zipcode.setHintTextColor(ctx.getResources().getColor(R.color.red));
                        if (fromsource.equals("DROP")) {
                            txtphone.setHint(getResources().getString(R.string.phone));
                        } else if (fromsource.equals("FACILITY")) {
                            if (isCaregiver.equals("true"))
                                txtphone.setHint(getResources().getString(R.string.phone_caregiver));
                            else txtphone.setHint(getResources().getString(R.string.phone_member));
                        } else {
                            txtphone.setHint(getResources().getString(R.string.phone));
                        }
                        txtphone.setHintTextColor(ctx.getResources().getColor(R.color.red));
                    }
                } else {
                    ToastUtils.showToastWithMessage(ctx, getResources().getString(R.string.internet_check), R.color.error);
                }
            }
        });


        // Facility search: onTextChanged searches only while the facility field is focused and the
        // app was online at the last check, but afterTextChanged searches on every change,
        // including text set by code, so one edit can start two downloads.
        TextWatcher textWatcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                try {
                    if (isFacilityFocused) {
                        if (status) {
                            // The false argument is only stored on the task; ParserTask picks the
                            // target field from the focus flags instead.
                            doPlaceAPISearch(s.toString(), false);
                        } else
                            ToastUtils.showToastWithMessage(ctx, getResources().getString(R.string.internet_check), R.color.error);
                    }
                } catch (Exception e) {
                    Log.e(TAG, e.getMessage(), e);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
                doPlaceAPISearch(s.toString(), false);
            }
        };

        // Address-line-1 search, like the facility watcher, plus a check that the clear icon is
        // hidden: once a suggestion is picked and the icon shows, onTextChanged stops searching
        // until the icon is tapped.
        TextWatcher textWatcher1 = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                try {
                    if (isAddressFocused) {
                        if (close_img.getVisibility() == View.GONE) {
                            if (status) {
                                doPlaceAPISearch(s.toString(), false);
                            } else
                                ToastUtils.showToastWithMessage(ctx, getResources().getString(R.string.internet_check), R.color.error);
                        }
                    }
                } catch (Exception e) {
                    Log.e(TAG, e.getMessage(), e);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
                doPlaceAPISearch(s.toString(), false);
            }
        };

        // Watchers are attached only if the app was online when the screen opened; starting
        // offline leaves both fields without suggestions for the life of the screen.
        if (status) {
            facility.addTextChangedListener(textWatcher);
            address_line1.addTextChangedListener(textWatcher1);
        } else
            ToastUtils.showToastWithMessage(ctx, getResources().getString(R.string.internet_check), R.color.error);

        // The two focus listeners keep the flags from both being true once either field has gained
        // focus.
        facility.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                isFacilityFocused = hasFocus;
                if (isFacilityFocused)
                    isAddressFocused = false;
            }
        });

        address_line1.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                isAddressFocused = hasFocus;
                if (isAddressFocused)
                    isFacilityFocused = false;
            }
        });

        // A suggestion row is a map built by PlaceJSONParser, holding at least "description" and
        // "place_id". The text is cleared, the id is stored for PlacesTaskAddress, the description
        // is published to Constant.appointmnetAddress, and the clear icon is shown.
        facility.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int pos, long id) {
                @SuppressWarnings("unchecked")
                HashMap<String, String> hm = (HashMap<String, String>) adapterView.getItemAtPosition(pos);
                try {
                    facility.setText("");
                    placeAddress = hm.get("description");
                    placeID = hm.get("place_id");
                    Constant.appointmnetAddress = placeAddress;
                    close_img2.setVisibility(View.VISIBLE);

                    if (status) {
                        try {
                            // An earlier details task still running is cancelled; AsyncTask then
                            // calls onCancelled instead of onPostExecute, so only the latest pick
                            // fills the fields.
                            if (mSelectedAddress != null) {
                                mSelectedAddress.cancel(true);
                            }
                        } catch (Exception e) {
                            Log.e(TAG, e.getMessage(), e);
                        }
                        mSelectedAddress = new PlacesTaskAddress();
                        mSelectedAddress.execute(placeID);
                    } else
                        ToastUtils.showToastWithMessage(ctx, getResources().getString(R.string.internet_check), R.color.error);
                } catch (Exception e) {
                    Log.e(TAG, e.getMessage(), e);
                }
            }
        });

        // Same flow as the facility pick, but it shows the address clear icon, which turns off
        // further searching from this field.
        address_line1.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int pos, long id) {
                @SuppressWarnings("unchecked")
                HashMap<String, String> hm = (HashMap<String, String>) adapterView.getItemAtPosition(pos);
                try {
                    address_line1.setText("");
                    placeAddress = hm.get("description");
                    placeID = hm.get("place_id");
                    Constant.appointmnetAddress = placeAddress;
                    close_img.setVisibility(View.VISIBLE);

                    if (status) {
                        try {
                            if (mSelectedAddress != null) {
                                mSelectedAddress.cancel(true);
                            }
                        } catch (Exception e) {
                            Log.e(TAG, e.getMessage(), e);
                        }
                        mSelectedAddress = new PlacesTaskAddress();
                        mSelectedAddress.execute(placeID);
                    } else
                        ToastUtils.showToastWithMessage(ctx, getResources().getString(R.string.internet_check), R.color.error);
                } catch (Exception e) {
                    Log.e(TAG, e.getMessage(), e);
                }
            }
        });

        close_img.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                address_line1.setFocusable(true);
                close_img.setVisibility(View.GONE);
                address_line1.setText("");
                isAddressFocused = true;
            }
        });

        // Same as the address clear icon, for the facility field and its flag.
        close_img2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                facility.setFocusable(true);
                close_img2.setVisibility(View.GONE);
                facility.setText("");
                isFacilityFocused = true;
            }
        });
    }

    /**
     * Each call starts a new PlacesTask without cancelling the previous one; the field keeps only
     * the newest task.
     */
    public void doPlaceAPISearch(String strMyAddress, boolean isFacility) {
        placesTask = new PlacesTask(isFacility);
        placesTask.execute(strMyAddress);
    }

    /**
     * Posts the assembled origin and empty destination with the user's token and id through
     * Retrofit. Callbacks come back on the main thread, so they can update views directly. On
     * success the fields are reread from the views, since they may have changed after the click.
     */
    private void validateAddress(String authToken, String regClientUserId, String originAddress, String destinationAddress) {
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl("https://api.member-portal.example/MemberApp-V1.7/api/")
                .client(Utility.getOkHttpClient())
                .addConverterFactory(GsonConverterFactory.create())
                .build();
        ServiceAPIClass service = retrofit.create(ServiceAPIClass.class);
        AddressValidateParams addressValidateParams = new AddressValidateParams(authToken, regClientUserId, originAddress, destinationAddress);
        Call<AddressValidateResponse> addressValidateResponse = service.getAddressValidation(addressValidateParams);
        addressValidateResponse.enqueue(new Callback<AddressValidateResponse>() {
            @Override
            public void onResponse(Call<AddressValidateResponse> call, Response<AddressValidateResponse> response) {
                try {
                    // A null body, as Retrofit gives for a non-2xx response, falls to the generic
                    // error toast at the bottom.
                    if (response.body() != null) {
                        String msg;
                        System.out.println("" + response.body().getMessage());
                        msg = response.body().getMessage();

                        if (MemberApplication.progressDialog.isShowing())
                            MemberApplication.progressDialog.dismiss();

                        // Success: each field is reread from its view and also stored in Constant
                        // statics so that other screens can read the address without the intent.
                        if (response.body().getStatusCode() == StatusCodes.Success) {
                            address1 = address_line1.getText().toString();
                            address2 = address_line2.getText().toString();
                            mcity = city.getText().toString();
                            mstate = state.getText().toString();
                            mcountry = country.getText().toString();
                            mzipcode = zipcode.getText().toString();
                            mfacility = facility.getText().toString();
                            mphone = txtphone.getText().toString();

                            Constant.address1 = address1;
                            Constant.address2 = address2;
                            Constant.mcity = mcity;
                            Constant.mstate = mstate;
                            Constant.mcountry = mcountry;
                            Constant.mzipcode = mzipcode;
                            Constant.mfacility = mfacility;
                            Constant.mphone = mphone;

                            Intent mIntent = new Intent();
                            // Each source hands the same set of values on differently. A source
                            // matching none of the cases leaves the screen open with the dialog
                            // already dismissed.
                            switch (fromsource) {
                                case "PICKUP":
                                    Constant.isEditedPick = true;
                                    Constant.isHomeChange = true;
                                    mIntent.putExtra("validAddress", validAddress);
                                    mIntent.putExtra("facilityaddress", mfacility);
                                    mIntent.putExtra("address1", address1);
                                    mIntent.putExtra("address2", address2);
                                    mIntent.putExtra("mcity", mcity);
                                    mIntent.putExtra("mstate", mstate);
                                    mIntent.putExtra("mcountry", mcountry);
                                    mIntent.putExtra("mzipcode", mzipcode);
                                    mIntent.putExtra("mphone", mphone);
                                    mIntent.putExtra("placeTypeName", placeTypeName);
                                    mIntent.putExtra("latitude", latitude);
                                    mIntent.putExtra("longitude", longitude);
                                    // "PICKUP" sets the pickup-edit and home-change flags and
                                    // returns the values to the caller with result code 9999.
                                    setResult(9999, mIntent);
                                    finish();
                                    break;

                                case "FACILITY":
                                    // "FACILITY" does not return a result: it opens ScheduleRide
                                    // with the values and disableAddress set to 1, then closes
                                    // this screen.
                                    Constant.backDropOff = "dropoffvalue";
                                    Intent it = new Intent(ctx, ScheduleRide.class);
                                    it.putExtra("validAddress", validAddress);
                                    it.putExtra("facilityaddress", mfacility);
                                    it.putExtra("address1", address1);
                                    it.putExtra("address2", address2);
                                    it.putExtra("mcity", mcity);
                                    it.putExtra("mstate", mstate);
                                    it.putExtra("mcountry", mcountry);
                                    it.putExtra("mzipcode", mzipcode);
                                    it.putExtra("mphone", mphone);
                                    it.putExtra("placeTypeName", placeTypeName);
                                    it.putExtra("latitude", latitude);
                                    it.putExtra("longitude", longitude);
                                    it.putExtra("disableAddress", 1);
                                    startActivity(it);
                                    finish();
                                    break;

                                case "DROP":
                                    // "DROP" marks the drop-off as edited and, when
                                    // Constant.facilityHomeAddress is "1", also marks a home
                                    // change.
                                    Constant.isEditedDrop = true;
                                    if (Constant.facilityHomeAddress.equals("1"))
                                        Constant.isHomeChange = true;
                                    // ReviewRide reads the drop-off back from the stored trip.
                                    AppPreferences.INSTANCE.setValidAddress(validAddress);
                                    AppPreferences.INSTANCE.setMAddress1(address1);
                                    AppPreferences.INSTANCE.setMAddress2(address2);
                                    AppPreferences.INSTANCE.setMCity(mcity);
                                    AppPreferences.INSTANCE.setMState(mstate);
                                    AppPreferences.INSTANCE.setMCountry(mcountry);
                                    AppPreferences.INSTANCE.setMZipCode(mzipcode);
                                    AppPreferences.INSTANCE.setMFacility(mfacility);
                                    AppPreferences.INSTANCE.setMPhone(mphone);

                                    mIntent.putExtra("validAddress", validAddress);
                                    mIntent.putExtra("facilityaddress", mfacility);
                                    mIntent.putExtra("address1", address1);
                                    mIntent.putExtra("address2", address2);
                                    mIntent.putExtra("mcity", mcity);
                                    mIntent.putExtra("mstate", mstate);
                                    mIntent.putExtra("mcountry", mcountry);
                                    mIntent.putExtra("mzipcode", mzipcode);
                                    mIntent.putExtra("mphone", mphone);
                                    mIntent.putExtra("placeTypeName", placeTypeName);
                                    mIntent.putExtra("latitude", latitude);
                                    mIntent.putExtra("longitude", longitude);
                                    // After the preferences are written, the same values also go
                                    // back to the caller with result code 99.
                                    setResult(99, mIntent);
                                    finish();
                                    break;
                            }
                        } else if (response.body().getStatusCode() == StatusCodes.UnauthorizedUserToken) {
                            ToastUtils.showToastWithMessage(ctx, msg, R.color.error);
                            Utility.clearPreferenceAndGoToLogin(ctx, AppPreferences.INSTANCE.isRemember());
                        } else if (response.body().getStatusCode() == StatusCodes.AddressValidationFailed) {
                            ToastUtils.showToastWithMessage(ctx, msg, R.color.error);
                        } else {
                            ToastUtils.showToastWithMessage(ctx, msg, R.color.error);
                        }
                    } else {
                        MemberApplication.progressDialog.dismiss();
                        ToastUtils.showToastWithMessage(ctx, getString(R.string.opps_eror), R.color.error);
                    }
                } catch (Exception e) {
                    Log.e(TAG, e.getMessage(), e);
                }
            }

            // Network or conversion failures get the generic error toast; the fields stay as typed
            // so the user can retry.
            @Override
            public void onFailure(Call<AddressValidateResponse> call, Throwable t) {
                MemberApplication.progressDialog.dismiss();
                ToastUtils.showToastWithMessage(ctx, getString(R.string.opps_eror), R.color.error);
            }
        });
    }

    /**
     * Second stage of a search: turns the raw autocomplete JSON into rows with PlaceJSONParser off
     * the UI thread, then shows them in the focused field's dropdown.
     */
    private class ParserTask extends AsyncTask<String, Integer, List<HashMap<String, String>>> {
        JSONObject jObject;
        boolean isFacility;

        public ParserTask(boolean isFacility) {
            this.isFacility = isFacility;
        }

        @Override
        protected List<HashMap<String, String>> doInBackground(String... jsonData) {

            // Stays null if the JSON is empty or invalid, for example after a failed download, and
            // then onPostExecute shows nothing.
            List<HashMap<String, String>> places = null;

            try {
                PlaceJSONParser placeJsonParser = new PlaceJSONParser();
                jObject = new JSONObject(jsonData[0]);

                // Getting the parsed data as a List construct
                places = placeJsonParser.parse(jObject);

            } catch (Exception e) {
                Log.e(TAG, e.getMessage(), e);
            }
            return places;
        }

        @Override
        protected void onPostExecute(List<HashMap<String, String>> result) {

            // Only the "description" key of each row is bound, to text1 in the row layout;
            // "place_id" stays in the row map for the item click.
            final String[] from = new String[]{"description"};
            final int[] to = new int[]{android.R.id.text1};

            // Creating a SimpleAdapter for the AutoCompleteTextView
            if (result != null) {
                // An empty result leaves the current adapter and dropdown as they are.
                if (result.size() > 0) {
                    SimpleAdapter adapter = new SimpleAdapter(FacilityAddress.this.getBaseContext(), result, R.layout.facility_address_list, from, to);
                    // Setting the adapter
                    if (isFacilityFocused) {
                        facility.showDropDown();
                        facility.setAdapter(adapter);
                    }

                    if (isAddressFocused) {
                        address_line1.showDropDown();
                        address_line1.setAdapter(adapter);
                    }
                }
            }
        }
    }

    // Fetches place details for the selected place id
    class PlacesTaskAddress extends AsyncTask<String, Void, String> {

        /**
         * Downloads the details JSON for the picked place. The URL takes the id from the placeID
         * field, as set by the last item click, not from the task argument.
         */
        @Override
        protected String doInBackground(String... place) { // Download data in non-ui thread
            // For storing data from web service
            String data = "", input = "";

            try {
                input = "input=" + URLEncoder.encode(place[0], "utf-8");
            } catch (UnsupportedEncodingException ex) {
                Log.e(TAG, ex.getMessage(), ex);
            }

            String url = "https://maps.googleapis.com/maps/api/place/details/json?key=YOUR_API_KEY&placeid=" + placeID;
            url = url.replaceAll(" ", "%20");
            System.out.println("url" + url);
            Log.d("mURL", "" + url);
            try {
                // Offline returns an empty string; parsing it in onPostExecute throws a
                // JSONException that is only logged.
                if (status) {
                    data = downloadUrl(url);
                } else
                    ToastUtils.showToastWithMessage(ctx, getResources().getString(R.string.internet_check), R.color.error);
            } catch (Exception e) {
                Log.d("Background Task", e.toString());
            }
            return data;
        }

        @Override
        protected void onPostExecute(String jsonResult) {
            super.onPostExecute(jsonResult);
            // Handle result object from place details API
            System.out.println(" jsonResult " + jsonResult);

            JSONObject jsonObject = null, locationObj = null;
            JSONArray address_componentsArray = null, typeArray = null;
            try {
                jsonObject = new JSONObject(jsonResult);
                String status = jsonObject.optString("status");
                if (status.equals("OK")) {
                    JSONObject parent_jsonObj = jsonObject.getJSONObject("result");
                    //Use for check FaciltyName is null or not
                    facilityName = parent_jsonObj.optString("name");
                    if (facilityName != null) {
                        facility.setText(facilityName);
                        facility.dismissDropDown();
                        address_line1.dismissDropDown();

                        // Both flags are cleared so the setText calls below, which fire the search
                        // watchers, do not reopen either dropdown.
                        isFacilityFocused = false;
                        isAddressFocused = false;
                    } else {
                        facility.setCursorVisible(false);
                        close_img2.setVisibility(View.GONE);
                    }

                    // Net effect of the lines below: only "DROP" keeps the place's phone number;
                    // "FACILITY" and every other source get an empty phone field.
                    mphone = parent_jsonObj.optString("formatted_phone_number");

                    if (mphone == null) {
                        mphone = "";
                    }
                    if (fromsource.equals("DROP") || fromsource.equals("FACILITY")) {
                        txtphone.setText(mphone);
                    } else {
                        txtphone.setText("");
                    }

                    if (fromsource.equals("FACILITY")) {
                        txtphone.setText("");
                    }

                    // getString converts the numeric coordinates to text, so latitude and
                    // longitude are passed on as strings.
                    locationObj = parent_jsonObj.getJSONObject("geometry").getJSONObject("location");
                    latitude = locationObj.getString("lat");
                    longitude = locationObj.getString("lng");
                    System.out.println("lat " + latitude + "lat " + longitude);
                    //Use for getting Country or City or postal Code or state....
                    address_componentsArray = parent_jsonObj.getJSONArray("address_components");
                    // A street number comes only from this place, not from an earlier pick.
                    mStreetNmuber = "";

                    for (int k = 0; k < address_componentsArray.length(); k++) {
                        JSONObject component = (JSONObject) address_componentsArray.get(k);
                        JSONArray typesArray = component.getJSONArray("types");
                        String firstType = typesArray.get(0).toString();
                        if (typesArray.length() > 0) {
                            // The types are matched with contains on the array's JSON text, so a
                            // type counts if its quoted name appears anywhere in the list.
                            if (typesArray.toString().contains("street_number")) {
                                mStreetNmuber = component.optString("long_name");
                                address_line1.setText(component.optString("long_name"));
                            }
                            // The route is joined after the street number already read, e.g. "12"
                            // and "Main St" give "12 Main St". If the street number came after the
                            // route in the array, it would replace the line-1 text instead.
                            if (typesArray.toString().contains("route")) {
                                String firstStringPart = "", secondStringPart;
                                if (component.optString("long_name").length() > 0) {
                                    if (mStreetNmuber.length() > 0) {
                                        firstStringPart = mStreetNmuber;
                                        secondStringPart = component.optString("long_name");
                                        mStreetNmuber = firstStringPart + " " + secondStringPart;
                                    } else {
                                        firstStringPart = component.optString("long_name");
                                        mStreetNmuber = firstStringPart;
                                    }
                                    address_line1.setText(mStreetNmuber);
                                }

                                mStreetAddress = component.optString("short_name");
                                // If the place name contains the route's short name, for example
                                // name "12 Main St" with route "Main St", the name is treated as a
                                // street address and the facility field is emptied.
                                if (facilityName.contains(component.optString("short_name"))) {
                                    facility.setText("");
                                }
                            }
                            // City comes only from components with more than one type whose first
                            // type is neighborhood or locality; a later match replaces an earlier
                            // one.
                            if (typesArray.length() != 1) {

                                if (typesArray.get(0).toString().equalsIgnoreCase("neighborhood")) {
                                    mcity = component.optString("short_name");
                                    city.setText(mcity);
                                } else if (typesArray.get(0).toString().equalsIgnoreCase("locality")) {
                                    mcity = component.optString("short_name");
                                    city.setText(mcity);
                                }
                            }

                            if (typesArray.toString().contains("administrative_area_level_1")) {
                                mstate = component.optString("short_name");
                                state.setText(mstate);
                            }
                            // The county name goes into the country field, shortened. With three
                            // or more words, a third word "County" is dropped ("Los Angeles
                            // County" gives "Los Angeles"); otherwise the first three words are
                            // kept. With fewer words only the first is kept ("Cook County" gives
                            // "Cook").
                            if (typesArray.toString().contains("administrative_area_level_2")) {
                                String country_str = component.optString("short_name");
                                String[] separated = country_str.split("\\s");
                                if (separated.length >= 3) {
                                    if (separated[2].equals("County")) {
                                        mcountry = separated[0] + " " + separated[1];
                                    } else {
                                        mcountry = separated[0] + " " + separated[1] + " " + separated[2];
                                    }

                                } else {
                                    mcountry = separated[0];
                                }
                                country.setText(mcountry);

                            }

                            // The zip is taken only when postal_code is the first type of the
                            // component.
                            if (firstType.equalsIgnoreCase("postal_code")) {
                                mzipcode = component.optString("long_name");
                                zipcode.setText(mzipcode);
                            }
                        }
                    }
                    //Use for get placeTypeName....
                    try {
                        typeArray = parent_jsonObj.getJSONArray("types");
                        System.out.println("typeArray" + typeArray.toString());
                        placeTypeName = "";
                        // The earlier a type comes in this list, the higher its priority. The
                        // start value 10 is above the last index, 6, so the first match always
                        // replaces it. Example: types ["pharmacy", "health", "point_of_interest"]
                        // pick pharmacy (6), then health (4), giving "health".
                        String[] preferArray = {"doctor", "dentist", "physiotherapist", "hospital", "health", "hair_care", "pharmacy"};
                        int index = 10;
                        for (int j = 0; j < typeArray.length(); j++) {
                            String strTypeArray = typeArray.get(j).toString();
                            if (strTypeArray.length() > 0) {
                                int location = Arrays.asList(preferArray).indexOf(strTypeArray);
                                if (location != -1) {
                                    if (location < index) {
                                        index = location;
                                        placeTypeName = strTypeArray;
                                    }
                                }
                            }
                        }
                    } catch (JSONException exception) {
                        Log.e(TAG, exception.getMessage(), exception);
                    }
                    // With no preferred type, the place's first type is used, e.g.
                    // "point_of_interest".
                    if (placeTypeName.length() <= 0 && typeArray.length() > 0) {
                        placeTypeName = typeArray.get(0).toString();
                        System.out.println("placeTypeName" + placeTypeName);
                    }
                }
            } catch (JSONException ex) {
                Log.e(TAG, ex.getMessage(), ex);
            }
        }
    }

    /**
     * Plain GET of a URL with spaces turned into %20. Lines are concatenated without separators,
     * which keeps JSON valid because line breaks only occur between tokens.
     */
    private String downloadUrl(String strUrl) throws IOException {
        String data = "";
        InputStream iStream = null;
        HttpURLConnection urlConnection = null;
        try {
            // Errors inside this try are caught here, so data keeps its empty starting value; the
            // finally block then closes the stream and disconnects.
            strUrl = strUrl.replaceAll(" ", "%20");
            URL url = new URL(strUrl);
            // Creating an http connection to communicate with url
            urlConnection = (HttpURLConnection) url.openConnection();

            // Connecting to url
            urlConnection.connect();

            // Reading data from url
            iStream = urlConnection.getInputStream();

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

    // Downloads place autocomplete results
    class PlacesTask extends AsyncTask<String, Void, String> {
        boolean isFacility;

        public PlacesTask(boolean isFacility) {
            this.isFacility = isFacility;
        }

        @Override
        protected String doInBackground(String... place) {
            // For storing data from web service
            String data = "";
            String input = place[0].replaceAll(" ", "%20");

            try {
                // The typed text is URL-encoded as UTF-8, so spaces become "+", and results are
                // limited to the United States by the components parameter.
                input = "input=" + URLEncoder.encode(place[0], "utf-8");
            } catch (UnsupportedEncodingException ex) {
                Log.e(TAG, ex.getMessage(), ex);
            }
            String url = "https://maps.googleapis.com/maps/api/place/autocomplete/json?key=YOUR_API_KEY&" + input
                    + "&components=country:us";
            System.out.println("url autocomplete" + url);
            url = url.replaceAll(" ", "%20");
            Log.d("mURL", "" + url);
            try {
                // Offline, the task returns an empty string, which ParserTask turns into no
                // suggestions.
                if (status) {
                    data = downloadUrl(url);
                } else
                    ToastUtils.showToastWithMessage(ctx, getResources().getString(R.string.internet_check), R.color.error);
            } catch (Exception e) {
                Log.d("Background Task", e.toString());
            }
            return data;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            try {
                if (status) {
                    parserTask = new ParserTask(isFacility);
                    parserTask.execute(result);
                } else
                    ToastUtils.showToastWithMessage(ctx, getResources().getString(R.string.internet_check), R.color.error);
            } catch (Exception e) {
                Log.e(TAG, e.getMessage(), e);
            }
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    /**
     * Hides the soft keyboard for whichever view has focus; with no focused view it does nothing.
     */
    void hideKeyboard() {
        // Check if no view has focus:
        View view = getCurrentFocus();
        if (view != null) {
            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }
}
