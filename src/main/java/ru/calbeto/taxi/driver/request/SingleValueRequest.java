/*
 * Sends at most one value under the sr_single_value method. The constructor without a value sends
 * only the base fields; the other sets hasValue so a value line is added.
 */
package ru.calbeto.taxi.driver.request;

import ru.calbeto.taxi.driver.media.TextFormat;
import ru.calbeto.utils.network.http.RequestListener;

public class SingleValueRequest extends ApiRequest {
    /**
     * hasValue, not a null check, decides whether a value line is written, so a null passed to the
     * second constructor still produces one.
     */
    boolean hasValue = false;
    String value;

    public SingleValueRequest(long id, RequestListener listener, String uid, int process, int step, int action) {
        super(id, uid, process, step, action, listener);
    }

    public SingleValueRequest(long id, RequestListener listener, String uid, int process, int step, int action, String value) {
        this(id, listener, uid, process, step, action);

        hasValue = true;
        this.value = value;
    }

    @Override
    protected void appendParams(StringBuilder builder) {
        if(hasValue){
            builder.append("value=");
            builder.append(TextFormat.escapeLines(this.value));
            builder.append("\n");
        }
    }

    @Override
    protected String getMethodName() {
        return "sr_single_value";
    }
}
