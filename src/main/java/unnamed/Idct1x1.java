/*
 * Handles the single-sample case: the output is the DC coefficient shifted right by three, which
 * divides it by eight.
 */
package unnamed;

public final class Idct1x1 extends Idct {
    public Idct1x1() {
        super(1, 1, 1);
    }

    public void transform(int[] multipliers, int[] output, int addr, int outputDestLoc) {
        output[addr] = multipliers[0] >> 3;
    }
}
