package com.androidnetworking.error;

/**
 * Stand-in for the networking library's ANError: the detail ("connectionError",
 * "responseFromServerError" or "parseError"), the body and the status line when there was one.
 */
public class ANError extends Exception {

    private final String mErrorDetail;
    private final String mErrorBody;
    private final String mResponse;

    public ANError(String errorDetail, String errorBody, String response, Throwable cause) {
        super(errorDetail, cause);
        mErrorDetail = errorDetail;
        mErrorBody = errorBody;
        mResponse = response;
    }

    public String getErrorDetail() {
        return mErrorDetail;
    }

    public String getErrorBody() {
        return mErrorBody;
    }

    public String getResponse() {
        return mResponse;
    }
}
