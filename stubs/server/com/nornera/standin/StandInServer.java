// Stand-in for the SDK's servers, which can't be had here: a small HTTP server on 127.0.0.1 and a
// free port that answers each endpoint the SDK calls, computing its answers from the request, and
// records every request it receives. Tests and the example start it in-process.
package com.nornera.standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;

import javax.imageio.ImageIO;

/**
 * The SDK's servers in one. Errors are answered as {"error": "<type>.<code>"}, the type naming the
 * family of the endpoint ("location" under /location/, "advertisement" under /ads/).
 */
public final class StandInServer
{
  /** A request as the server received it. */
  public static final class RecordedRequest
  {
    public final String method;
    public final String path;
    public final Map<String, String> query;
    public final Map<String, String> headers;
    public final byte[] body;

    RecordedRequest(String method, String path, Map<String, String> query, Map<String, String> headers, byte[] body)
    {
      this.method = method;
      this.path = path;
      this.query = query;
      this.headers = headers;
      this.body = body;
    }

    public String bodyText()
    {
      try
      {
        return new String(body, "UTF-8");
      }
      catch (UnsupportedEncodingException e)
      {
        throw new IllegalStateException(e);
      }
    }

    /** The body as a JSON object; a body that is none fails the caller's check. */
    public JSONObject json()
    {
      try
      {
        return new JSONObject(bodyText());
      }
      catch (JSONException e)
      {
        throw new IllegalArgumentException(e);
      }
    }

    /** A header by its name in lower case, or null. */
    public String header(String name)
    {
      return headers.get(name.toLowerCase());
    }
  }

  private final HttpServer server;
  private final List<RecordedRequest> requests = Collections.synchronizedList(new ArrayList<RecordedRequest>());
  private final AtomicInteger geofenceAnswers = new AtomicInteger();
  private volatile long latency;

  private StandInServer(HttpServer server)
  {
    this.server = server;
  }

  /** Starts a server on 127.0.0.1 and a free port. */
  public static StandInServer start() throws IOException
  {
    HttpServer http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
    final StandInServer standIn = new StandInServer(http);
    http.createContext("/", exchange -> standIn.handle(exchange));
    http.setExecutor(Executors.newCachedThreadPool());
    http.start();
    return standIn;
  }

  public void stop()
  {
    server.stop(0);
  }

  /** The address the SDK's server setting points at. */
  public String baseUrl()
  {
    return "http://127.0.0.1:" + server.getAddress().getPort();
  }

  /** Makes every answer take this long, as on a slow network. */
  public void setLatency(long millis)
  {
    latency = millis;
  }

  /** The requests received on the path, oldest first. */
  public List<RecordedRequest> requests(String path)
  {
    List<RecordedRequest> found = new ArrayList<>();
    synchronized (requests)
    {
      for (RecordedRequest request : requests)
      {
        if (request.path.equals(path))
        {
          found.add(request);
        }
      }
    }
    return found;
  }

  /** Every request received, oldest first. */
  public List<RecordedRequest> requests()
  {
    synchronized (requests)
    {
      return new ArrayList<>(requests);
    }
  }

  private void handle(HttpExchange exchange) throws IOException
  {
    RecordedRequest request = record(exchange);
    try
    {
      if (latency > 0)
      {
        Thread.sleep(latency);
      }
      String path = request.path;
      if (path.equals("/errors"))
      {
        uploadErrors(exchange, request);
      }
      else if (path.startsWith("/files/"))
      {
        file(exchange, path.substring("/files/".length()));
      }
      else if (path.startsWith("/location/"))
      {
        location(exchange, request);
      }
      else if (path.startsWith("/ads/"))
      {
        ads(exchange, request);
      }
      else
      {
        error(exchange, 404, family(path) + ".unimplemented_http_method");
      }
    }
    catch (JSONException | IllegalArgumentException e)
    {
      error(exchange, 400, family(request.path) + ".request_invalid");
    }
    catch (InterruptedException e)
    {
      Thread.currentThread().interrupt();
    }
    finally
    {
      exchange.close();
    }
  }

