package mx.calvilin;

import java.io.File;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

import stubs.ServidorTienda;

/**
 * Starts the stand-in server once, on a free loopback port of a folder of its own, and points the
 * app at it before MainActivity is loaded; each test then chooses what the folder holds.
 */
final class Servidor {
  static final Path CARPETA;
  static {
    try {
      CARPETA = Files.createTempDirectory("tienda");
      int puerto = ServidorTienda.iniciar(0, CARPETA).getAddress().getPort();
      System.setProperty("tienda.base", "http://127.0.0.1:" + puerto + "/");
    } catch (IOException e) { throw new UncheckedIOException(e); }
  }
  private Servidor() { }

  /** Leaves in the folder only these files of stubs/datos; with none, every request is a 404. */
  static void servir(String... archivos) throws IOException {
    try (var viejos = Files.walk(CARPETA)) {
      viejos.sorted((x, y) -> y.compareTo(x)).filter(p -> !p.equals(CARPETA)).map(Path::toFile).forEach(File::delete);
    }
    for (String a : archivos) {
      Files.createDirectories(CARPETA.resolve(a).getParent());
      Files.copy(Paths.get("stubs/datos", a), CARPETA.resolve(a));
    }
  }
}
