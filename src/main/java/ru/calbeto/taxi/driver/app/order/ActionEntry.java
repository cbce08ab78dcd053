package ru.calbeto.taxi.driver.app.order;

/**
 * Разрешение команды заказа из настроек сервера (ключ -4):
 * нужна ли связь, отправляется ли команда на сервер
 * и код сообщения (телефона), если отправить нельзя.
 */
public class ActionEntry
{
    byte code;
    boolean requiresConnection;
    boolean sendable;
    byte messageCode;
    
    public ActionEntry( byte code, boolean requiresConnection, boolean sendable, byte messageCode )
    {
	this.code = code;
	this.requiresConnection = requiresConnection;
	this.sendable = sendable;
	this.messageCode = messageCode;
    }
    
    public final int getCode()
    {
	return code & 0xFF;
    }
    
    public final boolean requiresConnection()
    {
	return requiresConnection;
    }
    
    public final boolean isSendable()
    {
	return sendable;
    }
    
    public final byte getMessageCode()
    {
	return messageCode;
    }
}
