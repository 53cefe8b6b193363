/*
 * Reduces 24-bit RGB pixels to a 256-colour palette and one palette index per pixel, using a
 * self-organizing network of 256 neurons. quantize trains the network on a spread-out sample of
 * pixels. Each sample moves the best-matching neuron, and through alterNeighbours its index
 * neighbours, toward the sample, with a learning rate and radius that shrink as training goes on.
 * It then sorts the neurons by green, builds a green lookup index, writes the palette and maps
 * each pixel to its closest neuron. All working arrays are fields, so one instance must not run
 * two quantize calls at once.
 */
package unnamed;

public final class NeuQuant
{
    private int alphaFactor;
    private byte pixels[];
    private int pixelBytes;
    private int sampleFactor;
    /**
     * Each neuron holds blue, green and red, carrying 4 extra fraction bits during training; after
     * training, slot 3 holds its original index.
     */
    private int network[][];
    /**
     * Gives, for each green value 0 to 255, the sorted slot where the colour lookup starts.
     */
    private int netIndex[] = new int[256];
    /**
     * bias is a per-neuron distance penalty and freq a per-neuron win share. Together they steer
     * wins toward neurons that seldom win.
     */
    private int bias[] = new int[256];
    private int freq[] = new int[256];
    /**
     * Neighbour weights by distance from the winner; a weight of 0x40000 moves a neighbour all the
     * way onto the sample.
     */
    private int radPower[] = new int[32];

    public NeuQuant(int i)
    {
        sampleFactor = 15;
    }

