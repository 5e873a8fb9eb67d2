/*
 * Hands out CommonDependency objects as dynamic proxies whose calls are forwarded to an
 * implementation loaded by class name in the static initializer. If that class fails to load or
 * does not implement the interface, every proxy call returns null.
 */
package com.ss.android.sdk.article.base.app;

import com.ss.android.common.app.CommonDependency;
import com.ss.android.common.util.Logger;
import com.ss.android.common.util.StringUtils;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;

public class CommonDependencyManager {
    private static InvocationHandler dependencyHandler;
    private static CommonDependency commonDependency = null;
    
    /**
     * Builds a new proxy on each call; all of them share the single handler created in the static
     * block.
     */
    public static CommonDependency getCommonDependency() {
        return (CommonDependency) Proxy.newProxyInstance(CommonDependencyManager.class.getClassLoader(),
                new Class[] {
                    CommonDependency.class, },
                dependencyHandler);
    }
    
    static {
        String className = "com.ss.android.sdk.a.a";
        if (!StringUtils.isEmpty(className)) {
            try {
                // The class is loaded reflectively and built with its no-argument constructor; any
                // failure is logged and leaves commonDependency null.
                Class<?> clazz = Class.forName(className);
                Object newInst = clazz.newInstance();
                if (newInst instanceof CommonDependency) {
                    commonDependency = (CommonDependency) newInst;
                }
            } catch (Throwable t) {
                Logger.w("CommonDependencyManager",
                        "load CommonDependencyHandler exception: " + t);
            }
        }
        // forwards every call to the loaded implementation, or returns null without one
        dependencyHandler = new InvocationHandler() {
            public Object invoke(Object proxy, Method method, Object[] args) {
                if (commonDependency == null)
                    return null;
                Object result = null;
                try {
                    // Exceptions thrown by the implementation are swallowed, so the call returns
                    // null.
                    result = method.invoke(commonDependency, args);
                } catch (Throwable t) {
                    
                }
                return result;
            }
        };
    }
}
