/*
 * Lets the user edit their profile. The name, phone and email fields are filled from mUsuarioBean,
 * and the photo is loaded with Picasso. A menu action picks a gallery image, whose file path is
 * kept for the next save. Saving validates all three fields, encodes the photo as base64 JPEG at
 * the view's size, writes the values into the bean and sends it from a background task. Only a
 * response reporting success persists the bean through mUsuarioDao, reloads it and refreshes the
 * photo.
 */
package com.fenvirel.app.parking.g.usuario.actividades;

import android.app.ProgressDialog;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.design.widget.Snackbar;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.RelativeLayout;

import com.fenvirel.app.parking.g.usuario.R;
import com.fenvirel.app.parking.g.usuario.modelo.RespuestaBaseBean;
import com.fenvirel.app.parking.g.usuario.sync.NetworkUtilities;
import com.fenvirel.app.parking.g.usuario.utils.FotoOpciones;
import com.fenvirel.app.parking.g.usuario.utils.Utils;
import com.squareup.picasso.MemoryPolicy;
import com.squareup.picasso.Picasso;

import de.hdodenhof.circleimageview.CircleImageView;

public class PerfilActivity extends BaseActionBarActivity {

    private RelativeLayout layoutPadre;
    private EditText txtNombre, txtTelefono, txtCorreo;
    private CircleImageView imagenPerfil;
    /**
     * File path of the gallery image chosen in onActivityResult; it stays null until one is
     * picked, and guardarDatosToServer builds the uploaded photo from it.
     */
    private String urlImagen;

