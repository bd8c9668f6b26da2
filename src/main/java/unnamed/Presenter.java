package unnamed;

import bcs.mad.ScreenClickThrough;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Item;
import javax.microedition.lcdui.Spacer;
import javax.microedition.lcdui.StringItem;

public final class Presenter extends Form implements CommandListener, AdCallback {
	private AdCallback callback;
	public boolean adShown = false;
	private static final Command continueCommand = new Command("Continue", Command.OK, 1);
	private int dotCount = 12;
	private boolean finalScreen;
	
	public Presenter(AdCallback callback_, boolean finalScreen_) {
		super("");
		finalScreen = finalScreen_;
		setCommandListener(this);
		this.callback = callback_;
	}
	
	public final void commandAction(Command cmd, Displayable displayable) {
		// An ad with actions opens the click-through screen. Otherwise completion is reported
		// under AdSystem.lock, the same lock Worker callbacks and release hold.
		if (currentAd.getActions().hasMoreElements()) {
			int mode = finalScreen ? 2 : 1;	
			new ScreenClickThrough(currentAd, this.callback, mode).populate();
		} else {
			synchronized (AdSystem.lock) {
				callback.finished(true);
			}
		}
	}
	
	public final void finished(boolean success) {
		callback.finished(success);
	}

	private AdUnit currentAd;
	public final synchronized void updateContent() {
		if (null == currentAd) {
			if (null != AdSystem.cache) {
				deleteAll();
				// Type 1 ads are preferred, and type 0 is the fallback.
				if (null != (currentAd = AdSystem.cache.nextAd(1))) {
					showAd();
				} else if (null != (currentAd = AdSystem.cache.nextAd(0))) {
					showAd();
				} else {
					// With nothing cached and the network idle, failure is reported while the form
					// is on screen (not behind the network-error alert), yet the placeholder is
					// still drawn. After a failed initial post the alert is put back instead, as
					// this form may have come up after it, or before setCurrent showed it.
					if (!AdSystem.networkActive && isShown()) {
						if (AdSystem.loaded) {
							this.finished(false);
						} else {
							ExitHandler.showNetworkError();
						}
					}
					// "Initializing" is 12 characters long, so dotCount from 12 to 19 shows zero
					// to seven dots. At 20 it goes back to 12.
					StringItem item = new StringItem("", "Initializing.......".substring(0, dotCount));
					item.setLayout(Item.LAYOUT_2 | Item.LAYOUT_LEFT | Item.LAYOUT_VCENTER);
					this.append(new Spacer(getWidth(), getHeight() / 2 - 8));
					this.append(item);
					if (++dotCount > "Initializing.......".length()) {
						dotCount = 12;
					}
				}
			}
		}
	}
	
	private void showAd() {
		boolean useForm = true;
		if (currentAd.image != null) {
			// An image at least as tall as the form is added with useForm set to false.
			if (currentAd.image.getHeight() >= AdSystem.getFormHeight()) {
				useForm = false;
			}
		}
		currentAd.appendTo(this, useForm);
		this.setTitle("Adverto Ad");
		
		// Mark the shown ad as valid in the statistics
		AdSystem.stats.markValid(currentAd);
		adShown = true;
	}
	
	public final void show() {
		if (null == currentAd) {
			this.updateContent();
			this.setTitle("Adverto");
		} else {
			showAd();
		}

		AdSystem.showDisplayable(this);
		
		// Now we need a thread to update the content. 
		new AdDisplayThread(this, continueCommand, this);
	}
}
