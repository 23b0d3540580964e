/*
 * List adapter for norms: each row shows a title, description, date, a type icon and a favourite
 * star. The date and tab image show only on rows flagged first. Tapping the star toggles the
 * favourite. Removing deletes the table row by key and the PDF in the external "testthreepdf"
 * folder. Adding inserts a row with empty text, then starts two background tasks: one saves the
 * PDF under the row's title and clears urlpdf on failure, the other fetches the norm's text into
 * "texto". The tasks share the adapter's database handle and copy fileName, fileUrl and tempKey
 * when they are created.
 */
package sct.uaj.juremovil;

import android.app.Activity;
import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;
import android.os.Environment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.belrarex.Constants;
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

public class ActsAdapter extends ArrayAdapter<String> {
	private Activity context;
	/**
	 * Parallel arrays indexed by list position; each must be at least as long as title, which the
	 * superclass uses as the row count.
	 */
	private String[] title;
	private int[] type;
	/**
	 * Star taps change this array in place, and getView reads it again on each redraw.
	 */
	private boolean[] isFav;
	private String[] description;
	private boolean[] isFirst;
	private String[] date;
	private String[] pdfUrl;
	/**
	 * These fields are reassigned to the views of the most recently built row on every getView
	 * call.
	 */
	ImageView imageView;

	ImageView imageViewFav,imageViewPestana;
	String imgUrl;

	/* Para base de datos */
	private static final int MEGABYTE = 1048576;
	private ContactosData dataBase;
	ContentValues testValues;
	/**
	 * Set on each star tap and used later by both tasks' onPostExecute, which run after the tap
	 * that started them.
	 */
	SQLiteDatabase db;
	/* Para descargar archivo */
	private int[] keyNorm;
	
	String tempKey="";
	String fileName="JUREPDFTEMP";
	String fileUrl="";

	/**
	 * Stores the caller's arrays themselves, so changes to isFav are seen on both sides.
	 */
	public ActsAdapter(Activity context, String[] title,String[] description,int[] type,boolean[] isFav,boolean[] isFirst,String[] date,int[] keyNorm,String[] pdfUrl) {
	super(context, R.layout.list_single_acts, title); 
	this.context = context;
	this.title= title;
	this.description= description;
	this.type= type;
	this.isFav= isFav;
	this.isFirst= isFirst;
	this.date= date;
	this.keyNorm= keyNorm;
	this.pdfUrl= pdfUrl;

	}

