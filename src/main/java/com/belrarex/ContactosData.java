/*
 * Opens the app's SQLite file and, on first use, creates one table with an integer primary key and
 * six required text columns. The list adapter writes rows to it and the favourites screen reads
 * them.
 */
package com.belrarex;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class ContactosData extends SQLiteOpenHelper{

	     private static final String DATABASE_NAME = "entity.db";
		private static final int DATABASE_VERSION = 1;
 public ContactosData(Context ctx) {
	   super(ctx, DATABASE_NAME , null, DATABASE_VERSION);
	 }
		@Override
 public void onCreate(SQLiteDatabase db){
   db.execSQL(
   "CREATE TABLE " + Constants. TABLE_NAME + " ("      +
   	Constants. _ID  + " INTEGER PRIMARY KEY ," +
 	Constants. cve  		  	              +" TEXT NOT NULL," +
     Constants.titulo	 	  				    +" TEXT NOT NULL, "+

     	Constants.desc	  	  			+" TEXT NOT NULL,"+
     	Constants.texto					+ " TEXT NOT NULL,"+
     											Constants.tipo+
     											" TEXT NOT NULL,"+
     											Constants.urlpdf+
     											" TEXT NOT NULL);"+");"
  
  );

}
		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			// Any version change drops the table with all saved favourites and then recreates it
			// empty. The PDF files in external storage are left as they are.
			db.execSQL("DROP TABLE IF EXISTS " + Constants.TABLE_NAME);
			onCreate(db);
		}

	  }
