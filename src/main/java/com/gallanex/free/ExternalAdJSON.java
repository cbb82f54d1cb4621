/*
 * Fetches one advertisement description as JSON from a remote endpoint and shows it as a dialog.
 * The constructor opens the "ad_json" preferences and starts AdParse right away. AdParse builds
 * the query from the package name and device language, reads the fields, downloads the icon, and
 * returns an AdJSON or null. showAd receives a non-null result on the UI thread and checks a
 * per-ad "dontshowagain_<id>" flag, which both dialog buttons set.
 */
package com.gallanex.free;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.util.Log;

import java.io.IOException;
import java.util.Locale;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.StatusLine;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONObject;

public class ExternalAdJSON {

	public static String URL        = "http://ads.example/appad.php";
	Context mContext;
	SharedPreferences prefs;
	SharedPreferences.Editor editor;
	
	/**
	 * Tags para comunicação com o JSON
	 */
	public static String TAG_ID       = "id";
	/**
	 * Every key is required: getString or getBoolean throws JSONException for a missing one, and
	 * the catch in doInBackground then drops the whole ad.
	 */
	public static String TAG_FORCE    = "force";
	public static String TAG_BLOCK    = "block";
	public static String TAG_PACKAGE  = "package";
	public static String TAG_URL      = "url";
	public static String TAG_ICON     = "icon";
	public static String TAG_TITLE    = "title";
	public static String TAG_MESSAGE  = "message";
	public static String TAG_LANGUAGE = "language";
	public static String TAG_STR_YES  = "str_yes";
	public static String TAG_STR_NO   = "str_no";

	/**
	 * Inicia
	 * @param c
	 */
	public ExternalAdJSON(Context c) {
		mContext = c;
		// Private to the app and kept across restarts, so an ad the user has answered stays hidden
		// on later launches unless it is forced.
		prefs    = mContext.getSharedPreferences("ad_json", Context.MODE_PRIVATE);
		// The editor exists before the task starts, so the dialog listeners can use it. Creating
		// an instance is enough to fetch and show the ad; the caller need not keep a reference.
		editor   = prefs.edit();
		/**
		 * Inicia o AsyncTask
		 */
		new AdParse().execute();
	}
	
	/**
	 * Retorna o nome do pacote (Package name) dessa aplicação. 
	 * @return String
	 */
	public String getApplicationPackage() {
		return mContext.getPackageName();
	}

	/**
	 * Estamos aqui com tudo pronto para executar a propaganda...
	 * @param ad
	 */
	public void showAd(final AdJSON ad) {
		// One key per ad, e.g. id 42 gives dontshowagain_42.
		final String code = "dontshowagain_"+ad.getId();
		Log.d("CODE",code);
		// The dialog is skipped only when this ad's flag is set and force is false; a forced ad is
		// shown every time, even after it was answered.
		if(prefs.getBoolean(code, false) && (!ad.isForce())) {
			// Código para o usuário não ver o diálogo...
		} else {
			AlertDialog.Builder builder = new AlertDialog.Builder(mContext);

			String message = ad.getMessage();

			builder.setMessage(message).setTitle(ad.getTitle())
			.setPositiveButton(ad.getLabelYes(), new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int id) {
					// Accepting also sets the flag before opening the ad's url with ACTION_VIEW.
					editor.putBoolean(code, true);
					editor.commit();
					mContext.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(ad.getUrl())));
					dialog.dismiss();
				}
			});
			// A blocking ad gets no negative button and cannot be cancelled with back or an
			// outside touch, so the positive button is the only way out.
			if(ad.isBlock()) {
				builder.setCancelable(false);
			} else {
				builder.setNegativeButton(ad.getLabelNo(), new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						if(editor!=null) {
							editor.putBoolean(code, true);
							editor.commit();
						}
						dialog.dismiss();
					}
				});
			}

			// Null when the JSON's icon field was empty, the server answered with a status other
			// than 200, or the bytes could not be decoded.
			if(ad.getIcon()!=null) {
				BitmapDrawable bmp = new BitmapDrawable(ad.getIcon());
				builder.setIcon(bmp);
			}

			AlertDialog alert = builder.create();
			alert.show();
		}
	}
	/**
	 * Fazer o download da Bitmap
	 * @param url
	 * @return
	 */
	private Bitmap downloadBitmap(String url) throws IOException {
		// Runs on the task's worker thread and returns null for any status but 200 or for bytes
		// BitmapFactory cannot decode. An IOException propagates to doInBackground's catch and
		// drops the ad.
		HttpUriRequest request = new HttpGet(url);
		HttpClient httpClient = new DefaultHttpClient();
		HttpResponse response = httpClient.execute(request);

		StatusLine statusLine = response.getStatusLine();
		int statusCode = statusLine.getStatusCode();
		Bitmap b = null;
		if(statusCode==200) {
			HttpEntity entity = response.getEntity();
			byte[] bytes = EntityUtils.toByteArray(entity);
			b = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
		}

		return b;
	}
	/**
	 * AsyncTask para pegar o JSON no servidor
	 */
	private class AdParse extends AsyncTask<String, String, AdJSON> {

		/**
		 * Antes de executar
		 */
		@Override
		protected void onPreExecute() {
			
		}
		
		/**
		 * Cuida da tomada dos dados no Internet.
		 */
		@Override
		protected AdJSON doInBackground(String... args) {
			AdJSON ad     = null;
			JSONParser jParser = new JSONParser();
			// Example: for package p on a device whose language is pt, the query is the base URL
			// followed by ?package=p&language=pt.
			String query       = URL+"?package="+getApplicationPackage();
			query				+= "&language="+Locale.getDefault().getLanguage();
			Log.d("URL",query);
			JSONObject json = jParser.getJSONFromUrl(query);
			try {

				if(json!=null) {
					String id        = json.getString(TAG_ID);
					String pack      = json.getString(TAG_PACKAGE);
					boolean force    = json.getBoolean(TAG_FORCE);
					boolean block    = json.getBoolean(TAG_BLOCK);
					String title     = json.getString(TAG_TITLE);
					String message   = json.getString(TAG_MESSAGE);
					String url       = json.getString(TAG_URL);
					String iconUrl   = json.getString(TAG_ICON);
					String language  = json.getString(TAG_LANGUAGE);

					String labelYes  = json.getString(TAG_STR_YES);
					String labelNo   = json.getString(TAG_STR_NO);

					Bitmap icon        = null;

					// The icon is fetched here in the background, so showAd does no network work
					// on the UI thread.
					if(!iconUrl.isEmpty())
						icon = downloadBitmap(iconUrl);

					ad = new AdJSON();
					ad.setId(id);
					ad.setPackage(pack);
					ad.setForce(force);
					ad.setBlock(block);
					ad.setTitle(title);
					ad.setMessage(message);
					ad.setUrl(url);
					ad.setLanguage(language);
					ad.setLabelNo(labelNo);
					ad.setLabelYes(labelYes);
					ad.setIcon(icon);
					ad.setIconUrl(iconUrl);
				}

			} catch (Exception e) {
				// Any failure discards the whole ad rather than showing a partial one.
				ad = null;
			}
			return ad;
		}

		/**
		 * Depois de executado
		 */
		@Override
		protected void onPostExecute(AdJSON ad) {
			// Se não estiver vazio, chama o anúncio...
			if(ad!=null) {
				showAd(ad);
			}
		}
	}
}
