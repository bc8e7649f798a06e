package unnamed;

import java.lang.reflect.Method;

/**
 * An entry carrying one text, the base of StringEntry and SectionHeader.
 */
public class BaseEntry {

    public final String text;

    public BaseEntry(String text) {
        this.text = text;
    }

    /**
     * Returns the public method of targetClass with the name and parameter types of method, or
     * null when targetClass has none.
     */
    public static Method findTargetMethod(Method method, Class targetClass) {
        try {
            return targetClass.getMethod(method.getName(), method.getParameterTypes());
        } catch (NoSuchMethodException e) {
            return null;
        }
    }
}
