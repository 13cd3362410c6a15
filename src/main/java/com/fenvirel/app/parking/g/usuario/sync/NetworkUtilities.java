/*
 * Sends JSON POST requests from the Android client to a configurable HTTP server and turns the
 * JSON replies into model beans with Gson. The host, port and path prefix come from the default
 * SharedPreferences, with string resources as fallback. Every public method first calls getIp, so
 * a change to those preferences applies to the next request. Each request checks Utils.isOnline,
 * builds its body with JSONObject, opens the connection through getHttpURLConnection, writes the
 * body when there is one and, on status 200, reads the whole reply and deserializes it. Failures
 * are logged and reach the caller only as a null return.
 */
package com.fenvirel.app.parking.g.usuario.sync;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.util.Log;

import com.fenvirel.app.parking.g.usuario.ParkingGUsuarioApp;
import com.fenvirel.app.parking.g.usuario.R;
import com.fenvirel.app.parking.g.usuario.modelo.NotificacionBean;
import com.fenvirel.app.parking.g.usuario.modelo.ParqueaderoBean;
import com.fenvirel.app.parking.g.usuario.modelo.RespuestaBaseBean;
import com.fenvirel.app.parking.g.usuario.modelo.RespuestaPagoBean;
import com.fenvirel.app.parking.g.usuario.modelo.UsuarioBean;
import com.fenvirel.app.parking.g.usuario.modelo.VehiculoBean;
import com.fenvirel.app.parking.g.usuario.utils.Utils;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.lang.reflect.Type;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.NoSuchElementException;
import java.util.Scanner;

import org.json.JSONObject;

/**
 * Every member is static, so the endpoint fields below form one set of shared, mutable state for
 * all callers and threads.
 */
public class NetworkUtilities {
	
	private static final String TAG = "NetworkUtilities";
	
    /**
     * Read once at class load from the application context, so ParkingGUsuarioApp must already
     * hold a context when this class is first touched; the field initializers and every getIp call
     * read through this same instance.
     */
    static SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(ParkingGUsuarioApp.getContext());
	
	/**
	 * replaceAll strips every space from the stored value, so a port saved as " 8080" becomes
	 * "8080" before it is put into the URL.
	 */
	public static String IP = pref.getString("ip", ParkingGUsuarioApp.getContext().getString(R.string.configuracion_ip)).replaceAll(" ","");
	public static String PUERTO = pref.getString("puerto", ParkingGUsuarioApp.getContext().getString(R.string.configuracion_puerto)).replaceAll(" ","");
	/**
	 * The prefix is appended right after the port with nothing added between them, so it must
	 * begin with a slash. It must also end with one, since the endpoint paths below start without
	 * one.
	 */
	public static String NEXT_BASE_URL = pref.getString("nexturl", ParkingGUsuarioApp.getContext().getString(R.string.configuracion_next_url)).replaceAll(" ","");
	public static String BASE_URL = "http://" + IP + ":" + PUERTO + NEXT_BASE_URL;
	
	/**
	 * These values are only the ones built at class load. They are public and not final, and getIp
	 * overwrites all of them before each request, so reading them between calls gives whatever the
	 * last getIp produced.
	 */
	public static String URL_LOGIN = BASE_URL +"cliente/login";
	public static String SET_USER_BEAN = BASE_URL +"cliente/registro";
	public static String URL_EDITAR_USUARIO = BASE_URL +"cliente/editar";
	public static String GET_ZONAS_PARQUEO = BASE_URL +"parqueadero/zonas";
	public static String GET_VEHICULOS = BASE_URL +"cliente/vehiculos";
	public static String SET_VEHICULOS = BASE_URL +"cliente/registro_vehiculo";
	public static String URL_PAGOS = BASE_URL +"movimiento/pagos_cliente";
	public static String GET_NOTIFICACIONES = BASE_URL +"notificacion/lista";
	public static String SET_DESCUENTO = BASE_URL +"cliente/registro_descuento";
	public static String RECUPERAR_CONTRASENA = BASE_URL +"cliente/recuperar_clave";
	
