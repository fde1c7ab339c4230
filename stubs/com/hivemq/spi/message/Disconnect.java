/* Stand-in for the broker plugin SPI's Disconnect message, which is its maker's and is not served here. */
package com.hivemq.spi.message;

/**
 * The MQTT DISCONNECT message.
 */
public class Disconnect implements Message {
}
