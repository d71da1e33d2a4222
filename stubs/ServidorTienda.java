/*
 * Stand-in for the store's web server, which can't be had here. It answers, on 127.0.0.1 only,
 * what MainActivity asks of it, from the files of a data folder:
 *   GET /api/datos         the catalogue, datos.json
 *   GET /api/videos        [{id, titulo}] for each .mp4 file of the folder, id being its name
 *   GET /api/video/<id>    that video's bytes
 *   GET /<path>            any other file of the folder, such as img/local.png
 * A file that is not there is a 404. Run: java stubs/ServidorTienda.java <port> <folder>
 */
package stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.List;
import java.util.concurrent.Executors;
import java.util.stream.Collectors;
import java.util.stream.Stream;

public class ServidorTienda {

  public static void main(String[] args) throws IOException {
    HttpServer s = iniciar(Integer.parseInt(args[0]), Paths.get(args[1]));
    System.out.println("Sirviendo " + args[1] + " en http://127.0.0.1:" + s.getAddress().getPort() + "/");
  }

  /** Starts serving carpeta; port 0 takes a free one, which the returned server's address gives. */
  public static HttpServer iniciar(int puerto, Path carpeta) throws IOException {
    HttpServer s = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), puerto), 0);
    s.createContext("/", ex -> responder(ex, carpeta));
    // The app loads its images in parallel.
    s.setExecutor(Executors.newCachedThreadPool());
    s.start();
    return s;
  }

  static void responder(HttpExchange ex, Path carpeta) throws IOException {
    String ruta = ex.getRequestURI().getPath();
    byte[] cuerpo = null;
    if (ruta.equals("/api/videos")) {
      cuerpo = videos(carpeta).getBytes(StandardCharsets.UTF_8);
    } else {
      Path f = ruta.equals("/api/datos") ? carpeta.resolve("datos.json")
          : ruta.startsWith("/api/video/") ? carpeta.resolve(ruta.substring("/api/video/".length()) + ".mp4")
          : carpeta.resolve(ruta.substring(1));
      if (Files.isRegularFile(f)) cuerpo = Files.readAllBytes(f);
    }
    if (cuerpo == null) {
      ex.sendResponseHeaders(404, -1);
      ex.close();
      return;
    }
    ex.sendResponseHeaders(200, cuerpo.length);
    try (OutputStream o = ex.getResponseBody()) { o.write(cuerpo); }
  }

  /** The title is the id with spaces for hyphens and a capital first letter. */
  static String videos(Path carpeta) throws IOException {
    List<String> ids;
    try (Stream<Path> fs = Files.list(carpeta)) {
      ids = fs.map(f -> f.getFileName().toString()).filter(n -> n.endsWith(".mp4"))
          .map(n -> n.substring(0, n.length() - ".mp4".length())).sorted().collect(Collectors.toList());
    }
    StringBuilder sb = new StringBuilder("[");
    for (String id : ids) {
      if (sb.length() > 1) sb.append(',');
      String titulo = Character.toUpperCase(id.charAt(0)) + id.substring(1).replace('-', ' ');
      sb.append("{\"id\":\"").append(id).append("\",\"titulo\":\"").append(titulo).append("\"}");
    }
    return sb.append(']').toString();
  }
}
