/*
 * startListServer must run before startMain. Its first call starts ListServer and makes its
 * SSLContext the default for HttpsURLConnection, so the certificate made at that start is
 * accepted. Every call then points the https proxy properties at the server again. startMain gives
 * each run a fresh library and returns only after the start's background threads have finished.
 */
package ui.flinggallery;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.webkit.WebView;

import com.rensara.smartsystem.MbappSL;
import com.rensara.smartsystem.MbappSS;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import javax.net.ssl.HttpsURLConnection;

import listserver.ListServer;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowWebView;
import org.robolectric.util.ReflectionHelpers;

/**
 * Runs the app under Robolectric, its host here, with the list-server stand-in behind the JVM's
 * proxy setting: used by the start and the tests.
 */
public class AppHost {
	/**
	 * Stays 0 until the server has started; after that, the same server is reused.
	 */
	private static int proxyPort;

	public static void startListServer() throws Exception {
		if (proxyPort == 0) {
			proxyPort = ListServer.start();
			HttpsURLConnection.setDefaultSSLSocketFactory(ListServer.tls.getSocketFactory());
		}
		System.setProperty("https.proxyHost", "127.0.0.1");
		System.setProperty("https.proxyPort", String.valueOf(proxyPort));
	}

	/** Starts the app as a new process would (no library state but the saved preferences) and waits until its lists have loaded. */
	public static ActivityController<MainActivity> startMain() throws InterruptedException {
		// Clears the static fields named mbappSS and mbappSL, so no earlier instance survives.
		// These names must match the fields in those classes.
		ReflectionHelpers.setStaticField(MbappSS.class, "mbappSS", null);
		ReflectionHelpers.setStaticField(MbappSL.class, "mbappSL", null);
		Set<Thread> before = Thread.getAllStackTraces().keySet();
		ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
		// Joins every non-daemon thread that the setup started, for up to 30 s each. ListServer's
		// accept loop is a daemon thread, and the tunnel threads it spawns inherit its daemon
		// flag, so none of them is waited for.
		for (Thread thread : Thread.getAllStackTraces().keySet()) {
			if (!before.contains(thread) && !thread.isDaemon()) {
				thread.join(30000);
			}
		}
		// Runs what those threads posted to the main looper before the caller looks at the UI.
		shadowOf(Looper.getMainLooper()).idle();
		return controller;
	}

	/** Records every URL that a WebView loads, such as the library's show and click reports. */
	@Implements(WebView.class)
	public static class RecordingWebView extends ShadowWebView {
		public static final List<String> loaded = new ArrayList<String>();

		@Implementation
		@Override
		protected void loadUrl(String url) {
			// loaded is a shared static list that is never cleared here. The super call keeps
			// ShadowWebView's own record of the last URL.
			loaded.add(url);
			super.loadUrl(url);
		}
	}
}
