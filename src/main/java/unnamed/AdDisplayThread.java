package unnamed;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Displayable;

public final class AdDisplayThread extends Thread {
	private Presenter form;
	private Command command;
	private AdCallback callback;

	public AdDisplayThread(Presenter s, Command cmd, AdCallback callback_) {
		form = s;
		command = cmd;
		callback = callback_;
		start();
	}
	
	public final void run() {
		// Refresh the form until it is shown with an ad
		// or the ad system shuts down.
		try {
			// Polls every 250 ms until the form is on screen showing an ad. It stops early if the
			// system shuts down.
			while (!form.isShown() || !form.adShown) {
				if (!AdSystem.isInitialized()) {
					break;
				}
				Thread.sleep(250);
				form.updateContent();
			}
			// The ad stays up at least 4 seconds before Continue is offered.
			Thread.sleep(4000);
		} catch (InterruptedException ex) {
			callback.finished(false);
			return;
		}

		if (!AdSystem.isInitialized()) {
			callback.finished(false);
			return;
		}

		// Now add the continue command to allow the user to close the ad.
		AdSystem.showDisplayable(null);
		form.addCommand(command);
		AdSystem.showDisplayable(form);
	}
}
