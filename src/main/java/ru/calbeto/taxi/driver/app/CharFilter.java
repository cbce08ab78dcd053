/*
 * Screens integer character codes. filterAvailable keeps the nonzero codes that ServerConfig
 * allows. isValidChar and isTerminator each test a code after mapping it through CodeMapper.
 */
package ru.calbeto.taxi.driver.app;

import java.util.Vector;

import ru.calbeto.taxi.driver.ServerConfig;
import ru.calbeto.taxi.driver.media.CodeMapper;

public final class CharFilter {
    public static Vector filterAvailable(int[] displayCodes) {
        Vector result = new Vector();
        // A null array gives an empty Vector, never null.
        if (displayCodes != null) {
            for (int i = 0; i < displayCodes.length; i++) {
                if (displayCodes[i] != 0 && ServerConfig.getInstance().isAllowedCode(displayCodes[i])) {
                    result.addElement(displayCodes[i]);
                }
            }
        }
        return result;
    }

    public static boolean isValidChar(int charCode) {
        int code = CodeMapper.map(charCode);
        // Returns true when the mapped code is 10, 32, 48 or in 40 to 47, or when the raw low byte
        // is in 101 to 150. For example, raw 0x017A has low byte 122 and passes whatever it maps
        // to.
        if ((code != 10) && (code != 48) && (code != 32)
                && ((40 > code) || (code > 47))
                && (101 > (charCode & 255) || (charCode & 255) > 150)) {
            return false;
        }
        return true;
    }

    public static boolean isTerminator(int charCode) {
        int code = CodeMapper.map(charCode);
        return (code == 7) || (code == 37) || (code == 39) || (code == 239) || (code == 255);
    }
}
