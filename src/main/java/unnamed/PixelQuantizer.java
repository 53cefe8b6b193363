/*
 * Builds a 256-colour palette with a one-dimensional self-organising network and maps every pixel
 * to it. quantize unpacks the packed RGB raster into b, g, r bytes and lays 256 neurons along the
 * grey line. learn pulls neurons towards sampled pixels with shrinking rate and neighbourhood, and
 * contest's frequency bias draws idle neurons in. unbias scales neurons to 0-255 and tags each
 * with its index, buildIndex sorts by green for search, and buildColorMap writes the palette in
 * tag order so findClosest's tags index it directly.
 */
package unnamed;

/**
 * Quantizes an rgb image to 256 colours with a small self-organising
 * network of colour neurons.
 */
public final class PixelQuantizer {
	/**
	 * Pixels as b, g, r byte triples.
	 */
	public byte pixelBytes [];
	public int pixelByteCount;
	public int samplingFactor;
	/** for each green value, the network index to start searching from */
	public int segmentEnds [] = new int [256];
	/** neighbourhood weights by distance from the winning neuron */
	public int rdf [] = new int [32];
	/** neurons (b, g, r, index), their bias and their frequency */
	public int network [][], netBias [] = new int [256], netFreq [] = new int [256];
	/**
	 * Divisor for each learning-rate decay step; larger sampling factors decay more slowly.
	 */
	public int alphaDecay;

	/** @param minkowskiVal sampling factor for learning */
	public PixelQuantizer (int minkowskiVal) {
		samplingFactor = minkowskiVal;
	}

	/** 
	 * Builds a 256 colour palette for the raster, writes each pixel's
	 * palette index to indexes and the palette (r, g, b per entry) to cmap.
	 */
	public final void quantize (int raster [], int width, int height, byte indexes [], byte cmap [])
	{
		// raster must hold width*height pixels, since the bytes are sized from these but filled
		// from raster.length.
		pixelByteCount = width * height * 3;
        pixelBytes = new byte [pixelByteCount];

		int r, g, b, rgb, k=pixelBytes.length;
		// Walking backwards with k falling from the end stores pixel i as b, g, r at 3i, 3i+1,
		// 3i+2, the order learn reads.
		for (int i=raster.length; i-->0; ) {
            rgb = raster[i];
            r = (rgb>>>16)&0xff;
            g = (rgb>>>8)&0xff;
            b = rgb&0xff;
            pixelBytes [--k] = (byte) (r & 0xff);
            pixelBytes [--k] = (byte) (g & 0xff);
            pixelBytes [--k] = (byte) (b & 0xff);
		}

        // spread the initial network along the grey diagonal
        network = new int [256][];
        for (int i0=0; i0<256; i0++) {
            network[i0] = new int [4];
            // Neurons carry 4 fractional bits: entry i starts at (i<<12)/256 = 16i, grey level i
            // in that scale.
            network [i0][0] = 
            network [i0][1] =
            network [i0][2] = (i0<<12)/256;
            netFreq [i0] = 256;
            netBias [i0] = 0;
        }

        byte ncmap [] = process();

        // Each index is the neuron tag from findClosest, the same tag that orders cmap.
        for (int i2=indexes.length; i2-->0; ) {
            rgb = raster[i2];
            r = (rgb>>>16)&0xff;
            g = (rgb>>>8)&0xff;
            indexes [i2] = (byte) (findClosest (rgb&0xff, g, r)&0xff);
        }

        // cmap must hold at least 768 bytes.
        for (int i3=ncmap.length; i3-->0; )
            cmap [i3] = ncmap [i3];
	}

	/** Builds the colour map in the order of the neurons' original indices. */
	private byte [] buildColorMap() {
		
        // index maps each tag to the neuron's sorted position, so palette entry k is the neuron
        // tagged k, stored r, g, b.
        byte cmap [] = new byte [768];
		int index [] = new int [256];
        for (int i=0; i<256; i++)
			index [network[i][3]] = i;

		for (int i0=0, i1=0; i1<256; i1++) {
			int t = index[i1];
			cmap [i0++] = (byte) network[t][2];
			cmap [i0++] = (byte) network[t][1];
			cmap [i0++] = (byte) network[t][0];
		}

		return cmap;
	}

