/*
 * Sends a list of FieldItem key/value pairs under the sr_muli_values method through ApiRequest's
 * encrypted key=value text.
 */
package ru.calbeto.taxi.driver.request;

import java.util.Vector;

import ru.calbeto.taxi.driver.media.TextFormat;
import ru.calbeto.taxi.driver.model.FieldItem;
import ru.calbeto.utils.network.http.RequestListener;

public final class MultiValuesRequest extends ApiRequest {
    /**
     * Untyped Vector; every element is cast to FieldItem in appendParams.
     */
    Vector items;

    public MultiValuesRequest(long id, RequestListener listener, String uid, int process, int step, int action, Vector items) {
        super(id, uid, process, step, action, listener);

        this.items = items;
    }

    @Override
    protected void appendParams(StringBuilder builder) {
        // A count line precedes numbered item lines: items a=1 and b=2 give "count=2",
        // "item0=a:1", "item1=b:2"; an empty vector gives only "count=0".
        builder.append("count=");
        builder.append(items.size());
        builder.append("\n");

        for(int i = 0; i < items.size(); i++){
            FieldItem item = (FieldItem)items.elementAt(i);

            builder.append("item");
            builder.append(i);
            builder.append("=");
            // Key and value are joined with a colon and escaped as one string.
            builder.append(TextFormat.escapeLines(item.getKey() + ":" + item.getValue()));
            builder.append("\n");
        }
    }

    @Override
    protected String getMethodName() {
        return "sr_muli_values";
    }
}
