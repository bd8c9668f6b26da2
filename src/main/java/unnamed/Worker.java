/*
 * Runs one network request on a low-priority thread, either posting a BaseRequest through the
 * HttpClient or fetching a URL into a StreamConsumer. The constructor registers the request with
 * beginRequest, and the result goes to the callback under AdSystem.lock.
 */
package unnamed;

public final class Worker extends Thread {
	private int mode; // 0 = post request, 1 = fetch

	private BaseRequest request;
	private AdCallback callback;
	private String url;
	private StreamConsumer queue;
	private int delayMillis;
	
	private HttpClient connection;
	
	public Worker(HttpClient connection, BaseRequest request_, AdCallback callback_, int delayMillis_) {
		request = request_;
		callback = callback_;
		mode = 0;
		delayMillis = delayMillis_;
		this.connection = connection;
		this.connection.beginRequest();
		setPriority(Thread.MIN_PRIORITY);
	}
	
	public Worker(HttpClient connection, String url_, StreamConsumer queue_, AdCallback callback_, int delayMillis_) {
		url = url_;
		callback = callback_;
		mode = 1;
		queue = queue_;
		delayMillis = delayMillis_;
		this.connection = connection;
		this.connection.beginRequest();
		setPriority(Thread.MIN_PRIORITY);
	}
	
	/**
	 * If the thread cannot start, the request is ended and the callback hears of failure at once.
	 */
	public final void start() {
		try {
			AdSystem.markNetworkActive();
			super.start();
		} catch (final Exception ex) {
			AdSystem.markNetworkIdle();
			connection.endRequest();
			if (null != callback) {
				callback.finished(false);
			}
		}
	}

	public final void run() {
		boolean result = true;
		
		try {
			// Optional delay
			if (delayMillis > 0) {
				Thread.sleep(delayMillis);
			}
			
			if (mode == 0) {
				result = connection.postData(request);
			} else {
				result = HttpClient.fetch(url, queue);
			}
		} catch (final SecurityException ex) {
			result = false;
		} catch (final Exception ex) {
			result = false;
		} finally {
			// This runs before the callback, so activeCount below no longer counts this request.
			connection.endRequest();
		}
		
		// Holding AdSystem.lock keeps callbacks from interleaving with release and destroy.
		synchronized(AdSystem.lock) {
			if (null != callback) {
				callback.finished(result);
			}
			if (connection.activeCount == 0 && AdSystem.getAdQueue().items.isEmpty()) {
				AdSystem.markNetworkIdle();
			}
		}
	}
}
