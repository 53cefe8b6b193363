/*
 * Renders one menu entry whose text, image, icon, sizes and colors are resolved from its theme
 * container. register must run once a container is set, and each content setter calls it again.
 * updateIcon maps the hover, pressed, activated and selected flags to a color, alpha and icon,
 * then repaints. setBounds sizes the item by style bits, and paint draws the centered image or the
 * text, then the icon.
 */
package unnamed;

import com.pelbelor.pia.GameCanvas;

/**
 * Menu entry showing an image or formatted text. Style bit 1 adds an arrow icon, bit 2 a radio
 * icon, and the color follows the hover, pressed and activated state.
 */
public final class MenuItem extends Widget
{
  public  TextStyle       label          = new TextStyle();
  private Rect            contentBounds  = new Rect();
  /**
   * After updateIcon it holds the top byte of currentColor, from 0 to 255.
   */
  private int             alpha          = 256;
  private Surface         image;
  private String          imageName;
  private String          textFormat;
  /**
   * Text is shown only when both textFormat and textArgs are set; otherwise the label is empty.
   */
  private Object[]        textArgs;
  protected int           currentColor;
  protected int           normalColor;
  protected int           selectedColor;
  protected int           focusColor;
  private int             pressColor;
  private int             style;
  private IntBitmap       icon;
  private Rect            iconBounds     = new Rect();
  private boolean         selected;

  public MenuItem(Widget parent, int index, int style)
  { this.style = style;
    setParent(parent, index);
    label.setStyleName("label");
  }

  /**
   * Flags map by position: visible to setVisible, autoSize to setActivatable, draggable to
   * setHoverable, clickable to setClickable.
   */
  public MenuItem(Widget parent, int index, int style, boolean visible, boolean autoSize, boolean draggable, boolean clickable)
  { this(parent, index, style);

    setVisible(visible);
    setActivatable(autoSize);
    setHoverable(draggable);
    setClickable(clickable);
  }

  public final boolean isSelected()
  { return selected;
  }

  public final void setSelected(boolean selected)
  { this.selected = selected;
    updateIcon(true);
    requestRepaint();
  }

  public final void setImageName(String name)
  { image          = null;
    imageName      = name;
    register();
  }

  public final void setStyleName(String styleName)
  { label.setStyleName(styleName);
    register();
  }

  public final void setTextId(int textId)
  { setFormattedText("%i", new Object[] { new Integer(textId) });
    register();
  }

  public final void setFormattedText(String format, Object[] args)
  { textFormat = format;
    textArgs   = args;

    register();
  }

  /**
   * Returns false when unchanged. For radio items, bit 0x100 items and style 512, the flag is
   * cleared again at once, so they never stay activated. The inner call returns at the !activated check.
   */
  public final boolean setActivated(boolean activated)
  { if(!super.setActivated(activated)) return false;

    if(!activated) return true;

    // Radio items return here after their own icon update; the other styles fall through to the
    // shared one below.
    if((style & 2) != 0)
    { setActivated(false);
      updateIcon(true);
      return true;
    }
    else if((style & 0x100) != 0 || style == 512)
      setActivated(false);

    updateIcon(true);
    return true;
  }

  /**
   * Goes past the superclass setter: canSetHovered decides, then the color and icon refresh before
   * listeners are fired.
   */
  public final boolean setHovered(boolean hovered)
  { if(!canSetHovered(hovered)) return false;
    this.hovered = hovered;

    updateIcon(true);
    fireHovered(hovered);

    return true;
  }

  public final boolean setPressed(boolean pressed)
  { if(!canSetPressed(pressed)) return false;
    this.pressed = pressed;

    updateIcon(true);
    firePressed(pressed);

    return true;
  }

  /**
   * Needs a container. Color priority is hovered, then pressed, then activated, then normal.
   */
  protected final void updateIcon(boolean flushNow)
  { if(getContainer() == null) return;

    currentColor = normalColor;

    // Hovered maps to pressColor and pressed to focusColor; an item both hovered and activated
    // takes pressColor.
    if     (hovered)  currentColor = pressColor;
    else if(pressed)  currentColor = focusColor;
    else if(activated) currentColor = selectedColor;

    // Example: color 0x80FFFFFF gives alpha 128.
    alpha = currentColor >>> 24;

    // When both bits 1 and 2 are set, the radio icon wins.
    if((style & 2) != 0)
    { if(selected) icon = isPressed() ? ThemeLoader.getImage(getContainer(), "radio_on_sel")  : ThemeLoader.getImage(getContainer(), "radio_on");
      else         icon = isPressed() ? ThemeLoader.getImage(getContainer(), "radio_off_sel") : ThemeLoader.getImage(getContainer(), "radio_off");
    }
    else if((style & 1) != 0)
                   icon = isPressed() ? ThemeLoader.getImage(getContainer(), "arrow_right_sel") : ThemeLoader.getImage(getContainer(), "arrow_right");

    requestRepaint();

    // State changes flush at once; register passes false and only schedules a repaint.
    if(flushNow) GameCanvas.flushRepaint();
    else     GameCanvas.scheduleRepaint();
  }

