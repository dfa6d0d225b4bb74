/*
 * Declares Retrofit endpoints for stack-based in-gate and out-gate lookup and submit, estimate
 * photo retrieval, photo upload and a V3 in-gate submit. Unlike GateService, responses here are
 * typed directly instead of being wrapped in a container. Every call sends the user name in a
 * UserID header. The four stack calls are addressed by client, vendor and depot path segments, and
 * each takes its request object as a body or as a named part.
 */
package app.api;

import com.valnelio.dmsv2.ObjectModels.AddPhotosData;
import com.valnelio.dmsv2.ObjectModels.AddPhotosResponse;
import com.valnelio.dmsv2.ObjectModels.EstimatePhotoLookupResponse;
import com.valnelio.dmsv2.ObjectModels.InGateLookupResponse;
import com.valnelio.dmsv2.ObjectModels.InGateStackLookup;
import com.valnelio.dmsv2.ObjectModels.InGateStackLookupResponse;
import com.valnelio.dmsv2.ObjectModels.InGateV3Response;
import com.valnelio.dmsv2.ObjectModels.InGateV3Submit;
import com.valnelio.dmsv2.ObjectModels.OutGateLookupResponse;
import com.valnelio.dmsv2.ObjectModels.OutGateStackLookup;
import com.valnelio.dmsv2.ObjectModels.OutGateStackLookupResponse;
import com.valnelio.dmsv2.ObjectModels.SuccessMessage;

import java.util.List;
import java.util.UUID;

import okhttp3.MultipartBody;
import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.Part;
import retrofit2.http.Path;

public interface GateStackApi {
    /**
     * The lookup criteria travel in the request body, and the path segments fix the client, vendor
     * and depot.
     */
    @POST("OutGateStackLookup/{clientId}/{vendorId}/{depotId}")
    Call<OutGateStackLookupResponse> findOutGateStack(@Header("UserID") String username, @Path("clientId") String clientID, @Path("vendorId") String vendorID, @Path("depotId") String depotID, @Body OutGateStackLookup request);

    @POST("InGateStackLookup/{clientId}/{vendorId}/{depotId}")
    Call<InGateStackLookupResponse> lookupInGateStack(@Header("UserID") String username, @Path("clientId") String clientID, @Path("vendorId") String vendorID, @Path("depotId") String depotID, @Body InGateStackLookup request);

    /**
     * The desc part carries an InGateLookupResponse object, and the file parts are passed as a
     * list.
     */
    @Multipart
    @POST("InGateStack/{clientId}/{vendorId}/{depotId}")
    Call<SuccessMessage> submitInGateStack(@Header("UserID") String username, @Path("clientId") String clientID, @Path("vendorId") String vendorID, @Path("depotId") String depotID, @Part("desc") InGateLookupResponse descJson, @Part List<MultipartBody.Part> files);

    /**
     * This call takes a single file part instead of a list, so each submission carries exactly one
     * file.
     */
    @Multipart
    @POST("OutGateStack/{clientId}/{vendorId}/{depotId}")
    Call<SuccessMessage> submitOutGateStack(@Header("UserID") String username, @Path("clientId") String clientID, @Path("vendorId") String vendorID, @Path("depotId") String depotID, @Part("desc") OutGateLookupResponse descJson, @Part MultipartBody.Part file);

    /**
     * The estimate is identified by five string path segments.
     */
    @GET("EstimatePhotos/{clientId}/{vendorId}/{depotId}/{billToId}/{estimateNumber}")
    Call<EstimatePhotoLookupResponse> fetchEstimatePhotos(@Header("UserID") String username, @Path("clientId") String clientID, @Path("vendorId") String vendorID, @Path("depotId") String depotID, @Path("billToId") String billToID, @Path("estimateNumber") String estimateNumber);

    /**
     * This is the only call here not addressed by path segments. The metadata goes in a part named
     * data, followed by the file parts.
     */
    @Multipart
    @POST("AddPhotos")
    Call<AddPhotosResponse> uploadPhotos(@Header("UserID") String username, @Part("data") AddPhotosData data, @Part List<MultipartBody.Part> files);

    /**
     * This is the only call here that sends both a Transaction-ID header and a UserID header.
     */
    @Multipart
    @POST("InGateV3")
    Call<InGateV3Response> submitInGateV3(@Header("Transaction-ID") UUID transactionID, @Header("UserID") String username, @Part("data") InGateV3Submit data, @Part List<MultipartBody.Part> files);
}
