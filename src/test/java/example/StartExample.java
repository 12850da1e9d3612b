package example;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.os.Process;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.brivenor.courier.common.MyApplication;
import com.brivenor.courier.ui.activity.BootActivity;

import java.lang.reflect.Method;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowProcess;

import javax.net.ssl.HttpsURLConnection;

import standin.StandInServer;

/**
 * The README's start: the stand-in server, the manifest's application (MyApplication, whose onCreate runs the
 * signature check first) and then its launcher under Robolectric, printing what the screen shows. Robolectric's own
 * application is a plain one so that the example can report how MyApplication's start ends.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class StartExample {
	@Test
	public void start() throws Exception {
		StandInServer server = new StandInServer(0);
		server.start();
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", String.valueOf(server.getPort()));
		System.setProperty("https.proxyHost", "127.0.0.1");
		System.setProperty("https.proxyPort", String.valueOf(server.getTlsProxyPort()));
		HttpsURLConnection.setDefaultSSLSocketFactory(StandInServer.TLS.getSocketFactory());
		try {
			MyApplication app = new MyApplication();
			Method attach = Application.class.getDeclaredMethod("attach", Context.class);
			attach.setAccessible(true);
			attach.invoke(app, RuntimeEnvironment.getApplication().getBaseContext());
			try {
				app.onCreate();
			} catch (RuntimeException e) {
				System.out.println("The start stops in MyApplication.onCreate: the signature check (AppUtils.checkSignature)"
						+ " finds no signature of the app's key on this build (" + e + "), so the app does not start here.");
				return;
			}
			if (ShadowProcess.wasKilled(Process.myPid())) {
				System.out.println("The signature check ended the process: this build is not signed with the app's key.");
				return;
			}
			Activity boot = Robolectric.buildActivity(BootActivity.class).setup().get();
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
			Intent next = shadowOf(boot).getNextStartedActivity();
			Activity main = Robolectric.buildActivity(Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class),
					next).setup().get();
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
			System.out.println(main.getClass().getSimpleName() + " shows:");
			print(main.getWindow().getDecorView());
		} finally {
			server.stop();
		}
	}

	private static void print(View view) {
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			System.out.println("  " + ((TextView) view).getText());
		} else if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				print(((ViewGroup) view).getChildAt(i));
			}
		}
	}
}
