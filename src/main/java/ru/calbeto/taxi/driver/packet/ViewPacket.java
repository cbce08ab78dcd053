package ru.calbeto.taxi.driver.packet;

import ru.calbeto.packet.ProtocolException;
import ru.calbeto.packet.ResultPacket;
import ru.calbeto.taxi.driver.ui.Screen;

/**
 * Type-32 reply that builds a screen of its own.
 */
public abstract class ViewPacket extends ResultPacket
{
	public ViewPacket(byte[] buffer) throws ProtocolException
	{
		super(buffer);
	}

	public abstract Screen createScreen();

	@Override
	public Screen getView()
	{
		return createScreen();
	}
}
