/*
 * Home screen: three tappable layouts each start one activity (ActualizationActivity,
 * SearchActivity, FavoritesActivity), and an info icon opens a dialog holding a long read-only
 * disclaimer. The dialog is built once in onCreate and kept in a final local. The listeners
 * capture it, so every tap on the icon shows that same dialog again, and its accept button hides
 * it. No state is shared with the other screens, and no data is passed to them.
 */
package sct.uaj.juremovil;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.method.ScrollingMovementMethod;
import android.view.Menu;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Scroller;

public class MainActivity extends Activity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);

		RelativeLayout newsButton = (RelativeLayout) findViewById(R.id.buttonActual);
		RelativeLayout searchButton = (RelativeLayout) findViewById(R.id.buttonSearch);
		RelativeLayout favoritesButton = (RelativeLayout) findViewById(R.id.buttonFav);
		ImageView infoButton = (ImageView) findViewById(R.id.imageViewInfo);
		
		// Each of the three listeners builds an explicit intent with only a target class and no
		// extras, so the started activity gets nothing from this screen.
		newsButton.setOnClickListener(new Button.OnClickListener() {
			public void onClick(View v) {
				Intent mainIntent = new Intent().setClass(MainActivity.this,
						ActualizationActivity.class);
				startActivity(mainIntent);
			}
		});

		searchButton.setOnClickListener(new Button.OnClickListener() {
			public void onClick(View v) {
				Intent mainIntent = new Intent().setClass(MainActivity.this,SearchActivity.class);
				startActivity(mainIntent);
			}
		});

		favoritesButton.setOnClickListener(new Button.OnClickListener() {
			public void onClick(View v) {
				Intent mainIntent = new Intent().setClass(MainActivity.this,FavoritesActivity.class);
				startActivity(mainIntent);
			}
		});
		
		// Built before any listener uses it and captured by two of them. It must be final so the
		// anonymous classes can reach it, and dismissing it keeps it reusable.
		final Dialog dialog = new Dialog(this);
		
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(R.layout.dialog_info);

		Button acceptButton = (Button) dialog.findViewById(R.id.buttonAceptar);
		
		
		// The disclaimer is an EditText turned off for input. Making it non-focusable and
		// non-clickable stops the keyboard and editing, while the Scroller, the scroll bar and
		// ScrollingMovementMethod still let the long text scroll inside the dialog.
		EditText disclaimer = (EditText) dialog.findViewById(R.id.textView2);		
		disclaimer.setScroller(new Scroller(this));
		disclaimer.setVerticalScrollBarEnabled(true);
		disclaimer.setMovementMethod(new ScrollingMovementMethod());
		disclaimer.setActivated(false);
		disclaimer.setFocusable(false);
		disclaimer.setClickable(false);

		// define on button click logic
		acceptButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		// The text is set once here, before the dialog can first be shown. The leading and
		// trailing newlines leave a blank line at the top and bottom of the box.
		disclaimer.setText("\nLa Unidad de Asuntos Jurídicos (UAJ) tiene la atribución de compilar las normas jurídicas"+
				" relacionadas con las funciones de la Secretaría de Comunicaciones y Transportes y mantener actualizado un"+
				" prontuario de disposiciones jurídicas de la Dependencia.\n\n"+ 
				"SCT JURE fomenta la transparencia, el acceso a la información y"+
				" beneficia a los servidores públicos, usuarios del Sector"+ 
				" Comunicaciones y Transportes y público en general al gozar de un marco"+
				" jurídico confiable y de ágil consulta a través de las nuevas tecnologías "+
				"de la información y la comunicación. \n\n" +
				"Por lo anterior, la UAJ decidió "+
				"crear SCT JURE como una herramienta para la difusión y consulta de las leyes y reglamentos federales de aplicación"+
				" en la Secretaría de Comunicaciones y Transportes.\n\n" +
				"Está dividida por normas generales y por los Sectores de Infraestructura, Transporte Terrestres, Transporte Ferroviario y"+
				" Multimodal, Transporte Aéreo, Puertos y Marina Mercante, Telecomunicaciones y Comunicaciones Postales.\n\n" +
				"Los instrumentos normativos de aplicación general a la Administración Pública Federal tienen señalado el proceso "+
				"legislativo/normativo y adicionalmente las Leyes específicas del Sector Comunicaciones y Transportes están correlacionadas con "+
				"sus respectivos Reglamentos.\n\n" +
				"Los datos contenidos en SCT JURE son de carácter informativo y no crean efectos legales para diligencia oficial alguna. "+
				"En caso de requerir la fuente oficial, favor de acudir al Diario Oficial de la Federación.\n");
		 		
		infoButton.setOnClickListener(new Button.OnClickListener() {
			public void onClick(View v) {
				dialog.show();
			}
		});
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Returning true makes the menu inflated from R.menu.main appear.
		getMenuInflater().inflate(R.menu.main, menu);
		return true;
	}

}