	// Reloads the server address from the preferences and rebuilds the endpoint URLs
	private static void getIp(){
		
		// Repeats the field initializers above and must be kept in step with them. An endpoint
		// field added above without a matching line here would keep the address from class load
		// even after the preferences change.
		IP = pref.getString("ip", ParkingGUsuarioApp.getContext().getString(R.string.configuracion_ip)).replaceAll(" ","");
		PUERTO = pref.getString("puerto", ParkingGUsuarioApp.getContext().getString(R.string.configuracion_puerto)).replaceAll(" ","");
		NEXT_BASE_URL = pref.getString("nexturl", ParkingGUsuarioApp.getContext().getString(R.string.configuracion_next_url)).replaceAll(" ","");
		BASE_URL = "http://" + IP + ":" + PUERTO + NEXT_BASE_URL;
		
		URL_LOGIN = BASE_URL +"cliente/login";
		SET_USER_BEAN = BASE_URL +"cliente/registro";
		URL_EDITAR_USUARIO = BASE_URL +"cliente/editar";
		GET_ZONAS_PARQUEO = BASE_URL +"parqueadero/zonas";
		GET_VEHICULOS = BASE_URL +"cliente/vehiculos";
		SET_VEHICULOS = BASE_URL +"cliente/registro_vehiculo";
		URL_PAGOS = BASE_URL +"movimiento/pagos_cliente";
		GET_NOTIFICACIONES = BASE_URL +"notificacion/lista";
		SET_DESCUENTO = BASE_URL +"cliente/registro_descuento";
		RECUPERAR_CONTRASENA = BASE_URL +"cliente/recuperar_clave";
		
	}

	/**
	 * Thirty seconds, passed by every request method as both the connect and the read timeout.
	 */
	public final static int HTTP_REQUEST_TIMEOUT_MS = 30 * 1000;

	/**
	 * Prepares but does not connect a POST connection with JSON headers. tamDatos becomes the
	 * Content-Length header, so callers pass the byte length of the body they will write, or 0
	 * when they write none. The caller must call connect, write the body, read the status and call
	 * disconnect.
	 */
	private static HttpURLConnection getHttpURLConnection(String url, boolean doOutput, boolean doInput, int tamDatos, int tiempo) throws Exception {

		HttpURLConnection urlConnection = null;

		URL urlToRequest = new URL(url);
		// openConnection does not contact the server yet. That is why the request method, headers
		// and timeouts set below still take effect: the caller connects only afterwards.
		urlConnection = (HttpURLConnection) urlToRequest.openConnection();
		urlConnection.setDoOutput(doOutput);
		urlConnection.setDoInput(doInput);
		urlConnection.setRequestMethod("POST");

		urlConnection.setRequestProperty("Content-Type", "application/json;charset=utf-8");
		urlConnection.setRequestProperty("Accept", "application/json");
		// The length is declared here, not measured from what is written. It must equal the number
		// of bytes the caller later writes to the output stream.
		urlConnection.setRequestProperty("Content-Length","" + Integer.toString(tamDatos));
		urlConnection.setUseCaches(false);

		urlConnection.setConnectTimeout(tiempo);
		urlConnection.setReadTimeout(tiempo);

		return urlConnection;

	}

	/**
	 * The "\\A" delimiter matches only the start of input, so the Scanner's first token is the
	 * whole stream in one piece. An empty stream has no token, so next throws
	 * NoSuchElementException and the method returns "".
	 */
	private static String convertStreamToString(InputStream is) {
		try {
			return new Scanner(is).useDelimiter("\\A").next();
			
		} catch (NoSuchElementException e) {
			return "";
		}
	}
	
