package com.cynovio.android.function;

/**
 * An operation on two values, for callers that cannot use java.util.function.
 */
public interface BiConsumer<T, U> {
    void accept(T t, U u);
}
