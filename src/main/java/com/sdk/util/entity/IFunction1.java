/*
 * Callback whose invoke receives one value of the generic type T.
 */
package com.sdk.util.entity;

public interface IFunction1<T> {

    void invoke(T value);

}