	/**
	 * Posts correo and clave to URL_LOGIN and returns the UsuarioBean parsed from a 200 reply. It
	 * returns null when the device is offline, on any other status, on an I/O or JSON exception,
	 * or when Gson cannot map the reply.
	 */
	static public UsuarioBean authenticate(String email, String password) {
		getIp();
        HttpURLConnection connection = null;
        
        UsuarioBean user = null;
        // When offline, no connection is attempted and the method falls straight through to return
        // null, without an exception.
        if(Utils.isOnline(ParkingGUsuarioApp.getContext())){
            try 
            {
            	
            	JSONObject jsonRequest = new JSONObject();
                jsonRequest.put("correo", email);
                jsonRequest.put("clave", password);
                
                // The body's byte length is taken from the same toString result that is written
                // below, so the declared Content-Length and the written text describe one string.
                connection = getHttpURLConnection(URL_LOGIN, true, true, jsonRequest.toString().getBytes().length, HTTP_REQUEST_TIMEOUT_MS);
                
                connection.connect();
                
                // Closing the writer flushes the body. getResponseCode then waits until the status
                // arrives or the read timeout expires.
                OutputStreamWriter writer = new OutputStreamWriter(connection.getOutputStream(), "UTF-8");
                writer.write(jsonRequest.toString());
                writer.close();
                
                int serverResponseCode = connection.getResponseCode();
                if(serverResponseCode == 200){
                    	
                    	StringBuilder sb = new StringBuilder();
                    	// readLine drops line breaks, so a reply spread over several lines is
                    	// joined into one string. JSON needs no raw line breaks, so parsing is
                    	// unaffected.
                    	BufferedReader rd = new BufferedReader(new InputStreamReader(connection.getInputStream(), "UTF-8"));
                    	String line;
                    	sb.setLength(0);
                        while ((line = rd.readLine()) != null) {
                            sb.append(line);
                        }
                        
                        // Parsing into a JSONObject first means a reply that is not a JSON object
                        // throws here and lands in the outer catch. The object is then turned back
                        // into text for Gson, whereas the other methods hand the raw text straight
                        // to Gson.
                        JSONObject json = new JSONObject(sb.toString());
                        Gson gson = new Gson();
                        
            	        try {
            	        	
            	        	// A mapping failure is caught here and logged under TAG alone, leaving
            	        	// user null. It never reaches the outer catch, which would add the URL
            	        	// to the log.
            	        	user = gson.fromJson(json.toString(), UsuarioBean.class);
            				
            		    } catch (Exception e){
            		    	Utils.log(TAG,e);
			        	}
                    	
                } else {
                	
                	// For a non-200 status the body is on the error stream, not on getInputStream,
                	// and it is only logged; user stays null.
                	String error = convertStreamToString(connection.getErrorStream());
                	Log.e(TAG, error);
                	
                }

            } catch (Exception e) {
    	    	// Any exception from the request steps ends here, with the endpoint URL added to
    	    	// the log tag so the server address that failed is visible.
    	    	Utils.log(TAG + " " + URL_LOGIN, e);
    	    	
            } finally {
            	// Runs on success, on error and after an exception. connection is still null only
            	// when getHttpURLConnection itself threw, for example on a malformed URL built
            	// from the preferences.
            	if (connection != null) connection.disconnect();
            }
		}

        return user;
        
	}
	
