package sct.uaj.juremovil;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;

import com.belrarex.ContactosData;

import java.io.File;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.ProxySelector;
import java.net.Socket;
import java.net.SocketAddress;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.robolectric.shadows.ShadowPausedAsyncTask;

/** What the tests share: the norms service stand-in that mvn test starts, and the app's tasks run in step. */
final class NormsService {

	/** Waits for the stand-in's port, then makes the app's AsyncTasks run on the test's thread. */
	static void await() throws InterruptedException {
		for (int tries = 0; ; tries++) {
			try (Socket socket = new Socket("127.0.0.1", 80)) {
				break;
			} catch (IOException notYet) {
				if (tries == 300) {
					throw new AssertionError("The norms service stand-in is not up on port 80", notYet);
				}
				Thread.sleep(100);
			}
		}
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
	}

	/** Runs the app with no connection at all: every socket goes to a proxy that isn't there. */
	static void offline(Runnable run) {
		ProxySelector online = ProxySelector.getDefault();
		ProxySelector.setDefault(new ProxySelector() {
			public List<Proxy> select(URI uri) {
				return List.of(new Proxy(Proxy.Type.SOCKS, new InetSocketAddress("127.0.0.1", 9)));
			}

			public void connectFailed(URI uri, SocketAddress address, IOException e) {
			}
		});
		try {
			run.run();
		} finally {
			ProxySelector.setDefault(online);
		}
	}

	/** Holds the background work of the app's AsyncTasks, as a slow connection would, until release. */
	static List<Runnable> hold() {
		List<Runnable> held = new ArrayList<>();
		ShadowPausedAsyncTask.overrideExecutor(held::add);
		return held;
	}

	/** Runs the held background work in order, then what it hands back to the main thread. */
	static void release(List<Runnable> held) {
		while (!held.isEmpty()) {
			held.remove(0).run();
		}
		idle();
	}

	static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	static File pdf(String name) {
		return new File(Environment.getExternalStorageDirectory(), "testthreepdf/" + name);
	}

	/** The text a downloaded PDF shows, or "" when there is no file. */
	static String pdfText(String name) throws IOException {
		File file = pdf(name);
		return file.exists() ? new String(Files.readAllBytes(file.toPath()), StandardCharsets.ISO_8859_1) : "";
	}

	/** How many favourites the app's database holds. */
	static int storedFavourites(Context context) {
		return new ContactosData(context).getReadableDatabase().rawQuery("SELECT * FROM entity", null).getCount();
	}

	static int icon(View row, int id) {
		return shadowOf(((ImageView) row.findViewById(id)).getDrawable()).getCreatedFromResId();
	}
}
