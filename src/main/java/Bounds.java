/**
 * Holds the four edges of a rectangle and derives its width and height.
 */
final class Bounds {
   public int left, top, right, bottom;
   
   public int getHeight() { return bottom - top; }
   public int getWidth() { return right - left; }
}
