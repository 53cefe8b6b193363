/*
 * Integer inverse transform of a full 8x8 coefficient block. A column pass writes a scratch buffer
 * with rows 8 apart. A row pass writes 64 results to output starting at offset, with rows stride
 * apart. In each pass the even inputs give e0..e3 and the odd inputs give o0..o3. Outputs k and
 * 7-k are e_k plus and minus o_(3-k).
 */
package unnamed;

public final class Idct8 extends Idct {

  /**
   * Every entry is rewritten each call, so nothing carries over between calls.
   */
  private final int[] buffer = new int[ 64 ];

  public Idct8() {
    super( 64, 8, 8 );
  }

  public final void transform(
    final int[] matrix,  final int[] output,  int offset,  final int stride ) {
    int i;
    // In the column pass rp counts columns; in the row pass it steps through buffer rows by 8.
    int rp = 0;
    final int[] buffer = this.buffer;

    // column processing
    for( i = 0; i < 8; i++ ) {
      // even part
      final int p2 = matrix[ i + 16 ];
      final int p6 = matrix[ i + 48 ];
      final int z1 = ( p2 + p6 ) * 4433;
      final int t2 = z1 - p6 * 15137;
      final int t3 = z1 + p2 * 6270;
      final int p0 = matrix[ i + 0 ];
      final int p4 = matrix[ i + 32 ];
      // With only a DC value c, e0..e3 all equal c<<13 and the odd terms are 0, so each buffer
      // entry becomes 4c.
      final int t0 = p0 + p4 << 13;
      final int t1 = p0 - p4 << 13;
      final int e0 = t0 + t3;
      final int e3 = t0 - t3;
      final int e1 = t1 + t2;
      final int e2 = t1 - t2;

      // odd part
      final int p7 = matrix[ i + 56 ];
      final int p5 = matrix[ i + 40 ];
      final int p3 = matrix[ i + 24 ];
      final int p1 = matrix[ i + 8 ];
      // Pairwise sums let the four odd outputs share products, using nine multiplications in all.
      final int s71 = p7 + p1;
      final int s53 = p5 + p3;
      final int s73 = p7 + p3;
      final int s51 = p5 + p1;
      final int z5 = ( s73 + s51 ) * 9633;
      final int w7 = p7 * 2446;
      final int w5 = p5 * 16819;
      final int w3 = p3 * 25172;
      final int w1 = p1 * 12299;
      final int m71 = s71 * -7373;
      final int m53 = s53 * -20995;
      final int m73 = s73 * -16069 + z5;
      final int m51 = s51 * -3196 + z5;
      final int o0 = w7 + ( m71 + m73 );
      final int o1 = w5 + ( m53 + m51 );
      final int o2 = w3 + ( m53 + m73 );
      final int o3 = w1 + ( m71 + m51 );

      // Output rows k and 7-k of column rp get the sum and difference of matching even and odd
      // terms.
      buffer[ 0 + rp ] = ( e0 + o3 ) >> 11;
      buffer[ 56 + rp ] = ( e0 - o3 ) >> 11;
      buffer[ 8 + rp ] = ( e1 + o2 ) >> 11;
      buffer[ 48 + rp ] = ( e1 - o2 ) >> 11;
      buffer[ 16 + rp ] = ( e2 + o1 ) >> 11;
      buffer[ 40 + rp ] = ( e2 - o1 ) >> 11;
      buffer[ 24 + rp ] = ( e3 + o0 ) >> 11;
      buffer[ 32 + rp ] = ( e3 - o0 ) >> 11;
      rp += 1;
    }

    // row processing
    for( rp = 0, i = 8; i > 0; i-- ) {
      // even part
      final int p2 = buffer[ 2 + rp ];
      final int p6 = buffer[ 6 + rp ];
      final int z1 = ( p2 + p6 ) * 4433;
      final int t2 = z1 - p6 * 15137;
      final int t3 = z1 + p2 * 6270;
      // The row pass reads elements 0 and 4 from the buffer directly rather than through named
      // locals.
      final int t0 = buffer[ 0 + rp ] + buffer[ 4 + rp ] << 13;
      final int t1 = buffer[ 0 + rp ] - buffer[ 4 + rp ] << 13;
      final int e0 = t0 + t3;
      final int e3 = t0 - t3;
      final int e1 = t1 + t2;
      final int e2 = t1 - t2;

      // odd part
      final int p7 = buffer[ 7 + rp ];
      final int p5 = buffer[ 5 + rp ];
      final int p3 = buffer[ 3 + rp ];
      final int p1 = buffer[ 1 + rp ];
      final int s71 = p7 + p1;
      final int s53 = p5 + p3;
      final int s73 = p7 + p3;
      final int s51 = p5 + p1;
      final int z5 = ( s73 + s51 ) * 9633;
      final int w7 = p7 * 2446;
      final int w5 = p5 * 16819;
      final int w3 = p3 * 25172;
      final int w1 = p1 * 12299;
      final int m71 = s71 * -7373;
      final int m53 = s53 * -20995;
      final int m73 = s73 * -16069 + z5;
      final int m51 = s51 * -3196 + z5;
      final int o0 = w7 + ( m71 + m73 );
      final int o1 = w5 + ( m53 + m51 );
      final int o2 = w3 + ( m53 + m73 );
      final int o3 = w1 + ( m71 + m51 );

      // Completing the DC trace, (4c<<13)>>18 = c/8; for example, c = 80 gives 10 in all 64
      // outputs.
      output[ 0 + offset ] = ( e0 + o3 ) >> 18;
      output[ 7 + offset ] = ( e0 - o3 ) >> 18;
      output[ 1 + offset ] = ( e1 + o2 ) >> 18;
      output[ 6 + offset ] = ( e1 - o2 ) >> 18;
      output[ 2 + offset ] = ( e2 + o1 ) >> 18;
      output[ 5 + offset ] = ( e2 - o1 ) >> 18;
      output[ 3 + offset ] = ( e3 + o0 ) >> 18;
      output[ 4 + offset ] = ( e3 - o0 ) >> 18;
      // offset moves by the caller's stride, so the 8x8 result can sit inside a wider image.
      rp += 8;
      offset += stride;
    }

  }

}
