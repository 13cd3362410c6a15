/*
 * Stand-in for the parking server that the app's NetworkUtilities talks to, for its MQTT broker
 * (moquette) and for Google's directions service, which cannot be had here. It keeps its state
 * in memory, seeded from datos.json beside it, and answers every request from that state.
 * Start: mvn -q test-compile exec:java -Dexec.classpathScope=test -Dexec.mainClass=servidor.ServidorParking
 */
package servidor;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import io.moquette.broker.Server;
import io.netty.buffer.Unpooled;
import io.netty.handler.codec.mqtt.MqttMessageBuilders;
import io.netty.handler.codec.mqtt.MqttQoS;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Reader;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Properties;
import java.util.Scanner;
import javax.imageio.ImageIO;

/**
 * Answers the app's parking requests over HTTP on the loopback address from JSON state read once
 * from datos.json and held only in memory, so registrations, edits, claimed bonuses and
 * notifications last only as long as the process. Paths under /parkingg/ are dispatched by
 * atender, and every handler that changes state runs inside that synchronized method. Each new
 * notification is both queued for notificacion/lista and published on topic notificacion/ followed
 * by the user's id, through a moquette broker that iniciar starts; broker stays null until iniciar
 * has run, so notificar must not be reached before that. Directions requests get no road routing.
 */
public class ServidorParking {

    /** The path of the app's default settings. */
    public static final String RUTA = "/parkingg/";
    public static final int PUERTO_MQTT = 1883;

    private final Gson gson = new Gson();
    private final int puerto;
    private final String base;
    private final JsonArray usuarios;
    private final JsonArray zonas;
    private final JsonArray bonos;
    private final Map<String, byte[]> fotos = new HashMap<>();
    private final List<JsonObject> notificacionesNuevas = new ArrayList<>();
    private long siguienteNotificacion = 1;
    private long siguienteVehiculo = 1;
    private Server broker;

