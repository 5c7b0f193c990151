/*
 * Performs one HTTP request per startRequestNetwork call on a background thread and reports the
 * outcome to a RequestListener on the activity's UI thread. Every call queues onto the same static
 * single-thread executor, so requests run one at a time in the order they were started. The task
 * reads the whole body as UTF-8 and flattens the headers. It then posts onResponse, or
 * onErrorResponse if any step throws.
 */
package gold.akamako.globy.digital;

import android.app.Activity;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class RequestNetwork {
	
	// One worker for the whole app: requests are answered in the order they were started
	private static final ExecutorService EXECUTOR = Executors.newSingleThreadExecutor();
	
	private final Activity activity;
	
	public interface RequestListener {
		void onResponse(String tag, String response, HashMap<String, Object> responseHeaders);
		void onErrorResponse(String tag, String message);
	}
	
	public RequestNetwork(Activity activity) {
		this.activity = activity;
	}
	
	public void startRequestNetwork(final String method, final String url, final String tag, final RequestListener listener) {
		EXECUTOR.execute(new Runnable() {
			@Override
			public void run() {
				HttpURLConnection connection = null;
				try {
					connection = (HttpURLConnection) new URL(url).openConnection();
					connection.setRequestMethod(method);
					connection.setConnectTimeout(15000);
					connection.setReadTimeout(15000);
					final int code = connection.getResponseCode();
					// Status codes of 400 and up still count as responses: their error body is
					// read and passed to onResponse. Only exceptions, such as a bad URL, a 15 s
					// timeout or an I/O error, reach onErrorResponse.
					InputStream in = code >= 400 ? connection.getErrorStream() : connection.getInputStream();
					ByteArrayOutputStream body = new ByteArrayOutputStream();
					if (in != null) {
						byte[] buffer = new byte[8192];
						for (int n; (n = in.read(buffer)) != -1; ) {
							body.write(buffer, 0, n);
						}
						in.close();
					}
					final String response = body.toString("UTF-8");
					final HashMap<String, Object> headers = new HashMap<>();
					for (Map.Entry<String, List<String>> header : connection.getHeaderFields().entrySet()) {
						// The status line comes under a null key and is skipped. Repeated headers
						// are joined, e.g. values a and b become "a, b".
						if (header.getKey() != null) {
							headers.put(header.getKey(), String.join(", ", header.getValue()));
						}
					}
					activity.runOnUiThread(new Runnable() {
						@Override
						public void run() {
							listener.onResponse(tag, response, headers);
						}
					});
				}
				catch (final Exception e) {
					activity.runOnUiThread(new Runnable() {
						@Override
						public void run() {
							listener.onErrorResponse(tag, e.getMessage());
						}
					});
				}
				finally {
					if (connection != null) {
						connection.disconnect();
					}
				}
			}
		});
	}
}