	/**
	 * Posts the registration fields to SET_USER_BEAN and returns the UsuarioBean from a 200 reply.
	 * The same null cases as authenticate apply.
	 */
	static public UsuarioBean registarte(String nombres, int vehiculoTipoId, String placa, String correo, String telefono, String clave) {
		getIp();
        HttpURLConnection connection = null;

        UsuarioBean user = null;
        if(Utils.isOnline(ParkingGUsuarioApp.getContext())){
            try 
            {
            	
            	JSONObject jsonRequest = new JSONObject();
            	jsonRequest.put("nombres", nombres);
                jsonRequest.put("telefono", telefono);
                jsonRequest.put("placa", placa);
                jsonRequest.put("correo", correo);
                jsonRequest.put("clave", clave);
                // vehiculoTipoId goes into the body as a JSON number and the other fields as
                // strings. JSONObject.put with a null value leaves that key out of the body.
                jsonRequest.put("vehiculoTipoId", vehiculoTipoId);
                
                connection = getHttpURLConnection(SET_USER_BEAN, true, true, jsonRequest.toString().getBytes().length, HTTP_REQUEST_TIMEOUT_MS);
                
                connection.connect();
                
                // No charset is named here, so the platform default charset is used, while
                // authenticate names UTF-8 explicitly.
                OutputStreamWriter writer = new OutputStreamWriter(connection.getOutputStream());
                writer.write(jsonRequest.toString());
                writer.close();
                
                int serverResponseCode = connection.getResponseCode();
                
                if(serverResponseCode == 200){
                    	
                    	StringBuilder sb = new StringBuilder();
                    	BufferedReader rd = new BufferedReader(new InputStreamReader(connection.getInputStream(), "UTF-8"));
                    	String line;
                    	sb.setLength(0);
                        while ((line = rd.readLine()) != null) {
                            sb.append(line);
                        }
                        
                        Gson gson = new Gson();
                        
            	        try {
            	        	
            	        	// Gson reads the text directly. An empty reply makes fromJson return
            	        	// null, and malformed JSON throws into the inner catch.
            	        	user = gson.fromJson(sb.toString(), UsuarioBean.class);
            	        	
            		    } catch (Exception e){
            		    	Utils.log(TAG,e);
			        	}
                    	
                } else {

                	String error = convertStreamToString(connection.getErrorStream());
                	Log.e(TAG, error);

                }

            } catch (Exception e) {
    	    	Utils.log(TAG + " " + SET_USER_BEAN, e);
    			
    	    	
            } finally {
            	if (connection != null) connection.disconnect();
            }

		}
        
        return user;

	}
	
	/**
	 * Posts the editable profile fields of user, identified by its id, to URL_EDITAR_USUARIO and
	 * returns the server's RespuestaBaseBean. A null user throws a NullPointerException at the
	 * first getter, which the outer catch logs before returning null.
	 */
	static public RespuestaBaseBean setUsuarioBean(UsuarioBean user) {
		getIp();
        HttpURLConnection connection = null;

        RespuestaBaseBean respuesta = null;
        if(Utils.isOnline(ParkingGUsuarioApp.getContext())){
            try 
            {

            	JSONObject jsonRequest = new JSONObject();
                jsonRequest.put("nombres", user.getNombres());
                jsonRequest.put("telefono", user.getTelefono());
                jsonRequest.put("correo", user.getCorreo());
                jsonRequest.put("id", user.getId());
                jsonRequest.put("imagen", user.getImagen());
                // Serialized once, so the Content-Length value and the written text come from the
                // same string.
                String datos = jsonRequest.toString();

                connection = getHttpURLConnection(URL_EDITAR_USUARIO, true, true, datos.getBytes().length, HTTP_REQUEST_TIMEOUT_MS);

                connection.connect();

                OutputStreamWriter writer = new OutputStreamWriter(connection.getOutputStream());
                writer.write(datos);
                writer.close();

                int serverResponseCode = connection.getResponseCode();
                // Only 200 is parsed and only 500 has its error body logged. Any other status
                // returns null with nothing logged.
                if(serverResponseCode == 200){

                	StringBuilder sb = new StringBuilder();
                	BufferedReader rd = new BufferedReader(new InputStreamReader(connection.getInputStream(), "UTF-8"));
                	String line;
                	sb.setLength(0);
                    while ((line = rd.readLine()) != null) {
                        sb.append(line);
                    }

                    Gson gson = new Gson();
                    try {

                    	respuesta = gson.fromJson(sb.toString(), RespuestaBaseBean.class);

            	    } catch (Exception e) {
            	    	Utils.log(TAG, e);
			        }

                } else if(serverResponseCode == 500){

                	String error = convertStreamToString(connection.getErrorStream());
                	Log.e(TAG, error);

                }

            } catch (Exception e) {
    	    	Utils.log(TAG + " " + URL_EDITAR_USUARIO, e);
    	    	
            } finally {
            	if (connection != null) connection.disconnect();
            }
		}
        
        return respuesta;
        
	}

