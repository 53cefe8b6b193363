/*
 * Shows a text dialog built from an argument array and turns a softkey press into a dispatched
 * event. handleEvent builds and shows the text view. onStateChanged installs the softkey labels
 * and this listener while the view is active. onActivationChanged records the target and payload
 * for the pressed key. Either that method or changed then dispatches them, and dispatchEvent
 * clears the payload.
 */
package unnamed;

import com.pelbelor.camplus.CamPlus;
import com.pelbelor.pia.EventNode;

/**
 * Dialog driven by an array. [0] is an Integer or {format, args}. [1] is the mode. [2..4] are the
 * positive, negative and more actions, where a value above 0 enables the key. [5..7] are the
 * targets and [8..10] the payloads. With more than 11 entries a key press dispatches at once.
 * Otherwise the dialog closes first and changed dispatches.
 */
public final class OverlayPanel extends EventNode implements PairListener, StateListener, VisibilityListener {
    private Object[] arguments;
    private TextAreaView textView;
    private EventNode target;
    private Object payload;

    public final void handleEvent(EventNode sender, Object data) {
        textView = new TextAreaView(SoftkeyScreen.getDialogScreen().contentPanel);
        arguments = (Object[])data;

        if (arguments[0] instanceof Integer) {
            // When [0] is an Integer, the whole text is that value formatted through "%i".
            textView.setText("%i", new Object[] { arguments[0] });
            textView.register();
        } else {
            textView.setText((String)((Object[])arguments[0])[0], (Object[])((Object[])arguments[0])[1]);
        }

        textView.addListener(this);

        // The content panel gets the slide-from-below mode only when the dialog's main panel
        // already has a parent; otherwise its slide modes are cleared.
        if (SoftkeyScreen.getDialogScreen().mainPanel.getParent() == null) {
            SoftkeyScreen.getDialogScreen().contentPanel.setSlideModes(null);
        } else {
            SoftkeyScreen.getDialogScreen().contentPanel.setSlideModes(CamPlus.slideFromBelow);
        }

        SoftkeyScreen.getDialogScreen().setSlideModes(CamPlus.slideFromBelow);
        SoftkeyScreen.getDialogScreen().showPage(textView);
        // arguments[1] is used as the dialog's title id.
        SoftkeyScreen.getDialogScreen().setTitleId(((Integer)arguments[1]).intValue());
        textView.register();
        super.handleEvent(sender, data);
    }

    public final void dispatchEvent(EventNode target, Object data) {
        super.dispatchEvent(target, data);
        // Clearing the payload after each dispatch keeps a later key that has no payload entry
        // from resending this one.
        payload = null;
    }

    public final void onStateChanged(Widget source, boolean state) {
        if (source == textView) {
            // Softkey labels come from [2..4], and this panel listens to the softkeys only while
            // the view is active.
            if (state) {
                SoftkeyScreen.setSoftkeyLabels(((Integer)arguments[2]).intValue(), ((Integer)arguments[3]).intValue(), ((Integer)arguments[4]).intValue());
                SoftkeyScreen.addSoftkeyListener(this);
            } else {
                SoftkeyScreen.removeSoftkeyListener(this);
            }
        }
    }

    public final void changed(Widget source, Widget oldParent) {
        // A non-null old parent means the view was just detached, as after showPage(null); arrays
        // of 11 or fewer entries dispatch the stored target and payload here, once the dialog has
        // closed.
        if (source == textView && oldParent != null) {
            textView = null;

            if (arguments.length <= 11) {
                dispatchEvent(target, payload);
            }
        }
    }

    public final void onActivationChanged(Widget source, boolean state) {
        // Only activation counts; deactivation is ignored.
        if (!state) {
            return;
        }

        // A key acts only if its label entry is above 0. Its payload entry is read only when the
        // array reaches it, e.g. a 9-entry array gives the positive key [8] but leaves the
        // negative key's payload null.
        if ((source == SoftkeyScreen.getPosSoftkey()) && (((Integer)arguments[2]).intValue() > 0)) {
            target = (EventNode)arguments[5];

            if (arguments.length > 8) {
                payload = arguments[8];
            }

            if (arguments.length > 11) {
                dispatchEvent(target, payload);
            } else {
                SoftkeyScreen.getDialogScreen().showPage(null);
            }
        } else if ((source == SoftkeyScreen.getNegSoftkey()) && (((Integer)arguments[3]).intValue() > 0)) {
            target = (EventNode)arguments[6];

            if (arguments.length > 9) {
                payload = arguments[9];
            }

            if (arguments.length > 11) {
                dispatchEvent(target, payload);
            } else {
                SoftkeyScreen.getDialogScreen().showPage(null);
            }
        } else if ((source == SoftkeyScreen.getMoreSoftkey()) && (((Integer)arguments[4]).intValue() > 0)) {
            target = (EventNode)arguments[7];

            if (arguments.length > 10) {
                payload = arguments[10];
            }

            if (arguments.length > 11) {
                dispatchEvent(target, payload);
            } else {
                SoftkeyScreen.getDialogScreen().showPage(null);
            }
        }
    }
}
