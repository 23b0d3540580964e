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

/**
 * Adapter for the favourites list; all seven arrays are indexed by list position and must share
 * the length of title.
 */
public class FavsResAdapter extends ArrayAdapter<String> {
	 
	private Activity context;
	private String[] title;
	private String[] description;
	private int[] type;
	private boolean[] isFav;
	private int[] keyNorm;
	private String[] pdfUrl;
	
	ImageView imageViewFav;
	ImageView imageView;
	
    private ContactosData dataBase;
    SQLiteDatabase db;
    ContentValues testValues;
    boolean favFlag = false;
    
    private static final int    MEGABYTE = 1024*1024;
    /**
     * Set by the click handler; DownloadFile takes it when it is created, so a second tap before
     * the task runs doesn't change the URL the first download uses.
     */
    String fileUrl = "";
    /**
     * Overwritten with the tapped row's title before each download, so the stored file is named
     * after the title.
     */
    String fileName="JUREPDFTEMP";
    
    /**
     * Row key handed to normPostRetreiving, which takes it when it is created.
     */
    String tempKey="";
    
    //Campos para el JSON
    String imgUrl;
    
	public FavsResAdapter(Activity context, String[] title, String[] description, int[] type, boolean[] isFav,  int[] keyNorm, String[] pdfUrl) {
		super(context, R.layout.list_single, title);
		this.context = context;
		this.title = title;
		this.description = description;
		this.type = type;
		this.isFav = isFav;
		this.keyNorm = keyNorm;
	    this.pdfUrl = pdfUrl;
	}
	
	@Override
	public View getView(final int position, View view, ViewGroup parent) {
	  LayoutInflater inflater = context.getLayoutInflater();
	  // A new row is inflated on every call and the recycled view is ignored.
	  View rowView= inflater.inflate(R.layout.list_single, null, true);
	  TextView txtTitle = (TextView) rowView.findViewById(R.id.txtLabel1);
	 
	  TextView txtLabel = (TextView) rowView.findViewById(R.id.txtLabel2);
	 
	  imageView = (ImageView) rowView.findViewById(R.id.img);
	  imageViewFav = (ImageView) rowView.findViewById(R.id.imageView2);
	  // With an empty title array nothing is bound and a bare row is returned.
	  if(title.length!=0){
		  txtTitle.setText(title[position]);
		  txtLabel.setText(description[position]);
		  
		  // Only types 2, 7 and 0 get an icon; any other type keeps the layout's default image.
		  switch (type[position]) {
		  		case 2:
		  			imageView.setImageResource(R.drawable.img_regla_icon);
		  			break;
				case 7:
		  			imageView.setImageResource(R.drawable.img_const_icon);
		  			break;
				case 0:
		  			imageView.setImageResource(R.drawable.img_ley_icon);
		  			break;
		  }  
		
		  if (isFav[position])
			  imageViewFav.setImageResource(R.drawable.img_favicon_list_pink); 
		  else
			  imageViewFav.setImageResource(R.drawable.img_favicon_list_grey);  
		  
		  imageViewFav.setOnClickListener(new View.OnClickListener() {
		    	@Override
		    	public void onClick(View v){
		    		 // Connect to the database, with one helper for every tap of this adapter
		    		 if (dataBase == null)
		    			 dataBase = new ContactosData(context);
		    	     db = dataBase.getReadableDatabase();
		    	     // Read at tap time so the download task sees this row's URL.
		    	     fileUrl = pdfUrl[position];
		    	     System.out.println("FILEURL: "+ fileUrl);
		    	     if(isFav[position])
		    	     {		    	     	    
		    	    	imageViewFav.setImageResource(R.drawable.img_favicon_list_grey); 	    	    	 
		    	    	Toast.makeText(getContext(), "¡Removido de favoritos!",Toast.LENGTH_SHORT).show();
		    	    	
		    	    	String whereClause = "cve = ?";
		    	    	String whereArgs[] = { keyNorm[position]+"" };
		    	    	Log.d("DELETE", "DELETE: "+keyNorm[position]);
		    	    	db.delete("entity", whereClause, whereArgs);

    	    			// The row's title names its stored file, as when it was added.
    	    			fileName = title[position];
    	    			File pdfFolder = new File(Environment.getExternalStorageDirectory() + "/testthreepdf");
    	    			File pdfFile = new File(pdfFolder, fileName);
    	    			if (isInsideFolder(pdfFolder, pdfFile))
    	    				pdfFile.delete();
		    	    	
		    	    	isFav[position]= false;
		    	    	notifyDataSetChanged();
		    	     } else{
		    	    	 // The server can send the literal text "null" for a missing document, so
		    	    	 // it is rejected alongside null and empty.
		    	    	 if(fileUrl!=null&&!fileUrl.equals("null")&&!fileUrl.equals("")){
			    	    	imageViewFav.setImageResource(R.drawable.img_favicon_list_pink); 
			    	    	Toast.makeText(getContext(), "¡Añadido a favoritos!",Toast.LENGTH_SHORT).show();
			    	    	
			    	    	isFav[position]= true;
			    	    	
			    	    	try{
			    	    			// Both fields must be set before the tasks are created, since
			    	    			// each task takes them from the adapter then.
			    	    			tempKey = keyNorm[position]+"";
			    	    			fileName = title[position];
			                		new DownloadFile().execute();
			    	    		
				        			testValues = new ContentValues();
			    	    			testValues.put("cve", keyNorm[position]+"");       
			    	    			testValues.put("titulo", title[position]+"");
			    	    			testValues.put("desc", description[position]+"");
			    	    			testValues.put("tipo", type[position]+"");
			    	    			testValues.put("texto", "");
			    	    			testValues.put("urlpdf", pdfUrl[position]+"");
			    	    			// The row is inserted with an empty "texto";
			    	    			// normPostRetreiving fills it in by key once its request
			    	    			// finishes.
			    	    			db.insert("entity", null, testValues);  	    			
					    	    		
			    		    	} finally {	
			    		    		
			    	    		// Runs even if building the insert throws, so the text fetch is
			    	    		// always started after an add.
			    	    		new normPostRetreiving().execute();  	    		
			    		    	}  
			    	    	notifyDataSetChanged();
			    	    	
		    	    	 } else{
		    	    		 Toast.makeText(context, "No esta disponible el documento, verifique su conexión a internet o intente más tarde.", Toast.LENGTH_LONG).show(); 
		    	    	 }
		    	    	
		    	    }

		    	}
		    });
		  }
	  return rowView;
	}
	
