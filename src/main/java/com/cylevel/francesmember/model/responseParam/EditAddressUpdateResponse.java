/*
 * Holds the status code, message and response status of an address-edit reply as strings, each
 * with a getter and setter; no constructor is declared, so a new instance starts with all three
 * null.
 */
package com.cylevel.francesmember.model.responseParam;

public class EditAddressUpdateResponse {
    private String StatusCode;
    private String Message;
    private String ResponseStatus;
    public String getStatusCode() {
        return StatusCode;
    }

    public void setStatusCode(String statusCode) {
        StatusCode = statusCode;
    }

    public String getMessage() {
        return Message;
    }

    public void setMessage(String message) {
        Message = message;
    }

    public String getResponseStatus() {
        return ResponseStatus;
    }

    public void setResponseStatus(String responseStatus) {
        ResponseStatus = responseStatus;
    }

}
