// Stand-in for a NEO server's REST API (NEO commands switches and is not rebuilt here): a small HTTP
// server on 127.0.0.1 that serves the login and the views the plug-in asks for from a JSON data file,
// and answers the network and port posts with 202, printing what it received.
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.io.StringWriter;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.codehaus.jackson.JsonFactory;
import org.codehaus.jackson.JsonGenerator;
import org.codehaus.jackson.JsonParser;
import org.codehaus.jackson.JsonToken;

/**
 * The data file holds an object by switch IP, each with its "system" and
 * its views ("system-ports", "system-links", "system-installed-os",
 * "system-inventory", "events"); it is read again on each request.
 */
public class NeoRestServer {
   private final HttpServer _server;
   private final File _dataFile;
   private final String _username;
   private final String _password;
   private final List<String> _posts = Collections.synchronizedList(new ArrayList<String>());

   public NeoRestServer(int port, File dataFile, String username, String password) throws IOException {
      _dataFile = dataFile;
      _username = username;
      _password = password;
      _server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
      _server.createContext("/neo/login", this::login);
      _server.createContext("/neo/repository/views/", this::view);
      _server.createContext("/neo/events", this::view);
      _server.createContext("/neo/cloudx/", this::post);
   }

   public static void main(String[] args) throws IOException {
      NeoRestServer server = new NeoRestServer(Integer.parseInt(args[0]), new File(args[1]), args[2], args[3]);
      server.start();
      System.out.println("NEO stand-in on 127.0.0.1:" + server.getPort() + ", serving " + args[1]);
   }

   public void start() {
      _server.start();
   }

   public void stop() {
      _server.stop(0);
   }

   public int getPort() {
      return _server.getAddress().getPort();
   }

   /**
    * @return each network and port post received, as its path and body
    */
   public List<String> getPosts() {
      return _posts;
   }

   private void login(HttpExchange exchange) throws IOException {
      int status = 200;
      if ("POST".equals(exchange.getRequestMethod())) {
         Map<String, String> form = new LinkedHashMap<String, String>();
         for (String field : body(exchange).split("&")) {
            String[] pair = field.split("=", 2);
            form.put(URLDecoder.decode(pair[0], "UTF-8"), URLDecoder.decode(pair[pair.length - 1], "UTF-8"));
         }
         boolean valid = _username.equals(form.get("username")) && _password.equals(form.get("password"));
         status = valid ? 200 : 401;
      }
      reply(exchange, status, "{}");
   }

   private void view(HttpExchange exchange) throws IOException {
      String path = exchange.getRequestURI().getPath();
      String view = path.substring(path.lastIndexOf('/') + 1);
      String query = exchange.getRequestURI().getQuery();
      String ip = query == null ? null : query.substring(query.indexOf('=') + 1).replaceFirst("\\.system$", "");
      Map<String, Map<String, String>> data = load();
      String json = "[]";
      if ("systems".equals(view)) {
         List<String> systems = new ArrayList<String>();
         for (Map.Entry<String, Map<String, String>> entry : data.entrySet()) {
            if (ip == null || ip.equals(entry.getKey())) {
               systems.add(entry.getValue().get("system"));
            }
         }
         json = "[" + String.join(",", systems) + "]";
      } else if (data.containsKey(ip) && data.get(ip).containsKey(view)) {
         json = data.get(ip).get(view);
      }
      reply(exchange, 200, json);
   }

   private void post(HttpExchange exchange) throws IOException {
      String received = exchange.getRequestURI().getPath() + " " + body(exchange);
      System.out.println("NEO stand-in received POST " + received);
      _posts.add(received);
      reply(exchange, 202, "{}");
   }

   private Map<String, Map<String, String>> load() throws IOException {
      Map<String, Map<String, String>> data = new LinkedHashMap<String, Map<String, String>>();
      JsonFactory factory = new JsonFactory();
      JsonParser parser = factory.createJsonParser(_dataFile);
      parser.nextToken();
      while (parser.nextToken() == JsonToken.FIELD_NAME) {
         Map<String, String> views = new LinkedHashMap<String, String>();
         data.put(parser.getCurrentName(), views);
         parser.nextToken();
         while (parser.nextToken() == JsonToken.FIELD_NAME) {
            String view = parser.getCurrentName();
            parser.nextToken();
            StringWriter json = new StringWriter();
            JsonGenerator generator = factory.createJsonGenerator(json);
            generator.copyCurrentStructure(parser);
            generator.close();
            views.put(view, json.toString());
         }
      }
      parser.close();
      return data;
   }

   private static String body(HttpExchange exchange) throws IOException {
      return new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
   }

   private static void reply(HttpExchange exchange, int status, String json) throws IOException {
      byte[] bytes = json.getBytes(StandardCharsets.UTF_8);
      exchange.getResponseHeaders().set("Content-Type", "application/json");
      exchange.sendResponseHeaders(status, bytes.length);
      try (OutputStream out = exchange.getResponseBody()) {
         out.write(bytes);
      }
   }
}
