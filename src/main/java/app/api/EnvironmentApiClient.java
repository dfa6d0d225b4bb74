package app.api;

import com.google.gson.ExclusionStrategy;
import com.google.gson.FieldAttributes;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Build;

import com.valnelio.dmsv2.ObjectModels.Exclude;
import com.valnelio.dmsv2.ObjectModels.FindUnitInstanceCreator;
import com.valnelio.dmsv2.ObjectModels.GateAPI;
import com.valnelio.dmsv2.AppUtils;

import java.io.IOException;
import java.util.concurrent.TimeUnit;

import okhttp3.Credentials;
import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * Handles connecting to the server for the selected environment
 */
public class EnvironmentApiClient {
    public boolean useTestServer = false; //true if this is an test client
    private final SQLiteDatabase database; //The database to load settings from
    private final Context context; //The context
    private String host; //The server host
    private String port; //The server port
    private String path; //The server path
    private String scheme; //The url scheme to use (http or https)
    private final GateService api; //The server api
    public Retrofit retrofit; //The retrofit instance

    public EnvironmentApiClient(
            SQLiteDatabase database,
            Context context) {
        this.database = database;
        this.context = context;
        //
        this.loadSettings(database);
        //
        OkHttpClient.Builder builder = new OkHttpClient()
                .newBuilder()
                .connectTimeout(90L, TimeUnit.SECONDS)
                .readTimeout(90L, TimeUnit.SECONDS)
                .writeTimeout(90L, TimeUnit.SECONDS);
        //
        GsonBuilder gsonBuilder = new GsonBuilder();
        //Creates FindUnit instances during deserialization
        FindUnitInstanceCreator instanceCreator = new FindUnitInstanceCreator();
        // Skips any field that carries the Exclude annotation. The class-level check never skips
        // anything.
        ExclusionStrategy strategy = new ExclusionStrategy() {
            @Override
            public boolean shouldSkipField(FieldAttributes fieldAttributes) { //true if the field should be ignored
                return (fieldAttributes.getAnnotation(Exclude.class) != null);
            }

            @Override
            public boolean shouldSkipClass(Class aClass) { //true if the field should be ignored by class
                return false;
            }
        };

        //
        builder.addInterceptor(new AuthInterceptor(GateAPI.UserName, GateAPI.Password)).addInterceptor(new SignalSpeedInterceptor(context));

        //
        Gson gson =
                gsonBuilder
                        .registerTypeAdapter(GateAPI.FindUnit.class, instanceCreator)
                        .setExclusionStrategies(strategy)
                        .setDateFormat("yyyy-MM-dd'T'HH:mm:ss")
                        .create();
        //
        retrofit = new Retrofit.Builder()
                .baseUrl(String.format("%s://%s%s", this.scheme, this.host, this.path))
                .addConverterFactory(GsonConverterFactory.create(gson))
                .client(builder.build())
                .build();
        //
        api = this.retrofit.create(GateService.class);
    }

