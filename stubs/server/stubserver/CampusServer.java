// A small working replacement for the app's backend, which can't be had here. It is the app's HTTP
// proxy: the app keeps its URLs, and the JVM's proxy settings point every host at this server.
// Plain requests arrive in absolute form; https arrives as CONNECT and is ended here with TLS on the
// build's keystore. Requests are routed by path only, and answered from an in-memory store seeded
// from seed.json. Run it alone with: java ... stubserver.CampusServer [port]
package stubserver;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.Base64;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocket;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

public class CampusServer {

  public static final String KEYSTORE = System.getProperty("campus.keystore", "target/server.p12");
  public static final String PASSWORD = "changeit";

  /** What a route answers: a JSON reply, or raw bytes with a content type. */
  public interface Route {
    Object handle(Request r) throws Exception;
  }

  public static class Request {
    public String method;
    public String host;
    public String path;
    public final Map<String, String> params = new LinkedHashMap<String, String>();
    public final Map<String, byte[]> files = new LinkedHashMap<String, byte[]>();

    public String param(String name) {
      return params.get(name);
    }

    /** The parts of an md5* field, decoded by CampusEncoder's rule. */
    public String[] md5(String name) {
      String v = params.get(name);
      if (v == null) return new String[0];
      String[] parts = v.split("\\.", -1);
      for (int i = 0; i < parts.length; i++) {
        parts[i] = new String(Base64.getUrlDecoder().decode(parts[i]), StandardCharsets.UTF_8);
      }
      return parts;
    }
  }

  public static class Raw {
    final String type;
    final byte[] body;

    public Raw(String type, byte[] body) {
      this.type = type;
      this.body = body;
    }
  }

  public final Gson gson = new GsonBuilder().serializeNulls().setDateFormat("yyyy-MM-dd HH:mm:ss").create();
  public final JsonObject seed;
  public final Store store;
  private final Map<String, Route> routes = new ConcurrentHashMap<String, Route>();
  private final List<String> log = new ArrayList<String>();
  private final AtomicInteger ids = new AtomicInteger(1000);
  /** Hosts the app reaches with Apache HttpClient (DefaultHttpClient), which bypasses the proxy. */
  static final String[] DIRECT_HOSTS = {"shop.example"};
  private ServerSocket serverSocket;
  private ServerSocket directSocket;
  private SSLContext ssl;

  public CampusServer() {
    InputStream in = CampusServer.class.getResourceAsStream("/seed.json");
    seed = JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject();
    store = new Store(this);
    AccountRoutes.register(this);
    SchoolRoutes.register(this);
    TopicRoutes.register(this);
    MallRoutes.register(this);
    CentreRoutes.register(this);
  }

  /** Serves path with route; returns the route it replaces, if any. */
  public Route route(String path, Route route) {
    return routes.put(path, route);
  }

  public int nextId() {
    return ids.incrementAndGet();
  }

  public synchronized void log(String line) {
    log.add(line);
    System.out.println("[server] " + line);
  }

  public synchronized List<String> log() {
    return new ArrayList<String>(log);
  }

  public static Map<String, Object> ok(Object data, String message) {
    Map<String, Object> m = new LinkedHashMap<String, Object>();
    m.put("success", true);
    m.put("message", message);
    m.put("data", data);
    return m;
  }

  public static Map<String, Object> ok(Object data) {
    return ok(data, "OK");
  }

  public static Map<String, Object> fail(String message) {
    Map<String, Object> m = new LinkedHashMap<String, Object>();
    m.put("success", false);
    m.put("message", message);
    m.put("data", null);
    return m;
  }

  /** Starts on the given port (0: any free one) and returns the port. */
  public int start(int port) throws Exception {
    KeyStore ks = KeyStore.getInstance("PKCS12");
    try (FileInputStream in = new FileInputStream(KEYSTORE)) {
      ks.load(in, PASSWORD.toCharArray());
    }
    KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
    kmf.init(ks, PASSWORD.toCharArray());
    ssl = SSLContext.getInstance("TLS");
    ssl.init(kmf.getKeyManagers(), null, null);
    serverSocket = new ServerSocket(port, 50, java.net.InetAddress.getLoopbackAddress());
    listen(serverSocket);
    return serverSocket.getLocalPort();
  }

