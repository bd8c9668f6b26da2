package unnamed;

import bcs.mad.DestroyListener;
import bcs.mad.InAppWidget;
import bcs.mad.Mad;
import bcs.mad.MadCanvas;
import bcs.mad.MadListener;

import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Vector;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Graphics;
import javax.microedition.midlet.MIDlet;
import javax.microedition.midlet.MIDletStateChangeException;

/*
 *  This is the master class for the ad serving system.
 *  It handles initialisation, shared state and shutdown.
 * 
 */
public final class AdSystem implements AdCallback {
	/*
	 * Various initialisation state variables.
	 */
	public static boolean initialized = false;
	public static int flags = 0;
	public static boolean loaded = false; 
	
	public static SyncScheduler stats = new SyncScheduler();
	public static HttpClient connection;
	private static StreamConsumer adQueue =  new StreamConsumer();
	public static DestroyListener destroyListener;
	public static MadListener madListener;
	
	private static String loaderPath = "loader.ashx";
	private static String host = "ads.adverto.example";

	
	private static MIDlet midlet = null;
	private static String appId = null;
	private static String uid = null;
	
	private static int bannerWidth, bannerHeight; // Dimensions of a banner ad 
	private static int formWidth = 0, formHeight = 0; // Dimensions of the form area
	public static AdCache cache;
	public static Object lock = new Object();
	
	public static boolean networkActive = false;
	
	public static void writeString(final DataOutputStream stream, final String value) throws IOException {
		// writeUTF cannot take null, so a null value is written as an empty string and reads back
		// as "" rather than null.
		stream.writeUTF(null == value ? "" : value);
	}
	
    /**
     * Replaces every non-overlapping match, scanning left to right. For example, "a.b.c" with "."
     * replaced by "--" gives "a--b--c".
     */
    public static String replaceAll(final String source, final String pattern, final String replacement) {
        StringBuffer sb = new StringBuffer();
        int i = 0, j, l = pattern.length();
        while ((j = source.indexOf(pattern, i)) != -1) {
            sb.append(source.substring(i, j)).append(replacement);
            i = j + l;
        }
        sb.append(source.substring(i, source.length()));
        return sb.toString();
    }
	
	/**
	 * Returns false only when the rectangle lies wholly outside the clip. The checks are strict,
	 * so a rectangle whose edge just touches the clip counts as inside. For example, clip x 0..100
	 * and a rectangle at x=100 is kept.
	 */
	public static boolean isInClip(final Graphics graphics, int x, int y, int width, int height) {
		if (graphics.getClipX() > x + width) {
			return false;
		}
		
		if (graphics.getClipX() + graphics.getClipWidth() < x) {
			return false;
		}
		
		if (graphics.getClipY() > y + height) {
			return false;
		}
		
		if (graphics.getClipY() + graphics.getClipHeight() < y) {
			return false;
		}
		
		return true;
	}
	
	public static boolean isInitialized() {
		return initialized;
	}

	public static boolean isFullScreen() {
		return (flags & Mad.kFlagShowFullScreen) != 0;
	}

	/**
	 * A colour screen can show the image ads.
	 */
	public static boolean hasImageSupport() {
		return Display.getDisplay(getMidlet()).isColor();
	}

	/**
	 * Drops the ads still waiting for their images.
	 */
	public static void clearPending() {
		adQueue.items.removeAllElements();
	}

	public static StreamConsumer getAdQueue() {
		return adQueue;
	}

	/**
	 * @return the enabled
	 */
	public static boolean isEnabled() {
		return true;
	}

	/**
	 * @return the loaderUrl
	 */
	public static String getLoaderUrl() {
		return getBaseUrl() +"/"+ loaderPath;
	}
	
	private static String getBaseUrl() {
		return "http://"+ host;
	}

	/**
	 * @return the midlet
	 */
	public static MIDlet getMidlet() {
		return midlet;
	}

