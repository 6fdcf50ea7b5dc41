/*
 * Declares an empty final class with no fields or methods.
 */
package com.pelrozo.supernatural;

public final class EmptyHolder {
}