  /** Critical errors of an app: counted when the upload names its app, refused when not. */
  private void uploadErrors(HttpExchange exchange, RecordedRequest request) throws IOException, JSONException
  {
    JSONObject upload = request.json();
    if (upload.optJSONObject("params") == null || upload.getJSONObject("params").optString("app_id").isEmpty())
    {
      error(exchange, 401, "errors.missing_app_id");
      return;
    }
    json(exchange, 200, new JSONObject().put("received", upload.getJSONArray("errors").length()));
  }

  /** The location server: visits, user tracking, usage, service settings and geofences of an app. */
  private void location(HttpExchange exchange, RecordedRequest request) throws IOException, JSONException
  {
    String path = request.path;
    if (path.equals("/location/visit-url"))
    {
      json(exchange, 200, new JSONObject().put("geofence", request.query.get("geofence")));
      return;
    }
    if (path.equals("/location/tracking"))
    {
      json(exchange, 200, new JSONObject().put("bytes", request.body.length));
      return;
    }
    JSONObject body = request.body.length > 0 ? request.json() : new JSONObject();
    String appId = request.query.containsKey("app_id") ? request.query.get("app_id") : body.optString("app_id");
    if (appId.isEmpty() || appId.equals("null"))
    {
      error(exchange, 401, "location.unauthorized");
      return;
    }
    switch (path)
    {
      case "/location/visit":
        json(exchange, 200, new JSONObject().put("received", 1));
        break;
      case "/location/visits":
        json(exchange, 200, new JSONObject().put("received", body.getJSONArray("visits").length()));
        break;
      case "/location/usage":
        json(exchange, 200, new JSONObject().put("received", body.getJSONArray("events").length()));
        break;
      case "/location/settings":
        json(exchange, 200, new JSONObject().put("shutdown_timeout", 5 * 60 * 1000).put("sample_interval", 15 * 60 * 1000)
            .put("upload_interval", 6 * 60 * 60 * 1000));
        break;
      case "/location/geofences":
        geofences(exchange, body);
        break;
      default:
        error(exchange, 404, "location.unimplemented_http_method");
    }
  }

  /**
   * Geofences around the request's location: a micro geofence of 100 m for each category asked
   * for ("push_notification" asks for "push"), whose visits hit a visit URL on this server, and a
   * macro geofence of 5 km. Without categories the answer has no geofences. Each answer's geofences
   * have ids of their own, as the SDK matches a removal back to its stored geofences by id.
   */
  private void geofences(HttpExchange exchange, JSONObject body) throws IOException, JSONException
  {
    JSONObject location = body.optJSONObject("location");
    if (location == null)
    {
      error(exchange, 400, "location.unable_to_locate");
      return;
    }
    double lat = location.getDouble("lat");
    double lng = location.getDouble("lng");
    String place = Math.round(lat * 1e4) + "-" + Math.round(lng * 1e4) + "-" + geofenceAnswers.incrementAndGet();
    JSONArray micro = new JSONArray();
    Iterator<String> keys = body.keys();
    while (keys.hasNext())
    {
      String key = keys.next();
      if (body.opt(key) != Boolean.TRUE || key.equals("connected") || key.equals("location_tracking") || key.equals("dev"))
      {
        continue;
      }
      String category = key.equals("push_notification") ? "push" : key;
      String id = category + "-" + place;
      micro.put(new JSONObject().put("id", id).put("category", category).put("lat", lat).put("lng", lng)
          .put("radius", 100).put("ttl", 60 * 60 * 1000)
          .put("visit_types", new JSONArray().put("enter").put("exit").put("dwell"))
          .put("visit_dwell_time", 60 * 1000).put("out_poll_rate", 2 * 60 * 1000)
          .put("register_visit", true).put("visit_url", baseUrl() + "/location/visit-url?geofence=" + id));
    }
    JSONObject answer = new JSONObject().put("sleep", 60 * 60 * 1000);
    if (micro.length() > 0)
    {
      answer.put("micro", micro).put("macro", new JSONObject().put("id", "macro-" + place).put("lat", lat).put("lng", lng)
          .put("radius", 5000).put("ttl", 60 * 60 * 1000));
    }
    json(exchange, 200, answer);
  }

