/*
 * Runs the app against a local HTTP server that serves chosen files of stubs/datos, and checks
 * what changes once its replies arrive: the header texts and catalogue, the video list and player,
 * and product photos given as relative paths. Each test opens the activity through abrir, which
 * runs the main looper until the background pool is idle.
 */
package mx.calvilin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.VideoView;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The jobs that need the store's server, against the stand-in in stubs/. */
@RunWith(RobolectricTestRunner.class)
public class EnLineaTest {

  /**
   * Unlike MainActivityTest.abrir, this waits for the requests the activity started, so every
   * check below sees the server's data.
   */
  static MainActivity abrir(String... archivos) throws Exception {
    MainActivity a = MainActivityTest.abrir(null, archivos);
    Pantalla.esperar(a);
    return a;
  }

  @Test public void refrescaConLosDatosDelServidor() throws Exception {
    MainActivity a = abrir("datos.json", "tour-del-taller.mp4");
    assertEquals("Tienda Ejemplo Norte", a.tituloCabecera.getText().toString());
    assertEquals("REPARAMOS EL MISMO DÍA", a.esloganCabecera.getText().toString());
    List<String> t = MainActivityTest.pantalla(a);
    assertTrue(t.contains("Reparación de centro de carga"));
    assertTrue(t.contains("Audífonos inalámbricos"));
    assertTrue(t.contains("10% en accesorios"));
    // A service from the built-in catalogue is gone, so the server's list replaces that catalogue
    // rather than adding to it.
    assertFalse(t.contains("Cambio de pantalla"));
    assertTrue(t.contains("🛡️  Micas"));
    assertEquals("Tour del taller", a.videos.get(0).titulo);

    // The reply is applied on the main thread and leaves the screen that the user has opened.
    Servidor.servir("datos.json");
    a = Robolectric.buildActivity(MainActivity.class).create().get();
    Pantalla.tocar(a, "📞 Contacto");
    Pantalla.esperarHilos(a);
    // The pool has finished but the looper has not run, so the list still starts with the built-in
    // first product; the reply is not applied until the main thread runs.
    assertEquals("Funda rígida", a.productos.get(0).nombre);
    Pantalla.esperar(a);
    assertEquals("Tienda Ejemplo Norte", a.tituloCabecera.getText().toString());
    assertTrue(MainActivityTest.pantalla(a).contains("Contacto"));
  }

  @Test public void videos() throws Exception {
    MainActivity a = abrir("datos.json", "tour-del-taller.mp4");
    Pantalla.tocar(a, "🎬 Videos");
    ((View) Pantalla.con(a.contenido, "🎬  Tour del taller").get(0).getParent()).performClick();
    VideoView v = Pantalla.vistas(a.contenido, VideoView.class).get(0);
    assertEquals(MainActivity.BASE + "api/video/tour-del-taller", shadowOf(v).getVideoURIString());

    // With no .mp4 file in the folder, the videos request returns an empty array, which shows the
    // empty notice.
    a = abrir("datos.json");
    Pantalla.tocar(a, "🎬 Videos");
    Pantalla.esperar(a);
    assertTrue(MainActivityTest.pantalla(a).contains("Todavía no hay videos. Vuelve pronto o pregúntanos por WhatsApp."));
  }

  @Test public void fotoRelativaDelServidor() throws Exception {
    MainActivity a = abrir("datos.json", "img/audifonos.png");
    ImageView foto = Pantalla.vistas(a.listaProductos, ImageView.class).get(0);
    assertEquals(MainActivity.BASE + "img/audifonos.png", foto.getTag());
    assertEquals(64, ((BitmapDrawable) foto.getDrawable()).getBitmap().getWidth());
    // The second product's image is not in the folder, so its request gets a 404 and the view
    // keeps a drawable with no bitmap.
    assertNull(((BitmapDrawable) Pantalla.vistas(a.listaProductos, ImageView.class).get(1).getDrawable()).getBitmap());
  }
}
