/*
 * Static wrappers over the loopj async-http client. get and post each create a new AsyncHttpClient
 * per call and deliver the response to the given handler. SyncPost uses SyncHttpClient, so it runs
 * on the calling thread. Both post variants always add an empty t_token parameter. SyncPost also
 * falls back to default T_TOKEN and Cookie headers when the caller passes none.
 */
package cn.teltaren.yzt.util;

import android.content.Context;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.ResponseHandlerInterface;
import com.loopj.android.http.SyncHttpClient;

import org.apache.http.Header;
import org.apache.http.message.BasicHeader;

public class HttpHelper {
	private Context context;

	public HttpHelper(Context context) {
		this.context = context;
	}

	private Header[] headers;

	{
		headers = new Header[1];
	}

	public static void get(Context context, String url, Header[] headers,
			final ResponseHandlerInterface responseHandler) {
		AsyncHttpClient httpclient = new AsyncHttpClient();
		httpclient.get(context, url, headers, null, responseHandler);
	}

	public static void post(String url, Context context, Header[] headers,
			RequestParams params,
			final ResponseHandlerInterface responseHandler) {
		// A null params is replaced with a new RequestParams, so the t_token put below always has
		// a target.
		if (params == null) {
			params = new RequestParams();
		}
		// This put sets t_token to an empty string, replacing any value the caller gave for that
		// key.
		params.put("t_token", "");
		AsyncHttpClient client = new AsyncHttpClient();
		client.post(context, url, headers, params, null, responseHandler);
	}

	@SuppressWarnings("deprecation")
	public static void SyncPost(String url, Context c, Header[] allHeader,
			RequestParams params,
			ResponseHandlerInterface networkSuccess) {
		if (params == null) {
			params = new RequestParams();
		}
		params.put("t_token", "");
		Header header1 = new BasicHeader("T_TOKEN", "");
		Header header2 = new BasicHeader("Cookie", "JSESSIONID=");
		// Caller headers are used exactly as given. The two defaults apply only when allHeader is
		// null.
		Header[] headers = allHeader != null ? allHeader : new Header[] { header1, header2 };
		// SyncHttpClient does the request on the current thread, so this call blocks until the
		// response handler has run.
		SyncHttpClient client = new SyncHttpClient();
		client.post(c, url, headers, params, null, networkSuccess);
	}

}
