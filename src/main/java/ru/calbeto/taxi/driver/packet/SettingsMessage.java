/*
 * Collects the parts of a detailed panel from a result packet. Code 3 gives the title, codes 4 and
 * 5 fill two lists of mapped byte codes, code 6 adds labels keyed by a mapped code, and code 7
 * adds indicators. getView builds the DetailedPanel from these on its first call and returns the
 * same instance afterwards.
 */
package ru.calbeto.taxi.driver.packet;

import java.util.Hashtable;
import java.util.Vector;

import ru.calbeto.packet.ProtocolException;
import ru.calbeto.packet.ResultPacket;
import ru.calbeto.taxi.driver.media.ByteReader;
import ru.calbeto.taxi.driver.media.CodeMapper;
import ru.calbeto.taxi.driver.ui.DetailedPanel;
import ru.calbeto.taxi.driver.ui.Indicator;
import ru.calbeto.taxi.driver.ui.Screen;

/**
 * Сообщение с данными для построения детальной панели.
 */
public class SettingsMessage extends ResultPacket
{
    Vector indicators;
    DetailedPanel cachedView;
    Vector firstList;
    Vector secondList;
    String title;
    Hashtable labelMap;

    public SettingsMessage(byte[] bytes) throws ProtocolException
    {
        super(bytes);
    }

    /**
     * Copies length bytes starting at offset, after checking that both lie within info. For
     * example, a 10-byte field with offset 4 and length 7 fails because only 6 bytes remain.
     */
    private static byte[] readBytes(byte[] info, int offset, int length) throws ProtocolException
    {
        if (length < 0 || offset < 0 || offset > info.length || length > info.length - offset)
            throw new ProtocolException("Некорректная длина поля: " + length);
        byte[] data = new byte[length];
        System.arraycopy(info, offset, data, 0, length);
        return data;
    }

    @Override
    protected void parseField(int code, byte[] info) throws ProtocolException
    {
        if (code == 4)
        {
            if (firstList == null) firstList = new Vector();
            // Bytes 0 to 3 of the field come before the data, so mapping starts at byte 4, and
            // each later byte becomes one list element.
            for (int i = 4; i < info.length; i++)
                firstList.addElement(CodeMapper.map(info[i]));
        } else if (code == 5)
        {
            if (secondList == null) secondList = new Vector();
            for (int i = 4; i < info.length; i++)
                secondList.addElement(CodeMapper.map(info[i]));
        } else if (code == 7)
        {
            if (indicators == null) indicators = new Vector();
            try {
                indicators.addElement(Indicator.fromBytes(info));
            }
            catch (Exception ex)
            {
                throw new ProtocolException("Не удалось сформировать информацию об индикаторе: " +
                        ex.getLocalizedMessage());
            }
        }
        else if (code == 3)
        {
            byte[] titleData = readBytes(info, 4, ByteReader.readShort(info, 2));
            title = ByteReader.readString(titleData, true);
        } else if (code == 6)
        {
            if (labelMap == null) labelMap = new Hashtable();

            int key = CodeMapper.map(ByteReader.readByte(info, 4));
            // Byte 4 holds the key, so the text starts at byte 5 and is one byte shorter than the
            // length read at bytes 2 to 3.
            byte[] titleData = readBytes(info, 5, ByteReader.readShort(info, 2) - 1);
            String label = ByteReader.readString(titleData, true);
            labelMap.put(key, label);
        }
        else super.parseField(code, info);
    }

    @Override
    public Screen getView()
    {
        // The panel is built once, so fields parsed after the first call do not show in the
        // returned panel.
        if (cachedView == null)
            cachedView = new DetailedPanel(true, -1, title,
                    null, indicators, firstList, 0, secondList,
                    labelMap, "", 0,  (short) 0,
                    0, (short) 0,
                    0, false, false, (byte) 0);
        return cachedView;
    }
}
