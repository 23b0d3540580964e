package sct.uaj.juremovil;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class FavoritesResultTest {

	@Before
	public void serviceUp() throws InterruptedException {
		NormsService.await();
	}

	ResultActivity normText(int cve, String title, int tipo, boolean fav) {
		Intent intent = new Intent().putExtra("cve", cve).putExtra("title", title).putExtra("tipo", tipo).putExtra("fav", fav);
		ResultActivity screen = Robolectric.buildActivity(ResultActivity.class, intent).setup().get();
		NormsService.idle();
		return screen;
	}

	static String text(ResultActivity screen, int id) {
		return ((TextView) screen.findViewById(id)).getText().toString();
	}

	static String favourites() {
		ListAdapter shown = ((ListView) Robolectric.buildActivity(FavoritesActivity.class).setup().get()
				.findViewById(R.id.listView1)).getAdapter();
		String titles = "";
		for (int i = 0; i < shown.getCount(); i++) {
			titles += shown.getItem(i) + ";";
		}
		return titles;
	}

	@Test
	public void favouritesListFilterOpenAndRemoveTheStoredNorms() {
		ActualizationActivity updates = Robolectric.buildActivity(ActualizationActivity.class).setup().get();
		NormsService.idle();
		ListView updatesList = (ListView) updates.findViewById(R.id.listView1);
		for (int position = 0; position < 2; position++) {
			updatesList.getAdapter().getView(position, null, updatesList).findViewById(R.id.imageView2).performClick();
			NormsService.idle();
		}
		normText(3, "Reglamento Interior de la Secretaría", 2, false).findViewById(R.id.imageView2).performClick();

		FavoritesActivity favorites = Robolectric.buildActivity(FavoritesActivity.class).setup().get();
		ListView list = (ListView) favorites.findViewById(R.id.listView1);
		assertEquals(3, list.getAdapter().getCount());
		int[] tabs = { R.id.constButton, R.id.leyButton, R.id.reglaButton };
		String[] titles = { "Constitución Política de los Estados Unidos Mexicanos", "Ley Federal de Procedimiento Administrativo",
				"Reglamento Interior de la Secretaría" };
		for (int t = 0; t < tabs.length; t++) {
			favorites.findViewById(tabs[t]).performClick();
			assertEquals(1, list.getAdapter().getCount());
			assertEquals(titles[t], list.getAdapter().getItem(0));
		}
		list.performItemClick(null, 0, 0);
		assertEquals("No esta disponible el documento, pudo no haberse descargado correctamente al agregarlo a favoritos, intente agregandolo de nuevo con una conexión a internet.",
				ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(favorites).getNextStartedActivity());

		favorites.findViewById(R.id.leyButton).performClick();
		list.performItemClick(null, 0, 0);
		Intent viewer = shadowOf(favorites).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, viewer.getAction());
		assertEquals(NormsService.pdf(titles[1]).getPath(), viewer.getData().getPath());
		assertTrue(NormsService.pdf(titles[1]).exists());

		list.getAdapter().getView(0, null, list).findViewById(R.id.imageView2).performClick();
		assertEquals(titles[0] + ";" + titles[2] + ";", favourites());
	}

	@Test
	public void normTextIsDownloadedOrReadFromTheDatabaseAndTheFavouriteIsAddedThenRemoved() {
		String title = "Ley de Aviación Civil";
		ResultActivity screen = normText(8, title, 0, false);
		assertTrue(text(screen, R.id.textViewDescription).startsWith("Artículo 1. Esta ley regula la explotación"));
		assertEquals("LEYES", text(screen, R.id.textView1));
		assertEquals(R.drawable.img_ley_icon, NormsService.icon(screen.getWindow().getDecorView(), R.id.imageView1));
		assertEquals("Añadir a favoritos", text(screen, R.id.textView2));

		screen.findViewById(R.id.textView2).performClick();
		assertEquals("Quitar de favoritos", text(screen, R.id.textView2));
		assertEquals(title + ";", favourites());

		ResultActivity[] stored = new ResultActivity[1];
		NormsService.offline(() -> stored[0] = normText(8, title, 0, true));
		assertEquals(text(screen, R.id.textViewDescription), text(stored[0], R.id.textViewDescription));

		screen.findViewById(R.id.imageView2).performClick();
		assertEquals("Añadir a favoritos", text(screen, R.id.textView2));
		assertEquals("", favourites());
	}

	@Test
	public void normTextWithNoConnectionSaysSoAndCanStillBeAddedToTheFavourites() {
		String title = "Ley de Aviación Civil";
		ResultActivity[] screen = new ResultActivity[1];
		NormsService.offline(() -> screen[0] = normText(8, title, 0, false));
		assertEquals(ActualizationActivityTest.NO_DOCUMENT, ShadowToast.getTextOfLatestToast());
		screen[0].findViewById(R.id.textView2).performClick();
		assertEquals(title + ";", favourites());
	}

	@Test
	public void upAndBackFromAScreenOpenedFromTheUpdatesStartTheUpdates() {
		for (boolean up : new boolean[] { true, false }) {
			Intent intent = new Intent().putExtra("cve", 1).putExtra("title", "Constitución").putExtra("tipo", 7).putExtra("act", "act");
			ResultActivity screen = Robolectric.buildActivity(ResultActivity.class, intent).setup().get();
			if (up) {
				shadowOf(screen).clickMenuItem(android.R.id.home);
			} else {
				screen.onBackPressed();
			}
			assertTrue(screen.isFinishing());
			assertEquals(ActualizationActivity.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
		}
		ResultActivity plain = normText(1, "Constitución", 7, false);
		shadowOf(plain).clickMenuItem(android.R.id.home);
		assertTrue(plain.isFinishing());
		assertNull(shadowOf(plain).getNextStartedActivity());
	}
}