    /**
     * A title containing "../" or separators could point outside the folder; the canonical-path
     * prefix check rejects such paths. The trailing separator stops a sibling like "testthreepdfX"
     * from matching. Any IOException counts as outside.
     */
    private static boolean isInsideFolder(File folder, File file) {
        try {
            String base = folder.getCanonicalPath() + File.separator;
            return file.getCanonicalPath().startsWith(base);
        } catch (IOException e) {
            return false;
        }
    }
    
    /**
     * Streams the URL into the given file in reads of up to 1 MB and tells whether it arrived.
     * Errors are printed, and a failed download leaves no partial or empty file.
     */
    public static boolean downloadFile(String fileUrl, File file) {
        try {

            URL url = new URL(fileUrl);
            HttpURLConnection urlConnection = (HttpURLConnection) url.openConnection();
            urlConnection.connect();


            try (InputStream inputStream = urlConnection.getInputStream();
                    FileOutputStream fileOutputStream = new FileOutputStream(file)) {

            byte[] buffer = new byte[MEGABYTE];
            int bufferLength = 0;
            // read returns -1 at end of stream; a 0-byte read also ends the loop.
            while ((bufferLength = inputStream.read(buffer)) > 0) {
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
        file.delete();
        return false;
    }
    
    private class DownloadFile extends AsyncTask<Object,Object,Object> {		 
        // The file of the tap that started this task.
        String fileName = FavsResAdapter.this.fileName, fileUrl = FavsResAdapter.this.fileUrl;

        @Override
        protected Object doInBackground(Object... arg0) {
            String extStorageDirectory = Environment.getExternalStorageDirectory().toString();
            File folder = new File(extStorageDirectory, "testthreepdf");
            // mkdir returns false when the folder already exists, which is fine here.
            folder.mkdir();

            File pdfFile = new File(folder, fileName);
            if (!isInsideFolder(folder, pdfFile)) {
            	return null;
            }

            try{
            	// The return value is ignored; an existing file is simply overwritten by
            	// downloadFile.
            	pdfFile.createNewFile();
            }catch (IOException e){
            	e.printStackTrace();
            }
            return downloadFile(fileUrl, pdfFile);
        }

        /**
         * A favourite whose document didn't arrive keeps no address, so the favourites screen says
         * so instead of opening nothing.
         */
        @Override
        protected void onPostExecute(Object result) {
            if (Boolean.FALSE.equals(result)) {
                ContentValues noPdf = new ContentValues();
                noPdf.put("urlpdf", "");
                db.update("entity", noPdf, "titulo = ?", new String[] { fileName });
            }
        }
    }
	
private class normPostRetreiving extends AsyncTask<Object,Object,Object> {		
		String json;
		// The norm of the tap that started this task, and its text once it has all arrived.
		String tempKey = FavsResAdapter.this.tempKey, descr;
		@Override
		protected Object doInBackground(Object... arg0) {
			DefaultHttpClient httpClient = new DefaultHttpClient();
			try {
        		// Set up HTTP get
				// Spaces are removed and Spanish accented letters are turned into HTML-entity-like
				// text before the request, so the key reaches the servlet in that form.
				String str = ("http://docs.example/suaj/ObtenerInfoJSONServlet?TipoInfo=Archivostxt&CVENORMA="+tempKey).replace(" ", "").replace("á","&aacute").replace("é","&eacute").replace("í","&iacute").replace("ó","&oacute").replace("ú","&uacute").replace("ñ","&ntilde");
                HttpGet httpGet = new HttpGet(str);
                HttpResponse httpResponse = httpClient.execute(httpGet);
                json = EntityUtils.toString(httpResponse.getEntity());
                
				JSONArray uniArray = new JSONObject(json).getJSONArray("data");
				int uniArraySize = uniArray.length();
				
				descr="";
				// Each element of "data" is an array whose first string is appended. For example,
				// [["a"],["b"]] gives descr "ab".
				for(int i=0;i<uniArraySize;i++){
				   descr += uniArray.getJSONArray(i).getString(0);
				}

            } catch (ClientProtocolException e) {
                    e.printStackTrace();
            } catch (IOException e) {
                    e.printStackTrace();
            } catch (JSONException e) {
            		e.printStackTrace();
            		descr = null;
            } finally {
            		httpClient.getConnectionManager().shutdown();
            }
            
			return null;
		}
	
		@Override
		protected void onPostExecute(Object result) {
			System.out.println("TERMINÓ LA DESCARGA");
			// If the request failed, descr is null and the row keeps its empty "texto".
			if (descr != null) {
			ContentValues testValues = new ContentValues();
			testValues.put("texto", descr);
			String whereClause = "cve = ?";
	    	String whereArgs[] = { tempKey };
	    	// Uses the db opened by the most recent tap, which runs on the UI thread after the
	    	// background fetch.
	    	db.update("entity", testValues, whereClause, whereArgs);
			}
		}

	}
}
