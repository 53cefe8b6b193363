/*
 * Parses an "&"-separated, case-insensitive query string into an encoding type, width and height.
 * It returns null unless all three appear or if any value fails to parse. Equality compares those
 * three values and ignores the source string.
 */
package unnamed;

public final class ImageParams
{
  public final String source;
  public final int height;
  public final int width;

  private int type;

  private ImageParams(int type, int width, int height, String source)
  { this.type   = type;
    this.width  = width;
    this.height = height;

    this.source = source;
  }

  public static ImageParams parse(String input)
  { int type   = -1;
    int width  = -1;
    int height = -1;

    try
    { String lower = input.toLowerCase();

      String[] params = StringArrays.splitString(lower, "&");

      for(int i = 0; i < params.length; i++)
      { String param = params[i];

        if(param.equals("encoding=jpeg") || param.equals("encoding=jpg")) type = 101;
        else if(param.equals("encoding=png")) type = 101;
        else if(param.startsWith("width=")) width = Integer.parseInt(param.substring(6));
        else if(param.startsWith("height=")) height = Integer.parseInt(param.substring(7));

        // Returns as soon as all three are set, so later parameters are ignored: in
        // "width=10&height=20&encoding=png&width=99" the width stays 10.
        if(type != -1 && width != -1 && height != -1)
          return new ImageParams(type, width, height, input);
      }
    }
    catch(Exception e) { }

    return null;
  }

  public final boolean equals(Object obj)
  { if(obj instanceof ImageParams == false) return false;
    ImageParams ref = (ImageParams) obj;

    return type == ref.type && width == ref.width && height == ref.height;
  }

  public final String toString()
  { return source;
  }
}
