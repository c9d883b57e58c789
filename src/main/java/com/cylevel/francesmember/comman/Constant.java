/*
 * Global mutable state shared across screens through static fields, with no synchronization:
 * booking choices (trip type, medical and non-medical reasons with their IDs, mode of transport),
 * appointment and home address parts, navigation flags, the current ride and a member list. Any
 * screen may read or overwrite any field, so values last until the process ends or some code
 * resets them. The final constants at the end are the API base address and the shared date and
 * time patterns.
 */
package com.cylevel.francesmember.comman;

import com.cylevel.francesmember.model.responseParam.MemberList;
import com.cylevel.francesmember.model.responseParam.RideModel;

import java.util.ArrayList;

public class Constant {

    /**
     * Ends with a slash, so relative endpoint paths can be appended directly.
     */
    public static final String BASE_URL = "https://portal.example/MemberApp-V1.7/api/";
    /**
     * Stays null until assigned, unlike the String fields, which start empty.
     */
    public static ArrayList<MemberList> cMemberLists;

    public static String motMode = "";
    public static String ambulenceType = "";
    public static String medicalReason = "";
    public static String nonMedicalReason = "";
    public static String tripType = "";
    public static String medicalID = "";
    public static String tripTypeID = "";
    public static String nonMedicalID = "";
    public static String tripMOTValue = "";
    public static String tripMOTName = "";
    /**
     * Starts as the string "0", not empty like the other String fields.
     */
    public static String returnRide = "0";
    public static String appointmnetAddress = "";
    public static String mcountry = "";
    public static String mfacility = "";
    public static String mphone = "";
    public static String mstate = "";
    public static String mcity = "";
    public static String mzipcode = "";
    public static String homeAddress = "";
    public static String filter = "";
    public static String backDropOff = "";
    public static String isFromLogin = "";
    public static String isFromRegister = "";
    public static String backSuccessScreen = "";
    public static String facilityHomeAddress = "";

    public static boolean isEditedPick = false;
    public static boolean isEditedDrop = false;
    /**
     * Declared without an initializer, so this and the flags below start false.
     */
    public static boolean isHomeChange;
    public static boolean notificationClicked;

    public static boolean notificationMessage;
    public static boolean isAlreaadyRating;
    /**
     * Null until a ride is stored here.
     */
    public static RideModel mRidesListObj;

    public static String address1 = "";
    public static String address2 = "";


    public static final String DATE_FORMAT = "yyyy-MM-dd";
    /**
     * Uses a 12-hour clock with an AM/PM marker: 2:05 PM formats as "02:05 PM".
     */
    public static final String PICKUP_NOW_DATETIME_FORMAT = "hh:mm a";
    public static final String PICKUP_DATETIME_FORMAT = "EEEE, MMM dd, yyyy, hh:mm a";
    /**
     * Uses a 24-hour clock with seconds: 2:05 PM formats as "14:05:00".
     */
    public static final String TIME_FORMAT = "HH:mm:ss";

}
