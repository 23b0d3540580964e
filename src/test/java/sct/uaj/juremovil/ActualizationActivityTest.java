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

		list.performItemClick(null, 0, 0);
		assertEquals(NO_DOCUMENT, ShadowToast.getTextOfLatestToast());
		assertEquals(null, shadowOf(updates).getNextStartedActivity());
	}

	@Test
	public void theStarAddsTheNormWithItsPdfAndTextAndASecondTapRemovesBoth() throws Exception {
		String title = "Ley Federal de Procedimiento Administrativo";
		row(1).findViewById(R.id.imageView2).performClick();
		NormsService.idle();
		Cursor stored = new ContactosData(updates).getReadableDatabase()
				.rawQuery("SELECT titulo, texto, tipo FROM entity WHERE cve = ?", new String[] { "2" });
		assertTrue(stored.moveToFirst());
		assertEquals(title, stored.getString(0));
		assertTrue(stored.getString(1).startsWith("Artículo 1. Las disposiciones de esta ley"));
		assertEquals("0", stored.getString(2));
		assertTrue(NormsService.pdfText(title).contains(title));
		assertEquals(R.drawable.img_favicon_list_pink, NormsService.icon(row(1), R.id.imageView2));

		row(1).findViewById(R.id.imageView2).performClick();
		assertEquals(0, NormsService.storedFavourites(updates));
		assertFalse(NormsService.pdf(title).exists());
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
