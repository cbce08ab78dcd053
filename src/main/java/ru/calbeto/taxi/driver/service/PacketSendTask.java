/*
 * Runnable that sends one packet through the service, first removing the stored packet id when it
 * is a resend, and hands the reply handling to the given target or, when that is null, to the
 * service itself.
 */
package ru.calbeto.taxi.driver.service;

import ru.calbeto.packet.Packet;
import ru.calbeto.packet.PacketCallback;
import ru.calbeto.taxi.driver.media.ErrorLogger;

/**
 * Задача отправки пакета.
 */
class PacketSendTask implements Runnable {

  private final TaxiService service;
  private final String initialId;
  private final boolean resend;
  private final Packet packet;
  private final PacketCallback target;
  private String packetId;

  PacketSendTask(TaxiService service, String id, boolean resend, Packet packet, PacketCallback target) {
    this.service = service;
    this.initialId = id;
    this.resend = resend;
    this.packet = packet;
    this.target = target;
    this.packetId = id;
  }

  @Override
  public void run() {
    try {
      if (resend)
        service.removePacketId(packetId);

      service.sendPacket(packet, target == null ? service : target);

    } catch (Exception e) {
      // The log text shows the packet's type code, not the packet id held by this task.
      ErrorLogger.log("Не удалось отправить пакет с id=" + packet.getTypeCode(), e);
    }
  }
}
