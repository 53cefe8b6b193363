/*
 * Builds an element tree as tags are reported. reset must run first to create the stack and the
 * text table. pushEntity links each new element under the current top, appendText adds text to the
 * top element, popEntity closes it by name, and checkComplete verifies the stack at the end.
 */
package unnamed;

import java.util.Hashtable;
import java.util.Stack;

/**
 * Builds a tree of XmlElement; root is the first element pushed.
 */
public final class EntityStack {
    private Stack entityStack;
    private Hashtable texts;
    protected XmlElement root;
    
    public EntityStack() {
    }
    
    /**
     * Does not clear root, so a tree from an earlier document stays until the next push at depth
     * one.
     */
    public final void reset() {
        this.entityStack = new Stack();
        this.texts = new Hashtable();
    }
    
    public final void checkComplete() {
        if (!this.entityStack.isEmpty()) {
            throw new IllegalStateException("end of document with non closed entities");
        } else if (this.root == null) {
            throw new IllegalStateException("end of document with no entities read");
        }
    }
    
    public final void pushEntity(String name, Hashtable attr) {
        XmlElement parent = null;
        
        if (!this.entityStack.isEmpty())
            parent = (XmlElement)this.entityStack.peek();
        
        this.entityStack.push(new XmlElement(name, attr, parent));
        
        // Set whenever the stack holds exactly one element, so a later top-level element replaces
        // the root.
        if (this.entityStack.size() == 1)
            this.root = (XmlElement)this.entityStack.peek();
    }
    
    public final void popEntity(String name) {
        if (this.entityStack.isEmpty() || !name.equals(((XmlElement)this.entityStack.peek()).getName()))
            throw new IllegalStateException("non matched entity");
        
        this.entityStack.pop();
    }
    
    /**
     * Text outside any element is dropped. Text that comes in several chunks, as around child
     * elements, is joined.
     */
    public final void appendText(String text) {
        if (this.entityStack.isEmpty())
            return;
        
        // Earlier chunks for this element are kept in texts, keyed by the element itself.
        if (this.texts.containsKey(this.entityStack.peek()))
            text = (String)this.texts.get(this.entityStack.peek()) + text;
        this.texts.put(this.entityStack.peek(), text);
        ((XmlElement)this.entityStack.peek()).setText(text);
    }
}
