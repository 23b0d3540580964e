/*
 * Lists the favourites stored in the "entity" table, with four tab buttons that filter by type 7,
 * 0 or 2, or show all. Each tab tap restyles the buttons, then readDataBase queries and showDb
 * rebuilds the parallel arrays and a new FavsResAdapter. Tapping an item opens the PDF named after
 * its title from the external "testthreepdf" folder in another app, or shows a message when its
 * stored address is empty or "null". The arrays are replaced on each showDb, so the item listener
 * always indexes the list on screen.
 */
package sct.uaj.juremovil;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.support.v7.app.ActionBarActivity;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.belrarex.Constants;
import com.belrarex.ContactosData;

import java.io.File;
import java.io.IOException;

public class FavoritesActivity extends ActionBarActivity {



	/**
	 * Column order fixes the indexes showDb reads: 0 _ID, 1 cve, 2 titulo, 3 desc, 4 tipo, 5
	 * urlpdf; texto is not read here.
	 */
	private static String[] FROM = { Constants._ID, Constants.cve,Constants.titulo,Constants.desc,Constants.tipo,Constants.urlpdf };
	/**
	 * Rows are listed by ascending _ID.
	 */
	private static String ORDER_BY = Constants._ID + " ASC";
	private ContactosData dataBase;
	Cursor cursor; 
	String fileName="JUREPDFTEMP";
	String fileUrl="";
	/* Para desplegar información */

