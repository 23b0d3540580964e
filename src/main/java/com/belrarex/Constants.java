/*
 * Table and column names for the table of saved favourites, used when the table is created and
 * when rows are queried and written.
 */
package com.belrarex;

import android.provider.BaseColumns;

public interface Constants extends BaseColumns {
	 String TABLE_NAME = "entity";
	   public static final String cve = "cve";
	  public static final String titulo = "titulo";
	  public static final String desc = "desc";
	  public static final String texto = "texto";
	  public static final String tipo = "tipo";
	  public static final String urlpdf = "urlpdf";
	}