	/**
	 * Requests the parking zone list from GET_ZONAS_PARQUEO without writing a body, and returns
	 * the list or null.
	 */
	static public ArrayList<ParqueaderoBean> getZonasParqueo (UsuarioBean user){
		getIp();
		HttpURLConnection connection  = null;

	    ArrayList<ParqueaderoBean> listaSede = null;
	    if(Utils.isOnline(ParkingGUsuarioApp.getContext())){

			try {

				// Content-Length 0 matches the absence of a body. Nothing is written to the output
				// stream before the response code is read.
				connection = getHttpURLConnection(GET_ZONAS_PARQUEO, true, true, 0, HTTP_REQUEST_TIMEOUT_MS);

				connection.connect();

				int serverResponseCode = connection.getResponseCode();
				// This method has no else branch, so a non-200 status returns null without any log
				// entry.
				if(serverResponseCode == 200){
	                	
	                	StringBuilder sb = new StringBuilder();
	                	BufferedReader rd = new BufferedReader(new InputStreamReader(connection.getInputStream(), "UTF-8"));
	                	String line;
	                	sb.setLength(0);
	                    while ((line = rd.readLine()) != null) {
	                        sb.append(line);
	                    }
	                    
	                    // The date format reads day-month-year with a 12-hour clock and an AM/PM
	                    // marker. disableHtmlEscaping and serializeNulls only change how Gson
	                    // writes JSON, so on this read path only the date format matters.
	                    Gson gson = new GsonBuilder().setDateFormat("dd-MM-yyyy h:mm:ss a").disableHtmlEscaping().serializeNulls().create();
	        	        // The anonymous TypeToken subclass keeps the generic element type at
	        	        // runtime, so Gson builds ParqueaderoBean objects instead of maps. Gson
	        	        // creates an ArrayList for a List type, which lets the result go into the
	        	        // ArrayList variable.
	        	        Type type = new TypeToken<List<ParqueaderoBean>>(){}.getType();
	        	        // There is no inner try here. A reply that is not a JSON array throws into
	        	        // the outer catch, and a literal null or an empty reply yields null.
	        	        listaSede = gson.fromJson(sb.toString(), type);
	                	
	            }
			} catch (Exception e) {
	    	    Utils.log(TAG + " " + GET_ZONAS_PARQUEO, e);
	    	    
			} finally {
				if (connection != null) connection.disconnect();
			}
		}

	    return listaSede;
	    
	} 

