package cn.teltaren.yzt;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;

import cn.teltaren.yzt.user.ChildBean;
import cn.teltaren.yzt.user.UserBean;

/** Logging in against the stand-in server: the parsed user and its children, or a refusal. */
public class LoginServiceTest extends AppTest {

	@Test
	public void rightPasswordGivesTheUserAndChildren() {
		UserBean user = LoginService.login("13800000002", "123456", app).getmUserBean();
		assertEquals("1", user.getMessage());
		assertEquals("2", user.getUserid());
		assertEquals("李家长", user.getUsername());
		assertEquals("1", user.getMembertype());
		assertEquals("123456", user.getPassword());
		assertEquals(2, user.getChildList().size());
		ChildBean first = user.getChildList().get(0);
		assertEquals("201", first.getChildid());
		assertEquals("李大同", first.getChildname());
		assertEquals("202", user.getChildList().get(1).getChildid());
	}

	@Test
	public void wrongPasswordIsRefused() {
		UserBean user = LoginService.login("13800000002", "654321", app).getmUserBean();
		assertEquals("0", user.getMessage());
		assertNull(user.getUserid());
		assertNull(user.getChildList());
	}
}
