package com.androidnetworking;

import com.androidnetworking.common.ANRequest;

/** Stand-in for the networking library's AndroidNetworking: builds form POST requests. */
public class AndroidNetworking {

    public static ANRequest.PostRequestBuilder post(String url) {
        return new ANRequest.PostRequestBuilder(url);
    }
}
