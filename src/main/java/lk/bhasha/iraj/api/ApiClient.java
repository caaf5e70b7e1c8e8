package lk.bhasha.iraj.api;

import java.util.HashMap;

import okhttp3.ResponseBody;
import retrofit2.Call;
import retrofit2.http.FieldMap;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.POST;

/**
 * The app server's promotion calls. Bodies: {"promotions":[{promotion_id, promotion_description,
 * gif_url}]} and {"subscribers":[{state}]}.
 */
public interface ApiClient {
    @GET("promotions")
    Call<ResponseBody> getPromotions();

    @FormUrlEncoded
    @POST("promotions/subscribe")
    Call<ResponseBody> subscribeToPromotion(@FieldMap HashMap<String, String> params);
}