	/**
	 * Posts the client id to GET_VEHICULOS and returns the vehicle list parsed from a 200 reply,
	 * or null.
	 */
	static public ArrayList<VehiculoBean> getVehiculos (long id){
		getIp();
		HttpURLConnection connection  = null;

	    ArrayList<VehiculoBean> listaVehiculos = null;
	    if(Utils.isOnline(ParkingGUsuarioApp.getContext())){
            try 
            {

            	JSONObject jsonRequest = new JSONObject();
                jsonRequest.put("id", id);

				String datos = jsonRequest.toString();

				connection = getHttpURLConnection(GET_VEHICULOS, true, true, datos.getBytes().length, HTTP_REQUEST_TIMEOUT_MS);

				connection.connect();

				OutputStreamWriter writer = new OutputStreamWriter(connection.getOutputStream());
				writer.write(datos);
				writer.close();

				int serverResponseCode = connection.getResponseCode();
				if(serverResponseCode == 200){
	                	
	                	StringBuilder sb = new StringBuilder();
	                	BufferedReader rd = new BufferedReader(new InputStreamReader(connection.getInputStream(), "UTF-8"));
	                	String line;
	                	sb.setLength(0);
	                    while ((line = rd.readLine()) != null) {
	                        sb.append(line);
	                    }
	                    
	                    Gson gson = new GsonBuilder().setDateFormat("dd-MM-yyyy h:mm:ss a").disableHtmlEscaping().serializeNulls().create();
	        	        Type type = new TypeToken<List<VehiculoBean>>(){}.getType();
	        	        listaVehiculos = gson.fromJson(sb.toString(), type);
	                	
	            } else{

	            	String error = convertStreamToString(connection.getErrorStream());
	            	Log.e(TAG, error);
	            }
            } catch (Exception e) {
    	    	Utils.log(TAG + " " + GET_VEHICULOS, e);

            } finally {
            	if (connection != null) connection.disconnect();
            }
        }
	    
	    return listaVehiculos;
	    
	}
	
	/**
	 * Posts the client id and the QR message text, as given, to SET_VEHICULOS and returns the
	 * server's RespuestaBaseBean, or null on any failure.
	 */
	static public RespuestaBaseBean registrarVehiculoToServer(long id, String mensajeQr) {
		getIp();
        HttpURLConnection connection = null;

        RespuestaBaseBean respuesta = null;
        if(Utils.isOnline(ParkingGUsuarioApp.getContext())){
            try 
            {
            	
            	JSONObject jsonRequest = new JSONObject();
                jsonRequest.put("id", id);
                jsonRequest.put("mensajeQr", mensajeQr);
                
                String datos = jsonRequest.toString();
                
                connection = getHttpURLConnection(SET_VEHICULOS, true, true, datos.getBytes().length, HTTP_REQUEST_TIMEOUT_MS);
                
                connection.connect();
                
                OutputStreamWriter writer = new OutputStreamWriter(connection.getOutputStream());
                writer.write(datos);
                writer.close();
                
                int serverResponseCode = connection.getResponseCode();

                if(serverResponseCode == 200){
                    	
                    	StringBuilder sb = new StringBuilder();
                    	BufferedReader rd = new BufferedReader(new InputStreamReader(connection.getInputStream(), "UTF-8"));
                    	String line;
                    	sb.setLength(0);
                        while ((line = rd.readLine()) != null) {
                            sb.append(line);
                        }

                        Gson gson = new Gson();
                        
            	        try {
            	        	
            	        	respuesta = gson.fromJson(sb.toString(), RespuestaBaseBean.class);
            				
            		    } catch (Exception e) {
            		    	Utils.log(TAG,e);
			        	}

                } else if(serverResponseCode == 500){

                	String error = convertStreamToString(connection.getErrorStream());
                	Log.e(TAG, error);

                }

            } catch (Exception e) {
    	    	Utils.log(TAG + " " + SET_VEHICULOS, e);
    	    	
            } finally {
            	if (connection != null) connection.disconnect();
            }
		}

        return respuesta;
        
	}
	