	/**
	 * @param midlet the midlet to set
	 */
	private static void setMidlet(MIDlet midlet) {
		AdSystem.midlet = midlet;
	}

	/**
	 * @return the appId
	 */
	public static String getAppId() {
		return appId;
	}

	/**
	 * @param appId the appId to set
	 */
	private static void setAppId(String appId) {
		AdSystem.appId = appId;
	}
	
	/**
	 * @return the uid
	 */
	public static String getUid() {
		// Needs cache to be set, which holds from initialize until release. While no "uid" setting
		// exists, the field stays null and the settings are read again on each call.
		if (null == uid) {
			uid = cache.getSetting("uid"); // Fetch it once.
		}
		return uid;
	}

	/**
	 * @param uid the uid to set
	 */
	public static void setUid(String uid) {
		// A null uid removes the setting. The change reaches the record store only on the next
		// cache save.
		cache.putSetting("uid", uid);
		AdSystem.uid = uid;
	}

	/**
	 * @return the bannerWidth
	 */
	public static int getBannerWidth() {
		return bannerWidth;
	}

	/**
	 * @param bannerWidth the bannerWidth to set
	 */
	private static void setBannerWidth(int bannerWidth) {
		AdSystem.bannerWidth = bannerWidth;
	}

	/**
	 * @return the bannerHeight
	 */
	public static int getBannerHeight() {
		return bannerHeight;
	}

	/**
	 * @param bannerHeight the bannerHeight to set
	 */
	private static void setBannerHeight(int bannerHeight) {
		AdSystem.bannerHeight = bannerHeight;
	}
	
	/**
	 * @return the formWidth
	 */
	public static int getFormWidth() {
		return formWidth;
	}

	/**
	 * @param formWidth the formWidth to set
	 */
	private static void setFormWidth(int formWidth) {
		AdSystem.formWidth = formWidth;
	}

	/**
	 * @return the formHeight
	 */
	public static int getFormHeight() {
		return formHeight;
	}

	/**
	 * @param formHeight the formHeight to set
	 */
	private static void setFormHeight(int formHeight) {
		AdSystem.formHeight = formHeight;
	}
	
	public static void showDisplayable(Displayable displayable) {
		Display.getDisplay(getMidlet()).setCurrent(displayable);
	}

	public static Displayable getCurrentDisplayable() {
		return Display.getDisplay(getMidlet()).getCurrent();
	}
	
	public static void markNetworkActive() {
		networkActive = true;
	}
	
	public static void markNetworkIdle() {
		networkActive = false;
		// The listener is told on every call, even when the network was already idle.
		if (null != madListener) {
			madListener.finishedNetwork();
		}
	}
	
	/*
	 * Initialises the ad system and waits for the initial post.
	 * Returns false if the wait is interrupted.
	 */
	public static boolean initialize(MIDlet midlet_,
			String appId_,
			DestroyListener listener,
			MadListener madListener_,
			int flags_) {
		// A repeated call returns at once and ignores its new arguments.
		if (initialized) {
			return true;
		}
		
		// The raw flags are stored before defaulting, so AdSystem.flags stays 0 when the caller
		// passes 0. The defaulted value is used only for the post and the statistics timeout below.
		flags = flags_;
		connection = new HttpClient();
		
		// Zero means show both banners and full-screen ads.
		flags_ = 0 != flags_ ? flags_ : Mad.kFlagShowBanners + Mad.kFlagShowFullScreen;
		
		stats.reset();
		destroyListener = listener;
		madListener = madListener_;
		loaded = false;
		
		setMidlet(midlet_);
		setAppId(appId_);
		// The JAD attribute Mad-Host, where given, names the ad server's host and port.
		String madHost = midlet_.getAppProperty("Mad-Host");
		if (null != madHost) {
			host = madHost;
		}
		
		cache = new AdCache();
		
		// For example, a 240-pixel-wide canvas gives a 226-pixel banner width.
		Displayable canvas = new MadCanvas(true); // Just used to get screen size.
		setBannerHeight(InAppWidget.GetHeight());
		setBannerWidth(canvas.getWidth() - 14);
		
		Form form = new Form("X"); // Just to get dialog size.
		setFormHeight(form.getHeight());
		setFormWidth(form.getWidth());
		
		// The system is marked initialized before the post, so with a null app id it still counts
		// as initialized.
		initialized = true;
		
		connection = new HttpClient();

		// With no app id nothing is posted, finished is never called and loaded stays false.
		if (null == appId_) {
			return true;
		}
		
		if ((flags_ & Mad.kFlagShowBanners) == 0) {
			stats.setTimeoutSeconds(1);
		}

		// wait() needs connection's monitor. This returns only on a notify on connection or an
		// interrupt.
		synchronized (connection) {
			connection.postLoad(flags_, new AdSystem());
			try {
				connection.wait(); // Wait for the response to the post
			} catch (InterruptedException e) {
				return false;
			} 
		}
		
		return true;
	}
	
