/*
 * Builds a four-item menu on the dialog softkey panel and routes its events. receive shows the
 * menu, and dispatch hides it before passing control on. onSelectionChanged ties the softkey
 * listener to the menu widget. onAction either shows a text dialog through
 * ElectricBridge.uiHandler or dispatches to the next screen with arguments built from the current
 * slideshow. When the left item goes through a dialog, this menu becomes the handler's listener,
 * so onEvent sees the result and then detaches.
 */
package unnamed;

// Four-item menu whose items open further screens; while shown it also
// reacts to the softkeys.
public final class OptionsMenu extends EventNode implements VisibilityListener, FocusListener, Listener {
	public MenuWidget state = new MenuWidget(SoftkeyScreen.getDialogSoftkey().panel);
	public MenuItem softKeyLeft = new MenuItem(state, 0, 256, true, true, true, true);
	public MenuItem softKeyMiddle = new MenuItem(state, 1, 256, true, true, true, true);
	public MenuItem softKeyRight = new MenuItem(state, 2, 256, true, true, true, true);
	public MenuItem softKeyOptions = new MenuItem(state, 3, 256, true, true, true, true);
	public static Class gifConvertScreenClass;

	public OptionsMenu() {
		softKeyLeft.setValue(7);
		softKeyMiddle.setValue(1);
		softKeyRight.setValue(2);
		softKeyOptions.setValue(12);
		softKeyLeft.addChild(this);
		softKeyMiddle.addChild(this);
		softKeyRight.addChild(this);
		softKeyOptions.addChild(this);
		state.addChild(this);
		}
		
	// Focuses the first item if none is focused, then shows the menu.
	public final void receive(EventNode x, Object ctx) {
		if (!softKeyLeft.focused && !softKeyMiddle.focused && !softKeyRight.focused && !softKeyOptions.focused) {
			softKeyLeft.setFocused(true);
			}
		
		SoftkeyScreen.getDialogSoftkey().setContent(state);
		state.destroy();
		super.receive(x, ctx);
		}
		
	public final void dispatch(EventNode x, Object ctx) {
		// Takes the menu off the dialog softkey before the base class forwards x and ctx, so
		// dispatch(null, null) on its own closes the menu.
		SoftkeyScreen.getDialogSoftkey().setContent((Widget) null);
		super.dispatch(x, ctx);
		}
		
	private void updateSoftkeys() {
		// The third softkey gets a value only while one of the first three items has focus; with
		// none of them focused it is set to -1.
		if (!softKeyLeft.focused && !softKeyMiddle.focused && !softKeyRight.focused) {
			SoftkeyScreen.setSoftkeyValues(66, 56, -1);
			}
		else {
			SoftkeyScreen.setSoftkeyValues(66, 56, 58);
			}
		}

	public final void onSelectionChanged(Widget widget, boolean layoutChanged) {
		if (widget == state) {
			// A true flag for the menu widget refreshes the softkeys and starts listening to them;
			// false stops listening, so softkey actions reach onAction only in between.
			if (layoutChanged) {
				updateSoftkeys();
				SoftkeyScreen.addSoftkeyListener(this);
				}
			else {
				SoftkeyScreen.removeSoftkeyListener(this);
				}
			}
		}


