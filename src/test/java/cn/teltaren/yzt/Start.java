package cn.teltaren.yzt;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;

import org.junit.Test;
import org.robolectric.Robolectric;

/**
 * README's start command (mvn -q test -Dtest=Start): the launcher activity under Robolectric
 * against the stand-in server, printing each screen it reaches. With -Dlogin=... -Dpassword=...
 * it goes on through the guide and logs in.
 */
public class Start extends AppTest {

	@Test
	public void start() {
		Activity screen = Robolectric.buildActivity(MainActivity.class).setup().get();
		screen = show(screen);
		String login = System.getProperty("login");
		if (login != null) {
			if (screen instanceof GuideActivity) {
				click(screen.findViewById(R.id.btn_start));
				screen = show(screen);
			}
			((EditText) screen.findViewById(R.id.txt_loginname)).setText(login);
			((EditText) screen.findViewById(R.id.txt_loginpwd)).setText(System.getProperty("password", ""));
			click(screen.findViewById(R.id.but_login));
			show(screen);
		}
	}

	/** Brings up the next screen that the app starts and prints it. */
	private Activity show(Activity from) {
		Intent intent = nextIntent();
		Activity next;
		try {
			next = Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName())
					.asSubclass(Activity.class), intent).setup().get();
		} catch (ClassNotFoundException e) {
			throw new IllegalStateException(e);
		}
		settle(1000);
		System.out.println("screen: " + next.getClass().getName());
		System.out.println("texts:  " + texts(next.getWindow().getDecorView()));
		return next;
	}
}