    /**
     * rgb must hold width*height pixels, and indices at most that many. colorMap receives 768
     * bytes, three per entry in red, green, blue order.
     */
    public final void quantize(int rgb[], int width, int height, byte indices[], byte colorMap[])
    {
        pixelBytes = width * height * 3;
        pixels = new byte[pixelBytes];
        int pos = pixelBytes;
        // Filled back to front, so pixel p's blue, green and red land at bytes 3p, 3p+1 and 3p+2.
        for(int p = rgb.length; p-- > 0;)
        {
            int red = rgb[p] >>> 16 & 0xff;
            int green = rgb[p] >>> 8 & 0xff;
            int blue = rgb[p] & 0xff;
            pixels[--pos] = (byte)red;
            pixels[--pos] = (byte)green;
            pixels[--pos] = (byte)blue;
        }

        network = new int[256][];
        for(int n = 0; n < 256; n++)
        {
            network[n] = new int[4];
            int neuron[] = network[n];
            // Starts as a grey ramp: neuron n has all three channels at n*16.
            int value = (n << 12) / 256;
            neuron[2] = value;
            neuron[1] = value;
            neuron[0] = value;
            freq[n] = 256;
            bias[n] = 0;
        }

        // Images under 503 pixels are learned from every pixel; the field keeps 1 for later calls
        // on this instance.
        if(pixelBytes < 1509)
            sampleFactor = 1;
        // Example: a 100x100 image has 30000 bytes. With sampleFactor 15 this gives alphaFactor
        // 34, 666 learning steps and a schedule update every 6 steps.
        alphaFactor = 30 + (sampleFactor - 1) / 3;
        byte samples[] = pixels;
        int pix = 0;
        int limit = pixelBytes;
        int samplePixels = pixelBytes / (3 * sampleFactor);
        int delta = samplePixels / 100;
        int alpha = 1024;
        int radius = 2048;
        int rad = 32;
        for(int n = 0; n < rad; n++)
            radPower[n] = alpha * ((alpha - n * n << 8) / alpha);

        int step;
        // Each step is three times a prime (499, 491, 487 or 503). The first prime that does not
        // divide the byte count is chosen, so the walk spreads over the image, and being a
        // multiple of 3 keeps pix on pixel boundaries.
        if(pixelBytes < 1509)
            step = 3;
        else
        if(pixelBytes % 499 != 0)
            step = 1497;
        else
        if(pixelBytes % 491 != 0)
            step = 1473;
        else
        if(pixelBytes % 487 != 0)
            step = 1461;
        else
            step = 1509;
        int sampled = 0;
        for(; sampled < samplePixels;)
        {
            int blue = (samples[pix] & 0xff) << 4;
            int green = (samples[pix + 1] & 0xff) << 4;
            int red = (samples[pix + 2] & 0xff) << 4;
            // closest neuron, and closest neuron after bias adjustment
            int bestDist = 0x7fffffff;
            int bestBiasDist = 0x7fffffff;
            int bestPos = -1;
            int bestBiasPos = -1;
            for(int n = 0; n < 256; n++)
            {
                int neuron[] = network[n];
                int dist;
                if((dist = neuron[0] - blue) < 0)
                    dist = -dist;
                int part;
                if((part = neuron[1] - green) < 0)
                    part = -part;
                dist += part;
                if((part = neuron[2] - red) < 0)
                    part = -part;
                if((dist += part) < bestDist)
                {
                    bestDist = dist;
                    bestPos = n;
                }
                // bias is shifted down 12 bits to distance scale, so the nearest neuron by plain
                // distance and the nearest by biased distance can differ.
                if((dist -= bias[n] >> 12) < bestBiasDist)
                {
                    bestBiasDist = dist;
                    bestBiasPos = n;
                }
                // Each neuron's share decays by 1/1024 while its bias grows. The plain winner then
                // gets 64 of share back and loses 65536 of bias.
                int betaFreq = freq[n] >> 10;
                freq[n] -= betaFreq;
                bias[n] += betaFreq << 10;
            }

            freq[bestPos] += 64;
            bias[bestPos] -= 65536;
            int winner[] = network[bestBiasPos];
            // The biased winner moves alpha/1024 of the way to the sample, which is the full way
            // at the start.
            winner[0] -= alpha * (winner[0] - blue) / 1024;
            winner[1] -= alpha * (winner[1] - green) / 1024;
            winner[2] -= alpha * (winner[2] - red) / 1024;
            if(rad != 0)
                alterNeighbours(rad, bestBiasPos, blue, green, red);
            // One subtraction is enough, since step never exceeds pixelBytes.
            if((pix += step) >= limit)
                pix -= pixelBytes;
            sampled++;
            if(delta == 0)
                delta = 1;
            if(sampled % delta == 0)
            {
                // The rate drops by 1/alphaFactor and the radius by 1/30. rad starts at 2048>>6 =
                // 32, and neighbour updates stop once rad falls to 1.
                alpha -= alpha / alphaFactor;
                radius -= radius / 30;
                if((rad = radius >> 6) <= 1)
                    rad = 0;
                for(int n = 0; n < rad; n++)
                    radPower[n] = alpha * ((rad * rad - n * n << 8) / (rad * rad));

            }
        }

        for(int n = 0; n < 256; n++)
        {
            network[n][0] >>= 4;
            network[n][1] >>= 4;
            network[n][2] >>= 4;
            network[n][3] = n;
        }

        // sort the network by green and build the green index
        int previousCol = 0;
        int startPos = 0;
        // Selection sort by green. Whole neurons are swapped, so the index in slot 3 travels with
        // its colour.
        for(int n = 0; n < 256; n++)
        {
            int neuron[] = network[n];
            int smallPos = n;
            int smallVal = neuron[1];
            for(int m = n + 1; m < 256; m++)
            {
                int other[];
                if((other = network[m])[1] < smallVal)
                {
                    smallPos = m;
                    smallVal = other[1];
                }
            }

            int smallest[] = network[smallPos];
            if(n != smallPos)
            {
                int swap = smallest[0];
                smallest[0] = neuron[0];
                neuron[0] = swap;
                swap = smallest[1];
                smallest[1] = neuron[1];
                neuron[1] = swap;
                swap = smallest[2];
                smallest[2] = neuron[2];
                neuron[2] = swap;
                swap = smallest[3];
                smallest[3] = neuron[3];
                neuron[3] = swap;
            }
            if(smallVal != previousCol)
            {
                // The green value of the run just ended points at that run's middle slot; greens
                // that no neuron has point at the current slot.
                netIndex[previousCol] = startPos + n >> 1;
                for(int m = previousCol + 1; m < smallVal; m++)
                    netIndex[m] = n;

                previousCol = smallVal;
                startPos = n;
            }
        }

        netIndex[previousCol] = startPos + 255 >> 1;
        for(int m = previousCol + 1; m < 256; m++)
            netIndex[m] = 255;

        byte palette[] = new byte[768];
        int order[] = new int[256];
        for(int n = 0; n < 256; n++)
            order[network[n][3]] = n;

        int out = 0;
        for(int n = 0; n < 256; n++)
        {
            int index = order[n];
            palette[out++] = (byte)network[index][2];
            palette[out++] = (byte)network[index][1];
            palette[out++] = (byte)network[index][0];
        }

        for(int p = indices.length; p-- > 0;)
        {
            int red = rgb[p] >>> 16 & 0xff;
            int green = rgb[p] >>> 8 & 0xff;
            int blue = rgb[p] & 0xff;
            // 1000 is above the largest possible distance of 3*255 = 765, so the first neuron
            // checked always becomes the best.
            int bestDist = 1000;
            int best = -1;
            int up = netIndex[green];
            int down = up - 1;
            for(; up < 256 || down >= 0;)
            {
                if(up < 256)
                {
                    int neuron[] = network[up];
                    int dist;
                    // Neurons are sorted by green, so once the green gap alone reaches bestDist,
                    // no neuron further in this direction can do better.
                    if((dist = neuron[1] - green) >= bestDist)
                        up = 256;
                    else
                    {
                        up++;
                        int part;
                        if(dist < 0)
                            dist = -dist;
                        if((part = neuron[0] - blue) < 0)
                            part = -part;
                        dist += part;
                        if(dist < bestDist)
                        {
                            if((part = neuron[2] - red) < 0)
                                part = -part;
                            if((dist += part) < bestDist)
                            {
                                bestDist = dist;
                                best = neuron[3];
                            }
                        }
                    }
                }
                if(down >= 0)
                {
                    int neuron[] = network[down];
                    int dist;
                    if((dist = green - neuron[1]) >= bestDist)
                        down = -1;
                    else
                    {
                        down--;
                        int part;
                        if(dist < 0)
                            dist = -dist;
                        if((part = neuron[0] - blue) < 0)
                            part = -part;
                        dist += part;
                        if(dist < bestDist)
                        {
                            if((part = neuron[2] - red) < 0)
                                part = -part;
                            if((dist += part) < bestDist)
                            {
                                bestDist = dist;
                                best = neuron[3];
                            }
                        }
                    }
                }
            }

            indices[p] = (byte)best;
        }

        for(int n = palette.length; n-- > 0;)
            colorMap[n] = palette[n];

    }
    /**
     * Updates neurons within rad slots of center, stepping outward on both sides. low and high are
     * exclusive bounds clamped to the network, and the slot m away uses radPower[m].
     */
    private void alterNeighbours(int rad, int center, int blue, int green, int red)
    {
        int low;
        if((low = center - rad) < -1)
            low = -1;
        int high;
        if((high = center + rad) > 256)
            high = 256;
        int up = center + 1;
        int down = center - 1;
        int m = 1;
        for(; up < high || down > low;)
        {
            int factor = radPower[m++];
            if(up < high)
            {
                int neuron[] = network[up++];
                try
                {
                    int diff = neuron[0] - blue;
                    neuron[0] -= factor * diff / 0x40000;
                    diff = neuron[1] - green;
                    neuron[1] -= factor * diff / 0x40000;
                    diff = neuron[2] - red;
                    neuron[2] -= factor * diff / 0x40000;
                }
                catch(Exception exception) { }
            }
            if(down > low)
            {
                int neuron[] = network[down--];
                try
                {
                    int diff = neuron[0] - blue;
                    neuron[0] -= factor * diff / 0x40000;
                    diff = neuron[1] - green;
                    neuron[1] -= factor * diff / 0x40000;
                    diff = neuron[2] - red;
                    neuron[2] -= factor * diff / 0x40000;
                }
                catch(Exception exception1) { }
            }
        }

    }
}
