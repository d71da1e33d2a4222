package mx.calvilin;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Starts the app as a user would and prints the texts of its first screen; not a test. */
@RunWith(RobolectricTestRunner.class)
public class Arranque {
  @Test public void arrancar() throws Exception {
    MainActivity a = Robolectric.buildActivity(MainActivity.class).setup().get();
    Pantalla.esperar(a);
    for (android.widget.TextView t : Pantalla.vistas(a.getWindow().getDecorView(), android.widget.TextView.class)) if (t.isShown() && t.length() > 0) System.out.println(t.getText());
  }
}
