package se.jalrizo.mobile.lock.util;

import java.util.Enumeration;
import java.util.Vector;

public class StringUtil
{

    /**
     * Replaces all occurrences of searchStr in text with replacementStr.
     * ----------------------------------------------------------------------
     * @param _text           String to search for replacement in.
     * @param _searchStr      String to replace. Matched literally.
     * @param _replacementStr String replacing searchStr.
     * @returns String with replacements made.
     */
    public static String replace(String _text, String _searchStr, String _replacementStr)
    {
        // String buffer to store str
        StringBuffer sb = new StringBuffer();

        // Search for search
        int searchStringPos = _text.indexOf(_searchStr);
        int startPos = 0;
        int searchStringLength = _searchStr.length();

        // Iterate to add string
        while (searchStringPos != -1)
        {
            sb.append(_text.substring(startPos, searchStringPos)).append(_replacementStr);
            startPos = searchStringPos + searchStringLength;
            // Searching resumes after the match, so inserted text is never rescanned and matches
            // don't overlap: replace("aaa", "aa", "b") gives "ba".
            searchStringPos = _text.indexOf(_searchStr, startPos);
        }

        // Create string
        sb.append(_text.substring(startPos,_text.length()));

        return sb.toString();
    }

    /**
     * Pads str to length padlen with pad.
     * A negative padlen pads to the left, a positive to the right of str.
     * -----------------------------------------------------------
     * @param str The object to pad out. Must support toString().
     * @param padlen The length to pad to.
     * @param pad The string to be padded with.
     * @return The padded string, or the original string if |padlen| &lt;= str.length()
     */
    public static String pad(Object str, int padlen, String pad)
    {
        String padding = new String();
        String s;
        // Compares against the absolute length, e.g. pad("7", -3, "0") gives "007". A pad longer
        // than one character overshoots: pad("a", 3, "xy") gives "axyxy".
        int len = Math.abs(padlen) - str.toString().length();

        if (len < 1)
        {
            s = str.toString();
        }
        else
        {
            for (int i = 0; i < len; i++)
            {
                padding += pad;
            }

            // s is the inputs's string padded with the padding either before or after.
            s = (padlen < 0) ? padding + str : str + padding;
        }
        return s;
    }

    /**
     * Null elements after the first are skipped together with their delimiter: [a, null, b] with
     * "," gives "a,b". The first element is appended even if null.
     */
    public static String join(Vector s, String delimiter)
    {
        StringBuffer buffer = new StringBuffer();
        Enumeration e = s.elements();
        while (e.hasMoreElements()) {
            buffer.append(e.nextElement());
            while (e.hasMoreElements())
			{
				Object element = e.nextElement();
				if (element != null)
				{
					buffer.append(delimiter);
					buffer.append(element);
				}
			}
        }
        return buffer.toString();
    }

    /**
     * Joins the elements of s in reverse order, separated by delimiter.
     */
    public static String joinReverse(Vector s, String delimiter)
    {
        StringBuffer buffer = new StringBuffer();
        int i = s.size();
        while (i > 0)
        {
            buffer.append(s.elementAt(--i));
            while (i > 0)
            {
                buffer.append(delimiter);
                buffer.append(s.elementAt(--i));
            }
        }
        return buffer.toString();
    }

    /**
     * Splits str into an array of Strings.
     * ----------------------------------------------------------
     * @param str the String to be split up.
     * @param c the character delimiter to split by.
     * @return The split up String in sections where c was found.
     */
    public static String[] split(String str, char c)
    {
        // Input is trimmed first, so a blank string yields a zero-length array.
        String s = str.trim();
        String result[];
        if (0 == s.length())
        {
            //return an array with no elements.
            result = new String[ 0];
        }
        else
        {
            final int length = s.length();
            int nmax = 1;

            //count all c-s in the String
            for (int i = 0; i < length; i++)
            {
                // A delimiter in the last position is not counted, so "a,b," gives two elements,
                // not three.
                if (c == s.charAt(i) && i != length - 1)
                {
                    nmax++;
                }
            }

            result = new String[ nmax];

            //extract all strings in between the c-s.
            int start = 0;
            int last = 0;
            int nrs = 0;
            for (int i = 0; i < length; i++)
            {
                if (c == s.charAt(i))
                {
                    last = i;
                    // Pieces before a delimiter are trimmed; consecutive or leading delimiters
                    // produce empty strings, e.g. ",a" gives "" and "a".
                    result[ nrs++] = s.substring(start, last).trim();
                    start = last + 1;
                }
            }
            //takes the last one, but only if there is one to take,
            //or the length is 1 and that only character is not c.
            if ((1 == length && c != s.charAt(0)) || last != length - 1)
            {
                // The last piece is not trimmed on its left: "a, b" gives "a" and " b".
                result[ nrs++] = s.substring(start, length);
            }
        }
        return result;
    }

    /**
     * Checks to see if the key exists inside the source String.
     * @param source the String to search in.
     * @param key the String to look for.
     * @return True if found, otherwise false.
     */
    public static boolean contains(String source, String key)
    {
        // Only source is lowercased, so key must be lowercase to match: contains("Hello", "hello")
        // is true, contains("hello", "Hello") is false. A null source gives false.
        return source != null && source.toLowerCase().indexOf(key) != -1;
    }

    //limit a string to only be maxLen long
    public static String limit(String src, int maxLen)
    {
        // Strings no longer than maxLen are returned unchanged.
        return src.substring(0, java.lang.Math.min(src.length(), maxLen));
    }

    /**
     * Get class name from String containing full class path
     */
    public static String getClassName(String fullClassName)
    {
		// With no dot, lastIndexOf gives -1 and the whole string is returned; nested class names
		// keep their "$", e.g. "a.B$C" gives "B$C".
		int lastDotIndex = fullClassName.lastIndexOf('.');
		return fullClassName.substring(lastDotIndex + 1);
	}

    /**
     * Get class name from Class instance
     * @param c
     */

    public static String getClassName(Class c)
    {
		String fullClassName = c.getName();
        return getClassName(fullClassName);
    }
}
