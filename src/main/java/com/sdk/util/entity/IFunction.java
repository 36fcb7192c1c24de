/*
 * Callback with no arguments; implementations supply the work that invoke runs.
 */
package com.sdk.util.entity;

public interface IFunction {

    void invoke();

}
