/*
 * Builds a single-screen Android catalogue and quote list entirely in code, with no XML layouts.
 * At startup it reads the saved list and a bundled JSON catalogue, then a background fetch
 * replaces that data with the server's and redraws. The mostrar* methods rebuild the scrollable
 * area under a fixed header and bottom bar from the shared lists and cfg* fields each time they
 * are called. The saved list (carrito) is changed only through agregar and the list-screen
 * buttons, and each change is written to SharedPreferences. Every outgoing action becomes a
 * WhatsApp link with a prefilled message, opened through an ACTION_VIEW intent.
 */
package mx.calvilin;

import static android.view.ViewGroup.LayoutParams.MATCH_PARENT;
import static android.view.ViewGroup.LayoutParams.WRAP_CONTENT;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.MediaController;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.VideoView;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.text.DecimalFormat;
import java.text.Normalizer;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Catálogo nativo para Android.
 * Consulta /api/datos en línea y, sin red, usa el respaldo local (R.raw.catalogo).
 */
public class MainActivity extends Activity {

  /**
   * Root for relative image paths as well as the API; cargarImagen puts it in front of any photo
   * value that does not start with "http".
   */
  static final String BASE = System.getProperty("tienda.base", "https://tienda-ejemplo.example/");
  static final String API = BASE + "api/";

  // ==== Colores ====
  static final int PAPEL = 0xFFFFFFFF, FONDO = 0xFFFFFAF0, NEGRO = 0xFF111111,
      NEGRO2 = 0xFF1D1D1D, AMARILLO = 0xFFFFD21A, ROJO = 0xFFE8112D,
      ROJO_OSC = 0xFFB30D22, TEXTO = 0xFF111111, MUT = 0xFF5B5B52, LINEA = 0xFFE9E2C8, WA = 0xFF1FAA55;

  // ==== Estado (llenado por cargarDatos o por el respaldo local) ====
  static class Serv { String id, nombre, desc, etiqueta, foto; int precio; boolean activo = true; }
  /**
   * Plain records filled only by aplicarDatos; precio 0 means no published price, and the screens
   * then show a "Cotiza por WhatsApp" text instead of an amount.
   */
  static class Prod { String id, nombre, desc, cat, etiqueta, foto; int precio; boolean activo = true; }
  static class Promo { String titulo, texto; }
  static class Vid { String id, titulo; }
  /**
   * id is either a product id or "acc-" plus the slug of a category name; cant is the unit count,
   * and the list screen keeps it at 1 or more by removing the entry when it would drop below 1.
   */
  static class CartItem { String id; int cant; CartItem(String id, int c) { this.id = id; this.cant = c; } }

  /**
   * Each list is filled first from the bundled catalogue and then replaced as a whole, section by
   * section, when the server answers; carrito is separate and comes from SharedPreferences.
   */
  final List<Serv> servicios = new ArrayList<>();
  final List<Prod> productos = new ArrayList<>();
  final List<String> categorias = new ArrayList<>();
  final List<Promo> promos = new ArrayList<>();
  final List<Vid> videos = new ArrayList<>();
  final List<CartItem> carrito = new ArrayList<>();
  /**
   * Keyed by the full image URL; a concurrent map because background download tasks write it while
   * the main thread reads it.
   */
  final Map<String, Bitmap> imgCache = new ConcurrentHashMap<>();

  // "Mi lista" (carrito de cotización), persistido en SharedPreferences
  SharedPreferences prefs;

  /**
   * Defaults in effect until config is read; aplicarDatos passes each one as the optString
   * fallback, so a key missing from the JSON keeps the previous value.
   */
  String cfgNombre = "Tienda Ejemplo", cfgEslogan = "Expertos en celulares";
  String cfgWhatsapp = "520000000000", cfgInstagram = "https://instagram.com/tienda_ejemplo";
  String cfgIgUsuario = "Tienda_Ejemplo", cfgMapa = "", cfgCintilla = "";
  String cfgDireccion = "", cfgHorario = "", cfgHeroImg = "img/local.jpg", cfgHeroTexto = "";

  /**
   * Kept outside the search box so that rebuilding the services screen restores the last query
   * into the new EditText.
   */
  String busqueda = "";
  /**
   * Widgets of the current header and services screen; they are reassigned on every rebuild, and
   * methods that can run before the views exist check them for null.
   */
  LinearLayout listaProductos;
  TextView badgeCarrito, tituloCabecera, esloganCabecera;
  FrameLayout contenido;
  ScrollView pantallaServicios;

  /**
   * Cached pool: every image download and data fetch runs as its own task, so several images load
   * in parallel.
   */
  final ExecutorService exec = Executors.newCachedThreadPool();
  /**
   * Only path back to the main thread; background tasks post view changes through it.
   */
  final Handler ui = new Handler(Looper.getMainLooper());
  final DecimalFormat DF = new DecimalFormat("#,###");

  // ================= Utilidades =================
  int dp(int v) { return (int) (v * getResources().getDisplayMetrics().density + 0.5f); }
  /**
   * Grouping comes from the default locale, e.g. dinero(12500) gives "$12,500" under an English
   * locale.
   */
  String dinero(int n) { return "$" + DF.format(n); }

  TextView txt(String s, float sp, int color, boolean bold) {
    TextView t = new TextView(this);
    t.setText(s); t.setTextSize(sp); t.setTextColor(color);
    if (bold) t.setTypeface(Typeface.DEFAULT_BOLD);
    return t;
  }
  /**
   * Condensed bold face used for titles; it starts from txt so size and colour are set the same
   * way.
   */
  TextView txtDisp(String s, float sp, int color) {
    TextView t = txt(s, sp, color, false);
    t.setTypeface(Typeface.create("sans-serif-condensed", Typeface.BOLD));
    return t;
  }
  /**
   * Radius is given in dp and converted by dp(), which rounds to the nearest pixel: at density
   * 2.625, dp(12) = 31.5 + 0.5 → 32.
   */
  GradientDrawable fondo(int color, int radiusDp) {
    GradientDrawable g = new GradientDrawable();
    g.setColor(color); g.setCornerRadius(dp(radiusDp));
    return g;
  }
  /**
   * The stroke width is always 2dp whatever the caller passes; stroke is the border colour.
   */
  GradientDrawable fondoBorde(int color, int radiusDp, int stroke) {
    GradientDrawable g = fondo(color, radiusDp);
    g.setStroke(dp(2), stroke);
    return g;
  }
  /**
   * The rounded background replaces the platform button drawable, so callers that want a border
   * call setBackground again afterwards.
   */
  Button boton(String s, int bg, int fg) {
    Button b = new Button(this);
    b.setText(s); b.setTextColor(fg); b.setTextSize(14);
    b.setTypeface(Typeface.DEFAULT_BOLD);
    b.setBackground(fondo(bg, 12));
    b.setPadding(dp(14), dp(10), dp(14), dp(10)); b.setAllCaps(false);
    return b;
  }
  /**
   * m is raw pixels, not dp, and is applied to all four sides; callers pass 0 and then set
   * specific margins with setMargins.
   */
  LinearLayout.LayoutParams lp(int w, int h, int m) {
    LinearLayout.LayoutParams p = new LinearLayout.LayoutParams(w, h);
    p.setMargins(m, m, m, m); return p;
  }
  void toast(String s) { Toast.makeText(this, s, Toast.LENGTH_SHORT).show(); }

