/*
 * Fetches the day's list of norms from a web service as JSON and shows it in a list, with tabs
 * that filter it by a numeric type code. A background task fills parallel per-row arrays and swaps
 * them into the activity on the main thread. Tab clicks copy matching rows into the *Temp arrays,
 * and valueSelection records which set the list is showing. Favourite flags come from the local
 * entity table through readDataBase. Tapping a row either opens a PDF already stored under the
 * testthreepdf folder, or downloads it there first and then hands it to an installed PDF viewer.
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
import android.support.v7.app.ActionBarActivity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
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
import java.text.SimpleDateFormat;
import java.util.Calendar;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ActualizationActivity extends ActionBarActivity {
	/**
	 * CONSTANTES GLOBALES PARA ORDENAMIENTO DE BASE DE DATOS Y ETC.
	 */
	private static String ORDER_BY = "_id ASC";

	Context ctxt;
	/**
	 * Parallel arrays indexed by list row: entry i of each array describes the same norm. They are
	 * replaced together only in the fetch task's onPostExecute.
	 */
	String[] title, description, date;
	String[] pdfUrl, pdfUrlTemp;
	int[] type, typeTemp;
	private ContactosData dataBase; // BASE DE DATOS
	boolean[] isFav, isFavTemp;
	boolean[] isFirst, isFirstTemp;
	int[] keyNorm, keyNormTemp;
	/**
	 * Filtered copies in the same parallel layout, rebuilt on each filter-tab click. Row clicks
	 * read them whenever valueSelection is not 0.
	 */
	String[] titleTemp, descriptionTemp;
	
	String[] dateTemp;
	
	/**
	 * COSAS PARA FILTRAR
	 */
	int valueSelection = 0;
	/**
	 * A new adapter is built for every tab click or fetch; it is never updated in place.
	 */
	ActsAdapter adapter;

	ProgressBar progress;
	ActionBarActivity act;
	ListView actsList;
	/**
	 * Name of the file inside testthreepdf that DownloadFile writes and showPDF opens.
	 * Non-favourite rows reset it to this value, so each of their downloads overwrites the same
	 * file, while favourite rows use their title.
	 */
	String fileName = "JUREPDFTEMP";
	/**
	 * Set from the tapped row just before DownloadFile starts; the task copies it when it is
	 * created.
	 */
	String fileUrl = "";
	
	/**
	 * Today's date as a four-digit year, month and day joined by hyphens. It is sent as the
	 * FECHAST query value and stored as the date of the first row.
	 */
	String dateString;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_actualization);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		//BASE DE DATOS
		dataBase = new ContactosData(this);
		// act and ctxt both point to this activity, so the anonymous listeners and tasks below can
		// pass it to adapters and toasts.
		act = this;
		ctxt = this;
		RelativeLayout constButton,leyButton,reglaButton,todoButton;
		constButton = (RelativeLayout) findViewById(R.id.constButton);
		leyButton = (RelativeLayout) findViewById(R.id.leyButton);
		reglaButton = (RelativeLayout) findViewById(R.id.reglaButton);
		todoButton = (RelativeLayout) findViewById(R.id.todoButton);
		ImageView refresh = (ImageView) findViewById(R.id.imageViewRef);
		final TextView noResults = (TextView) findViewById(R.id.textViewx);
		progress = (ProgressBar) findViewById(R.id.progressBar1);
		// The "all" tab starts highlighted because the first fetch shows the unfiltered list.
		todoButton.setBackgroundResource(R.drawable.shape_tab_button_pressed);
		Calendar c = Calendar.getInstance();
		System.out.println("Current time => " + c.getTime());

		SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd");
		dateString = df.format(c.getTime());

		System.out.println("Current time => " + dateString);
		// Until this fetch's onPostExecute runs, type is null, and the filter tabs only show the
		// no-results label.
		new searchPostRetreiving().execute();
		refresh.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Shown here and hidden again by the task's onPostExecute.
				progress.setVisibility(View.VISIBLE);
				new searchPostRetreiving().execute();
			}
		});		
		constButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Any nonzero valueSelection makes row clicks read the Temp arrays.
				valueSelection = 1;
				constButton.setBackgroundResource(R.drawable.shape_tab_button_pressed);
				leyButton.setBackgroundResource(R.drawable.shape_tab_button_unpressed);
				reglaButton.setBackgroundResource(R.drawable.shape_tab_button_unpressed);
				todoButton.setBackgroundResource(R.drawable.shape_tab_button_unpressed);
				// Two passes: the first counts matching rows so the Temp arrays get the exact
				// size, and the second copies them in order. For example, type {7,0,7} gives temp
				// 2, and q takes 0 and then 1.
				int temp = 0;
				if(type != null){
					//COSAS PARA FILTRAR
					for (int i = 0; i < type.length; i++) {
						if(type[i] == 7){
							temp ++;
						}
					}
					titleTemp = new String[temp];
					descriptionTemp = new String[temp];
					typeTemp = new int[temp];
					isFavTemp = new boolean[temp];
					isFirstTemp = new boolean[temp];
					keyNormTemp = new int[temp];
					dateTemp = new String[temp];	
					pdfUrlTemp = new String[temp];
					int q = 0;
					for (int i = 0; i < type.length; i++) {
						if(type[i] == 7){							
							titleTemp[q] = title[i];
							pdfUrlTemp[q] = pdfUrl[i];
							descriptionTemp[q] = description[i];
							typeTemp[q] = type[i];
							// The favourite flag is re-read from the local table rather than
							// copied, so favourites added since the fetch are shown.
							isFavTemp[q] = readDataBase(""+keyNorm[i]);
							isFirstTemp[q] = isFirst[i];
							keyNormTemp[q] = keyNorm[i];
							dateTemp[q] = date[i];
							q ++;							
						}
					}	
					adapter = new ActsAdapter(act, titleTemp, descriptionTemp, typeTemp, isFavTemp,isFirstTemp,dateTemp,keyNormTemp,pdfUrlTemp);
					actsList.setAdapter(adapter);
					adapter.notifyDataSetChanged();	
					// An empty filter result still installs an empty adapter, so the old rows
					// disappear behind the label.
					if(typeTemp.length == 0){
						noResults.setVisibility(View.VISIBLE);
					}else{
						noResults.setVisibility(View.INVISIBLE);
					}
				}else{
					noResults.setVisibility(View.VISIBLE);
				}
			}
		});
		leyButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				valueSelection = 2;
				constButton.setBackgroundResource(R.drawable.shape_tab_button_unpressed);
				leyButton.setBackgroundResource(R.drawable.shape_tab_button_pressed);
				reglaButton.setBackgroundResource(R.drawable.shape_tab_button_unpressed);
				todoButton.setBackgroundResource(R.drawable.shape_tab_button_unpressed);
				// The same two-pass filter as the first tab, here for type code 0.
				int temp = 0;
				if(type != null){
					for (int i = 0; i < type.length; i++) {
						if(type[i] == 0){
							temp ++;
						}
					}
					titleTemp = new String[temp];
					pdfUrlTemp = new String[temp];
					descriptionTemp = new String[temp];
					typeTemp = new int[temp];
					isFavTemp = new boolean[temp];
					isFirstTemp = new boolean[temp];
					keyNormTemp = new int[temp];
					dateTemp = new String[temp];	

					int q = 0;
					for (int i = 0; i < type.length; i++) {
						if(type[i] == 0){							
							titleTemp[q] = title[i];
							pdfUrlTemp[q] = pdfUrl[i];
							descriptionTemp[q] = description[i];
							typeTemp[q] = type[i];
							isFavTemp[q] = readDataBase(""+keyNorm[i]);
							isFirstTemp[q] = isFirst[i];
							keyNormTemp[q] = keyNorm[i];
							dateTemp[q] = date[i];
							q ++;							
						}
					}	
					adapter = new ActsAdapter(act, titleTemp, descriptionTemp, typeTemp, isFavTemp,isFirstTemp,dateTemp,keyNormTemp,pdfUrlTemp);
					actsList.setAdapter(adapter);
					adapter.notifyDataSetChanged();	
					if(typeTemp.length == 0){
						noResults.setVisibility(View.VISIBLE);
					}else{
						noResults.setVisibility(View.INVISIBLE);
					}
				}else{
					noResults.setVisibility(View.VISIBLE);
				}
			}
		});
		reglaButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				valueSelection = 3;
				constButton.setBackgroundResource(R.drawable.shape_tab_button_unpressed);
				leyButton.setBackgroundResource(R.drawable.shape_tab_button_unpressed);
				reglaButton.setBackgroundResource(R.drawable.shape_tab_button_pressed);
				todoButton.setBackgroundResource(R.drawable.shape_tab_button_unpressed);
				// The same two-pass filter, here for type code 2.
				int temp = 0;
				if(type != null){
					for (int i = 0; i < type.length; i++) {
						if(type[i] == 2){
							temp ++;
						}
					}
					titleTemp = new String[temp];
					descriptionTemp = new String[temp];
					typeTemp = new int[temp];
					isFavTemp = new boolean[temp];
					isFirstTemp = new boolean[temp];
					keyNormTemp = new int[temp];
					dateTemp = new String[temp];	
					pdfUrlTemp = new String[temp];
					int q = 0;
					for (int i = 0; i < type.length; i++) {
						if(type[i] == 2){							
							titleTemp[q] = title[i];
							descriptionTemp[q] = description[i];
							typeTemp[q] = type[i];
							pdfUrlTemp[q] = pdfUrl[i];
							isFavTemp[q] = readDataBase(""+keyNorm[i]);
							isFirstTemp[q] = isFirst[i];
							keyNormTemp[q] = keyNorm[i];
							dateTemp[q] = date[i];
							q ++;							
						}
					}	
					adapter = new ActsAdapter(act, titleTemp, descriptionTemp, typeTemp, isFavTemp,isFirstTemp,dateTemp,keyNormTemp,pdfUrlTemp);
					actsList.setAdapter(adapter);
					adapter.notifyDataSetChanged();	
					if(typeTemp.length == 0){
						noResults.setVisibility(View.VISIBLE);
					}else{
						noResults.setVisibility(View.INVISIBLE);
					}
				}else{
					noResults.setVisibility(View.VISIBLE);
				}
			}
		});
		todoButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// A value of 0 makes row clicks read the full arrays.
				valueSelection = 0;
				constButton.setBackgroundResource(R.drawable.shape_tab_button_unpressed);
				leyButton.setBackgroundResource(R.drawable.shape_tab_button_unpressed);
				reglaButton.setBackgroundResource(R.drawable.shape_tab_button_unpressed);
				todoButton.setBackgroundResource(R.drawable.shape_tab_button_pressed);
				// A new fetch starts here. The lines below show the current arrays at once, and
				// the fetch's onPostExecute replaces them when it finishes.
				new searchPostRetreiving().execute();
				if(type != null){
					for (int i = 0; i < title.length; i++) {
						// Favourite flags are refreshed in place inside isFav, which the adapter
						// built next receives.
						isFav[i] = readDataBase(""+keyNorm[i]);
					}
					adapter = new ActsAdapter(act, title, description, type, isFav,isFirst,date,keyNorm,pdfUrl);
					actsList.setAdapter(adapter);
					adapter.notifyDataSetChanged();		
					if(type.length == 0){
						noResults.setVisibility(View.VISIBLE);
					}else{
						noResults.setVisibility(View.INVISIBLE);
					}
				}else{
					noResults.setVisibility(View.VISIBLE);
				}
			}
		});
		// The listeners above read actsList only when clicked, which is after onCreate has
		// assigned it here.
		actsList = (ListView)findViewById(R.id.listView1);
		actsList.setDividerHeight(10);
		actsList.setOnItemClickListener (new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				// Picks the array set behind the adapter on screen, so position indexes the same
				// rows the user sees: the full arrays for value 0, otherwise the Temp ones.
				String[] title = valueSelection == 0 ? ActualizationActivity.this.title : titleTemp;
				String[] pdfUrl = valueSelection == 0 ? ActualizationActivity.this.pdfUrl : pdfUrlTemp;
				boolean[] isFav = valueSelection == 0 ? ActualizationActivity.this.isFav : isFavTemp;
				// A favourite row uses its title as the file name. When it has a URL, the file of
				// that name is opened directly, without a download.
				if (isFav[position]) {
					fileName = title[position];
					if (!pdfUrl[position].equals("") && pdfUrl[position] != null && !pdfUrl[position].equals("null")){
						showPDF(fileName);
					}else if(!fileUrl.equals("null") && !fileUrl.equals("") && fileUrl==null){
						System.out.println("NO ES FAVORITO Y DESCARGA EL PDF");
						new DownloadFile().execute();
					}else{
						// The progress bar is hidden here in case an earlier tap left it showing.
						Toast.makeText(ctxt, "No esta disponible el documento, pudo no haberse descargado correctamente al agregarlo a favoritos, intente de nuevo con una conexión a internet.", Toast.LENGTH_LONG).show();
						progress.setVisibility(View.INVISIBLE);
					}
					
					System.out.println("ES FAVORITO Y NO DESCARGA EL PDF");
				} else {
					// Non-favourite rows always download into the shared temporary name before
					// opening.
					progress.setVisibility(View.VISIBLE);
					fileName = "JUREPDFTEMP";
					fileUrl = pdfUrl[position];
					// A JSON null read with getString arrives as the text "null", so that text
					// means the row has no URL.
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
	 * Downloads fileUrl into testthreepdf on external storage in the background, then opens the
	 * result on the main thread.
	 */
	private class DownloadFile extends AsyncTask<Object, Object, Object> {
		// Taken at the tap, so a later tap can't change which file this task fetches.
		String fileName = ActualizationActivity.this.fileName, fileUrl = ActualizationActivity.this.fileUrl;
		@Override
		protected Object doInBackground(Object... args) {
			String extStorageDirectory = Environment.getExternalStorageDirectory().toString();
			File folder = new File(extStorageDirectory, "testthreepdf");
			// mkdir creates the folder on first use; later it already exists and the call does
			// nothing.
			folder.mkdir();

			File pdfFile = new File(folder, fileName);
			// File names can come from row titles, so a title containing separators or ".." could
			// point outside the folder. Such a name ends the task with null, which onPostExecute
			// treats as a failure.
			if (!isInsideFolder(folder, pdfFile)) {
				return null;
			}
			try{
				// A failure here is only logged; downloadFile opens and writes the file itself.
				pdfFile.createNewFile();
			}catch (IOException e){
				e.printStackTrace();
			}
			System.out.println("LA URL DEL PDF: "+fileUrl);
			// The Boolean result goes to onPostExecute.
			return downloadFile(fileUrl, pdfFile);
		}
		@Override
		protected void onPostExecute(Object result) {
			progress.setVisibility(View.INVISIBLE);
			// Boolean.TRUE.equals also treats the null from a rejected path as failure.
			if (Boolean.TRUE.equals(result)) {
				showPDF(fileName);
			} else {
				Toast.makeText(ctxt, "No esta disponible el documento, verifique su conexión a internet o intente más tarde.", Toast.LENGTH_LONG).show();
			}
		}
	}
	/**
	 * Rebuilds the path from the same folder and name, checks it again, and sends its file Uri to
	 * a PDF viewer through ACTION_VIEW.
	 */
	private void showPDF(String fileNm) {
		File file = new File(Environment.getExternalStorageDirectory()+ "/testthreepdf/"+fileNm);
		if (!isInsideFolder(new File(Environment.getExternalStorageDirectory(), "testthreepdf"), file)) {
			// A name outside the folder is ignored without any message.
			return;
		}
		Uri path = Uri.fromFile(file);
		Intent pdfIntent = new Intent(Intent.ACTION_VIEW);
		pdfIntent.setDataAndType(path, "application/pdf");
		pdfIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		try{
			startActivity(pdfIntent);
		}catch(ActivityNotFoundException e){
			Toast.makeText(this, "No Application available to view PDF", Toast.LENGTH_SHORT).show();
		}
	}
	/**
	 * Fetches the norm list in the background and publishes it on the main thread through the
	 * fields below.
	 */
	private class searchPostRetreiving extends AsyncTask<Object, Object, Object> {
		DefaultHttpClient httpClient;
		JSONArray uniArray;
		String json;
		// Filled off the main thread and handed to the screen in onPostExecute, so the tabs and the
		// row clicks never read arrays that are being replaced.
		String[] title, pdfUrl, description, date;
		int[] type, keyNorm;
		boolean[] isFav, isFirst;
	    @Override
		protected Object doInBackground(Object... args) {
	    	// Create an object for connection
	    	httpClient = new DefaultHttpClient();
			// dateString is appended before the replacements below, so they apply to the whole
			// URL, date included.
			String searchURL = "http://norms-service.example/suaj/ObtenerInfoJSONServlet?TipoInfo=NormasNew&FECHAST="+dateString;
			try {
	        	// Spaces are removed and the listed accented letters become entity names without a
	        	// trailing semicolon; for example "ñ" becomes "&ntilde".
	        	searchURL = searchURL.replace(" ", "");
	        	searchURL = searchURL.replace("á","&aacute");
	        	searchURL = searchURL.replace("é","&eacute");
	        	searchURL = searchURL.replace("í","&iacute");
	        	searchURL = searchURL.replace("ó","&oacute");
	        	searchURL = searchURL.replace("ú","&uacute");
	        	searchURL = searchURL.replace("ñ","&ntilde");
				
				HttpGet httpGet = new HttpGet(searchURL);
				HttpResponse response = httpClient.execute(httpGet);
				HttpEntity entity = response.getEntity();
				// The whole response body is read as one string before parsing.
				json = EntityUtils.toString(entity);
					// Retrieve the top layer of our JSONObject
				JSONObject jsonObject = new JSONObject(json);
					// Pull out the array of norms
				if (jsonObject.getString("data").equals("NA")) {
					// Empty, not null, arrays make onPostExecute take the no-results path rather
					// than the connection-error path.
					title = new String[0];
					pdfUrl = new String[0];
					description = new String[0];
					type = new int[0];
					isFav = new boolean[0];
					keyNorm = new int[0];
					System.out.println("NO HAY INFO");
				}else {
					// Each element of data is itself an array of fields, read by position.
					uniArray = jsonObject.getJSONArray("data");
					title = new String[uniArray.length()];
					pdfUrl = new String[uniArray.length()];
					description = new String[uniArray.length()];
					type = new int[uniArray.length()];
					isFav = new boolean[uniArray.length()];
					keyNorm = new int[uniArray.length()];
					isFirst = new boolean[uniArray.length()];
					date = new String[uniArray.length()];
					for (int i = 0; i < uniArray.length(); i++) {
						// Only row 0 gets isFirst true and today's date; every other row gets an
						// empty date.
						if(i == 0){
							isFirst[i] = true;
							date[i] = dateString;//fecha a poner en el primer elemento
						}else{
							isFirst[i] = false;
							date[i] = "";
						}
						// Field positions: 6 is the title, 2 the PDF URL, 1 the description, 10
						// the type code and 0 the key. The type code and key arrive as strings and
						// are parsed.
						title[i] = uniArray.getJSONArray(i).getString(6);// title
						pdfUrl[i] = uniArray.getJSONArray(i).getString(2);// pdfUrl
						description[i] = uniArray.getJSONArray(i).getString(1);// description
						type[i] = Integer.parseInt(uniArray.getJSONArray(i).getString(10)); // tipo de norma
						keyNorm[i] = Integer.parseInt(uniArray.getJSONArray(i).getString(0));//llave primaria de la norma
						// readDataBase runs here on the background thread, once per row.
						isFav[i] = readDataBase(""+keyNorm[i]);//si existe en la base de datos
					}
				}	
			} catch (JSONException e) {
				e.printStackTrace();
				title = null;// half-filled arrays are not shown
			} catch (ClientProtocolException e) {
				e.printStackTrace();
			} catch (IOException e) {
				// A failed request leaves title null, which onPostExecute reports as a connection
				// problem.
				e.printStackTrace();
			} finally {
				// Runs whether the request and parsing succeed or fail, releasing the client's
				// connections.
				httpClient.getConnectionManager().shutdown();
			}
			// Results travel in the task's fields, not in this return value.
			return null;
		}

		@Override
		protected void onPostExecute(Object result) {
			// All arrays are swapped together on the main thread, and only on success, so a failed
			// fetch keeps the previous list and tab state.
			if(title != null){
				ActualizationActivity.this.title = title;
				ActualizationActivity.this.pdfUrl = pdfUrl;
				ActualizationActivity.this.description = description;
				ActualizationActivity.this.date = date;
				ActualizationActivity.this.type = type;
				ActualizationActivity.this.keyNorm = keyNorm;
				ActualizationActivity.this.isFav = isFav;
				ActualizationActivity.this.isFirst = isFirst;
				valueSelection = 0;// the whole list is shown, so its rows are the ones clicked
			}
			// Three outcomes: on a failed fetch, a long toast and the list is left unchanged; with
			// no rows, a short toast and an empty adapter; otherwise the new rows are shown.
			if(title == null){				
				Toast.makeText(act, "No se encontraron resultados.\nVerifica tu conexión a internet o intenta más tarde.", Toast.LENGTH_LONG).show();
			}else if(title.length == 0){				
				Toast.makeText(act, "No se encontraron resultados.", Toast.LENGTH_SHORT).show();
				adapter = new ActsAdapter(act, title, description, type, isFav,isFirst,date,keyNorm,pdfUrl);
				actsList.setAdapter(adapter);
				adapter.notifyDataSetChanged();
			}else{
				adapter = new ActsAdapter(act, title, description, type, isFav,isFirst,date,keyNorm,pdfUrl);
				actsList.setAdapter(adapter);
				adapter.notifyDataSetChanged();
			}
			progress.setVisibility(View.INVISIBLE);
		}		
	}
	/**
	 * Streams the URL's body into file in chunks of up to MEGABYTE bytes. Returns true only when
	 * the connection, every read and every write complete; on any caught failure it deletes the
	 * file and returns false.
	 */
	public static boolean downloadFile(String fileUrl, File file) {
		try {
			URL url = new URL(fileUrl);
			HttpURLConnection urlConnection = (HttpURLConnection) url.openConnection();
			urlConnection.connect();
			try (InputStream inputStream = urlConnection.getInputStream();
					FileOutputStream fileOutputStream = new FileOutputStream(file)) {
				// MEGABYTE is 1024 * 1024 = 1,048,576 bytes per read.
				byte[] buffer = new byte[MEGABYTE];
				int bufferLength = 0;
				// read returns -1 at end of stream, which ends the loop.
				while((bufferLength = inputStream.read(buffer))>0 ){
					fileOutputStream.write(buffer, 0, bufferLength);
				}
			} finally {
				// The inner finally disconnects whether or not the copy throws; the outer catches
				// then handle the exception.
				urlConnection.disconnect();
			}
			return true;
		}
		catch (FileNotFoundException e) {
			e.printStackTrace();
		}
		catch (MalformedURLException e) {
			e.printStackTrace();
		}
		catch (IOException e) {
			e.printStackTrace();
		}
		file.delete();// no empty or partial file is left to look downloaded
		return false;
	}
	private static final int MEGABYTE = 1024 * 1024;
	/**
	 * Canonical paths resolve "." and ".." and symbolic links before comparing. The trailing
	 * separator keeps a sibling such as testthreepdfX from matching the prefix. For example, a
	 * name "../a" resolves beside the folder, so it fails the startsWith test.
	 */
	private static boolean isInsideFolder(File folder, File file) {
		try {
			String base = folder.getCanonicalPath() + File.separator;
			return file.getCanonicalPath().startsWith(base);
		} catch (IOException e) {
			// A path that cannot be resolved counts as outside the folder.
			return false;
		}
	}
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.main, menu);
		// Returning true makes the inflated menu show.
		return true;
	}
	//INDICA SI LA NORMA ESTA GUARDADA EN LA BASE DE DATOS
	private boolean readDataBase(String valueBase) {
		// Reports whether any entity row has cve equal to the given key.
		boolean isEntity = false;
		SQLiteDatabase db = dataBase.getReadableDatabase();
		String[] valueColumns = {"cve","(SELECT max(cve) FROM entity) AS max"};
		String whereAux = "cve = ?";
		String[] parametersAux = {valueBase};
		// The key is bound through the ? placeholder, not spliced into the SQL text.
		Cursor cursor = db.query("entity", valueColumns, whereAux, parametersAux, null, null, ORDER_BY);
		startManagingCursor(cursor);
		if (cursor != null) {
			cursor.moveToNext();
			// Closed below, so the activity must not requery it when it restarts.
			stopManagingCursor(cursor);
			// Only the row count decides the result: a nonzero count means the key is stored. The
			// cursor is closed in both branches.
			if(cursor.getCount() != 0){
				cursor.close();		
				isEntity = true;
			}else{
				cursor.close();		
				isEntity = false;
			}			
		}
		return isEntity;
	}
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		// The up arrow enabled in onCreate finishes this activity and returns to the previous
		// screen.
		case android.R.id.home:
			finish();
			return true;
		default:			
			return super.onOptionsItemSelected(item);
		}
	}
}
