package app.api;

import com.google.gson.GsonBuilder;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Build;

import com.valnelio.dmsv2.AppUtils;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * Helper class for holding the server api interface
 */
public class ServiceHolder {
    private final SQLiteDatabase database; //The database to load settings from
    private final Context context; //The context
    private String host; //The server host
    private String port; //The server port
    private String path; //The server path
    private final GateStackApi api; //The server api
    public Retrofit retrofit; //The retrofit instance
    /**
     * This cache is an instance field, not a static one, so each ServiceHolder keeps its own
     * cached copy.
     */
    private ServiceHolder cachedInstance; // Cached instance.
    //
    private final static String buildDate = new SimpleDateFormat("yyyyMMddhhmm", Locale.US).
            format(new Date(1739217290906L));

    /**
     * Initializes a new instance
     * @param database The database to load settings from
     * @param context The application context for getting the signal strength
     */
    public ServiceHolder(
            SQLiteDatabase database,
            Context context) {
        this.database = database;
        this.context = context;
        //
        this.loadSettings(database);
        //
        OkHttpClient.Builder builder = new OkHttpClient.Builder()
                .connectTimeout(75L, TimeUnit.SECONDS)
                .readTimeout(75L, TimeUnit.SECONDS)
                .writeTimeout(75L, TimeUnit.SECONDS);
        //
        builder.addInterceptor(new SignalInterceptor(context));

        // Added after SignalInterceptor. Both interceptors add headers to every request sent
        // through this client.
        builder.addInterceptor(new BuildInterceptor());

        //
        String url = null;
        if (port.equals("443")) {
            url = String.format("https://%s:%s%s", host, port, path);
        }
        else {
            url = String.format("http://%s:%s%s", host, port, path);
        }
        //
        retrofit = new Retrofit.Builder()
                .baseUrl(url)
                .addConverterFactory(GsonConverterFactory.create(new GsonBuilder().setLenient().create())
                )
                .client(builder.build())
                .build();
        //
        api = this.retrofit.create(GateStackApi.class);
    }

    /**
     * Loads the settings from the database
     * @param database The database to load settings from
     */
    private void loadSettings(SQLiteDatabase database) {
        String sql = "SELECT * FROM settings;";
        // A settings row is required. With no rows, host, port and path stay null and the
        // constructor then throws at port.equals.
        Cursor cursor = database.rawQuery(sql, null);
        //
        if (cursor.moveToFirst()) { //Only the first row is read
            // Columns are read by position, so the settings table must keep the order host, port,
            // path.
            this.host = cursor.getString(0);
            this.port = cursor.getString(1);
            this.path = cursor.getString(2);

        }
        //
        cursor.close();
    }

    /**
     * Gets the api
     * @return The api
     */
    public GateStackApi getApi() {
        return api;
    }

    /**
     * On the first call this builds a second holder from the same database and context, and
     * returns that holder afterwards.
     */
    public ServiceHolder getInstance(){

        if (cachedInstance == null) {
            cachedInstance = new ServiceHolder(database,context);
        }

        return cachedInstance;
    }

    /**
     * Gets the Signal strength interceptor to add the signal strength to the request header.
     */
    public class SignalInterceptor implements Interceptor {
        private final Context context; //The context for getting the application resources

        /**
         * Initializes a new instance
         * @param context The context for getting the application resources
         */
        SignalInterceptor(Context context) {
            this.context = context;
        }

        @Override
        public Response intercept(Interceptor.Chain chain) throws IOException {
            //Get the signal strength
            int signalStrength = AppUtils.getWifiSignalLevel(this.context);
            int[] networkBandwidth;
            //
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                // Index 0 is sent as DownSpeed and index 1 as UpSpeed, so the array must hold at
                // least two values.
                networkBandwidth = AppUtils.getLinkBandwidthKbps(this.context);
            } else {
                // Below API 23, both speeds are reported as -3.
                networkBandwidth = new int[]{-3,-3};
            }

            //
            Request request = chain.request().newBuilder()
                    .header("SigStrength", Integer.toString(signalStrength))
                    .header("DownSpeed", Integer.toString(networkBandwidth[0]))
                    .header("UpSpeed", Integer.toString(networkBandwidth[1]))
                    .build();
            //
            return chain.proceed(request);
        }
    }

    /**
     * Interceptor to add build timestamp in request header.
     */
    public class BuildInterceptor implements Interceptor {

        BuildInterceptor() {
        }

        @Override
        public Response intercept(Interceptor.Chain chain) throws IOException {

            // Every request carries the same build stamp, formatted as yyyyMMddhhmm.
            Request request = chain.request().newBuilder()
                    .header("Build", buildDate)
                    .build();
            //
            return chain.proceed(request);
        }
    }

}
