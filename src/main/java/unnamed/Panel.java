/*
 * A screen panel that keeps a border rectangle, a caption MenuItem and a dirty region. destroy
 * recomputes the layout: it places the caption in a strip along the bottom, shrinks the remaining
 * area, and sizes and decorates the border. It then notifies the host and defers to the
 * superclass. The setBoundsIfChanged override can re-run destroy when the bounds change. paint
 * fills the border rectangle and frames it one pixel inside.
 */
package unnamed;

public final class Panel extends ScreenWrapper {

  public Rect clipRect;

  public Rect dirtyRegion;

  public MenuItem style;

  public Rect borderRect;

  /**
   * The caption is created with this panel as its owner, and its text gets font style 24 and the
   * style name "normal".
   */
  public Panel(
    final Transition style
  ) {
    super( style );
    clipRect = new Rect();
    dirtyRegion = new Rect();
    this.style = new MenuItem( this, 0, 0x100, true, false, false, false );
    borderRect = new Rect();
    setAttached( true );
    setFocusableFlag( true );
    this.style.text.fontStyle = 24;
    this.style.setStyleName( "normal" );
  }

  /**
   * Returns a new rectangle inset 2 pixels from borderRect on each side and moved by absX and
   * absY.
   */
  public final Rect start() {
    final Rect rect = new Rect( borderRect );
    rect.left += 2;
    rect.top += 2;
    rect.right -= 2;
    rect.bottom -= 2;
    return rect.translate( absX, absY );
  }

  public final void destroy() {
    // Without a resource nothing is laid out and super.destroy is not reached.
    if( getResource() == null ) return;
    clipRect.setFrom( content.bottom );
    // Goes through the override below, which calls destroy again if the new bounds do not contain
    // the previous height rectangle.
    setBoundsIfChanged( clipRect );
    style.destroy();
    final Rect rect = getRaster().clipAt( 0, 0 );
    final int textHeight = style.text.getHeight();
    // text strip along the bottom edge
    style.setBoundsIfChanged( new Rect( rect.left, rect.bottom - textHeight, rect.right, rect.bottom ) );
    // For example, textHeight 12 raises the bottom by 18, leaving a 6-pixel gap above the caption
    // strip.
    rect.bottom -= 3 * textHeight / 2;
    // A null result leaves borderRect at its previous size.
    if( ElectricBridge.findStandardResolution() != null ) {
      borderRect.setSize( ElectricBridge.findStandardResolution().width, ElectricBridge.findStandardResolution().height );
    }
    Decorator.decorate( rect, borderRect, 3 );
    Decorator.decorate( rect, borderRect, 24 );
    Decorator.decorate( rect, borderRect, 25 );
    notifyHost();
    super.destroy();
  }

  /**
   * On a change, compares the new bounds with the height rectangle taken before the change. If
   * they do not contain it, the new bounds are added to dirtyRegion and the layout in destroy runs
   * again. The return value is always the superclass's result.
   */
  public final boolean setBoundsIfChanged( final Rect bounds ) {
    final Rect rect = this.bounds.getHeightRect();
    final boolean ok = super.setBoundsIfChanged( bounds );
    if( ok ) {
      if( !bounds.contains( rect ) ) {
        dirtyRegion.union( bounds );
        destroy();
      }
      return true;
    }
    return false;
  }

  public final void layout() {
    setBounds( bounds.getBounds() );
  }

  /**
   * The fill covers borderRect and the frame is drawn one pixel inside it, both with the same
   * colour and level.
   */
  public final void paint( final ArgbBitmap dst, final boolean src ) {
    Painter.fillRect( dst, borderRect, 0x40000000, 0x100 );
    final Rect inset = Rect.copyOf( borderRect );
    inset.left++;
    inset.top++;
    inset.right--;
    inset.bottom--;
    Painter.drawFrame( dst, inset, 0x40000000, 0x100 );
    inset.reset();
  }

}