	/**
	 * Posts the client id to URL_PAGOS and returns the RespuestaPagoBean from a 200 reply, or
	 * null. Like authenticate, it writes the body explicitly as UTF-8.
	 */
	static public RespuestaPagoBean getPagosFromServer(long id) {
		getIp();
        HttpURLConnection connection = null;

        RespuestaPagoBean respuesta = null;
        if(Utils.isOnline(ParkingGUsuarioApp.getContext())){
            try 
            {

            	JSONObject jsonRequest = new JSONObject();
                jsonRequest.put("id", id);
                
                connection = getHttpURLConnection(URL_PAGOS, true, true, jsonRequest.toString().getBytes().length, HTTP_REQUEST_TIMEOUT_MS);
                
                connection.connect();
                
                OutputStreamWriter writer = new OutputStreamWriter(connection.getOutputStream(), "UTF-8");
                writer.write(jsonRequest.toString());
                writer.close();
                
                int serverResponseCode = connection.getResponseCode();
                
                // A 500 reply has its error body logged and every other status other than 200 is
                // dropped silently; in both cases the result stays null.
                if(serverResponseCode == 200){
                    	
                    	StringBuilder sb = new StringBuilder();
                    	BufferedReader rd = new BufferedReader(new InputStreamReader(connection.getInputStream(), "UTF-8"));
                    	String line;
                    	sb.setLength(0);
                        while ((line = rd.readLine()) != null) {
                            sb.append(line);
                        }
                        
                        Gson gson = new Gson();
                        
            	        try {
            	        	
            	        	respuesta = gson.fromJson(sb.toString(), RespuestaPagoBean.class);
            				
            		    } catch (Exception e) {
            		    	Utils.log(TAG, e);
			        	}
                    	
                } else if(serverResponseCode == 500){

                	String error = convertStreamToString(connection.getErrorStream());
                	Log.e(TAG, error);

                }

            } catch (Exception e) {
    	    	Utils.log(TAG + " " + URL_PAGOS, e);
    	    	
            } finally {
            	if (connection != null) connection.disconnect();
            }
		}

        return respuesta;
        
	}
	
	/**
	 * Posts the client id to GET_NOTIFICACIONES and returns the notification list, using the same
	 * date-aware Gson setup as the other list requests.
	 */
	static public ArrayList<NotificacionBean> getNotificacionesFromServer(long id){
		getIp();
		HttpURLConnection connection  = null;

	    ArrayList<NotificacionBean> listaNotificaciones = null;
	    if(Utils.isOnline(ParkingGUsuarioApp.getContext())){

			try {

				JSONObject jsonRequest = new JSONObject();
				jsonRequest.put("id", id);

				String datos = jsonRequest.toString();

				connection = getHttpURLConnection(GET_NOTIFICACIONES, true, true, datos.getBytes().length, HTTP_REQUEST_TIMEOUT_MS);

				connection.connect();

				OutputStreamWriter writer = new OutputStreamWriter(connection.getOutputStream());
				writer.write(datos);
				writer.close();

				int serverResponseCode = connection.getResponseCode();
				if(serverResponseCode == 200){
	                	
	                	StringBuilder sb = new StringBuilder();
	                	BufferedReader rd = new BufferedReader(new InputStreamReader(connection.getInputStream(), "UTF-8"));
	                	String line;
	                	sb.setLength(0);
	                    while ((line = rd.readLine()) != null) {
	                        sb.append(line);
	                    }
	                    
	                    Gson gson = new GsonBuilder().setDateFormat("dd-MM-yyyy h:mm:ss a").disableHtmlEscaping().serializeNulls().create();
	        	        Type type = new TypeToken<List<NotificacionBean>>(){}.getType();
	        	        // As in getVehiculos, there is no inner try. A reply that is not a JSON
	        	        // array is logged by the outer catch with the URL, and null is returned.
	        	        listaNotificaciones = gson.fromJson(sb.toString(), type);
	                	
	            } else{

	            	String error = convertStreamToString(connection.getErrorStream());
	            	Log.e(TAG, error);
	            }
            } catch (Exception e) {
    	    	Utils.log(TAG + " " + GET_NOTIFICACIONES, e);
    	    	
            } finally {
            	if (connection != null) connection.disconnect();
            }
        }
	    
	    return listaNotificaciones;
	    
	} 
	