  private void listen(final ServerSocket serverSocket) {
    Thread t = new Thread(new Runnable() {
      public void run() {
        while (!serverSocket.isClosed()) {
          try {
            final Socket s = serverSocket.accept();
            new Thread(new Runnable() {
              public void run() {
                serve(s);
              }
            }).start();
          } catch (IOException e) {
            return;
          }
        }
      }
    }, "campus-server");
    t.setDaemon(true);
    t.start();
  }

  /** Points this JVM's http and https traffic at the server and trusts its certificate. */
  public void useAsProxy() {
    String port = String.valueOf(serverSocket.getLocalPort());
    System.setProperty("http.proxyHost", "127.0.0.1");
    System.setProperty("http.proxyPort", port);
    System.setProperty("https.proxyHost", "127.0.0.1");
    System.setProperty("https.proxyPort", port);
    System.setProperty("http.nonProxyHosts", "");
    System.setProperty("javax.net.ssl.trustStore", KEYSTORE);
    System.setProperty("javax.net.ssl.trustStorePassword", PASSWORD);
    System.setProperty("javax.net.ssl.trustStoreType", "PKCS12");
    String hosts = System.getProperty("jdk.net.hosts.file");
    if (hosts != null) {
      listenDirect(hosts);
    }
  }

  /**
   * Apache HttpClient ignores the proxy settings and resolves its host itself: serve the same routes
   * with TLS on port 443 of a random loopback address and map those hosts to it in the JVM's hosts file.
   */
  private void listenDirect(String hostsFile) {
    if (directSocket == null) {
      java.util.Random random = new java.util.Random();
      for (int i = 0; directSocket == null; i++) {
        try {
          java.net.InetAddress a = java.net.InetAddress.getByAddress(new byte[] {127, (byte) (1 + random.nextInt(254)),
              (byte) random.nextInt(256), (byte) (1 + random.nextInt(254))});
          directSocket = ssl.getServerSocketFactory().createServerSocket(443, 50, a);
        } catch (IOException e) {
          if (i == 5) throw new java.io.UncheckedIOException(e);
        }
      }
      listen(directSocket);
    }
    String ip = directSocket.getInetAddress().getHostAddress();
    try {
      java.nio.file.Files.write(java.nio.file.Paths.get(hostsFile), (ip + " " + String.join(" ", DIRECT_HOSTS) + "\n")
          .getBytes(StandardCharsets.US_ASCII));
    } catch (IOException e) {
      throw new java.io.UncheckedIOException(e);
    }
  }

  private void serve(Socket socket) {
    try {
      socket.setSoTimeout(120000);
      InputStream in = socket.getInputStream();
      String line = readLine(in);
      if (line == null) return;
      String[] first = line.split(" ");
      Map<String, String> headers = readHeaders(in);
      if (first[0].equals("CONNECT")) {
        OutputStream out = socket.getOutputStream();
        out.write("HTTP/1.1 200 Connection Established\r\n\r\n".getBytes(StandardCharsets.US_ASCII));
        out.flush();
        String host = first[1].split(":")[0];
        SSLSocket tls = (SSLSocket) ssl.getSocketFactory().createSocket(socket, host, socket.getPort(), true);
        tls.setUseClientMode(false);
        InputStream tin = tls.getInputStream();
        String tline = readLine(tin);
        if (tline == null) return;
        String[] tfirst = tline.split(" ");
        handle(tfirst[0], "https://" + host + tfirst[1], readHeaders(tin), tin, tls.getOutputStream());
        tls.close();
      } else {
        handle(first[0], first[1], headers, in, socket.getOutputStream());
      }
    } catch (Exception e) {
      log("connection error: " + e);
    } finally {
      try {
        socket.close();
      } catch (IOException ignored) {
      }
    }
  }

