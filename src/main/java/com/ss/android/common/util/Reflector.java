package com.ss.android.common.util;

import java.lang.reflect.Field;

/**
 * Reads fields by reflection, also private ones declared by a superclass:
 * {@code Reflector.on(view).field("mName").get()}.
 */
public class Reflector {

    private final Object object;

    private Reflector(Object object) {
        this.object = object;
    }

    public static Reflector on(Object object) {
        return new Reflector(object);
    }

    /**
     * Wraps the value of the named field of the wrapped object, looked up in its class and then
     * its superclasses.
     *
     * @throws ReflectiveOperationException when no class in the chain declares the field
     */
    public Reflector field(String name) throws ReflectiveOperationException {
        if (object == null) {
            throw new NoSuchFieldException(name + " on null");
        }
        Class<?> type = object.getClass();
        while (type != null) {
            try {
                Field field = type.getDeclaredField(name);
                field.setAccessible(true);
                return new Reflector(field.get(object));
            } catch (NoSuchFieldException e) {
                type = type.getSuperclass();
            }
        }
        throw new NoSuchFieldException(name + " in " + object.getClass().getName());
    }

    /** The wrapped object, cast to what the caller expects. */
    @SuppressWarnings("unchecked")
    public <T> T get() {
        return (T) object;
    }
}
