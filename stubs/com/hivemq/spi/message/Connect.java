/* Stand-in for the broker plugin SPI's Connect message, which is its maker's and is not served here. */
package com.hivemq.spi.message;

/**
 * The MQTT CONNECT message.
 */
public class Connect implements Message {
}