  private void handle(String method, String url, Map<String, String> headers, InputStream in, OutputStream out)
      throws IOException {
    Request r = new Request();
    r.method = method;
    String rest = url.replaceFirst("^[a-z]+://", "");
    int slash = rest.indexOf('/');
    r.host = slash < 0 ? rest : rest.substring(0, slash);
    String pathAndQuery = slash < 0 ? "/" : rest.substring(slash);
    int q = pathAndQuery.indexOf('?');
    r.path = q < 0 ? pathAndQuery : pathAndQuery.substring(0, q);
    if (q >= 0) parseForm(pathAndQuery.substring(q + 1), r.params);
    byte[] body = readBody(headers, in);
    String type = headers.getOrDefault("content-type", "");
    if (type.startsWith("multipart/form-data")) {
      parseMultipart(body, type.substring(type.indexOf("boundary=") + 9), r);
    } else if (body.length > 0) {
      parseForm(new String(body, StandardCharsets.UTF_8), r.params);
    }
    Route route = routes.get(r.path);
    if (route == null) {
      for (Map.Entry<String, Route> e : routes.entrySet()) {
        if (e.getKey().endsWith("/") && r.path.startsWith(e.getKey())) route = e.getValue();
      }
    }
    Object reply;
    int status = 200;
    try {
      reply = route == null ? null : route.handle(r);
    } catch (Exception e) {
      log("error in " + r.path + ": " + e);
      reply = fail("服务器错误");
    }
    if (reply == null) {
      status = 404;
      reply = fail("not found: " + r.path);
    }
    log(method + " " + r.host + r.path + " " + r.params + " -> " + status);
    byte[] bytes;
    String contentType;
    if (reply instanceof Raw) {
      bytes = ((Raw) reply).body;
      contentType = ((Raw) reply).type;
    } else {
      bytes = (reply instanceof String ? (String) reply : gson.toJson(reply)).getBytes(StandardCharsets.UTF_8);
      contentType = "application/json;charset=UTF-8";
    }
    String head = "HTTP/1.1 " + status + (status == 200 ? " OK" : " Not Found") + "\r\nContent-Type: " + contentType
        + "\r\nContent-Length: " + bytes.length + "\r\nConnection: close\r\n\r\n";
    out.write(head.getBytes(StandardCharsets.US_ASCII));
    out.write(bytes);
    out.flush();
  }

  private static String readLine(InputStream in) throws IOException {
    ByteArrayOutputStream b = new ByteArrayOutputStream();
    int c;
    while ((c = in.read()) != -1 && c != '\n') {
      if (c != '\r') b.write(c);
    }
    if (c == -1 && b.size() == 0) return null;
    return b.toString("UTF-8");
  }

  private static Map<String, String> readHeaders(InputStream in) throws IOException {
    Map<String, String> headers = new LinkedHashMap<String, String>();
    String line;
    while ((line = readLine(in)) != null && !line.isEmpty()) {
      int colon = line.indexOf(':');
      if (colon > 0) headers.put(line.substring(0, colon).trim().toLowerCase(), line.substring(colon + 1).trim());
    }
    return headers;
  }

  private static byte[] readBody(Map<String, String> headers, InputStream in) throws IOException {
    ByteArrayOutputStream b = new ByteArrayOutputStream();
    if ("chunked".equalsIgnoreCase(headers.get("transfer-encoding"))) {
      int size;
      while ((size = Integer.parseInt(readLine(in).split(";")[0].trim(), 16)) > 0) {
        b.write(in.readNBytes(size));
        readLine(in);
      }
      readLine(in);
    } else if (headers.containsKey("content-length")) {
      b.write(in.readNBytes(Integer.parseInt(headers.get("content-length"))));
    }
    return b.toByteArray();
  }

  private static void parseForm(String form, Map<String, String> params) {
    for (String pair : form.split("&")) {
      if (pair.isEmpty()) continue;
      int eq = pair.indexOf('=');
      String k = eq < 0 ? pair : pair.substring(0, eq);
      String v = eq < 0 ? "" : pair.substring(eq + 1);
      try {
        params.put(URLDecoder.decode(k, "UTF-8"), URLDecoder.decode(v, "UTF-8"));
      } catch (Exception e) {
        params.put(k, v);
      }
    }
  }

  private static void parseMultipart(byte[] body, String boundary, Request r) {
    String text = new String(body, StandardCharsets.ISO_8859_1);
    for (String part : text.split("--" + boundary.replace("\"", ""))) {
      int split = part.indexOf("\r\n\r\n");
      if (split < 0) continue;
      String head = part.substring(0, split);
      String content = part.substring(split + 4);
      if (content.endsWith("\r\n")) content = content.substring(0, content.length() - 2);
      String name = head.replaceFirst("(?s).*?[; ]name=\"([^\"]*)\".*", "$1");
      byte[] data = content.getBytes(StandardCharsets.ISO_8859_1);
      if (head.contains("filename=")) {
        r.files.put(name, data);
      } else {
        r.params.put(name, new String(data, StandardCharsets.UTF_8));
      }
    }
  }

  public static void main(String[] args) throws Exception {
    CampusServer server = new CampusServer();
    int port = server.start(args.length > 0 ? Integer.parseInt(args[0]) : 8888);
    System.out.println("campus replacement server: proxy on 127.0.0.1:" + port);
    Thread.currentThread().join();
  }
}
