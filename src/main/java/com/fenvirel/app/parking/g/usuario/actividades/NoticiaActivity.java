package com.fenvirel.app.parking.g.usuario.actividades;

import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.fenvirel.app.parking.g.usuario.R;

/**
 * The user's news page (urlNoticia) under the action bar.
 */
public class NoticiaActivity extends BaseActionBarActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_noticia);
        configurarActionBarHomeButtonEnable();

        WebView webNoticia = findViewById(R.id.webNoticia);
        // Links open inside this screen instead of a browser.
        webNoticia.setWebViewClient(new WebViewClient());
        if (mUsuarioBean != null && mUsuarioBean.getUrlNoticia() != null) {
            webNoticia.loadUrl(mUsuarioBean.getUrlNoticia());
        }
    }
}
