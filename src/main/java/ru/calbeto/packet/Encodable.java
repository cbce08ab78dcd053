package ru.calbeto.packet;

/**
 * Marks a packet sent in a long frame: start byte '+' and a 4-byte length.
 */
public interface Encodable {
}
