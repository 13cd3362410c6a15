/*
 * Robolectric tests for the profile screen and the payments screen, each starting from the state
 * set up by Anfitrion.preparar and entrar. The profile test first checks that an empty field is
 * refused. It then picks a picture through Galeria, a ContentProvider registered under the
 * authority galeria, saves, and compares the bytes at the user's image URL before and after the
 * save. desconocido stores the user under id 999, so each test's last part checks the screen's
 * handling of the server's refusal. It runs last because it changes the stored user for everything
 * after it.
 */
package com.fenvirel.app.parking.g.usuario.actividades;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;
import android.support.v7.widget.RecyclerView;
import android.widget.EditText;
import android.widget.TextView;

import com.fenvirel.app.parking.g.usuario.Anfitrion;
import com.fenvirel.app.parking.g.usuario.AnfitrionCuentas;
import com.fenvirel.app.parking.g.usuario.R;
import com.fenvirel.app.parking.g.usuario.dao.UsuarioDao;
import com.fenvirel.app.parking.g.usuario.modelo.UsuarioBean;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;

import static com.fenvirel.app.parking.g.usuario.Anfitrion.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = AnfitrionCuentas.class)
public class PerfilPagoTest {

    @Before
    public void setUp() throws Exception {
        Anfitrion.preparar();
        Anfitrion.entrar();
    }

    /** The host's gallery: one picture, with its file path in the DATA column. */
    public static class Galeria extends ContentProvider {
        /**
         * Static so the test can write the JPEG and set this file before Robolectric creates the
         * provider. query and openFile both read it and need it set.
         */
        static File foto;

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String orden) {
            // Ignores the uri, projection and selection and always returns one row: the picture's
            // absolute path in the DATA column.
            MatrixCursor cursor = new MatrixCursor(new String[]{MediaStore.Images.Media.DATA});
            cursor.addRow(new Object[]{foto.getAbsolutePath()});
            return cursor;
        }

