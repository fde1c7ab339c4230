/* Stand-in for the broker plugin SPI's Publish message, which is its maker's and is not served here. */
package com.hivemq.spi.message;

/**
 * The MQTT PUBLISH message.
 */
public class Publish implements Message {
}
