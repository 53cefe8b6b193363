package unnamed;

import com.pelbelor.camplus.CamPlus;
import com.pelbelor.pia.EventNode;
import com.pelbelor.pia.EventTask;
import com.pelbelor.pia.KeyChangeEvent;
import com.pelbelor.pia.Scheduler;

public final class MainMenuScreen extends EventNode implements PairListener, StateListener, VisibilityListener {

	private SelectMenu list;
	private MenuItem[] languageButtons;

	public final void handleEvent(EventNode sender, Object data) {
		super.handleEvent(sender, data);

		// Set up the scene when presented.
		list = new SelectMenu(SoftkeyScreen.getSoftkeyDialogScreen().contentPanel);
		// There is one button per language. The array index is the language id used by setPressed
		// and loadLanguage.
		languageButtons = new MenuItem[Str.getLanguageCount()];
		for (int i = 0; i < languageButtons.length; ++i) {
			languageButtons[i] = new MenuItem(list, i, 256, true, true, true, true);
			languageButtons[i].setFormattedText("%s", new Object[] { new String(Str.getLanguageName(i)) });
		}
		// The current language id must be below the language count.
		languageButtons[CamPlus.getLanguageId()].setPressed(true);
		ComponentUtils.addListenerToAll(languageButtons, this);

		list.addListener(this);
		// The selection stops at the ends instead of wrapping.
		list.keyRepeat = false;

		// Set up buttons.
		SoftkeyScreen.getInstance().setSlideModes(CamPlus.slideFromRight);
		SoftkeyScreen.getInstance().showPage(list);

		// Register menu control.
		list.register();
	}

	public final void dispatchEvent(EventNode target, Object data) {
		super.dispatchEvent(target, data);
	}

	/**
	 * When the list gains focus, set up the softkeys; when it loses focus, release them. Selecting a language button loads that language.
	 */
	public final void onStateChanged(Widget item, boolean pressed) {
		if (item == list) {
			// Pending scroll and transition tasks are cancelled before the softkeys are reassigned
			// to this screen.
			if (pressed) {
				// Cancel pending scheduled tasks.
				Scheduler.cancelTasksOfType(KeyChangeEvent.class);
				Scheduler.cancelTasksOfType(EventTask.class);
				SoftkeyScreen.getInstance().setTitleId(0);
				SoftkeyScreen.setSoftkeyLabels(66, 65, -1);
				SoftkeyScreen.addSoftkeyListener(this);
			} else {
				SoftkeyScreen.removeSoftkeyListener(this);
			}
		}
		else if (list.indexOf(item) >= 0)
			if (!pressed)
				return;
			else {
				// The button's index is the language id to load.
				CamPlus.loadLanguage(list.indexOf(item), true);
				SoftkeyScreen.setSoftkeyLabels(66, 65, -1);
				SoftkeyScreen.getInstance().setTitleId(0);
			}
	}

	/**
	 * Handle the softkey presses.
	 */
	public final void onActivationChanged(Widget item, boolean activated) {
		if (!activated) {
			return;
		}

		if (item == SoftkeyScreen.getNegSoftkey()) {
			// The negative softkey stops the scheduler. The positive one clears the selection and
			// the page.
			Scheduler.requestStop();
		} else if (item == SoftkeyScreen.getPosSoftkey()) {
			// Finish the screen transition.
			SoftkeyScreen.getInstance().contentPanel.setSlideModes(null);
			SoftkeyScreen.getInstance().showPage(null);
		}
	}

	public final void changed(Widget child, Widget oldParent) {
		if (child == list) {
			// The forward happens only when the list leaves the parent it had.
			if (oldParent != null) {
				// Forward to the base dispatch without a target or data.
				super.dispatchEvent(null, null);
			}
		}
	}
}
