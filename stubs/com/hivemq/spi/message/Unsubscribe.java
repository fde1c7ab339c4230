/* Stand-in for the broker plugin SPI's Unsubscribe message, which is its maker's and is not served here. */
package com.hivemq.spi.message;

/**
 * The MQTT UNSUBSCRIBE message.
 */
public class Unsubscribe implements Message {
}
