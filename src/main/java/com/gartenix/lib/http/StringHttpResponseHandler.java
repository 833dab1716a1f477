package com.gartenix.lib.http;

/**
 * Used to intercept and handle the responses from requests made using {@link
 * AsyncHttpClient}, with the difference that the response is given as a raw
 * string instead of as a {@link org.json.JSONObject} or {@link
 * org.json.JSONArray}.
 */
public class StringHttpResponseHandler extends AsyncHttpResponseHandler<String> {
}
