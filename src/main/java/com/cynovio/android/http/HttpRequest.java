package com.cynovio.android.http;

import java.net.URL;
import java.util.Map;

/**
 * An HTTP request: where it goes, how, and what it carries.
 */
public interface HttpRequest {
    URL getUrl();

    String getMethod();

    Map<String, String> getHeaders();

    String getBody();

    int getConnectTimeout();

    int getReadTimeout();
}
