package com.quasatix.anytime.web.model;

import com.google.gson.annotations.Expose;

/**
 * An error code and message. TADownloadFileAsyncTask fills one to report how a download went.
 */
public class TACommonStatusResponseModel {

    /**
     * 0 means success; any other value is a failure described by message.
     */
    @Expose
    private int error;

    @Expose
    private String message;

    public boolean isStatusOK() {
        return error == 0;
    }

    public void setError(int error) {
        this.error = error;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

}
