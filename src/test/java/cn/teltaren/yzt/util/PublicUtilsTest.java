package cn.teltaren.yzt.util;

import static org.junit.Assert.assertEquals;

import java.net.ServerSocket;
import java.util.HashMap;
import java.util.Map;

import org.junit.Test;

import cn.teltaren.yzt.AppTest;

/** A request to a server that is down answers message="500", which the callers test for. */
public class PublicUtilsTest extends AppTest {

	@Test
	public void serverDownGives500() throws Exception {
		ServerSocket socket = new ServerSocket(0);
		int port = socket.getLocalPort();
		socket.close();
		Map<String, String> params = new HashMap<String, String>();
		params.put("action", "checkupdate");
		String reply = PublicUtils.getHttpResponse("http://127.0.0.1:" + port + "/dealmobile.do", 3, params,
				false, null);
		ResultSaxHandler handler = (ResultSaxHandler) PublicUtils.getHandler(new ResultSaxHandler(), reply);
		assertEquals("500", handler.getMessage());
	}
}
