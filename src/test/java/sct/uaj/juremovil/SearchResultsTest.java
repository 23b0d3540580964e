package sct.uaj.juremovil;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.belrarex.ContactosData;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class SearchResultsTest {

	@Before
	public void serviceUp() throws InterruptedException {
		NormsService.await();
	}

	/** Buscar on the search screen with the given buttons and keyword; returns the results screen's Intent. */
	Intent search(int typeButton, int sectorButton, String keyword) {
		SearchActivity search = Robolectric.buildActivity(SearchActivity.class).setup().get();
		search.findViewById(typeButton).performClick();
		search.findViewById(sectorButton).performClick();
		((EditText) search.findViewById(R.id.editTextPalabra)).setText(keyword);
		search.findViewById(R.id.searchButton).performClick();
		NormsService.idle();
		Intent results = shadowOf(search).getNextStartedActivity();
		assertEquals(ResultsActivity.class.getName(), results.getComponent().getClassName());
		return results;
	}

	static String keys(String json) throws Exception {
		JSONArray rows = new JSONObject(json).getJSONArray("data");
		String keys = "";
		for (int i = 0; i < rows.length(); i++) {
			keys += rows.getJSONArray(i).getString(0) + " ";
		}
		return keys.trim();
	}

	ResultsActivity results(Intent intent) {
		ResultsActivity results = Robolectric.buildActivity(ResultsActivity.class, intent).setup().get();
		NormsService.idle();
		return results;
	}

	static View row(ResultsActivity results, int position) {
		ListView list = (ListView) results.findViewById(R.id.listView1);
		return list.getAdapter().getView(position, null, list);
	}

	static int background(ResultsActivity results, int id) {
		return shadowOf(results.findViewById(id).getBackground()).getCreatedFromResId();
	}

	@Test
	public void buscarWithATypeASectorAndAnAccentedKeywordOpensTheResultsWithTheFilters() throws Exception {
		Bundle extras = search(R.id.leyButton, R.id.terrestreButton, "Camión").getExtras();
		assertEquals("4", keys(extras.getString("JsonResult")));
		assertEquals(2, extras.getInt("sector"));
		assertEquals(0, extras.getInt("tipo"));
		assertEquals("camión", extras.getString("palabra"));
		assertFalse(extras.getBoolean("todostipos"));

		assertEquals("{\"data\":\"NA\"}", search(R.id.leyButton, R.id.terrestreButton, "100%").getStringExtra("JsonResult"));
	}

	@Test
	public void todoLeavesTheTypeOutAndConstitucionDisablesTheKeyword() throws Exception {
		SearchActivity search = Robolectric.buildActivity(SearchActivity.class).setup().get();
		search.findViewById(R.id.constButton).performClick();
		assertFalse(search.findViewById(R.id.editTextPalabra).isEnabled());
		search.findViewById(R.id.todoButton).performClick();
		assertTrue(search.findViewById(R.id.editTextPalabra).isEnabled());

		Bundle extras = search(R.id.todoButton, R.id.terrestreButton, "camión").getExtras();
		assertEquals("4 5", keys(extras.getString("JsonResult")));
		assertTrue(extras.getBoolean("todostipos"));
	}

	@Test
	public void resultsListTheAnswerWithTheChosenTabPressedAndATabAsksAgainForItsType() {
		ResultsActivity results = results(search(R.id.leyButton, R.id.terrestreButton, "camión"));
		ListView list = (ListView) results.findViewById(R.id.listView1);
		assertEquals(1, list.getAdapter().getCount());
		assertEquals(R.drawable.shape_tab_button_pressed, background(results, R.id.leyButton));
		assertEquals(R.drawable.img_ley_icon, NormsService.icon(row(results, 0), R.id.img));

		results.findViewById(R.id.reglaButton).performClick();
		NormsService.idle();
		assertEquals(1, list.getAdapter().getCount());
		assertEquals("Reglamento de Tránsito en Carreteras Federales", list.getAdapter().getItem(0));
		assertEquals(R.drawable.shape_tab_button_pressed, background(results, R.id.reglaButton));
		assertEquals(R.drawable.shape_tab_button_unpressed, background(results, R.id.leyButton));

		NormsService.offline(() -> results.findViewById(R.id.leyButton).performClick());
		NormsService.idle();
		assertEquals(ActualizationActivityTest.NO_CONNECTION, ShadowToast.getTextOfLatestToast());
		assertEquals(0, list.getCount());
	}

	@Test
	public void aRowTappedWhileATabAsksAgainIsTheRowShown() {
		ResultsActivity results = results(search(R.id.todoButton, R.id.generalButton, ""));
		List<Runnable> held = NormsService.hold();
		results.findViewById(R.id.leyButton).performClick();
		held.remove(0).run();
		((ListView) results.findViewById(R.id.listView1)).performItemClick(null, 2, 2);
		assertEquals(ActualizationActivityTest.NO_DOCUMENT, ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void tappingAResultOpensItsPdfAndOneWithoutADocumentGivesTheToast() throws Exception {
		ResultsActivity results = results(search(R.id.todoButton, R.id.generalButton, ""));
		ListView list = (ListView) results.findViewById(R.id.listView1);
		list.performItemClick(null, 1, 1);
		NormsService.idle();
		assertTrue(NormsService.pdfText("JUREPDFTEMP").contains("Ley Federal de Procedimiento Administrativo"));
		Intent viewer = shadowOf(results).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, viewer.getAction());
		assertEquals(NormsService.pdf("JUREPDFTEMP").getPath(), viewer.getData().getPath());

		list.performItemClick(null, 2, 2);
		assertEquals(ActualizationActivityTest.NO_DOCUMENT, ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(results).getNextStartedActivity());
	}

	@Test
	public void starsTappedAtOnceAddFavouritesWithTheirOwnPdfAndTextAndRemoveEachRowsOwnFile() throws Exception {
		ResultsActivity results = results(search(R.id.todoButton, R.id.generalButton, ""));
		String constitution = "Constitución Política de los Estados Unidos Mexicanos";
		String law = "Ley Federal de Procedimiento Administrativo";
		List<Runnable> held = NormsService.hold();
		row(results, 0).findViewById(R.id.imageView2).performClick();
		row(results, 1).findViewById(R.id.imageView2).performClick();
		NormsService.release(held);
		Cursor stored = new ContactosData(results).getReadableDatabase()
				.rawQuery("SELECT cve, texto FROM entity ORDER BY cve", null);
		assertEquals(2, stored.getCount());
		stored.moveToFirst();
		assertTrue(stored.getString(1).startsWith("Título primero."));
		stored.moveToNext();
		assertTrue(stored.getString(1).startsWith("Artículo 1. Las disposiciones"));
		assertTrue(NormsService.pdfText(constitution).contains("Constituci\u00f3n Pol\u00edtica"));
		assertTrue(NormsService.pdfText(law).contains(law));

		row(results, 0).findViewById(R.id.imageView2).performClick();
		assertFalse(NormsService.pdf(constitution).exists());
		assertTrue(NormsService.pdf(law).exists());
		assertEquals(1, NormsService.storedFavourites(results));

		row(results, 2).findViewById(R.id.imageView2).performClick();
		assertEquals(ActualizationActivityTest.NO_DOCUMENT, ShadowToast.getTextOfLatestToast());
		assertEquals(1, NormsService.storedFavourites(results));
	}

	@Test
	public void anEmptyAnswerShowsTheNoResultsTextAndToast() {
		ResultsActivity results = results(search(R.id.leyButton, R.id.generalButton, "zzz"));
		assertEquals(View.VISIBLE, results.findViewById(R.id.textViewx).getVisibility());
		assertEquals("No se encontraron resultados.", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void noAnswerGivesTheConnectionToast() {
		Intent[] intent = new Intent[1];
		NormsService.offline(() -> intent[0] = search(R.id.leyButton, R.id.generalButton, ""));
		assertNull(intent[0].getStringExtra("JsonResult"));
		results(intent[0]);
		assertEquals(ActualizationActivityTest.NO_CONNECTION, ShadowToast.getTextOfLatestToast());
	}
}
