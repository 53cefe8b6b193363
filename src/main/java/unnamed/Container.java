/*
 * Holds an XML-like element tree in which each node has a tag, text, a Hashtable of string
 * attributes and an ordered Vector of children, and the constructor links a new node to its parent
 * through adoptChild. Lookups work on direct children, on a whole subtree walked depth-first
 * through parent links without a stack, or upward through ancestors. NodeFilter objects built by
 * createPredicate let callers match on a tag and attribute pairs. toString renders the tree as
 * indented markup through recursive writeTo calls that share one StringBuffer.
 */
package unnamed;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

public final class Container {
   public Container parent;
   public String tag;
   public String text;
   /**
    * Kept as passed in and read by every attribute lookup and by writeTo, so it must not be null,
    * and its values are cast to String.
    */
   private Hashtable attributes;
   private Vector children;

   public Container (String t, Hashtable a, Container parentElement) {
      tag = t;
      attributes = a;
      text = "";
      children = new Vector();
      // parent is assigned before adoptChild runs, so inside adoptChild the removal step works on
      // the new parent's list, which does not yet hold this node.
      if ((parent = parentElement) != null)
         parent.adoptChild(this);
   }

   /* --------------------------
    * structure navigation
    * --------------------------
    */

   private int childCount() {
      return children.size();
   }

   private Container childAt(int index) {
      if (index < 0 || index >= children.size())
         return null;
      return (Container) children.elementAt(index);
   }

   /**
    * Scans every child and keeps overwriting found, so with duplicate tags the last matching child
    * is returned, or null if none matches.
    */
   public final Container findChildByTag(String findTag) {
      Container found = null;
      for (Enumeration i = children.elements(); i.hasMoreElements(); ) {
         Container child = (Container) i.nextElement();
         if (child.tag.equals(findTag))
            found = child;
      }
      return(found);
   }

   /**
    * Compares by identity, not equals, and returns the position in children or -1.
    */
   private int indexOfChild(Container node) {
      Enumeration e = children.elements();
      for (int i = 0; e.hasMoreElements(); i++) {
         if (e.nextElement() == node)
            return (i);
      }
      return (-1);
   }

   /**
    * A node sits in only one child list at a time, because it is removed from any former parent
    * first; adding a child already held is ignored.
    */
   private void adoptChild(Container node) {
      if (children.contains(node))
         return;
      if (node.parent != null) {
         node.parent.children.removeElement(node);
      }
      children.addElement(node);
      node.parent = this;
   }

   /* --------------------------
    * search and retrieval
    * --------------------------
    */

   public final boolean hasTag (String s) {
      return (tag.equals(s));
   }

   public final String getAttribute (String attributeTag) {
      return((String) attributes.get(attributeTag));
   }

   public final boolean hasAttribute (String attributeTag) {
      return attributes.containsKey(attributeTag);
   }

   public final boolean hasAttributeValue(String name, String value) {
      if (attributes.containsKey(name))
         return attributes.get(name).equals(value);
      return false;
   }

   // depth-first search of my subtree, myself included, for the specified tag and attribute values
   public final Container findInSubtree(String findTag, String findName, String findValue) {
      Container self = this;
      int index = 0;
      // The walk ends on reaching this node's own parent (null for a root), so only this subtree
      // is visited. Example for this node with leaf children A and B: this is checked, then A; A
      // has no children, so the walk climbs to this with index 1 and goes to B; it climbs again
      // with index 2, which equals the count, and then climbs past this, ending the walk.
      while (self != parent) {
         // check the current node
         if (index == 0 && self.tag.equals(findTag)) {
            if (findName == null)
               return self;
            // only the attribute name is given
            if (findValue == null && self.hasAttribute(findName))
               return self;
            // Needs the name and an equal value; a null value with a missing name fails here,
            // because hasAttributeValue first requires the key.
            if (self.hasAttributeValue(findName, findValue))
               return self;
         }

         if (index == self.childCount()) {
            // Climbing resumes at the sibling after self, found from self's position in its
            // parent.
            int cloc = (self.parent != null) ? self.parent.indexOfChild(self) + 1 : 0;
            self = self.parent;
            index = cloc;
         } else {
            self = self.childAt(index);
            index = 0;
         }
      }
      return null;
   }

