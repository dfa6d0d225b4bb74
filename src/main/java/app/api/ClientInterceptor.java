package app.api;

import android.content.SharedPreferences;

import com.valnelio.dmsv2.NewportDMSApplication;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Carries the DMS session token. The token the server returns in the authToken header is kept in
 * the "authToken" preference, which Login and Settings reset, and sent on every later request.
 */
public class ClientInterceptor implements Interceptor {

    @Override
    public Response intercept(Interceptor.Chain chain) throws IOException {
        SharedPreferences prefs = NewportDMSApplication.getPreferences();
        Request request = chain.request();
        //Add the stored token to the request
        String token = prefs == null ? "" : prefs.getString("authToken", "");
        if (!token.isEmpty()) {
            request = request.newBuilder()
                    .header("authToken", token)
                    .build();
        }
        Response response = chain.proceed(request);
        //Keep a new token from the server
        String newToken = response.header("authToken");
        if (prefs != null && newToken != null) {
            prefs.edit().putString("authToken", newToken).apply();
        }
        return response;
    }
}