	/**
	 * Sends qrVolante under the key "mensajeQr", the same body shape as registrarVehiculoToServer
	 * but posted to SET_DESCUENTO. It returns the server's RespuestaBaseBean, or null.
	 */
	static public RespuestaBaseBean setDescuento(long id, String qrVolante) {
		getIp();
        HttpURLConnection connection = null;

        RespuestaBaseBean respuesta = null;
        if(Utils.isOnline(ParkingGUsuarioApp.getContext())){
            try 
            {
            	
            	JSONObject jsonRequest = new JSONObject();
                jsonRequest.put("id", id);
                jsonRequest.put("mensajeQr", qrVolante);
                
                String datos = jsonRequest.toString();
                
                connection = getHttpURLConnection(SET_DESCUENTO, true, true, datos.getBytes().length, HTTP_REQUEST_TIMEOUT_MS);
                
                connection.connect();
                
                OutputStreamWriter writer = new OutputStreamWriter(connection.getOutputStream());
                writer.write(datos);
                writer.close();
                
                int serverResponseCode = connection.getResponseCode();

                if(serverResponseCode == 200){
                    	
                    	StringBuilder sb = new StringBuilder();
                    	BufferedReader rd = new BufferedReader(new InputStreamReader(connection.getInputStream(), "UTF-8"));
                    	String line;
                    	sb.setLength(0);
                        while ((line = rd.readLine()) != null) {
                            sb.append(line);
                        }

                        Gson gson = new Gson();
                        
            	        try {
            	        	
            	        	respuesta = gson.fromJson(sb.toString(), RespuestaBaseBean.class);
            				
            		    } catch (Exception e) {
            		    	Utils.log(TAG, e);
			        	}

                } else if(serverResponseCode == 500){

                	String error = convertStreamToString(connection.getErrorStream());
                	Log.e(TAG, error);

                }

            } catch (Exception e) {
    	    	Utils.log(TAG + " " + SET_DESCUENTO, e);
    			
    	    	
            } finally {
            	if (connection != null) connection.disconnect();
            }

		}
        
        return respuesta;

	}
	
	/**
	 * Posts only the email address to RECUPERAR_CONTRASENA and returns the server's
	 * RespuestaBaseBean. A null correo leaves the key out of the body, and the request is still
	 * sent.
	 */
	static public RespuestaBaseBean recordarContrasena(String correo) {
		getIp();
        HttpURLConnection connection = null;

        RespuestaBaseBean respuesta = null;
        if(Utils.isOnline(ParkingGUsuarioApp.getContext())){
            try 
            {
            	
            	JSONObject jsonRequest = new JSONObject();
                jsonRequest.put("correo", correo);
                
                String datos = jsonRequest.toString();
                
                connection = getHttpURLConnection(RECUPERAR_CONTRASENA, true, true, datos.getBytes().length, HTTP_REQUEST_TIMEOUT_MS);
                
                connection.connect();
                
                OutputStreamWriter writer = new OutputStreamWriter(connection.getOutputStream());
                writer.write(datos);
                writer.close();
                
                int serverResponseCode = connection.getResponseCode();

                if(serverResponseCode == 200){
                    	
                    	StringBuilder sb = new StringBuilder();
                    	BufferedReader rd = new BufferedReader(new InputStreamReader(connection.getInputStream(), "UTF-8"));
                    	String line;
                    	sb.setLength(0);
                        while ((line = rd.readLine()) != null) {
                            sb.append(line);
                        }

                        Gson gson = new Gson();
                        
            	        try {
            	        	
            	        	respuesta = gson.fromJson(sb.toString(), RespuestaBaseBean.class);
            				
            		    } catch (Exception e) {
            		    	Utils.log(TAG, e);
			        	}

                } else if(serverResponseCode == 500){

                	String error = convertStreamToString(connection.getErrorStream());
                	Log.e(TAG, error);

                }

            } catch (Exception e) {
    	    	Utils.log(TAG + " " + RECUPERAR_CONTRASENA, e);
    			
    	    	
            } finally {
            	if (connection != null) connection.disconnect();
            }

		}
        
        // null here covers being offline, a non-200 status, an exception and a reply that Gson
        // could not map. Callers cannot tell these cases apart from the return value alone.
        return respuesta;

	}

}
