/*
 * Declares the Retrofit HTTP endpoints for gate lookups, reference lists, and gate-in and gate-out
 * submissions. Each method returns a Call that the caller must execute or enqueue. Every payload
 * is wrapped in GateAPI.ResponseContainer. Path templates fill their braced segments from the
 * @Path arguments, and @Query arguments are appended to the query string. The find, audit and
 * validate calls send a request object as the body. The two submit calls are multipart: they send
 * the request in a part named json, any file parts, and a Transaction-ID header.
 */
package app.api;

import com.valnelio.dmsv2.ObjectModels.GateAPI;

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
import retrofit2.http.Query;

public interface GateService {
    /**
     * The fixed id_only=true query is part of the template, so Retrofit sends it along with the
     * filled path. The payload is a Short rather than a booking object.
     */
    @GET("gate/booking/{clientId}/{vendorId}/{booking}?id_only=true")
    Call<GateAPI.ResponseContainer<Short>> getBookingId(@Path("clientId") String clientID, @Path("vendorId") String vendorID, @Path("booking") String booking);

    /**
     * This call is addressed by bookingId, whereas getBookingId takes the booking text.
     */
    @GET("gate/booking/summary/{clientId}/{vendorId}/{bookingId}")
    Call<GateAPI.ResponseContainer<GateAPI.BookingSummary>> getBookingSummary(@Path("clientId") String clientID, @Path("vendorId") String vendorID, @Path("bookingId") String bookingId);

    @GET("gate/equipment/type")
    Call<GateAPI.ResponseContainer<List<GateAPI.EquipmentType>>> getEquipmentTypes();

    /**
     * The type argument is sent as a type query parameter. Retrofit leaves out a query parameter
     * whose value is null.
     */
    @GET("gate/equipment/size")
    Call<GateAPI.ResponseContainer<List<GateAPI.EquipmentSize>>> getEquipmentSizes(@Query("type") String type);

    /**
     * This call takes clientId as a path segment and type as a query parameter. In getDamages and
     * getDamageLocations, type is a path segment instead.
     */
    @GET("gate/equipment/status/{clientId}")
    Call<GateAPI.ResponseContainer<List<GateAPI.EquipmentStatus>>> getEquipmentStatuses(@Path("clientId") String clientID, @Query("type") String type);

    @GET("gate/equipment/damage/{clientId}/{type}")
    Call<GateAPI.ResponseContainer<List<GateAPI.EquipmentDamage>>> getDamages(@Path("clientId") String clientID, @Path("type") String type);

    @GET("gate/equipment/location/{clientId}/{type}")
    Call<GateAPI.ResponseContainer<List<GateAPI.EquipmentDamageLocation>>> getDamageLocations(@Path("clientId") String clientID, @Path("type") String type);

    @GET("gate/in/load-type-list")
    Call<GateAPI.ResponseContainer<List<GateAPI.LoadInfo>>> getLoadTypes();

    /**
     * Unlike the other lookups, clientId is an int here. The LoadedCargoData it returns is the
     * input that CargoDataMapper.copyLoadedCargo copies onto an in-gate result.
     */
    @GET("gate/loadedcargo/loaded-booking-info/{clientId}/{bookingNumber}")
    Call<GateAPI.ResponseContainer<GateAPI.LoadedCargoData>> getLoadedBookingInfo(@Path("clientId") int clientID, @Path("bookingNumber") String bookingNumber);

    @GET("gate/equipment/details/{clientId}/{unitId}")
    Call<GateAPI.ResponseContainer<GateAPI.EquipmentDetail>> getEquipmentDetails(@Path("clientId") String clientID, @Path("unitId") String unitID);

    @GET("gate/equipment/history/{clientId}/{unitId}")
    Call<GateAPI.ResponseContainer<List<GateAPI.HistoryResult>>> getEquipmentHistory(@Path("clientId") String clientID, @Path("unitId") String unitID);

    /**
     * The depot travels as the depotid query parameter, while client, vendor and user are path
     * segments.
     */
    @GET("gate/billtoclient/{clientId}/{vendorId}/{userId}")
    Call<GateAPI.ResponseContainer<List<GateAPI.BillToClient>>> getBillToClients(@Path("clientId") String clientID, @Path("vendorId") String vendorID, @Path("userId") String userID, @Query("depotid") String depotID);

    @GET("gate/SCAC/trucking_co_name/{clientId}/{scac}")
    Call<GateAPI.ResponseContainer<String>> getTruckingCompanyName(@Path("clientId") String clientID, @Path("scac") String scac);

    /**
     * The in-gate and out-gate EIR lookups share one path shape and differ only in the fixed
     * middle segment. Each returns its payload typed as the matching submit request.
     */
    @GET("gate/eir/{clientID}/2/{eir}")
    Call<GateAPI.ResponseContainer<GateAPI.GateInSubmitRequest>> getInGateEir(@Path("clientID") String clientID, @Path("eir") String eir);

    @GET("gate/eir/{clientID}/15/{eir}")
    Call<GateAPI.ResponseContainer<GateAPI.GateOutSubmitRequest>> getOutGateEir(@Path("clientID") String clientID, @Path("eir") String eir);

    /**
     * Find and audit take the same request type and return the same in-gate result type.
     */
    @POST("gate/in/find")
    Call<GateAPI.ResponseContainer<GateAPI.InGateFindEquipmentResult>> findInGateEquipment(@Body GateAPI.GateUnitAuditRequest request);

    @POST("gate/in/audit")
    Call<GateAPI.ResponseContainer<GateAPI.InGateFindEquipmentResult>> auditInGateEquipment(@Body GateAPI.GateUnitAuditRequest request);

    /**
     * The request object goes in a part named json, and each file part in the list is added as
     * given. The caller supplies the UUID sent in the Transaction-ID header.
     */
    @Multipart
    @POST("gate/in")
    Call<GateAPI.ResponseContainer<GateAPI.EirResult>> submitInGate(@Header("Transaction-ID") UUID transactionID, @Part("json") GateAPI.GateInSubmitRequest request, @Part List<MultipartBody.Part> files);

    @POST("gate/out/find")
    Call<GateAPI.ResponseContainer<GateAPI.OutGateFindEquipmentResult>> findOutGateEquipment(@Body GateAPI.GateUnitAuditRequest request);

    /**
     * Unlike out-gate find, the out-gate audit returns a MultiFleetResult.
     */
    @POST("gate/out/audit")
    Call<GateAPI.ResponseContainer<GateAPI.MultiFleetResult>> auditOutGateEquipment(@Body GateAPI.GateUnitAuditRequest request);

    @Multipart
    @POST("gate/out")
    Call<GateAPI.ResponseContainer<GateAPI.EirResult>> submitOutGate(@Header("Transaction-ID") UUID transactionID, @Part("json") GateAPI.GateOutSubmitRequest request, @Part List<MultipartBody.Part> files);

    /**
     * This call takes a ValidateUnit body instead of the GateUnitAuditRequest used by the find and
     * audit calls.
     */
    @POST("gate/out/validate_unit")
    Call<GateAPI.ResponseContainer<GateAPI.OutGateValidEquipmentResult>> validateOutGateUnit(@Body GateAPI.ValidateUnit request);
}
