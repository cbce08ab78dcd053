/*
 * Models a display indicator whose value is either a plain signed number or a time that counts up
 * or down. It is built either by the full constructor or by fromBytes, which decodes a byte
 * record. Both paths call resetTimer and then normalize. For time indicators, resetTimer and
 * checkChanged share lastTickTime: each checkChanged call adds the server-clock time elapsed since
 * the previous tick to value. It reports a change, telling the listener, when value crosses zero
 * in its counting direction. formatValue renders value, first passing it through the optional
 * converter.
 */
package ru.calbeto.taxi.driver.ui;

import android.content.Context;

import java.util.Vector;

import ru.calbeto.taxi.driver.ServerConfig;
import ru.calbeto.taxi.driver.maxima.org755.disp2.R;

public final class Indicator {
    private static final byte DIRECTION_UP = 0;
    private static final byte DIRECTION_DOWN = 1;
    private static final byte INITIAL_STATE_ACTIVE = 0;
    private static final byte MODE_SIGNED = 0;
    private static final byte MODE_TIME = 1;
    private static final byte POLARITY_DIRECT = 0;
    private static final byte POLARITY_INVERTED = 1;
    private static final byte STATE_ENABLED = 0;
    private static final byte STATE_HIGHLIGHTED = 3;
    byte mode;
    public String title;
    public String subtitle;
    public long value;
    /**
     * Defaults to 15; fromBytes replaces it with the optional trailing byte.
     */
    byte percent;
    byte direction;
    byte initialState;
    /**
     * setState and the full constructor set this together with initialState; checkChanged reads
     * state, while resetTimer reads initialState.
     */
    byte state;
    byte polarity;
    int normalColor;
    int signedColor;
    /**
     * Zero means no tick has been recorded yet, and checkChanged treats its first call in that
     * case as a start point only.
     */
    long lastTickTime;
    IndicatorListener listener;
    /**
     * Holds ByteEvent and ByteIntEvent entries, filled by fromBytes or addItem.
     */
    public Vector items;
    final int colorAlarm;
    final int baseline;
    ru.calbeto.taxi.driver.media.ValueConverter converter;

    public Indicator() {
        this.percent = (byte) 15;
        this.baseline = 0;
        this.colorAlarm = 16711680;
        this.lastTickTime = 0;
        this.items = new Vector();
    }

    /**
     * The colors are set to zero so the color getters fall back to the resource colors.
     */
    public Indicator(byte mode, String title, long value, String subtitle, byte initialState, byte direction, byte polarity) {
        this();
        this.mode = mode;
        this.title = title;
        this.subtitle = subtitle;
        this.value = value;
        this.direction = direction;
        this.initialState = initialState;
        this.state = initialState;
        this.polarity = polarity;
        this.signedColor = 0;
        this.normalColor = 0;
        // Runs after mode and initialState are assigned, because resetTimer reads both.
        resetTimer();
        normalize();
    }

    public final void setIndicatorListener(IndicatorListener indicatorListener) {
        this.listener = indicatorListener;
    }

    /**
     * Counting up adds delta and counting down subtracts it; for example, value 5000 counting down
     * with delta 1000 becomes 4000.
     */
    public final long addTimeDelta(long delta) {
        this.value = (this.direction == DIRECTION_UP ? 1 : -1) * delta + this.value;
        return this.value;
    }

    /**
     * With no converter the value passes through unchanged; otherwise the converter's result is
     * truncated toward zero by longValue.
     */
    final long convertValue(long value) {
        if (this.converter == null) {
            return value;
        }
        return Double.valueOf(this.converter.convert(value)).longValue();
    }

    public final String formatValue(Context context) {
        if (this.mode == MODE_SIGNED) {
            return convertValue(this.value) + "";
        }
        // Shift by a minute so the displayed time rounds away from zero
        int offset = 0;
        // The offset is applied before conversion; for example, a value of 30000 counting down is
        // formatted as 90000.
        if (this.direction == DIRECTION_DOWN && this.value > 0) {
            offset = 60000;
        } else if (this.direction == DIRECTION_UP && this.value < 0) {
            offset = -60000;
        }
        return ru.calbeto.taxi.driver.media.TextFormat.formatDuration(context, convertValue(this.value + offset), true);
    }

    /**
     * Zero marks the color as unset, so the resource color is returned instead.
     */
    public final int getSignedColor() {
        return this.signedColor != 0 ? this.signedColor : R.color.indicator_signed;
    }