  // ================= HTTP + imágenes =================
  String httpGet(String url) throws Exception {
    // Used only from executor tasks, since network access on the main thread is refused by
    // Android; getInputStream throws on an HTTP error status, so callers see any non-success reply
    // as an exception.
    HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
    c.setConnectTimeout(12000); c.setReadTimeout(15000);
    c.setRequestProperty("User-Agent", "TiendaEjemploApp/1.0");
    // readLine drops line breaks, so the lines are joined with nothing between them; that does not
    // change how JSON parses.
    try (BufferedReader r = new BufferedReader(new InputStreamReader(c.getInputStream(), "UTF-8"))) {
      StringBuilder sb = new StringBuilder(); String l;
      while ((l = r.readLine()) != null) sb.append(l);
      return sb.toString();
    } finally { c.disconnect(); }
  }

  /**
   * Shows an image from cache at once or downloads it in the background; an empty or null path
   * clears the view and starts no download.
   */
  void cargarImagen(ImageView iv, String foto) {
    if (foto == null || foto.length() == 0) { iv.setImageBitmap(null); return; }
    String url = foto.startsWith("http") ? foto : BASE + foto;
    // The tag records which URL this view currently wants, so a slow download cannot overwrite a
    // newer image in the same view.
    iv.setTag(url);
    Bitmap cached = imgCache.get(url);
    if (cached != null) { iv.setImageBitmap(cached); return; }
    // Cleared before the download so the view does not show a previous image while it waits.
    iv.setImageBitmap(null);
    exec.execute(() -> {
      try {
        HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
        c.setConnectTimeout(12000); c.setReadTimeout(20000);
        Bitmap bmp;
        try (InputStream in = c.getInputStream()) { bmp = BitmapFactory.decodeStream(in); } finally { c.disconnect(); }
        if (bmp != null) {
          imgCache.put(url, bmp);
          // The bitmap is cached even if the view has moved on; it is only shown if the tag still
          // equals this URL when the post runs on the main thread.
          ui.post(() -> { if (url.equals(iv.getTag())) iv.setImageBitmap(bmp); });
        }
      } catch (Exception ignored) { }
    });
  }

