/*
 * Makes a request that labels its body as JSON and turns a JSON object into UTF-8 body bytes.
 */
package com.nornera.android.core.communication.requests.params;

import android.content.Context;

import org.json.JSONObject;

import java.nio.charset.Charset;

/**
 * A request that posts a JSON body.
 */
public class JsonRequestParams extends HttpRequestParams
{
  public JsonRequestParams(Context context, String url)
  {
    super(context, url);
    addHeader("Content-Type", "application/json");
  }

  public void setBody(JSONObject body)
  {
    // Any object gives a non-null body, so getMethod then reports POST.
    setBody(body.toString().getBytes(Charset.forName("UTF-8")));
  }
}
