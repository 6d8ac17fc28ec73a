/*
 * Declares an empty class with no fields or methods.
 */
package com.welsafen.magis.user;

public class PlaceholderStub {
}
