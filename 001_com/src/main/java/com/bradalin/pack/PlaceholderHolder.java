package com.bradalin.pack;

/**
 * Has no fields or methods, so instances carry no state.
 */
public class PlaceholderHolder {
}