	/** sorts net by green with selection sort and fills segmentEnds */
	private void buildIndex() {
		int i, j, smallpos, smallval;
		int p [], q [];
		int previouscol, startpos;

        previouscol = 0;
        startpos = 0;
        // Afterwards segmentEnds[g] is the middle of the run of neurons with green g, and greens
        // with no neuron point at the next run's start.
        for (i=0; i<256; i++) {
            p = network[i];
            smallpos = i;
			smallval = p[1]; // Index on g
			// find smallest other unsorted entry
            for (j=i+1; j<256; j++) {
				q = network[j];
                if (q[1] < smallval) {
                    smallpos = j;
                    smallval = q[1];	// Index on g
                }
            }
			q = network[smallpos];
			// swap entries
            if (i != smallpos) {
				j = q[0];
				q[0] = p[0];
				p[0] = j;
				j = q[1];
				q[1] = p[1];
				p[1] = j;
				j = q[2];
				q[2] = p[2];
				p[2] = j;
				j = q[3];
				q[3] = p[3];
				p[3] = j;
			}
            if (smallval != previouscol) {
                // E.g. a run of green 5 at sorted positions 10 to 13 closes when i is 14, storing
                // (10+14)>>1 = 12.
                segmentEnds[previouscol] = (startpos+i)>>1;
                for (j=previouscol+1; j<smallval; j++)
					segmentEnds[j] = i;
                previouscol = smallval;
                startpos = i;
            }
        }
        // The last run closes against 255, and every higher green points at the last neuron.
        segmentEnds[previouscol] = (startpos+255)>>1;
		for (j=previouscol+1; j<256; j++)
        	segmentEnds[j] = 255;
	}

	/**
	 * Trains the network on a sample of the pixels, stepping through
	 * them with a stride that is not a divisor of the image size.
	 */
	private void learn() {
		int i, j, b, g, r;
		int radius, rad, alpha, step, delta, samplepixels;
		byte p [];

		int mindivisor = 30;
		int defaultslide = 1024; // initial learning factor

		// Images under 503 pixels are sampled completely.
		if (pixelByteCount < 1509) samplingFactor = 1;
		// E.g. samplingFactor 10 gives 30 + 9/3 = 33.
		alphaDecay = mindivisor + (samplingFactor-1)/3;

		p = pixelBytes;
		int search = 0, limit = pixelByteCount;

		// Decay happens every delta samples, about 100 times over the run.
		delta = ((samplepixels = pixelByteCount/(3*samplingFactor)) / 100);
		alpha = defaultslide;

		// radius 2048 gives rad 32, filling all 32 weights: alpha*256*(1 - i²/rad²), 262144 at the
		// centre with alpha 1024.
		radius = 2048; // neighbourhood radius scaled by 64
		rad = radius >> 6;

		for (i=0; i < rad; i++) rdf[i] = alpha * (((rad*rad - i*i)*256) / (rad*rad));

		// The stride is three times the first of 499, 491, 487 that does not divide the byte
		// count, else three times 503.
		if (pixelByteCount < 1509) step = 3;
		else
		if (pixelByteCount % 499 != 0) step = 1497;
		else
		if (pixelByteCount % 491 != 0) step = 1473;
		else
		if (pixelByteCount % 487 != 0) step = 1461;
		else step = 1509;
		
		i = 0;
		int ii = 0;
		while (i < samplepixels) {

            // Scaled by 16 to match the neurons' 4 fractional bits.
            b = (p [search+0]&0xff)<<4;
            g = (p [search+1]&0xff)<<4;
            r = (p [search+2]&0xff)<<4;
			ii = contest (b, g, r);
            alterSingle (alpha, ii, b, g, r);
            if (rad != 0) alterNeighbours (rad, ii, b, g, r);

            // step and the byte count are multiples of 3, so wrapping always lands on a pixel's
            // blue byte.
            if ((search += step) >= limit) search -= pixelByteCount;
            // Keeps the modulo below valid when fewer than 100 pixels are sampled.
            if (delta==0) delta = 1;
			i++;
            if (i%delta == 0) {
				// shrink learning factor and neighbourhood
                alpha -= alpha / alphaDecay;
				radius -= radius / 30;
                rad = radius >> 6;
                // From radius 1 down, neighbours are no longer moved.
                if (rad <= 1) rad = 0;
                for (j=0; j<rad; j++)
                    rdf[j] = alpha * (((rad*rad - j*j)*256) / (rad*rad));
            }
        }
	}

	/**
	 * Returns the index of the palette colour closest to (b, g, r),
	 * searching up and down from the entry for the green value.
	 */
	private int findClosest (int b, int g, int r) {
        int best, bestd;
        int dist, diff, ralpha, rbeta;
        int [] p;
        // 1000 exceeds any L1 distance between 0-255 colours (at most 765), so a tag is always
        // found.
        bestd = 1000;
        best = -1;
        ralpha = segmentEnds [g];
        rbeta = ralpha - 1;
        while (ralpha<256 || rbeta>=0) {
            if (ralpha < 256) {
				p = network[ralpha];
                dist = p[1] - g;
				// Neurons are sorted by green, so once the green gap alone reaches bestd no
				// further neuron this way can be closer.
				if (dist >= bestd)
					ralpha = 256; // stop iter
                else {
                    ralpha++;
                    if (dist < 0) dist = -dist;
                    diff = p[0] - b;
                    if (diff < 0) diff = -diff;
                    dist += diff;
                    // Red is added only while green plus blue still beat the best.
                    if (dist < bestd) {
                        diff = p[2] - r;
                        if (diff < 0) diff = -diff;
                        dist += diff;
                        if (dist < bestd) {
							bestd = dist;
							best = p[3];
						}
                    }
                }
            }
            if (rbeta >= 0) {
				p = network[rbeta];
                dist = g - p[1];
                if (dist >= bestd)
					rbeta = -1; // stop iter
                else {
                    rbeta--;
                    if (dist < 0) dist = -dist;
                    diff = p[0] - b;
                    if (diff < 0) diff = -diff;
                    dist += diff;
                    if (dist < bestd) {
                        diff = p[2] - r;
                        if (diff < 0) diff = -diff;
                        dist += diff;
                        if (dist < bestd) {
							bestd = dist;
							best = p[3];
						}
                    }
                }
            }
        }
        return (best);
	}

