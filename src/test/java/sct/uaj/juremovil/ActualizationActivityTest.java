package sct.uaj.juremovil;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.database.Cursor;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.belrarex.ContactosData;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ActualizationActivityTest {

	static final String NO_DOCUMENT = "No esta disponible el documento, verifique su conexión a internet o intente más tarde.";
	static final String NO_CONNECTION = "No se encontraron resultados.\nVerifica tu conexión a internet o intenta más tarde.";

	ActualizationActivity updates;
	ListView list;

	@Before
	public void open() throws InterruptedException {
		NormsService.await();
		updates = Robolectric.buildActivity(ActualizationActivity.class).setup().get();
		NormsService.idle();
		list = (ListView) updates.findViewById(R.id.listView1);
	}

	View row(int position) {
		return list.getAdapter().getView(position, null, list);
	}

	@Test
	public void listsTheNormsAsOfTodayWithTheDateTabOnTheFirstRow() {
		assertEquals(12, list.getAdapter().getCount());
		View first = row(0);
		assertEquals(new SimpleDateFormat("yyyy-MM-dd").format(new Date()), ((TextView) first.findViewById(R.id.textViewFecha)).getText().toString());
		assertEquals(View.VISIBLE, first.findViewById(R.id.imageViewPestana).getVisibility());
		assertEquals(View.INVISIBLE, row(1).findViewById(R.id.imageViewPestana).getVisibility());
	}

	@Test
	public void eachTypeTabShowsOnlyItsTypeWithItsIcon() {
		int[] tabs = { R.id.constButton, R.id.leyButton, R.id.reglaButton };
		int[] icons = { R.drawable.img_const_icon, R.drawable.img_ley_icon, R.drawable.img_regla_icon };
		int[] counts = { 1, 7, 4 };
		for (int t = 0; t < tabs.length; t++) {
			updates.findViewById(tabs[t]).performClick();
			ListAdapter shown = list.getAdapter();
			assertEquals(counts[t], shown.getCount());
			for (int i = 0; i < shown.getCount(); i++) {
				assertEquals(icons[t], NormsService.icon(row(i), R.id.img));
			}
		}
		updates.findViewById(R.id.todoButton).performClick();
		NormsService.idle();
		assertEquals(12, list.getAdapter().getCount());
	}

	@Test
	public void tappingARowOfAFilteredTabOpensThatNormsPdf() throws Exception {
		updates.findViewById(R.id.reglaButton).performClick();
		list.performItemClick(null, 1, 1);
		NormsService.idle();
		assertTrue(NormsService.pdfText("JUREPDFTEMP").contains("Reglamento de Tr\u00e1nsito en Carreteras Federales"));
		Intent viewer = shadowOf(updates).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, viewer.getAction());
		assertEquals("application/pdf", viewer.getType());
		assertEquals(NormsService.pdf("JUREPDFTEMP").getPath(), viewer.getData().getPath());
		// Back from the viewer, Android requeries the cursors the screen manages: none may be closed.
		for (Cursor managed : shadowOf(updates).getManagedCursors()) {
			assertFalse(managed.isClosed());
		}

		list.performItemClick(null, 0, 0);
		assertEquals(NO_DOCUMENT, ShadowToast.getTextOfLatestToast());
		assertEquals(null, shadowOf(updates).getNextStartedActivity());

		updates.findViewById(R.id.imageViewRef).performClick();
		NormsService.idle();
		list.performItemClick(null, 1, 1);
		NormsService.idle();
		assertTrue(NormsService.pdfText("JUREPDFTEMP").contains("Ley Federal de Procedimiento Administrativo"));
	}

	@Test
	public void aRowTappedWhileTheTodoTabAsksAgainOpensTheRowShown() throws Exception {
		updates.dateString = "1990-01-01";
		List<Runnable> held = NormsService.hold();
		updates.findViewById(R.id.todoButton).performClick();
		held.remove(0).run();
		list.performItemClick(null, 1, 1);
		NormsService.release(held);
		assertTrue(NormsService.pdfText("JUREPDFTEMP").contains("Ley Federal de Procedimiento Administrativo"));
		assertEquals(0, list.getAdapter().getCount());
	}

	@Test
	public void twoStarsTappedAtOnceAddEachNormWithItsOwnPdfAndTextAndASecondTapRemovesBoth() throws Exception {
		String[] titles = { "Constitución Política de los Estados Unidos Mexicanos", "Ley Federal de Procedimiento Administrativo" };
		String[] texts = { "Título primero.", "Artículo 1. Las disposiciones de esta ley" };
		String[] types = { "7", "0" };
		List<Runnable> held = NormsService.hold();
		row(0).findViewById(R.id.imageView2).performClick();
		row(1).findViewById(R.id.imageView2).performClick();
		NormsService.release(held);
		for (int i = 0; i < 2; i++) {
			Cursor stored = new ContactosData(updates).getReadableDatabase()
					.rawQuery("SELECT titulo, texto, tipo FROM entity WHERE cve = ?", new String[] { "" + (i + 1) });
			assertTrue(stored.moveToFirst());
			assertEquals(titles[i], stored.getString(0));
			assertTrue(stored.getString(1).startsWith(texts[i]));
			assertEquals(types[i], stored.getString(2));
			assertTrue(NormsService.pdfText(titles[i]).contains(titles[i]));
		}
		assertEquals(R.drawable.img_favicon_list_pink, NormsService.icon(row(1), R.id.imageView2));

		row(1).findViewById(R.id.imageView2).performClick();
		assertEquals(1, NormsService.storedFavourites(updates));
		assertFalse(NormsService.pdf(titles[1]).exists());
	}

	@Test
	public void aStarTappedWithNoConnectionStoresTheNormWithoutText() {
		NormsService.offline(() -> {
			row(1).findViewById(R.id.imageView2).performClick();
			NormsService.idle();
		});
		Cursor stored = new ContactosData(updates).getReadableDatabase()
				.rawQuery("SELECT texto FROM entity WHERE cve = ?", new String[] { "2" });
		assertTrue(stored.moveToFirst());
		assertEquals("", stored.getString(0));
	}

	@Test
	public void theStarOnANormWithoutADocumentAddsNothing() {
		updates.findViewById(R.id.reglaButton).performClick();
		row(0).findViewById(R.id.imageView2).performClick();
		assertEquals(NO_DOCUMENT, ShadowToast.getTextOfLatestToast());
		assertEquals(0, NormsService.storedFavourites(updates));
	}

	@Test
	public void anEmptyAnswerGivesTheNoResultsToast() {
		updates.dateString = "1990-01-01";
		updates.findViewById(R.id.imageViewRef).performClick();
		NormsService.idle();
		assertEquals("No se encontraron resultados.", ShadowToast.getTextOfLatestToast());
		assertEquals(0, list.getAdapter().getCount());
	}

	@Test
	public void noAnswerGivesTheConnectionToast() {
		NormsService.offline(() -> {
			Robolectric.buildActivity(ActualizationActivity.class).setup();
			NormsService.idle();
		});
		assertEquals(NO_CONNECTION, ShadowToast.getTextOfLatestToast());
	}
}
