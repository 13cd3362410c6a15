/*
 * Supplies the shared scanner screen with a fixed set of one-dimensional formats and the extra
 * name for the decoded text.
 */
package com.fenvirel.app.parking.g.usuario.actividades;

import com.google.zxing.BarcodeFormat;

import java.util.Collection;
import java.util.EnumSet;

/**
 * Reads the common one-dimensional barcodes; the text comes back as "urlCodeBar".
 */
public class LeerCodigoBarraActivity extends LeerCodigoActivity {

    @Override
    protected Collection<BarcodeFormat> getFormatos() {
        // This set becomes the POSSIBLE_FORMATS hint, so ZXing tries only these nine formats and
        // ignores QR codes.
        return EnumSet.of(BarcodeFormat.EAN_13, BarcodeFormat.EAN_8, BarcodeFormat.UPC_A, BarcodeFormat.UPC_E,
                BarcodeFormat.CODE_39, BarcodeFormat.CODE_93, BarcodeFormat.CODE_128, BarcodeFormat.ITF,
                BarcodeFormat.CODABAR);
    }

    @Override
    protected String getClaveResultado() {
        return "urlCodeBar";
    }
}