	@Override
	public View getView(final int position, View view, ViewGroup parent) {
	LayoutInflater inflater = context.getLayoutInflater();
	// A fresh row is inflated on every call and the recycled view is ignored, so no state carries
	// over from another row.
	final View rowView= inflater.inflate(R.layout.list_single_acts, null, true);
	final TextView txtTitle = (TextView) rowView.findViewById(R.id.txtLabel1);
	final TextView txtLabel = (TextView) rowView.findViewById(R.id.txtLabel2);
	final TextView txtLabelFecha = (TextView) rowView.findViewById(R.id.textViewFecha);

	 imageView = (ImageView) rowView.findViewById(R.id.img);
	 imageViewFav = (ImageView) rowView.findViewById(R.id.imageView2);
	 imageViewPestana = (ImageView) rowView.findViewById(R.id.imageViewPestana);

	// Position must be a valid index into every array, not just title.
	txtTitle.setText(this.title[position]);
	txtLabel.setText(this.description[position]);
	txtLabelFecha.setText(this.date[position]);
	// Types other than 7, 0 and 2 leave the icon at whatever the layout sets.
	switch(this.type[position]){
		case 7:
		imageView.setImageResource(R.drawable.img_const_icon);
		break;
		case 0:
		imageView.setImageResource(R.drawable.img_ley_icon);
		break;
		case 2:
		imageView.setImageResource(R.drawable.img_regla_icon);
		break;
	}
		// The star is drawn from isFav on each call, so notifyDataSetChanged after a tap redraws
		// it from the updated array.
		if(this.isFav[position]){
			imageViewFav.setImageResource(R.drawable.img_favicon_list_pink);
		}else{
			imageViewFav.setImageResource(R.drawable.img_favicon_list_grey);
		}
		imageViewFav.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				// One helper serves every tap of this adapter; its database stays in a field that
				// normPostRetreiving later reuses to write the text.
				if(dataBase==null){
					dataBase = new ContactosData(context);
				}
				db = dataBase.getReadableDatabase();
				fileUrl=pdfUrl[position];

				if(isFav[position]){
					imageViewFav.setImageResource(R.drawable.img_favicon_list_grey);
					Toast.makeText(getContext(), "¡Removido de favoritos!", Toast.LENGTH_SHORT).show();
					String whereClause = "cve = ?";
					// The int key is turned into text to match the TEXT cve column; for example,
					// 42 becomes "42".
					String[] whereArgs = {keyNorm[position]+""};
					Log.d("DELETE","DELETE: "+keyNorm[position]);
					db.delete("entity", whereClause, whereArgs);
					
					// The file was saved under the row title, so the same name is deleted; a title
					// that resolves outside the folder, such as "../x", is left alone.
					fileName=title[position];
					File pdfFolder = new File(Environment.getExternalStorageDirectory(), "testthreepdf");
					File pdfFile = new File(pdfFolder, fileName);
					if(isInsideFolder(pdfFolder, pdfFile)){
						pdfFile.delete();
					}
					isFav[position]=false;
					ActsAdapter.this.notifyDataSetChanged();
				}else{
					// The literal text "null" counts as no address, the same as null or empty;
					// then the row stays unfavourited and only a message shows.
					if(!(fileUrl==null||fileUrl.equals("null")||fileUrl.equals(""))){
						imageViewFav.setImageResource(R.drawable.img_favicon_list_pink);
						Toast.makeText(getContext(), "¡Añadido a favoritos!", Toast.LENGTH_SHORT).show();
						isFav[position]=true;
						
						// DownloadFile takes fileName and fileUrl when it is created, so a second
						// tap before it starts can't change which file it saves.
						fileName=title[position];
						new DownloadFile().execute();
						// The finally block starts the text task even if building or inserting the
						// row throws.
						try{
							testValues=new ContentValues();
							// Every value is stored as text; the favourites screen parses cve and
							// tipo back with Integer.parseInt.
							testValues.put("cve",keyNorm[position]+"");
							testValues.put("titulo", title[position]+"");
							testValues.put("desc",description[position]+"");
								testValues.put("tipo",type[position]+"");
								testValues.put("texto","");
								testValues.put("urlpdf",pdfUrl[position]+"");
								// normPostRetreiving takes tempKey when it is created, so it must be
								// set before that task is executed.
								tempKey=keyNorm[position]+"";
								db.insert(Constants.TABLE_NAME, null, testValues);
							}finally{
								// fetch the norm's text and store it in the "texto" column
								new normPostRetreiving().execute();
							}
							ActsAdapter.this.notifyDataSetChanged();
					}else{
						Toast.makeText(context, "No esta disponible el documento, verifique su conexión a internet o intente más tarde.", Toast.LENGTH_LONG).show();
					}
				}			
			}
		});
	if(isFirst[position]){
		imageViewPestana.setVisibility(View.VISIBLE);
		txtLabelFecha.setVisibility(View.VISIBLE);
	}else{
		imageViewPestana.setVisibility(View.INVISIBLE);
		txtLabelFecha.setVisibility(View.INVISIBLE);
	}
	return rowView;

	}

	/**
	 * Compares canonical paths, so ".." and links are resolved first. The trailing separator stops
	 * a sibling such as "testthreepdfX" from matching, and makes the folder itself return false.
	 * An IOException counts as outside.
	 */
	private static boolean isInsideFolder(File folder, File file){
		try {
			String base = folder.getCanonicalPath() + File.separator;
			return file.getCanonicalPath().startsWith(base);
		} catch (IOException e) {
			return false;
		}
	}

	/**
	 * Tells whether the file arrived; a failed download leaves no empty or partial file that
	 * could look present.
	 */
	public static boolean downloadFile(String fileUrl, File file){
	    try {

		URL url = new URL(fileUrl);
		// For an error status, HttpURLConnection.getInputStream throws an IOException, so the
		// catches below handle that case too.
		HttpURLConnection urlConnection = (HttpURLConnection) url.openConnection();
		urlConnection.connect();
		// Try-with-resources closes both streams before the finally block disconnects.
		try (InputStream inputStream = urlConnection.getInputStream();
			FileOutputStream fileOutputStream = new FileOutputStream(file)) {

		byte[] buffer = new byte[MEGABYTE];
		int bufferLength = 0;
		// read returns -1 at the end of the stream, which ends the loop.
		while((bufferLength = inputStream.read(buffer))>0 ){
		    fileOutputStream.write(buffer, 0, bufferLength);
		}
		} finally {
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
	    // Reached only after one of the three catches; the success path returns before this line.
	    file.delete();
	    return false;
	}

	/**
	 * The result is Boolean true or false from downloadFile, or null when the title resolves
	 * outside the folder.
	 */
	private class DownloadFile extends AsyncTask<Object, Object, Object>{
		// The file of the tap that started this task.
		String fileName = ActsAdapter.this.fileName, fileUrl = ActsAdapter.this.fileUrl;

		@Override
		protected Object doInBackground(Object... params) {

		    String extStorageDirectory = Environment.getExternalStorageDirectory().toString();
		    File folder = new File(extStorageDirectory, "testthreepdf");
		    // mkdir result is ignored; if the folder is missing afterwards, createNewFile prints its
		    // error and the download fails.
		    folder.mkdir();

		    File pdfFile = new File(folder, fileName);
		    if(!isInsideFolder(folder, pdfFile)){
		        // A null result is not Boolean.FALSE, so onPostExecute leaves urlpdf unchanged in
		        // this case.
		        return null;
		    }

		    try{
		        // createNewFile returns false if the file exists; FileOutputStream truncates it
		        // anyway when the download opens it.
		        pdfFile.createNewFile();
		    }catch (IOException e){
		        e.printStackTrace();
		    }
		    return downloadFile(fileUrl, pdfFile);
		}

		/**
		 * A favourite whose document didn't arrive keeps no address, so the favourites screen
		 * says so instead of opening nothing.
		 */
		@Override
		protected void onPostExecute(Object result) {
			if(Boolean.FALSE.equals(result)){
				ContentValues noPdf=new ContentValues();
				noPdf.put("urlpdf", "");
				// Matches by title, not key, so every row with the same title loses its address.
				db.update(Constants.TABLE_NAME, noPdf, "titulo = ?", new String[]{fileName});
			}
			}	
		}
	/**
	 * Fetches the norm's text for tempKey and joins the first string of each inner array under
	 * "data" into descr.
	 */
	private class normPostRetreiving extends AsyncTask<Object, Object, Object> {
		String json;
		// The norm of the tap that started this task, and its text once it has all arrived.
		String tempKey = ActsAdapter.this.tempKey, descr;
		@Override
		protected Object doInBackground(Object... params) {
			
			DefaultHttpClient httpClient = new DefaultHttpClient();
			try {
				// The key is appended without URL encoding.
				String tempUrl = "http://normas.example/servicio/ObtenerInfoJSONServlet?TipoInfo=Archivostxt&CVENORMA="+tempKey;
				// These replacements remove spaces and swap accented lowercase letters for entity
				// names without a semicolon. With the numeric key used here, the address is
				// unchanged.
				tempUrl=tempUrl.replace(" ", "");
	   			tempUrl=tempUrl.replace("á","&aacute");
	   			tempUrl=tempUrl.replace("é","&eacute");
	   			tempUrl=tempUrl.replace("í","&iacute");
	   			tempUrl=tempUrl.replace("ó","&oacute");
	   			tempUrl=tempUrl.replace("ú","&uacute");
	   			tempUrl=tempUrl.replace("ñ","&ntilde");
				HttpGet get = new HttpGet(tempUrl);
				HttpResponse httpResponse = httpClient.execute(get);
	   			JSONArray uniArray;
	   			// Expected shape: {"data":[[text,...],...]}. For example, [["Art. 1 "],["Art. 2"]]
	   			// gives "Art. 1 Art. 2".
	   			json=EntityUtils.toString(httpResponse.getEntity());
	   			JSONObject jObject = new JSONObject(json);
	   			uniArray = jObject.getJSONArray("data");
	   			// descr becomes non-null only after the JSON has parsed; a network failure leaves
	   			// it null, and a JSON error sets it back to null.
	   			descr = "";
	   			for (int x = 0; x < uniArray.length(); x++) {
	   				descr+=uniArray.getJSONArray(x).getString(0);
	   			}
	   		} catch (ClientProtocolException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			} catch (JSONException e) {
				e.printStackTrace();
				descr = null;
			} finally {
				// Runs on every path, so the client's connections are released whether the fetch
				// worked or failed.
				httpClient.getConnectionManager().shutdown();
			}
			return null;
	   	}

		/**
		 * Runs on the main thread; when the text didn't arrive the row keeps its empty "texto".
		 */
		@Override
		protected void onPostExecute(Object result) {
	   		System.out.println("TERMINÓ LA DESCARGA");
	   		if(descr != null){
	   		ContentValues testValues=new ContentValues();
	   		testValues.put("texto", descr);
	   		String whereClause = "cve = ?";
			String[] whereArgs = {tempKey};
			db.update(Constants.TABLE_NAME, testValues, whereClause, whereArgs);
	   		}
	   		}

		}

	}
