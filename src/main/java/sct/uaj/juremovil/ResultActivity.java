/*
 * Shows the text of one norm, chosen by the "cve" extra, and lets the user add it to or remove it
 * from favorites. onCreate first looks for the text in the local "entity" table through
 * ContactosData. If the text is empty there, normPostRetreiving downloads it from a JSON servlet,
 * shows it, and writes it into the favorite row when one exists. The db field is opened by
 * readDataBase during onCreate, before either click handler or the task can use it. Back and Up
 * reopen ActualizationActivity when the screen was opened with the "act" extra.
 */
package sct.uaj.juremovil;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarActivity;
import android.text.method.ScrollingMovementMethod;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.Scroller;
import android.widget.TextView;
import android.widget.Toast;

import com.belrarex.ContactosData;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ResultActivity extends ActionBarActivity {

	/**
	 * Hidden once the text is shown, either from the local table or after the download ends.
	 */
	ProgressBar progress;
	/**
	 * descr stays null until a download starts filling it; the favorite handlers and onPostExecute
	 * read it.
	 */
	String title, descr;
	EditText txtDesc;
	/**
	 * Defaults to 1 when the activity gets no extras.
	 */
	int keyNorm;
	/**
	 * Assigned only inside readDataBase, which onCreate calls before any listener or the task can
	 * run.
	 */
	SQLiteDatabase db;
	Context act;
	private ContactosData dataBase;
	boolean addFavFlag = false;
	/**
	 * Stays "" unless the "act" extra is present; Back and Up compare it with "act".
	 */
	String comingFrom = "";
	int typeValue;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_result);

		// EL ICONO DE "ATRAS":
		ActionBar actionBar = getSupportActionBar();
		actionBar.setDisplayHomeAsUpEnabled(true);

		// CONECTAR A LA BASE DE DATOS:
		dataBase = new ContactosData(this);

		Bundle bundle = getIntent().getExtras();
		keyNorm = 1;
		title = "";
		if (bundle != null) {
			keyNorm = bundle.getInt("cve");
			title = bundle.getString("title");
			typeValue = bundle.getInt("tipo");
			addFavFlag = bundle.getBoolean("fav");
			act = getApplicationContext();
			System.out.println("A VER!!" + title + keyNorm);
			// The window title changes only when there is no "res" extra.
			if (bundle.get("res") == null) {
				if (bundle.getString("fav") != null) {
					setTitle("Favoritos");
				} else if (bundle.get("act") != null) {
					setTitle("Actualizaciones recientes");
					comingFrom = bundle.getString("act");
				}
			}
		}
		System.gc();

		TextView txtTitle = (TextView) findViewById(R.id.textViewTitle);
		txtTitle.setText(title);
		txtDesc = (EditText) findViewById(R.id.textViewDescription);
		txtDesc.setScroller(new Scroller(this));
		txtDesc.setVerticalScrollBarEnabled(true);
		txtDesc.setMovementMethod(new ScrollingMovementMethod());
		txtDesc.setActivated(false);
		txtDesc.setFocusable(false);
		txtDesc.setClickable(false);
		final TextView addFav = (TextView) findViewById(R.id.textView2);
		ImageView normIcon = (ImageView) findViewById(R.id.imageView1);
		TextView normText = (TextView) findViewById(R.id.textView1);
		final ImageView addFavI = (ImageView) findViewById(R.id.imageView2);

		if (!addFavFlag) {
			addFavI.setImageResource(R.drawable.img_favicon_list_grey);
			addFav.setText("Añadir a favoritos");
		} else {
			addFavI.setImageResource(R.drawable.img_favicon_list_pink);
			addFav.setText("Quitar de favoritos");
		}

		// Values other than 0, 2 and 7 leave the icon and label as the layout defines them.
		switch (typeValue) {
		case 0:
			// LEY
			normIcon.setImageResource(R.drawable.img_ley_icon);
			normText.setText("LEYES");
			break;

		case 2:
			// REGLAMENTO
			normIcon.setImageResource(R.drawable.img_regla_icon);
			normText.setText("REGLAMENTOS");
			break;

		case 7:
			// CONSTITUCIÓN
			normIcon.setImageResource(R.drawable.img_const_icon);
			normText.setText("CONSTITUCIÓN");
			break;
		}

		progress = (ProgressBar) findViewById(R.id.progressBar1);

		// CONSULTANDO LA BASE DE DATOS
		System.out.println("CLAVE DE LA LEY: " + keyNorm);
		// This call also opens db, which the favorite handlers and onPostExecute use later.
		String tempDesc = readDataBase(keyNorm + "");
		System.out.println("CONTENIDO DE LA LEY: " + tempDesc);
		// An empty result means the text is not stored locally, so it is downloaded; a favorite
		// gets it written to its row.
		if (tempDesc.equals("")) {
			new normPostRetreiving().execute();
		} else {
			txtDesc.setText(tempDesc);
			progress.setVisibility(ProgressBar.INVISIBLE);
		}

		// The label and the icon have identical listeners, so a tap on either toggles the same
		// favorite state.
		addFav.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (addFavFlag) {
					addFavI.setImageResource(R.drawable.img_favicon_list_grey);
					addFav.setText("Añadir a favoritos");
					Toast.makeText(getApplicationContext(),
							"¡Removido de favoritos!", Toast.LENGTH_SHORT)
							.show();

					String where = "cve = ?";
					String whereArgs[] = { keyNorm + "" };
					Log.d("DELETE", "DELETE: " + keyNorm);
					// Removes every row whose cve matches, so duplicate inserts of the same norm
					// all go away together.
					db.delete("entity", where, whereArgs);

					addFavFlag = false;
				} else {
					addFavI.setImageResource(R.drawable.img_favicon_list_pink);
					addFav.setText("Quitar de favoritos");
					Toast.makeText(getApplicationContext(),
							"¡Añadido a favoritos!", Toast.LENGTH_SHORT).show();

					// CREACIÓN DEL CONTENEDOR DE VALORES:
					ContentValues testValues = new ContentValues();

					// ASIGNANDO VALORES AL CONTENEDOR:
					testValues.put("cve", keyNorm + "");
					testValues.put("titulo", title + "");
					testValues.put("desc", "");
					testValues.put("tipo", typeValue + "");
					// Until the text has arrived the row is stored without it.
					testValues.put("texto", descr != null ? descr : "");
					testValues.put("urlpdf", "");

					// INGRESANDO LA INFORMACIÓN A LA BASE:
					db.insert("entity", null, testValues);

					addFavFlag = true;
				}
			}

		});

		// Same toggle as the label listener: delete by cve when the norm is a favorite, otherwise
		// insert a new row.
		addFavI.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (addFavFlag) {
					addFavI.setImageResource(R.drawable.img_favicon_list_grey);
					addFav.setText("Añadir a favoritos");
					Toast.makeText(getApplicationContext(),
							"¡Removido de favoritos!", Toast.LENGTH_SHORT)
							.show();

					String where = "cve = ?";
					String whereArgs[] = { keyNorm + "" };
					Log.d("DELETE", "DELETE: " + keyNorm);
					db.delete("entity", where, whereArgs);

					addFavFlag = false;
				} else {
					addFavI.setImageResource(R.drawable.img_favicon_list_pink);
					addFav.setText("Quitar de favoritos");
					Toast.makeText(getApplicationContext(),
							"¡Añadido a favoritos!", Toast.LENGTH_SHORT).show();

					// CREACIÓN DEL CONTENEDOR DE VALORES:
					ContentValues testValues = new ContentValues();

					// ASIGNANDO VALORES AL CONTENEDOR:
					testValues.put("cve", keyNorm + "");
					testValues.put("titulo", title + "");
					testValues.put("desc", "");
					testValues.put("tipo", typeValue + "");
					// Until the text has arrived the row is stored without it.
					testValues.put("texto", descr != null ? descr : "");
					testValues.put("urlpdf", "");

					// INGRESANDO LA INFORMACIÓN A LA BASE:
					db.insert("entity", null, testValues);

					addFavFlag = true;
				}
			}

		});

	}

	private static String ORDER_BY = "_id ASC";

	/**
	 * Returns the texto of the first matching row, ordered by _id, or "" when no row has this cve.
	 * Only column 0 is read.
	 */
	private String readDataBase(String cve) {

		db = dataBase.getReadableDatabase();

		String[] columns = { "texto",
				"(SELECT max(texto) FROM entity) AS max" };
		String where = "cve = ?";
		String whereArgs[] = { cve };

		Cursor cursor = db.query("entity", columns, where, whereArgs, null,
				null, ORDER_BY);

		// The activity manages the cursor, so it is deactivated along with the activity's
		// lifecycle.
		startManagingCursor(cursor);
		// Moves onto the first row. When the count is zero, getString is never called.
		cursor.moveToNext();
		String result = "";

		Log.d("Leyendo base: ", "Nombre de la columna: "
				+ cursor.getColumnName(0) + cursor.getCount());

		if (cursor.getCount() != 0) {
			result = result + cursor.getString(0);
		}

		return result;
	}

	/**
	 * Downloads the norm's text off the UI thread into descr; onPostExecute then shows it on the
	 * UI thread.
	 */
	private class normPostRetreiving extends AsyncTask<Object, Object, Object> {
		String json;

		@Override
		protected Object doInBackground(Object... arg0) {
			DefaultHttpClient httpClient = new DefaultHttpClient();

			String s = "http://api.example/suaj/ObtenerInfoJSONServlet?TipoInfo=Archivostxt&CVENORMA="
					+ keyNorm;
			try {
				// Spaces are removed because the request URI is built from this string as it
				// stands.
				s = s.replace(" ", "");
				try {
					URLEncoder.encode(s, "UTF-8");
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}
				HttpGet httpGet = new HttpGet(s);
				HttpResponse response = httpClient.execute(httpGet);
				json = EntityUtils.toString(response.getEntity());
				JSONObject jsonObject = new JSONObject(json);
				JSONArray uniArray = jsonObject.getJSONArray("data");
				// The text is reset only after the JSON parses. A network failure leaves descr
				// unchanged, which is null on a first download, and that makes onPostExecute show
				// the warning.
				descr = "";
				for (int i = 0; i < uniArray.length(); i++) {
					// Each entry of "data" is itself an array whose first element is a piece of
					// text. For example, [["Art 1 "],["Art 2"]] gives "Art 1 Art 2".
					descr += uniArray.getJSONArray(i).getString(0);
				}
			} catch (ClientProtocolException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			} catch (JSONException e) {
				e.printStackTrace();
				// A parse error can happen partway through the loop, so descr is cleared to null
				// rather than keeping a partial text.
				descr = null;
			} finally {
				// Runs on success and on every caught failure, so the client's connections are
				// released either way.
				httpClient.getConnectionManager().shutdown();
			}
			return null;
		}

		@Override
		protected void onPostExecute(Object arg0) {
			System.out.println("TERMINÓ LA DESCARGA");
			progress.setVisibility(ProgressBar.INVISIBLE);

			// If the text didn't arrive, the screen says so. If the norm is a favorite, the
			// downloaded text is written back to its row, so the next visit reads it locally.
			if (descr == null) {
				Toast.makeText(getApplicationContext(),
						"No esta disponible el documento, verifique su conexión a internet o intente más tarde.",
						Toast.LENGTH_LONG).show();
			} else if (addFavFlag) {
				// CREACIÓN DEL CONTENEDOR DE VALORES:
				ContentValues testValues = new ContentValues();

				// ASIGNANDO VALORES AL CONTENEDOR:
				testValues.put("texto", descr);

				// ACTUALIZANDO LA INFORMACIÓN EN LA BASE:
				String where = "cve = ?";
				String whereArgs[] = { keyNorm + "" };
				db.update("entity", testValues, where, whereArgs);
			}

			txtDesc.setText(descr);
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean retVal = true;
		switch (item.getItemId()) {
		// Up behaves the same as Back: it returns to the updates list only when the screen was
		// opened from there.
		case android.R.id.home:
			if (comingFrom.equals("act")) {
				finish();
				Intent mainIntent = new Intent().setClass(ResultActivity.this,
						sct.uaj.juremovil.ActualizationActivity.class);
				startActivity(mainIntent);
			} else {
				finish();				
			}
			break;
		default:
			// Any other item is passed on, and the superclass's result is returned.
			retVal = super.onOptionsItemSelected(item);
		}
		return retVal;
	}

	@Override
	public void onBackPressed() {
		// finish() comes first, and then a new ActualizationActivity is started in place of this
		// screen.
		if (comingFrom.equals("act")) {
			finish();
			Intent mainIntent = new Intent().setClass(ResultActivity.this,
					sct.uaj.juremovil.ActualizationActivity.class);
			startActivity(mainIntent);
		} else {
			finish();
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.main, menu);
		// Returning true makes the inflated menu appear.
		return true;
	}

}
