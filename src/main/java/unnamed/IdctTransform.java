/*
 * Reconstructs a 7x7 block of values from transform coefficients using only integer multiplies,
 * adds and shifts. The constructor passes fixed sizes to Idct and allocates a 49-entry workspace
 * that every transform call reuses, so one instance cannot run two transforms at once. transform
 * applies one butterfly to each of the seven input columns and stores the results in the
 * workspace. It then applies the same butterfly to each workspace row and writes seven outputs per
 * row, moving offset forward by stride between rows.
 */
package unnamed;

public final class IdctTransform extends Idct {
  private final int[] workspace;

  public IdctTransform() {
    super(60, 7, 7);
    workspace = new int[49];
  }

  // 7x7 inverse DCT: a column pass into the workspace, then a row pass into the output.
  public final void transform(final int[] data, final int[] pixels, int offset,
      final int stride) {
    int m = 0;
    final int[] temp = workspace;

    // Despite the name, each iteration handles column r. It reads data[r], data[r+8], ...,
    // data[r+48], so the input is laid out 8 wide and only 7x7 of it is used, and it fills column
    // r of the 7-wide workspace.
    for (int row = 0; row < 7; ++row) {
      // Only the index-0 term is shifted left 13 bits here; the other inputs enter only through
      // constant products.
      final int even0 = data[row] << 13;
      final int even2 = data[row + 16];
      final int even4 = data[row + 32];
      final int even6 = data[row + 48];
      final int diff46 = (even4 - even6) * 7223;
      final int diff24 = (even2 - even4) * 2577;
      final int evenA = diff46 + diff24 + even0 - even4 * 15083;
      final int sum26 = even2 + even6;
      final int middle = even4 - sum26;
      final int base = sum26 * 10437 + even0;
      final int evenB = diff46 + (base - even6 * 636);
      final int evenC = diff24 + (base - even2 * 20239);
      final int evenD = even0 + middle * 11585;
      final int odd1 = data[row + 8];
      final int odd3 = data[row + 24];
      final int odd5 = data[row + 40];
      final int sum13 = (odd1 + odd3) * 7662;
      final int diff13 = (odd1 - odd3) * 1394;
      final int partA = sum13 - diff13;
      final int partB = sum13 + diff13;
      final int sum35 = (odd3 + odd5) * -11294;
      final int oddB = partB + sum35;
      final int sum15 = (odd1 + odd5) * 5026;
      final int oddA = partA + sum15;
      final int oddC = sum35 + (sum15 + odd5 * 15325);
      // Outputs j and 6-j share an even sum and take opposite signs of the odd sum, while output 3
      // (workspace offset 21) has only an even part. Shifting right by 11 after the 13-bit left
      // shift keeps 2 extra fraction bits for the second pass.
      temp[row] = evenB + oddA >> 11;
      temp[row + 42] = evenB - oddA >> 11;
      temp[row + 7] = evenA + oddB >> 11;
      temp[row + 35] = evenA - oddB >> 11;
      temp[row + 14] = evenC + oddC >> 11;
      temp[row + 28] = evenC - oddC >> 11;
      temp[row + 21] = evenD >> 11;
    }

    for (int col = 0; col < 7; ++col) {
      final int even0 = temp[m] << 13;
      final int even2 = temp[m + 2];
      final int even4 = temp[m + 4];
      final int even6 = temp[m + 6];
      final int diff46 = (even4 - even6) * 7223;
      final int diff24 = (even2 - even4) * 2577;
      final int evenA = diff46 + diff24 + even0 - even4 * 15083;
      final int sum26 = even2 + even6;
      final int middle = even4 - sum26;
      final int base = sum26 * 10437 + even0;
      final int evenB = diff46 + (base - even6 * 636);
      final int evenC = diff24 + (base - even2 * 20239);
      final int evenD = even0 + middle * 11585;
      final int odd1 = temp[m + 1];
      final int odd3 = temp[m + 3];
      final int odd5 = temp[m + 5];
      final int sum13 = (odd1 + odd3) * 7662;
      final int diff13 = (odd1 - odd3) * 1394;
      final int partA = sum13 - diff13;
      final int partB = sum13 + diff13;
      final int sum35 = (odd3 + odd5) * -11294;
      final int oddB = partB + sum35;
      final int sum15 = (odd1 + odd5) * 5026;
      final int oddA = partA + sum15;
      final int oddC = sum35 + (sum15 + odd5 * 15325);
      // The right shift of 18 undoes the 13 bits added in this pass, the 2 bits kept in the
      // workspace, and 3 more.
      pixels[offset] = evenB + oddA >> 18;
      pixels[offset + 6] = evenB - oddA >> 18;
      pixels[offset + 1] = evenA + oddB >> 18;
      pixels[offset + 5] = evenA - oddB >> 18;
      pixels[offset + 2] = evenC + oddC >> 18;
      pixels[offset + 4] = evenC - oddC >> 18;
      pixels[offset + 3] = evenD >> 18;
      offset += stride;
      m += 7;
    }
  }
}
