/*
 * Stand-in for the Rentavik ad server: a loopback HTTP server whose answers are the files under
 * stubs/data/adserver. GET /ad?zone=Z answers zones/Z.json ({server} replaced by this server's
 * address), GET /targeting?org=O answers targeting/O.txt, GET /click answers 200, any other path
 * answers files/<path>; a missing file answers 404. It keeps the request lines it got.
 */
package adserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

public final class AdServer implements HttpHandler {
  private final HttpServer mServer;
  private final List<String> mRequests = new CopyOnWriteArrayList<String>();

  /** Starts the server on a free loopback port. */
  public AdServer() throws IOException {
    mServer = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
    mServer.createContext("/", this);
    mServer.start();
  }

  /** @return the server's address, as the rentavik.server setting takes it */
  public String getUrl() {
    return "http://" + InetAddress.getLoopbackAddress().getHostAddress() + ":"
        + mServer.getAddress().getPort();
  }

  /** @return the request lines got so far, as "METHOD /path?query" */
  public List<String> getRequests() {
    return mRequests;
  }

  public void stop() {
    mServer.stop(0);
  }

  @Override
  public void handle(HttpExchange exchange) throws IOException {
    URI uri = exchange.getRequestURI();
    mRequests.add(exchange.getRequestMethod() + " " + uri.getRawPath()
        + (uri.getRawQuery() == null ? "" : "?" + uri.getRawQuery()));
    Map<String, String> query = new HashMap<String, String>();
    if (uri.getRawQuery() != null) {
      for (String pair : uri.getRawQuery().split("&")) {
        int equals = pair.indexOf('=');
        if (equals > 0) {
          query.put(pair.substring(0, equals), URLDecoder.decode(pair.substring(equals + 1), StandardCharsets.UTF_8));
        }
      }
    }
    String path = uri.getPath();
    byte[] body;
    if (path.equals("/click")) {
      body = new byte[0];
    } else if (path.equals("/ad")) {
      body = read("zones/" + query.get("zone") + ".json");
      if (body != null) {
        body = new String(body, StandardCharsets.UTF_8).replace("{server}", getUrl())
            .getBytes(StandardCharsets.UTF_8);
      }
    } else if (path.equals("/targeting")) {
      body = read("targeting/" + query.get("org") + ".txt");
    } else {
      body = read("files" + path);
    }
    exchange.sendResponseHeaders(body == null ? 404 : 200, body == null || body.length == 0 ? -1 : body.length);
    OutputStream out = exchange.getResponseBody();
    if (body != null) {
      out.write(body);
    }
    out.close();
  }

  private static byte[] read(String name) throws IOException {
    InputStream in = AdServer.class.getResourceAsStream("/adserver/" + name);
    if (in == null) {
      return null;
    }
    ByteArrayOutputStream out = new ByteArrayOutputStream();
    byte[] buffer = new byte[4096];
    for (int count; (count = in.read(buffer)) != -1;) {
      out.write(buffer, 0, count);
    }
    in.close();
    return out.toByteArray();
  }
}
