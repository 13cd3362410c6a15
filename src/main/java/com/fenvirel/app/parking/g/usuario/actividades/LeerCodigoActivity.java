package com.fenvirel.app.parking.g.usuario.actividades;

import android.content.Intent;
import android.hardware.Camera;
import android.os.Bundle;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.fenvirel.app.parking.g.usuario.R;
import com.fenvirel.app.parking.g.usuario.utils.Utils;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;

import java.io.IOException;
import java.util.Collection;
import java.util.EnumMap;
import java.util.Map;

/**
 * The scanners' shared screen: the camera's preview frames (NV21) are decoded with ZXing, and the
 * first text found comes back as RESULT_OK under the subclass's extra. Back cancels. The camera
 * opens once the preview's surface exists and is released when it goes or the screen pauses.
 */
public abstract class LeerCodigoActivity extends BaseActionBarActivity
        implements Camera.PreviewCallback, SurfaceHolder.Callback {

    private Camera mCamara;
    private MultiFormatReader mLector;

    /** The formats this scanner reads. */
    protected abstract Collection<BarcodeFormat> getFormatos();

    /** The extra that carries the text read. */
    protected abstract String getClaveResultado();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_leer_codigo);
        configurarActionBarHomeButtonEnable();
        ((SurfaceView) findViewById(R.id.vistaCamara)).getHolder().addCallback(this);

        Map<DecodeHintType, Object> pistas = new EnumMap<>(DecodeHintType.class);
        pistas.put(DecodeHintType.POSSIBLE_FORMATS, getFormatos());
        pistas.put(DecodeHintType.TRY_HARDER, Boolean.TRUE);
        mLector = new MultiFormatReader();
        mLector.setHints(pistas);
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        try {
            mCamara = Camera.open();
            mCamara.setPreviewDisplay(holder);
            mCamara.setPreviewCallback(this);
            mCamara.startPreview();
        } catch (IOException | RuntimeException e) {
            log(ERROR, e);
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int formato, int ancho, int alto) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        liberarCamara();
    }

    @Override
    protected void onPause() {
        liberarCamara();
        super.onPause();
    }

    private void liberarCamara() {
        if (mCamara != null) {
            mCamara.setPreviewCallback(null);
            mCamara.stopPreview();
            mCamara.release();
            mCamara = null;
        }
    }

    @Override
    public void onPreviewFrame(byte[] datos, Camera camara) {
        Camera.Size tamano = camara.getParameters().getPreviewSize();
        PlanarYUVLuminanceSource fuente = new PlanarYUVLuminanceSource(datos, tamano.width, tamano.height,
                0, 0, tamano.width, tamano.height, false);
        try {
            Result resultado = mLector.decodeWithState(new BinaryBitmap(new HybridBinarizer(fuente)));
            liberarCamara();
            setResult(RESULT_OK, new Intent().putExtra(getClaveResultado(), resultado.getText()));
            finish();
        } catch (ReaderException e) {
            // No code in this frame: the next one is tried.
        } finally {
            mLector.reset();
        }
    }
}
