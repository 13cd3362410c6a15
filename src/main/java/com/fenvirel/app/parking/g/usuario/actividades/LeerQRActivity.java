package com.fenvirel.app.parking.g.usuario.actividades;

import com.google.zxing.BarcodeFormat;

import java.util.Collection;
import java.util.Collections;

/**
 * Reads a QR code; its text comes back as "urlQR".
 */
public class LeerQRActivity extends LeerCodigoActivity {

    @Override
    protected Collection<BarcodeFormat> getFormatos() {
        return Collections.singleton(BarcodeFormat.QR_CODE);
    }

    @Override
    protected String getClaveResultado() {
        return "urlQR";
    }
}
