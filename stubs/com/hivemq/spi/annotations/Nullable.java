/* Stand-in for the broker plugin SPI's Nullable annotation, which is its maker's and is not served here. */
package com.hivemq.spi.annotations;

/**
 * Marks a parameter or return value that may be null.
 */
public @interface Nullable {
}
