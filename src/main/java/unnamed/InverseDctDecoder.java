/*
 * Performs an 8×8 inverse DCT in fixed-point integer arithmetic, as two separable passes. The
 * first pass runs down each column of the row-major src coefficients and stores the intermediates
 * in the reusable block array. The second pass runs across each row of block and writes eight
 * samples into dst, starting at dstIndex and moving dstStride per row. Each pass treats inputs 0,
 * 2, 4 and 6 separately from inputs 1, 3, 5 and 7, then pairs sums and differences to fill
 * mirrored outputs.
 */
package unnamed;

public final class InverseDctDecoder extends Idct3 {
  /**
   * Scratch storage that holds the column-pass results between the two passes; every call
   * overwrites it.
   */
  private final int[] block = new int[64];

  public InverseDctDecoder() {
    super(64, 8, 8);
  }

  public final void transform(int[] src, int[] dst, int dstIndex, int dstStride) {
    int[] block = this.block;
    int offset = 0;
    for (int i = 0; i < 8; ++i) {
      int in2 = src[16 + i];
      int in6 = src[48 + i];
      int pFactor = (in2 + in6) * 4433;
      int term = pFactor - in6 * 15137;
      int pTerm = pFactor + in2 * 6270;
      in2 = src[0 + i];
      in6 = src[32 + i];
      // The even-part inputs are shifted left by 13 so they share the scale of the multiplied
      // terms they are added to.
      pFactor = in2 + in6 << 13;
      int tmp0 = in2 - in6 << 13;
      in2 = pFactor + pTerm;
      int tmp11 = pFactor - pTerm;
      int tmp1 = tmp0 + term;
      int tmp2 = tmp0 - term;
      int in7 = src[56 + i];
      in6 = src[40 + i];
      int in3 = src[24 + i];
      int in1 = src[8 + i];
      int z7 = in7 + in1;
      int z6 = in6 + in3;
      pFactor = in7 + in3;
      pTerm = in6 + in1;
      term = (pFactor + pTerm) * 9633;
      in7 *= 2446;
      in6 *= 16819;
      in3 *= 25172;
      in1 *= 12299;
      z7 *= -7373;
      z6 *= -20995;
      pFactor *= -16069;
      pTerm *= -3196;
      tmp0 = pFactor + term;
      term = pTerm + term;
      pFactor = in7 + (z7 + tmp0);
      pTerm = in6 + (z6 + term);
      in7 = in3 + (z6 + tmp0);
      in6 = in1 + (z7 + term);
      // Shifting right by 11 removes 11 of the 13 scale bits, so the row pass receives values
      // carrying 2 extra fraction bits.
      block[0 + offset] = in2 + in6 >> 11;
      block[56 + offset] = in2 - in6 >> 11;
      block[8 + offset] = tmp1 + in7 >> 11;
      block[48 + offset] = tmp1 - in7 >> 11;
      block[16 + offset] = tmp2 + pTerm >> 11;
      block[40 + offset] = tmp2 - pTerm >> 11;
      block[24 + offset] = tmp11 + pFactor >> 11;
      block[32 + offset] = tmp11 - pFactor >> 11;
      ++offset;
    }
    offset = 0;
    // The counter only drives eight iterations; offset walks block one row (8 ints) at a time.
    // dstStride lets dst be a wider buffer, so a stride of 640 places output rows 640 ints apart.
    for (int i = 8; i > 0; --i) {
      int in2 = block[2 + offset];
      int in6 = block[6 + offset];
      int pFactor = (in2 + in6) * 4433;
      int term = pFactor - in6 * 15137;
      int pTerm = pFactor + in2 * 6270;
      in2 = block[0 + offset];
      in6 = block[4 + offset];
      pFactor = in2 + in6 << 13;
      int tmp0 = in2 - in6 << 13;
      in2 = pFactor + pTerm;
      int tmp11 = pFactor - pTerm;
      int tmp1 = tmp0 + term;
      int tmp2 = tmp0 - term;
      int in7 = block[7 + offset];
      in6 = block[5 + offset];
      int in3 = block[3 + offset];
      int in1 = block[1 + offset];
      int z7 = in7 + in1;
      int z6 = in6 + in3;
      pFactor = in7 + in3;
      pTerm = in6 + in1;
      term = (pFactor + pTerm) * 9633;
      in7 *= 2446;
      in6 *= 16819;
      in3 *= 25172;
      in1 *= 12299;
      z7 *= -7373;
      z6 *= -20995;
      pFactor *= -16069;
      pTerm *= -3196;
      tmp0 = pFactor + term;
      term = pTerm + term;
      pFactor = in7 + (z7 + tmp0);
      pTerm = in6 + (z6 + term);
      in7 = in3 + (z6 + tmp0);
      in6 = in1 + (z7 + term);
      // Shifting right by 18 removes the 13 multiplier bits and the 2 carried bits, then divides
      // by 8 more.
      dst[0 + dstIndex] = in2 + in6 >> 18;
      dst[7 + dstIndex] = in2 - in6 >> 18;
      dst[1 + dstIndex] = tmp1 + in7 >> 18;
      dst[6 + dstIndex] = tmp1 - in7 >> 18;
      dst[2 + dstIndex] = tmp2 + pTerm >> 18;
      dst[5 + dstIndex] = tmp2 - pTerm >> 18;
      dst[3 + dstIndex] = tmp11 + pFactor >> 18;
      dst[4 + dstIndex] = tmp11 - pFactor >> 18;
      offset += 8;
      dstIndex += dstStride;
    }
  }
}
