package com.galdeto.xuesheng;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;

import school.Host;
import school.SchoolServer;
import tech.fentalix.student.R;

/** Each test gets a fresh school server from the seed, and the app's HTTP goes to it. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
	protected SchoolServer server;
	private HttpServer other;

	@Before
	public void startServer() {
		server = Host.startServer();
	}

	@After
	public void stopServer() {
		server.stop();
		if (other != null) other.stop(0);
	}

	/** From now on the app's HTTP goes to a server that answers every request with this body. */
	protected void answerAll(String body) throws IOException {
		other = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		other.createContext("/", ex -> {
			byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
			ex.sendResponseHeaders(200, bytes.length == 0 ? -1 : bytes.length);
			ex.getResponseBody().write(bytes);
			ex.close();
		});
		other.start();
		System.setProperty("http.proxyPort", String.valueOf(other.getAddress().getPort()));
	}

	/** Signs in on the login screen as a parent does and returns the main menu. */
	protected MainActivity signIn(String username, String password) {
		Activity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		((TextView) login.findViewById(R.id.etUserName)).setText(username);
		((TextView) login.findViewById(R.id.etPassword)).setText(password);
		login.findViewById(R.id.btnLogin).performClick();
		Host.nextScreen();
		Activity main = Host.nextScreen();
		assertEquals(MainActivity.class, main.getClass());
		final GridView grid = (GridView) main.findViewById(R.id.mGridview);
		Host.await(() -> grid.getAdapter() != null);
		return (MainActivity) main;
	}

	protected MainActivity signIn() {
		return signIn("13800000001", "123456");
	}

	/** Taps the main menu's function with this funid and returns the screen it opens. */
	protected Activity open(MainActivity main, int funid) {
		GridView grid = (GridView) main.findViewById(R.id.mGridview);
		for (int i = 0; i < grid.getAdapter().getCount(); i++) {
			View item = grid.getAdapter().getView(i, null, grid);
			View icon = item.findViewById(R.id.ivIcon);
			if (icon.getTag().equals(funid)) {
				icon.performClick();
				return Host.nextScreen();
			}
		}
		throw new AssertionError("function " + funid + " not shown");
	}

	/** Waits until the screen's views show this text. */
	protected static void awaitText(Activity screen, String text) {
		Host.await(() -> Host.texts(screen.getWindow().getDecorView()).contains(text));
	}

	protected static void type(Activity screen, int id, String text) {
		((TextView) screen.findViewById(id)).setText(text);
	}

	protected static void awaitToast(String text) {
		Host.await(() -> text.equals(ShadowToast.getTextOfLatestToast()));
	}

	protected static void tap(Activity screen, int id) {
		screen.findViewById(id).performClick();
	}

	protected static String latestStarted() {
		return shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity().getComponent().getClassName();
	}
}