  /**
   * Order matters: text and icon sizes feed contentBounds, colors are read next, and then
   * updateIcon and setBounds use the results.
   */
  public final void register()
  { if(getContainer() == null) return;

    if(textFormat != null && textArgs != null) label.setText(Str.format(textFormat, textArgs));
    else                                       label.setText("");

    // The arrow is loaded only while icon is null, but the radio icon is reloaded on every call.
    if((style & 1) != 0 && icon == null)
    { icon = ThemeLoader.getImage(getContainer(), "arrow_right");
      iconBounds.setSize(icon.getWidth(), icon.getHeight());

      contentBounds.copyFrom(iconBounds);
    }
    else if((style & 2) != 0)
    { icon = ThemeLoader.getImage(getContainer(), "radio_on");
      iconBounds.setSize(icon.getWidth(), icon.getHeight());

      contentBounds.copyFrom(iconBounds);
    }

    if(imageName != null)
    { image = ThemeLoader.getImage(getContainer(), imageName);

      int width  = image.getWidth();
      int height = image.getHeight();

      // Style 512 adds a 4-pixel margin: a 40x20 image gives 44x24.
      if(style == 512) { width  += 4;
                         height += 4; }

      contentBounds.setSize(width, height);
    }
    else
    { label.setElement(getContainer());
      label.applyStyle();

      if((style & 0x100) != 0) contentBounds.setHeight(label.getLineHeightPx());

      if(textFormat != null)
      { if((style & 0x400) == 0) contentBounds.setHeight(label.getTextHeight());
        // For style 512 text, content is the widest line plus 8 by the text height plus 4.
        if(style == 512) contentBounds.resizeTo(label.getMaxLineWidth() + 8, label.getTextHeight() + 4);
      }
    }

    // Uses the nearest "color" element among the container's ancestors; without one, getAttribute
    // would be called on null.
    XmlElement colors = getContainer().findInAncestors("color", null, null);

    normalColor       = ThemeLoader.parseColor(colors.getAttribute("normal"));
    selectedColor     = ThemeLoader.parseColor(colors.getAttribute("sel"));
    pressColor        = ThemeLoader.parseColor(colors.getAttribute("press"));
    focusColor        = ThemeLoader.parseColor(colors.getAttribute("foc"));

    updateIcon(false);
    // requestRepaint follows because setBounds repaints only when the bounds actually change.
    setBounds(bounds);
    requestRepaint();
    super.register();
  }

  /**
   * Bit 0x200 takes the content size, 0x400 gives the bounds' size to the content, and 0x100
   * follows the bounds' width with height content plus 12. Example: 100 wide with a line height of
   * 16 gives 100x28.
   */
  public final boolean setBounds(Rect newBounds)
  { Rect bounds = new Rect(newBounds);

    if((style & 0x200) != 0)      { bounds.setWidth(contentBounds.getWidth()); bounds.setHeight(contentBounds.getHeight()); }
    else if((style & 0x400) != 0) contentBounds.copyFrom(bounds.toSize());
    else if((style & 0x100) != 0) { contentBounds.setWidth(bounds.getWidth()); bounds.setWidth(contentBounds.getWidth()); bounds.setHeight(contentBounds.getHeight() + 12); }

    label.clip(bounds.toSize());

    if(iconBounds.isValid() && (style & 3) != 0)
    { Rect area = bounds.obtainCopy().moveOriginTo(0, 0);

      // The icon is placed inside the item's local area using two SizeConstraint modes.
      SizeConstraint.applyMode(area, iconBounds, 25);
      SizeConstraint.applyMode(area, iconBounds, 23);

      area.release();
    }

    if(!super.setBounds(bounds)) return false;

    return true;
  }

  /**
   * Regions are added in local coordinates; attachTree then moves them to screen space.
   */
  protected final void onAttached()
  { if(!contentBounds.isValid()) return;

    if(image != null) addPaintRegion(contentBounds);
    else
    { Rect textBounds = label.getBounds();
      if(textBounds != null) addPaintRegion(textBounds);
    }

    if(iconBounds.isValid()) addPaintRegion(iconBounds);
  }

  protected final void paint(IntBitmap bitmap, boolean complete)
  { if(image != null) bitmap.drawLayer(image, (contentBounds.getWidth() - image.getWidth()) / 2, (contentBounds.getHeight() - image.getHeight()) / 2, alpha);
    else            { label.setColor(currentColor);
                      label.apply(bitmap, complete); }

    if(icon != null) bitmap.drawLayer(icon, iconBounds.left, iconBounds.top, alpha);
  }
}
