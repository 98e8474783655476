/*
 * An OkHttp interceptor that reads each response body fully into a string. It returns a copy of
 * the response whose body is rebuilt from that string, so later readers still get the content. t
 * posts a long Toast through a main-looper Handler, so it can be called from OkHttp's worker
 * threads.
 */
package zzw.library.http.configuration;

import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

import zzw.library.App;

public class ErrorProcessInterceptor implements Interceptor {

    Handler handler = new Handler(Looper.getMainLooper());

    @Override
    public Response intercept(Chain chain) throws IOException {
        Request request = chain.request();
        Response response = chain.proceed(request);
        ResponseBody body = response.body();
        // string() consumes and closes the original body, which is why a new ResponseBody is built
        // from bodyStr before returning.
        String bodyStr = body.string();
        return response.newBuilder().body(ResponseBody.create(body.contentType(), bodyStr)).build();
    }

    public void t(String msg) {
        handler.post(() -> Toast.makeText(App.app().getContext(), msg, Toast.LENGTH_LONG).show());
    }
}
