/*
 * Sends HTTPS requests and turns each JSON reply into an ApiResponse. doGet and doDelete put the
 * map built by prepareParam into the URL query, doPost and doPut write it as the request body, and
 * uploadFile sends a multipart body through MultipartWriter. Each reading method follows one
 * pattern: it reads the whole success or error stream into a single string, then picks a parser by
 * comparing the requested Type with ApiResponse of JSONObject, JSONArray or String, and hands any
 * other type to Gson. setCertificates builds an SSLSocketFactory for mutual TLS from the given
 * certificates and a client key store in the app's assets. All members are static, and no state is
 * kept between calls.
 */
package com.velnorio.api;

import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.Type;
import java.net.URL;
import java.net.URLEncoder;
import java.security.KeyManagementException;
import java.security.KeyStore;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.security.cert.CertificateFactory;
import java.util.Map;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManagerFactory;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HttpEngine {

    private static final String SERVLET_DELETE = "DELETE";
    private static final String SERVLET_POST = "POST";

	private static final java.lang.String TAG = "HttpEngine";
    private static final String SERVLET_PUT = "PUT";
    private static final String SERVLET_GET = "GET";

	/**
	 * Sends a DELETE with the parameters in the query string and only prints the status, so
	 * nothing is returned and the body is never read. A null map throws NullPointerException
	 * inside prepareParam, which calls isEmpty on it.
	 */
	public static void doDelete(String apiPath, Map<String, String> params) throws IOException, KeyManagementException, NoSuchAlgorithmException {
        String paramString = prepareParam(params);
        // prepareParam returns an empty string for an empty map, so this check keeps a bare "?"
        // off the URL.
        if (paramString != null && paramString.trim().length() >= 1) {
            apiPath += "?" + paramString;
        }

		System.out.println(apiPath);
		URL url = new URL(apiPath);
		HttpsURLConnection conn = (HttpsURLConnection) url.openConnection();

		conn.setDoOutput(true);

		conn.setRequestMethod(SERVLET_DELETE);
		conn.setRequestProperty("Content-Type", "text/html; charset=UTF-8");
		conn.connect();
		// getResponseCode sends the request and waits for the status. A 200 prints a fixed
		// message, and any other code prints the number.
		if (conn.getResponseCode() == 200)
			System.out.println("成功");
		else
			System.out.println(conn.getResponseCode());
	}

	/**
	 * Returns the reply as an ApiResponse, with responseType choosing how the message field is
	 * read. A null map sends the bare path. Unlike doDelete, an empty map still appends "?".
	 */
	public static ApiResponse<?> doGet(String apiPath,
			Map<String, String> params, Type responseType) throws IOException,
			KeyManagementException, NoSuchAlgorithmException, JSONException {

		if (params != null)
			apiPath += "?" + prepareParam(params);
		System.out.println(apiPath);
		URL url = new URL(apiPath);
		HttpsURLConnection conn = (HttpsURLConnection) url.openConnection();

		conn.setRequestMethod(SERVLET_GET);
		conn.setRequestProperty("Content-Type", "text/html; charset=UTF-8");
		conn.connect();

		int responseCode = conn.getResponseCode();

		BufferedReader rd;
		// Only 200 counts as success here, while doPost, doPut and uploadFile accept any 2xx
		// status. For 4xx and 5xx statuses getInputStream throws IOException, so the body has to
		// be read from getErrorStream instead.
		if (responseCode == 200) {
			rd = new BufferedReader(new InputStreamReader(conn.getInputStream()));
		} else {
			rd = new BufferedReader(new InputStreamReader(conn.getErrorStream()));
		}
		String line = "";
		String rst = "";
		// readLine drops line breaks, so a body spread over several lines is joined into one
		// string. The JSON parse is unaffected, because breaks between tokens are only whitespace.
		while ((line = rd.readLine()) != null) {
			rst += line;
		}
		Log.d("Get Response", rst);
		Log.d("Get Type", responseType.toString());
		rd.close();
		Gson gson = new Gson();

		ApiResponse<?> object;
		// Gson's TypeToken gives a parameterized type that equals any other
		// ApiResponse<JSONObject> built the same way. To reach the three org.json branches, a
		// caller must pass a type such as new TypeToken<ApiResponse<String>>(){}.getType().
		if (responseCode == 200) {
			// Look if Responsetype is ApiResponse<JsonObject>
			if (responseType.equals(new TypeToken<ApiResponse<JSONObject>>() {
			}.getType())) {
				// getBoolean, getJSONObject and getInt throw JSONException when a key is missing
				// or cannot be coerced, and that exception leaves this method.
				JSONObject jObject = new JSONObject(rst);
				boolean status = jObject.getBoolean("status");
				JSONObject message = jObject.getJSONObject("message");
				int error_code = jObject.getInt("error_code");
				object = new ApiResponse<JSONObject>(status, message,
						error_code);
			}
			// Look if responseType is ApiResponse<JsonArray>
			else if (responseType.equals(new TypeToken<ApiResponse<JSONArray>>() {
			}.getType())) {

				// Object contains message, error_code, status
				JSONObject jObject = new JSONObject(rst);

				// Get the status
				boolean status = jObject.getBoolean("status");

				// get the message
				JSONArray message = jObject.getJSONArray("message");

				// get the error code
				int error_code = jObject.getInt("error_code");

				// create new ApiResponse<JsonArray> with the above informations
				object = new ApiResponse<JSONArray>(status, message, error_code);

			}
			// look if responseType is ApiResponse<String>
			else if (responseType.equals(new TypeToken<ApiResponse<String>>() {
			}.getType())) {
				Log.d(TAG, " type token string");
				JSONObject jObject = new JSONObject(rst);

				boolean status = jObject.getBoolean("status");
				String message = jObject.getString("message");
				int error_code = jObject.getInt("error_code");

				// Create new ApiResponse<String>
				object = new ApiResponse<String>(status, message, error_code);
				Log.d(TAG, " STATUS1 = " + status + " message = " + message
						+ " error_code = " + error_code);

			} else {
				// response type is not Object (Json...)
				object = gson.fromJson(rst, responseType);
			}
		} else {
			// Response Error (responseCode != 200)
			Log.d(TAG, " response error");
			// An error body is always read as ApiResponse<String>, whatever responseType was asked
			// for. A body that is not a JSON object throws JSONException.
			JSONObject jObject = new JSONObject(rst);
			int error_code = jObject.getInt("error_code");
			String message = jObject.getString("message");
			boolean status = jObject.getBoolean("status");
			object = new ApiResponse<String>(status, message,
					error_code);
		}
		return object;
	}

	/**
	 * Writes the URL-encoded parameters as the request body and parses the reply, counting any 2xx
	 * status as success. The body is written and its stream closed before the status is read,
	 * because getResponseCode sends the request and commits the connection.
	 */
	public static ApiResponse<?> doPost(String apiPath,
			Map<String, String> params, Type type) throws IOException,
			KeyManagementException, NoSuchAlgorithmException, JSONException {
		URL url = new URL(apiPath);
		HttpsURLConnection conn = (HttpsURLConnection) url.openConnection();

		// send Post Request
		conn.setRequestMethod(SERVLET_POST);
		// prepareParam calls isEmpty on the map, so params must not be null. An empty map sends an
		// empty body.
		String paramStrings = prepareParam(params);
		conn.setDoInput(true);
		conn.setDoOutput(true);
		OutputStream os = conn.getOutputStream();
		os.write(paramStrings.getBytes("utf-8"));
		os.close();
		// After the first call, getResponseCode returns the stored status, so both bounds are
		// checked against the same code. For example, 201 passes and 400 fails.
		boolean isResponseCorrect = ((conn.getResponseCode() >= 200) && (conn
				.getResponseCode() < 300));

		// Read Response
		BufferedReader rd;
		if (isResponseCorrect) {
			rd = new BufferedReader(
					new InputStreamReader(conn.getInputStream()));
		} else {
			rd = new BufferedReader(
					new InputStreamReader(conn.getErrorStream()));
		}
		String rst = "";
		String line = null;
		while ((line = rd.readLine()) != null) {
			rst += line;
		}
		rd.close();
		Log.v("Post Response", rst);
		Gson gson = new Gson();

		// "Gson" parses the response as defined by type (responseType)
		ApiResponse<?> response;
		// Response is correct
		if (isResponseCorrect) {
			// Response Type is a json Object
			if (type.equals(new TypeToken<ApiResponse<JSONObject>>() {
			}.getType())) {
				// Object contains message, error_code, status
				JSONObject jObject = new JSONObject(rst);

				// Get status
				 boolean status = jObject.getBoolean("status");

				// Get message
                JSONObject message = jObject.getJSONObject("message");

				// Get error code
				int error_code = jObject.getInt("error_code");

				// Create new ApiResponse<JsonObject>
                response = new ApiResponse<JSONObject>(status, message, error_code);
            }
			// Response Type is a json array
			else if (type.equals(new TypeToken<ApiResponse<JSONArray>>() {
			}.getType())) {

				// Object contains message, error_code, status
                JSONObject jObject = new JSONObject(rst);
				 boolean status = jObject.getBoolean("status");

				// get the message
                JSONArray message = jObject.getJSONArray("message");

				// get the error_code
				int error_code = jObject.getInt("error_code");

				// create new ApiResponse<JsonArray>
                response = new ApiResponse<JSONArray>(status, message, error_code);

			}
			// Response is a String
			else if (type.equals(new TypeToken<ApiResponse<String>>() {
            }
					.getType())) {
				JSONObject jObject = new JSONObject(rst);

				// get the status
				 boolean  status = jObject.getBoolean("status");

				// get the message
                String message = jObject.getString("message");

				// get the error_code
				int error_code = jObject.getInt("error_code");

				// create new ApiResponse<String> with the informations
				// above
                response = new ApiResponse<String>(status, message, error_code);

			} else {
				// response type is not Object (Json...)
                response = gson.fromJson(rst, type);
			}
		}
		// Response Error (responseCode outside 2xx)
		else {
			// Gson parses the response as Object ApiResponse<String>
           	Type responseType = new TypeToken<ApiResponse<String>>() {
            }
					.getType();
			// Unlike doGet, the error body goes through Gson, which fills status, message and
			// error_code by matching ApiResponse's field names. A missing key leaves false, null
			// or 0 instead of throwing. An empty body makes fromJson return null.
			response = gson.fromJson(rst, responseType);
		}
		return response;
	}

    /**
     * Follows the same flow as doPost with the PUT method. It also logs the status, the raw body
     * and each parsed result.
     */
    public static ApiResponse<?> doPut(String apiPath,
			Map<String, String> params, Type type) throws IOException,
			KeyManagementException, NoSuchAlgorithmException, JSONException {
		URL url = new URL(apiPath);
		HttpsURLConnection conn = (HttpsURLConnection) url.openConnection();

		// send Put Request
		conn.setRequestMethod(SERVLET_PUT);
		String paramStrings = prepareParam(params);
		conn.setDoInput(true);
		conn.setDoOutput(true);
		OutputStream os = conn.getOutputStream();
		os.write(paramStrings.toString().getBytes("utf-8"));
		os.close();
        // This first getResponseCode call sends the request, so the body must already be written
        // and its stream closed at this point.
        Log.d(TAG, " doPut response code = " +conn.getResponseCode());
		boolean isResponseCorrect = ((conn.getResponseCode() >= 200) && (conn
				.getResponseCode() < 300));
		// Read Response
		BufferedReader rd;
		if (isResponseCorrect) {
			rd = new BufferedReader(
					new InputStreamReader(conn.getInputStream()));
		} else {
			rd = new BufferedReader(
					new InputStreamReader(conn.getErrorStream()));
		}
		String line;
		String rst = "";
		while ((line = rd.readLine()) != null) {
			rst += line;
		}
		rd.close();
		Log.d(TAG, " put response = " + rst);
		Log.d(TAG, " put isResponseCorrect = " + isResponseCorrect);
		Gson gson = new Gson();

		// "Gson" parses the response as defined by type (responseType)
        ApiResponse<?> response;
		// Response is correct
		if (isResponseCorrect) {
			// Response Type is a json Object
			if (type.equals(new TypeToken<ApiResponse<JSONObject>>() {
            }
					.getType())) {
				// Object contains message, error_code, status
				JSONObject jObject = new JSONObject(rst);

				// Get status
				 boolean status = jObject.getBoolean("status");

				// Get message
                JSONObject message = jObject.getJSONObject("message");

				// Get error code
				int error_code = jObject.getInt("error_code");
				Log.d(TAG, " STATUS1 = " + status + " message = " + message
						+ " error_code = " + error_code);

				// Create new ApiResponse<JsonObject>
                response = new ApiResponse<JSONObject>(status, message, error_code);
			}
			// Response Type is a json array
			else if (type.equals(new TypeToken<ApiResponse<JSONArray>>() {
            }
					.getType())) {

				// Object contains message, error_code, status
                JSONObject jObject = new JSONObject(rst);
				 boolean status = jObject.getBoolean("status");

				// get the message
                JSONArray message = jObject.getJSONArray("message");

				// get the error_code
				int error_code = jObject.getInt("error_code");
				Log.d(TAG, " STATUS2 = " + status + " message = " + message
						+ " error_code = " + error_code);

				// create new ApiResponse<JsonArray>
                response = new ApiResponse<JSONArray>(status, message, error_code);
			}
			// Response is a String
			else if (type.equals(new TypeToken<ApiResponse<String>>() {
            }
					.getType())) {
				Log.d(TAG, " type token string");
				JSONObject jObject = new JSONObject(rst);

				// get the status
				 boolean status = jObject.getBoolean("status");

				// get the message
				String message = jObject.getString("message");

				// get the error_code
				int error_code = jObject.getInt("error_code");
				Log.d(TAG, " STATUS1 = " + status + " message = " + message
						+ " error_code = " + error_code);

				// create new ApiResponse<String> with the informations
				// above
                response = new ApiResponse<String>(status, message, error_code);

			}
            else {
				// response type is not Object (Json...)
                response = gson.fromJson(rst, type);
			}
		}
		// Response Error (responseCode outside 2xx)
		else {
			// Gson parses the response as Object ApiResponse<String>
				Type responseType = new TypeToken<ApiResponse<String>>() {
                }
						.getType();
            // Failure replies are read by Gson as ApiResponse<String>, whatever type was
            // requested.
            response = gson.fromJson(rst, responseType);
		}
		return response;
	}

	/**
	 * Convert the Map<String,String> parameters to String to be added to the
	 * URL.
	 */
	private static String prepareParam(Map<String, String> parameters) throws UnsupportedEncodingException {
		// Joins pairs as key=value with "&" between them; each value is URL-encoded, so "&" or "="
		// in it stays inside its field. Example: {a=1, b=2} gives "a=1&b=2"; the order follows the
		// map's iteration order.
		StringBuffer postParam = new StringBuffer();
        // An empty map gives an empty string, which doDelete takes to mean no query.
        if (parameters.isEmpty()) {
            return "";
        }
        for (String key : parameters.keySet()) {
            String val = parameters.get(key);
            // The separator goes before every pair except the first, so the result never starts or
            // ends with "&".
            if (postParam.length() >= 1) {
                postParam.append("&");
            }
            // Keys are appended without encoding, and String.valueOf turns a null value into the
            // text "null". URLEncoder writes a space as "+", so {t=a b} gives "t=a+b".
            postParam.append(key).append("=").append(URLEncoder.encode(String.valueOf(val), "UTF-8"));
        }
		return postParam.toString();
	}
	/**
	 * Builds a TLS socket factory that trusts only the given X.509 certificates and presents the
	 * client key held in a BKS store from the app's assets. Each stream is closed after its
	 * certificate is read. Any failure is printed and null is returned, so callers must check the
	 * result.
	 */
	public static SSLSocketFactory setCertificates(InputStream... certificate) {
		try {
			CertificateFactory cf = CertificateFactory
					.getInstance("X.509");
			KeyStore keyStore = KeyStore.getInstance(KeyStore
					.getDefaultType());
			// load(null) creates an empty in-memory store. setCertificateEntry throws
			// KeyStoreException on a store that was never loaded.
			keyStore.load(null);
			int index = 0;
			for (InputStream in : certificate) {

				// Aliases are the stream positions, so each certificate gets its own entry. With
				// three streams, the store holds the entries "0", "1" and "2".
				String certificateAlias = Integer
						.toString(index++);
				keyStore.setCertificateEntry(certificateAlias, cf.generateCertificate(in));
				if (null != in) {
					try {
						in.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}

			SSLContext sslcontext = SSLContext.getInstance("TLS");
			TrustManagerFactory trustManagerFactory = TrustManagerFactory
					.getInstance((TrustManagerFactory.getDefaultAlgorithm()));
			// The trust managers check the server's certificate chain against the certificates
			// loaded above.
			trustManagerFactory.init(keyStore);
			//Key Store
			KeyStore clientKeyStore = KeyStore.getInstance("BKS");
			// The store is opened from assets through the Context that
			// MultipartWriter.getContext() returns. The same password unlocks both the store and
			// its private key below.
			clientKeyStore.load(MultipartWriter.getContext().getAssets().open("store/cloudwarmmstore.bks"),
					"KEYSTORE_PASSWORD".toCharArray());
			KeyManagerFactory keyManagerFactory = KeyManagerFactory
					.getInstance(KeyManagerFactory.getDefaultAlgorithm());
			keyManagerFactory.init(clientKeyStore, "KEYSTORE_PASSWORD".toCharArray());


			// The key managers present the client certificate and the trust managers verify the
			// server, so both sides authenticate.
			sslcontext.init(keyManagerFactory.getKeyManagers(), trustManagerFactory.getTrustManagers(),
					new SecureRandom());
			return sslcontext.getSocketFactory();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}
	/**
	 * Sends a multipart/form-data POST with text fields and files, then parses the reply the same
	 * way doPost does. The form fields, the file parts and the closing marker are written in that
	 * order, and the marker must come last to end the body.
	 */
	public static ApiResponse uploadFile(String url,
                                            Map<String, String> params, Map<String, File> files , Type type) throws IOException,
            JSONException {
        URL urlPost = new URL(url);
        HttpsURLConnection conn = (HttpsURLConnection) urlPost.openConnection();
        // Gives up if the connection cannot be opened within 5000 ms. No read timeout is set in
        // this method.
        conn.setConnectTimeout(5000);
        conn.setDoOutput(true);
        conn.setRequestMethod("POST");
        conn.setUseCaches(false);

        conn.setRequestProperty("Charset", "UTF-8");
        conn.setRequestProperty("User-Agent", "Fiddler");
        // The boundary in this header must match the delimiters that MultipartWriter writes into
        // the body, or the server cannot split the parts.
        conn.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + MultipartWriter.boundary);

        OutputStream os = conn.getOutputStream();
        DataOutputStream ds = new DataOutputStream(os);
        MultipartWriter.writeFormFields(params, ds);
        MultipartWriter.writeFileParts(files, ds);
        MultipartWriter.writeMultipartEnd(ds);
        os.close();

        // Any 2xx status counts as success.
        boolean isResponseCorrect = (
                (conn.getResponseCode() >= 200) && (conn.getResponseCode() < 300));
        // Read Response
        BufferedReader rd;
        if (isResponseCorrect) {
            rd = new BufferedReader(new InputStreamReader(conn.getInputStream()));
        } else {
            rd = new BufferedReader(new InputStreamReader(conn.getErrorStream()));
        }
        String rst = "";
        String line;
        while ( (line = rd.readLine()) != null) {
            rst += line;
        }
        rd.close();
        Log.v("Put Response", rst);
        Gson gson = new Gson();

        ApiResponse<?> res;
        if (isResponseCorrect) {
            // Only the three TypeToken forms reach the org.json branches. Any other type, such as
            // a plain class, is handed to Gson.
            if (type.equals(new TypeToken<ApiResponse<JSONObject>>() {
            }.getType())) {

                JSONObject jObject = new JSONObject(rst);

                boolean  status = jObject.getBoolean("status");
                JSONObject message = jObject.getJSONObject("message");
                int error_code = jObject.getInt("error_code");

                res = new ApiResponse<JSONObject>(status, message, error_code);
            } 
			else if (type.equals(new TypeToken<ApiResponse<JSONArray>>() {
            }.getType())) {
                JSONObject jObject = new JSONObject(rst);

				 boolean status = jObject.getBoolean("status");
                JSONArray message = jObject.getJSONArray("message");
				int error_code = jObject.getInt("error_code");

                res = new ApiResponse<JSONArray>(status, message, error_code);
            } else if (type.equals(new TypeToken<ApiResponse<String>>() {
            }
					.getType())) {
				Log.d(TAG, " type token string");
				JSONObject jObject = new JSONObject(rst);

				// get the status
				 boolean status = jObject.getBoolean("status");

				// get the message
				String message = jObject.getString("message");

				// get the error_code
				int error_code = jObject.getInt("error_code");
				Log.d(TAG, " STATUS1 = " + status + " message = " + message
						+ " error_code = " + error_code);

				// create new ApiResponse<String> with the informations
				// above
                res = new ApiResponse<String>(status, message, error_code);

			} else {
				// response type is not Object (Json...)
                res = gson.fromJson(rst, type);
			}
        } else {
            // As in doPost and doPut, a failure reply is read by Gson as ApiResponse<String>, and
            // an empty body gives null.
            Type responseType = new TypeToken<ApiResponse<String>>() {
            }.getType();
            res = gson.fromJson(rst, responseType);
        }
        return res;
    }
}
