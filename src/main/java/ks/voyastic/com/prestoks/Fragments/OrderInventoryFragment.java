/*
 * Lets the user build an order, or an inventory order when the "type" argument is
 * "order_inventory", from products listed beside a child GroupFragment, review it, and post it to
 * a server with Retrofit. onCreateView reads the session user and the type, builds the one shared
 * dialog, binds the views and places the GroupFragment. Public methods such as
 * bindRecyclerViewProduct, addToOrder and checkOrderItems are reached through the static
 * getInstance and work on the shared orderList and productList. The view-status button shows
 * orderList in a swipe-to-remove list, and the finish button posts it through sendOrder or
 * sendOrderInventory, whose callbacks report through the dialog.
 */
package ks.voyastic.com.prestoks.Fragments;

import android.app.AlertDialog;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.constraint.ConstraintLayout;
import android.support.v4.app.Fragment;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import ks.voyastic.com.prestoks.Activities.SessionState;
import ks.voyastic.com.prestoks.Adapters.ProductAdapter;
import ks.voyastic.com.prestoks.Interfaces.OrderServices;
import ks.voyastic.com.prestoks.Models.Order;
import ks.voyastic.com.prestoks.Models.Product;
import ks.voyastic.com.prestoks.Models.Response;
import ks.voyastic.com.prestoks.Models.User;
import ks.voyastic.com.prestoks.R;
import ks.voyastic.com.prestoks.Utils.GlobalServices;

