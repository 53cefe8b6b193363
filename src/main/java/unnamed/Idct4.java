/*
 * Integer inverse transform of the top-left 4x4 of a coefficient array whose rows are 8 ints
 * apart. A column pass fills the instance's scratch buffer, and a row pass writes 16 results into
 * dst starting at dp, with rows stride apart.
 */
package unnamed;

public final class Idct4 extends Idct {

  /**
   * Every slot is rewritten on each call, so nothing carries over between calls.
   */
  private final int[] buffer = new int[ 16 ];

  public Idct4() {
    super( 25, 4, 4 );
  }

  public final void transform(
    final int[] matrix, final int[] dst, int dp, final int stride ) {
    int i, rp = 0;
    final int[] buffer = this.buffer;

    // column processing
    for( i = 0; i < 4; i++ ) {
      int p0 = matrix[ i + 0 ] << 0;
      int p2 = matrix[ i + 16 ] << 0;
      int p1 = matrix[ i + 8 ] << 0;
      int p3 = matrix[ i + 24 ] << 0;

      // With only a DC value c, each buffer entry becomes 4c and every output is (4c<<13)>>18; for
      // example, c = 80 gives 10 everywhere.
      int t0 = p0 + p2 << 2;
      int t1 = p0 - p2 << 2;
      int t2 = ( ( p1 + p3 ) * 4433 ) - p3 * 15137 >> 11;
      int t3 = ( ( p1 + p3 ) * 4433 ) + p1 * 6270 >> 11;

      buffer[ i + 0 ] = t0 + t3;
      buffer[ i + 12 ] = t0 - t3;
      buffer[ i + 4 ] = t1 + t2;
      buffer[ i + 8 ] = t1 - t2;
    }

    // row processing
    for( i = 0; i < 4; i++ ) {
      int p0 = buffer[ rp + 0 ] << 0;
      // Here p1 names the even input at index 2 and p2 the odd one at index 1, the reverse of the
      // column-pass naming.
      int p1 = buffer[ rp + 2 ] << 0;
      int p2 = buffer[ rp + 1 ] << 0;
      int p3 = buffer[ rp + 3 ] << 0;
      int t0 = p0 + p1 << 13;
      int t1 = p0 - p1 << 13;
      int t2 = ( ( p2 + p3 ) * 4433 ) - p3 * 15137;
      int t3 = ( ( p2 + p3 ) * 4433 ) + p2 * 6270;
      dst[ dp + 0 ] = t0 + t3 >> 18;
      dst[ dp + 3 ] = t0 - t3 >> 18;
      dst[ dp + 1 ] = t1 + t2 >> 18;
      dst[ dp + 2 ] = t1 - t2 >> 18;
      dp += stride;
      rp += 4;
    }

  }

}
