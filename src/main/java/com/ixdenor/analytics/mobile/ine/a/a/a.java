/*
 * The single method accepts any object and does nothing with it.
 */
package com.ixdenor.analytics.mobile.ine.a.a;

public final class a {
    public static void a(Object signal) {}
}
