/*
 * Fits one rectangle, the result, against another, the base, by applying integer modifier codes in
 * order. The codes cover proportional scaling, stretching, clipping, squaring, edge alignment and
 * a half-step move toward the base. The static methods change the result rect in place. An
 * instance keeps its own base and result rects, and getResult runs the public modifiers array over
 * them.
 */
package unnamed;

public final class Decorator {
   /**
    * Applied by getResult in array order, each code acting on the output of the ones before it.
    */
   public int[] modifiers;

   private Rect base;
   private Rect result;

   public Decorator() {
   }

   // applies set of modifications
   public static Rect applyModifiers(Rect basex, Rect result, int modifiersx[]) {
      // Null inputs leave result untouched and return that same object, not a new Rect.
      if (modifiersx == null || basex == null || result == null)
         return result;

      for (int x = 0; x < modifiersx.length; x++)
         applyModifier(basex, result, modifiersx[x]);
      // The caller's result has already been changed in place; a new Rect built from it is
      // returned.
      return new Rect(result);
   }

   // applies modifiers to result
   public static Rect applyModifier(Rect base, Rect result, int modifierx) {

      // Codes not listed here leave result unchanged.
      switch (modifierx) {

         // width-major scale, proper proportions (retangular, take largest value)
         case 1:{
            // Example: base 100x50 and result 300x100 give a width ratio of 3, which beats the
            // height ratio of 2, so height becomes 300*50/100 = 150 and the result is 300x150;
            // integer division truncates.
            if (((float)result.width()/(float)base.width()) > ((float)result.height()/(float)base.height()))
               result.setHeight(result.width()*base.height()/base.width());
            else result.setWidth(result.height()*base.width()/base.height());
         } break;

         // height-major scale, proper proportions (retangular, take smallest value)
         case 2: {
            // Uses the same test as case 1 but sets the other side, so the example there gives
            // width 100*100/50 = 200 and a result of 200x100.
            if (((float)result.width()/(float)base.width()) > ((float)result.height()/(float)base.height()))
               result.setWidth(result.height()*base.width()/base.height());
            else result.setHeight(result.width()*base.height()/base.width());
         } break;

         // aspect modifiers
         case 3: {
            if(((double)result.width()/base.width()) > ((double)result.height()/(double)base.height()))
               result.scaleToWidth(base.width());
            else result.scaleToHeight(base.height());
         } break;

         case 4: {
            // Acts only when result is smaller than base on at least one side.
            if (result.width() < base.width() || result.height() < base.height()) // allow shrink
               if(((double)result.width()/base.width()) > ((double)result.height()/base.height()))
                  result.scaleToWidth(base.width());
               else result.scaleToHeight(base.height()); // uneven shrink
         } break;

         case 5: { // uneven scale
            // Acts only when result is larger than base on at least one side.
            if (result.width() > base.width() || result.height() > base.height()) // allow bigger
               if(((double)result.width()/base.width()) > ((double)result.height()/base.height()))
                  result.scaleToWidth(base.width());
               else result.scaleToHeight(base.height()); // uneven grow
         } break;

         // width/height stretching
         case 6: {
            result.scaleToWidth(base.width());
         } break;

         case 7: {
            result.scaleToHeight(base.height());
         } break;

         case 8: {
            result.setWidth(base.width());
            result.setHeight(base.height());
         } break;

         case 10: {
            result.intersect(base);
         } break;

         // make the rect square
         case 11: {
            // Shortens the longer side to the length of the shorter one.
            if (result.width() > result.height())
               result.setWidth(result.height());
            else result.setHeight(result.width());
         } break;

         // force all edges to snap to corresponding base
         case 20: { result.alignTop(base.top); } break;
         case 21: { result.alignBottom(base.bottom); } break;
         case 22: { result.alignLeft(base.left); } break;
         case 23: { result.alignRight(base.right); } break;
         case 24: { result.alignCenterX(base.centerX()); } break;
         case 25: { result.alignCenterY(base.centerY()); } break;

         // force edges to overlap corresponding base
         case 30: { result.alignBottom(base.top); } break;
         case 31: { result.alignTop(base.bottom); } break;
         case 32: { result.alignRight(base.left); } break;
         case 33: { result.alignLeft(base.right); } break;
         
         // shift position only
         case 60: {
            // Moves halfway toward the base's top-left plus one step away from zero, so dx 7 gives
            // 4, -7 gives -4, and 1 or -1 moves the full 1; the gap shrinks without overshooting
            // whenever it is non-zero.
            int x = base.left-result.left, y = base.top-result.top;
            if (x != 0) x = x > 0 ? (x >> 1)+1 : (x / 2)-1;
            if (y != 0) y = y > 0 ? (y >> 1)+1 : (y / 2)-1;
            result.offset(x,y);
         } break;
      }
      return result;
   }

   public final void setBase(Rect base) {
      // A null base is ignored; otherwise a new Rect built from it is stored.
      if (base != null)
         this.base = new Rect(base);
   }

   public final Rect getBase() {
      if (base == null)
         return null;
      return new Rect(base);
   }

   // stores a copy of the result rect
   public final boolean setResult(Rect dottle) {
      // A null argument is ignored and the stored result is kept; true is returned either way.
      if (dottle != null)
         this.result = new Rect(dottle);
      return true;
   }

   // applies modifiers to result
   public final Rect getResult() {
      // Without a stored result, the stored base object itself is returned, or null if none was
      // set.
      if (result == null)
         return base;
      // applyModifiers changes the stored result in place, so each call applies the modifiers
      // again to the rect already modified.
      return applyModifiers(base, result, modifiers);
   }
}
