/*
 * Builds a ColorStateList from a selector XML resource. createFromXml skips to the first start
 * tag, and createFromXmlInner accepts it only if it is a selector. inflate then walks the item
 * children one level below it. For each item it reads the color and alpha, through the theme when
 * one is given, and treats every other attribute as a state: positive when true, negated when
 * false. Colors and state specs go into two parallel arrays grown by GrowingArrayUtils and trimmed
 * to the item count at the end, so index i of one always pairs with index i of the other.
 */
package android.support.v7.content.res;

import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.support.compat.R;
import android.util.AttributeSet;
import android.util.StateSet;
import android.util.Xml;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

final class AppCompatColorStateListInflater {
    /**
     * Scales the existing alpha by the factor and rounds; e.g. alpha 200 with factor 0.5 gives
     * 100, which is passed to setAlphaComponent together with the original color.
     */
    private static int modulateColorAlpha(int color, float alpha) {
        return android.support.v4.graphics.ColorUtils.setAlphaComponent(color, Math.round(Color.alpha(color) * alpha));
    }

    public static ColorStateList createFromXml(Resources resources, XmlPullParser parser, Resources.Theme theme) throws IOException,
            XmlPullParserException {
        // The returned AttributeSet reads from the parser, so it always shows the attributes of
        // whatever tag the parser is on; inflate relies on this to read each item in turn.
        AttributeSet attrs = Xml.asAttributeSet(parser);
        int type;
        // In XmlPullParser, 2 is START_TAG and 1 is END_DOCUMENT, so the loop stops at the first
        // start tag or at the end of input, and input without any start tag fails below.
        do {
            type = parser.next();
        } while (type != 2 && type != 1);
        if (type != 2) {
            throw new XmlPullParserException("No start tag found");
        }
        return createFromXmlInner(resources, parser, attrs, theme);
    }

    private static ColorStateList createFromXmlInner(Resources resources, XmlPullParser parser, AttributeSet attrs, Resources.Theme theme)
            throws IOException, XmlPullParserException {
        String name = parser.getName();
        if (!name.equals("selector")) {
            throw new XmlPullParserException(parser.getPositionDescription() + ": invalid color state list tag " + name);
        }
        return inflate(resources, parser, attrs, theme);
    }

    /**
     * With a theme, attribute values that refer to theme attributes can be resolved; without one,
     * the values are read through Resources alone.
     */
    private static TypedArray obtainAttributes(Resources resources, Resources.Theme theme, AttributeSet attrs, int[] styleable) {
        if (theme == null) {
            return resources.obtainAttributes(attrs, styleable);
        }
        return theme.obtainStyledAttributes(attrs, styleable, 0, 0);
    }

    private static ColorStateList inflate(Resources resources, XmlPullParser parser, AttributeSet attrs, Resources.Theme theme)
            throws IOException, XmlPullParserException {
        // Items are direct children of the selector, one level deeper than it, so start tags
        // nested any deeper are ignored.
        int innerDepth = parser.getDepth() + 1;
        // Starts with room for 20 items; GrowingArrayUtils.append grows both arrays when they are full.
        int[][] stateSpecList = new int[20][];
        int[] colorList = new int[stateSpecList.length];
        int listSize = 0;
        while (true) {
            int type = parser.next();
            if (type == 1) {
                break;
            }
            int depth = parser.getDepth();
            // 3 is END_TAG; an end tag above item depth is the selector's own close and ends the
            // loop, as does the end of the document.
            if (depth < innerDepth && type == 3) {
                break;
            }
            if (type == 2 && depth <= innerDepth && parser.getName().equals("item")) {
                TypedArray array = obtainAttributes(resources, theme, attrs, R.styleable.ColorStateListItem);
                int baseColor = array.getColor(R.styleable.ColorStateListItem_android_color, -65281);
                float alphaMod = 1.0F;
                // android:alpha takes priority over the library's own alpha attribute; with
                // neither, the factor stays 1 and the color keeps its own alpha.
                if (array.hasValue(R.styleable.ColorStateListItem_android_alpha)) {
                    alphaMod = array.getFloat(R.styleable.ColorStateListItem_android_alpha, 1.0F);
                } else if (array.hasValue(R.styleable.ColorStateListItem_alpha)) {
                    alphaMod = array.getFloat(R.styleable.ColorStateListItem_alpha, 1.0F);
                }
                // Recycled only after the last read, since the array cannot be used after recycle.
                array.recycle();
                int attributeCount = attrs.getAttributeCount();
                // Sized for the case where every attribute is a state; stateSpecSize counts the
                // slots actually filled.
                int[] stateSpec = new int[attributeCount];
                int stateSpecSize = 0;
                for (int index = 0; index < attributeCount; index++) {
                    int stateResId = attrs.getAttributeNameResource(index);
                    // The color and both alpha attributes are values, not states. For example,
                    // state_pressed="true" with state_enabled="false" gives {pressed id, -enabled
                    // id}.
                    if (stateResId != android.R.attr.color && stateResId != android.R.attr.alpha
                            && stateResId != R.attr.alpha) {
                        int nextSize = stateSpecSize + 1;
                        // A state set to false is stored as its negated id
                        if (!attrs.getAttributeBooleanValue(index, false)) {
                            stateResId = -stateResId;
                        }
                        stateSpec[stateSpecSize] = stateResId;
                        stateSpecSize = nextSize;
                    }
                }
                // Copies just the filled slots. An item with no states gets an empty spec, which
                // ColorStateList matches for any state.
                int[] trimmedStateSpec = StateSet.trimStateSet(stateSpec, stateSpecSize);
                int color = modulateColorAlpha(baseColor, alphaMod);
                // append may return a new, larger array, so the result must be reassigned;
                // listSize grows only after both arrays hold the item, keeping them aligned.
                colorList = GrowingArrayUtils.append(colorList, listSize, color);
                stateSpecList = (int[][]) GrowingArrayUtils.append(stateSpecList, listSize, trimmedStateSpec);
                listSize++;
            }
        }
        // Copies down to exactly listSize entries so the unused null specs and zero colors left in
        // the growth buffers never reach the ColorStateList.
        int[] colors = new int[listSize];
        int[][] stateSpecs = new int[listSize][];
        System.arraycopy(colorList, 0, colors, 0, listSize);
        System.arraycopy(stateSpecList, 0, stateSpecs, 0, listSize);
        return new ColorStateList(stateSpecs, colors);
    }
}
