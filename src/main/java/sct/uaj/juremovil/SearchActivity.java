/*
 * Builds a GET query to a remote JSON servlet from a keyword, a document type and a sector,
 * downloads the response off the main thread and hands it to ResultsActivity. Two groups of
 * tappable layouts act as radio groups. Each tap repaints its group so only the tapped layout uses
 * the pressed drawable, then stores a number in sectorValue or typeValue; the type group also sets
 * isAll. The search button turns these fields and the keyword into an address, shows the spinner
 * and starts searchPostRetreiving. That task copies the fields when it is created, rewrites
 * accented letters, downloads the body on a worker thread, and back on the UI thread bundles the
 * body with its copied filters and opens ResultsActivity.
 */
package sct.uaj.juremovil;

import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarActivity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import java.io.IOException;

import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;

public class SearchActivity extends ActionBarActivity {

	/**
	 * Free-text filter, read once to build the address and again when the task copies it into
	 * palabra.
	 */
	EditText keyword;
	/**
	 * APARTADO parameter; its starting 0 matches the general button, which onCreate draws as
	 * pressed.
	 */
	int sectorValue = 0;
	/**
	 * SUBAPARTADO parameter, sent only when isAll is false. The all-types button does not reset
	 * it, so after picking a type and then all types it keeps that type's number.
	 */
	int typeValue = 0;
	ProgressBar progress;
	/**
	 * When true the NormasFiltro3 address is used, which has no SUBAPARTADO; it starts true to
	 * match the all-types button drawn as pressed in onCreate.
	 */
	boolean isAll = true;
	/**
	 * Rebuilt on each search tap; the task rewrites its own copy, so this field keeps the
	 * unconverted accents.
	 */
	String searchURL;
	/**
	 * Looks up the views, draws the starting selection (all types, general sector) to match the
	 * field defaults, and wires every click listener; no request is made until the search button
	 * is tapped.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_search);

		ActionBar actionBar = getSupportActionBar();
		// Taps on the up arrow arrive in onOptionsItemSelected as android.R.id.home.
		actionBar.setDisplayHomeAsUpEnabled(true);
		
		keyword = (EditText) findViewById(R.id.editTextPalabra);
		
		// Botones de tipo
		final RelativeLayout constButton = (RelativeLayout) findViewById(R.id.constButton);
		final RelativeLayout leyButton = (RelativeLayout) findViewById(R.id.leyButton);
		final RelativeLayout reglaButton = (RelativeLayout) findViewById(R.id.reglaButton);
		final RelativeLayout todoButton = (RelativeLayout) findViewById(R.id.todoButton);
		
		progress = (ProgressBar) findViewById(R.id.progressBar1);
		// Stays hidden until a search starts.
		progress.setVisibility(View.INVISIBLE);
		todoButton.setBackgroundResource(R.drawable.shape_dispo_button_pressed);

		// Unlike the other type buttons, this one disables the keyword field, but the text already
		// typed is not cleared and is still sent as FILTRO1.
		constButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				constButton.setBackgroundResource(R.drawable.shape_dispo_button_pressed);
				leyButton.setBackgroundResource(R.drawable.shape_dispo_button_unpressed);
				reglaButton.setBackgroundResource(R.drawable.shape_dispo_button_unpressed);
				todoButton.setBackgroundResource(R.drawable.shape_dispo_button_unpressed);
				keyword.setEnabled(false);
				isAll = false;
				typeValue = 7;
			}
		});
		
		// Each type handler repaints all four type buttons so exactly one looks pressed, then sets
		// isAll to false and a SUBAPARTADO number.
		leyButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				constButton.setBackgroundResource(R.drawable.shape_dispo_button_unpressed);
				leyButton.setBackgroundResource(R.drawable.shape_dispo_button_pressed);
				reglaButton.setBackgroundResource(R.drawable.shape_dispo_button_unpressed);
				todoButton.setBackgroundResource(R.drawable.shape_dispo_button_unpressed);
				keyword.setEnabled(true);
				isAll = false;
				typeValue = 0;
			}
		});
		reglaButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				constButton.setBackgroundResource(R.drawable.shape_dispo_button_unpressed);
				leyButton.setBackgroundResource(R.drawable.shape_dispo_button_unpressed);
				reglaButton.setBackgroundResource(R.drawable.shape_dispo_button_pressed);
				todoButton.setBackgroundResource(R.drawable.shape_dispo_button_unpressed);
				keyword.setEnabled(true);
				isAll = false;
				typeValue = 2;
			}
		});
		// Sets isAll without touching typeValue, so the address drops SUBAPARTADO but the task
		// still passes the older typeValue to the results screen.
		todoButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				constButton.setBackgroundResource(R.drawable.shape_dispo_button_unpressed);
				leyButton.setBackgroundResource(R.drawable.shape_dispo_button_unpressed);
				reglaButton.setBackgroundResource(R.drawable.shape_dispo_button_unpressed);
				todoButton.setBackgroundResource(R.drawable.shape_dispo_button_pressed);
				keyword.setEnabled(true);
				isAll = true;
			}
		});
		
		// Botones de sectores
		final RelativeLayout generalButton = (RelativeLayout) findViewById(R.id.generalButton);
		final RelativeLayout terrestreButton = (RelativeLayout) findViewById(R.id.terrestreButton);
		final RelativeLayout ferroviarioButton = (RelativeLayout) findViewById(R.id.ferroviarioButton);
		final RelativeLayout aereoButton = (RelativeLayout) findViewById(R.id.aereoButton);
		final RelativeLayout puertoButton = (RelativeLayout) findViewById(R.id.puertoButton);
		final RelativeLayout comunButton = (RelativeLayout) findViewById(R.id.comunButton);
		final RelativeLayout telecomButton = (RelativeLayout) findViewById(R.id.telecomButton);
		final RelativeLayout infraButton = (RelativeLayout) findViewById(R.id.infraButton);
		
		// Matches sectorValue's starting 0.
		generalButton.setBackgroundResource(R.drawable.shape_circle_button_pressed);
		
		// The eight sector handlers share one pattern: repaint all eight so only the tapped one
		// looks pressed, then store a distinct APARTADO value from 0 to 7. Adding a sector means
		// adding its unpressed line to every other handler as well.
		generalButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				generalButton.setBackgroundResource(R.drawable.shape_circle_button_pressed);
				terrestreButton.setBackgroundResource(R.drawable.shape_circle_button_unpressed);
				ferroviarioButton.setBackgroundResource(R.drawable.shape_circle_button_unpressed);
				aereoButton.setBackgroundResource(R.drawable.shape_circle_button_unpressed);
				puertoButton.setBackgroundResource(R.drawable.shape_circle_button_unpressed);
				comunButton.setBackgroundResource(R.drawable.shape_circle_button_unpressed);
				telecomButton.setBackgroundResource(R.drawable.shape_circle_button_unpressed);
				infraButton.setBackgroundResource(R.drawable.shape_circle_button_unpressed);
				sectorValue = 0;
			}
		});
		terrestreButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				generalButton.setBackgroundResource(R.drawable.shape_circle_button_unpressed);
				terrestreButton.setBackgroundResource(R.drawable.shape_circle_button_pressed);
				ferroviarioButton.setBackgroundResource(R.drawable.shape_circle_button_unpressed);
				aereoButton.setBackgroundResource(R.drawable.shape_circle_button_unpressed);
				puertoButton.setBackgroundResource(R.drawable.shape_circle_button_unpressed);
				comunButton.setBackgroundResource(R.drawable.shape_circle_button_unpressed);
				telecomButton.setBackgroundResource(R.drawable.shape_circle_button_unpressed);
				infraButton.setBackgroundResource(R.drawable.shape_circle_button_unpressed);
				sectorValue = 2;
			}
		});
		ferroviarioButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				generalButton.setBackgroundResource(R.drawable.shape_circle_button_unpressed);
				terrestreButton.setBackgroundResource(R.drawable.shape_circle_button_unpressed);
				ferroviarioButton.setBackgroundResource(R.drawable.shape_circle_button_pressed);
				aereoButton.setBackgroundResource(R.drawable.shape_circle_button_unpressed);
				puertoButton.setBackgroundResource(R.drawable.shape_circle_button_unpressed);
				comunButton.setBackgroundResource(R.drawable.shape_circle_button_unpressed);
				telecomButton.setBackgroundResource(R.drawable.shape_circle_button_unpressed);
				infraButton.setBackgroundResource(R.drawable.shape_circle_button_unpressed);
				sectorValue = 3;
			}
		});
		aereoButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				generalButton.setBackgroundResource(R.drawable.shape_circle_button_unpressed);
				terrestreButton.setBackgroundResource(R.drawable.shape_circle_button_unpressed);
				ferroviarioButton.setBackgroundResource(R.drawable.shape_circle_button_unpressed);
				aereoButton.setBackgroundResource(R.drawable.shape_circle_button_pressed);
				puertoButton.setBackgroundResource(R.drawable.shape_circle_button_unpressed);
				comunButton.setBackgroundResource(R.drawable.shape_circle_button_unpressed);
				telecomButton.setBackgroundResource(R.drawable.shape_circle_button_unpressed);
				infraButton.setBackgroundResource(R.drawable.shape_circle_button_unpressed);
				sectorValue = 5;
			}
		});
		puertoButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				generalButton.setBackgroundResource(R.drawable.shape_circle_button_unpressed);
				terrestreButton.setBackgroundResource(R.drawable.shape_circle_button_unpressed);
				ferroviarioButton.setBackgroundResource(R.drawable.shape_circle_button_unpressed);
				aereoButton.setBackgroundResource(R.drawable.shape_circle_button_unpressed);
				puertoButton.setBackgroundResource(R.drawable.shape_circle_button_pressed);
				comunButton.setBackgroundResource(R.drawable.shape_circle_button_unpressed);
				telecomButton.setBackgroundResource(R.drawable.shape_circle_button_unpressed);
				infraButton.setBackgroundResource(R.drawable.shape_circle_button_unpressed);
				sectorValue = 4;
			}
		});
		comunButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				generalButton.setBackgroundResource(R.drawable.shape_circle_button_unpressed);
				terrestreButton.setBackgroundResource(R.drawable.shape_circle_button_unpressed);
				ferroviarioButton.setBackgroundResource(R.drawable.shape_circle_button_unpressed);
				aereoButton.setBackgroundResource(R.drawable.shape_circle_button_unpressed);
				puertoButton.setBackgroundResource(R.drawable.shape_circle_button_unpressed);
				comunButton.setBackgroundResource(R.drawable.shape_circle_button_pressed);
				telecomButton.setBackgroundResource(R.drawable.shape_circle_button_unpressed);
				infraButton.setBackgroundResource(R.drawable.shape_circle_button_unpressed);
				sectorValue = 7;
			}
		});
		telecomButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				generalButton.setBackgroundResource(R.drawable.shape_circle_button_unpressed);
				terrestreButton.setBackgroundResource(R.drawable.shape_circle_button_unpressed);
				ferroviarioButton.setBackgroundResource(R.drawable.shape_circle_button_unpressed);
				aereoButton.setBackgroundResource(R.drawable.shape_circle_button_unpressed);
				puertoButton.setBackgroundResource(R.drawable.shape_circle_button_unpressed);
				comunButton.setBackgroundResource(R.drawable.shape_circle_button_unpressed);
				telecomButton.setBackgroundResource(R.drawable.shape_circle_button_pressed);
				infraButton.setBackgroundResource(R.drawable.shape_circle_button_unpressed);
				sectorValue = 6;
			}
		});
		infraButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				generalButton.setBackgroundResource(R.drawable.shape_circle_button_unpressed);
				terrestreButton.setBackgroundResource(R.drawable.shape_circle_button_unpressed);
				ferroviarioButton.setBackgroundResource(R.drawable.shape_circle_button_unpressed);
				aereoButton.setBackgroundResource(R.drawable.shape_circle_button_unpressed);
				puertoButton.setBackgroundResource(R.drawable.shape_circle_button_unpressed);
				comunButton.setBackgroundResource(R.drawable.shape_circle_button_unpressed);
				telecomButton.setBackgroundResource(R.drawable.shape_circle_button_unpressed);
				infraButton.setBackgroundResource(R.drawable.shape_circle_button_pressed);
				sectorValue = 1;
			}
		});
		RelativeLayout searchButton = (RelativeLayout) findViewById(R.id.searchButton);
		searchButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Worked example: keyword "Ley Camión" with the terrestre sector (2) and the regla
				// type (2) gives FILTRO1=ley camión&APARTADO=2&SUBAPARTADO=2, which after the
				// space removal below reads FILTRO1=leycamión.
				if (isAll == false){
					searchURL = "http://normas.example/suaj/ObtenerInfoJSONServlet?TipoInfo=NormasFiltro2&"+
		                    "FILTRO1="+Uri.encode(keyword.getText().toString().toLowerCase(), " áéíóúñ")+"&APARTADO="+sectorValue+"&"+
		                    "SUBAPARTADO="+typeValue;
					// The keyword's reserved characters are escaped, and spaces and accented letters
					// pass. Removing spaces also joins words inside the keyword, so "ley general" is
					// sent as "leygeneral". Accents are converted later, in doInBackground.
					searchURL = searchURL.replace(" ", "");
					System.out.println("URL: "+searchURL);
				}
				else{
					// The same address under NormasFiltro3 without SUBAPARTADO, so the request
					// carries no type filter.
					searchURL = "http://normas.example/suaj/ObtenerInfoJSONServlet?TipoInfo=NormasFiltro3&"+
		                    "FILTRO1="+Uri.encode(keyword.getText().toString().toLowerCase(), " áéíóúñ")+"&APARTADO="+sectorValue;
					searchURL = searchURL.replace(" ", "");
					System.out.println("URL: "+searchURL);
				}
				
				// Shown before the task starts; the task hides it again in onPostExecute.
				progress.setVisibility(View.VISIBLE);
				// A new task is started on every click. Each task keeps the address and filters of
				// its own click, and each finished task opens its own results screen.
				new searchPostRetreiving().execute();
			}
		});
	}

	// Implementación del botón back and up
	public boolean onOptionsItemSelected(MenuItem item) {

		// The up arrow finishes this activity and returns to whatever started it; every other item
		// goes to the superclass, and its result is returned.
		boolean itemHandled = true;

		switch (item.getItemId()) {

		case android.R.id.home:
			this.finish();
			break;

		default:
			itemHandled = super.onOptionsItemSelected(item);
		}

		return itemHandled;
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Returning true makes the inflated menu visible.
		getMenuInflater().inflate(R.menu.main, menu);
		return true;
	}
	
    /**
     * Runs the download for one search. Its fields are set while the task is constructed in the
     * click handler on the UI thread, so doInBackground never reads the activity's fields or
     * views.
     */
    private class searchPostRetreiving extends AsyncTask<Object, Object, Object>{
    	/**
    	 * Response body; it stays null if the request throws, and that null is then passed on to
    	 * ResultsActivity as JsonResult.
    	 */
    	String json;
    	// Taken when Buscar is tapped, so a later tap or filter change can't alter this search.
    	String searchURL = SearchActivity.this.searchURL, palabra = keyword.getText().toString().toLowerCase();
    	int sectorValue = SearchActivity.this.sectorValue, typeValue = SearchActivity.this.typeValue;
    	boolean isAll = SearchActivity.this.isAll;
		@Override
		protected Object doInBackground(Object... arg0) {
            // A new client is created for every search, and shut down when it ends.
            DefaultHttpClient client = new DefaultHttpClient();
            
            try {
				// Each accented vowel and ñ becomes its HTML entity name with no trailing
				// semicolon, so "camión" is sent as "cami&oacuten". This runs on the task's copy of
				// the address after the click handler has already removed spaces and lowercased the
				// keyword, so only lowercase forms need replacing.
				searchURL = searchURL.replace("á", "&aacute");
				searchURL = searchURL.replace("é", "&eacute");
				searchURL = searchURL.replace("í", "&iacute");
				searchURL = searchURL.replace("ó", "&oacute");
				searchURL = searchURL.replace("ú", "&uacute");
				searchURL = searchURL.replace("ñ", "&ntilde");
				System.out.println("URL-> "+searchURL);
                // Continuing the earlier example, FILTRO1 is sent here as leycami&oacuten.
                HttpGet get = new HttpGet(searchURL);
                HttpResponse resp = client.execute(get);
                // The entity is read as a string whatever the HTTP status code, so an error page
                // from the server is stored in json too.
                json = EntityUtils.toString(resp.getEntity());
            } catch (ClientProtocolException e) {
                // Failures are only printed; control goes on to the finally block and then to
                // onPostExecute with json unchanged.
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                // Runs on success and on failure alike, releasing the client's connections.
                client.getConnectionManager().shutdown();
            }

			// The return value is unused; onPostExecute reads the json field instead.
			return null;
		}
		
        /**
         * Runs on the UI thread after doInBackground, whether or not the download succeeded, so a
         * results screen opens for every search.
         */
        @Override
        protected void onPostExecute(Object res) {
    		System.out.println("TERMINÓ LA DESCARGA");

    		// Inicialización del Intent de Resultados.
    		Intent mainIntent = new Intent().setClass(SearchActivity.this, ResultsActivity.class);
            Bundle b = new Bundle();
            b.putString("JsonResult", json);
            // The filters this search was sent with.
            b.putInt("sector", sectorValue);
            System.out.println("TIPO: "+typeValue);
            b.putInt("tipo", typeValue);
            b.putString("palabra", palabra);
            b.putBoolean("todostipos", isAll);
            mainIntent.putExtras(b);
            
    		// Hidden just before the results screen opens.
    		progress.setVisibility(View.INVISIBLE);
            startActivity(mainIntent);
        }
    }
}
