/*
 * Maps an input range onto a table of sample values by linear interpolation. It then rescales the
 * result from the table's min-to-max span to an output range, all in fixed point with 10 fraction
 * bits. Both ranges start at 0 to 100.
 */
package unnamed;

public final class RangeMapper
{
    private int values[];
    private int lastIndex;
    private int minValue;
    private int maxValue;
    private int span;
    private int halfSpan;
    private int inMin;
    private int inMax;
    private int inSpan;
    private int inHalf;
    private int outMin;
    private int outMax;
    private int outSpan;
    private int shift;
    private int scale;
    private int round;

    public RangeMapper(int data[])
    {
        setValues(data);
        setShift(10);
        setRange(0, 100, 0, 100);
    }


    /**
     * data must not be empty. map divides by span, so a table whose values are all equal makes map
     * throw ArithmeticException.
     */
    private void setValues(int data[])
    {
        values = data;
        lastIndex = values.length - 1;
        minValue = Integer.MAX_VALUE;
        // The first value always replaces it.
        maxValue = Integer.MIN_VALUE;
        for(int i = 0; i <= lastIndex; i++)
        {
            if(minValue > values[i])
                minValue = values[i];
            if(maxValue < values[i])
                maxValue = values[i];
        }

        span = maxValue - minValue;
        halfSpan = span >> 1;
        setRange(inMin, inMax, outMin, outMax);
    }

    public final void setRange(int inLow, int inHigh, int outLow, int outHigh)
    {
        inMin = inLow;
        inMax = inHigh;
        inSpan = inMax - inMin;
        inHalf = inSpan >> 1;
        outMin = outLow;
        outMax = outHigh;
        outSpan = outMax - outMin;
    }

    public final void setShift(int bits)
    {
        shift = 10;
        scale = 1 << shift;
        round = 1 << shift - 1;
    }


    // Interpolates the sample values in fixed point and scales the result to the output range.
    public final int map(int input)
    {
        int weighted = 0;
        if(input >= inMax)
            weighted = (values[lastIndex] - minValue) * scale;
        else
        if(input <= inMin)
        {
            weighted = (values[0] - minValue) * scale;
        } else
        {
            // Example with values {0,10,20} and both ranges 0..100: input 50 gives position
            // 102450/100 = 1024, so index 1, fraction 0 and weighted 10240. The result is
            // ((10250/20)*100 + 512)>>>10 = 50.
            int position = (input - inMin) * lastIndex * scale + inHalf;
            int index = (position /= inSpan) >>> shift;
            int fraction = position - index * scale;
            weighted = (values[index] - minValue) * (scale - fraction) + (values[index + 1] - minValue) * fraction;
        }
        return (((weighted + halfSpan) / span * outSpan + round) >>> shift) + outMin;
    }
}