	private byte [] process() {
        learn();
        unbias();
        buildIndex();

        return buildColorMap();
	}

	/** Scales the neurons back to 0-255 and records their original index. */
	private void unbias() {
        int i;

        for (i=0; i<256; i++) {
            network[i][0] >>= 4;
            network[i][1] >>= 4;
            network[i][2] >>= 4;
            // Tags survive the sort in buildIndex, keeping findClosest and buildColorMap in
            // agreement on palette order.
            network[i][3] = i; // the index
        }
	}

	/** Moves the neurons around i towards (b, g, r), weighted by rdf. */
	private void alterNeighbours (int radius, int i, int b, int g, int r) {
		int lo, hi, lorad, rdf_i;
		int cprime, m;

        // lo and hi are exclusive bounds clipped to the array; m walks rdf outwards, moving one
        // neuron on each side per step.
        lo = i-radius;
        if (lo<-1) lo=-1;
        hi = i+radius;
        if (hi>256) hi=256;

        lorad = i+1;
        cprime = i-1;
        m = 1;
        while (lorad<hi || cprime>lo) {
			rdf_i = rdf[m++];
            if (lorad<hi) {
				int p [] = network[lorad++];
				try {
					// 262144 is 1024*256; with rad 32 and alpha 1024, rdf[1] is 261120, an almost
					// full move onto the sample.
					p[0] -= (rdf_i*(p[0] - b)) / 262144;
					p[1] -= (rdf_i*(p[1] - g)) / 262144;
					p[2] -= (rdf_i*(p[2] - r)) / 262144;
				} catch (Exception e) {}
			}
            if (cprime>lo) {
				int p [] = network[cprime--];
				try {
					p[0] -= (rdf_i*(p[0] - b)) / 262144;
					p[1] -= (rdf_i*(p[1] - g)) / 262144;
					p[2] -= (rdf_i*(p[2] - r)) / 262144;
				} catch (Exception e) {}
			}
        }
	}

    /** moves neuron i towards (b, g, r) by alpha/1024 */
	private void alterSingle (int alpha, int i, int b, int g, int r)
	{
		int [] p = network[i];
		// Moves by alpha/1024 of the gap; at the starting alpha of 1024 the neuron lands on the
		// sample.
		p[0] -= (alpha * (p[0] - b)) / 1024;
		p[1] -= (alpha * (p[1] - g)) / 1024;
		p[2] -= (alpha * (p[2] - r)) / 1024;
	}

	/**
	 * Finds the closest neuron to (b, g, r), updates frequencies and biases,
	 * and returns the best neuron once the bias is taken into account.
	 */
	private int contest (int b, int g, int r) {
        int [] p;
		int old, bestbiaspos;
		int bestd, bestbiasd, n, dist, biasdist, betafreq;

        bestd = Integer.MAX_VALUE;
        bestbiasd = Integer.MAX_VALUE;
        old = -1;
        bestbiaspos = -1;

		for (int i=0; i<256; i++) {
            p = network[i];
            n = p[0] - b;
            if (n < 0) n = -n;
            dist = n;
            n = p[1] - g;
            if (n < 0) n = -n;
            dist += n;
            n = p[2] - r;
            if (n < 0) n = -n;
            dist += n;
            if (dist < bestd) {
				bestd = dist;
				old = i;
			}
            // Every neuron's frequency decays by 1/1024 and its bias grows by that amount times
            // 1024, while the plain winner gains 64 frequency and loses 65536 bias, favouring
            // rarely winning neurons.
            biasdist = dist - (netBias[i]>>12);
            if (biasdist < bestbiasd) {
				bestbiasd = biasdist;
				bestbiaspos = i;
			}
            betafreq = netFreq[i]>>10;
            netFreq[i] -= betafreq;
            netBias[i] += betafreq<<10;
		}
        netFreq[old] += 64;
        netBias[old] -= 65536;

		// learn moves the biased winner, while the bookkeeping above charges the plain winner.
		return bestbiaspos;
	}
}
