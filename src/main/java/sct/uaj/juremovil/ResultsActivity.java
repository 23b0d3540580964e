/*
 * Shows the legal norms that came back from a search, lets the user refilter them by type tab, and
 * opens each norm's PDF. onCreate parses the JSON passed in the Intent into parallel arrays, one
 * index per row, and feeds them to a FavsResAdapter. Each tab click builds a new query URL and
 * runs searchPostRetreiving, which fetches and parses off the main thread and swaps the arrays in
 * onPostExecute. A row click either opens a PDF already stored for a favorite or downloads the
 * file through DownloadFile and then opens it. Favorite status comes from a local SQLite lookup by
 * each row's key.
 */
package sct.uaj.juremovil;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarActivity;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.belrarex.ContactosData;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ResultsActivity extends ActionBarActivity {
	
	/**
	 * Set by a tab click just before searchPostRetreiving is created; the task copies it when it
	 * is constructed.
	 */
	String searchURL;

	/**
	 * Parallel arrays: index i in title, pdfUrl, description, type, keyNorm and isFav all describe
	 * the same list row, so they must be replaced together.
	 */
	int[] type, keyNorm;
	int sectorValue=0,typeValue=0;
	String[] title, pdfUrl;
	String jsonString,keyWord="";
	String[] description;
	/**
	 * True where readDataBase found the row's key in the local entity table, which decides whether
	 * a tap opens a stored file or downloads one.
	 */
	boolean[] isFav;
	ActionBarActivity act;
	ListView resultsList;
	TextView noResults;
	FavsResAdapter adapter;
	Context ctxt;
	ProgressBar progress;
	/**
	 * Sort order for the readDataBase query; only existence is checked, so it does not change the
	 * result.
	 */
	private static String ORDER_BY = "_id ASC";
	private ContactosData dataBase;
	/**
	 * The file name in the testthreepdf folder that DownloadFile writes and showPDF opens;
	 * favorites use the row title, other rows reuse the single temporary name.
	 */
	String fileName = "JUREPDFTEMP";
	String fileUrl = "";
	/**
	 * When true the "all" tab is highlighted whatever typeValue holds.
	 */
	boolean allTypes=true;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_results);

		ActionBar actionBar = getSupportActionBar();
		actionBar.setDisplayHomeAsUpEnabled(true); //back button setup
		
		// Extras carry the first search's raw JSON reply plus the filters the tabs reuse to build
		// later queries.
		Bundle extras = getIntent().getExtras(); 
	    jsonString = extras.getString("JsonResult");
	    typeValue = extras.getInt("tipo");
	 
	    sectorValue = extras.getInt("sector");
	    keyWord = extras.getString("palabra");
	    allTypes = extras.getBoolean("todostipos");
	    System.out.println("VALORES!: "+sectorValue+" "+typeValue);
		dataBase = new ContactosData(this);
		
		
		noResults = (TextView)findViewById(R.id.textViewx);
		noResults.setVisibility(View.INVISIBLE);
		act = this;
		ctxt = this;
		JSONObject mainObject;
		try {
			// With no JSON extra, title stays null and the connection-error message below is
			// shown.
			if(jsonString!=null){
			mainObject = new JSONObject(jsonString);
			System.out.println("NO HAY INFO: "+mainObject.getString("data"));
			// The server signals no matches by putting the string "NA" in "data"; otherwise "data"
			// is an array of row arrays.
			if(!mainObject.getString("data").equals("NA")){
			JSONArray uniArray = mainObject.getJSONArray("data");
			title = new String[uniArray.length()];
			pdfUrl = new String[uniArray.length()];
			description = new String[uniArray.length()];
			type = new int[uniArray.length()];
			isFav = new boolean[uniArray.length()];
			keyNorm = new int[uniArray.length()];
			// Each row is a positional array: column 0 is the key, 1 the description, 2 the PDF
			// URL, 6 the title and 10 the numeric type.
			for(int i = 0; i<uniArray.length(); i++){
				title[i] = uniArray.getJSONArray(i).getString(6);
				pdfUrl[i] = uniArray.getJSONArray(i).getString(2);
				description[i] = uniArray.getJSONArray(i).getString(1);
				type[i] = Integer.parseInt(uniArray.getJSONArray(i).getString(10));
				keyNorm[i] = Integer.parseInt(uniArray.getJSONArray(i).getString(0));
				// One database query per row, run on the main thread here.
				isFav[i] = readDataBase(""+keyNorm[i]);
			}
			noResults.setVisibility(View.INVISIBLE);
			}else{
				// Empty arrays, not null, so the adapter is built and the "no results" text shows
				// without the connection warning.
				title = new String[0];
				description = new String[0];
				type = new int[0];
				isFav = new boolean[0];
				keyNorm = new int[0];
				System.out.println("NO HAY INFO");
				noResults.setVisibility(View.VISIBLE);
			}
			}
		} catch (JSONException e1) {
			e1.printStackTrace();
			title = null;// half-filled arrays are not shown
		}

		
		// Verifying if array init was possible, if it was not, then net is's down or wrong connection type
		if(title == null){
			Toast.makeText(act, "No se encontraron resultados.\nVerifica tu conexión a internet o intenta más tarde.", Toast.LENGTH_LONG).show();
			noResults.setVisibility(View.VISIBLE);
		} else if (title.length == 0) {
			Toast.makeText(act, "No se encontraron resultados.", Toast.LENGTH_SHORT).show();
		}
		

		final RelativeLayout constButton = (RelativeLayout)findViewById(R.id.constButton);
		final RelativeLayout leyButton = (RelativeLayout)findViewById(R.id.leyButton);
		final RelativeLayout reglaButton = (RelativeLayout)findViewById(R.id.reglaButton);
		final RelativeLayout todoButton = (RelativeLayout)findViewById(R.id.todoButton);
		progress = (ProgressBar)findViewById(R.id.progressBar1);
		progress.setVisibility(View.INVISIBLE);
		
		// The highlighted tab reflects the incoming filter: type 0, 2 and 7 map to the three
		// specific tabs, and any other value to "all".
		if(allTypes){
			todoButton.setBackgroundResource(R.drawable.shape_tab_button_pressed);
		}else{
		switch (typeValue) {
		case 0:    //ley
			leyButton.setBackgroundResource(R.drawable.shape_tab_button_pressed);
		    break;
		case 2:   //regla
			reglaButton.setBackgroundResource(R.drawable.shape_tab_button_pressed);
		    break;
		case 7: //Constitucion
			constButton.setBackgroundResource(R.drawable.shape_tab_button_pressed);
			break;
		default:
			todoButton.setBackgroundResource(R.drawable.shape_tab_button_pressed);
			break;
		} 
		}
		leyButton.setOnClickListener(new View.OnClickListener() {
			 	
	        @Override
	        public void onClick(View buttonView) {
	        	typeValue = 0;
	        	constButton.setBackgroundResource(R.drawable.shape_tab_button_unpressed);
	        	leyButton.setBackgroundResource(R.drawable.shape_tab_button_pressed);
	        	reglaButton.setBackgroundResource(R.drawable.shape_tab_button_unpressed);
	        	todoButton.setBackgroundResource(R.drawable.shape_tab_button_unpressed);
	        	progress.setVisibility(View.VISIBLE);
	        	// Uri.encode leaves spaces and the listed accented letters unencoded; for keyword
	        	// "ley ñ" this gives "ley ñ", and the next line strips the space to "leyñ" before
	        	// the task rewrites the ñ.
	        	searchURL = "http://normas.example/app/ObtenerInfoJSONServlet?TipoInfo=NormasFiltro2&FILTRO1="+Uri.encode(keyWord, " áéíóúñ")+"&APARTADO="+sectorValue+"&SUBAPARTADO="+typeValue;
	    	    searchURL = searchURL.replace(" ", "");
	    	    	System.out.println(searchURL);
	        	// A new task per click, since an AsyncTask instance can execute only once.
	        	new searchPostRetreiving().execute();
	        }
	    });
		
		reglaButton.setOnClickListener(new View.OnClickListener() {
			
	        @Override
	        public void onClick(View buttonView) {
	        	typeValue = 2;
	        	constButton.setBackgroundResource(R.drawable.shape_tab_button_unpressed);
	        	leyButton.setBackgroundResource(R.drawable.shape_tab_button_unpressed);
	        	reglaButton.setBackgroundResource(R.drawable.shape_tab_button_pressed);
	        	todoButton.setBackgroundResource(R.drawable.shape_tab_button_unpressed);
	        	progress.setVisibility(View.VISIBLE);
	        	searchURL = "http://normas.example/app/ObtenerInfoJSONServlet?TipoInfo=NormasFiltro2&FILTRO1="+Uri.encode(keyWord, " áéíóúñ")+"&APARTADO="+sectorValue+"&SUBAPARTADO="+typeValue;
	    	    searchURL = searchURL.replace(" ", "");
	    	    	System.out.println(searchURL);
	        	new searchPostRetreiving().execute();
	        }
	    });
		
		constButton.setOnClickListener(new View.OnClickListener() {
			
	        @Override
	        public void onClick(View buttonView) {
	        	typeValue = 7;
	        	constButton.setBackgroundResource(R.drawable.shape_tab_button_pressed);
	        	leyButton.setBackgroundResource(R.drawable.shape_tab_button_unpressed);
	        	reglaButton.setBackgroundResource(R.drawable.shape_tab_button_unpressed);
	        	todoButton.setBackgroundResource(R.drawable.shape_tab_button_unpressed);
	        	progress.setVisibility(View.VISIBLE);
	        	searchURL = "http://normas.example/app/ObtenerInfoJSONServlet?TipoInfo=NormasFiltro2&FILTRO1="+Uri.encode(keyWord, " áéíóúñ")+"&APARTADO="+sectorValue+"&SUBAPARTADO="+typeValue;
	    	    searchURL = searchURL.replace(" ", "");
	    	    	System.out.println(searchURL);
	        	new searchPostRetreiving().execute();
	        }
	    });
		todoButton.setOnClickListener(new View.OnClickListener() {
			
	        @Override
	        public void onClick(View buttonView) {
	        	// The "all" tab drops SUBAPARTADO and uses the NormasFiltro3 query, so typeValue 1
	        	// is not sent to the server.
	        	typeValue = 1;
	        	constButton.setBackgroundResource(R.drawable.shape_tab_button_unpressed);
	        	leyButton.setBackgroundResource(R.drawable.shape_tab_button_unpressed);
	        	reglaButton.setBackgroundResource(R.drawable.shape_tab_button_unpressed);
	        	todoButton.setBackgroundResource(R.drawable.shape_tab_button_pressed);
	        	progress.setVisibility(View.VISIBLE);
	        	searchURL = "http://normas.example/app/ObtenerInfoJSONServlet?TipoInfo=NormasFiltro3&FILTRO1="+Uri.encode(keyWord, " áéíóúñ")+"&APARTADO="+sectorValue;
	    	    searchURL = searchURL.replace(" ", "");
	    	    	System.out.println(searchURL);
	        	new searchPostRetreiving().execute();
	        }
	    });
		
		
		//obtain ListView to feed it
		resultsList = (ListView)findViewById(R.id.listView1);
		
		// Verify if title is null, if it's initialized needs to feed it to the adapter
		// If title is not null then proceed to instantiate the adapter and feed the ListView
		if(title != null){
			adapter = new FavsResAdapter(this, title, description, type, isFav,keyNorm,pdfUrl);
			resultsList.setAdapter(adapter);
		}
	    
		// Set whether or not an adapter exists, since the list view itself is always present.
		resultsList.setDividerHeight(22);
		
		resultsList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				
				// Favorites are expected to already have their PDF stored under the row title, so
				// they are opened from storage rather than downloaded.
				if(isFav[position]){
				fileName = title[position];
                // The server can send a missing URL as the literal text "null", so that string
                // counts as no document.
                if(!pdfUrl[position].equals("") && pdfUrl[position] != null && !pdfUrl[position].equals("null")){
        			showPDF(fileName);
                }else{
                	if(!fileUrl.equals("null")&&!fileUrl.equals("") && fileUrl == null){
                       System.out.println("NO ES FAVORITO Y DESCARGA EL PDF");
    			       new DownloadFile().execute();
                	}else{
                		Toast.makeText(ctxt, "No esta disponible el documento, pudo no haberse descargado correctamente al agregarlo a favoritos, intente de nuevo con una conexión a internet.", Toast.LENGTH_LONG).show();
                		progress.setVisibility(View.INVISIBLE);
                	}
                }
    			System.out.println("ES FAVORITO Y NO DESCARGA EL PDF");}
                else{
                	// Non-favorites are downloaded into the shared temporary file, overwriting the
                	// previous one.
                	progress.setVisibility(View.VISIBLE);
                	fileName ="JUREPDFTEMP";
        			// Set before DownloadFile is constructed, because the task copies fileName and
        			// fileUrl in its field initializers.
        			fileUrl = pdfUrl[position];
                    if(fileUrl.equals("null")){
                    	Toast.makeText(ctxt, "No esta disponible el documento, verifique su conexión a internet o intente más tarde.", Toast.LENGTH_LONG).show();
                    	progress.setVisibility(View.INVISIBLE);
                    }else{
                    	System.out.println("NO ES FAVORITO Y DESCARGA EL PDF");
                    	new DownloadFile().execute();
                    }
                }
			}
		});
	}
	
	/**
	 * Hands the stored file to whatever installed app handles application/pdf; a toast replaces
	 * the crash when none exists.
	 */
	private void showPDF(String fileName){
		 // Must match the folder and name DownloadFile writes to, or the viewer opens a missing
		 // file.
		 File pdfFile = new File(Environment.getExternalStorageDirectory() + "/" + "testthreepdf" + "/"+fileName);//File path
		  
		Uri path = Uri.fromFile(pdfFile);
		 Intent pdfIntent = new Intent(Intent.ACTION_VIEW);
		 pdfIntent.setDataAndType(path, "application/pdf");
		 pdfIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

		 try
		 {
		 startActivity(pdfIntent);
		 }
		 catch(ActivityNotFoundException e)
		 {
		 Toast.makeText(ResultsActivity.this, "No Application available to view PDF", Toast.LENGTH_SHORT).show();
		 }
	}
 
	/**
	 * Downloads fileUrl into testthreepdf/fileName off the main thread and opens the file when the
	 * download succeeds.
	 */
	private class DownloadFile extends AsyncTask<Object, Object, Object> {
		// Taken at the tap, so a later tap can't change which file this task fetches.
		String fileName = ResultsActivity.this.fileName, fileUrl = ResultsActivity.this.fileUrl;
		@Override
		protected Object doInBackground(Object... arg0) {

			String extStorageDirectory = Environment.getExternalStorageDirectory().toString();
			File folder = new File(extStorageDirectory, "testthreepdf");
			// mkdir is a no-op when the folder already exists.
			folder.mkdir();

			File pdfFile = new File(folder, fileName);

			try{
				// Creates an empty file first; downloadFile deletes it again if the download
				// fails.
				pdfFile.createNewFile();
			}catch (IOException e1){
				e1.printStackTrace();
			    }
			// An empty URL skips the network; the task then returns null and onPostExecute shows
			// nothing more, since the toast was already posted here.
			if(!fileUrl.equals("")){
				return downloadFile(fileUrl, pdfFile);
			}else{
				// Toasts must be shown from the UI thread
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						Toast.makeText(ctxt, "No esta disponible el documento, verifique su conexión a internet o intente más tarde.", Toast.LENGTH_SHORT).show();
					}
				});
			}
			return null;
		}
		@Override
		protected void onPostExecute(Object result) {
			progress.setVisibility(View.INVISIBLE);
			// TRUE opens the file, FALSE shows the unavailable message, and null means the
			// empty-URL case already reported.
			if (Boolean.TRUE.equals(result)) {
				showPDF(fileName);
			} else if (result != null) {
				Toast.makeText(ctxt, "No esta disponible el documento, verifique su conexión a internet o intente más tarde.", Toast.LENGTH_LONG).show();
			}
		}		
		
		
	}
	
	/**
	 * 1024 * 1024 = 1,048,576 bytes per read buffer.
	 */
	private static final int MEGABYTE = 1024 * 1024;//->1.048.576	 

	/**
	 * Streams the response body straight into the file and returns true once the stream ends; any
	 * I/O or URL error returns false after removing the file.
	 */
	public static boolean downloadFile(String fileUrl, File file) {
		try {

			URL url = new URL(fileUrl);
			HttpURLConnection urlConnection = (HttpURLConnection) url.openConnection();
			// connect
            urlConnection.connect();
		    // Stream used for reading the data from the internet
			try (InputStream inputStream = urlConnection.getInputStream();
		    // create a new file, to save the downloaded file
		    FileOutputStream fileOutput = new FileOutputStream(file)) {
			// create a buffer...
			byte[] buffer = new byte[MEGABYTE];
			int bufferLength = 0;
			// read returns -1 at end of stream, ending the loop; each pass writes only the
			// bytesLength bytes actually read.
			while ( (bufferLength = inputStream.read(buffer)) > 0 ) {
			fileOutput.write(buffer, 0, bufferLength);
			}

			} finally {
				// Runs after both streams close, whether the copy finished or threw.
				urlConnection.disconnect();
			}
			return true;
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (MalformedURLException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		// A failed download leaves no empty or partial file behind.
		file.delete();
		return false;
	}
	
	///////////DATABASE
	private boolean readDataBase(String cve){
		//Abrimos la base de datos en modo lectura
		SQLiteDatabase db = dataBase.getReadableDatabase();
        
        // Only column 0 (cve) is read; the result depends on whether any row matches.
        String[] campos = new String[] {"cve", "(SELECT max(cve) FROM entity) AS max"};
        String where = "cve = ?";
        String[] whereArgs = {cve};
        boolean existe = false;
        
        // The key is passed as a bound argument, so it is never spliced into the SQL text.
        Cursor c = db.query("entity", campos, where, whereArgs, null, null, ORDER_BY);
        
    	// Lets the activity close the cursor with its own lifecycle, since it is not closed here.
    	startManagingCursor(c);
    	
        //Nos aseguramos de que el cursor existe
    	if (c != null) {
    		//Nos movemos al primer registro
    		c.moveToNext();
    		Log.d("Leyendo base: ", "Nombre de la columna: " + c.getColumnName(0) + c.getCount());
    		// A nonzero count means a favorite with this key exists.
    		if(c.getCount()!=0){
    			Log.d("Leyendo base: ", "Valor de la columna: " + c.getString(0));
    			existe = true;}
    	}
        
        
        return existe;
	}
	//////////////////////END OF DATABASE
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// The action bar's up arrow closes this screen, returning to the one that started it.
		switch (item.getItemId()) {
		    case android.R.id.home:
		        finish();
		        return true;
		    default:
		        return super.onOptionsItemSelected(item);
		}
	}
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.main, menu);
		// True makes the inflated menu visible.
		return true;
	}

	
	///////-----------GET NORMAS--------------

	private class searchPostRetreiving extends AsyncTask<Object, Object, Object> {
		/**
		 * Raw response text, kept only for parsing.
		 */
		String json;
		// The address of the tab tapped, and the arrays built off the main thread that
		// onPostExecute hands to the screen, so the row clicks never read arrays being replaced.
		String searchURL = ResultsActivity.this.searchURL;
		String[] title, pdfUrl, description;
		int[] type, keyNorm;
		boolean[] isFav;
		@Override
		protected Object doInBackground(Object... arg0) {
			
			DefaultHttpClient httpClient = new DefaultHttpClient();
			
			JSONObject mainObject;
			try {
				
				// Accented letters left by Uri.encode are rewritten as entity names without a
				// trailing semicolon; for example "leyñ" becomes "ley&ntilde".
				searchURL = searchURL.replace("á", "&aacute");
			    searchURL = searchURL.replace("é", "&eacute");
			    searchURL = searchURL.replace("í", "&iacute");
			    searchURL = searchURL.replace("ó", "&oacute");
			    searchURL = searchURL.replace("ú", "&uacute");
			    searchURL = searchURL.replace("ñ", "&ntilde");
			    HttpGet httpGet = new HttpGet(searchURL);
				//making GET request.
				HttpResponse httpResponse = httpClient.execute(httpGet);

				//Once the request is completed we read the response.
				json = EntityUtils.toString(httpResponse.getEntity());
				mainObject = new JSONObject(json);
				System.out.println("NO HAY INFO: "+mainObject.getString("data"));
				// Mirrors onCreate: "NA" yields empty arrays and leaves pdfUrl unset.
				if(mainObject.getString("data").equals("NA")){
					title = new String[0];
					description = new String[0];
					type = new int[0];
					isFav = new boolean[0];
					keyNorm = new int[0];
					System.out.println("NO HAY INFO");
				}else{
				JSONArray uniArray = mainObject.getJSONArray("data");
				title = new String[uniArray.length()];
				pdfUrl = new String[uniArray.length()];
				description = new String[uniArray.length()];
				type = new int[uniArray.length()];
				isFav = new boolean[uniArray.length()];
				keyNorm = new int[uniArray.length()];
				for(int i = 0; i<uniArray.length(); i++){
					title[i] = uniArray.getJSONArray(i).getString(6);
					pdfUrl[i] = uniArray.getJSONArray(i).getString(2);
					description[i] = uniArray.getJSONArray(i).getString(1);
					type[i] = Integer.parseInt(uniArray.getJSONArray(i).getString(10));
					keyNorm[i] = Integer.parseInt(uniArray.getJSONArray(i).getString(0));
					isFav[i] = readDataBase(""+keyNorm[i]);
				}
				}

			} catch (JSONException e) {
				e.printStackTrace();
				title = null;// half-filled arrays are not shown
			} catch (ClientProtocolException e) {
				// Network failures leave title null, so onPostExecute handles them like an
				// unreadable reply.
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			} finally {
				// Releases the client's connections whether the request succeeded or failed.
				httpClient.getConnectionManager().shutdown();
			}

			return null;
		}

		@Override
		protected void onPostExecute(Object result) {
			// Arrays are swapped into the activity only here, on the UI thread, so row clicks
			// always see a matching set.
			if(title != null){
				ResultsActivity.this.title = title;
				ResultsActivity.this.pdfUrl = pdfUrl;
				ResultsActivity.this.description = description;
				ResultsActivity.this.type = type;
				ResultsActivity.this.keyNorm = keyNorm;
				ResultsActivity.this.isFav = isFav;
			}
			// Null means the reply could not be fetched or parsed; the list is cleared instead of
			// keeping another tab's rows.
			if(title == null){
				Toast.makeText(act, "No se encontraron resultados.\nVerifica tu conexión a internet o intenta más tarde.", Toast.LENGTH_LONG).show();
				ResultsActivity.this.noResults.setVisibility(View.VISIBLE);
				resultsList.setAdapter(null);// the last answer's rows are not shown under this tab
			} else if (title.length == 0) {
				Toast.makeText(act, "No se encontraron resultados.", Toast.LENGTH_SHORT).show();
				// A fresh adapter with empty arrays clears the previous rows before the "no
				// results" text is shown.
				adapter = new FavsResAdapter(act, title, description, type, isFav,keyNorm,pdfUrl);
				resultsList.setAdapter(adapter);
				adapter.notifyDataSetChanged();
				ResultsActivity.this.noResults.setVisibility(View.VISIBLE);
			} else {
				adapter = new FavsResAdapter(act, title, description, type, isFav,keyNorm,pdfUrl);
				resultsList.setAdapter(adapter);
				adapter.notifyDataSetChanged();
				ResultsActivity.this.noResults.setVisibility(View.INVISIBLE);
			}
			// Hidden on every path, success or failure, once the list is updated.
			progress.setVisibility(View.INVISIBLE);
		}		
	}
}
