package app.api;

import android.util.Log;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Headers;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * Singleton Ok Http 3 client. Use to make network requests to server through
 * Ok Http
 */
public class OkHttpSingleton extends OkHttpClient {
    /**
     * Created lazily by getInstance. The constructor is public, so `new OkHttpSingleton()` still
     * makes a separate object with its own client.
     */
    private static OkHttpSingleton instance; //The singleton instance
    private final OkHttpClient client; //The client for making network requests
    /**
     * Indexed by the photoType argument of the upload methods, so photoType must be 0 to 5. The
     * order here fixes which number maps to which field name.
     */
    private final String[] fileFieldNames = { //The names of the photo file fields
            "InGateFile",
            "EstimateFile",
            "InspectionFile",
            "RGServiceFile",
            "MonitorTicketFile",
            "OutGateFile"
    };

    /**
     * Initializes a new instance and sets up the client with 90 second timeouts and
     * an interceptor
     */
    public OkHttpSingleton() {
        //Create the okhttp client
        OkHttpClient.Builder builder = new OkHttpClient()
                .newBuilder()
                .connectTimeout(90L, TimeUnit.SECONDS)
                .readTimeout(90L, TimeUnit.SECONDS)
                .writeTimeout(90L, TimeUnit.SECONDS);

        // ClientInterceptor is attached before the client is built, so it belongs to the one
        // client that every method below uses.
        builder.addInterceptor(new ClientInterceptor());
        //Create the client
        client = builder.build();
    }

    /**
     * Creates and returns new default headers
     * @return Default headers
     */
    private Headers.Builder defaultHeaders() {
        // A new builder is returned on each call, so extra headers added for one request never
        // carry over to the next.
        return new Headers.Builder()
                .add("User-Agent", "Android");
    }

    /**
     * Creates the shared instance on the first call and returns that same object on every later
     * call.
     */
    public static synchronized OkHttpSingleton getInstance() {
        if (instance == null) {
            instance = new OkHttpSingleton();
        }

        return instance;
    }

    /**
     * Executes a GET method request. This should not be used from the MainUI thread
     * @param uri The url to make a request to
     * @return The response
     * @throws IOException Exception
     */
    public Response executeGet(String uri) throws IOException {
        //Make the headers
        Headers headers = this.defaultHeaders().build();
        //Make the request
        Request request = new Request.Builder()
                .url(uri)
                .headers(headers)
                .build();
        //Make the call
        Call call = client.newCall(request);
        // Blocks until the response arrives. The caller owns the returned Response and has to
        // close it.
        return call.execute();
    }

    /**
     * Executes a GET method request. This should not be used from the MainUI thread
     * @param uri The url to make a request to
     * @param headers The extra headers to add to the request
     * @return The response
     * @throws IOException Exception
     */
    public Response executeGetWithHeaders(String uri, HashMap<String, String> headers) throws IOException {

        // Logs the client's three timeout values. This runs on every call to this method.
        Log.d("OkHttpSingleton", "Timeouts: Connect-" + client.connectTimeoutMillis() + " Read-" + client.readTimeoutMillis() + " Write-" + client.writeTimeoutMillis());

        Headers.Builder builder = this.defaultHeaders();
        //
        for (String key : headers.keySet()) {
            // The extra headers are added after the default User-Agent. headers must not be null;
            // an empty map sends only User-Agent.
            builder.add(key, headers.get(key));
        }
        //Add Headers
        Headers hdrs = builder.build();
        //Make the request
        Request request = new Request.Builder()
                .url(uri)
                .headers(hdrs)
                .build();
        //Make the call
        Call call = client.newCall(request);
        return call.execute();
    }

    /**
     * Enqueues an GET method request to be sent in the background
     * @param uri The url to make a request to
     * @param callback The callback to handle the response
     */
    public void enqueueGet(String uri, Callback callback) {
        //Make the headers
        Headers headers = this.defaultHeaders().build();
        //Make the request
        Request request = new Request.Builder()
                .url(uri)
                .headers(headers)
                .build();
        //Make the call
        Call call = client.newCall(request);
        //
        call.enqueue(callback);
    }


    /**
     * Uploads the specified photos to the specified url
     * @param url The url to upload the photos to
     * @param photos The photos to upload
     * @param photoType The type of photo being uploaded
     * @return The response from the server
     * @throws IOException Exception
     */
    public Response uploadPhotos(String url, List<File> photos,int photoType) throws IOException {
        // Builds a multipart form with one part per file, in list order.
        MultipartBody.Builder body = new MultipartBody.Builder().
                setType(MultipartBody.FORM);
        //Add each photo to the request form
        int photoCount = photos.size();
        // index numbers the parts. Only the last file is named after fileFieldNames[photoType].
        // For example, three photos with photoType 0 give PhotoNumber1, PhotoNumber2 and
        // InGateFile.
        int index = 0;
        // An empty photos list leaves the form with no parts, and OkHttp rejects a multipart body
        // with no parts when it is built.
        for (File photo: photos) {
            //Make the request body
            RequestBody fileBody =
                    RequestBody.create(
                            MediaType.parse( "application/octet-stream"),
                            photo);
            //
            if (index == photoCount - 1) {
                // The file length is written into the part name itself. For example, a 2048-byte
                // file of type 0 is sent as "InGateFile;size=2048".
                body.addFormDataPart(fileFieldNames[photoType] + ";size=" + photo.length(), photo.getName(), fileBody).build();
            }
            else {
                body.addFormDataPart("PhotoNumber" + Integer.toString(index + 1) + ";size=" + photo.length(), photo.getName(), fileBody).build();
            }
            index++;
        }
        //
        Request request = new Request.Builder()
                .url(url)
                .headers(defaultHeaders().build())
                .post(body.build())
                .build();
        Call call = client.newCall(request);
        return call.execute();
    }

    /**
     * Same form layout and photoType range as uploadPhotos, plus the caller's headers added after
     * User-Agent. headers must not be null.
     */
    public Response uploadPhotosWithHeaders(String url, List<File> photos, int photoType, HashMap<String, String> headers) throws IOException {

        MultipartBody.Builder body = new MultipartBody.Builder().
                setType(MultipartBody.FORM);
        //Add each photo to the request form
        int photoCount = photos.size();
        int index = 0;
        for (File photo: photos) {
            //Make the request body
            RequestBody fileBody =
                    RequestBody.create(
                            MediaType.parse( "application/octet-stream"),
                            photo);
            //
            if (index == photoCount - 1) {
                body.addFormDataPart(fileFieldNames[photoType] + ";size=" + photo.length(), photo.getName(), fileBody).build();
            }
            else {
                body.addFormDataPart("PhotoNumber" + Integer.toString(index + 1) + ";size=" + photo.length(), photo.getName(), fileBody).build();
            }
            index++;
        }
        Headers.Builder builder = this.defaultHeaders();
        for (String key : headers.keySet()) {
            builder.add(key, headers.get(key));
        }
        Headers hdrs = builder.build();
        //
        Request request = new Request.Builder()
                .url(url)
                .headers(hdrs)
                .post(body.build())
                .build();
        Call call = client.newCall(request);
        return call.execute();
    }
}
