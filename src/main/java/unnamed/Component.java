/*
 * Maintains a tree of rectangular components, each with bounds relative to its parent, a
 * visibility flag and two dirty-region lists, and keeps a RepaintManager reference in step with
 * the tree. addChild links a child and runs attachTree, which copies the parent's manager and
 * screen offset down the subtree and registers visible components as painters. Detaching runs
 * detachTree, children first, which queues regions, unregisters and drops the manager.
 * collectComponents walks the tree parent-first, recording screen positions and clipping queued
 * painters' regions. Repaint requests reach the manager only while it is set and the component is
 * visible.
 */
package unnamed;

import java.util.Vector;

public class Component
{
  /**
   * Both lists grow only while visible (addDirtyRegion, addPaintRegion), are cleared on attach and
   * detach, and are moved into screen space by attachTree and collectComponents.
   */
  protected RectList        dirtyRegion      = new RectList();
  protected RectList        paintDirtyRegion = new RectList();

  /**
   * Expressed in the parent's coordinates; each ancestor's left and top are added to reach screen
   * space.
   */
  protected Rect            bounds  = new Rect(0, 0, 0, 0);
  protected Component       parent;
  protected Vector          children   = new Vector();

  /**
   * Null until attached under a parent that has one; inherited in attachTree and cleared in
   * detachTree.
   */
  protected RepaintManager  manager;

  protected boolean         painterQueued;
  protected boolean         regionsQueued;
  protected boolean         visible;

  /**
   * Absolute position, the sum of this left/top and every ancestor's, refreshed by attachTree and
   * collectComponents.
   */
  protected int             screenX;
  protected int             screenY;


  public Component() { }

  public Component(Rect bounds)
  { this.bounds.copyFrom(bounds);
  }

  protected void paint(IntBitmap bitmap, boolean opaque) { }

  protected void onAttached() { }

  protected final void addDirtyRegion(Rect r)
  { if(visible) dirtyRegion.add(r);
  }

  protected final void addPaintRegion(Rect r)
  { if(visible) paintDirtyRegion.add(r);
  }

  public final void requestRepaint()
  { if(manager == null || !visible) return;
    manager.queueRegions(this);
    manager.addPainter(this);
  }

  public final boolean isVisible()
  { return visible;
  }

  /**
   * Returns false when the flag already matches, without touching the manager.
   */
  public boolean setVisible(boolean visible)
  { if(this.visible == visible) return false;
    if(visible)
    { this.visible = true;
      if(manager != null) manager.addPainter(this);
    }
    else
    { if(manager != null)
      { manager.queueRegions(this);
        manager.removePainter(this);
      }

      // Cleared only after the manager has been told, so the component still counts as visible
      // during queueRegions and removePainter.
      this.visible = false;
    }

    return true;
  }

  /**
   * Children are handled before this component, from the highest index down.
   */
  public final void setVisibleRecursive(boolean visible)
  { int i = children.size();
    while(i-- > 0)
    { Component child = (Component) children.elementAt(i);
      child.setVisibleRecursive(visible);
    }

    setVisible(visible);
  }

  /**
   * Equal bounds return false with no repaint; otherwise the whole subtree repaints, since every
   * descendant's screen position depends on these bounds.
   */
  public boolean setBounds(Rect newBounds)
  { if(newBounds.isSameAs(bounds)) return false;
    bounds.copyFrom(newBounds);

    requestRepaintTree();

    return true;
  }

  public final Rect getBounds()
  { return new Rect(bounds);
  }

  /**
   * Works on a pooled copy that is released only after setBounds has finished with it.
   */
  public final void setLocation(int x, int y)
  { Rect rect = Rect.obtainCopyOf(bounds);
    rect.moveTo(x, y);

    setBounds(rect);
    rect.release();
  }

  public final int getWidth()
  { return bounds.getWidth();
  }

  public final int getHeight()
  { return bounds.getHeight();
  }

  public final Component getParent()
  { return parent;
  }

  public final int getIndex()
  { if(parent == null) return -1;
    return parent.indexOf(this);
  }

  public final int indexOf(Component child)
  { return children.indexOf(child);
  }

  /**
   * With null, returns false if already detached. Otherwise it leaves the current parent first and
   * then joins the new one, returning true.
   */
  public boolean setParent(Component newParent, int index)
  { if(newParent == null)
    { if(parent == null) return false;
      detach();
    }
    else
    { if(parent != null) setParent(null, 0);
      newParent.addChild(this, index);
    }

    return true;
  }

