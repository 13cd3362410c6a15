/*
 * Drives the vehicle and bonus list screens through the code scanner screen under Robolectric,
 * after Anfitrion.preparar and signing in as the demo user. cuadro draws a code as a grey-scale
 * NV21 camera frame. escanear plays the system's part: it fires the surface and preview callbacks,
 * then returns the scanner's result to the list screen. The tests check rows, snackbars and how a
 * code scanned a second time is handled.
 */
package com.fenvirel.app.parking.g.usuario.actividades;

import android.app.Activity;
import android.content.Intent;
import android.hardware.Camera;
import android.support.v7.widget.RecyclerView;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.widget.TextView;

import com.fenvirel.app.parking.g.usuario.Anfitrion;
import com.fenvirel.app.parking.g.usuario.AnfitrionCuentas;
import com.fenvirel.app.parking.g.usuario.R;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.common.BitMatrix;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowSurfaceView;

import java.lang.reflect.Field;
import java.util.Arrays;

import static com.fenvirel.app.parking.g.usuario.Anfitrion.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = AnfitrionCuentas.class)
public class EscanerTest {

    /**
     * Size of every preview frame handed to the scanner, both blank and with a code.
     */
    private static final int ANCHO = 640, ALTO = 480;

    @Before
    public void setUp() throws Exception {
        Anfitrion.preparar();
        // Each test starts signed in, so the list screens load the demo user's data.
        Anfitrion.entrar();
    }

    /** A camera preview frame (NV21) showing the code that ZXing's writer draws, centred on white. */
    private static byte[] cuadro(String texto, BarcodeFormat formato) throws Exception {
        // QR codes are drawn 300 by 300 and linear codes 400 by 150, both within the 640 by 480
        // frame.
        BitMatrix codigo = new MultiFormatWriter().encode(texto, formato,
                formato == BarcodeFormat.QR_CODE ? 300 : 400, formato == BarcodeFormat.QR_CODE ? 300 : 150);
        // NV21 holds a full-size luma plane followed by interleaved chroma at quarter resolution:
        // 307200 + 153600 = 460800 bytes.
        byte[] nv21 = new byte[ANCHO * ALTO * 3 / 2];
        // Luma 255 is white and chroma 128 is neutral, so the frame starts as plain white
        // grey-scale.
        Arrays.fill(nv21, (byte) 255);
        Arrays.fill(nv21, ANCHO * ALTO, nv21.length, (byte) 128);
        // Centring offsets: a 300-wide QR gives x0 = 170 and y0 = 90.
        int x0 = (ANCHO - codigo.getWidth()) / 2, y0 = (ALTO - codigo.getHeight()) / 2;
        for (int y = 0; y < codigo.getHeight(); y++) {
            for (int x = 0; x < codigo.getWidth(); x++) {
                if (codigo.get(x, y)) {
                    // Only the luma plane changes; each set module becomes black at its row-major
                    // index.
                    nv21[(y0 + y) * ANCHO + x0 + x] = 0;
                }
            }
        }
        return nv21;
    }

    /**
     * The scanner the screen opens, shown the code: what it hands back reaches the screen. The host
     * does the system's part: the camera waits until the preview's callbacks hear that the surface
     * exists.
     */
    private static void escanear(Activity pantalla, String texto, BarcodeFormat formato) throws Exception {
        // The request is peeked, not consumed, so siguiente can still open it and the result can
        // be paired with it later.
        Intent pedido = shadowOf(pantalla).peekNextStartedActivity();
        LeerCodigoActivity escaner = siguiente(pantalla);
        Field campo = LeerCodigoActivity.class.getDeclaredField("mCamara");
        campo.setAccessible(true);
        // The camera must not be opened before the surface exists.
        assertNull(campo.get(escaner));
        ShadowSurfaceView.FakeSurfaceHolder superficie =
                shadowOf((SurfaceView) escaner.findViewById(R.id.vistaCamara)).getFakeSurfaceHolder();
        // Each registered callback is told the surface exists, after which mCamara must hold an
        // open camera.
        for (SurfaceHolder.Callback aviso : superficie.getCallbacks()) {
            aviso.surfaceCreated(superficie);
        }
        Camera camara = (Camera) campo.get(escaner);
        // A blank frame holds no code, so the scanner must keep running.
        shadowOf(camara).invokePreviewCallback(new byte[ANCHO * ALTO * 3 / 2]);
        assertFalse(escaner.isFinishing());
        shadowOf(camara).invokePreviewCallback(cuadro(texto, formato));
        // The frame with the code makes the scanner finish with RESULT_OK within this one
        // callback.
        assertTrue(escaner.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(escaner).getResultCode());
        // The scanner's result intent is delivered to the list screen against the original
        // request, as happens when the scanner returns.
        shadowOf(pantalla).receiveResult(pedido, Activity.RESULT_OK, shadowOf(escaner).getResultIntent());
    }