import okhttp3.OkHttpClient;
import okhttp3.logging.HttpLoggingInterceptor;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class OrderInventoryFragment extends Fragment {

    //region Private fields
    private ConstraintLayout constraintLayout;
    private RecyclerView recyclerViewProduct;
    private RecyclerView recyclerViewOrder;
    private RecyclerView.LayoutManager layoutManager;
    /**
     * Holds the adapter of whichever list was bound last, because both bind methods assign it. The
     * swipe handler notifies it of removals, so it must belong to the order list while that list
     * is on screen.
     */
    private ProductAdapter productAdapter;
    /**
     * Same list object passed to bindRecyclerViewProduct, not a copy. A swipe removal sets the
     * quantity of the matching product here to 0.
     */
    private List<Product> productList;
    /**
     * The order being built. Entries are only added by addToOrder, which replaces an existing
     * entry with the same product id, so each id appears at most once.
     */
    private List<Product> orderList;
    private Button viewOrderStatus;
    private Button finishOrder;
    private Order order;
    /**
     * Along with order, retrofit, _orderService and _globalService, rebuilt on every send, so
     * nothing from an earlier request is reused.
     */
    private Response httpResponse;
    private Retrofit retrofit;
    private OrderServices _orderService;
    private GlobalServices _globalService;
    /**
     * One dialog serves every message. Each path that shows it sets both texts and replaces the
     * button listener, so the button does what the last caller wanted.
     */
    private AlertDialog alertDialog;
    private AlertDialog.Builder dialogBuilder;
    private TextView txtDialogHeader;
    private TextView txtDialogBody;
    private Button btnDialogAction;
    /**
     * Points at the fragment whose view was created last. It is null until the first onCreateView
     * and again once that view is destroyed.
     */
    private static OrderInventoryFragment instance;
    public SessionState iqrtoolSessionState;
    User usuarioLogeado;
    /**
     * Read from the "type" argument. "order_inventory" changes the button labels and sends to the
     * inventory endpoint, "order" sends to the order endpoint.
     */
    private String type;
    //endregion

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_order_inventory, container, false);

        // A fresh empty list each time the view is created, so a recreated view starts with no
        // order.
        orderList = new ArrayList<>();

        //Get usuario logeado
        iqrtoolSessionState = (SessionState) this.getActivity().getApplicationContext();

        usuarioLogeado = iqrtoolSessionState.getUsuario();

        Bundle bundle = this.getArguments();
        // Arguments holding "type" are required. Without a bundle this line throws, and without
        // the key type is null and bindUI throws on type.equals.
        type = bundle.getString("type");

        // Set once the view exists, so getInstance callers reach this fragment's lists and
        // buttons; onDestroyView clears it again.
        instance = this;

        bindAlertDialog();
        // create must follow bindAlertDialog, which is what assigns dialogBuilder and the dialog's
        // text and button views.
        alertDialog = dialogBuilder.create();
        bindUI(view);
        // The child always gets screen "order_inventory", whatever this fragment's type is.
        setGroupFragment();

        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Clears only its own reference, so a newer fragment that has already replaced instance
        // keeps it when an older view is destroyed.
        if (instance == this) {
            instance = null;
        }
    }

    public static OrderInventoryFragment getInstance() {
        return instance;
    }

    private void bindUI(View view) {
        constraintLayout = view.findViewById(R.id.constraintLayout);
        recyclerViewProduct = view.findViewById(R.id.recyclerViewProduct);
        recyclerViewOrder = view.findViewById(R.id.recyclerViewOrder);
        viewOrderStatus = view.findViewById(R.id.btnOrderStatus);
        finishOrder = view.findViewById(R.id.btnFinishOrder);

        // For any other type the button labels stay as the layout defines them.
        if (type.equals("order_inventory")) {
            viewOrderStatus.setText(getString(R.string.order_inventory_status));
            finishOrder.setText(getString(R.string.finish_order_inventory));
        }

        // The product list and both buttons start hidden. viewOrderStatus appears when addToOrder
        // adds the first item, finishOrder when the order list is opened.
        recyclerViewProduct.setVisibility(View.GONE);
        recyclerViewProduct.setVisibility(View.GONE);
        viewOrderStatus.setVisibility(View.GONE);
        finishOrder.setVisibility(View.GONE);

        // Opens the review: binds orderList to its list and swaps the view-status button for the
        // finish button.
        viewOrderStatus.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View view){
                bindRecyclerViewOrder();
                viewOrderStatus.setVisibility(View.GONE);
                finishOrder.setVisibility(View.VISIBLE);
            }
        });

        // The button is disabled before the request so a second tap cannot send it twice. A failed
        // or refused send enables it again. A type other than the two known ones does nothing.
        finishOrder.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View view){
                if (type.equals("order_inventory")) {
                    finishOrder.setEnabled(false);
                    sendOrderInventory();
                } else if (type.equals("order")) {
                    finishOrder.setEnabled(false);
                    sendOrder();
                }
            }
        });
    }

    private void setGroupFragment() {
        Bundle bundle = new Bundle();
        bundle.putString("screen", "order_inventory");
        GroupFragment groupFragment = new GroupFragment();
        groupFragment.setArguments(bundle);
        getChildFragmentManager().beginTransaction().replace(R.id.contentLeft, groupFragment).commit();
    }

    /**
     * Rebuilds the layout manager and adapter on every call from the current orderList and hides
     * the product list so only one list shows.
     */
    private void bindRecyclerViewOrder() {
        if (recyclerViewProduct.getVisibility() == View.VISIBLE) {
            recyclerViewProduct.setVisibility(View.GONE);
        }

        recyclerViewOrder.setVisibility(View.VISIBLE);

        layoutManager = new GridLayoutManager(this.getContext(), 1);

        productAdapter = new ProductAdapter(orderList, this, this.getContext(), R.layout.product_item2, new ProductAdapter.onItemClickListener() {
            @Override
            public void onItemClick(Product item, int position) {

            }
        });

        recyclerViewOrder.setHasFixedSize(true);
        recyclerViewOrder.setItemAnimator(new DefaultItemAnimator());
        recyclerViewOrder.setLayoutManager(layoutManager);

        recyclerViewOrder.setAdapter(productAdapter);

        // Drag flags 0 and onMove returning false allow only a left swipe, which removes an item.
        ItemTouchHelper.SimpleCallback simpleCallback = new ItemTouchHelper.SimpleCallback(0, ItemTouchHelper.LEFT) {
            @Override
            public boolean onMove(@NonNull RecyclerView recyclerView, @NonNull RecyclerView.ViewHolder viewHolder, @NonNull RecyclerView.ViewHolder target) {
                return false;
            }

            @Override
            public void onSwiped(@NonNull RecyclerView.ViewHolder viewHolder, int i) {
                // Taken before removal because the position is used again for the list and the
                // adapter. productList must already have been set by bindRecyclerViewProduct.
                Product product = orderList.get(viewHolder.getAdapterPosition());
                // Every product in productList with the same id gets quantity 0, so the product
                // list matches the order after the removal.
                for (int j = 0; j < productList.size(); j++) {
                    if (product.getProductId() == productList.get(j).getProductId()) {
                        productList.get(j).setQuantity(0);
                    }
                }

                orderList.remove(viewHolder.getAdapterPosition());
                productAdapter.notifyItemRemoved(viewHolder.getAdapterPosition());

                txtDialogHeader.setText("");
                // The removed product's name is followed by the removed text from resources; the
                // header is emptied, as this dialog has no title.
                txtDialogBody.setText(product.getProductName() + getString(R.string.removed));
                alertDialog.show();

                btnDialogAction.setOnClickListener(new View.OnClickListener(){
                    @Override
                    public void onClick(View view){
                        alertDialog.dismiss();
                    }
                });

                // When the last item is swiped away the finish button hides; the view-status
                // button was already hidden by the review click, so nothing can be sent until
                // items are added again.
                if (orderList.size() < 1) {
                    finishOrder.setVisibility(View.GONE);
                }
            }
        };

        ItemTouchHelper itemTouchHelper = new ItemTouchHelper(simpleCallback);
        itemTouchHelper.attachToRecyclerView(recyclerViewOrder);
    }

    /**
     * Shows a product list in place of the order list. If the review was open, the view-status
     * button comes back so the user can return to it.
     */
    public void bindRecyclerViewProduct(List<Product> list) {
        if (recyclerViewOrder.getVisibility() == View.VISIBLE) {
            recyclerViewOrder.setVisibility(View.GONE);
        }
        if (finishOrder.getVisibility() == View.VISIBLE) {
            viewOrderStatus.setVisibility(View.VISIBLE);
            finishOrder.setVisibility(View.GONE);
        }

        recyclerViewProduct.setVisibility(View.VISIBLE);

        // Keeps the caller's list itself, so quantity changes made by a swipe removal are seen by
        // whoever holds it.
        productList = list;
        layoutManager = new GridLayoutManager(this.getContext(), 1);

        productAdapter = new ProductAdapter(productList, this, this.getContext(), R.layout.product_item2, new ProductAdapter.onItemClickListener() {
            @Override
            public void onItemClick(Product item, int position) {

            }
        });

        recyclerViewProduct.setHasFixedSize(true);
        recyclerViewProduct.setItemAnimator(new DefaultItemAnimator());
        recyclerViewProduct.setLayoutManager(layoutManager);

        recyclerViewProduct.setAdapter(productAdapter);
    }

    /**
     * Adds, replaces or drops an entry by product id. With orderList [A id 1, B id 2], a product
     * with id 2 and quantity 3 misses at i=0, matches at i=1, replaces B and stops. With id 2 and
     * both quantities 0 B is removed, leaving [A]. Id 3 matches nothing and is appended. On an
     * empty list the product is appended whatever its quantities, and the view-status button is
     * shown.
     */
    public void addToOrder(Product product) {
        if(orderList.size() != 0){
            boolean flag = false;
            int i = 0;
            do {
                if(product.getProductId() == orderList.get(i).getProductId()){
                    // Both the order quantity and the inventory quantity at 0 mean the product
                    // leaves the order; if that empties it, both buttons hide.
                    if(product.getQuantity() == 0 && product.getInventoryQuantity() == 0) {
                        orderList.remove(i);
                        if(orderList.size() == 0){
                            viewOrderStatus.setVisibility(View.GONE);
                            finishOrder.setVisibility(View.GONE);
                        }
                    } else {
                        // Removing and inserting at the same index keeps the item's place in the
                        // list.
                        orderList.remove(i);
                        orderList.add(i, product);
                    }
                    flag = true;
                }
                i++;
            } while (i < orderList.size() && !flag);

            if(!flag){
                orderList.add(product);
            }
        } else {
            orderList.add(product);
            viewOrderStatus.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Builds an Order from the current orderList and session user with subsidiary and responsible
     * ids fixed at 1, stamps it, and posts it through PostOrder on a Retrofit instance built for
     * this call. The result is only handled in the async callbacks.
     */
    private void sendOrder() {
        _globalService = new GlobalServices();

        order = new Order();
        order.setProducts(orderList);
        order.setSubsidiaryId(1);
        order.setResponsibleId(1);

        order.setUser(usuarioLogeado);

        Date date = new Date();
        String dateFormat = "yyyy-MM-dd HH:mm:ss";
        // Gives a 24-hour "yyyy-MM-dd HH:mm:ss" stamp in the device's default time zone; Locale.US
        // keeps the digits ASCII in every locale.
        SimpleDateFormat sdf = new SimpleDateFormat(dateFormat, Locale.US);
        System.out.println(sdf.format(date));
        order.setCreationDate(sdf.format(date));

        HttpLoggingInterceptor logging = new HttpLoggingInterceptor();
        // BODY level logs the headers and full bodies of each request and response.
        logging.setLevel(HttpLoggingInterceptor.Level.BODY);

        OkHttpClient.Builder httpClient = new OkHttpClient.Builder();
        httpClient.addInterceptor(logging);

        retrofit = new Retrofit.Builder()
                .baseUrl(_globalService.getBaseUrl())
                .addConverterFactory(GsonConverterFactory.create())
                .client(httpClient.build())
                .build();

        _orderService = retrofit.create(OrderServices.class);
        try {
            Call<Response> orderCall = _orderService.PostOrder(order);
            // enqueue returns at once; Retrofit on Android runs these callbacks on the main
            // thread, which is why they can touch the views directly.
            orderCall.enqueue(new Callback<Response>() {
                @Override
                public void onResponse(@NonNull Call<Response> call, @NonNull retrofit2.Response<Response> response) {
                    try {
                        // body() is null for a non-2xx reply or an empty body. The resulting
                        // NullPointerException is caught below and shown as a failed request.
                        httpResponse = response.body();

                        // A status that is neither "Ok" nor "Error" shows no dialog and leaves the
                        // finish button disabled.
                        if (httpResponse.getStatus().equals("Ok")) {
                            txtDialogHeader.setText(getString(R.string.response_success_status_header));
                            txtDialogBody.setText(getString(R.string.success_order_body));
                            alertDialog.show();

                            btnDialogAction.setOnClickListener(new View.OnClickListener(){
                                @Override
                                public void onClick(View view){
                                    alertDialog.dismiss();
                                    // After a successful send the host activity is closed once the
                                    // dialog is confirmed.
                                    getActivity().finish();
                                }
                            });
                        } else if (httpResponse.getStatus().equals("Error")) {
                            txtDialogHeader.setText(getString(R.string.response_error_status_header));
                            txtDialogBody.setText(getString(R.string.response_error_status_body));
                            alertDialog.show();
                            finishOrder.setEnabled(true);

                            btnDialogAction.setOnClickListener(new View.OnClickListener(){
                                @Override
                                public void onClick(View view){
                                    alertDialog.dismiss();
                                }
                            });
                        }
                    } catch (NullPointerException npe) {
                        System.out.println(npe);
                        // Reuses this callback's own failure path, so a missing body shows the
                        // generic request error and enables the button again.
                        onFailure(call, npe);
                    }
                }

                @Override
                public void onFailure(@NonNull Call<Response> call, @NonNull Throwable t) {
                    txtDialogHeader.setText(getString(R.string.request_response_error_header));
                    txtDialogBody.setText(getString(R.string.request_response_error_body));
                    alertDialog.show();
                    finishOrder.setEnabled(true);
                    btnDialogAction.setOnClickListener(new View.OnClickListener(){
                        @Override
                        public void onClick(View view){
                            alertDialog.dismiss();
                        }
                    });
                }
            });
        } catch (Exception ex) {
            // Only covers exceptions thrown while creating or enqueuing the call; in that case no
            // dialog is shown and the button stays disabled.
            System.out.println(ex);
        }
    }

    /**
     * Same steps as sendOrder, but posts through PostOrderInventory and shows the inventory
     * success text; changes to shared steps must be made in both methods.
     */
    private void sendOrderInventory() {
        _globalService = new GlobalServices();

        order = new Order();
        order.setProducts(orderList);
        order.setSubsidiaryId(1);
        order.setResponsibleId(1);

        order.setUser(usuarioLogeado);

        Date date = new Date();
        String dateFormat = "yyyy-MM-dd HH:mm:ss";
        SimpleDateFormat sdf = new SimpleDateFormat(dateFormat, Locale.US);
        System.out.println(sdf.format(date));
        order.setCreationDate(sdf.format(date));

        HttpLoggingInterceptor logging = new HttpLoggingInterceptor();
        logging.setLevel(HttpLoggingInterceptor.Level.BODY);

        OkHttpClient.Builder httpClient = new OkHttpClient.Builder();
        httpClient.addInterceptor(logging);

        retrofit = new Retrofit.Builder()
                .baseUrl(_globalService.getBaseUrl())
                .addConverterFactory(GsonConverterFactory.create())
                .client(httpClient.build())
                .build();

        _orderService = retrofit.create(OrderServices.class);
        try {
            Call<Response> orderInventoryCall = _orderService.PostOrderInventory(order);
            orderInventoryCall.enqueue(new Callback<Response>() {
                @Override
                public void onResponse(@NonNull Call<Response> call, @NonNull retrofit2.Response<Response> response) {
                    try {
                        httpResponse = response.body();

                        if (httpResponse.getStatus().equals("Ok")) {
                            txtDialogHeader.setText(getString(R.string.response_success_status_header));
                            txtDialogBody.setText(getString(R.string.success_order_inventory_body));
                            alertDialog.show();

                            btnDialogAction.setOnClickListener(new View.OnClickListener(){
                                @Override
                                public void onClick(View view){
                                    alertDialog.dismiss();
                                    getActivity().finish();
                                }
                            });
                        } else if (httpResponse.getStatus().equals("Error")) {
                            txtDialogHeader.setText(getString(R.string.response_error_status_header));
                            txtDialogBody.setText(getString(R.string.response_error_status_body));
                            alertDialog.show();
                            finishOrder.setEnabled(true);

                            btnDialogAction.setOnClickListener(new View.OnClickListener(){
                                @Override
                                public void onClick(View view){
                                    alertDialog.dismiss();
                                }
                            });
                        }
                    } catch (NullPointerException npe) {
                        System.out.println(npe);
                        // Routes a missing body to the failure dialog and re-enables the finish
                        // button.
                        onFailure(call, npe);
                    }
                }

                @Override
                public void onFailure(@NonNull Call<Response> call, @NonNull Throwable t) {
                    txtDialogHeader.setText(getString(R.string.request_response_error_header));
                    txtDialogBody.setText(getString(R.string.request_response_error_body));
                    alertDialog.show();
                    finishOrder.setEnabled(true);
                    btnDialogAction.setOnClickListener(new View.OnClickListener(){
                        @Override
                        public void onClick(View view){
                            alertDialog.dismiss();
                        }
                    });
                }
            });
        } catch (Exception ex) {
            System.out.println(ex);
        }
    }

    /**
     * True when an order entry has the same product id; an empty order gives false.
     */
    public boolean checkOrderItems(Product product){
        if(orderList.size() > 0){
            for (int i = 0; i < orderList.size(); i++){
                if(product.getProductId() == orderList.get(i).getProductId()){
                    return true;
                }
            }
        } else {
            return false;
        }
        return false;
    }

    /**
     * Inflates the dialog layout once and keeps its header, body and button views, which every
     * later dialog reuses. With a null root the layout's root layout params are not applied.
     */
    private void bindAlertDialog() {
        dialogBuilder = new AlertDialog.Builder(getContext());
        View view = getLayoutInflater().inflate(R.layout.alert_dialog_layout, null);

        dialogBuilder.setView(view);

        txtDialogHeader = view.findViewById(R.id.txtDialogHeader);
        txtDialogBody = view.findViewById(R.id.txtDialogBody);
        btnDialogAction = view.findViewById(R.id.btnDialogAction);
    }

    /**
     * True while the order has at least one entry.
     */
    public boolean somethingOnList() {
        if (orderList.size() > 0) {
            return true;
        } else {
            return false;
        }
    }
}
