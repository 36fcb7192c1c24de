/*
 * Callback whose invoke receives three values, typed T, T1 and T2 in order.
 */
package com.sdk.util.entity;

public interface IFunction3<T, T1, T2> {

    void invoke(T value, T1 value2, T2 value3);

}
