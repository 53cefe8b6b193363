/*
 * A node in a view tree whose bounds are relative to its parent. A node gets its RenderHost from
 * its parent when it is added; attached nodes are then submitted, and their dirty rectangles are
 * moved to absolute positions. Removal releases the whole subtree from the host, children before
 * parents. collect walks the tree parent-first, recording absolute origins, narrowing the clip at
 * each level and appending every node to a queue. setAttached decides whether a node is submitted
 * to its host and whether markDirty and markDirtyAfter record anything.
 */
package unnamed;

import java.util.Vector;

public class ViewNode
{
    /**
     * Relative to the parent's origin; getAbsoluteBounds adds up the ancestors' offsets.
     */
    public Rect bounds;
    /**
     * Absolute origin, set in attachToHost and again in collect.
     */
    public int absX;
    public int absY;
    public boolean enabled;
    public Vector children;
    public ViewNode parent;
    public RenderHost host;
    public boolean attached;
    /**
     * Dirty rects before and after layout; they are cleared on attach and detach, and collect
     * translates them to absolute positions when trackDirty is set.
     */
    public RectList dirtyBefore;
    public RectList dirtyAfter;
    public boolean trackDirty;

    public ViewNode()
    {
        this.dirtyBefore = new RectList();
        this.dirtyAfter = new RectList();
        this.bounds = new Rect(0, 0, 0, 0);
        this.children = new Vector();
    }

    public ViewNode(Rect bounds)
    {
        this.dirtyBefore = new RectList();
        this.dirtyAfter = new RectList();
        this.bounds = new Rect(0, 0, 0, 0);
        this.children = new Vector();

        if(bounds != null) this.bounds.set(bounds);
    }

    public void paint(ArgbBitmap bmp, boolean clear) {}
    public void layout() {}

    /**
     * Rects are recorded only while the node is attached.
     */
    public final void markDirty(Rect rect)
    {
        if(this.attached)
            this.dirtyBefore.addRect(rect);

    }

    public final void markDirtyAfter(Rect rect)
    {
        if(this.attached)
            this.dirtyAfter.addRect(rect);
    }

    /**
     * Needs both a host and the attached flag; the host is invalidated and then given the node
     * again.
     */
    public final void notifyHost()
    {
        if(this.host != null && this.attached)
        {
            this.host.invalidate(this);
            this.host.submit(this);
        }
    }

    /**
     * Returns false when the flag is unchanged. Attaching submits the node to its host; detaching
     * invalidates and releases it before the flag is cleared.
     */
    public boolean setAttached(boolean bool)
    {
        if(this.attached == bool) return false;
        else if(bool)
        {
            this.attached = true;
            if(this.host != null)
                this.host.submit(this);

        }
        else
        {
            if(this.host != null)
            {
                this.host.invalidate(this);
                this.host.release(this);
            }

            this.attached = false;
        }

        return true;
    }

    /**
     * Children first, last to first, then the node itself.
     */
    public final void setAttachedRecursive(boolean bool)
    {
        int index = this.children.size();
        while(index-- > 0)
            ((ViewNode)this.children.elementAt(index)).setAttachedRecursive(bool);

        this.setAttached(bool);
    }

    /**
     * Returns false and skips the subtree notification when the rect equals the current bounds.
     */
    public boolean setBoundsIfChanged(Rect rect)
    {
        if(rect.sameAs(this.bounds))
            return false;

        this.bounds.set(rect);
        this.updateBoundsRecursive();
        return true;
    }

    /**
     * Returns a new Rect, so callers can move or resize the result without changing this node.
     */
    public final Rect getBounds()
    {
        return new Rect(this.bounds);
    }

    public final void offsetBy(int dx, int dy)
    {
        Rect moved;
        (moved = Rect.obtain(this.bounds)).moveTo(dx, dy);
        this.setBoundsIfChanged(moved);
        moved.recycle();
    }

    public final int getWidth()
    {
        return this.bounds.width();
    }

    public final int getHeight()
    {
        return this.bounds.height();
    }

    public final int getIndex()
    {
        if(this.parent == null) return -1;
        else return this.parent.indexOfChild(this);
    }

    public final int indexOfChild(ViewNode child)
    {
        return this.children.indexOf(child);
    }

    /**
     * A null parent detaches the node and returns false if it had no parent. Otherwise the node
     * leaves its old parent and is inserted at index in the new one.
     */
    public boolean setParent(ViewNode parent, int index)
    {
        if(parent == null)
        {
            if(this.parent == null) return false;
            else this.detach();
        }
        else
        {
            if(this.parent != null) this.setParent(null, 0);
            parent.addChild(this, index);
        }

        return true;
    }

