package unnamed;

/**
 * Compares DC values of first-component blocks between successive frames. Previous values persist
 * across calls, so the first call compares against zeros.
 */
public final class MotionDetector
{
  private int               threshold     = 120;

  private HuffmanDecoder    filter        = new HuffmanDecoder();
  private JpegHeaderParser  image;
  private int[]             samples       = new int[64];
  private int[]             previousSamples;
  private int               pixelCount;
  private int               sampleCount;

  public MotionDetector(JpegHeaderParser image)
  { this.image       = image;
    filter.setScanInfo(image);

    pixelCount         = image.getBlocksPerMcu() * image.getMcusPerLine() * image.getMcusPerColumn();
    // One slot per first-component block in a frame, indexed in decode order.
    sampleCount        = image.components[0][4] * image.getMcusPerLine() * image.getMcusPerColumn();
    previousSamples    = new int[sampleCount];

    int width          = image.getWidth() / 8;
    int height         = image.getHeight() / 8;
    new IntBitmap(width, height);
  }

  /* Share of blocks of the first component whose DC value moved by at least the threshold since the last frame. */
  public final double changeRatio(byte[] data, int offset)
  { int changes           = 0;
    int sampleIndex       = 0;

    filter.setInput(data, offset);

    for(int i = 0; i < pixelCount; i++)
    { int componentId   = image.getComponentIndex(i);

      if(componentId == 0)
      { filter.decodeBlock(samples, 1);
        int diff = previousSamples[sampleIndex] - samples[0];

        // A change counts when the absolute difference is at least the threshold: with 120, both
        // 120 and -120 count and 119 does not.
        if(diff <= -threshold || diff >= threshold)
          changes++;

        previousSamples[sampleIndex] = samples[0];

        sampleIndex++;
      }
      else
      { filter.decodeBlock(null, 0);
        continue;
      }
    }

    // The denominator is sampleCount, not pixelCount, so only first-component blocks weigh in.
    return (double) changes / sampleCount;
  }
}
