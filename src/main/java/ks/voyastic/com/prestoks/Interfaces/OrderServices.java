/*
 * Declares the Retrofit endpoints the app posts JSON to, with each path taken relative to the base
 * URL Retrofit is built with. Every method returns an unstarted Call that the caller must execute
 * or enqueue. Login and code checks reply with a Response. Group and product lists are requested
 * with a User body. Orders go to two separate endpoints that take the same Order shape.
 */
package ks.voyastic.com.prestoks.Interfaces;

import java.util.List;

import ks.voyastic.com.prestoks.Models.Group;
import ks.voyastic.com.prestoks.Models.Login;
import ks.voyastic.com.prestoks.Models.Order;
import ks.voyastic.com.prestoks.Models.Product;
import ks.voyastic.com.prestoks.Models.Response;
import ks.voyastic.com.prestoks.Models.User;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.Headers;
import retrofit2.http.POST;

public interface OrderServices {
    @Headers({"Content-Type:application/json"})
    @POST("post_login.php")
    Call<Response> PostLogin (@Body Login Credentials);

    @Headers({"Content-Type:application/json"})
    @POST("post_groups.php")
    Call<List<Group>> PostGroups (@Body User request);

    @Headers({"Content-Type:application/json"})
    @POST("post_critical.php")
    Call<List<Product>> PostCritical (@Body User request);

    @Headers({"Content-Type:application/json"})
    @POST("post_code.php")
    Call<Response> PostCode (@Body String code);

    @Headers({"Content-Type:application/json"})
    @POST("post_order.php")
    Call<Response> PostOrder (@Body Order request);

    @Headers({"Content-Type:application/json"})
    @POST("post_order_inventory.php")
    Call<Response> PostOrderInventory (@Body Order request);
}
