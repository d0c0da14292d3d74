/*
 * Stand-in for the vendor's server, which can't be had here. It serves what the app's Notify and
 * UpdateAccessNumber post, on 127.0.0.1, and keeps what it is told in memory:
 *   POST /client_2.0/activate, /client_2.0/update  -> <response><status>NNN</status></response>
 *   POST /Access/GetAccessNumber                   -> {"status":"NNN","msg":"..."}
 * Start it from the project's root with: java stubs/vendor/Server.java [port]   (8765 by default)
 * and point the app at it with -Dccpal.server=http://127.0.0.1:PORT.
 */
package vendor;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.math.BigInteger;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class Server
{
  /** RandomSignature's salt */
  static final String SALT = "SIGNATURE_SALT_PLACEHOLDER";

  /** Access numbers by the leading digits of the caller's phone number; the longest match wins. */
  static final String[][] ACCESS_NUMBERS =
  {
    { "1", "18005550100" },
    { "1212", "12125550142" },
    { "1416", "14165550199" },
    { "1613", "16135550123" },
    { "44", "442079460000" },
    { "4420", "442079460123" },
    { "61", "61255501234" },
  };

  /** Activated clients by client_id: phone number, access number and the calls they reported */
  final Map<String, String[]> clients = new ConcurrentHashMap<String, String[]>();
  final Map<String, Integer> dialCounts = new ConcurrentHashMap<String, Integer>();

  public static void main(String[] args) throws IOException
  {
    int port = args.length > 0 ? Integer.parseInt(args[0]) : 8765;
    start(port);
    System.out.println("vendor server stand-in listening on http://127.0.0.1:" + port);
  }

  public static HttpServer start(int port) throws IOException
  {
    final Server vendor = new Server();
    HttpServer http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
    http.createContext("/client_2.0/", exchange -> vendor.notice(exchange));
    http.createContext("/Access/GetAccessNumber", exchange -> vendor.accessNumber(exchange));
    http.start();
    return http;
  }

  void notice(HttpExchange exchange) throws IOException
  {
    String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
    Map<String, String> form = parseForm(body);
    String path = exchange.getRequestURI().getPath();
    String id = form.get("client_id");
    String status;

    if (!signatureMatches(body, exchange.getRequestHeaders().getFirst("X-netspectrum-random-signature")))
    {
      status = "301"; // bad signature
    }
    else if (isEmpty(id) || isEmpty(form.get("phone_number")) || isEmpty(form.get("access_number")))
    {
      status = "201"; // incomplete form
    }
    else if (path.endsWith("/activate"))
    {
      clients.put(id, new String[] { form.get("phone_number"), form.get("access_number") });
      status = "100";
    }
    else if (path.endsWith("/update") && clients.containsKey(id))
    {
      String count = form.get("dial_count");
      dialCounts.merge(id, isEmpty(count) ? 0 : Integer.parseInt(count), Integer::sum);
      status = "100";
    }
    else if (path.endsWith("/update"))
    {
      status = "302"; // never activated
    }
    else
    {
      exchange.sendResponseHeaders(404, -1);
      exchange.close();
      return;
    }
    reply(exchange, "<response><status>" + status + "</status></response>");
  }

  void accessNumber(HttpExchange exchange) throws IOException
  {
    Map<String, String> form = parseForm(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
    String phone = form.getOrDefault("PhoneNumber", "").replaceAll("[^0-9]", "");
    String best = null;
    int bestLength = 0;

    for (String[] entry : ACCESS_NUMBERS)
    {
      if (phone.startsWith(entry[0]) && entry[0].length() > bestLength)
      {
        best = entry[1];
        bestLength = entry[0].length();
      }
    }
    if (best == null)
    {
      reply(exchange, "{\"status\":\"200\",\"msg\":\"No access number serves " + phone + "\"}");
    }
    else
    {
      reply(exchange, "{\"status\":\"100\",\"msg\":\"" + best + "\"}");
    }
  }

  /** The check of RandomSignature: the signature is the MD5 of body and salt times a factor from 1 to 15. */
  static boolean signatureMatches(String body, String signature)
  {
    try
    {
      byte[] md5 = MessageDigest.getInstance("MD5").digest((body + SALT).getBytes(StandardCharsets.UTF_8));
      BigInteger[] factorRemainder = new BigInteger(signature, 16).divideAndRemainder(new BigInteger(1, md5));
      return factorRemainder[1].signum() == 0 && factorRemainder[0].signum() > 0
          && factorRemainder[0].compareTo(BigInteger.valueOf(15)) <= 0;
    }
    catch (Exception e)
    {
      return false;
    }
  }

  static Map<String, String> parseForm(String body)
  {
    Map<String, String> form = new HashMap<String, String>();
    for (String pair : body.split("&"))
    {
      int eq = pair.indexOf('=');
      String name = eq < 0 ? pair : pair.substring(0, eq);
      String value = eq < 0 ? "" : pair.substring(eq + 1);
      form.put(URLDecoder.decode(name, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
    }
    return form;
  }

  static boolean isEmpty(String s)
  {
    return s == null || s.isEmpty();
  }

  static void reply(HttpExchange exchange, String text) throws IOException
  {
    byte[] bytes = text.getBytes(StandardCharsets.UTF_8);
    exchange.sendResponseHeaders(200, bytes.length);
    try (OutputStream out = exchange.getResponseBody())
    {
      out.write(bytes);
    }
  }
}
