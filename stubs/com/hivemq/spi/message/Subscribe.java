/* Stand-in for the broker plugin SPI's Subscribe message, which is its maker's and is not served here. */
package com.hivemq.spi.message;

/**
 * The MQTT SUBSCRIBE message.
 */
public class Subscribe implements Message {
}