    /**
     * Request code that ties the gallery pick in onOptionsItemSelected to its result in
     * onActivityResult.
     */
    private static final int GALERIA = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_perfil);

        configurarActionBarHomeButtonEnable();

        layoutPadre = findViewById(R.id.layoutPadre);

        txtNombre = findViewById(R.id.txtNombre);
        txtTelefono = findViewById(R.id.txtTelefono);
        txtCorreo = findViewById(R.id.txtCorreo);

        imagenPerfil = findViewById(R.id.imagenPerfil);

        llenarDatos();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu){
        getMenuInflater().inflate(R.menu.menu_perfil,menu);

        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item){
        switch (item.getItemId()){
            case android.R.id.home:
                onBackPressed();
                break;
            case R.id.action_cambiar_foto:
                // ACTION_PICK with an image type asks a gallery app to return one picture's
                // content URI.
                Intent intent = new Intent(Intent.ACTION_PICK);
                intent.setType("image/*");
                startActivityForResult(intent,GALERIA);
                break;
            default: break;
        }

        // Returns false for every item, whether it was handled or not.
        return false;
    }

    private void llenarDatos(){
        if(mUsuarioBean != null){
            txtNombre.setText(mUsuarioBean.getNombres());
            txtTelefono.setText(mUsuarioBean.getTelefono());
            txtCorreo.setText(mUsuarioBean.getCorreo());

            cargarFoto(mUsuarioBean.getImagen());
        }
    }

    private void cargarFoto(String foto) {
        // A null or empty image value leaves the current picture unchanged. NO_CACHE skips the
        // memory cache, so a photo replaced at the same address loads anew; a failed load shows
        // the default user drawable.
        if(foto != null && !foto.isEmpty()){
            Picasso.with(mContext)
                    .load(foto)
                    .memoryPolicy(MemoryPolicy.NO_CACHE)
                    .error(R.drawable.userfoto)
                    .into(imagenPerfil);
        }
    }

    private boolean validarEditText(EditText editText){
        boolean isValido = false;

        if(editText != null) {
            // Trimming makes a field holding only spaces count as empty and get the required-field
            // error; a filled field has any earlier error cleared.
            String valor = editText.getText().toString().trim();

            if (valor == null || valor.isEmpty()) {
                editText.setError(getText(R.string.str_error_campo_requerido));
            } else {
                editText.setError(null);
                isValido = true;
            }
        }else{
            Utils.log(TAG,"campo nulo");
            isValido = false;
        }

        return isValido;
    }

    public void guardarDatosToServer(View view){
        // Each field is validated in its own statement rather than in one && chain, so every empty
        // field gets its error at once. For example, with an empty name and an empty phone, both
        // fields show errors.
        boolean isNombreValido = validarEditText(txtNombre);
        boolean isTelefonoValido = validarEditText(txtTelefono);
        boolean isCorreoValido = validarEditText(txtCorreo);
        boolean isValido = isNombreValido && isTelefonoValido && isCorreoValido;
        String base64Imagen = "";

        if(isValido){
            FotoOpciones foto = new FotoOpciones(urlImagen);
            // The image is scaled to the view's current size; when no bitmap comes back,
            // base64Imagen stays empty and that empty string is sent as the image.
            Bitmap bmpImagen = foto.getBmpNoRotate(imagenPerfil.getWidth(),imagenPerfil.getHeight());
            if(bmpImagen != null) {
                // JPEG at quality 90; the bitmap is recycled right after encoding because only the
                // string is needed.
                base64Imagen = Utils.encodeToBase64(bmpImagen, Bitmap.CompressFormat.JPEG, 90);
                bmpImagen.recycle();
            }
            // The in-memory bean changes before the request. mUsuarioDao persists it only if the
            // server accepts it.
            mUsuarioBean.setNombres(txtNombre.getText().toString().trim());
            mUsuarioBean.setTelefono(txtTelefono.getText().toString().trim());
            mUsuarioBean.setCorreo(txtCorreo.getText().toString().trim());
            mUsuarioBean.setImagen(base64Imagen);

            // The task reads mUsuarioBean, which already holds the edited values.
            new SetUsuarioToServer().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

        }else{
            Snackbar.make(layoutPadre,getText(R.string.str_error_campo_incompleto),Snackbar.LENGTH_LONG).show();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        try {
            if (resultCode == RESULT_OK) {

                if (requestCode == GALERIA && data != null) {

                    // Content URI of the chosen picture; the MediaStore DATA column is queried to
                    // turn it into a file path.
                    Uri selectedImage = data.getData();

                    if (selectedImage != null) {
                        String[] filePath = {MediaStore.Images.Media.DATA};
                        Cursor cursor = getContentResolver().query(selectedImage, filePath, null, null, null);
                        // moveToFirst is false for an empty result, which leaves urlImagen
                        // unchanged; the cursor is closed either way.
                        if (cursor != null && cursor.moveToFirst()) {
                            int columnIndex = cursor.getColumnIndex(filePath[0]);
                            urlImagen = cursor.getString(columnIndex);
                        }
                        if (cursor != null) cursor.close();
                        // The preview shows the chosen URI even when no file path was found.
                        imagenPerfil.setImageURI(selectedImage);
                        imagenPerfil.invalidate();
                    } else {
                        Snackbar.make(layoutPadre, getText(R.string.str_error_archivo_no_valido), Snackbar.LENGTH_LONG).show();
                    }

                }

            } else if (resultCode == RESULT_CANCELED) {
                // Any result code other than OK or CANCELED is ignored.
                Snackbar.make(layoutPadre,getText(R.string.str_error_imagen_perfil_cancelada), Snackbar.LENGTH_LONG).show();
            }
        }catch (Exception e){ log(Log.DEBUG,e); }
    }

    private class SetUsuarioToServer extends AsyncTask<Void,Void,RespuestaBaseBean> {

        private ProgressDialog pDialog;

        @Override
        protected void onPreExecute(){
            pDialog = new ProgressDialog(mContext);
            pDialog.setCancelable(false);
            pDialog.setMessage("Cargando...");
            pDialog.show();
        }

        @Override
        protected RespuestaBaseBean doInBackground(Void... voids) {
            // Sends the whole edited bean, image included, on a background thread.
            return NetworkUtilities.setUsuarioBean(mUsuarioBean);
        }

        @Override
        protected void onPostExecute(RespuestaBaseBean respuestaBaseBean) {
            super.onPostExecute(respuestaBaseBean);

            if(pDialog != null && pDialog.isShowing())
                pDialog.dismiss();

            // Any non-null response shows its message; only an accepted one stores the edited
            // bean locally.
            if(respuestaBaseBean != null){
                Snackbar.make(layoutPadre,respuestaBaseBean.getMensaje(),Snackbar.LENGTH_LONG).show();
                if(!respuestaBaseBean.isSuccess())
                    return;

                // Acutalizamos el modelo
                mUsuarioDao.actualizar(mUsuarioBean);

                // Obtenemos el nuevo modelo
                mUsuarioBean = mUsuarioDao.getUserBean();

                // The photo is reloaded from the stored bean's image value; cargarFoto skips it
                // when that value is empty.
                cargarFoto(mUsuarioBean.getImagen());
            } else {
                Snackbar.make(layoutPadre,getText(R.string.str_error_500),Snackbar.LENGTH_LONG).show();
            }
        }

    }
}
