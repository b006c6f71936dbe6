package com.norrazo.lib.core;

import java.lang.reflect.Field;

/**
 * Reads or writes one field of an object by reflection, whatever its access. The field is looked
 * up in the object's class and then its superclasses (mBase is declared in ContextWrapper).
 */
public class Smith {
    private Object target;
    private String fieldName;

    public Smith(Object target, String fieldName) {
        this.target = target;
        this.fieldName = fieldName;
    }

    private Field field() throws NoSuchFieldException {
        for (Class<?> c = target.getClass(); c != null; c = c.getSuperclass()) {
            try {
                Field field = c.getDeclaredField(fieldName);
                field.setAccessible(true);
                return field;
            } catch (NoSuchFieldException e) {
                // 继续在父类中查找
            }
        }
        throw new NoSuchFieldException(fieldName + " not in " + target.getClass().getName());
    }

    public Object get() throws NoSuchFieldException, IllegalAccessException {
        return field().get(target);
    }

    public void set(Object value) throws NoSuchFieldException, IllegalAccessException {
        field().set(target, value);
    }
}
