/*
 * Holds two values of independent types in public final fields, set once by the constructor.
 */
package com.dravoria.android.grocery.base.model;

public class Pair<X, Y>
{
    public final X firstValue;
    public final Y secondValue;

    public Pair(X x, Y y)
    {
        this.firstValue = x;
        this.secondValue = y;
    }
}
