/*
 * Base for requests posted to the driver API register endpoint. transform builds a form body whose
 * data field is the output of buildData: newline-separated key=value lines for method, process,
 * step, action, an optional uid and then the subclass's own lines, encrypted through CryptoUtils
 * and passed through escapeLines. Subclasses supply only getMethodName and appendParams.
 */
package ru.calbeto.taxi.driver.request;

import okhttp3.Request;
import okhttp3.RequestBody;

import ru.calbeto.taxi.driver.ServerConfig;
import ru.calbeto.taxi.driver.media.Logger;
import ru.calbeto.taxi.driver.media.TextFormat;
import ru.calbeto.utils.CryptoUtils;
import ru.calbeto.utils.network.http.BaseRequest;
import ru.calbeto.utils.network.http.HttpRequester;
import ru.calbeto.utils.network.http.RequestListener;
import ru.calbeto.utils.network.http.RequestTransform;

public abstract class ApiRequest extends BaseRequest implements RequestTransform {
    int process;
    int step;
    int action;
    String uid;

    public ApiRequest(long id, String uid, int process, int step, int action, RequestListener listener) {
        // An empty URL goes to the base because getUrl is overridden and transform sets the URL
        // itself.
        super(id, "", listener);

        this.process = process;
        this.step = step;
        this.action = action;
        this.uid = uid;
    }

    @Override
    public String getUrl() {
        // Host and port are read from ServerConfig on each call, so a change applies to later
        // requests.
        return String.format("http://%s:%s/driverapi/register",
                ServerConfig.serverHost, ServerConfig.httpPort);
    }

    @Override
    public Request.Builder transform(Request.Builder builder) {
        RequestBody body = RequestBody.create(HttpRequester.FORM_TYPE, "data=" + TextFormat.escapeLines(buildData()));
        return builder.url(getUrl()).post(body);
    }

    protected abstract void appendParams(StringBuilder builder);

    String buildData()
    {
        try
        {
            final StringBuilder builder = new StringBuilder();

            builder.append("method=");
            builder.append(getMethodName());
            builder.append("\n");

            builder.append("process=");
            builder.append(this.process);
            builder.append("\n");

            builder.append("step=");
            builder.append(this.step);
            builder.append("\n");

            builder.append("action=");
            builder.append(this.action);
            builder.append("\n");

            // The uid line is left out entirely when uid is empty.
            if(!TextFormat.isEmptyText(this.uid)){
                builder.append("uid=");
                builder.append(this.uid);
                builder.append("\n");
            }

            // Subclass lines come last and are expected to end with a newline like the lines
            // above.
            appendParams(builder);

            // The whole key=value text is encrypted with two fixed string arguments.
            return CryptoUtils.getInstance().encrypt(
                    builder.toString(),
                    "/RapvZG/YtQ51fyUn1d8RAD7EAwPO6MWxaiLc1UmPPFw9eRHRdjUsucvz",
                    "jqUNvCMSmvdeLasTeQX6jUMG5YdHPP0Ylr5Aj6ZS1Q4XVea9DF9ourErnLfX/Oz/ZN68msKfG4");
        }catch (Exception e){
            // A failure here, including one thrown by appendParams, is logged and an empty string
            // is returned, so the request is still sent with a data field built from empty text.
            Logger.log(e);

            return "";
        }
    }

    protected abstract String getMethodName();
}