	/**
	 * Response to the initial post. Only success sets loaded, which later lets release flush the
	 * statistics.
	 */
	public final void finished(boolean success) {
		if (!success) {
			ExitHandler.showNetworkError();
		} else {
			loaded = true;
			stats.restartTimer();
			if (null != madListener) {
				madListener.finishedLoad(getUid());
			}
		}
	}

	/*
	 * Shuts down the framework and the app.
	 */
	public static void destroy() {
		synchronized (lock) {
			initialized = false;
			// With a destroy listener, release and notifyDestroyed are left to it, and its state
			// change exception is ignored.
			if (null != destroyListener) {
				try {
					destroyListener.destroyApp(true);
				} catch (MIDletStateChangeException e) {
				}
			} else {
				// Release comes first so the cache is saved and closed before the MIDlet is
				// destroyed.
				release();
				getMidlet().notifyDestroyed();
			}
		}
	}

	public static void release() {
		synchronized(lock) {
			if (loaded) {
				stats.flushOnce();
			}
			initialized = false;
			
			// close saves the index first. Setting cache to null makes a second release skip this
			// step.
			if (null != cache) {
				cache.close();
				cache = null;
			}
		}
	}
}

/*
 * Queue of ads whose resources are fetched one at a time before they are put into the cache.
 */
final class StreamConsumer implements AdCallback {
	/**
	 * The head is the ad being fetched now, and only the head is ever fetched.
	 */
	public Vector items = new Vector();

	public final synchronized void consume(final InputStream stream, final long length) {
		// Needs a non-empty queue. The response body goes to the head ad.
		head().loadImage(stream, length);
	}

	public final synchronized void finished(boolean success) {
		// Throws if finished arrives with an empty queue.
		head();
		if (success) {
			// After release the queue is dropped and no further fetch starts.
			if (AdSystem.cache == null) {
				items.removeAllElements();
				return;
			}
			AdSystem.cache.addAd(head());
		}
		// A failed ad is dropped without caching and the next one is still fetched.
		items.removeElementAt(0);
		fetchNext();
	}

	private AdUnit head() {
		return (AdUnit) items.elementAt(0);
	}

	private synchronized void fetchNext() {
		// After release, also when the last fetch failed, the queue is dropped and nothing is saved.
		if (AdSystem.cache == null) {
			items.removeAllElements();
			return;
		}
		if (items.isEmpty()) {
			// The cache index is saved once, after the whole queue is drained.
			AdSystem.cache.save();
			return;
		}
		AdSystem.connection.fetchAsync(head().imageSrc, this, this);
	}

	/*
	 * Returns true if the fetch was started right away, false if it was queued behind others.
	 */
	public final synchronized boolean enqueue(final AdUnit ad) {
		items.addElement(ad);
		// Only the first queued ad starts a fetch. Later ones are chained from finished.
		if (items.size() > 1) {
			return false;
		}
		fetchNext();
		return true;
	}
}