    public ServidorParking(int puerto) {
        this.puerto = puerto;
        this.base = "http://localhost:" + puerto + RUTA;
        try (Reader datos = new InputStreamReader(ServidorParking.class.getResourceAsStream("datos.json"), StandardCharsets.UTF_8)) {
            JsonObject estado = JsonParser.parseReader(datos).getAsJsonObject();
            usuarios = estado.getAsJsonArray("usuarios");
            zonas = estado.getAsJsonArray("zonas");
            bonos = estado.getAsJsonArray("bonos");
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        for (JsonElement u : usuarios) {
            prepararUsuario(u.getAsJsonObject());
        }
        for (JsonElement z : zonas) {
            long id = z.getAsJsonObject().get("id").getAsLong();
            fotos.put("zona-" + id, imagen(new Color(0xF9A825)));
        }
    }

    public static void main(String[] args) throws IOException {
        int puerto = args.length > 0 ? Integer.parseInt(args[0]) : 80;
        new ServidorParking(puerto).iniciar();
        System.out.println("Servidor en http://localhost:" + puerto + RUTA + ", MQTT en " + PUERTO_MQTT);
    }

    public void iniciar() throws IOException {
        Properties config = new Properties();
        config.setProperty("host", "127.0.0.1");
        config.setProperty("port", String.valueOf(PUERTO_MQTT));
        config.setProperty("allow_anonymous", "true");
        config.setProperty("persistence_enabled", "false");
        config.setProperty("telemetry_enabled", "false");
        config.setProperty("websocket_port", "disabled");
        HttpServer http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), puerto), 0);
        http.createContext(RUTA, this::atender);
        http.createContext("/maps/api/directions/json", this::direcciones);
        broker = new Server();
        broker.startServer(config);
        http.start();
    }

    private void prepararUsuario(JsonObject u) {
        long id = u.get("id").getAsLong();
        u.addProperty("imagen", base + "foto/usuario-" + id);
        u.addProperty("urlNoticia", base + "noticias/" + id);
        fotos.put("usuario-" + id, imagen(new Color(0x607D8B)));
        for (JsonElement v : u.getAsJsonArray("vehiculos")) {
            v.getAsJsonObject().addProperty("id", siguienteVehiculo++);
        }
    }

    private static byte[] imagen(Color color) {
        BufferedImage img = new BufferedImage(32, 32, BufferedImage.TYPE_INT_RGB);
        for (int x = 0; x < 32; x++) {
            for (int y = 0; y < 32; y++) {
                img.setRGB(x, y, color.getRGB());
            }
        }
        ByteArrayOutputStream salida = new ByteArrayOutputStream();
        try {
            ImageIO.write(img, "png", salida);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        return salida.toByteArray();
    }

    private synchronized void atender(HttpExchange ex) throws IOException {
        String accion = ex.getRequestURI().getPath().substring(RUTA.length());
        if (accion.startsWith("foto/")) {
            byte[] foto = fotos.get(accion.substring(5));
            responder(ex, foto == null ? 404 : 200, "image/png", foto == null ? new byte[0] : foto);
            return;
        }
        if (accion.startsWith("noticias/")) {
            responder(ex, 200, "text/html; charset=utf-8", noticias().getBytes(StandardCharsets.UTF_8));
            return;
        }
        String cuerpo;
        try (Scanner lector = new Scanner(ex.getRequestBody(), "UTF-8")) {
            cuerpo = lector.useDelimiter("\\A").hasNext() ? lector.next() : "";
        }
        JsonObject pedido = cuerpo.trim().isEmpty() ? new JsonObject() : JsonParser.parseString(cuerpo).getAsJsonObject();
        JsonElement respuesta;
        switch (accion) {
            case "cliente/login": respuesta = login(pedido); break;
            case "cliente/registro": respuesta = registro(pedido); break;
            case "cliente/recuperar_clave": respuesta = recuperarClave(pedido); break;
            case "cliente/editar": respuesta = editar(pedido); break;
            case "parqueadero/zonas": respuesta = zonas(); break;
            case "cliente/vehiculos": respuesta = vehiculos(pedido); break;
            case "cliente/registro_vehiculo": respuesta = registrarVehiculo(pedido); break;
            case "movimiento/pagos_cliente": respuesta = pagos(pedido); break;
            case "cliente/registro_descuento": respuesta = registrarBono(pedido); break;
            case "notificacion/lista": respuesta = notificaciones(pedido); break;
            default:
                responder(ex, 404, "text/plain", ("No existe " + accion).getBytes(StandardCharsets.UTF_8));
                return;
        }
        responder(ex, 200, "application/json; charset=utf-8", gson.toJson(respuesta).getBytes(StandardCharsets.UTF_8));
    }

    private static void responder(HttpExchange ex, int codigo, String tipo, byte[] datos) throws IOException {
        ex.getResponseHeaders().set("Content-Type", tipo);
        ex.sendResponseHeaders(codigo, datos.length == 0 ? -1 : datos.length);
        try (OutputStream salida = ex.getResponseBody()) {
            salida.write(datos);
        }
    }

    private static JsonObject respuesta(boolean exito, String mensaje) {
        JsonObject r = new JsonObject();
        r.addProperty("success", exito);
        r.addProperty("mensaje", mensaje);
        return r;
    }

    private static String texto(JsonObject o, String campo) {
        JsonElement e = o.get(campo);
        return e == null || e.isJsonNull() ? "" : e.getAsString().trim();
    }

    private JsonObject usuarioPorCorreo(String correo) {
        for (JsonElement u : usuarios) {
            if (texto(u.getAsJsonObject(), "correo").equalsIgnoreCase(correo)) {
                return u.getAsJsonObject();
            }
        }
        return null;
    }

    private JsonObject usuarioPorId(JsonObject pedido) {
        JsonElement id = pedido.get("id");
        for (JsonElement u : usuarios) {
            if (id != null && u.getAsJsonObject().get("id").getAsLong() == id.getAsLong()) {
                return u.getAsJsonObject();
            }
        }
        return null;
    }

    private JsonObject zonaPorId(long id) {
        for (JsonElement z : zonas) {
            if (z.getAsJsonObject().get("id").getAsLong() == id) {
                return z.getAsJsonObject();
            }
        }
        return null;
    }

    /** The user as UsuarioBean reads it: no password, vehicles or payments. */
    private static JsonObject vistaUsuario(JsonObject u, String mensaje) {
        JsonObject r = respuesta(true, mensaje);
        for (String campo : new String[]{"id", "perfilId", "nombres", "correo", "telefono", "imagen", "estado", "empresaId", "urlNoticia", "ultimoIngreso"}) {
            if (u.has(campo)) {
                r.add(campo, u.get(campo));
            }
        }
        return r;
    }

    private JsonObject login(JsonObject pedido) {
        JsonObject u = usuarioPorCorreo(texto(pedido, "correo"));
        if (u == null || !texto(u, "clave").equals(texto(pedido, "clave"))) {
            return respuesta(false, "Correo o contraseña incorrectos");
        }
        u.addProperty("ultimoIngreso", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date()));
        return vistaUsuario(u, "Bienvenido " + texto(u, "nombres"));
    }

    private JsonObject registro(JsonObject pedido) {
        String correo = texto(pedido, "correo");
        if (usuarioPorCorreo(correo) != null) {
            return respuesta(false, "El correo " + correo + " ya está registrado");
        }
        JsonObject u = new JsonObject();
        u.addProperty("id", usuarios.size() + 1);
        u.addProperty("perfilId", 2);
        u.addProperty("empresaId", 1);
        u.addProperty("estado", "ACTIVO");
        for (String campo : new String[]{"nombres", "correo", "clave", "telefono"}) {
            u.addProperty(campo, texto(pedido, campo));
        }
        u.addProperty("saldo", 0);
        JsonArray vehiculos = new JsonArray();
        JsonObject vehiculo = new JsonObject();
        vehiculo.addProperty("identificacion", texto(pedido, "placa"));
        vehiculo.addProperty("vehiculoTipoId", pedido.get("vehiculoTipoId").getAsInt());
        vehiculos.add(vehiculo);
        u.add("vehiculos", vehiculos);
        u.add("pagos", new JsonArray());
        prepararUsuario(u);
        usuarios.add(u);
        return vistaUsuario(u, "Bienvenido " + texto(u, "nombres"));
    }

    private JsonObject recuperarClave(JsonObject pedido) {
        String correo = texto(pedido, "correo");
        if (usuarioPorCorreo(correo) == null) {
            return respuesta(false, "El correo " + correo + " no está registrado");
        }
        return respuesta(true, "Enviamos su contraseña a " + correo);
    }

    private JsonObject editar(JsonObject pedido) {
        JsonObject u = usuarioPorId(pedido);
        if (u == null) {
            return respuesta(false, "Usuario no encontrado");
        }
        for (String campo : new String[]{"nombres", "telefono", "correo"}) {
            u.addProperty(campo, texto(pedido, campo));
        }
        String imagen = texto(pedido, "imagen");
        if (!imagen.isEmpty()) {
            try {
                fotos.put("usuario-" + u.get("id").getAsLong(), Base64.getDecoder().decode(imagen));
            } catch (IllegalArgumentException e) {
                return respuesta(false, "La imagen no es válida");
            }
        }
        return respuesta(true, "Datos actualizados");
    }

    private static String pesos(JsonElement valor) {
        return String.format(Locale.US, "$ %,d", valor.getAsLong()).replace(',', '.');
    }

    /** The zones as ParqueaderoBean reads them: rates as text, free places counted. */
    private JsonArray zonas() {
        JsonArray lista = new JsonArray();
        for (JsonElement z : zonas) {
            JsonObject zona = z.getAsJsonObject().deepCopy();
            zona.addProperty("imagen", base + "foto/zona-" + zona.get("id").getAsLong());
            JsonObject vehiculo = new JsonObject();
            int libres = 0;
            for (Map.Entry<String, JsonElement> tipo : zona.getAsJsonObject("vehiculo").entrySet()) {
                JsonObject datos = tipo.getValue().getAsJsonObject();
                JsonObject tarifa = new JsonObject();
                tarifa.addProperty("minuto", pesos(datos.get("minuto")));
                tarifa.addProperty("hora", pesos(datos.get("hora")));
                tarifa.addProperty("tarifa", pesos(datos.get("tarifa")));
                tarifa.addProperty("tarifaTitulo", "Tarifa plena");
                tarifa.addProperty("disponible", String.valueOf(datos.get("libres").getAsInt()));
                libres += datos.get("libres").getAsInt();
                vehiculo.add(tipo.getKey(), tarifa);
            }
            zona.add("vehiculo", vehiculo);
            zona.addProperty("disponibilidad", libres + " disponibles");
            lista.add(zona);
        }
        return lista;
    }

    private JsonArray vehiculos(JsonObject pedido) {
        JsonObject u = usuarioPorId(pedido);
        return u == null ? new JsonArray() : u.getAsJsonArray("vehiculos");
    }

    private boolean placaRegistrada(String placa) {
        for (JsonElement u : usuarios) {
            for (JsonElement v : u.getAsJsonObject().getAsJsonArray("vehiculos")) {
                if (texto(v.getAsJsonObject(), "identificacion").equalsIgnoreCase(placa)) {
                    return true;
                }
            }
        }
        return false;
    }

    /** The QR text is "type;plate", e.g. "3;DEF456" (1 bicycle, 2 motorbike, 3 car). */
    private JsonObject registrarVehiculo(JsonObject pedido) {
        JsonObject u = usuarioPorId(pedido);
        if (u == null) {
            return respuesta(false, "Usuario no encontrado");
        }
        String[] partes = texto(pedido, "mensajeQr").split(";");
        if (partes.length != 2 || !partes[0].trim().matches("[123]") || partes[1].trim().isEmpty()) {
            return respuesta(false, "El código no describe un vehículo");
        }
        String placa = partes[1].trim().toUpperCase(Locale.ROOT);
        if (placaRegistrada(placa)) {
            return respuesta(false, "El vehículo " + placa + " ya está registrado");
        }
        JsonObject vehiculo = new JsonObject();
        vehiculo.addProperty("id", siguienteVehiculo++);
        vehiculo.addProperty("identificacion", placa);
        vehiculo.addProperty("vehiculoTipoId", Integer.parseInt(partes[0].trim()));
        u.getAsJsonArray("vehiculos").add(vehiculo);
        notificar(u, "Vehículo registrado", "Registramos el vehículo " + placa);
        return respuesta(true, "Vehículo " + placa + " registrado");
    }

    /** Each stay costs its whole hours at the hour rate plus the minutes left at the minute rate, at most the flat rate. */
    private JsonObject pagos(JsonObject pedido) {
        JsonObject u = usuarioPorId(pedido);
        if (u == null) {
            return respuesta(false, "Usuario no encontrado");
        }
        JsonArray lista = new JsonArray();
        int n = 0;
        for (JsonElement p : u.getAsJsonArray("pagos")) {
            JsonObject pago = p.getAsJsonObject().deepCopy();
            JsonObject zona = zonaPorId(pago.get("zonaId").getAsLong());
            String tipo = new String[]{"", "bicicleta", "moto", "carro"}[pago.get("vehiculoTipoId").getAsInt()];
            JsonObject tarifa = zona.getAsJsonObject("vehiculo").getAsJsonObject(tipo);
            long tiempo = pago.get("tiempo").getAsLong();
            long total = Math.min(tarifa.get("tarifa").getAsLong(),
                    tiempo / 60 * tarifa.get("hora").getAsLong() + tiempo % 60 * tarifa.get("minuto").getAsLong());
            pago.addProperty("total", total);
            pago.addProperty("nombreParqueadero", texto(zona, "nombre"));
            pago.addProperty("recibo", String.format(Locale.US, "R-%d-%04d", u.get("id").getAsLong(), ++n));
            lista.add(pago);
        }
        JsonObject r = respuesta(true, n + " pagos");
        r.addProperty("numeroRecibos", n);
        r.add("saldo", u.get("saldo"));
        r.add("listaPagos", lista);
        return r;
    }

    private JsonObject registrarBono(JsonObject pedido) {
        JsonObject u = usuarioPorId(pedido);
        String codigo = texto(pedido, "mensajeQr");
        for (JsonElement b : bonos) {
            JsonObject bono = b.getAsJsonObject();
            if (u != null && texto(bono, "codigo").equals(codigo) && !bono.has("usuarioId")) {
                bono.addProperty("usuarioId", u.get("id").getAsLong());
                notificar(u, "Bono registrado", "Su bono " + codigo + " da " + bono.get("descuento").getAsInt() + "% de descuento");
                return respuesta(true, "Bono registrado: " + bono.get("descuento").getAsInt() + "% de descuento");
            }
        }
        return respuesta(false, "El bono " + codigo + " no es válido o ya fue usado");
    }

    /** A new notification for the user: kept for notificacion/lista and published over MQTT. */
    private void notificar(JsonObject u, String titulo, String mensaje) {
        JsonObject n = new JsonObject();
        n.addProperty("id", siguienteNotificacion++);
        n.addProperty("usuarioId", u.get("id").getAsLong());
        n.addProperty("titulo", titulo);
        n.addProperty("mensaje", mensaje);
        n.addProperty("mensajeInterno", titulo + ". " + mensaje);
        n.addProperty("usuario", texto(u, "nombres"));
        n.addProperty("fecha", new SimpleDateFormat("dd-MM-yyyy h:mm:ss a", Locale.US).format(new Date()));
        notificacionesNuevas.add(n);
        byte[] datos = gson.toJson(n).getBytes(StandardCharsets.UTF_8);
        broker.internalPublish(MqttMessageBuilders.publish().topicName("notificacion/" + u.get("id").getAsLong())
                .retained(false).qos(MqttQoS.AT_MOST_ONCE).payload(Unpooled.copiedBuffer(datos)).build(), "servidor");
    }

    /** The user's notifications created since the last call, each once. */
    private JsonArray notificaciones(JsonObject pedido) {
        JsonObject u = usuarioPorId(pedido);
        JsonArray lista = new JsonArray();
        for (Iterator<JsonObject> i = notificacionesNuevas.iterator(); i.hasNext(); ) {
            JsonObject n = i.next();
            if (u != null && n.get("usuarioId").getAsLong() == u.get("id").getAsLong()) {
                lista.add(n);
                i.remove();
            }
        }
        return lista;
    }

    private String noticias() {
        StringBuilder html = new StringBuilder("<html><body><h1>Noticias</h1><ul>");
        for (JsonElement z : zonas()) {
            html.append("<li>").append(texto(z.getAsJsonObject(), "nombre")).append(": ")
                    .append(texto(z.getAsJsonObject(), "disponibilidad")).append("</li>");
        }
        return html.append("</ul></body></html>").toString();
    }

    /** One route, the straight line from origin to destination in the encoded-polyline format. */
    private void direcciones(HttpExchange ex) throws IOException {
        Map<String, String> parametros = new HashMap<>();
        String consulta = ex.getRequestURI().getRawQuery();
        for (String par : consulta == null ? new String[0] : consulta.split("&")) {
            int i = par.indexOf('=');
            if (i > 0) {
                parametros.put(par.substring(0, i), URLDecoder.decode(par.substring(i + 1), "UTF-8"));
            }
        }
        JsonObject r = new JsonObject();
        JsonArray rutas = new JsonArray();
        // Unlike Google's directions service, which routes along roads and returns legs, bounds
        // and other fields besides the overview polyline, this stub gives exactly one route whose
        // polyline joins origin and destination in a straight line. No API key or other parameter
        // is checked. A missing or malformed origin or destination answers status INVALID_REQUEST
        // with an empty routes list, still with HTTP 200.
        try {
            double[] origen = punto(parametros.get("origin"));
            double[] destino = punto(parametros.get("destination"));
            JsonObject linea = new JsonObject();
            linea.addProperty("points", codificar(origen, destino));
            JsonObject ruta = new JsonObject();
            ruta.add("overview_polyline", linea);
            rutas.add(ruta);
            r.addProperty("status", "OK");
        } catch (RuntimeException e) {
            r.addProperty("status", "INVALID_REQUEST");
        }
        r.add("routes", rutas);
        responder(ex, 200, "application/json; charset=utf-8", gson.toJson(r).getBytes(StandardCharsets.UTF_8));
    }

    private static double[] punto(String texto) {
        String[] partes = texto.split(",");
        return new double[]{Double.parseDouble(partes[0]), Double.parseDouble(partes[1])};
    }

    private static String codificar(double[]... puntos) {
        StringBuilder salida = new StringBuilder();
        long latPrevia = 0, lngPrevia = 0;
        for (double[] p : puntos) {
            long lat = Math.round(p[0] * 1e5), lng = Math.round(p[1] * 1e5);
            valor(lat - latPrevia, salida);
            valor(lng - lngPrevia, salida);
            latPrevia = lat;
            lngPrevia = lng;
        }
        return salida.toString();
    }

    private static void valor(long v, StringBuilder salida) {
        long u = v < 0 ? ~(v << 1) : v << 1;
        while (u >= 0x20) {
            salida.append((char) ((0x20 | (u & 0x1f)) + 63));
            u >>= 5;
        }
        salida.append((char) (u + 63));
    }
}