	String[] title;
	String[] pdfUrl;
	int[] type;
	boolean[] isFav;
	String[] description;
	int[] keyNorm;
	ListView favsList;
	Context ctxt;
	FavsResAdapter adapter;
	String[] tableColumns = {"tipo","(SELECT max(tipo) FROM entity) AS max"};
	/**
	 * Filled by readDataBase with the type as a text argument.
	 */
	String whereClause = "tipo = ?";
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_favorites);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		favsList=(ListView)findViewById(R.id.listView1);
		dataBase = new ContactosData(this);
		cursor=readDataBase(-1);
		showDb(cursor);
		final RelativeLayout constButton = (RelativeLayout)findViewById(R.id.constButton);
  	 	final RelativeLayout leyButton = (RelativeLayout)findViewById(R.id.leyButton);
  	 	final RelativeLayout reglaButton = (RelativeLayout)findViewById(R.id.reglaButton);
  	 	final RelativeLayout todoButton = (RelativeLayout)findViewById(R.id.todoButton);
  	 	ctxt = this;
  	 	todoButton.setBackgroundResource(R.drawable.shape_tab_button_pressed);
  	 	// Each tab draws itself pressed and the other three unpressed, then reloads. Codes 7, 0
  	 	// and 2 match the const, ley and regla icons chosen in ActsAdapter.
  	 	constButton.setOnClickListener(new View.OnClickListener() {
			 @Override
			 public void onClick(View v) {
       	 		constButton.setBackgroundResource(R.drawable.shape_tab_button_pressed);	
		   	 	leyButton.setBackgroundResource(R.drawable.shape_tab_button_unpressed);
				reglaButton.setBackgroundResource(R.drawable.shape_tab_button_unpressed);
				todoButton.setBackgroundResource(R.drawable.shape_tab_button_unpressed);
		   	 	cursor=readDataBase(7);
		    	showDb(cursor);
		        } 
		      }); 
  	 	leyButton.setOnClickListener(new View.OnClickListener() {
			 @Override
			 public void onClick(View v) {
       	 		constButton.setBackgroundResource(R.drawable.shape_tab_button_unpressed);	
		   	 	leyButton.setBackgroundResource(R.drawable.shape_tab_button_pressed);
				reglaButton.setBackgroundResource(R.drawable.shape_tab_button_unpressed);
				todoButton.setBackgroundResource(R.drawable.shape_tab_button_unpressed);
				cursor=readDataBase(0);
		    	showDb(cursor);
		        } 
		      }); 
  	 	reglaButton.setOnClickListener(new View.OnClickListener() {
			 @Override
			 public void onClick(View v) {
       	 		constButton.setBackgroundResource(R.drawable.shape_tab_button_unpressed);	
		   	 	leyButton.setBackgroundResource(R.drawable.shape_tab_button_unpressed);
				reglaButton.setBackgroundResource(R.drawable.shape_tab_button_pressed);
				todoButton.setBackgroundResource(R.drawable.shape_tab_button_unpressed);
				cursor=readDataBase(2);
		    	showDb(cursor);
		        } 
		      }); 
  	 	todoButton.setOnClickListener(new View.OnClickListener() {
			 @Override
			 public void onClick(View v) {
     	 		constButton.setBackgroundResource(R.drawable.shape_tab_button_unpressed);	
		   	 	leyButton.setBackgroundResource(R.drawable.shape_tab_button_unpressed);
				reglaButton.setBackgroundResource(R.drawable.shape_tab_button_unpressed);
				todoButton.setBackgroundResource(R.drawable.shape_tab_button_pressed);
	        	cursor=readDataBase(-1);
		    	showDb(cursor);
			}
      }); 
  	 	favsList.setDividerHeight(22);
		favsList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

	        @Override
	        public void	onItemClick(AdapterView<?> parent, View view, final int position, long id) {
	        	
	            // The file name is the title, the same name ActsAdapter saved the download under.
	            fileName=title[position];
	    		
	    		// DownloadFile empties urlpdf when a download fails, so that case ends here with a
	    		// message instead of opening a viewer.
	    		if(pdfUrl[position]==null || pdfUrl[position].equals("") || pdfUrl[position].equals("null")){
	    			Toast.makeText(ctxt, "No esta disponible el documento, pudo no haberse descargado correctamente al agregarlo a favoritos, intente agregandolo de nuevo con una conexión a internet.", Toast.LENGTH_LONG).show();

	    		}else{
	    			showPDF(fileName);
	    		}
	        }
	        
	    });
	}
	 /**
	  * Uses the same canonical-path prefix test as ActsAdapter.isInsideFolder; a name that
	  * resolves outside the folder, or a path error, returns without any message.
	  */
	 private void showPDF(String fileName){

		    File folder = new File(Environment.getExternalStorageDirectory(), "testthreepdf");
		    File file = new File(folder, fileName);
		    try {
		        if(!file.getCanonicalPath().startsWith(folder.getCanonicalPath() + File.separator)){
		            return;
		        }
		    }catch (IOException e) {
		        return;
		    }
		    Uri path = Uri.fromFile(file); 
		    Intent objIntent = new Intent(Intent.ACTION_VIEW);  
		    objIntent.setDataAndType(path, "application/pdf");
		    // FLAG_ACTIVITY_CLEAR_TOP brings back an existing instance of the target activity and
		    // closes the activities above it.
		    objIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		    try {  
		        startActivity(objIntent);  
		    }catch (ActivityNotFoundException e) {
		    	Toast.makeText(this, "No Application available to view PDF", Toast.LENGTH_SHORT).show();
		    }
		}
		/**
		 * Reads the db. The type will be used in the query as a filter, and only the
		 * favorites of that type will be returned; -1 returns all of them.
		 * @param tip Type of the favorites to be queried, or -1 for all.
		 * @return The cursor containing the db data from the filtered favorites.
		 */
	  	private Cursor readDataBase(final int tip){
	  		final SQLiteDatabase db = dataBase.getReadableDatabase();
	  		Cursor cursorLocal;
	  		// The type becomes text; for example, 7 becomes "7", which equals the tipo value
	  		// ActsAdapter stored with type+"".
	  		String[] whereArgs = {tip+""};
	  		if(tip==-1){
	  			cursorLocal = db.query(Constants.TABLE_NAME, FROM,null, null, null, null, ORDER_BY);
	  			Log.d("FAVORITOS","FAVORITOS: "+cursorLocal.getCount());
	  		}else{
	  			cursorLocal = db.query(Constants.TABLE_NAME, FROM, whereClause, whereArgs, null, null, ORDER_BY);
	  			Log.d("FAVORITOS","FAVORITOS: "+cursorLocal.getCount());
	  		}
	  		// The activity takes over this cursor's lifecycle and closes it when the activity is
	  		// destroyed; earlier cursors stay managed too.
	  		startManagingCursor(cursorLocal);
	  		return cursorLocal;
	  	}
	  	/**
		 * Presents the data received from the database query
		 * @param cursor
		 */
	  	private void showDb(Cursor cursor){
	  		// Arrays are sized to the row count, so zero rows give empty arrays and an empty list.
	  		title = new String[cursor.getCount()];
	  		pdfUrl = new String[cursor.getCount()];
	  		description = new String[cursor.getCount()];
	  		type= new int[cursor.getCount()];
	  		keyNorm= new int[cursor.getCount()];
	  		isFav= new boolean[cursor.getCount()];
			int x=0;
			if(cursor != null && cursor.getCount()>0){
				// A fresh cursor starts before the first row, so the first moveToNext moves to row
				// 0.
				while(cursor.moveToNext()){
					// cve and tipo are stored as digit text; any other text makes parseInt throw
					// NumberFormatException.
					keyNorm[x]=Integer.parseInt(cursor.getString(1));
					title[x]=cursor.getString(2);
					pdfUrl[x]=cursor.getString(5);
					description[x]=cursor.getString(3);
					type[x]=Integer.parseInt(cursor.getString(4));
					// Every row here is a favourite, so all stars start set.
					isFav[x]=true;
				x++;
				}
			}
			// A new adapter is built on each reload and holds the new arrays.
			adapter = new FavsResAdapter(this, title,description,type,isFav,keyNorm,pdfUrl);
	        // Assign adapter to ListView
	        favsList.setAdapter(adapter);
	         adapter.notifyDataSetChanged();
	  	}
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
	    boolean returnValue = true;
		switch (item.getItemId()) {
	    	// The up arrow, enabled in onCreate, closes this screen.
	    	case android.R.id.home:
	    		finish();
	    	break;   
	        default:
	        	returnValue = super.onOptionsItemSelected(item);
	    	break;
	    }
	return returnValue;
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		this.getMenuInflater().inflate(R.menu.main, menu);
	    return true;
	}
	
	

}
