/*
 * An OkHttp interceptor that rewrites only requests which already carry an Authorization header,
 * treating that header as a marker. It replaces the header's value with "Bearer " plus the token
 * read from preferences under "TOKEN". For POST requests with a form body it also drops every
 * field named FIELD_EMPTY. Requests without the header go on unchanged, and methods other than
 * GET, POST, PUT and DELETE keep the marker value as it is.
 */
package zzw.library.http.configuration;

import java.io.IOException;

import okhttp3.FormBody;
import okhttp3.HttpUrl;
import okhttp3.Interceptor;
import okhttp3.MultipartBody;
import okhttp3.Request;
import okhttp3.Response;

import zzw.library.util.PreferenceUtils;

public class InsertSignInterceptor implements Interceptor {

    public static final String FIELD_EMPTY_VALUE = "__empty_field_value__";
    /**
     * A form field with exactly this decoded name is removed from POST form bodies before sending.
     */
    public static final String FIELD_EMPTY = "__empty_field__";

    private static final String HEADER_NAME = "Authorization";

    /**
     * A ready-made header line ("Authorization: 1") whose presence marks a request for token
     * insertion. The value 1 itself never reaches the server from a GET, POST, PUT or DELETE,
     * because intercept replaces it.
     */
    public static final String HEADER = HEADER_NAME + ": " + 1;


    /**
     * 复制表单，过滤掉名为 FIELD_EMPTY 的字段
     *
     * @param oldBody FormBody
     * @return FormBody.Builder
     */
    private static FormBody.Builder newFormBodyBuilderAndFilterEmpty(FormBody oldBody) {
        // Copies the encoded name and value so nothing is encoded twice, while the filter compares
        // the decoded name. The remaining fields keep their original order.
        FormBody.Builder formBodyBuilder = new FormBody.Builder();
        for (int i = 0; i < oldBody.size(); i++) {
            if (!FIELD_EMPTY.equals(oldBody.name(i))) {
                formBodyBuilder.addEncoded(oldBody.encodedName(i), oldBody.encodedValue(i));
            }
        }
        return formBodyBuilder;
    }

    @Override
    public Response intercept(Chain chain) throws IOException {
        Request request = chain.request();
        // The header acts as an opt-in switch, so requests built without it skip all token
        // handling.
        if (request.header(HEADER_NAME) != null) {
            String headerValue = "Bearer " + PreferenceUtils.getString("TOKEN");
            HttpUrl newUrl;
            if ("GET".equals(request.method())) {
                // The URL is rebuilt unchanged, so for GET only the header differs from the
                // original request.
                newUrl = request.url().newBuilder().build();
                // removeHeader runs before addHeader so exactly one Authorization value is sent
                // rather than the marker plus the token.
                request = request.newBuilder()
                        .removeHeader(HEADER_NAME)
                        .addHeader(HEADER_NAME, headerValue)
                        .url(newUrl)
                        .build();
            } else if ("POST".equals(request.method())) {
                // Only form bodies have their content changed. Multipart and other bodies are
                // reattached as they are, and only the header changes.
                if (request.body() instanceof FormBody) {
                    FormBody oldBody = (FormBody) request.body();
                    FormBody newBody = newFormBodyBuilderAndFilterEmpty(oldBody)
                            .build();
                    request = request.newBuilder()
                            .removeHeader(HEADER_NAME)
                            .addHeader(HEADER_NAME, headerValue)
                            .post(newBody)
                            .build();
                } else if (request.body() instanceof MultipartBody) {
                    request = request.newBuilder()
                            .removeHeader(HEADER_NAME)
                            .addHeader(HEADER_NAME, headerValue)
                            .post(request.body())
                            .build();
                } else {
                    request = request.newBuilder()
                            .removeHeader(HEADER_NAME)
                            .addHeader(HEADER_NAME, headerValue)
                            .post(request.body())
                            .build();
                }
            } else if ("PUT".equals(request.method())) {
                newUrl = request.url().newBuilder().build();

                request = request.newBuilder()
                        .removeHeader(HEADER_NAME)
                        .addHeader(HEADER_NAME, headerValue)
                        .url(newUrl)
                        .build();

            } else if ("DELETE".equals(request.method())) {
                newUrl = request.url().newBuilder().build();

                request = request.newBuilder()
                        .removeHeader(HEADER_NAME)
                        .addHeader(HEADER_NAME, headerValue)
                        .url(newUrl)
                        .build();
            }

        }
        // Every request proceeds, rewritten or not.
        return chain.proceed(request);
    }
}
