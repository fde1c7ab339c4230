/* Stand-in for the broker plugin SPI's NotNull annotation, which is its maker's and is not served here. */
package com.hivemq.spi.annotations;

/**
 * Marks a parameter or return value that is never null.
 */
public @interface NotNull {
}
