package unnamed;

import com.pelbelor.pia.GameCanvas;
import com.pelbelor.pia.KeyManager;
import com.pelbelor.pia.PaintListener;
import com.pelbelor.pia.Scheduler;

/**
 * Implements a panel whose content pages slide in and out when they are shown or hidden.
 */
public class SlidingPanel implements StateListener, PaintListener {
    /** The panel that occupies the display and contains the header, footer, and content panels. */
    public ViewportBox mainPanel;
    /** The panel that displays the page or menu title. */
    private ViewportBox headerPanel;
    /** The component that displays text in the header panel. */
    private MenuItem titleField;
    /** The main display for menus and pages. */
    public ViewTransition contentPanel = new ViewTransition();
    /** The footer panel. */
    public ViewportBox footerPanel;
    /** Flag set to true if the slide animation is playing. */
    private boolean animating;
    /**
     * Its filters serve as the slide modes. When they are null, showPage switches pages instantly
     * with no slide.
     */
    private SizeConstraint slideAnim = new SizeConstraint();
    private long animStart;
    private Rect fromPos;
    private Rect toPos;
    private boolean returning;
    private boolean animDone;

    public SlidingPanel(XmlElement def) {
        this.mainPanel = new ViewportBox(def);
        mainPanel.setClickable(true);
        // Attach indices 0, 1 and 2 order the content, header and footer within mainPanel.
        contentPanel.setParent(mainPanel, 0);

        headerPanel = new ViewportBox(def.childNamed("header"));
        headerPanel.setParent(mainPanel, 1);

        titleField = new MenuItem(headerPanel, 0, 1024);
        titleField.setStyleName("title");
        contentPanel.setContainer(def.childNamed("content"));

        footerPanel = new ViewportBox(def.childNamed("footer"));
        footerPanel.setParent(mainPanel, 2);

        mainPanel.setVisible(true);

        headerPanel.setVisible(true);

        footerPanel.setVisible(true);

        mainPanel.addListener(this);
        headerPanel.addListener(this);
        footerPanel.addListener(this);
    }

    /**
     * Sets the slide modes to be used for page view and menu animation.
     * @param slideModes  The slide modes, or <code>null</code> if the page is shown without a slide.
     */
    public void setSlideModes(int[] slideModes) {
        slideAnim.setFilters(slideModes);
    }

    /**
     * Sets the page that is displayed by the skin and animates its appearance.
     * @param page  The page or menu that will be displayed if the slide modes are set; otherwise, the page is selected instantly.
     */
    public void showPage(Widget page) {
        Widget lastPanel = contentPanel.getCurrentPage();
        // Hiding when nothing is shown does nothing.
        if (page == null && lastPanel == null) {
            return;
        }
        contentPanel.setPressed(false);
        // Content input stays off during a change. It is restored after an instant switch or on
        // the paint after the slide ends.
        contentPanel.setClickable(false);
        if (page != null && lastPanel != null) {
            // Swapping one page for another never slides, whatever the slide modes.
            contentPanel.transitionTo(page);
        } else if (slideAnim.getFilters() == null) {
            // No animation.
            if (page != null) {
                SlidingPanel skin = (SlidingPanel)SoftkeyScreen.getInstance();
                mainPanel.setParent(skin.mainPanel, skin.headerPanel.getIndex());
                contentPanel.transitionTo(page);
                contentPanel.setClickable(true);
                contentPanel.setPressed(true);
            } else {
                contentPanel.transitionTo(null);
                mainPanel.setParent(null, 0);
            }
        } else {
            slideAnim.setMinSize(mainPanel.viewport);
            slideAnim.setMaxSize(mainPanel.viewport);

            // Initialize the target window for the animation.
            animating = true;
            if (page == null) {
                returning = true;
                fromPos = slideAnim.getMinSize();
                toPos = slideAnim.resolveMaxSize();
            } else {
                contentPanel.transitionTo(page);
                returning = false;
                SlidingPanel skin = (SlidingPanel)SoftkeyScreen.getInstance();
                mainPanel.setParent(skin.mainPanel, skin.headerPanel.getIndex());
                fromPos = slideAnim.resolveMaxSize();
                toPos = slideAnim.getMinSize();
            }

            // Move the panel to the start position of the animation.
            mainPanel.setLocation(fromPos.left, fromPos.top);
            // Key input is suspended for the whole slide and resumed in beforePaint once the final
            // position has been drawn.
            KeyManager.setSuspended(true, true);
            GameCanvas.addPaintListener(this);
            // -1 makes the first painted frame record the start time, so the slide's timing begins
            // when drawing does.
            animStart = -1L;
            GameCanvas.scheduleRepaint();
        }
    }