  public boolean addChild(Component child, int index)
  { if(child == null) return false;
    if(child.parent != null) child.detach();

    // Out-of-range indexes clamp: with 3 children, 5 becomes 3 (append) and -2 becomes 0.
    if(index < 0) index = 0;
    if(index > children.size()) index = children.size();

    children.insertElementAt(child, index);
    // Must be set before attachTree, which reads the parent's screen position and manager.
    child.parent = this;
    child.attachTree();

    return true;
  }

  private boolean removeChild(Component child)
  { if(!children.contains(child)) return false;
    // Runs while parent is still set, so the subtree is unregistered before it is unlinked.
    child.detachTree();

    child.parent = null;
    children.removeElement(child);

    return true;
  }

  private boolean detach()
  { if(parent == null) return false;
    return parent.removeChild(this);
  }

  /**
   * Takes the child at position 0; on an empty vector elementAt throws
   * ArrayIndexOutOfBoundsException.
   */
  public final boolean removeFirstChild(int index)
  { Component child = (Component) children.elementAt(0);
    return removeChild(child);
  }

  /**
   * Removes from the last child backward until none remain.
   */
  public final void removeAllChildren()
  { while(children.size() > 0)
      ((Component) children.elementAt(children.size() - 1)).setParent(null, 0);
  }

  /* Stores the bounds of this component, shifted by the offsets of all its ancestors. */
  public final void accumulateOffset(Rect r)
  { r.copyFrom(bounds);

    // Example: own left 5 under a parent at left 10, whose parent is at 0, gives left 15.
    for(Component ancestor = parent; ancestor != null; ancestor = ancestor.parent)
      r.offset(ancestor.bounds.left, ancestor.bounds.top);
  }

  /**
   * The point shifted by this component's left/top must fall inside its bounds; children are then
   * searched from the highest index down, so later children win overlaps. Every child must be a
   * Widget for the cast.
   */
  public final Component getChildAt(int x, int y)
  { if(!bounds.contains(x + bounds.left, y + bounds.top)) return null;

    int i = children.size();
    while(i-- > 0)
    { Widget child = (Widget) children.elementAt(i);
      if(child.bounds.contains(x, y)) return child;
    }

    return null;
  }

  /* Collects this component and its children into the list, updating screen positions and clipping the regions. */
  protected final void collectComponents(Vector list, Rect clip, int x, int y)
  { int left = x + bounds.left;
    int top  = y + bounds.top;

    screenX = left;
    screenY = top;

    Rect visibleClip = clip.obtainCopy();
    // The clip narrows to this component's on-screen box: left 15 and width 40 give 15 to 55.
    visibleClip.intersectBounds(left, top, left + bounds.right - bounds.left, top + bounds.bottom - bounds.top);

    // Only queued painters shift their dirty regions into screen space and clip them.
    if(painterQueued)
    { dirtyRegion.translate(left, top);
      paintDirtyRegion.translate(left, top);
      dirtyRegion.clipTo(visibleClip);
      paintDirtyRegion.clipTo(visibleClip);
    }

    // Parent-first order: each component precedes its children, which follow in index order.
    list.addElement(this);

    int count = children.size();
    for(int i = 0; i < count; i++)
    { Component child = (Component) children.elementAt(i);
      child.collectComponents(list, visibleClip, left, top);
    }

    // Released only after every child has been clipped against it.
    visibleClip.release();
  }

  /**
   * Children first; regions are queued only for visible components, and clearing manager makes
   * later requestRepaint calls return early.
   */
  private void detachTree()
  { int i = children.size();
    while(i-- > 0)
      ((Component) children.elementAt(i)).detachTree();

    if(manager != null)
    { if(visible) manager.queueRegions(this);
      manager.removePainter(this);
      manager = null;
    }

    dirtyRegion.clear();
    paintDirtyRegion.clear();
  }

  private void attachTree()
  { screenX = parent.screenX + bounds.left;
    screenY = parent.screenY + bounds.top;
    manager = parent.manager;

    dirtyRegion.clear();
    paintDirtyRegion.clear();

    // onAttached adds regions in local coordinates, and the translation that follows moves them
    // into screen space.
    if(manager != null && visible)
    { onAttached();
      dirtyRegion.translate(screenX, screenY);
      paintDirtyRegion.translate(screenX, screenY);
      manager.addPainter(this);
    }

    // Children attach after this component, so they read its fresh screen position and manager.
    int i = children.size();
    while(i-- > 0)
      ((Component) children.elementAt(i)).attachTree();
  }

  /* Requests a repaint of all children and then of this component. */
  private void requestRepaintTree()
  { int i = children.size();
    while(i-- > 0)
      ((Component) children.elementAt(i)).requestRepaintTree();

    requestRepaint();
  }

  public String toString()
  { return super.toString();
  }
}
