/*
 * Callback whose invoke receives two values, typed T and T1 in order.
 */
package com.sdk.util.entity;

public interface IFunction2<T, T1> {

    void invoke(T value, T1 value2);

}