    public final void setHeaderEnabled(boolean enabled) {
        headerPanel.setVisible(enabled);
    }

    public void setFooterEnabled(boolean enabled) {
        footerPanel.setVisible(enabled);
    }

    public final void setTitleId(int titleId) {
        titleField.setVisible(true);
        titleField.setTextId(titleId);
    }

    /**
     * Invoked when a panel is shown or hidden.
     * @param caller  The panel that generated the event.
     * @param visible  Flag set to <code>true</code> if the panel was shown.
     */
    public final void onStateChanged(Widget caller, boolean visible) {
        if (caller == mainPanel) {
            contentPanel.setPressed(visible);
        }
    }

    /**
     * Invoked when a content panel is revealed.
     * @param caller  The panel that generated the event.
     */
    public void onPanelLoaded(Widget caller) {
        if (caller == mainPanel) {
            headerPanel.register();
            footerPanel.register();
            contentPanel.register();
        } else if (caller == headerPanel) {
            if (headerPanel.getContainer().childNamed("textarea") != null) {
                titleField.setBounds(ThemeLoader.getRectangle(headerPanel.getContainer().childNamed("textarea"), "bounds"));
                titleField.register();
            }
        }
    }

    public final void afterPaint() {
        // Not implemented.
    }

    /**
     * Draws the next frame in the animation.
     */
    public final void beforePaint() {
        if (animating) {
            long now = Scheduler.getLastTick();
            if (animStart < 0L) {
                animStart = System.currentTimeMillis();
                now = animStart;
            }
            long animDuration = 250;

            long t = now - animStart;
            // now comes from the scheduler tick and can lag currentTimeMillis, so a negative t
            // just waits for the next repaint.
            if (t < 0L) {
                // Wait for repaint.
                GameCanvas.scheduleRepaint();
                return;
            } else if (t < animDuration) {
                float alpha = ((float)t) / animDuration;
                // Linear interpolation rounded by +0.5. Example: t = 125 of 250 ms gives alpha
                // 0.5, so a move from left 0 to 240 yields 120.
                int tx = (int)(fromPos.left + (toPos.left - fromPos.left) * alpha + 0.5);
                int ty = (int)(fromPos.top + (toPos.top - fromPos.top) * alpha + 0.5);
                mainPanel.setBounds(mainPanel.getBounds().moveOriginTo(tx, ty));
            } else {
                if (returning) {
                    // A closing panel is placed at (1000, 1000) until it is detached on the
                    // following paint.
                    mainPanel.setBounds(mainPanel.getBounds().moveOriginTo(1000, 1000));
                } else {
                    mainPanel.setBounds(mainPanel.viewport);
                }
                animating = false;
                animDone = true;
            }
            GameCanvas.scheduleRepaint();
            return;
        }
        // Cleanup runs one paint after the last frame, so the final position is drawn before the
        // listener is removed and the page detached.
        if (animDone){
            animDone = false;
            GameCanvas.removePaintListener(this);
            KeyManager.setSuspended(false, false);
            animating = false;
            GameCanvas.scheduleRepaint();
            contentPanel.setClickable(true);
            if (returning) {
                contentPanel.setPressed(false);
                contentPanel.transitionTo(null);
                mainPanel.setParent(null, 0);
            } else {
                contentPanel.setPressed(true);
            }
        }
    }

    public final void onPaint() {
    }
}
