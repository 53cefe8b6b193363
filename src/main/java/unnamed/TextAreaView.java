/*
 * Shows formatted, wrapped text in a themed area and scrolls it vertically. A scrollbar track and
 * thumb are added only when the text does not fit between the margins. setText stores the text and
 * its arguments and re-runs register. register reads the textarea theme element, lays out the text
 * and sets up the range model. onScrollChanged shifts the text by the model value and places the
 * thumb. A key press steps the value by one; a timer keeps stepping by two every 30 ms until the
 * key is released.
 */
package unnamed;

import com.pelbelor.pia.BacklightTimer;
import com.pelbelor.pia.EventDispatcher;
import com.pelbelor.pia.GameCanvas;
import com.pelbelor.pia.KeyChangeEvent;
import com.pelbelor.pia.KeyListener;
import com.pelbelor.pia.KeyManager;
import com.pelbelor.pia.PointerListener;
import com.pelbelor.pia.Scheduler;
import com.pelbelor.pia.TimerListener;

public final class TextAreaView extends ScreenEvent implements TimerListener,
        KeyListener, PointerListener
{
    private TextStyle textModel    = new TextStyle();
    /**
     * The text viewport; when a scrollbar is shown, its right edge is moved to the scrollbar's
     * left edge.
     */
    private Rect      areaBounds;
    /**
     * The visible text rectangle in area coordinates, clipped to areaBounds. It stays null until
     * register runs, which makes onAttached do nothing.
     */
    private Rect      contentBounds;
    private String    text;

    private Object[]  textArgs;
    private RangeModel scrollModel  = new RangeModel();
    private Filter    thumb;
    private Filter    track;
    /**
     * Holds the scrollbar bounds at first and is then replaced by the thumb's travel rectangle.
     */
    private Rect      scrollBounds  = new Rect();

    private Rect      thumbBounds   = new Rect();

    private int       marginTop;

    private int       marginBottom;

    private BacklightTimer scrollTimer   = new BacklightTimer(
                                                  this);
    /**
     * Either -1 or 1, set by the last key press and reused by the timer.
     */
    private int       scrollStep;

    public TextAreaView(ViewTransition target)
    {
        super(target);

        setVisible(true);

        setClickable(true);

        setHoverable(true);
    }

    /**
     * The old text is cleared first. When there is no container, register returns at once and the
     * new text and arguments are only stored.
     */
    public final void setText(
            String text, Object[] textArgs)
    {
        textModel.setText(null);

        this.text = text;
        this.textArgs = textArgs;

        register();
    }

    public final boolean setPressed(boolean pressed)
    {
        if (!super.setPressed(pressed))
        {

            return false;
        }

        if (pressed)
        {
            EventDispatcher.addListener(this);
            KeyManager.addListener(this);
            // The view is registered with the scroll model only while pressed.
            scrollModel.addItem(this);
        }
        else
        {

            EventDispatcher.removeListener(this);
            KeyManager.removeListener(this);
            scrollModel.removeItem(this);
        }

        return true;
    }

    public final void register()
    {

        if (getContainer() == null)
        {
            return;
        }

        setBounds(this.parent.getBounds().moveOriginTo(0, 0));

        XmlElement areaElement = getContainer()
                .findNearest("textarea", null,
                        null);

        // The text is formatted with the stored arguments on every register, so changing the
        // arguments requires setText again.
        textModel.setText(Str.format(text,
                textArgs));

        textModel.setWrapped(true);

        textModel.setStyleName(areaElement
                .getAttribute("text"));

        textModel.setElement(getContainer());

        textModel.applyStyle();

        textModel.setColor(ThemeLoader
                .parseColor(areaElement
                        .getAttribute("col")));

        areaBounds = ThemeLoader.getRectangle(
                areaElement, "bounds");

        marginTop = ThemeLoader
                .getInteger(areaElement,
                        "mt");

        marginBottom = ThemeLoader
                .getInteger(areaElement,
                        "mb");

        // A negative scroll of marginTop pushes the first line below the top margin.
        textModel.setScrollY(-marginTop);

        textModel.clip(areaBounds);

        contentBounds = textModel
                .getBounds().offsetBy(
                        areaBounds.left,
                        areaBounds.top);

        // The area minus the top and bottom margins. It decides whether the text fits and gives
        // the visible height for the range model.
        Rect textBounds = new Rect(
                areaBounds.left, areaBounds.top
                        + marginTop,
                areaBounds.right, areaBounds.bottom
                        - marginBottom);

        if (!textBounds.containsRect(contentBounds))
        {

            XmlElement scrollbar = areaElement
                    .childNamed("scrollbar");

            scrollBounds
                    .copyFrom(ThemeLoader
                            .getRectangle(
                                    scrollbar,
                                    "bounds"));

            // Narrows the text width so the scrollbar sits beside the text, not over it.
            areaBounds.right = scrollBounds.left;

            XmlElement trackElement = scrollbar
                    .childNamed("bg");

            track = ThemeLoader
                    .getBackground(trackElement);

            // The track's theme rectangle is relative to the scrollbar, so it is offset by the
            // scrollbar's origin.
            track.clip(ThemeLoader
                    .getRectangle(
                            trackElement,
                            "bounds")
                    .offsetBy(
                            scrollBounds.left,
                            scrollBounds.top));

            XmlElement thumbElement = scrollbar
                    .childNamed("fg");

            thumb = ThemeLoader
                    .getBackground(thumbElement);

            scrollBounds
                    .copyFrom(ThemeLoader
                            .getRectangle(
                                    thumbElement,
                                    "bounds")
                            .offsetBy(
                                    scrollBounds.left,
                                    scrollBounds.top));

            // The text is laid out again at the narrower width, and contentBounds is recomputed
            // from the rewrapped text.
            textModel.clip(areaBounds);

            contentBounds = textModel
                    .getBounds().offsetBy(
                            areaBounds.left,
                            areaBounds.top);
        }
        else
        {
            thumb = null;
            track = null;
        }

        // The range is built from the visible height and the full content height, with the value
        // starting at 0.
        scrollModel.setRange(0,
                textBounds.getHeight(), 0,
                contentBounds.getHeight());

        // Applies the initial scroll position and thumb placement right away.
        onScrollChanged(scrollModel);

        contentBounds
                .intersectRect(areaBounds);

        requestRepaint();

        super.register();
    }

    protected final void onAttached()
    {
        if (contentBounds != null)
        {
            addPaintRegion(contentBounds);

            if (thumb != null)
            {
                addPaintRegion(track.copyBounds());
            }
        }
    }

    protected final void paint(
            IntBitmap buffer,
            boolean forceWriteOpaque)
    {
        textModel.apply(buffer,
                forceWriteOpaque);

        if (thumb != null)
        {
            track.apply(buffer,
                    forceWriteOpaque);

            thumb.apply(buffer,
                    forceWriteOpaque);
        }
    }

    public final void onScrollChanged(
            RangeModel model)
    {

        if (model == scrollModel)
        {
            // The model value is shifted by the top margin, so a value of 0 shows the first line
            // just below that margin.
            textModel.setScrollY(model.value
                    - marginTop);

            contentBounds = textModel
                    .getBounds().offsetBy(
                            areaBounds.left,
                            areaBounds.top);

            contentBounds
                    .intersectRect(areaBounds);

            if (thumb != null)
            {

                // Thumb size and position are proportional to the track, rounded by adding 0.5
                // before truncating. With a track 100 high at top 20, an extent ratio of 0.25 and
                // a value ratio of 0.5, the thumb is 25 high at top 70.
                int height = (int) (model
                        .getExtentRatio()
                        * scrollBounds
                                .getHeight() + 0.5F);

                int top = (int) (model.getValueRatio()
                        * scrollBounds
                                .getHeight()
                        + scrollBounds.top + 0.5F);

                thumbBounds.setTop(top);
                thumbBounds
                        .setHeight(height);

                thumbBounds.left = scrollBounds.left;
                thumbBounds.right = scrollBounds.right;

                thumb.clip(thumbBounds);
            }

            requestRepaint();

            GameCanvas.scheduleRepaint();
        }
    }

    public final void onTimerFired(
            BacklightTimer timer)
    {
        if (timer == scrollTimer)
        {

            // Each timer fire moves twice as far as a single key press, then the timer fires again
            // 30 ms later.
            scrollModel
                    .setValue(scrollModel.value + 2
                            * scrollStep);

            Scheduler.rescheduleTask(
                    scrollTimer, 30L);
        }
    }

    public final void onKeyStateChanged(
            KeyChangeEvent event)
    {
        // Releasing any key stops continuous scrolling.
        if (event.hasReleasedKeys())
        {

            Scheduler
                    .cancelTask(scrollTimer);
        }

        if (event.isKeyPressed(3))
        {

            scrollStep = (event.keyBits & 1) != 0 ? -1
                    : 1;

            // The press moves one step at once, and continuous scrolling starts only after 220 ms
            // of holding the key.
            scrollModel
                    .setValue(scrollModel.value + scrollStep);
            Scheduler.rescheduleTask(
                    scrollTimer, 220L);
        }
    }

    public final void onDrag(int x, int y)
    {
    }

    public final void onPress(int x, int y)
    {
    }

    public final void onRelease(int x, int y)
    {
    }
}
