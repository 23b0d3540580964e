package sct.uaj.juremovil;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.widget.EditText;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

	private MainActivity launch() {
		Application app = RuntimeEnvironment.getApplication();
		Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		assertEquals(MainActivity.class.getName(), launcher.getComponent().getClassName());
		return Robolectric.buildActivity(MainActivity.class, launcher).setup().get();
	}

	@Test
	public void homeButtonsOpenUpdatesSearchAndFavourites() {
		MainActivity home = launch();
		int[] buttons = { R.id.buttonActual, R.id.buttonSearch, R.id.buttonFav };
		Class<?>[] screens = { ActualizationActivity.class, SearchActivity.class, FavoritesActivity.class };
		for (int i = 0; i < buttons.length; i++) {
			home.findViewById(buttons[i]).performClick();
			Intent started = shadowOf(home).getNextStartedActivity();
			assertEquals(screens[i].getName(), started.getComponent().getClassName());
		}
	}

	@Test
	public void infoIconShowsTheDisclaimerAndAceptarClosesIt() {
		MainActivity home = launch();
		home.findViewById(R.id.imageViewInfo).performClick();
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue(dialog.isShowing());
		EditText text = (EditText) dialog.findViewById(R.id.textView2);
		assertTrue(text.getText().toString().contains("Diario Oficial de la Federación"));
		dialog.findViewById(R.id.buttonAceptar).performClick();
		assertFalse(dialog.isShowing());
	}
}
