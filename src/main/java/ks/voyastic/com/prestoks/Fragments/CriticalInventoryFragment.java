/*
 * Fetches a product list for the logged-in user and shows it as a one-column list, with a single
 * reusable dialog for errors. onCreateView finds the RecyclerView, builds the dialog and only then
 * starts the request, so every field the asynchronous callbacks touch is already set.
 * loadCriticalProducts builds a Retrofit client, posts the User held by the SessionState
 * application object through OrderServices.PostCritical, and passes a non-null body to
 * bindRecyclerViewCritical. A null body or a failed call goes to showDialog with one of two
 * headers.
 */
package ks.voyastic.com.prestoks.Fragments;

import android.app.AlertDialog;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import java.util.List;

import ks.voyastic.com.prestoks.Activities.SessionState;
import ks.voyastic.com.prestoks.Adapters.CriticalProductAdapter;
import ks.voyastic.com.prestoks.Interfaces.OrderServices;
import ks.voyastic.com.prestoks.Models.Product;
import ks.voyastic.com.prestoks.R;
import ks.voyastic.com.prestoks.Utils.GlobalServices;

import okhttp3.OkHttpClient;
import okhttp3.logging.HttpLoggingInterceptor;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * Lists the products of the session user's company whose stock is at or below their minimum.
 */
public class CriticalInventoryFragment extends Fragment {

    /**
     * Found in onCreateView, but gets its layout manager and adapter only when
     * bindRecyclerViewCritical runs after a response.
     */
    private RecyclerView recyclerViewCritical;
    private CriticalProductAdapter criticalProductAdapter;
    private Retrofit retrofit;
    private OrderServices _orderService;
    private GlobalServices _globalService;
    /**
     * Built once by bindAlertDialog and reused for every error; showDialog only changes the two
     * TextViews below before showing it.
     */
    private AlertDialog alertDialog;
    private TextView txtDialogHeader;
    private TextView txtDialogBody;
    private Button btnDialogAction;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_critical_inventory, container, false);
        recyclerViewCritical = view.findViewById(R.id.recyclerViewCritical);

        // The dialog has to exist before the request starts, because onResponse or onFailure may
        // call showDialog.
        bindAlertDialog();
        loadCriticalProducts();

        return view;
    }

    private void loadCriticalProducts() {
        _globalService = new GlobalServices();

        HttpLoggingInterceptor logging = new HttpLoggingInterceptor();
        logging.setLevel(HttpLoggingInterceptor.Level.BODY);

        OkHttpClient.Builder httpClient = new OkHttpClient.Builder();
        httpClient.addInterceptor(logging);

        // Each load builds its own client: the base URL comes from GlobalServices, Gson turns the
        // JSON array into Product objects by their SerializedName keys, and the OkHttp client logs
        // full bodies.
        retrofit = new Retrofit.Builder()
                .baseUrl(_globalService.getBaseUrl())
                .addConverterFactory(GsonConverterFactory.create())
                .client(httpClient.build())
                .build();

        _orderService = retrofit.create(OrderServices.class);

        // The application object is cast to SessionState, so the app's Application class has to be
        // SessionState or this throws ClassCastException.
        SessionState sessionState = (SessionState) getActivity().getApplicationContext();
        Call<List<Product>> criticalCall = _orderService.PostCritical(sessionState.getUsuario());
        criticalCall.enqueue(new Callback<List<Product>>() {
            @Override
            public void onResponse(@NonNull Call<List<Product>> call, @NonNull retrofit2.Response<List<Product>> response) {
                // Retrofit calls onResponse for any HTTP status; for a non-2xx status body() is
                // null, so that case shows the status-error header instead of the list.
                if (response.body() != null) {
                    bindRecyclerViewCritical(response.body());
                } else {
                    showDialog(getString(R.string.response_error_status_header), getString(R.string.request_response_error_body));
                }
            }

            @Override
            public void onFailure(@NonNull Call<List<Product>> call, @NonNull Throwable t) {
                // Reached when no response arrived, for example when the server cannot be reached,
                // or when the body could not be parsed.
                showDialog(getString(R.string.request_response_error_header), getString(R.string.request_response_error_body));
            }
        });
    }

    private void bindRecyclerViewCritical(List<Product> list) {
        criticalProductAdapter = new CriticalProductAdapter(list, this, getContext(), R.layout.critical_product_item, new CriticalProductAdapter.onItemClickListener() {
            @Override
            public void onItemClick(Product product, int position) {

            }
        });

        // A span count of 1 lays the rows out as one vertical column.
        recyclerViewCritical.setLayoutManager(new GridLayoutManager(getContext(), 1));
        recyclerViewCritical.setAdapter(criticalProductAdapter);
    }

    private void bindAlertDialog() {
        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(getContext());
        // Inflated without a parent because the dialog, not the fragment, will hold this view.
        View view = getLayoutInflater().inflate(R.layout.alert_dialog_layout, null);
        dialogBuilder.setView(view);

        txtDialogHeader = view.findViewById(R.id.txtDialogHeader);
        txtDialogBody = view.findViewById(R.id.txtDialogBody);
        btnDialogAction = view.findViewById(R.id.btnDialogAction);
        btnDialogAction.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                alertDialog.dismiss();
            }
        });

        alertDialog = dialogBuilder.create();
    }

    private void showDialog(String header, String body) {
        txtDialogHeader.setText(header);
        txtDialogBody.setText(body);
        alertDialog.show();
    }
}
