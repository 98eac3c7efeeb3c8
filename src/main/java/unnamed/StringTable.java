package unnamed;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;

/**
   Implements table of strings and formatted strings having the following
   capabilities:

   <ul>

   <li>Loads strings in groups on demand from binary resource.
   <li>Provides formatting of strings with runtime values by replacing %N
   tokens with array items.

   </ul>

   Localized resource format:

   <pre>
   uint16 baseAddress;
   uint8        segmentCount;
   uint16       segmentSizes[segmentCount];
   </pre>

   Segment resource format:

   <pre>
   utf          textData;
   utf          stringLengths;
   </pre>

   where:
   <ul>
   <li>baseAddress    (uint16) = base resource id of segments.
   <li>segmentCount   (uint8) = number of segments in the file.
   <li>segmentSizes[] (uint16) = number of text items in each segment.
   <li>textData       = all text items of the segment, concatenated.
   <li>stringLengths  = one character per text item, holding its length.

   </ul>

*/

public final class StringTable {
    /**
       Number of strings in each segment.
    */
    private static int[] segmentSizes;

    /**
       Resource block start address.
    */
    private static int baseOffset;

    /**
       Strings cached for segment 0.
    */
    private static String[] cache;

    /**
       String cached for localized segment.
    */
    private static String[] secondaryCache;

    /**
       Segment number of localized cache.
    */
    private static int loadedSegment;

    /**
       Returns the string with the given ID.
    */
    public static final String getString(int id) {
        // Walks the segments, subtracting each size. For example, with sizes {40,30}, id 55 is
        // item 15 of segment 1. id must be below the sum of all sizes.
        int seg = 0;
        while (id >= segmentSizes[seg]) {
            id -= segmentSizes[seg];
            ++seg;
        }

        if (seg == 0) {
            // Segment 0 stays cached for good. Other segments share one slot, so switching between
            // them reloads from the resource each time.
            if (cache == null) cache = loadSegment(0);
            return cache[id];
        } else {
            if (loadedSegment != seg) {
                secondaryCache = loadSegment(seg);
                loadedSegment = seg;
            }
            return secondaryCache[id];
        }
    }

    /**
       Clears all cached strings.
    */
    public static final void reset() {
        cache = null;
        secondaryCache = null;
        // -1 matches no segment, so the next request for a nonzero segment reloads it.
        loadedSegment = -1;
    }

    /**
       Loads the given segment using the locale format.
       @param i Segment number.
    */
    private static String[] loadSegment(int i) {
        DataInputStream u = null;
        String text = null;
        String lengths = null;

        // A compressed resource is read fully into memory. Only a directly opened stream is closed
        // afterwards.
        boolean preload = Bootstrap.isCompressed(baseOffset + i);
        if (!preload) {
            u = new DataInputStream(Bootstrap.openStream(baseOffset + i));
        } else {
            byte[] data = Bootstrap.getData(baseOffset + i);
            ByteArrayInputStream bs = new ByteArrayInputStream(data);
            u = new DataInputStream(bs);
        }
        try {
            try {
                text = u.readUTF();
                lengths = u.readUTF();
            } finally {
                if (!preload) {
                    Bootstrap.closeStream(u);
                }
            }
        } catch (IOException ex) {
            throw new RuntimeException("string table " + (baseOffset + i) + ": " + ex);
        }

        // Each character of lengths is one item's length. Items are consecutive substrings of the
        // text, so the lengths must add up to at most its length.
        int[] sizes = new int[lengths.length()];
        String[] v = new String[sizes.length];
        int k = 0;
        for (int j = 0; j < v.length; ++j) {
            sizes[j] = lengths.charAt(j) & 0xffff;
            v[j] = text.substring(k, k + sizes[j]);
            k += sizes[j];
        }
        return v;
    }

    /**
     * Skips spaces and control characters up to and including one line break, then returns the
     * next index. A CRLF or LFCR pair counts as one break, CRCR as two. It stops early at the
     * first visible character.
     */
    public static final int skipBlankLine(String s, int index) {
        final int len = s.length();
        while (index < len) {
            char c = s.charAt(index);
            if (c == '\r' || c == '\n') {
                ++index;
                if (index <= len - 1) {
                    char d = s.charAt(index);
                    if ((d == '\r' || d == '\n') && d != c) {
                        ++index;
                    }
                }
                break;
            }
            // Skip whitespace.
            else if ((c & 0xffff) <= 0x20) {
                index += 1;
            }
            // Otherwise abort.
            else {
                break;
            }
        }
        return index;
    }

    //=========================================================================

    /**
       Returns the formatted string with the given id.
    */
    public static final String getFormatted(int id, String[] subs) {
        return format(getString(id), subs);
    }

    /**
       Formats a value substituting %N with the nth element in the given array.
    */
    public static final String format(String pattern, String[] subs) {
        // "%%" gives "%", and "%N" with one digit N gives subs[N]. For example, "%0 pts %%" with
        // {"5"} gives "5 pts %". A trailing lone '%' is dropped.
        final int len = pattern.length();

        StringBuffer rc = new StringBuffer(len);

        final int GENERAL = 0;
        final int PERCENT = 1;

        int state = GENERAL;
        int k = 0;
        while (k < len) {
            int n = 0;
            switch (state) {
            case GENERAL: {
                    if ('%' == pattern.charAt(k)) {
                        state = PERCENT;
                    } else {
                        rc.append(pattern.charAt(k));
                    }
                    n = 1;
                } break;

            case PERCENT: {
                    n = appendArg(rc, pattern, k, subs);
                    state = GENERAL;
                } break;
            }
            k = k + n;
        }
        return rc.toString();
    }

    /**
       Appends the argument or literal percent selected at <i> to <buf>.
       @return Characters to skip.
    */
    private final static int appendArg(StringBuffer buf, String line, int i, String[] subs) {
        final int skip = 1;
        final char c = line.charAt(i);
        // If double-percent, append a percent.
        if ('%' == c) {
            buf.append('%');
        }
        // Otherwise append the given argument.
        else {
            int index = c - '0';
            // Only digits 0-9 within the array length substitute. Any other character after '%' is
            // dropped together with the '%'.
            if (index >= 0 && index < subs.length) {
                buf.append(subs[index]);
            }
        }
        return skip;
    }

    //=========================================================================

    /**
       Initializes resource tables.
    */
    public static final void load(DataInputStream u) throws IOException {
        /** Offset of first segment. */
        baseOffset = u.readUnsignedShort();
        /** Segment count. */
        final int segmentCount = u.readUnsignedByte();
        segmentSizes = new int[segmentCount];
        for (int j = 0; j < segmentSizes.length; ++j) {
            segmentSizes[j] = u.readUnsignedShort();
        }
        // Sizes may have changed, so the cached strings are cleared and will be reloaded under the
        // new layout.
        reset();
    }
}