  /** The ads server: ad requests, the creatives they name, install tokens, ad events, configuration, analytics. */
  private void ads(HttpExchange exchange, RecordedRequest request) throws IOException, JSONException
  {
    String path = request.path;
    String appUid = request.query.get("app_uid");
    if (path.startsWith("/ads/creatives/"))
    {
      creative(exchange, path.substring("/ads/creatives/".length()));
      return;
    }
    if (path.startsWith("/ads/impression/") || path.startsWith("/ads/landing/") || path.equals("/ads/event"))
    {
      send(exchange, 200, "text/plain", new byte[0]);
      return;
    }
    switch (path)
    {
      case "/ads/token":
        if (request.query.getOrDefault("token", "").isEmpty())
        {
          error(exchange, 400, "advertisement.missing_token");
        }
        else
        {
          send(exchange, 200, "text/plain", new byte[0]);
        }
        return;
      case "/ads/request":
        if (!request.query.containsKey("ad_unit_id") && (appUid == null || appUid.isEmpty() || appUid.equals("null")))
        {
          error(exchange, 401, "advertisement.unauthorized");
          return;
        }
        adRequest(exchange, request.json(), request.query.get("ad_unit_id"));
        return;
      case "/ads/config":
        if (appUid == null || appUid.isEmpty())
        {
          error(exchange, 401, "advertisement.unauthorized");
          return;
        }
        json(exchange, 200, new JSONObject().put("registered", true).put("ads_enabled", true)
            .put("notification_scheduling", false).put("critical_error_url", baseUrl() + "/errors"));
        return;
      case "/ads/analytics":
        JSONObject upload = request.json();
        if (upload.optString("app_uid").isEmpty())
        {
          error(exchange, 401, "advertisement.unauthorized");
          return;
        }
        json(exchange, 200, new JSONObject().put("received", upload.getJSONArray("events").length()));
        return;
      default:
        error(exchange, 404, "advertisement.unimplemented_http_method");
    }
  }

  /**
   * An ad for the requested type. The ad unit picks the content type by its first word ("video-",
   * "native-", "mraid-"; otherwise display for banners and interstitials), "nofill-" asks for no ad,
   * "foreign-" names another app's unit and "refresh-" adds a refresh rate. Creatives and click
   * targets are served here, named by the creative id.
   */
  private void adRequest(HttpExchange exchange, JSONObject body, String adUnit) throws IOException, JSONException
  {
    String adType = body.getString("ad_type");
    String unit = adUnit != null ? adUnit : "";
    if (unit.startsWith("nofill"))
    {
      error(exchange, 404, "advertisement.no_ad_available");
      return;
    }
    if (unit.startsWith("foreign"))
    {
      error(exchange, 401, "advertisement.unauthorized");
      return;
    }
    String contentType;
    switch (adType)
    {
      case "notification":
        contentType = "notification";
        break;
      case "native":
        contentType = "native";
        break;
      case "banner":
      case "interstitial":
        contentType = unit.startsWith("video") ? "video" : unit.startsWith("native") ? "native" : "display";
        break;
      default:
        error(exchange, 400, "advertisement.invalid_style_type");
        return;
    }
    String id = contentType + "-" + Integer.toHexString((adType + unit).hashCode());
    String creatives = baseUrl() + "/ads/creatives/" + id;
    JSONObject ad = new JSONObject().put("creative_id", id).put("campaign_id", "campaign-" + adType)
        .put("default_url", baseUrl() + "/ads/landing/" + id)
        .put("clicks", new JSONObject().put("cta", new JSONObject().put("url", baseUrl() + "/ads/landing/" + id + "?key=cta")))
        .put("impression_urls", new JSONArray().put(baseUrl() + "/ads/impression/" + id));
    switch (contentType)
    {
      case "display":
        ad.put("html_url", creatives + ".html").put("mraid", unit.startsWith("mraid"));
        break;
      case "video":
        ad.put("video_url", creatives + ".mp4");
        break;
      default:
        ad.put("title", "Ad " + id).put("description", "An ad of " + (unit.isEmpty() ? "the app" : unit))
            .put("call_to_action", "Open").put("icon_url", creatives + ".png").put("image_url", creatives + ".png")
            .put("url", baseUrl() + "/ads/landing/" + id).put("default_click_url", "adclick://ads.example/clicks?key=cta")
            .put("sound", true).put("vibration", false);
    }
    JSONObject answer = new JSONObject().put("ad_content_type", contentType).put("ad", ad)
        .put("timestamp", System.currentTimeMillis());
    if (unit.startsWith("refresh"))
    {
      answer.put("refresh_rate", 30);
    }
    json(exchange, 200, answer);
  }