        @Override
        public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
            // Opens the test's file read-only for any uri. This throws FileNotFoundException if
            // the file has not been written.
            return ParcelFileDescriptor.open(foto, ParcelFileDescriptor.MODE_READ_ONLY);
        }

        @Override
        public String getType(Uri uri) {
            // Reports a JPEG for every uri.
            return "image/jpeg";
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    /** The stored user, under an id the server does not know. */
    private static UsuarioDao desconocido(Activity activity) {
        // Needs a stored user, because getUserBean's result is used directly. After deleteAllData
        // the same user is inserted back with id 999.
        UsuarioDao dao = UsuarioDao.getInstance(activity);
        UsuarioBean usuario = dao.getUserBean();
        usuario.setId(999);
        dao.deleteAllData();
        dao.insert(usuario);
        return dao;
    }

    private static byte[] leer(String url) throws Exception {
        // Reads the whole response body. try-with-resources closes the stream even when the read
        // fails.
        try (InputStream entrada = new URL(url).openStream()) {
            return entrada.readAllBytes();
        }
    }

    @Test
    public void perfilRechazaVaciosYEnviaLosCambiosConLaFoto() throws Exception {
        PerfilActivity perfil = Robolectric.buildActivity(PerfilActivity.class).setup().get();
        assertEquals("Ana Demo", ((EditText) perfil.findViewById(R.id.txtNombre)).getText().toString());
        assertEquals(CORREO_DEMO, ((EditText) perfil.findViewById(R.id.txtCorreo)).getText().toString());

        escribir(perfil, R.id.txtTelefono, "");
        // Called directly with null in place of the clicked view.
        perfil.guardarDatosToServer(null);
        assertNotNull(((EditText) perfil.findViewById(R.id.txtTelefono)).getError());
        assertEquals("Complete todos los campos", snackbar(perfil));

        // A 40×40 all-red bitmap is saved as a quality-90 JPEG in the cache directory. Its colour
        // is what the last check looks for in the image shown.
        Bitmap rojo = Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888);
        rojo.eraseColor(Color.RED);
        Galeria.foto = new File(RuntimeEnvironment.getApplication().getCacheDir(), "foto.jpg");
        try (FileOutputStream salida = new FileOutputStream(Galeria.foto)) {
            rojo.compress(Bitmap.CompressFormat.JPEG, 90, salida);
        }
        Robolectric.setupContentProvider(Galeria.class, "galeria");
        shadowOf(perfil).clickMenuItem(R.id.action_cambiar_foto);
        Intent elegir = shadowOf(perfil).getNextStartedActivity();
        assertEquals(Intent.ACTION_PICK, elegir.getAction());
        // Delivers the gallery's RESULT_OK reply to the ACTION_PICK request as if the person had
        // chosen the picture.
        shadowOf(perfil).receiveResult(elegir, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://galeria/1")));

        // Only the server's copy can show from here on.
        android.widget.ImageView imagen = perfil.findViewById(R.id.imagenPerfil);
        imagen.setImageDrawable(null);
        String url = UsuarioDao.getInstance(perfil).getUserBean().getImagen();
        // The bytes at the user's image URL before saving, kept to prove that the save uploaded a
        // new picture.
        byte[] antes = leer(url);
        // A number that changes from run to run, so the save is always a real change. For example,
        // nanoTime ending in 1234567 gives 3101234567.
        String telefono = "310" + (System.nanoTime() % 10000000);
        escribir(perfil, R.id.txtTelefono, telefono);
        perfil.guardarDatosToServer(null);
        esperar(() -> "Datos actualizados".equals(snackbar(perfil)));

        UsuarioBean guardado = UsuarioDao.getInstance(perfil).getUserBean();
        assertEquals(telefono, guardado.getTelefono());
        // The image URL stays the same; only the content behind it changes.
        assertEquals(url, guardado.getImagen());
        byte[] despues = leer(url);
        assertFalse(java.util.Arrays.equals(antes, despues));
        // The uploaded content starts with 0xFF 0xD8, the JPEG start-of-image marker.
        assertEquals((byte) 0xFF, despues[0]);
        assertEquals((byte) 0xD8, despues[1]);
        // JPEG compression shifts the exact colour, so the pixel only needs a red channel above
        // 200 to count as the picked red picture.
        esperar(() -> imagen.getDrawable() instanceof android.graphics.drawable.BitmapDrawable
                && Color.red(((android.graphics.drawable.BitmapDrawable) imagen.getDrawable()).getBitmap().getPixel(5, 5)) > 200);

        // What the server refuses is not kept on the device.
        UsuarioDao dao = desconocido(perfil);
        PerfilActivity rechazo = Robolectric.buildActivity(PerfilActivity.class).setup().get();
        escribir(rechazo, R.id.txtTelefono, "3000000000");
        rechazo.guardarDatosToServer(null);
        esperar(() -> "Usuario no encontrado".equals(snackbar(rechazo)));
        // After the refusal, the stored phone is still the value saved earlier, not 3000000000.
        assertEquals(telefono, dao.getUserBean().getTelefono());
    }

    @Test
    public void pagosMuestraRecibosSaldoYPagosOElRechazoDelServidor() {
        PagoActivity pago = Robolectric.buildActivity(PagoActivity.class).setup().get();
        esperar(() -> ((TextView) pago.findViewById(R.id.txtNumeroRecibos)).length() > 0);
        // The server reports two receipts and a balance of 48500, shown as the text of a double.
        assertEquals("2", ((TextView) pago.findViewById(R.id.txtNumeroRecibos)).getText().toString());
        assertEquals("48500.0", ((TextView) pago.findViewById(R.id.txtSaldo)).getText().toString());
        RecyclerView lista = lista(pago, R.id.listaPagos);
        assertEquals(2, lista.getAdapter().getItemCount());
        TextView tiempo = lista.getChildAt(0).findViewById(R.id.txtTiempo);
        TextView valor = lista.getChildAt(0).findViewById(R.id.txtValor);
        TextView zona = lista.getChildAt(0).findViewById(R.id.txtNombreParqueadero);
        // Times show hours and two-digit minutes, so 125 minutes appear as 2 h 05 min. Amounts use
        // a dot as the thousands separator.
        assertEquals("2 h 05 min", tiempo.getText().toString());
        assertEquals("$ 10.500", valor.getText().toString());
        assertEquals("Zona Centro", zona.getText().toString());

        desconocido(pago);
        // A new screen opened for the user with id 999 gets the server's refusal, which is shown
        // in a snackbar.
        PagoActivity rechazo = Robolectric.buildActivity(PagoActivity.class).setup().get();
        esperar(() -> snackbar(rechazo) != null);
        assertEquals("Usuario no encontrado", snackbar(rechazo));
    }
}
