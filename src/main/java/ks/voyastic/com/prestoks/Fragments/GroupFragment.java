/*
 * Fetches the user's groups, each carrying its own product list, and shows them in one column; a
 * tap selects a group and, on the order-inventory screen, passes its products on. onCreateView
 * reads the "screen" argument, builds the shared error dialog and then starts the request, so the
 * callbacks find those fields set. loadGroups posts the SessionState user through
 * OrderServices.PostGroups. A non-null body goes to bindRecyclerViewGroup, while a null body or a
 * failed call shows the dialog with one of two headers.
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
import ks.voyastic.com.prestoks.Adapters.GroupAdapter;
import ks.voyastic.com.prestoks.Interfaces.OrderServices;
import ks.voyastic.com.prestoks.Models.Group;
import ks.voyastic.com.prestoks.R;
import ks.voyastic.com.prestoks.Utils.GlobalServices;

import okhttp3.OkHttpClient;
import okhttp3.logging.HttpLoggingInterceptor;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * Lists the groups of the session's user. A tap highlights the group and, when the "screen"
 * argument is "order_inventory", shows its products in the order screen.
 */
public class GroupFragment extends Fragment {

    private RecyclerView recyclerViewGroup;
    private GroupAdapter groupAdapter;
    private String screen;
    private Retrofit retrofit;
    private OrderServices _orderService;
    private GlobalServices _globalService;
    private AlertDialog alertDialog;
    private TextView txtDialogHeader;
    private TextView txtDialogBody;
    private Button btnDialogAction;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_group, container, false);
        recyclerViewGroup = view.findViewById(R.id.recyclerViewGroup);
        // getArguments() is used without a check, so whoever creates this fragment has to supply
        // arguments holding a "screen" string.
        screen = getArguments().getString("screen");

        bindAlertDialog();
        loadGroups();

        return view;
    }

    private void loadGroups() {
        _globalService = new GlobalServices();

        HttpLoggingInterceptor logging = new HttpLoggingInterceptor();
        logging.setLevel(HttpLoggingInterceptor.Level.BODY);

        OkHttpClient.Builder httpClient = new OkHttpClient.Builder();
        httpClient.addInterceptor(logging);

        // The client is set up the same way on every load: GlobalServices base URL, a Gson
        // converter for the Group list and its nested Product lists, and an OkHttp client that
        // logs full bodies.
        retrofit = new Retrofit.Builder()
                .baseUrl(_globalService.getBaseUrl())
                .addConverterFactory(GsonConverterFactory.create())
                .client(httpClient.build())
                .build();

        _orderService = retrofit.create(OrderServices.class);

        SessionState sessionState = (SessionState) getActivity().getApplicationContext();
        Call<List<Group>> groupsCall = _orderService.PostGroups(sessionState.getUsuario());
        groupsCall.enqueue(new Callback<List<Group>>() {
            @Override
            public void onResponse(@NonNull Call<List<Group>> call, @NonNull retrofit2.Response<List<Group>> response) {
                // A non-2xx status reaches onResponse with a null body and is reported with the
                // status-error header.
                if (response.body() != null) {
                    bindRecyclerViewGroup(response.body());
                } else {
                    showDialog(getString(R.string.response_error_status_header), getString(R.string.request_response_error_body));
                }
            }

            @Override
            public void onFailure(@NonNull Call<List<Group>> call, @NonNull Throwable t) {
                showDialog(getString(R.string.request_response_error_header), getString(R.string.request_response_error_body));
            }
        });
    }

    private void bindRecyclerViewGroup(List<Group> list) {
        // The listener uses groupAdapter, which is already assigned by the time a row can be
        // tapped.
        groupAdapter = new GroupAdapter(list, getContext(), R.layout.group_item, new GroupAdapter.onItemClickListener() {
            @Override
            public void onItemClick(Group group, int position) {
                // After the tapped group's id is recorded, notifyDataSetChanged rebinds every row,
                // so the previous and the new selection both redraw.
                groupAdapter.setSelectedId(group.getGroupId());
                groupAdapter.notifyDataSetChanged();
                // Only the exact value "order_inventory" hands the products on; for any other
                // screen a tap only changes the selection. The list passed is the same List object
                // the Group holds.
                if (screen.equals("order_inventory")) {
                    OrderInventoryFragment.getInstance().bindRecyclerViewProduct(group.getProducts());
                }
            }
        });

        recyclerViewGroup.setLayoutManager(new GridLayoutManager(getContext(), 1));
        recyclerViewGroup.setAdapter(groupAdapter);
    }

    private void bindAlertDialog() {
        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(getContext());
        // Inflated without a parent since the dialog will own the view.
        View view = getLayoutInflater().inflate(R.layout.alert_dialog_layout, null);
        dialogBuilder.setView(view);

        txtDialogHeader = view.findViewById(R.id.txtDialogHeader);
        txtDialogBody = view.findViewById(R.id.txtDialogBody);
        btnDialogAction = view.findViewById(R.id.btnDialogAction);
        // The button only dismisses; alertDialog is assigned just below, before any click can
        // reach this.
        btnDialogAction.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                alertDialog.dismiss();
            }
        });

        alertDialog = dialogBuilder.create();
    }

    /**
     * Reuses the one dialog, replacing its texts each time.
     */
    private void showDialog(String header, String body) {
        txtDialogHeader.setText(header);
        txtDialogBody.setText(body);
        alertDialog.show();
    }
}
