/*
 * Sends a blocking HTTP GET with optional headers through the Apache HttpClient and reads a
 * response body into one string. doGet returns the raw response so the caller can check the status
 * before passing it to readBody.
 */
package ru.pelraro.amigo;

import android.text.TextUtils;
import android.util.Log;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.URI;
import java.util.ArrayList;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

import unnamed.DebugLog;

/**
 * Вспомогательный класс для отправки GET-запросов
 */

public class HttpTransport {

    public static HttpResponse doGet(String url, ArrayList<String> names, ArrayList<String> values) throws IOException {

        HttpResponse response = null;
        // A null or empty URL is logged and yields null rather than an exception, so callers must
        // check for null.
        if (TextUtils.isEmpty(url)) {
            Log.e("HttpTransportManager", "doGet was called with null or empty url");
            return null;
        }
        // A new client is built for every call, so no client state is shared between requests.
        // URI.create throws IllegalArgumentException for a malformed URL.
        HttpClient client = new DefaultHttpClient();
        URI source = URI.create(url);
        HttpGet get = new HttpGet(source);

        // Headers are paired by index, names.get(i) with values.get(i). Lists of different sizes
        // return null without sending anything, and a null list on either side sends no extra
        // headers.
        if (values != null && names != null) {
            if (names.size() != values.size()) {
                Log.e("HttpTransportManager", "doPost received invalid header fields / values combination.");
                return response;
            }

            for (int i = 0; i < names.size(); i++) {
                get.addHeader(names.get(i), values.get(i));
            }
        }

        DebugLog.debugLog("HttpTransportManager", "Sending Get request to: " + url);
        response = client.execute(get);
        DebugLog.debugLog("HttpTransportManager", "Response code: " + response.getStatusLine().getStatusCode());

        return response;
    }

    public static String readBody(HttpResponse response) throws IOException {
        HttpEntity entity = response.getEntity();
        InputStreamReader streamReader = new InputStreamReader(entity.getContent());
        BufferedReader reader =  new BufferedReader(streamReader);
        StringBuilder build = new StringBuilder();
        String line = "";

        try {
            // readLine strips line terminators, so a body of "a\nb" comes back as "ab". The reader
            // decodes with the platform default charset.
            while ((line = reader.readLine()) != null) {
                build.append(line);
            }
        } finally {
            reader.close();
        }

        return build.toString();
    }
}