    /**
     * Loads the settings from the database
     * @param database The database to load settings from
     */
    private void loadSettings(SQLiteDatabase database) {
        String sql = "SELECT * FROM settings;";
        Cursor cursor = database.rawQuery(sql, null);
        //
        if (cursor.moveToFirst()) { //Only the first row is read
            // Only column 0 is read here. It chooses the environment and is overwritten below.
            host = cursor.getString(0);
        }
        //
        cursor.close();


        String[] prodServerSettings = null;
        String[] qaServerSettings = null;
        String qa1Server = "api-qa1.gateway.example";
        String qa2Server = "api-qa2.gateway.example";
        String uat1Server = "api-uat1.gateway.example";
        String dev1Server = "api-dev1.gateway.example";
        String prodServer = "api.gateway.example";

        // Matches a case-insensitive substring of the stored host, checked in the order QA1, QA2,
        // UAT1, DEV1. Anything else selects production. For example, "my-qa2-box" selects
        // api-qa2.gateway.example. A null host (no settings row) throws here.
        if (host.toUpperCase().contains("-QA1")) {
            //QA1
            prodServerSettings = new String[]{qa1Server, "443", "/api/v1.0/", "https"};
            qaServerSettings = new String[]{qa1Server, "443", "/api/v1.0/", "https"};
        } else if (host.toUpperCase().contains("-QA2")) {
            //QA2
            prodServerSettings = new String[]{qa2Server, "443", "/api/v1.0/", "https"};
            qaServerSettings = new String[]{qa2Server, "443", "/api/v1.0/", "https"};
        } else if(host.toUpperCase().contains("-UAT1")){
            //UAT1
            prodServerSettings = new String[]{uat1Server, "443", "/api/v1.0/", "https"};
            qaServerSettings = new String[]{uat1Server, "443", "/api/v1.0/", "https"};
        } else if(host.toUpperCase().contains("-DEV1")){
            //DEV1
            prodServerSettings = new String[]{dev1Server, "443", "/api/v1.0/", "https"};
            qaServerSettings = new String[]{dev1Server, "443", "/api/v1.0/", "https"};
        } else {
            //PROD
            prodServerSettings = new String[]{prodServer, "443", "/api/v1.0/", "https"};
            qaServerSettings = new String[]{prodServer, "443", "/api/v1.0/", "https"};
        }

        //Settings prod variables
        this.host = this.useTestServer ? qaServerSettings[0] : prodServerSettings[0];
        // Each array is laid out as host, port, path, scheme. These indices must match that
        // layout.
        this.port = this.useTestServer ? qaServerSettings[1] : prodServerSettings[1];
        this.path = this.useTestServer ? qaServerSettings[2] : prodServerSettings[2];
        this.scheme = this.useTestServer ? qaServerSettings[3] : prodServerSettings[3];
    }

    /**
     * Gets the api
     * @return The api
     */
    public GateService getApi() {
        return api;
    }

    /**
     * Gets the signal strength for adding to the request headers using an interceptor
     */
    public class SignalSpeedInterceptor implements Interceptor {
        private final Context context; //The context for getting the application resources
        private int signalStrength; //The signal strength

        /**
         * Initializes a new instance
         * @param context The context for getting the application resources
         */
        SignalSpeedInterceptor(Context context) {
            this.context = context;
        }

        @Override
        public Response intercept(Interceptor.Chain chain) throws IOException {
            //
            this.signalStrength = AppUtils.getWifiSignalLevel(this.context);
            int[] networkBandwidth;
            //
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                // Index 0 is sent as DownSpeed and index 1 as UpSpeed. Below API 23, both speeds
                // are -3.
                networkBandwidth = AppUtils.getLinkBandwidthKbps(this.context);
            } else {
                networkBandwidth = new int[]{-3,-3};
            }

            //Add the signal and speed headers to the request
            Request request = chain.request().newBuilder()
                    .header("SigStrength", Integer.toString(this.signalStrength))
                    .header("DownSpeed", Integer.toString(networkBandwidth[0]))
                    .header("UpSpeed", Integer.toString(networkBandwidth[1]))
                    .build();
            //
            return chain.proceed(request);
        }
    }

    /**
     * Adds the authorization header to every request
     */
    public class AuthInterceptor implements Interceptor {
        private final String authHeader; //Authorization header to add to the request

        /**
         * Initializes a new instance
         * @param user The user name for authorization
         * @param password The password for authorization
         */
        AuthInterceptor(String user, String password) {
            // Encoded once here, so later changes to GateAPI.UserName or GateAPI.Password do not
            // reach this client.
            this.authHeader = Credentials.basic(user, password);
        }

        @Override
        public Response intercept(Interceptor.Chain chain) throws IOException {
            //Add the auth header to the request
            Request request = chain.request().newBuilder()
                    .header("Authorization", this.authHeader)
                    .build();
            //
            return chain.proceed(request);
        }
    }
}
