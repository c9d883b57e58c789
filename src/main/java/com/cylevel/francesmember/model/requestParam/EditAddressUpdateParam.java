/*
 * Holds the ten string values of an address-edit request: the user, token, client and member ids,
 * plus one street line, city, state, zip, county and phone. The constructor fills every field at
 * once. Each field also has its own getter and setter, so an instance can be built whole and then
 * adjusted one field at a time. Nothing here validates or normalises a value.
 */
package com.cylevel.francesmember.model.requestParam;

public class EditAddressUpdateParam {
    private String RegClientUserId;
    private String AuthToken;
    private String ClientId;
    private String MemberId;
    /**
     * Only one street line is kept; there is no second address field to join with it.
     */
    private String Address1;
    private String City;
    private String State;
    private String Zip;
    private String County;
    private String Phone;

    /**
     * Stores each argument unchanged in the field at the same position, with no null or format
     * checks, so a null argument leaves that field null.
     */
    public EditAddressUpdateParam(String regClientUserId, String authToken, String clientId,
                                  String memberId, String address1, String city, String state,
                                  String zip, String county, String phone) {
        this.RegClientUserId = regClientUserId;
        this.AuthToken = authToken;
        this.ClientId = clientId;
        this.MemberId = memberId;
        this.Address1 = address1;
        this.City = city;
        this.State = state;
        this.Zip = zip;
        this.County = county;
        this.Phone = phone;
    }

    public String getRegClientUserId() {
        return RegClientUserId;
    }

    public void setRegClientUserId(String regClientUserId) {
        RegClientUserId = regClientUserId;
    }

    public String getAuthToken() {
        return AuthToken;
    }

    public void setAuthToken(String authToken) {
        AuthToken = authToken;
    }

    public String getClientId() {
        return ClientId;
    }

    public void setClientId(String clientId) {
        ClientId = clientId;
    }

    public String getMemberId() {
        return MemberId;
    }

    public void setMemberId(String memberId) {
        MemberId = memberId;
    }

    public String getAddress1() {
        return Address1;
    }

    public void setAddress1(String address1) {
        Address1 = address1;
    }

    public String getCity() {
        return City;
    }

    public void setCity(String city) {
        City = city;
    }

    public String getState() {
        return State;
    }

    public void setState(String state) {
        State = state;
    }

    public String getZip() {
        return Zip;
    }

    public void setZip(String zip) {
        Zip = zip;
    }

    public String getCounty() {
        return County;
    }

    public void setCounty(String county) {
        County = county;
    }

    public String getPhone() {
        return Phone;
    }

    public void setPhone(String phone) {
        Phone = phone;
    }

}
