/*
 * Calls a public method by name and argument count through reflection, and logs a warning instead
 * of throwing when no method matches or the call fails.
 */
package com.talroto.sdk.msdk.utils;

import java.lang.reflect.Method;

/**
 * 反射调用：新版系统上已删除的方法只记日志，不中断调用方
 */
public class ReflectionUtil {

    /**
     * 按方法名和参数个数查找公开方法并调用；基本类型参数可传包装类
     *
     * @return 方法的返回值；找不到方法或调用失败时返回null
     */
    public static Object invoke(Object target, String methodName, Object[] args) {
        int count = args == null ? 0 : args.length;
        // getMethods includes inherited public methods; the first one whose name and arity match
        // is called even if its parameter types do not fit args, and then invoke fails and null is
        // returned.
        for (Method method : target.getClass().getMethods()) {
            if (method.getName().equals(methodName) && method.getParameterTypes().length == count) {
                try {
                    // A void method also yields null here, so a null result does not by itself
                    // mean failure.
                    return method.invoke(target, args);
                } catch (Exception e) {
                    LogUtil.w("反射调用失败：" + methodName + " " + e);
                    return null;
                }
            }
        }
        LogUtil.w("方法不存在，忽略：" + target.getClass().getName() + "." + methodName);
        return null;
    }
}