   // find a matching child, walking up through the parents up to the root
   public final Container findNearest(String findTag, String findName, String findValue) {
      Container found = null,top = this;

      // Each level tests only the direct children of top, so the children of this node come first,
      // then its siblings, then the siblings of each ancestor; the root, which is no one's child,
      // is tested last.
      while (top != null) {
         found = null;

         // look for a matching child
         for (Enumeration e = top.children.elements(); e.hasMoreElements();) {
            Container xml = (Container) e.nextElement();
            if (xml.tag.equals(findTag))
               // does it have a attribute/value match?
               if (findName == null || xml.hasAttributeValue(findName,findValue))
                  return(xml);
         }

         // nothing found, try my parents
         if (top.parent != null) {
            top = top.parent;
            continue;
         }

         // check against root
         if (top.tag.equals(findTag) &&
            (findName == null || top.hasAttributeValue(findName,findValue)))
            found = top;
         break;
      }
      return(found);
   }

   // find child based on predicate
   public final Container findChildMatching (NodeFilter p) {
      Container found;
      // Returns the first child, in order, that the filter accepts, or null.
      for (Enumeration e = children.elements(); e.hasMoreElements();) {
         found = (Container) e.nextElement();
         if (p.matches(found))
            return found;
      }
      return null;
   }

   /* --------------------------
    * filters
    * --------------------------
    */

   public static final NodeFilter createPredicate (final String findTag, final String[] attributes) {
      // only search on tag name
      if (attributes == null)
         return new NodeFilter() {
            private final String tag = findTag;
            public final boolean matches (Container object) {
               return object.tag.equals(tag);
            }
         };

      // search on name/value pairs
      if ((attributes.length &1) == 1)
         throw new IllegalArgumentException("XmlElement.createPredicate: Odd number of strings in attribute list!");

      return new NodeFilter() {
         private final String tag = findTag;
         private final String[] pairList = attributes;

         public final boolean matches (Container element) {
            // check the tag name if one is given
            if (tag != null && !element.hasTag(tag))
               return false;

            // Example: {"id", null, "class", "x"} gives two pairs, so id must exist with any value
            // and class must exist and equal x.
            int pairs = pairList.length/2;
            for (int i = 0, x = 0, y = 1; i < pairs; i++, x += 2, y += 2) {
               // attribute names may not be null
               if (pairList[x] == null)
                  throw new java.lang.IllegalStateException("XmlElement.createPredicate: Only attribute values may be null!");

               // this attribute doesn't exist, search failed
               if (!element.hasAttribute(pairList[x]))
                  return false;

               // a given value must match
               if (pairList[y] != null && !element.hasAttributeValue(pairList[x],pairList[y]))
                  return false;
            }
            return true;
         }
      };
   }

   /* --------------------------
    * construction and write
    * --------------------------
    */

   private void writeTo (int level, StringBuffer out) {
      // Only the top-level call clears the buffer, so the output holds just this tree; nested
      // calls append to it.
      if (level == 0)
         out.setLength(0);

      // tab over
      if (!tag.equals("tspan"))
         for (int x = 0; x < level; x++)
            out.append('\t');
      out.append('<');
      out.append(tag);

      // Each attribute goes on its own line, indented to the element's level plus two spaces, in
      // the order the Hashtable enumerates its keys.
      for (Enumeration e = attributes.keys(); e.hasMoreElements();) {
         String name = (String) e.nextElement();
         String value = (String) attributes.get(name);
         out.append('\n');
         for (int x = 0; x < level; x++)
            out.append('\t');
         out.append("  ");
         out.append(name);
         out.append('=');
         out.append('"');
         out.append(value);
         out.append('"');
      }

      // Text that is null, empty or a single newline counts as absent, and if there are no
      // children either, the element self-closes.
      if (text == null || text.length() == 0 || text.equals("\n"))
         if (children.size() == 0) {
            out.append("/>\n");
            return;
         }

      out.append('>');

      // CAREFUL!! DON'T ADD \ns
      if (text != null && text.length() != 0 && !text.equals("\n"))
         out.append(text.trim());

      // Children are written one level deeper after a newline, and the closing tag is then
      // indented back to this level.
      if (children.size() > 0) {
         out.append('\n');
         for (Enumeration e = children.elements(); e.hasMoreElements(); )
            ((Container) e.nextElement()).writeTo(level+1,out);
         for (int x = 0; x < level; x++)
            out.append('\t');
      }

      out.append("</");
      out.append(tag);
      out.append('>');
      if (!tag.equals("tspan")) out.append('\n');
   }

   public final String toString() {
      StringBuffer out = new StringBuffer();
      writeTo(0,out);
      return out.toString();
   }
}
