/*
 * Parses an ampersand-separated key=value spec such as encoding=png&width=120&height=90 into a
 * format, width and height, keeping the raw spec for toString. parse returns null unless all three
 * values are found, and equals compares only those three, not the spec text.
 */
package unnamed;

public final class ImageSpec
{
    public final int format;
    public final int width;
    public final int height;
    public final String spec;

    private ImageSpec(int format, int width, int height, String spec)
    {
        this.format = format;
        this.width = width;
        this.height = height;
        this.spec = spec;
    }

    /**
     * Lowercases the spec before matching. It returns as soon as format, width and height are all
     * set, so later parts are ignored. A bad number or a null spec throws inside the try and ends
     * in null. Example: width=120&height=90 has no encoding part, so it gives null.
     */
    public static ImageSpec parse(String spec)
    {
        int format = -1;
        int width = -1;
        int height = -1;

        try
        {
            String lowercaseSpec = spec.toLowerCase();
            String[] parts;

            parts = StringUtils.split(lowercaseSpec, "&");

            int index = 0;

            while(index < parts.length)
            {
                String part = parts[index];

                if(!part.equals("encoding=jpeg") && !part.equals("encoding=jpg"))
                {
                    if(part.equals("encoding=png")) format = 101;
                    else if(part.startsWith("width=")) width = Integer.parseInt(part.substring(6));
                    else if(part.startsWith("height=")) height = Integer.parseInt(part.substring(7));
                }
                else format = 101;

                if(format != -1 && width != -1 && height != -1)
                {
                    return new ImageSpec(format, width, height, spec);
                }

                index++;
            }

        }
        catch (Exception e)
        {

        }

        return null;
    }

    public final boolean equals(Object other)
    {
        if(other instanceof ImageSpec)
        {
            ImageSpec otherSpec = (ImageSpec)other;
            if(this.format == otherSpec.format && this.width == otherSpec.width && this.height == otherSpec.height)
                return true;
            else return false;
        }
        else return false;
    }

    public final String toString()
    {
        return this.spec;
    }
}
