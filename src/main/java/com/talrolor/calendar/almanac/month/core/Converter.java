/*
 * Generic one-method mapping from an input of type E to a result of type T.
 */
package com.talrolor.calendar.almanac.month.core;

public interface Converter<T,E> {
    T convert(E e);
}
