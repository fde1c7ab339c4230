/* Stand-in for the broker plugin SPI's Message interface, which is its maker's and is not served here. */
package com.hivemq.spi.message;

/**
 * An MQTT message type that a trace recording can record.
 */
public interface Message {
}