	public final void onAction(Widget widget, boolean layoutChanged) {
		if (!layoutChanged) {
			return;
			}
		else if (widget == SoftkeyScreen.getNegativeSoftkey()) {
			dispatch(null, null);
			return;
			}
		else if (widget == SoftkeyScreen.getMoreSoftkey()) {
			// With the left item focused, a formatted text of strings 9 and 10 around the
			// application directory is shown. The middle and right items pick strings 5 and 3.
			// With only the fourth item focused, stringIndex stays -1 and nothing is shown.
			int stringIndex = -1;
			if (softKeyLeft.focused) {
				Object[] args = new Object[8];
				args[0] = new Object[] {"%i%s%i",
						new Object[] {new Integer(9), ElectricBridge.getAppDir() + "\n\n", new Integer(10)}};
				args[1] = new Integer(19);
				args[2] = new Integer(62);
				args[3] = new Integer(-1);
				args[4] = new Integer(-1);
				ElectricBridge.uiHandler.receive(null, args);
				}
			else if (softKeyMiddle.focused) {
				stringIndex = 5;
				}
			else if (softKeyRight.focused) {
				stringIndex = 3;
				}
			
			if (stringIndex >= 0) {
				Object[] args = new Object[8];
				args[0] = new Integer(stringIndex);
				args[1] = new Integer(19);
				args[2] = new Integer(62);
				args[3] = new Integer(-1);
				args[4] = new Integer(-1);
				ElectricBridge.uiHandler.receive(null, args);
				return;
				}
			}
		else if (widget == softKeyLeft) {
			// When saving to the memstick with a single root, a dialog carrying a new cm and the
			// current folder goes through uiHandler. Otherwise the cm is dispatched directly with
			// that folder.
			if (ElectricBridge.isSavingToMemstick() && !ElectricBridge.hasMultipleRoots()) {
				ElectricBridge.uiHandler.listener = this; // also receive the dialog's close event
				Object[] args = new Object[12];
				args[0] = new Integer(46);
				args[1] = new Integer(21);
				args[2] = new Integer(62);
				args[3] = new Integer(56);
				args[4] = new Integer(-1);
				args[5] = new cm();
				args[6] = ElectricBridge.completionListener;
				args[8] = ElectricBridge.fileSettings.current().folder;
				args[11] = new Object();
				dispatch(ElectricBridge.uiHandler, args);
				return;
				}
			else {
				dispatch(new cm(), ElectricBridge.fileSettings.current().folder);
				return;
				}
			}
		else if (widget == softKeyMiddle) {
			// The middle and right items both open FileBrowserScreen. args[1] is 1 with the
			// current slideshow and its report, or 2 with no slideshow and string 4.
			String reportText = ElectricBridge.buildReport(ElectricBridge.fileSettings.current());
			Object[] args = new Object[5];
			args[0] = ElectricBridge.fileSettings.current();
			args[1] = new Integer(1);
			args[2] = new Object[] {"%s", new Object[] {reportText}};
			dispatch(new FileBrowserScreen(), args);
			return;
			}
		else if (widget == softKeyRight) {
			String filterAppName = Strings.getString(4);
			Object[] args = new Object[5];
			args[1] = new Integer(2);
			args[2] = new Object[] {"%s", new Object[] {filterAppName}};
			dispatch(new FileBrowserScreen(), args);
			return;
			}
		else if (widget == softKeyOptions) {
			SlideShow slideShow = ElectricBridge.fileSettings.current();
			String folder = slideShow.folder;
			String source = ElectricBridge.getSourceLabel(folder);
			// The text stacks labelled blocks separated by blank lines: the source with the
			// display path under it, then the file count, the date and time, and the folder size.
			String origin = Strings.getString(33) + " " + source;
			String path = origin + "\n" + ElectricBridge.toDisplayPath(folder);
			String files = path + "\n\n" + Strings.getString(32) + " " + slideShow.getFileCount();
			String timestamp = files + "\n\n" + Strings.getString(31) + " " +
					ElectricBridge.parseDate(folder) + " " + ElectricBridge.parseTime(folder);
			String size = timestamp + "\n\n" + Strings.getString(35) + " " + ElectricBridge.getFolderSize(folder);
			
			Object[] args = new Object[8];
			args[0] = new Object[] {"%s", new Object[] {size}};
			args[1] = new Integer(12);
			args[2] = new Integer(62);
			args[3] = new Integer(-1);
			args[4] = new Integer(-1);
			dispatch(ElectricBridge.uiHandler, args);
			}
		}

	public final void onEvent(EventNode source, EventNode data) {
		if (source == ElectricBridge.uiHandler) {
			Class convertClass;
			// The class is resolved by name once and cached in gifConvertScreenClass; a failed
			// lookup surfaces as NoClassDefFoundError instead of a checked exception.
			try {
				convertClass = gifConvertScreenClass;
				if (convertClass == null) {
					convertClass = Class.forName("cm");
					gifConvertScreenClass = convertClass;
					}
				}
			catch (ClassNotFoundException e) {
				throw new NoClassDefFoundError(e.getMessage());
				}

			// Only a cm result counts. It shows motionCodes in the big dialog, marks the memstick
			// unavailable and clears the listener that onAction set.
			if (convertClass.isInstance(data)) {
				SoftkeyScreen.getDialogBig().panel.show(ElectricBridge.motionCodes);
				System.out.println("temp to phone");
				ElectricBridge.memstickUnavailable = true;
				ElectricBridge.uiHandler.listener = null;
				}
			}
		}
	}