  /** A creative by its name: a page linking to its landing, a picture of one colour, or video bytes. */
  private void creative(HttpExchange exchange, String name) throws IOException
  {
    String id = name.substring(0, Math.max(0, name.lastIndexOf('.')));
    if (name.endsWith(".html"))
    {
      String page = "<html><body><a href=\"" + baseUrl() + "/ads/landing/" + id + "\">Ad " + id + "</a></body></html>";
      send(exchange, 200, "text/html; charset=utf-8", page.getBytes("UTF-8"));
    }
    else if (name.endsWith(".png"))
    {
      BufferedImage picture = new BufferedImage(8, 8, BufferedImage.TYPE_INT_RGB);
      Graphics graphics = picture.getGraphics();
      graphics.setColor(new Color(id.hashCode() & 0xffffff));
      graphics.fillRect(0, 0, 8, 8);
      ByteArrayOutputStream png = new ByteArrayOutputStream();
      ImageIO.write(picture, "png", png);
      send(exchange, 200, "image/png", png.toByteArray());
    }
    else if (name.endsWith(".mp4"))
    {
      send(exchange, 200, "video/mp4", ("video " + id).getBytes("UTF-8"));
    }
    else
    {
      error(exchange, 404, "advertisement.creative_not_found");
    }
  }

  /** A text file named by the path, which clients may cache for an hour. */
  private void file(HttpExchange exchange, String name) throws IOException
  {
    exchange.getResponseHeaders().set("Cache-Control", "max-age=3600");
    send(exchange, 200, "text/plain; charset=utf-8", ("Contents of " + name).getBytes("UTF-8"));
  }

  private static String family(String path)
  {
    if (path.startsWith("/location/"))
    {
      return "location";
    }
    return path.startsWith("/ads/") ? "advertisement" : "server";
  }

  private static void error(HttpExchange exchange, int status, String code) throws IOException
  {
    try
    {
      json(exchange, status, new JSONObject().put("error", code));
    }
    catch (JSONException e)
    {
      throw new IOException(e);
    }
  }

  private static void json(HttpExchange exchange, int status, JSONObject body) throws IOException
  {
    send(exchange, status, "application/json", body.toString().getBytes("UTF-8"));
  }

  private static void send(HttpExchange exchange, int status, String contentType, byte[] body) throws IOException
  {
    exchange.getResponseHeaders().set("Content-Type", contentType);
    exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
    try (OutputStream out = exchange.getResponseBody())
    {
      out.write(body);
    }
  }

  private RecordedRequest record(HttpExchange exchange) throws IOException
  {
    Map<String, String> query = new LinkedHashMap<>();
    String rawQuery = exchange.getRequestURI().getRawQuery();
    if (rawQuery != null)
    {
      for (String pair : rawQuery.split("&"))
      {
        int equals = pair.indexOf('=');
        query.put(decode(equals < 0 ? pair : pair.substring(0, equals)), equals < 0 ? "" : decode(pair.substring(equals + 1)));
      }
    }
    Map<String, String> headers = new LinkedHashMap<>();
    for (Map.Entry<String, List<String>> header : exchange.getRequestHeaders().entrySet())
    {
      headers.put(header.getKey().toLowerCase(), header.getValue().get(0));
    }
    ByteArrayOutputStream body = new ByteArrayOutputStream();
    try (InputStream in = exchange.getRequestBody())
    {
      byte[] buffer = new byte[8192];
      for (int count; (count = in.read(buffer)) != -1; )
      {
        body.write(buffer, 0, count);
      }
    }
    RecordedRequest request = new RecordedRequest(exchange.getRequestMethod(), exchange.getRequestURI().getPath(),
        query, headers, body.toByteArray());
    requests.add(request);
    return request;
  }

  private static String decode(String text) throws UnsupportedEncodingException
  {
    return URLDecoder.decode(text, "UTF-8");
  }
}
