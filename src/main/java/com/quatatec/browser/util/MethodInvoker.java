package com.quatatec.browser.util;

import java.lang.reflect.Method;

/**
 * Calls a method of the target by name, hidden or not, found anywhere in its class hierarchy.
 * The spec is "name[,type...]", each type a Java name ("int", a full class name) or a JVM code
 * ("Z", "I"). Any failure, a null target included, gives null.
 */
public class MethodInvoker {
    private final Object target;

    public MethodInvoker(Object target) {
        this.target = target;
    }

    public Object invoke(String spec, Object... args) {
        if (target == null) {
            return null;
        }
        try {
            // "name" alone gives no types and matches only a no-argument method. "setValue,int,Z"
            // looks for setValue(int, boolean).
            String[] parts = spec.split(",");
            Class<?>[] types = new Class<?>[parts.length - 1];
            for (int i = 1; i < parts.length; i++) {
                types[i - 1] = toClass(parts[i].trim());
            }
            // The search starts at the runtime class, so a subclass declaration wins over one in a
            // superclass.
            for (Class<?> c = target.getClass(); c != null; c = c.getSuperclass()) {
                try {
                    // Types must match exactly: an int parameter is not found with Integer.
                    Method method = c.getDeclaredMethod(parts[0].trim(), types);
                    // Needed to call private or hidden methods.
                    method.setAccessible(true);
                    return method.invoke(target, args);
                } catch (NoSuchMethodException e) {
                    // look in the superclass
                }
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
        return null;
    }

    private static Class<?> toClass(String name) throws ClassNotFoundException {
        switch (name) {
            case "Z": case "boolean": return boolean.class;
            case "I": case "int": return int.class;
            case "J": case "long": return long.class;
            case "F": case "float": return float.class;
            case "D": case "double": return double.class;
            case "B": case "byte": return byte.class;
            case "C": case "char": return char.class;
            case "S": case "short": return short.class;
            // Anything else needs its full binary name, such as "java.lang.String".
            default: return Class.forName(name);
        }
    }
}
