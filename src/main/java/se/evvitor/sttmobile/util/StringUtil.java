package se.evvitor.sttmobile.util;

import java.util.Enumeration;
import java.util.Vector;

/**
 * Utility class with auxiliary methods to handle strings
 */
public class StringUtil {

public static String replace(String input,String toReplace,String replaceWithStr) {
	   int start = 0;
	   StringBuffer result = new StringBuffer();
	   while(start < input.length()) {
		   // Matches are replaced left to right without overlap; empty input returns "".
		   int hitLoc = input.indexOf(toReplace, start);
		   int end = -1;
		   if(hitLoc > -1) {
			   end = hitLoc +toReplace.length();
		   }
		   
		   if(end == -1) {
			   result.append(input.substring(start));
			   break;
		   }
		   result.append(input.substring(start,hitLoc));
		   result.append(replaceWithStr);
		   start = end;
	   }	   
	   return result.toString();
   }	

public static String pad(Object str, int length, String pad) {
        String newString = new String();
        // The absolute value of length is the target width, and a negative length pads on the
        // left, so pad("5", -2, "0") gives "05". The pad string is added once per missing
        // character, so a multi-character pad overshoots the width.
        int prePadLength = Math.abs(length) - str.toString().length(); 

        // No padding needed, return the string as is
        if( prePadLength < 1 ) {
            newString = str.toString();
        } else {
            // Create our pad-string
            for( int i = 0; i < prePadLength; i++ ) {
                newString += pad;
            }

            // Add string to our pad; negative length pads on the left
            if ( length < 0 ) {
                newString += str;
            } else {
                newString = str + newString;
            }
        }

        return newString;
    }

	public static String join(Vector<?> values, String separator) {
		StringBuffer out = new StringBuffer();

		// The first element is always appended, even when null; later nulls are skipped together
		// with their separator. The inner loop drains the enumeration, so the outer loop runs
		// once.
		for (Enumeration<?> i = values.elements(); i.hasMoreElements();) {
			out.append(i.nextElement());

			while (i.hasMoreElements()) {
				Object obj = i.nextElement();

				if (obj != null) {
					out.append(separator).append(obj);
				}
			}
		}

		return out.toString();
	}

	public static String joinReverse(Vector<String> values, String separator) {
		StringBuffer out = new StringBuffer();

		// Elements are output from last to first; an empty vector gives "".
		int i = values.size();
		if (i > 0) {
			out.append(values.elementAt(i - 1));
			for (int j = i - 2; j >= 0; j--)
				out.append(separator).append(values.elementAt(j));
		}

		return out.toString();
	}

	/**
	 * Split a string on a specified delimiter character
	 * 
	 * @param text
	 *            Some string to split
	 * @param delim
	 *            Some delimiter
	 * @return the pieces of the trimmed text
	 */
	public static String[] split(String text, char delim) {
		String[] result;
		String content = text.trim();

		if (content.length() == 0) {
			result = new String[0];

		} else {
			int startChar = 0;
			int endChar = 0;
			int counter = 0;
			int numString = 1;
			int textLen = content.length();

			// Figure out how many pieces we're splitting into
			for (int i = 0; i < textLen; i++) {
				// A delimiter in the last position adds no piece, so "a,b," gives "a","b", while
				// "a,,b" gives "a","","b" and ",a" gives "","a".
				if (delim == content.charAt(i) && i != (textLen - 1)) {
					numString++;
				}
			}

			// Create our string array
			result = new String[numString];

			// Cycle through the text and populate our array
			for (int i = 0; i < textLen; i++) {
				if (delim == content.charAt(i)) {
					endChar = i;
					result[counter++] = content.substring(startChar, endChar)
							.trim();
					startChar = endChar + 1;
				}
			}

			// Fill the last slot if the text didn't end on a delim char,
			// including the case where the whole text is one non-delim char
			if ((textLen == 1 && delim != content.charAt(0)) || (endChar != textLen - 1)) {
				// This last piece is not trimmed on its own, so "a, b" gives "a"," b".
				result[counter++] = content.substring(startChar, textLen);
			}
		}

		return result;
	}

	/**
	 * Append text to a buffer as a well formated XML tag
	 * 
	 * @param buffer
	 *            Buffer to write to
	 * @param tag
	 *            Tag name
	 * @param text
	 *            Text content
	 */
	public static void appendTagToBuffer(StringBuffer buffer, String tag,
			String text) {
		// Tag and text are written verbatim, with no escaping.
		buffer.append('<').append(tag).append('>').append(text).append("</")
				.append(tag).append('>');
	}

	public static boolean contains(String haystack, String needle) {
		// Only the haystack is lowercased, so the needle must already be lowercase to match.
		return null != haystack
				&& haystack.toLowerCase().indexOf(needle) != -1;
	}

	public static String limit(String src, int maxLen) {
		return src.substring(0, Math.min(src.length(), maxLen));
	}

	/**
	 * @param fqClassName
	 * @return the class name without package information
	 */
	public static String getClassName(String fqClassName) {
		int classNameIndex = fqClassName.lastIndexOf('.');
		// With no dot, lastIndexOf returns -1 and the whole string is returned.
		return fqClassName.substring(classNameIndex + 1);
	}

	/**
	 * @param clazz
	 * @return the class name without package information
	 */
	public static String getClassName(Class<Object> clazz) {
		String fqClassName = clazz.getName();
		return getClassName(fqClassName);
	}

}
