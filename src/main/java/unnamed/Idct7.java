/*
 * Integer inverse transform of the top-left 7x7 of a coefficient array whose rows are 8 ints
 * apart. A column pass writes a 7-stride scratch buffer, and a row pass writes 49 results to
 * output at dp, with rows stride apart. In each pass the even inputs 0, 2, 4 and 6 give x0..x3 and
 * the odd inputs 1, 3 and 5 give y0..y2. Outputs k and 6-k share x and y with opposite signs, and
 * the centre output uses x3 alone.
 */
package unnamed;

public final class Idct7 extends Idct {

  /**
   * Row-major with stride 7, unlike the 8-stride input, and fully rewritten each call.
   */
  private final int[] buffer = new int[ 49 ];

  public Idct7() {
    super( 60, 7, 7 );
  }

  public final void transform(
    final int[] matrix, final int[] output, int dp, final int stride ) {
    int i, rp = 0;
    final int[] buffer = this.buffer;

    // column processing: input rows are 8 apart, buffer rows 7 apart
    for( i = 0; i < 7; ++i ) {
      // even part
      final int p0 = matrix[ i + 0 ] << 13;
      final int p2 = matrix[ i + 16 ];
      final int p4 = matrix[ i + 32 ];
      final int p6 = matrix[ i + 48 ];
      // With only a DC value c, x0..x3 all equal c<<13 and every y is 0, so each buffer entry
      // becomes 4c.
      final int k0 = ( p4 - p6 ) * 7223;
      final int k1 = ( p2 - p4 ) * 2577;
      final int x1 = k0 + k1 + p0 - p4 * 15083;
      final int s26 = p2 + p6;
      final int d4 = p4 - s26;
      final int z = s26 * 10437 + p0;
      final int x0 = k0 + ( z - p6 * 636 );
      final int x2 = k1 + ( z - p2 * 20239 );
      final int x3 = p0 + d4 * 11585;

      // odd part
      final int p1 = matrix[ i + 8 ];
      final int p3 = matrix[ i + 24 ];
      final int p5 = matrix[ i + 40 ];
      final int t0 = ( p1 + p3 ) * 7662;
      final int t1 = ( p1 - p3 ) * 1394;
      final int t2 = t0 - t1;
      final int t3 = t0 + t1;
      final int t4 = ( p3 + p5 ) * -11294;
      final int y1 = t3 + t4;
      final int t5 = ( p1 + p5 ) * 5026;
      final int y0 = t2 + t5;
      final int y2 = t4 + ( t5 + p5 * 15325 );

      // The outer rows get the sum and difference of the same even and odd terms.
      buffer[ i + 0 ] = ( x0 + y0 ) >> 11;
      buffer[ i + 42 ] = ( x0 - y0 ) >> 11;

      buffer[ i + 7 ] = ( x1 + y1 ) >> 11;
      buffer[ i + 35 ] = ( x1 - y1 ) >> 11;

      buffer[ i + 14 ] = ( x2 + y2 ) >> 11;
      buffer[ i + 28 ] = ( x2 - y2 ) >> 11;

      // The centre row has no odd contribution.
      buffer[ i + 21 ] = x3 >> 11;
    }

    // row processing
    for( i = 0; i < 7; ++i ) {
      // even part
      final int p0 = buffer[ rp + 0 ] << 13;
      final int p2 = buffer[ rp + 2 ];
      final int p4 = buffer[ rp + 4 ];
      final int p6 = buffer[ rp + 6 ];
      final int k0 = ( p4 - p6 ) * 7223;
      final int k1 = ( p2 - p4 ) * 2577;
      final int x1 = k0 + k1 + p0 - p4 * 15083;
      final int s26 = p2 + p6;
      final int d4 = p4 - s26;
      final int z = s26 * 10437 + p0;
      final int x0 = k0 + ( z - p6 * 636 );
      final int x2 = k1 + ( z - p2 * 20239 );
      final int x3 = p0 + d4 * 11585;

      // odd part
      final int p1 = buffer[ rp + 1 ];
      final int p3 = buffer[ rp + 3 ];
      final int p5 = buffer[ rp + 5 ];
      final int t0 = ( p1 + p3 ) * 7662;
      final int t1 = ( p1 - p3 ) * 1394;
      final int t2 = t0 - t1;
      final int t3 = t0 + t1;
      final int t4 = ( p3 + p5 ) * -11294;
      final int y1 = t3 + t4;
      final int t5 = ( p1 + p5 ) * 5026;
      final int y0 = t2 + t5;
      final int y2 = t4 + ( t5 + p5 * 15325 );

      // Completing the DC trace, (4c<<13)>>18 gives c/8 rounded down; for example, c = 80 gives 10
      // in all 49 outputs.
      output[ 0 + dp ] = ( x0 + y0 ) >> 18;
      output[ 6 + dp ] = ( x0 - y0 ) >> 18;

      output[ 1 + dp ] = ( x1 + y1 ) >> 18;
      output[ 5 + dp ] = ( x1 - y1 ) >> 18;

      output[ 2 + dp ] = ( x2 + y2 ) >> 18;
      output[ 4 + dp ] = ( x2 - y2 ) >> 18;
      output[ 3 + dp ] = x3 >> 18;

      dp += stride;
      rp += 7;
    }

  }

}
