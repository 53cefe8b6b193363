/*
 * A widget that paints through a Filter over a viewport rectangle taken from the theme's "bounds"
 * entry. register reloads the viewport and, unless setTarget supplied a filter, uses the theme
 * background as the filter. The filter clips clipRect whenever the bounds change. On attach, the
 * widget marks clipRect dirty when clipped; otherwise it marks the filter's region dirty and
 * clipRect as a paint region.
 */
package unnamed;

public final class ViewportBox extends Widget
{
	private Rect clipRect;
	private Filter filter;
	protected Rect viewport;
	protected boolean clipped;
	private boolean hasFilter;

	public ViewportBox(XmlElement markup)
	{
		super(markup);
		clipRect = new Rect();
		viewport = new Rect();
	}

	/**
	 * A non-null filter stays in place across register(); null falls back to the theme background.
	 */
	public final void setTarget(Filter filter)
	{
		hasFilter = filter != null;
		this.filter = filter;

		if (filter != null)
		{
			setBounds(viewport);
			requestRepaint();
		}

		else
			register();
	}

	public final void register()
	{
		viewport.copyFrom(ThemeLoader.getRectangle(container, "bounds"));

		if (hasFilter == false)
			filter = ThemeLoader.getBackground(container);

		clipRect.setSizeFrom(viewport);

		if (filter != null)
			filter.clip(clipRect);

		setBounds(viewport);
		requestRepaint();
		super.register();
	}

	public final boolean setBounds(Rect bounds)
	{
		// When super.setBounds reports false, the re-clip and repaint steps are skipped.
		if (super.setBounds(bounds) == false)
			return false;

		clipRect.setSizeFrom(bounds);

		if (filter != null)
			filter.clip(clipRect);

		requestRepaint();
		return true;
	}

	protected final void onAttached()
	{
		if (filter != null)
		{
			if (clipped)
				addDirtyRegion(clipRect);

			else
			{
				if (filter.region != null)
					addDirtyRegion(filter.region);

				addPaintRegion(clipRect);
			}
		}
	}

	protected final void paint(IntBitmap bitmap, boolean opaque)
	{
		if (filter != null)
			filter.apply(bitmap, opaque);
	}
}
