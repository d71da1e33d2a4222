package mx.calvilin;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ThreadPoolExecutor;

/** Reads the views that MainActivity builds in code, and waits for its background tasks. */
final class Pantalla {
  private Pantalla() { }

  /** Every view of that type under v, in screen order. */
  static <T extends View> List<T> vistas(View v, Class<T> tipo) {
    List<T> r = new ArrayList<>();
    if (tipo.isInstance(v)) r.add(tipo.cast(v));
    if (v instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) r.addAll(vistas(((ViewGroup) v).getChildAt(i), tipo));
    return r;
  }

  static List<String> textos(View v) {
    List<String> r = new ArrayList<>();
    for (TextView t : vistas(v, TextView.class)) r.add(t.getText().toString());
    return r;
  }

  /** The views under v whose text is exactly texto. */
  static List<TextView> con(View v, String texto) {
    List<TextView> r = new ArrayList<>();
    for (TextView t : vistas(v, TextView.class)) if (t.getText().toString().equals(texto)) r.add(t);
    return r;
  }

  /** Clicks the first view under the activity's screen whose text is exactly texto. */
  static void tocar(MainActivity a, String texto) {
    con(a.getWindow().getDecorView(), texto).get(0).performClick();
  }

  /** Waits for the activity's pool to finish its tasks without running the main looper. */
  static void esperarHilos(MainActivity a) throws InterruptedException {
    ThreadPoolExecutor ex = (ThreadPoolExecutor) a.exec;
    for (int vueltas = 0; vueltas < 400 && ex.getCompletedTaskCount() < ex.getTaskCount(); vueltas++) Thread.sleep(50);
  }

  /** Runs the main looper until the activity's pool has been idle for three rounds in a row. */
  static void esperar(MainActivity a) throws InterruptedException {
    ThreadPoolExecutor ex = (ThreadPoolExecutor) a.exec;
    for (int quietas = 0, vueltas = 0; quietas < 3 && vueltas < 400; vueltas++) {
      Thread.sleep(50);
      shadowOf(Looper.getMainLooper()).idle();
      quietas = ex.getActiveCount() == 0 ? quietas + 1 : 0;
    }
  }
}
