package cn.teltaren.yzt;

import android.app.Activity;

import org.junit.Test;

/**
 * README's start command (mvn -q test -Dtest=Start): the launcher activity under Robolectric
 * against the stand-in server; prints the screen it reaches. With -Dlogin=MOBILE it goes on
 * through the guide, logs in (password 123456) and prints where that leads.
 */
public class Start extends AppTest {

	@Test
	public void start() {
		String login = System.getProperty("login");
		Activity screen = login == null ? startApp() : loginAs(login);
		settle(1000);
		System.out.println("screen: " + screen.getClass().getName());
		System.out.println("texts:  " + texts(screen.getWindow().getDecorView()));
	}
}