    private static String placa(RecyclerView lista, int i) {
        return ((TextView) lista.getChildAt(i).findViewById(R.id.txtIdentificacion)).getText().toString();
    }

    @Test
    public void vehiculosSeListanSeRegistranPorQRYSeQuitan() throws Exception {
        ListaVehiculoActivity vehiculos = Robolectric.buildActivity(ListaVehiculoActivity.class).setup().get();
        // Waits until at least two rows are laid out, then checks the first two plates in order.
        esperar(() -> lista(vehiculos, R.id.listaVehiculo).getChildCount() >= 2);
        assertEquals("ABC123", placa(lista(vehiculos, R.id.listaVehiculo), 0));
        assertEquals("XYZ12A", placa(lista(vehiculos, R.id.listaVehiculo), 1));
        // antes counts the adapter's items, not just the laid-out rows.
        int antes = lista(vehiculos, R.id.listaVehiculo).getAdapter().getItemCount();

        shadowOf(vehiculos).clickMenuItem(R.id.action_add_vehiculo);
        LeerCodigoActivity cancelado = siguiente(vehiculos);
        // Backing out of the scanner must give RESULT_CANCELED and add nothing.
        cancelado.onBackPressed();
        assertEquals(Activity.RESULT_CANCELED, shadowOf(cancelado).getResultCode());

        // A plate that changes per run (a nanoTime ending in 04217 gives "Q4217"), so a plate kept
        // from an earlier run on the same server does not clash with it.
        String nueva = "Q" + (System.nanoTime() % 100000);
        shadowOf(vehiculos).clickMenuItem(R.id.action_add_vehiculo);
        // The QR text is "<type>;<plate>", with type 3, the car type in Utils' validation.
        escanear(vehiculos, "3;" + nueva, BarcodeFormat.QR_CODE);
        esperar(() -> lista(vehiculos, R.id.listaVehiculo).getAdapter().getItemCount() == antes + 1);
        assertEquals(nueva, placa(lista(vehiculos, R.id.listaVehiculo), antes));

        shadowOf(vehiculos).clickMenuItem(R.id.action_add_vehiculo);
        // Scanning the same plate again must leave the count at antes + 1 and show the
        // already-registered snackbar.
        escanear(vehiculos, "3;" + nueva, BarcodeFormat.QR_CODE);
        esperar(() -> ("El vehículo " + nueva + " ya está registrado").equals(snackbar(vehiculos)));
        assertEquals(antes + 1, lista(vehiculos, R.id.listaVehiculo).getAdapter().getItemCount());

        // Deleting row 0 is checked without waiting: the count drops back to antes and XYZ12A
        // moves to the top.
        lista(vehiculos, R.id.listaVehiculo).getChildAt(0).findViewById(R.id.imgDelete).performClick();
        RecyclerView quedan = lista(vehiculos, R.id.listaVehiculo);
        assertEquals(antes, quedan.getAdapter().getItemCount());
        assertEquals("XYZ12A", placa(quedan, 0));
    }

    @Test
    public void bonosSeRegistranPorQRYPorCodigoDeBarrasUnaSolaVez() throws Exception {
        ListaBonosActivity bonos = Robolectric.buildActivity(ListaBonosActivity.class).setup().get();
        esperar(() -> lista(bonos, R.id.listaBonos).getAdapter() != null);
        // The bonus list must be empty before any scan, since the counts below start from zero.
        assertEquals(0, lista(bonos, R.id.listaBonos).getAdapter().getItemCount());

        shadowOf(bonos).clickMenuItem(R.id.action_code_qr);
        escanear(bonos, "BONO-2026-0001", BarcodeFormat.QR_CODE);
        esperar(() -> lista(bonos, R.id.listaBonos).getAdapter().getItemCount() == 1);
        assertEquals("Bono registrado: 10% de descuento", snackbar(bonos));

        shadowOf(bonos).clickMenuItem(R.id.action_code_bar);
        // An EAN-13 barcode adds a second bonus with its own discount.
        escanear(bonos, "7701234567897", BarcodeFormat.EAN_13);
        esperar(() -> lista(bonos, R.id.listaBonos).getAdapter().getItemCount() == 2);
        assertEquals("Bono registrado: 15% de descuento", snackbar(bonos));

        shadowOf(bonos).clickMenuItem(R.id.action_code_bar);
        // The same digits drawn as CODE_128 are a different format but an already used code, so
        // the count stays at 2.
        escanear(bonos, "7701234567897", BarcodeFormat.CODE_128);
        esperar(() -> "El bono 7701234567897 no es válido o ya fue usado".equals(snackbar(bonos)));
        assertEquals(2, lista(bonos, R.id.listaBonos).getAdapter().getItemCount());
    }
}
