package com.fenvirel.app.parking.g.usuario.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.File;

/**
 * A photo file on the device, read as a bitmap.
 */
public class FotoOpciones {

    private final String ruta;

    public FotoOpciones(String ruta) {
        this.ruta = ruta;
    }

    /**
     * The photo scaled to the given size as it is stored, without turning it by its EXIF
     * orientation; unscaled when a size is not positive, and null without a readable file.
     */
    public Bitmap getBmpNoRotate(int ancho, int alto) {
        if (ruta == null || !new File(ruta).isFile()) {
            return null;
        }
        Bitmap foto = BitmapFactory.decodeFile(ruta);
        if (foto == null || ancho <= 0 || alto <= 0) {
            return foto;
        }
        Bitmap escalada = Bitmap.createScaledBitmap(foto, ancho, alto, true);
        if (escalada != foto) {
            foto.recycle();
        }
        return escalada;
    }
}