    public final int getNormalColor() {
        return this.normalColor != 0 ? this.normalColor : R.color.indicator_normal;
    }

    public final void setConverter(ru.calbeto.taxi.driver.media.ValueConverter converter) {
        this.converter = converter;
    }

    /**
     * Only enabled time indicators advance. When value crosses zero in its counting direction, the
     * listener is notified and true is returned. Otherwise true means the formatted text changed.
     * For example, value 500 counting down with delta 1000 becomes -500, which is a crossing.
     */
    public final boolean checkChanged(Context context) {
        if (this.state == STATE_ENABLED && this.mode == MODE_TIME) {
            long currentTime = ServerConfig.getInstance().getCurrentTime();
            if (this.lastTickTime == 0) {
                this.lastTickTime = currentTime;
                return false;
            }
            long delta = currentTime - this.lastTickTime;
            this.lastTickTime = currentTime;
            // Captured before advancing, so the comparison below spans exactly this tick.
            String oldText = formatValue(context);
            long oldValue = this.value;
            addTimeDelta(delta);
            if ((oldValue >= 0 && this.value < 0 && this.direction == DIRECTION_DOWN) || (oldValue <= 0 && this.value > 0 && this.direction == DIRECTION_UP)) {
                if (this.listener != null) {
                    this.listener.indicatorTimeChanged(this);
                }
                return true;
            }
            // The text comparison runs only when a listener is set; without one, a tick that does
            // not cross zero returns false.
            if (this.listener != null) {
                String newText = formatValue(context);
                if ((oldText == null && newText != null) || (oldText != null && newText == null) || !oldText.equalsIgnoreCase(newText)) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Layout: byte 4 is the mode, bytes 5 to 12 the value, 13 the state, 14 the polarity, 15 the
     * direction and 16 a count N of one-byte events. Next come a count byte M with M five-byte
     * entries, then a title and a subtitle, each prefixed by a two-byte length, and finally an
     * optional percent byte. For example, N=2 puts the events at 17 and 18, M at 19 and the
     * entries from 20.
     */
    public static final Indicator fromBytes(byte[] data) {
        Indicator indicator = new Indicator();
        indicator.setMode(ru.calbeto.taxi.driver.media.ByteReader.readByte(data, 4));
        indicator.value = ru.calbeto.taxi.driver.media.ByteReader.readLong(data, 5, true);
        // setMode comes first because setState calls resetTimer, which reads the mode.
        indicator.setState(ru.calbeto.taxi.driver.media.ByteReader.readByte(data, 13));
        indicator.setPolarity(ru.calbeto.taxi.driver.media.ByteReader.readByte(data, 14));
        indicator.setDirection(ru.calbeto.taxi.driver.media.ByteReader.readByte(data, 15));
        int byteEventCount = ru.calbeto.taxi.driver.media.ByteReader.readByte(data, 16);
        int i = 0;
        int offset = 17;
        while (i < byteEventCount) {
            indicator.items.addElement(new ByteEvent(ru.calbeto.taxi.driver.media.ByteReader.readByte(data, offset)));
            i++;
            offset++;
        }
        i = 0;
        int nextOffset = offset + 1;
        int intEventCount = ru.calbeto.taxi.driver.media.ByteReader.readByte(data, offset);
        offset = nextOffset;
        // Each entry: one byte followed by a four-byte integer
        while (i < intEventCount) {
            indicator.items.addElement(new ByteIntEvent(ru.calbeto.taxi.driver.media.ByteReader.readByte(data, offset), ru.calbeto.taxi.driver.media.ByteReader.readInt(data, offset + 1)));
            offset += 5;
            i++;
        }
        int length = ru.calbeto.taxi.driver.media.ByteReader.readShort(data, offset);
        int position = offset + 2;
        // A length of zero or less leaves the title null, but position has already moved past the
        // two length bytes.
        if (length > 0) {
            byte[] titleBytes = new byte[length];
            System.arraycopy(data, position, titleBytes, 0, titleBytes.length);
            position += length;
            indicator.title = ru.calbeto.taxi.driver.media.ByteReader.readString(titleBytes, true);
        }
        length = ru.calbeto.taxi.driver.media.ByteReader.readShort(data, position);
        position += 2;
        if (length > 0) {
            byte[] subtitleBytes = new byte[length];
            System.arraycopy(data, position, subtitleBytes, 0, subtitleBytes.length);
            position += length;
            indicator.subtitle = ru.calbeto.taxi.driver.media.ByteReader.readString(subtitleBytes, true);
        }
        // Optional trailing percent byte
        if (position < data.length) {
            indicator.percent = ru.calbeto.taxi.driver.media.ByteReader.readByte(data, position);
            // Values above 100 are clamped to 100, and zero or negative values become 30.
            if (indicator.percent > (byte) 100) {
                indicator.percent = (byte) 100;
            } else if (indicator.percent <= (byte) 0) {
                indicator.percent = (byte) 30;
            }
        }
        // Called again once every field is read, then normalize moves a zero time value off zero.
        indicator.resetTimer();
        indicator.normalize();
        return indicator;
    }

    final void resetTimer() {
        // In any other case lastTickTime is left as it is, so for a fresh indicator the first
        // checkChanged call sets it.
        if (this.mode == MODE_TIME && this.initialState == INITIAL_STATE_ACTIVE) {
            this.lastTickTime = ServerConfig.getInstance().getCurrentTime();
        }
    }

    public final void setMode(byte mode) {
        // Any other mode is thrown as a checked Exception through sneakyThrow, so callers need not
        // declare it.
        if (mode == MODE_SIGNED || mode == MODE_TIME) {
            this.mode = mode;
            return;
        }
        throw sneakyThrow(new Exception("Не поддерживаемый тип индикатора: " + mode));
    }

    public final byte getMode() {
        return this.mode;
    }

    public final void setState(byte state) {
        // Accepts 0 to 3 inclusive; a valid state also becomes the initialState and restarts the
        // timer.
        if (state < STATE_ENABLED || state > STATE_HIGHLIGHTED) {
            throw sneakyThrow(new Exception("Не поддерживаемое состояние индикатора: " + state));
        }
        this.initialState = state;
        this.state = state;
        resetTimer();
    }

    public final void setDirection(byte direction) {
        this.direction = direction;
    }

    public final void setNormalColor(int color) {
        this.normalColor = color;
    }

    public final void setPolarity(byte polarity) {
        this.polarity = polarity;
    }

    public final byte getPolarity() {
        return this.polarity;
    }

    public final byte getInvertedPolarity() {
        // Any polarity other than POLARITY_DIRECT maps to POLARITY_DIRECT.
        return this.polarity == POLARITY_DIRECT ? POLARITY_INVERTED : POLARITY_DIRECT;
    }

    public final void normalize() {
        if (this.mode != MODE_TIME) {
            return;
        }
        // A zero time becomes 1 counting up or -1 counting down, so it counts as already past
        // zero. For example, -1 counting down fails checkChanged's old-value check of 0 or more,
        // so no crossing is reported. Direction values other than these two leave zero as it is.
        if (this.value == 0 && this.direction == DIRECTION_UP) {
            this.value = 1;
        } else if (this.value == 0 && this.direction == DIRECTION_DOWN) {
            this.value = -1;
        }
    }

    public final void addItem(byte code, Integer number) {
        // items is recreated if it was cleared to null.
        if (this.items == null) {
            this.items = new Vector();
        }
        // A null number adds a ByteEvent; any other number adds a ByteIntEvent carrying it.
        if (number == null) {
            this.items.addElement(new ByteEvent(code));
        } else {
            this.items.addElement(new ByteIntEvent(code, number));
        }
    }

    public final byte getState() {
        return this.state;
    }

    public final CharSequence getTitle() {
        String str = this.title;
        // When TextFormat.isEmptyString reports the title empty, an empty string is parsed
        // instead, so Templates always receives a string.
        if (ru.calbeto.taxi.driver.media.TextFormat.isEmptyString(str)) {
            str = "";
        }
        return ru.calbeto.taxi.driver.media.Templates.parse(str).render();
    }

    public final CharSequence getSubtitle() {
        String str = this.subtitle;
        // Handles an empty subtitle the same way as getTitle.
        if (ru.calbeto.taxi.driver.media.TextFormat.isEmptyString(str)) {
            str = "";
        }
        return ru.calbeto.taxi.driver.media.Templates.parse(str).render();
    }

    // Throws a checked exception without declaring it
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The cast is unchecked, so the original exception propagates unchanged; callers write
        // throw sneakyThrow(...) only so the compiler sees that the branch ends.
        throw (T) thrown;
    }
}