  // ================= Datos: servidor + respaldo local =================
  String waLink(String msg) {
    // The message is URL-encoded into the text parameter; if encoding throws, the link opens the
    // chat with no prefilled text.
    try { return "https://wa.me/" + cfgWhatsapp + "?text=" + URLEncoder.encode(msg, "UTF-8"); }
    catch (Exception e) { return "https://wa.me/" + cfgWhatsapp; }
  }
  /**
   * Hands the URL to whatever app handles ACTION_VIEW for it, such as WhatsApp, a browser or a
   * maps app.
   */
  void abrirUrl(String url) { startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url))); }

  /**
   * NFD splits accented letters into base plus mark, the marks are removed, and each run of other
   * characters becomes one hyphen: "Cargadores Rápidos" → "cargadores rapidos" →
   * "cargadores-rapidos".
   */
  static String slug(String s) {
    return Normalizer.normalize(s, Normalizer.Form.NFD).replaceAll("\\p{M}", "")
        .toLowerCase().replaceAll("[^a-z0-9]+", "-");
  }
  /**
   * Matching is exact and case-sensitive on the category name; any other name gets the default
   * icon.
   */
  static String iconoCat(String c) {
    switch (c) {
      case "Micas": return "\ud83d\udee1\ufe0f";
      case "Fundas": return "📱";
      case "Cargadores": return "🔌";
      case "Reloj": return "⌚";
      case "Memorias": return "💾";
      case "Perfumes": return "🧴";
      default: return "🔹";
    }
  }

  /**
   * Merges one catalogue JSON into the shared state. A section is replaced only if its key is
   * present, so a reply without "promos" keeps the promos from the bundled file. Any exception
   * stops the merge at that point, leaving the sections already applied in place.
   */
  void aplicarDatos(JSONObject d) {
    try {
      JSONObject c = d.optJSONObject("config");
      if (c != null) {
        cfgNombre = c.optString("nombre", cfgNombre);
        cfgEslogan = c.optString("eslogan", cfgEslogan);
        cfgWhatsapp = c.optString("whatsapp", cfgWhatsapp);
        cfgCintilla = c.optString("cintilla", cfgCintilla);
        cfgDireccion = c.optString("direccion", cfgDireccion);
        cfgHorario = c.optString("horario", cfgHorario);
        cfgHeroImg = c.optString("heroImg", cfgHeroImg);
        cfgHeroTexto = c.optString("heroTexto", cfgHeroTexto);
        cfgIgUsuario = c.optString("instagramUsuario", cfgIgUsuario);
        cfgMapa = c.optString("mapa", cfgMapa);
        JSONObject redes = c.optJSONObject("redes");
        // An Instagram URL under "redes" wins over a top-level "instagram"; if neither is
        // non-empty, the previous value stays.
        if (redes != null && redes.optString("instagram").length() > 0) cfgInstagram = redes.optString("instagram");
        else if (c.optString("instagram").length() > 0) cfgInstagram = c.optString("instagram");
        JSONArray cats = c.optJSONArray("categorias");
        // A present but empty array clears the categories, which removes the accessories rows from
        // the services screen.
        if (cats != null) { categorias.clear(); for (int i = 0; i < cats.length(); i++) categorias.add(cats.optString(i)); }
      }
      // Services and products follow the same rules: entries that are not objects are skipped, a
      // missing price becomes 0, and a missing activo counts as active.
      JSONArray ss = d.optJSONArray("servicios");
      if (ss != null) {
        servicios.clear();
        for (int i = 0; i < ss.length(); i++) {
          JSONObject o = ss.optJSONObject(i); if (o == null) continue;
          Serv s = new Serv();
          s.id = o.optString("id"); s.nombre = o.optString("nombre"); s.desc = o.optString("descripcion");
          s.etiqueta = o.optString("etiqueta"); s.foto = o.optString("foto");
          s.precio = o.optInt("precio", 0); s.activo = o.optBoolean("activo", true);
          servicios.add(s);
        }
      }
      JSONArray ps = d.optJSONArray("productos");
      if (ps != null) {
        productos.clear();
        for (int i = 0; i < ps.length(); i++) {
          JSONObject o = ps.optJSONObject(i); if (o == null) continue;
          Prod p = new Prod();
          p.id = o.optString("id"); p.nombre = o.optString("nombre"); p.desc = o.optString("descripcion");
          p.cat = o.optString("categoria"); p.etiqueta = o.optString("etiqueta"); p.foto = o.optString("foto");
          p.precio = o.optInt("precio", 0); p.activo = o.optBoolean("activo", true);
          productos.add(p);
        }
      }
      JSONArray pr = d.optJSONArray("promos");
      if (pr != null) {
        promos.clear();
        for (int i = 0; i < pr.length(); i++) {
          JSONObject o = pr.optJSONObject(i); if (o == null) continue;
          Promo p = new Promo(); p.titulo = o.optString("titulo"); p.texto = o.optString("texto");
          promos.add(p);
        }
      }
    } catch (Exception ignored) { }
  }

  /**
   * Runs as one background task: catalogue first, then videos, one after the other. Each part has
   * its own try, so a failed catalogue request still lets the video request run.
   */
  void cargarDatos() {
    exec.execute(() -> {
      try {
        JSONObject d = new JSONObject(httpGet(API + "datos"));
        // Merge and redraw are posted because the lists and views belong to the main thread; the
        // services screen is rebuilt only while it is showing, so another open screen stays.
        ui.post(() -> { aplicarDatos(d); pintarCabecera(); if (contenido.getChildAt(0) == pantallaServicios) mostrarServicios(); });
      } catch (Exception ignored) { /* sin red: queda el respaldo local */ }
      try {
        // Video list is rebuilt only after a successful parse; on failure the previous list is
        // kept.
        JSONArray a = new JSONArray(httpGet(API + "videos"));
        List<Vid> nuevos = new ArrayList<>();
        for (int i = 0; i < a.length(); i++) {
          JSONObject o = a.optJSONObject(i); if (o == null) continue;
          Vid v = new Vid(); v.id = o.optString("id"); v.titulo = o.optString("titulo", "Video");
          nuevos.add(v);
        }
        ui.post(() -> { videos.clear(); videos.addAll(nuevos); });
      } catch (Exception ignored) { }
    });
  }

  /**
   * Runs synchronously on the main thread inside onCreate, before any view is built, so the first
   * screen already has catalogue data when the network is off.
   */
  void cargarRespaldoLocal() {
    try (InputStream in = getResources().openRawResource(R.raw.catalogo)) {
      BufferedReader r = new BufferedReader(new InputStreamReader(in, "UTF-8"));
      StringBuilder sb = new StringBuilder(); String l;
      while ((l = r.readLine()) != null) sb.append(l);
      aplicarDatos(new JSONObject(sb.toString()));
    } catch (Exception ignored) { }
  }

  // ================= "Mi lista" (carrito de cotización) =================
  void guardarCarrito() {
    // Stores only id and count as a JSON array string under the "carrito" key; names and prices
    // are looked up again from the catalogue when shown.
    try {
      JSONArray a = new JSONArray();
      for (CartItem it : carrito) {
        JSONObject o = new JSONObject(); o.put("id", it.id); o.put("cant", it.cant); a.put(o);
      }
      prefs.edit().putString("carrito", a.toString()).apply();
    } catch (Exception ignored) { }
  }
  void leerCarrito() {
    try {
      // Appends to carrito without clearing it, so it is meant to run once, at startup; entries
      // without a count load as 1.
      JSONArray a = new JSONArray(prefs.getString("carrito", "[]"));
      for (int i = 0; i < a.length(); i++) {
        JSONObject o = a.optJSONObject(i); if (o == null) continue;
        carrito.add(new CartItem(o.optString("id"), o.optInt("cant", 1)));
      }
    } catch (Exception ignored) { }
  }
  /**
   * Merges by id: adding an id already in the list raises its count, so no id appears twice
   * through this path. Every call saves, updates the badge and shows the same toast.
   */
  void agregar(String id, int cant) {
    for (CartItem it : carrito) if (it.id.equals(id)) { it.cant += cant; guardarCarrito(); actualizarBadge(); toast("Agregado a tu lista ✔"); return; }
    carrito.add(new CartItem(id, cant)); guardarCarrito(); actualizarBadge(); toast("Agregado a tu lista ✔");
  }
  Prod buscarProd(String id) { for (Prod p : productos) if (p.id.equals(id)) return p; return null; }
  /**
   * Accessory ids are matched by slugging each current category name; if the category no longer
   * exists, or no product has the id, the raw id is shown.
   */
  String nombreItem(String id) {
    if (id.startsWith("acc-")) {
      for (String c : categorias) if (("acc-" + slug(c)).equals(id)) return "Accesorio: " + c;
      return id;
    }
    Prod p = buscarProd(id); return p != null ? p.nombre : id;
  }
  /**
   * Returns 0 when no product has the id, which is the case for "acc-" accessory ids unless a
   * product uses the same id.
   */
  int precioItem(String id) { Prod p = buscarProd(id); return p != null ? p.precio : 0; }
  int unidadesCarrito() { int n = 0; for (CartItem it : carrito) n += it.cant; return n; }
  /**
   * Shows the total units, not the number of lines: two entries with counts 2 and 3 show 5, and
   * the badge hides at 0.
   */
  void actualizarBadge() {
    if (badgeCarrito != null) {
      int n = unidadesCarrito(); badgeCarrito.setText(String.valueOf(n));
      badgeCarrito.setVisibility(n > 0 ? View.VISIBLE : View.GONE);
    }
  }

  // ================= Ciclo de vida =================
  @Override protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // prefs must be set before leerCarrito, which reads from it, and before any later save.
    prefs = getSharedPreferences("doctorcel", MODE_PRIVATE);
    leerCarrito();
    // Loaded before the header is built so the header starts with the bundled name and slogan
    // instead of the field defaults.
    cargarRespaldoLocal();
    LinearLayout raiz = new LinearLayout(this);
    raiz.setOrientation(LinearLayout.VERTICAL); raiz.setBackgroundColor(FONDO);
    raiz.addView(construirCabecera());
    // Height 0 with weight 1 makes the content area fill the space between header and bottom bar;
    // contenido must exist before mostrarServicios calls ponerContenido.
    raiz.addView(contenido = new FrameLayout(this), new LinearLayout.LayoutParams(MATCH_PARENT, 0, 1));
    raiz.addView(construirNav());
    setContentView(raiz);
    // Called only after construirCabecera has created badgeCarrito, so the loaded list count shows
    // at once.
    actualizarBadge();
    mostrarServicios();
    // Started last so the first screen appears from local data while the request is in flight.
    cargarDatos();
  }

  // ================= Cabecera y barra inferior =================
  LinearLayout construirCabecera() {
    // Header row: logo on the left, title and slogan taking the remaining width, and the list
    // button with a count badge at the top end.
    LinearLayout h = new LinearLayout(this);
    h.setOrientation(LinearLayout.HORIZONTAL); h.setGravity(Gravity.CENTER_VERTICAL);
    h.setBackgroundColor(NEGRO); h.setPadding(dp(14), dp(10), dp(14), dp(10));
    ImageView logo = new ImageView(this);
    logo.setImageResource(R.drawable.logo); logo.setScaleType(ImageView.ScaleType.CENTER_CROP);
    logo.setBackground(fondo(AMARILLO, 8));
    h.addView(logo, new LinearLayout.LayoutParams(dp(46), dp(46)));
    LinearLayout textos = new LinearLayout(this);
    textos.setOrientation(LinearLayout.VERTICAL); textos.setPadding(dp(10), 0, 0, 0);
    tituloCabecera = txtDisp(cfgNombre, 18, PAPEL);
    // The first slogan is shown as stored; pintarCabecera later shows it in upper case.
    esloganCabecera = txt(cfgEslogan, 10, AMARILLO, true); esloganCabecera.setLetterSpacing(0.16f);
    textos.addView(tituloCabecera); textos.addView(esloganCabecera);
    h.addView(textos, new LinearLayout.LayoutParams(0, WRAP_CONTENT, 1));
    FrameLayout carritoBox = new FrameLayout(this);
    Button bc = boton("🧾", AMARILLO, NEGRO);
    bc.setOnClickListener(v -> mostrarCarrito());
    carritoBox.addView(bc);
    // Radius 99dp on a 20dp square turns the badge into a circle.
    badgeCarrito = txt("0", 11, PAPEL, true); badgeCarrito.setGravity(Gravity.CENTER);
    badgeCarrito.setBackground(fondo(ROJO, 99));
    FrameLayout.LayoutParams blp = new FrameLayout.LayoutParams(dp(20), dp(20));
    blp.gravity = Gravity.TOP | Gravity.END;
    carritoBox.addView(badgeCarrito, blp);
    h.addView(carritoBox);
    return h;
  }

  /**
   * Four equal-width buttons; idx is copied into a final local so each listener keeps its own
   * index.
   */
  LinearLayout construirNav() {
    LinearLayout nav = new LinearLayout(this);
    nav.setOrientation(LinearLayout.HORIZONTAL); nav.setBackgroundColor(NEGRO);
    nav.setPadding(dp(6), dp(6), dp(6), dp(8));
    String[] etiquetas = {"🔧 Servicios", "🎬 Videos", "🧾 Mi lista", "📞 Contacto"};
    for (int i = 0; i < etiquetas.length; i++) {
      Button b = boton(etiquetas[i], NEGRO2, PAPEL); b.setTextSize(13);
      final int idx = i;
      b.setOnClickListener(v -> {
        if (idx == 0) mostrarServicios();
        else if (idx == 1) mostrarVideos();
        else if (idx == 2) mostrarCarrito();
        else mostrarContacto();
      });
      nav.addView(b, new LinearLayout.LayoutParams(0, WRAP_CONTENT, 1));
    }
    return nav;
  }

  /**
   * Called after server data arrives; the null checks cover a call before the header exists.
   */
  void pintarCabecera() {
    if (tituloCabecera != null) tituloCabecera.setText(cfgNombre);
    if (esloganCabecera != null) esloganCabecera.setText(cfgEslogan.toUpperCase());
  }

  /**
   * Every screen change goes through here, dropping the previous screen's views at once.
   */
  void ponerContenido(View v) { contenido.removeAllViews(); contenido.addView(v, new FrameLayout.LayoutParams(MATCH_PARENT, MATCH_PARENT)); }

  /**
   * Sets the orientation and padding of inner itself, so callers can pass a bare LinearLayout.
   */
  ScrollView scrollCon(LinearLayout inner) {
    ScrollView sv = new ScrollView(this);
    inner.setOrientation(LinearLayout.VERTICAL); inner.setPadding(dp(16), dp(14), dp(16), dp(22));
    sv.addView(inner); return sv;
  }

  // ================= Vistas =================
  void mostrarServicios() {
    // Rebuilds the main screen from the current state: hero with WhatsApp button, promos, active
    // services, accessory categories, and a searchable product list when any product is active.
    LinearLayout inner = new LinearLayout(this);
    // HERO
    LinearLayout hero = new LinearLayout(this);
    hero.setOrientation(LinearLayout.VERTICAL); hero.setBackground(fondo(NEGRO, 18));
    hero.setPadding(dp(18), dp(16), dp(18), dp(18));
    ImageView hi = new ImageView(this);
    hi.setScaleType(ImageView.ScaleType.CENTER_CROP); hi.setBackground(fondo(AMARILLO, 14));
    hero.addView(hi, new LinearLayout.LayoutParams(MATCH_PARENT, dp(210)));
    // cfgHeroImg is usually a relative path, so it loads from BASE.
    cargarImagen(hi, cfgHeroImg);
    TextView ht = txtDisp("Tu celular, como nuevo", 25, PAPEL);
    ht.setPadding(0, dp(14), 0, dp(4)); hero.addView(ht);
    hero.addView(txt(cfgHeroTexto, 14, Color.rgb(216, 216, 210), false));
    Button wa = boton("Cotizar por WhatsApp", WA, PAPEL);
    LinearLayout.LayoutParams wlp = lp(MATCH_PARENT, WRAP_CONTENT, 0); wlp.setMargins(0, dp(14), 0, 0);
    wa.setOnClickListener(v -> abrirUrl(waLink("Hola " + cfgNombre + ", quiero cotizar una reparación.")));
    hero.addView(wa, wlp);
    inner.addView(hero, lp(MATCH_PARENT, WRAP_CONTENT, 0));

    // PROMOS
    if (!promos.isEmpty()) {
      // The whole promos block, title included, is left out when there are no promos.
      TextView ptt = txtDisp("Promociones", 20, TEXTO); ptt.setPadding(0, dp(18), 0, dp(6));
      inner.addView(ptt);
      for (Promo p : promos) {
        LinearLayout pc = new LinearLayout(this);
        pc.setOrientation(LinearLayout.VERTICAL); pc.setBackground(fondoBorde(NEGRO, 14, ROJO));
        pc.setPadding(dp(16), dp(12), dp(16), dp(12));
        pc.addView(txt(p.titulo, 16, AMARILLO, true));
        pc.addView(txt(p.texto, 13, Color.rgb(216, 216, 210), false));
        LinearLayout.LayoutParams plp = lp(MATCH_PARENT, WRAP_CONTENT, 0); plp.setMargins(0, 0, 0, dp(10));
        inner.addView(pc, plp);
      }
    }

    // SERVICIOS
    TextView stt = txtDisp("Servicios del taller", 21, TEXTO); stt.setPadding(0, dp(20), 0, dp(4));
    inner.addView(stt);
    for (Serv s : servicios) {
      // Inactive services are skipped here only; they stay in the list.
      if (!s.activo) continue;
      LinearLayout sc = new LinearLayout(this);
      sc.setOrientation(LinearLayout.VERTICAL); sc.setBackground(fondoBorde(PAPEL, 16, NEGRO));
      sc.setPadding(dp(16), dp(14), dp(16), dp(14));
      if (s.foto != null && s.foto.length() > 0) {
        ImageView fi = new ImageView(this);
        fi.setScaleType(ImageView.ScaleType.CENTER_CROP); fi.setBackground(fondo(Color.rgb(255, 246, 216), 12));
        sc.addView(fi, new LinearLayout.LayoutParams(MATCH_PARENT, dp(150)));
        cargarImagen(fi, s.foto);
      }
      if (s.etiqueta != null && s.etiqueta.length() > 0) {
        TextView et = txt(s.etiqueta.toUpperCase(), 10, ROJO, true); et.setPadding(0, dp(10), 0, 0); sc.addView(et);
      }
      sc.addView(txtDisp(s.nombre, 19, TEXTO));
      TextView dsc = txt(s.desc, 14, MUT, false); dsc.setPadding(0, dp(4), 0, dp(10)); sc.addView(dsc);
      LinearLayout fila = new LinearLayout(this); fila.setOrientation(LinearLayout.HORIZONTAL);
      fila.setGravity(Gravity.CENTER_VERTICAL);
      // Weight 1 makes the price text take the free width and pushes the Cotizar button to the end
      // of the row.
      fila.addView(s.precio > 0 ? txt(dinero(s.precio), 17, TEXTO, true) : txt("Cotiza por WhatsApp", 13.5f, ROJO, true),
          new LinearLayout.LayoutParams(0, WRAP_CONTENT, 1));
      Button cot = boton("Cotizar", NEGRO, PAPEL); cot.setTextSize(13);
      // The lambda captures this loop's service, so each button quotes its own service name.
      cot.setOnClickListener(v -> abrirUrl(waLink("Hola " + cfgNombre + ", quiero cotizar este servicio: " + s.nombre + ".")));
      fila.addView(cot);
      sc.addView(fila);
      LinearLayout.LayoutParams sclp = lp(MATCH_PARENT, WRAP_CONTENT, 0); sclp.setMargins(0, dp(12), 0, 0);
      inner.addView(sc, sclp);
    }

    // ACCESORIOS
    TextView att = txtDisp("Accesorios en el local", 21, TEXTO); att.setPadding(0, dp(22), 0, dp(4));
    inner.addView(att);
    for (String cat : categorias) {
      LinearLayout row = new LinearLayout(this);
      row.setOrientation(LinearLayout.HORIZONTAL); row.setGravity(Gravity.CENTER_VERTICAL);
      row.setBackground(fondoBorde(PAPEL, 14, LINEA)); row.setPadding(dp(14), dp(12), dp(12), dp(12));
      row.addView(txt(iconoCat(cat) + "  " + cat, 16, TEXTO, true), new LinearLayout.LayoutParams(0, WRAP_CONTENT, 1));
      Button preguntar = boton("Preguntar", AMARILLO, NEGRO); preguntar.setTextSize(12.5f);
      preguntar.setOnClickListener(v -> abrirUrl(waLink("Hola " + cfgNombre + ", quiero preguntar por " + cat.toLowerCase() + " para mi celular. ¿Qué tienen disponible?")));
      row.addView(preguntar);
      Button add = boton("+ Lista", NEGRO, PAPEL); add.setTextSize(12.5f);
      LinearLayout.LayoutParams plp = new LinearLayout.LayoutParams(WRAP_CONTENT, WRAP_CONTENT); plp.setMargins(dp(8), 0, 0, 0);
      // The id is built from the category name, so renaming a category in the data leaves older
      // list entries under the old slug.
      add.setOnClickListener(v -> agregar("acc-" + slug(cat), 1));
      row.addView(add, plp);
      LinearLayout.LayoutParams rlp = lp(MATCH_PARENT, WRAP_CONTENT, 0); rlp.setMargins(0, dp(10), 0, 0);
      inner.addView(row, rlp);
    }

    // PRODUCTOS
    boolean hayProd = false;
    // Decides whether the search box and product list are built at all; with no active product the
    // section is left out entirely.
    for (Prod p : productos) if (p.activo) { hayProd = true; break; }
    if (hayProd) {
      TextView dtt = txtDisp("Productos destacados", 21, TEXTO); dtt.setPadding(0, dp(22), 0, dp(4));
      inner.addView(dtt);
      EditText buscar = new EditText(this);
      // The saved query is set before the watcher is attached, so setting it does not trigger a
      // repaint before listaProductos exists.
      buscar.setHint("Buscar producto…"); buscar.setText(busqueda); buscar.setSingleLine(true);
      buscar.setBackground(fondoBorde(PAPEL, 12, LINEA)); buscar.setPadding(dp(14), dp(10), dp(14), dp(10));
      LinearLayout.LayoutParams blp = lp(MATCH_PARENT, WRAP_CONTENT, 0); blp.setMargins(0, dp(6), 0, dp(4)); inner.addView(buscar, blp);
      buscar.addTextChangedListener(new TextWatcher() {
        public void beforeTextChanged(CharSequence s, int a, int b, int c) { }
        // Each keystroke stores the query and rebuilds only the product list, leaving the rest of
        // the screen and the search box's focus alone.
        public void onTextChanged(CharSequence s, int a, int b, int c) { busqueda = s.toString(); pintarLista(); }
        public void afterTextChanged(Editable s) { }
      });
      listaProductos = new LinearLayout(this); listaProductos.setOrientation(LinearLayout.VERTICAL);
      inner.addView(listaProductos);
    }
    ponerContenido(pantallaServicios = scrollCon(inner));
    // Runs after ponerContenido so the list is filled once it is part of the shown screen.
    if (hayProd) pintarLista();
  }

  /**
   * Redraws only the product rows, filtered by a case-insensitive substring match of the trimmed
   * query on name, description and label.
   */
  void pintarLista() {
    if (listaProductos == null) return;
    listaProductos.removeAllViews();
    String q = busqueda.trim().toLowerCase(); int n = 0;
    for (Prod p : productos) {
      if (!p.activo) continue;
      String buscable = (p.nombre + " " + p.desc + " " + p.etiqueta).toLowerCase();
      // An empty query shows every active product; "funda" matches a product named "Funda rígida"
      // because both sides are lower-cased.
      if (q.length() > 0 && !buscable.contains(q)) continue;
      n++;
      LinearLayout row = new LinearLayout(this);
      row.setOrientation(LinearLayout.HORIZONTAL); row.setBackground(fondoBorde(PAPEL, 16, LINEA));
      row.setPadding(dp(10), dp(10), dp(10), dp(10));
      ImageView fi = new ImageView(this);
      fi.setScaleType(ImageView.ScaleType.CENTER_CROP); fi.setBackground(fondo(Color.rgb(255, 246, 216), 12));
      row.addView(fi, new LinearLayout.LayoutParams(dp(104), dp(104)));
      cargarImagen(fi, p.foto);
      LinearLayout info = new LinearLayout(this);
      info.setOrientation(LinearLayout.VERTICAL); info.setPadding(dp(12), 0, 0, 0);
      if (p.etiqueta != null && p.etiqueta.length() > 0) info.addView(txt(p.etiqueta.toUpperCase(), 10, ROJO, true));
      info.addView(txt(p.nombre, 15.5f, TEXTO, true));
      TextView pp = p.precio > 0 ? txt(dinero(p.precio), 16, TEXTO, true) : txt("Cotiza por WhatsApp", 13.5f, ROJO, true);
      pp.setPadding(0, dp(3), 0, dp(8)); info.addView(pp);
      LinearLayout botones = new LinearLayout(this); botones.setOrientation(LinearLayout.HORIZONTAL);
      Button bd = boton("Ver", PAPEL, TEXTO); bd.setBackground(fondoBorde(PAPEL, 10, NEGRO)); bd.setTextSize(13);
      bd.setOnClickListener(v -> mostrarProducto(p));
      Button ba = boton("Agregar", NEGRO, PAPEL); ba.setTextSize(13);
      ba.setOnClickListener(v -> agregar(p.id, 1));
      LinearLayout.LayoutParams dlp = new LinearLayout.LayoutParams(0, WRAP_CONTENT, 1); dlp.setMargins(0, 0, dp(8), 0);
      botones.addView(bd, dlp);
      botones.addView(ba, new LinearLayout.LayoutParams(0, WRAP_CONTENT, 1));
      info.addView(botones);
      row.addView(info, new LinearLayout.LayoutParams(0, WRAP_CONTENT, 1));
      LinearLayout.LayoutParams rlp = lp(MATCH_PARENT, WRAP_CONTENT, 0); rlp.setMargins(0, dp(12), 0, 0);
      listaProductos.addView(row, rlp);
    }
    // n counts the rows shown, so the message appears both when nothing matches and when no
    // product is active.
    if (n == 0) {
      TextView vacio = txt("No encontramos productos con ese criterio. Pregúntanos por WhatsApp y te ayudamos.", 14, MUT, false);
      vacio.setPadding(0, dp(24), 0, 0); listaProductos.addView(vacio);
    }
  }

  /**
   * Detail screen for one product, with a quantity picker; Volver always returns to the services
   * screen.
   */
  void mostrarProducto(Prod p) {
    LinearLayout inner = new LinearLayout(this);
    Button atras = boton("← Volver", PAPEL, ROJO_OSC); atras.setBackground(fondoBorde(PAPEL, 10, LINEA));
    atras.setOnClickListener(v -> mostrarServicios());
    LinearLayout.LayoutParams alp = lp(WRAP_CONTENT, WRAP_CONTENT, 0); alp.setMargins(0, 0, 0, dp(12)); inner.addView(atras, alp);
    ImageView pi = new ImageView(this);
    pi.setScaleType(ImageView.ScaleType.CENTER_CROP); pi.setBackground(fondo(Color.rgb(255, 246, 216), 16));
    inner.addView(pi, new LinearLayout.LayoutParams(MATCH_PARENT, dp(320)));
    cargarImagen(pi, p.foto);
    if (p.etiqueta != null && p.etiqueta.length() > 0) {
      TextView cat = txt(((p.cat != null ? p.cat : "") + " · " + p.etiqueta).toUpperCase(), 11, ROJO, true);
      cat.setPadding(0, dp(14), 0, 0); inner.addView(cat);
    }
    TextView pt = txtDisp(p.nombre, 24, TEXTO); pt.setPadding(0, dp(4), 0, dp(6)); inner.addView(pt);
    inner.addView(txt(p.desc, 15, MUT, false));
    TextView pr = p.precio > 0 ? txt(dinero(p.precio), 22, TEXTO, true) : txt("Precio por WhatsApp", 16, ROJO, true);
    pr.setPadding(0, dp(12), 0, dp(6)); inner.addView(pr);
    // cantidad
    final int[] cant = {1};
    // cant is a one-element array because the click lambdas must change it and Java lambdas can
    // only capture effectively final locals.
    LinearLayout q = new LinearLayout(this); q.setOrientation(LinearLayout.HORIZONTAL); q.setGravity(Gravity.CENTER_VERTICAL);
    q.addView(txt("Cantidad", 15, TEXTO, true));
    Button menos = boton("−", PAPEL, TEXTO); menos.setBackground(fondoBorde(PAPEL, 10, NEGRO));
    TextView cantTxt = txt("1", 17, TEXTO, true); cantTxt.setPadding(dp(14), 0, dp(14), 0);
    Button mas = boton("+", PAPEL, TEXTO); mas.setBackground(fondoBorde(PAPEL, 10, NEGRO));
    // The minus button never goes below 1; the plus button has no upper bound.
    menos.setOnClickListener(v -> { if (cant[0] > 1) cant[0]--; cantTxt.setText(String.valueOf(cant[0])); });
    mas.setOnClickListener(v -> { cant[0]++; cantTxt.setText(String.valueOf(cant[0])); });
    LinearLayout.LayoutParams qlp = new LinearLayout.LayoutParams(WRAP_CONTENT, WRAP_CONTENT); qlp.setMargins(dp(16), 0, 0, 0);
    q.addView(menos, qlp); q.addView(cantTxt); q.addView(mas);
    LinearLayout.LayoutParams qwlp = lp(MATCH_PARENT, WRAP_CONTENT, 0); qwlp.setMargins(0, dp(10), 0, dp(16)); inner.addView(q, qwlp);
    Button mi = boton("Agregar a mi lista", NEGRO, PAPEL);
    // Adds the chosen quantity, merged with any existing entry, and then opens the list screen.
    mi.setOnClickListener(v -> { agregar(p.id, cant[0]); mostrarCarrito(); });
    inner.addView(mi, lp(MATCH_PARENT, WRAP_CONTENT, 0));
    Button wa = boton("Pedir este por WhatsApp", WA, PAPEL);
    LinearLayout.LayoutParams wlp = lp(MATCH_PARENT, WRAP_CONTENT, 0); wlp.setMargins(0, dp(10), 0, 0);
    wa.setOnClickListener(v -> abrirUrl(waLink("Hola " + cfgNombre + ", me interesa este producto: " + p.nombre + (p.precio > 0 ? " (" + dinero(p.precio) + ")" : "") + ". ¿Sigue disponible?")));
    inner.addView(wa, wlp);
    ponerContenido(scrollCon(inner));
  }

  /**
   * Lists the videos as tappable cards, or a placeholder when there are none.
   */
  void mostrarVideos() {
    LinearLayout inner = new LinearLayout(this);
    inner.addView(txtDisp("Videos", 24, TEXTO));
    if (videos.isEmpty()) {
      TextView vacio = txt("Todavía no hay videos. Vuelve pronto o pregúntanos por WhatsApp.", 14.5f, MUT, false);
      vacio.setPadding(0, dp(14), 0, 0); inner.addView(vacio);
    }
    for (Vid v : videos) {
      LinearLayout row = new LinearLayout(this);
      row.setOrientation(LinearLayout.VERTICAL); row.setBackground(fondoBorde(PAPEL, 14, LINEA));
      row.setPadding(dp(16), dp(14), dp(16), dp(14));
      row.addView(txt("🎬  " + (v.titulo != null && v.titulo.length() > 0 ? v.titulo : "Video"), 16, TEXTO, true));
      row.addView(txt("Toca para reproducir", 12.5f, MUT, false));
      row.setOnClickListener(x -> reproducirVideo(v));
      LinearLayout.LayoutParams rlp = lp(MATCH_PARENT, WRAP_CONTENT, 0); rlp.setMargins(0, dp(12), 0, 0); inner.addView(row, rlp);
    }
    ponerContenido(scrollCon(inner));
    // With an empty list it starts a new fetch, but that fetch does not redraw this screen; videos
    // show the next time it is opened.
    if (videos.isEmpty()) cargarDatos();
  }

  void reproducirVideo(Vid v) {
    LinearLayout inner = new LinearLayout(this); inner.setBackgroundColor(Color.BLACK);
    Button atras = boton("← Volver", NEGRO2, PAPEL); atras.setOnClickListener(v2 -> mostrarVideos());
    inner.addView(atras, lp(WRAP_CONTENT, WRAP_CONTENT, 0));
    TextView t = txt(v.titulo != null ? v.titulo : "Video", 16, Color.WHITE, true);
    t.setPadding(0, dp(10), 0, dp(10)); inner.addView(t);
    VideoView vv = new VideoView(this);
    MediaController mc = new MediaController(this); mc.setAnchorView(vv);
    vv.setMediaController(mc);
    // Streams straight from the API by video id; MediaController gives play and seek controls
    // anchored to the player.
    vv.setVideoURI(Uri.parse(API + "video/" + v.id));
    vv.setOnPreparedListener(mp -> vv.start());
    // Returning true tells VideoView the error is handled, so only the toast is shown.
    vv.setOnErrorListener((mp, what, extra) -> { toast("No se pudo reproducir el video."); return true; });
    inner.addView(vv, new LinearLayout.LayoutParams(MATCH_PARENT, dp(300)));
    ponerContenido(inner);
  }

  /**
   * Rebuilds the quote list; every button changes carrito, saves, updates the badge and redraws
   * this whole screen, so the rows, counts and total always match the list.
   */
  void mostrarCarrito() {
    LinearLayout inner = new LinearLayout(this);
    inner.addView(txtDisp("Mi lista de cotización", 24, TEXTO));
    if (carrito.isEmpty()) {
      TextView ct = txt("Tu lista está vacía. Agrega accesorios o productos desde Servicios.", 14.5f, MUT, false);
      ct.setPadding(0, dp(14), 0, dp(16)); inner.addView(ct);
      Button vs = boton("Ver servicios", NEGRO, PAPEL);
      vs.setOnClickListener(v -> mostrarServicios()); inner.addView(vs, lp(MATCH_PARENT, WRAP_CONTENT, 0));
      ponerContenido(scrollCon(inner)); return;
    }
    int total = 0; boolean sinPrecio = false;
    for (CartItem it : carrito) {
      // Only priced items go into the total: 3 × 250 plus an accessory with no price gives 750,
      // with sinPrecio set so the note below appears.
      int precio = precioItem(it.id); if (precio > 0) total += it.cant * precio; else sinPrecio = true;
      LinearLayout row = new LinearLayout(this);
      row.setOrientation(LinearLayout.HORIZONTAL); row.setBackground(fondoBorde(PAPEL, 14, LINEA));
      row.setPadding(dp(10), dp(10), dp(10), dp(10));
      Prod p = buscarProd(it.id);
      if (p != null && p.foto != null && p.foto.length() > 0) {
        ImageView fi = new ImageView(this);
        fi.setScaleType(ImageView.ScaleType.CENTER_CROP); fi.setBackground(fondo(Color.rgb(255, 246, 216), 10));
        row.addView(fi, new LinearLayout.LayoutParams(dp(70), dp(70))); cargarImagen(fi, p.foto);
      } else {
        // Accessory entries show their category icon by turning the display name back into the
        // category; other entries without a photo get the default icon.
        TextView ic = txt(it.id.startsWith("acc-") ? iconoCat(nombreItem(it.id).replace("Accesorio: ", "")) : "🔹", 30, TEXTO, false);
        ic.setGravity(Gravity.CENTER); row.addView(ic, new LinearLayout.LayoutParams(dp(70), dp(70)));
      }
      LinearLayout t = new LinearLayout(this);
      t.setOrientation(LinearLayout.VERTICAL); t.setPadding(dp(12), 0, 0, 0);
      t.addView(txt(nombreItem(it.id), 14.5f, TEXTO, true));
      t.addView(txt(precio > 0 ? dinero(precio) + " c/u" : "Precio por WhatsApp", 13, ROJO_OSC, true));
      LinearLayout ctrl = new LinearLayout(this); ctrl.setOrientation(LinearLayout.HORIZONTAL); ctrl.setGravity(Gravity.CENTER_VERTICAL);
      Button bm = boton("−", PAPEL, TEXTO); bm.setBackground(fondoBorde(PAPEL, 8, NEGRO)); bm.setTextSize(13);
      TextView q = txt(String.valueOf(it.cant), 15, TEXTO, true); q.setPadding(dp(10), 0, dp(10), 0);
      Button bp = boton("+", PAPEL, TEXTO); bp.setBackground(fondoBorde(PAPEL, 8, NEGRO)); bp.setTextSize(13);
      Button del = boton("Quitar", PAPEL, ROJO); del.setTextSize(12.5f);
      // At count 1 the minus removes the entry; removing here is fine because the loop that built
      // the rows has already finished.
      bm.setOnClickListener(v -> { it.cant--; if (it.cant < 1) carrito.remove(it); guardarCarrito(); actualizarBadge(); mostrarCarrito(); });
      bp.setOnClickListener(v -> { it.cant++; guardarCarrito(); actualizarBadge(); mostrarCarrito(); });
      del.setOnClickListener(v -> { carrito.remove(it); guardarCarrito(); actualizarBadge(); mostrarCarrito(); });
      ctrl.addView(bm); ctrl.addView(q); ctrl.addView(bp);
      LinearLayout.LayoutParams dlp = new LinearLayout.LayoutParams(WRAP_CONTENT, WRAP_CONTENT); dlp.setMargins(dp(14), 0, 0, 0);
      ctrl.addView(del, dlp);
      t.addView(ctrl); row.addView(t, new LinearLayout.LayoutParams(0, WRAP_CONTENT, 1));
      LinearLayout.LayoutParams rlp = lp(MATCH_PARENT, WRAP_CONTENT, 0); rlp.setMargins(0, dp(12), 0, 0); inner.addView(row, rlp);
    }
    TextView tot = txt("Total: " + dinero(total), 20, TEXTO, true);
    tot.setPadding(0, dp(18), 0, dp(4)); inner.addView(tot);
    if (sinPrecio) inner.addView(txt("Lo que no tiene precio publicado te lo cotizamos por WhatsApp.", 12.5f, MUT, false));
    Button enviar = boton("Cotizar por WhatsApp", WA, PAPEL);
    LinearLayout.LayoutParams elp = lp(MATCH_PARENT, WRAP_CONTENT, 0); elp.setMargins(0, dp(14), 0, 0);
    // Captures the total shown on this screen; any change redraws the screen, so it matches the
    // lines built in the message.
    final int totalFinal = total;
    enviar.setOnClickListener(v -> {
      StringBuilder msg = new StringBuilder("Hola " + cfgNombre + ", quiero cotizar esto:\n");
      for (CartItem it : carrito) {
        // Each line reads like "• Name x3 — $750", the amount being price × count; unpriced lines
        // carry no amount.
        msg.append("• ").append(nombreItem(it.id)).append(" x").append(it.cant);
        int precio = precioItem(it.id);
        if (precio > 0) msg.append(" — ").append(dinero(precio * it.cant));
        msg.append("\n");
      }
      if (totalFinal > 0) msg.append("Total: ").append(dinero(totalFinal)).append("\n");
      msg.append("¿Me confirmas precios y disponibilidad?");
      abrirUrl(waLink(msg.toString()));
    });
    inner.addView(enviar, elp);
    Button vaciar = boton("Vaciar la lista", PAPEL, MUT);
    // Clears both memory and storage, then redraws, which shows the empty-list view.
    vaciar.setOnClickListener(v -> { carrito.clear(); guardarCarrito(); actualizarBadge(); mostrarCarrito(); });
    LinearLayout.LayoutParams vlp = lp(MATCH_PARENT, WRAP_CONTENT, 0); vlp.setMargins(0, dp(10), 0, 0);
    inner.addView(vaciar, vlp);
    ponerContenido(scrollCon(inner));
  }

  /**
   * Contact screen; address, hours and map button appear only when their config values are
   * non-empty.
   */
  void mostrarContacto() {
    LinearLayout inner = new LinearLayout(this);
    inner.addView(txtDisp("Contacto", 24, TEXTO));
    TextView intro = txt("Cotiza sin compromiso: mándanos un WhatsApp con lo que necesitas y te respondemos con precio y disponibilidad.", 14.5f, MUT, false);
    intro.setPadding(0, dp(8), 0, dp(16)); inner.addView(intro);
    if (cfgDireccion != null && cfgDireccion.length() > 0) inner.addView(txt("📍 " + cfgDireccion, 15, TEXTO, false));
    if (cfgHorario != null && cfgHorario.length() > 0) {
      TextView ht = txt("🕒 " + cfgHorario, 15, TEXTO, false); ht.setPadding(0, dp(6), 0, 0); inner.addView(ht);
    }
    Button wa = boton("WhatsApp", WA, PAPEL);
    wa.setOnClickListener(v -> abrirUrl(waLink("Hola " + cfgNombre + ", quiero cotizar una reparación.")));
    LinearLayout.LayoutParams wlp = lp(MATCH_PARENT, WRAP_CONTENT, 0); wlp.setMargins(0, dp(14), 0, 0); inner.addView(wa, wlp);
    if (cfgMapa != null && cfgMapa.length() > 0) {
      Button mapa = boton("Cómo llegar (Google Maps)", NEGRO, PAPEL);
      LinearLayout.LayoutParams mlp = lp(MATCH_PARENT, WRAP_CONTENT, 0); mlp.setMargins(0, dp(10), 0, 0);
      mapa.setOnClickListener(v -> abrirUrl(cfgMapa));
      inner.addView(mapa, mlp);
    }
    // The label uses cfgIgUsuario while the button opens cfgInstagram; the two come from separate
    // config keys.
    Button ig = boton("Instagram @" + cfgIgUsuario, NEGRO, PAPEL);
    ig.setOnClickListener(v -> abrirUrl(cfgInstagram));
    LinearLayout.LayoutParams iglp = lp(MATCH_PARENT, WRAP_CONTENT, 0); iglp.setMargins(0, dp(10), 0, 0);
    inner.addView(ig, iglp);
    ImageView logo = new ImageView(this);
    logo.setImageResource(R.drawable.logo);
    LinearLayout.LayoutParams llp = new LinearLayout.LayoutParams(dp(170), dp(170));
    llp.gravity = Gravity.CENTER_HORIZONTAL; llp.setMargins(0, dp(26), 0, 0);
    inner.addView(logo, llp);
    TextView firma = txt(cfgNombre + " — " + cfgEslogan, 13, MUT, true); firma.setGravity(Gravity.CENTER);
    inner.addView(firma);
    ponerContenido(scrollCon(inner));
  }

  /**
   * Never calls super, so Back always shows the services screen and does not close the activity.
   */
  @Override public void onBackPressed() { mostrarServicios(); }
}
