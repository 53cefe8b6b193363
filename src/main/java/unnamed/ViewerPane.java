/*
 * A pane that fills the canvas, draws a frame around a given region and shows a status label along
 * its bottom edge. register takes its vertical extent from the target's margin and its width from
 * the target's bounds, while setFrameRect and getScreenBounds convert between screen and pane
 * coordinates using screenX and screenY.
 */
package unnamed;

import com.pelbelor.pia.GameCanvas;

public final class ViewerPane extends ScreenEvent
{
    /*
     *  Private variables:
     */

    private Rect clipRect;
    private Rect frameRect;
    private MenuItem statusLabel;
    private Rect contentBounds;

    /*
     *  Public constructor:
     */

    public ViewerPane(ViewTransition transition)
    {
        super(transition);

        /* Create the rectangles and the status label: */

        clipRect = new Rect();
        frameRect = new Rect();
        statusLabel = new MenuItem(this, 0, 256, true, false, false, false);
        contentBounds = new Rect();

        setVisible(true);
        setClickable(true);

        statusLabel.label.horizontalAlignOverride = 24;
        statusLabel.setStyleName("normal");
    }

    /*
     *  Public methods:
     */

    public final Rect getScreenBounds()
    {
        Rect result = new Rect(contentBounds);
        // Shifted to screen coordinates, then stretched to the full canvas width, 0 to width - 1,
        // keeping only the vertical extent.
        result.offsetBy(screenX, screenY);

        result.left = 0;
        result.right = GameCanvas.getWidth() - 1;

        return result;
    }

    public final void setFrameRect(Rect region)
    {
        frameRect.copyFrom(region);
        // Converts from screen to pane coordinates, then grows one pixel per side so the frame
        // encloses the region: (10,50)-(20,60) with the pane at screen (0,40) becomes
        // (9,9)-(21,21).
        frameRect.offset(-screenX, -screenY);
        frameRect.left--;
        frameRect.top--;
        frameRect.right++;
        frameRect.bottom++;
    }

    public final MenuItem getStatusLabel()
    {
        return statusLabel;
    }

    public final void register()
    {
        if (getContainer() == null)
            return;

        // Vertical extent comes from the target's margin, horizontal extent from the target's full
        // bounds.
        clipRect.copyFrom(target.getMargin());
        clipRect.left = target.getBounds().left;
        clipRect.right = target.getBounds().right;
        setBounds(clipRect);

        int extent;

        /* Place the status label: */

        statusLabel.register();

        Rect bounds = getBounds().moveOriginTo(0, 0);

        // The label is one line high without the leading and sits at the bottom edge of the pane.
        extent = statusLabel.label.getFont().getLineHeight() - (statusLabel.label.getFont().getMaxYOffset() - statusLabel.label.getFont().getMinYOffset());

        statusLabel.setBounds(new Rect(bounds.left,
                                          bounds.bottom - extent,
                                          bounds.right, bounds.bottom));
        statusLabel.setActivatable(false);
        contentBounds.copyFrom(bounds);

        requestRepaint();
        super.register();
    }

    protected final void onAttached()
    {
        // The frame is marked for redraw only once setFrameRect has given it valid bounds.
        if (frameRect.isValid())
            addDirtyRegion(frameRect);
    }

    protected final void paint(IntBitmap canvas, boolean reset)
    {
        CanvasPainter.fillCanvas(canvas, 1073741824, 256);
        CanvasPainter.frameRect(canvas, frameRect, 1073741824, 256);
    }
}