    /**
     * Clamps index into range: with 4 children, -3 becomes 0 and 10 becomes 4. parent is set
     * before attachToHost because that method reads the parent's host and origin.
     */
    public boolean addChild(ViewNode child, int index)
    {
        if(child == null) return false;
        else
        {
            if(index < 0) index = 0;
            if(index > this.children.size()) index = this.children.size();
            if(child.parent != null) child.detach();

            this.children.insertElementAt(child, index);
            child.parent = this;
            child.attachToHost();
            return true;
        }
    }

    /**
     * Releases the subtree from the host before clearing the parent link.
     */
    public final boolean removeChild(ViewNode child)
    {
        if(!this.children.contains(child))
            return false;

        child.detachFromHost();
        child.parent = null;
        this.children.removeElement(child);
        return true;
    }

    public final boolean detach()
    {
        return this.parent == null ? false : this.parent.removeChild(this);
    }

    public final boolean removeChildAt(int index)
    {
        return this.removeChild((ViewNode)this.children.elementAt(index));
    }

    /**
     * Removes from the end through setParent, so subclass overrides of setParent, such as
     * BrowseView's teardown, run for each child.
     */
    public final void removeAllChildren()
    {
        while(this.children.size() > 0)
            ((ViewNode)this.children.elementAt(this.children.size() - 1)).setParent(null, 0);
    }

    public final void getAbsoluteBounds(Rect out)
    {
        ViewNode current = this;
        out.set(current.bounds);

        for(current = current.parent; current != null; current = current.parent)
            out.offset(current.bounds.left, current.bounds.top);

    }

    /**
     * x and y are in this node's coordinates. Children are searched last to first, so the most
     * recently inserted child wins an overlap. The result is null if the point is outside this
     * node or outside every child.
     */
    public final ViewNode childAt(int x, int y)
    {
        if(!this.bounds.contains(x + this.bounds.left, y + this.bounds.top))
            return null;

        Widget child = null;
        int index = this.children.size();

        do
        {
            if(index-- <= 0) return null;
        }
        while(!(child = (Widget)this.children.elementAt(index)).bounds.contains(x, y));

        return child;
    }

    /**
     * Example: a node at left 10, top 5 under a parent whose origin is 100,50 gets origin 110,55.
     * Each child is then clipped to this node's absolute area.
     */
    public final void collect(Vector ioQueue, Rect clipRect, int startX, int startY)
    {
        startX += this.bounds.left;
        startY += this.bounds.top;
        this.absX = startX;
        this.absY = startY;
        Rect clip;
        (clip = clipRect.obtainCopy()).intersect(startX, startY, startX + this.bounds.right
                                        - this.bounds.left, startY + this.bounds.bottom - this.bounds.top);

        // Dirty rects are made absolute and clipped only when trackDirty is set.
        if(this.trackDirty)
        {
            this.dirtyBefore.translate(startX, startY);
            this.dirtyAfter.translate(startX, startY);
            this.dirtyBefore.intersectWith(clip);
            this.dirtyAfter.intersectWith(clip);
        }

        ioQueue.addElement(this);
        int count = this.children.size();
        ViewNode child;

        for(int index = 0; index < count; ++index)
        {
            (child = (ViewNode)this.children.elementAt(index)).collect(ioQueue, clip, startX, startY);
        }

        clip.recycle();
    }

    /**
     * Children are released first; the host is invalidated only for an attached node, but it is
     * released either way.
     */
    private void detachFromHost()
    {
        int index = this.children.size();

        while(index-- > 0)
        {
            ViewNode child;
            (child = (ViewNode)this.children.elementAt(index)).detachFromHost();
        }

        if(this.host != null)
        {
            if(this.attached)
                this.host.invalidate(this);

            this.host.release(this);
            this.host = null;
        }
        this.dirtyBefore.clear();
        this.dirtyAfter.clear();
    }

    /**
     * Needs a parent. Layout runs, and its dirty rects are shifted to absolute positions, only
     * when the node is attached and has a host; the walk then goes on to the children, last to
     * first.
     */
    private void attachToHost()
    {
        this.absX = this.parent.absX + this.bounds.left;
        this.absY = this.parent.absY + this.bounds.top;
        this.host = this.parent.host;
        this.dirtyBefore.clear();
        this.dirtyAfter.clear();

        if(this.host != null && this.attached)
        {
            this.layout();
            this.dirtyBefore.translate(this.absX, this.absY);
            this.dirtyAfter.translate(this.absX, this.absY);
            this.host.submit(this);
        }

        for(int index = this.children.size(); index-- > 0;)
            ((ViewNode)this.children.elementAt(index)).attachToHost();

    }

    /**
     * Notifies the children, last to first, before the node itself.
     */
    public final void updateBoundsRecursive()
    {
        int index = this.children.size();
        while(index-- > 0)
        {
            ViewNode child;
            (child = (ViewNode)this.children.elementAt(index)).updateBoundsRecursive();
        }
        this.notifyHost();
    }

    public String toString()
    {
        // Appending an empty string leaves the default Object text unchanged.
        return (new StringBuffer(String.valueOf(super.toString()))).append("").toString();
    }
}
