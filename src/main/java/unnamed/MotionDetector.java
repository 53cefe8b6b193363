/*
 * Measures frame-to-frame change by comparing the DC coefficient of each first-component block
 * between consecutive JPEG frames with the same layout. The constructor sizes its arrays from the
 * header. changeRatio walks every block in scan order, decoding only the DC value of component 0
 * and skipping the rest. Each DC value is kept for the next call, so the first frame is compared
 * against zeros.
 */
package unnamed;

public final class MotionDetector
{
  private int               threshold     = 120;

  private HuffmanDecoder    decoder       = new HuffmanDecoder();
  private JpegHeaderParser  header;
  private int[]             coefficients  = new int[64];
  private int[]             previousSamples;
  private int               blockCount;
  private int               sampleCount;

  public MotionDetector(JpegHeaderParser header)
  { this.header      = header;
    decoder.setScanInfo(header);

    // blockCount covers every block of a frame in scan order. sampleCount is the value at
    // components[0][4] times the number of MCUs.
    blockCount         = header.getBlocksPerMcu() * header.getMcusPerLine() * header.getMcusPerColumn();
    sampleCount        = header.components[0][4] * header.getMcusPerLine() * header.getMcusPerColumn();
    previousSamples    = new int[sampleCount];

    int width          = header.getWidth() / 8;
    int height         = header.getHeight() / 8;
    new IntBitmap(width, height);
  }

  /* Share of blocks of the first component whose DC value moved by at least the threshold since the last frame. */
  public final double changeRatio(byte[] data, int offset)
  { int changes           = 0;
    int sampleIndex       = 0;

    decoder.setInput(data, offset);

    for(int i = 0; i < blockCount; i++)
    { int componentId   = header.getComponentIndex(i);

      if(componentId == 0)
      { decoder.decodeBlock(coefficients, 1);
        int diff = previousSamples[sampleIndex] - coefficients[0];

        // Symmetric threshold: a difference of 120 or -120 counts, 119 does not.
        if(diff <= -threshold || diff >= threshold)
          changes++;

        previousSamples[sampleIndex] = coefficients[0];

        sampleIndex++;
      }
      else
      { decoder.decodeBlock(null, 0);
        continue;
      }
    }

    // The denominator is sampleCount, not blockCount, so only first-component blocks weigh in.
    return (double) changes / sampleCount;
  }
}
