/*
 * Describes a generic type at run time, such as a response wrapper with its data type, from a raw
 * class and its type arguments.
 */
package com.alvatec.ydb.volley;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;

/**
 * 泛型类型，供Gson解析如ResponseObject<LoginModel>这样的返回结果
 */
public class ParentType implements ParameterizedType {
    private final Class<?> raw;
    private final Type[] args;

    public ParentType(Class<?> raw, Type... args) {
        this.raw = raw;
        this.args = args;
    }

    public Type getType() {
        // Returns itself, so the instance can go wherever a Type is expected.
        return this;
    }

    @Override
    public Type[] getActualTypeArguments() {
        // Returns a copy, so callers cannot change the stored arguments.
        return args.clone();
    }

    @Override
    public Type getRawType() {
        return raw;
    }

    @Override
    public Type getOwnerType() {
        // Null marks a top-level type with no enclosing owner.
        return null;
    }
}
