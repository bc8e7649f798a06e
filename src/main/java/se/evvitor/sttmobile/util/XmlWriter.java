/*
 * Builds an XML string in memory: the constructor opens the root element, and a stack of open tag
 * names lets endTag close the most recent one. Each opened tag, root included, must be closed
 * before toString yields well-formed text.
 */
package se.evvitor.sttmobile.util;

import java.util.Vector;

public class XmlWriter {
  private StringBuffer sb;
  private Vector elementStack;

  public XmlWriter(String rootElement) {
    sb = new StringBuffer();
    elementStack = new Vector();
    startTag(rootElement);
  }

  public XmlWriter startTag(String name) {
    elementStack.addElement(name);
    sb.append('<').append(name).append('>');
    return this;
  }

  public XmlWriter addValue(String value) {
    sb.append(escape(value));
    return this;
  }

  /** The value with &, < and > written as entities, as element text needs; null stays null. */
  public static String escape(String value) {
    if (value == null) {
      return null;
    }
    return value.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
  }

  public XmlWriter endTag() {
    // Fails when no tag is open, since Vector.lastElement throws NoSuchElementException on an
    // empty vector.
    String name = (String)elementStack.lastElement();
    elementStack.removeElementAt(elementStack.size() - 1);
    sb.append("</").append(name).append('>');
    return this;
  }

  public XmlWriter addTag(String name, String content) {
    return startTag(name).addValue(content).endTag();
  }
  public XmlWriter addEmptyTag(String name) {
	    // Self-closing tags are not pushed on the stack, so endTag never closes them.
	    sb.append('<').append(name).append( " />" );;
	    return this;
  }  
  public XmlWriter addTag(String name) {
	    sb.append('<').append(name).append( " />" );;
	    return this;
}
  @Override
  public String toString() {
    return sb.toString();
  }
}
