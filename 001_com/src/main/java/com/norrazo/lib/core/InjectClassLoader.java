/*
 * Class loader that tries an external loader first and falls back to its parent. SDKCore installs
 * it in place of the host app's loader, so a class name found in the external loader wins over the
 * host's class of the same name.
 */
package com.norrazo.lib.core;

import com.norrazo.lib.utils.Log91;

public class InjectClassLoader extends ClassLoader {
    private ClassLoader externalClassLoader;

    public InjectClassLoader(ClassLoader loader, ClassLoader externalClassLoader) {
        super(loader);
        this.externalClassLoader = externalClassLoader;
    }

    @Override
    public Class<?> loadClass(String className) throws ClassNotFoundException {
        // A ClassNotFoundException from the external loader is logged and lookup moves to the
        // parent; any other exception propagates.
        if (externalClassLoader != null) {
            try {
                Class<?> targetClass = externalClassLoader.loadClass(className);
                if (targetClass != null) {
                    return targetClass;
                }
            } catch (ClassNotFoundException e) {
                Log91.i("wj", "插件类加载器找不到类->" + className + " 错误信息" + e.getMessage());
            }
        }

        // Delegates to the parent passed to the constructor, which throws ClassNotFoundException
        // when neither loader has the class.
        Class<?> aClass = super.loadClass(className);
        if (aClass == null) {
            Log91.i("wj", "系统类加载器也没有加载到类->" + className);
        }
        return aClass;
    }

}
