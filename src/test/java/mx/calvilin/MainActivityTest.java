/*
 * Drives the app offline, with every request answered by a 404, so it shows its built-in
 * catalogue. Each screen is checked by reading and clicking the views that MainActivity builds in
 * code. abrir can first store a saved list in preferences, while pantalla and mensaje read the
 * screen text and the message of the last WhatsApp link opened. Some tests build a second activity
 * to prove that changes to the list were saved.
 */
package mx.calvilin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.Uri;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

  /**
   * Opens the app with the stand-in server serving these files of stubs/datos; with none, it
   * answers 404 to everything, which is the offline path.
   */
  static MainActivity abrir(String carritoGuardado, String... archivos) throws Exception {
    Servidor.servir(archivos);
    if (carritoGuardado != null) {
      // commit writes synchronously, so the list is stored before the activity reads it at
      // creation.
      RuntimeEnvironment.getApplication().getSharedPreferences("doctorcel", Context.MODE_PRIVATE)
          .edit().putString("carrito", carritoGuardado).commit();
    }
    return Robolectric.buildActivity(MainActivity.class).setup().get();
  }

  static List<String> pantalla(MainActivity a) { return Pantalla.textos(a.contenido); }

  /** The WhatsApp message of the link that the last click opened. */
  static String mensaje(MainActivity a) {
    // Each call takes the next started intent off the queue, so a test can read messages one after
    // another.
    Uri u = shadowOf(a).getNextStartedActivity().getData();
    assertEquals("https://wa.me/524490000001", u.toString().substring(0, u.toString().indexOf('?')));
    // The query is text=<message>, so dropping the prefix and URL-decoding gives the plain
    // message.
    return URLDecoder.decode(u.getEncodedQuery().substring("text=".length()), StandardCharsets.UTF_8);
  }

  @Test public void abreConCatalogoIncluidoYListaGuardada() throws Exception {
    MainActivity a = abrir("[{\"id\":\"funda-rigida\",\"cant\":2},{\"id\":\"acc-micas\"},{\"id\":\"cable-usb-c\",\"cant\":2}]");
    assertEquals("Tienda Ejemplo Centro", a.tituloCabecera.getText().toString());
    assertEquals("Reparación y accesorios", a.esloganCabecera.getText().toString());
    assertTrue(pantalla(a).contains("Cambio de pantalla"));
    // The badge counts units, not lines: 2 + 1 + 2 = 5, with the micas entry, which has no cant,
    // counting as 1.
    assertEquals("5", a.badgeCarrito.getText().toString());
    assertEquals(View.VISIBLE, a.badgeCarrito.getVisibility());
  }

  @Test public void serviciosPromosYEnlaces() throws Exception {
    MainActivity a = abrir(null);
    List<String> t = pantalla(a);
    assertTrue(t.contains("2x1 en micas"));
    assertTrue(t.contains("Cambio de batería"));
    assertFalse(t.contains("Liberación de equipo"));
    // Index 1 is the second service card, Cambio de batería.
    Pantalla.con(a.contenido, "Cotizar").get(1).performClick();
    assertEquals("Hola Tienda Ejemplo Centro, quiero cotizar este servicio: Cambio de batería.", mensaje(a));
    Pantalla.con(a.contenido, "Preguntar").get(2).performClick();
    assertTrue(mensaje(a).contains("quiero preguntar por cargadores rápidos para mi celular."));
    // The third + Lista button belongs to the cargadores rápidos accessory, which is added under
    // its acc- id.
    Pantalla.con(a.contenido, "+ Lista").get(2).performClick();
    assertEquals("acc-cargadores-rapidos", a.carrito.get(0).id);
    assertEquals("1", a.badgeCarrito.getText().toString());
  }

  @Test public void buscarFiltraProductos() throws Exception {
    MainActivity a = abrir(null);
    EditText buscar = Pantalla.vistas(a.contenido, EditText.class).get(0);
    // Leading and trailing spaces and upper case still match, so the search trims the text and
    // ignores case.
    buscar.setText("  FUNDA ");
    List<String> t = Pantalla.textos(a.listaProductos);
    assertTrue(t.contains("Funda rígida"));
    assertFalse(t.contains("Cable USB-C"));
    buscar.setText("bocina");
    // When nothing matches, the only text line left is the notice.
    assertEquals(List.of("No encontramos productos con ese criterio. Pregúntanos por WhatsApp y te ayudamos."),
        Pantalla.textos(a.listaProductos));
  }

  @Test public void detalleDeProducto() throws Exception {
    MainActivity a = abrir(null);
    Pantalla.tocar(a, "Ver");
    // At quantity 1, the minus button leaves the quantity at 1.
    Pantalla.tocar(a, "−");
    assertTrue(pantalla(a).contains("1"));
    Pantalla.tocar(a, "+");
    Pantalla.tocar(a, "+");
    Pantalla.tocar(a, "−");
    // After + + −, the quantity is 2, yet the message names only the unit price.
    Pantalla.tocar(a, "Pedir este por WhatsApp");
    assertEquals("Hola Tienda Ejemplo Centro, me interesa este producto: Funda rígida ($250). ¿Sigue disponible?", mensaje(a));
    Pantalla.tocar(a, "Agregar a mi lista");
    // Adding moves to the list screen with quantity 2.
    assertEquals(2, a.carrito.get(0).cant);
    assertTrue(pantalla(a).contains("Mi lista de cotización"));
  }

  @Test public void listaDeCotizacion() throws Exception {
    MainActivity a = abrir("[{\"id\":\"funda-rigida\",\"cant\":3},{\"id\":\"acc-micas\",\"cant\":1}]");
    Pantalla.tocar(a, "🧾 Mi lista");
    // 3 × $250 = $750; the micas entry has no price and adds nothing to the total, hence the note
    // below.
    assertTrue(pantalla(a).contains("Total: $750"));
    assertTrue(pantalla(a).contains("Lo que no tiene precio publicado te lo cotizamos por WhatsApp."));
    Pantalla.tocar(a, "Cotizar por WhatsApp");
    assertEquals("Hola Tienda Ejemplo Centro, quiero cotizar esto:\n• Funda rígida x3 — $750\n• Accesorio: Micas x1\n"
        + "Total: $750\n¿Me confirmas precios y disponibilidad?", mensaje(a));
    Pantalla.con(a.contenido, "+").get(0).performClick();
    // Quantity 4 × $250 = $1,000, written with a thousands comma.
    assertTrue(pantalla(a).contains("Total: $1,000"));
    // In the list, minus at quantity 1 removes the line, unlike on the detail screen.
    Pantalla.con(a.contenido, "−").get(1).performClick();
    assertFalse(pantalla(a).contains("Accesorio: Micas"));
    // Once every remaining line has a price, the note goes away.
    assertFalse(pantalla(a).contains("Lo que no tiene precio publicado te lo cotizamos por WhatsApp."));
    assertEquals("4", a.badgeCarrito.getText().toString());

    // A new activity reads the saved list, which proves each change was written out.
    MainActivity otra = Robolectric.buildActivity(MainActivity.class).setup().get();
    assertEquals(1, otra.carrito.size());
    assertEquals(4, otra.carrito.get(0).cant);

    Pantalla.tocar(a, "Quitar");
    assertTrue(pantalla(a).contains("Tu lista está vacía. Agrega accesorios o productos desde Servicios."));
    assertEquals(View.GONE, a.badgeCarrito.getVisibility());
    a.agregar("cable-usb-c", 1);
    // The list screen is shown again so that the button for the added item is on screen.
    a.mostrarCarrito();
    Pantalla.tocar(a, "Vaciar la lista");
    assertTrue(a.carrito.isEmpty());
    // Emptying the list is saved too: a fresh activity opens with no items.
    assertTrue(Robolectric.buildActivity(MainActivity.class).setup().get().carrito.isEmpty());
  }

  @Test public void contacto() throws Exception {
    MainActivity a = abrir(null);
    Pantalla.tocar(a, "📞 Contacto");
    List<String> t = pantalla(a);
    assertTrue(t.contains("📍 Av. Principal 123, Centro"));
    assertTrue(t.contains("🕒 Lunes a sábado, 10:00 a 20:00"));
    Pantalla.tocar(a, "Cómo llegar (Google Maps)");
    assertEquals("geo:0,0?q=Tienda+Ejemplo", shadowOf(a).getNextStartedActivity().getData().toString());
    Pantalla.tocar(a, "Instagram @tienda.ejemplo");
    assertEquals("https://instagram.com/tienda.ejemplo", shadowOf(a).getNextStartedActivity().getData().toString());
    // The first image on the contact screen has a drawable even with no server.
    assertNotNull(Pantalla.vistas(a.contenido, ImageView.class).get(0).getDrawable());
  }

  @Test public void atrasMuestraServicios() throws Exception {
    MainActivity a = abrir(null);
    Pantalla.tocar(a, "📞 Contacto");
    a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
    a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
    assertTrue(pantalla(a).contains("Servicios del taller"));
    // Back returns to the services screen instead of closing the activity.
    assertFalse(a.isFinishing());
  }

  @Test public void aplicarDatosSoloCambiaLoQueTrae() throws Exception {
    MainActivity a = abrir(null);
    a.aplicarDatos(new JSONObject("{\"config\":{\"nombre\":\"Otra\",\"redes\":{\"instagram\":\"https://ig.example/redes\"},\"instagram\":\"https://ig.example/otra\",\"direccion\":\"\",\"mapa\":\"\"},"
        + "\"servicios\":[7,{\"nombre\":\"Diagnóstico\"}]}"));
    // Only the keys present change: nombre is replaced, and the slogan keeps its built-in value.
    assertEquals("Otra", a.cfgNombre);
    assertEquals("Reparación y accesorios", a.cfgEslogan);
    // redes.instagram takes precedence over the top-level instagram.
    assertEquals("https://ig.example/redes", a.cfgInstagram);
    // The bare number 7 is skipped, and the object without precio or activo gets 0 and true.
    assertEquals(1, a.servicios.size());
    assertEquals(0, a.servicios.get(0).precio);
    assertTrue(a.servicios.get(0).activo);
    // Lists missing from the reply keep their built-in contents.
    assertEquals(4, a.productos.size());
    assertEquals(1, a.promos.size());
    assertEquals(3, a.categorias.size());
    Pantalla.tocar(a, "📞 Contacto");
    List<String> t = pantalla(a);
    // Empty direccion and mapa values do replace the old ones, and the contact screen then drops
    // the address line and the map button.
    assertFalse(t.contains("📍 Av. Principal 123, Centro"));
    assertFalse(t.contains("Cómo llegar (Google Maps)"));

    a.aplicarDatos(new JSONObject("{\"config\":{\"redes\":{\"instagram\":\"\"},\"instagram\":\"https://ig.example/otra\",\"categorias\":[]},\"promos\":[]}"));
    // With redes.instagram empty, the top-level instagram is used.
    assertEquals("https://ig.example/otra", a.cfgInstagram);
    a.mostrarServicios();
    assertFalse(pantalla(a).contains("Promociones"));
    // Empty categorias leaves no accessory to add, and empty promos hides that section;
    // mostrarServicios redraws the screen after the data change.
    assertTrue(Pantalla.con(a.contenido, "+ Lista").isEmpty());
  }

  @Test public void nombresYPreciosDeLaLista() throws Exception {
    MainActivity a = abrir(null);
    assertEquals("Accesorio: Cargadores Rápidos", a.nombreItem("acc-cargadores-rapidos"));
    // An acc- id with no matching category comes back as its own text, like any unknown id.
    assertEquals("acc-baterias", a.nombreItem("acc-baterias"));
    assertEquals("Funda rígida", a.nombreItem("funda-rigida"));
    assertEquals("borrado", a.nombreItem("borrado"));
    // A category accessory has no price, so it counts as 0.
    assertEquals(0, a.precioItem("acc-micas"));
    assertEquals(250, a.precioItem("funda-rigida"));
    a.agregar("funda-rigida", 2);
    a.agregar("funda-rigida", 1);
    assertEquals(1, a.carrito.size());
    // Adding an id already in the list adds to its quantity: 2 + 1 = 3, still on one line.
    assertEquals(3, a.carrito.get(0).cant);
  }
}
