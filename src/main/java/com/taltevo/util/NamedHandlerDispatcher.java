/*
 * Routes a call by name to a method of a target object. Methods annotated with @NamedHandler
 * declare the name they take, either as an explicit value or derived from a class by nameOf, and
 * invokeHandler searches the target's class chain for the first match and calls it reflectively
 * with one argument.
 */
package com.taltevo.util;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class NamedHandlerDispatcher {

    /** The name of a payload class: its simple name without a "Pdu" suffix, first letter lower case. */
    public static String nameOf(Class<?> clz) {
        String name = clz.getSimpleName();
        // LogonPdu becomes Logon and then logon; a class named just Pdu keeps its name, because of
        // the length check, and gives pdu.
        if (name.endsWith("Pdu") && name.length() > 3) {
            name = name.substring(0, name.length() - 3);
        }
        return Character.toLowerCase(name.charAt(0)) + name.substring(1);
    }

    /** Calls the first @NamedHandler method of target that handles name, with arg. */
    public static void invokeHandler(Object target, String name, Object arg) {
        // Starts at the runtime class and climbs superclasses, so a subclass's handler is found
        // before a parent's; when nothing matches, the call returns without doing anything.
        for (Class<?> clz = target.getClass(); clz != null; clz = clz.getSuperclass()) {
            for (Method method : clz.getDeclaredMethods()) {
                NamedHandler handler = method.getAnnotation(NamedHandler.class);
                if (handler == null) {
                    continue;
                }
                String handled = handler.value().isEmpty() ? nameOf(handler.byClass()) : handler.value();
                if (handled.equals(name)) {
                    // Lets private and package-private handlers be called.
                    method.setAccessible(true);
                    try {
                        method.invoke(target, arg);
                    } catch (IllegalAccessException e) {
                        throw new RuntimeException(e);
                    } catch (InvocationTargetException e) {
                        // Rethrows the handler's own exception as the cause, rather than the
                        // reflection wrapper.
                        throw new RuntimeException(e.getCause());
                    }
                    return;
                }
            }
        }
    }
}
