package unnamed;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/**
 * Forwards proxy calls to the method found on targetClass. Instance methods run on target; static
 * ones run with no receiver.
 */
public final class ReflectionProxyHandler implements InvocationHandler {

    private Map methodCache;
    private Object target;
    private Class targetClass;

    public ReflectionProxyHandler(Class targetClass, Object target) {
        super();
        this.target = target;
        this.targetClass = targetClass;
        // invoke may run on any thread, so the shared cache is synchronized.
        methodCache =
                Collections.synchronizedMap(new HashMap());
    }

    @Override
    public final Object invoke(Object proxy, Method method, Object arguments[])
            throws IllegalAccessException, InvocationTargetException {
        Object result = null;
        Method proxyMethod = resolveMethod(method);
        boolean proxy2 = true;
        // With no match, or an instance method with no target, the call returns null. A primitive
        // return type then fails on unboxing in the proxy.
        if (proxyMethod == null) {
            proxy2 = false;
        }
        if (proxy2) {
            Object target = null;
            boolean invokable = true;
            if (!Modifier.isStatic(proxyMethod.getModifiers())) {
                target = this.target;
            }
            if (!Modifier.isStatic(proxyMethod.getModifiers())) {
                invokable = target != null ? true : false;
            }
            if (invokable) {
                // Exceptions thrown by the target arrive wrapped in InvocationTargetException.
                result = proxyMethod.invoke(target, arguments);
            }
        }
        return result;
    }

    private Method resolveMethod(Method method) {
        Method proxy1 = null;
        // containsKey lets a null result be cached too, so a failed lookup is not repeated once
        // stored.
        if (methodCache.containsKey(method)) {
            proxy1 = (Method) methodCache.get(method);
        } else {
            proxy1 = BaseEntry.findTargetMethod(method, targetClass);
            if (proxy1 != null && !proxy1.isAccessible()) {
                proxy1.setAccessible(true);
            }
            methodCache.put(method, proxy1);
        }
        return proxy1;
    }
}
