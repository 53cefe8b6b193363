/*
 * Shows a text sequence in the shared big dialog and routes the reply chosen with a softkey.
 * receive builds the text area from an argument array. When that area hides, onTransition installs
 * the three softkey values. onTransitionDone picks the target and message for the pressed softkey,
 * then either dispatches them at once or clears the dialog, leaving onFinished to dispatch when
 * the sequence ends.
 */
package unnamed;

public final class SequenceScreen extends EventNode implements VisibilityListener, FocusListener, ParentChangeListener {
	public ScrollTextArea sequence;
	public Object[] args;
	public EventNode nextScreen;
	public Object nextArg;

	public final void receive(EventNode src, Object msg) {
		// A new text area is built on each receive, and it replaces the shared dialog's content.
		sequence = new ScrollTextArea(SoftkeyScreen.getDialogBig().body);
		args = (Object[]) msg; // Object[] { text spec (Integer or Object[] { format, arguments }), step, three softkey values, three targets, three messages }

		if ((args[0]) instanceof Integer) {
			sequence.showNumber(((Integer) args[0]).intValue());
		} else {
			String seqName = (String) ((Object[]) args[0])[0];
			sequence.setFormat(seqName, (Object[]) ((Object[]) args[0])[1]);
		}

		sequence.setListener(this);
		// The body gets no path while the dialog frame is unattached, and the timer path once it
		// has a parent.
		if (SoftkeyScreen.getDialogBig().frame.parent == null)
			SoftkeyScreen.getDialogBig().body.setPath((int[]) null);
		else
			SoftkeyScreen.getDialogBig().body.setPath(ElectricBridge.timerCodes);

		SoftkeyScreen.getDialogBig().setPath(ElectricBridge.timerCodes);
		SoftkeyScreen.getDialogBig().setContent(sequence);

		SoftkeyScreen.getDialogBig().setStep(((Integer) args[1]).intValue());

		sequence.destroy();

		super.receive(src, msg);
	}

	public final void dispatch(EventNode target, Object message) {
		super.dispatch(target, message);
		// Resetting the stored message after forwarding keeps a later dispatch from resending the
		// previous argument.
		nextArg = null;
	}

	public final void onTransition(Widget widget, boolean isHide) {
		if (widget == sequence) {
			if (isHide) {
				SoftkeyScreen.setSoftkeyValues(((Integer) args[2]).intValue(), ((Integer) args[3]).intValue(), ((Integer) args[4]).intValue());
				SoftkeyScreen.setSoftkeyText(this);
			} else {
				SoftkeyScreen.clearSoftkeyText(this);
			}
		}
	}

	public final void onFinished(Widget who, Widget child) {

		if (who == sequence) {
			if (child != null) {
				sequence = null;
				// Only arrays of at most 11 elements defer dispatch to here, and longer ones
				// dispatch in onTransitionDone.
				if (args.length <= 11) {
					dispatch(nextScreen, nextArg);
				}
			}
		}
	}

	public final void onTransitionDone(Widget widget, boolean isHide) {
		if (!isHide) {
			return;
		}

		// A softkey acts only if its value in args[2..4] is positive, and its target is at index
		// 5, 6 or 7. An optional message at 8, 9 or 10 is used only when the array is long enough
		// to hold it.
		if ((widget == SoftkeyScreen.getPositiveSoftkey()) && (((Integer) args[2]).intValue() > 0)) {
			nextScreen = (EventNode) args[5];
			if (args.length > 8) {
				nextArg = args[8];
			}

			if (args.length > 11) {
				dispatch(nextScreen, nextArg);
			} else {
				// Removing the content finishes the sequence, and onFinished then dispatches to
				// the chosen target.
				SoftkeyScreen.getDialogBig().setContent((Widget) null);
			}
		} else if ((widget == SoftkeyScreen.getNegativeSoftkey()) && (((Integer) args[3]).intValue() > 0)) {
			nextScreen = (EventNode) args[6];
			if (args.length > 9) {
				nextArg = args[9];
			}

			if (args.length > 11) {
				dispatch(nextScreen, nextArg);
			} else {
				SoftkeyScreen.getDialogBig().setContent((Widget) null);
			}
		} else if ((widget == SoftkeyScreen.getMoreSoftkey()) && (((Integer) args[4]).intValue() > 0)) {
			nextScreen = (EventNode) args[7];
			if (args.length > 10) {
				nextArg = args[10];
			}

			if (args.length > 11) {
				dispatch(nextScreen, nextArg);
			} else {
				SoftkeyScreen.getDialogBig().setContent((Widget) null);
			}
		}

	}
}
