/*
 * Collects a code from the user, posts it through OrderServices.PostCode, and on an "Ok" status
 * stores it under "code" in the "presto_ks" preferences before moving to LoginActivity, which
 * reads that same key to decide whether to send the user here. onCreate sets up the layout, builds
 * one reusable alert dialog and starts the permission checks. The Next button first runs
 * validation, which copies the field into code, and only then calls sendCode, so the request sends
 * the text that was just validated. Server "Error" statuses and failed requests both reuse the
 * same dialog with different texts.
 */
package ks.voyastic.com.prestoks.Activities;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import ks.voyastic.com.prestoks.Interfaces.OrderServices;
import ks.voyastic.com.prestoks.Models.Response;
import ks.voyastic.com.prestoks.R;
import ks.voyastic.com.prestoks.Utils.GlobalServices;

import okhttp3.OkHttpClient;
import okhttp3.logging.HttpLoggingInterceptor;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class GetCodeActivity extends AppCompatActivity {

    SharedPreferences preferences;
    /**
     * Filled by validateCode from the text field and read by sendCode and by the save on success;
     * starts empty.
     */
    String code = "";

    EditText et_code;
    Button btn_next;

    private Retrofit retrofit;
    //Services
    private OrderServices _orderService;
    private GlobalServices _globalService;
    private Response httpResponse;

    //Dialog
    private AlertDialog.Builder dialogBuilder;
    private AlertDialog alertDialog;

    private TextView txtDialogHeader;
    private TextView txtDialogBody;
    private Button btnDialogAction;

    /**
     * These request codes let onRequestPermissionsResult tell which of the two single-permission
     * requests a result belongs to.
     */
    private final int REQUEST_CODE_INTERNET = 125;
    private final int REQUEST_CODE_NETWORK_PERMISSIONS = 126;
    /**
     * Hold the latest grant state for each permission as set by checarPermisos and
     * onRequestPermissionsResult; both start false.
     */
    Boolean permiso_internet = false,permiso_network = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_get_code);

        // This is the same preferences file LoginActivity opens, so the saved code is visible
        // there.
        preferences = getSharedPreferences("presto_ks", android.content.Context.MODE_PRIVATE);

        // Must run before any request is sent, since both callbacks write into the dialog's views.
        bindAlertDialog();

        et_code = findViewById(R.id.et_code);
        btn_next = findViewById(R.id.btn_next);

        btn_next.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                if(validateCodeAll()){
                    sendCode();
                }
            }
        });

        checarPermisos();
    }

    /**
     * Asks for one permission at a time. A missing INTERNET grant returns early, so the
     * network-state check is only reached on a later call from onRequestPermissionsResult. Below
     * API 23 (M) no runtime check is made and the flags stay false.
     */
    private void checarPermisos(){
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M){
            if(ContextCompat.checkSelfPermission(this, Manifest.permission.INTERNET)!= PackageManager.PERMISSION_GRANTED){
                ActivityCompat.requestPermissions(this,new String[] {Manifest.permission.INTERNET},REQUEST_CODE_INTERNET);
                return;
            }else{
                permiso_internet = true;
            }
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M){
            if(ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_NETWORK_STATE) != PackageManager.PERMISSION_GRANTED){
                ActivityCompat.requestPermissions(this,new String[] {Manifest.permission.ACCESS_NETWORK_STATE},REQUEST_CODE_NETWORK_PERMISSIONS);
                return;
            }else{
                permiso_network = true;
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {

        // Only the first entry of grantResults is read because each request asks for a single
        // permission.
        switch (requestCode) {
            case REQUEST_CODE_INTERNET:

                if(grantResults[0] == PackageManager.PERMISSION_GRANTED){
                    permiso_internet = true;
                }else{
                    permiso_internet = false;
                }
                break;
            case REQUEST_CODE_NETWORK_PERMISSIONS:

                if(grantResults[0] == PackageManager.PERMISSION_GRANTED){
                    permiso_network = true;
                    super.onRequestPermissionsResult(requestCode, permissions, grantResults);
                }else{
                    permiso_network = false;
                    super.onRequestPermissionsResult(requestCode, permissions, grantResults);
                }
                break;
            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
        // Re-running the checks after each result moves on to the next permission once the earlier
        // one is granted.
        checarPermisos();
    }

    /**
     * Inflates the dialog layout once and keeps references to its header, body and button, so the
     * callbacks can change the texts and show the same dialog again.
     */
    private void bindAlertDialog(){
        dialogBuilder = new AlertDialog.Builder(this);
        final View dialogView = getLayoutInflater().inflate(R.layout.alert_dialog_layout, null);
        dialogBuilder.setView(dialogView);

        txtDialogHeader = dialogView.findViewById(R.id.txtDialogHeader);
        txtDialogBody = dialogView.findViewById(R.id.txtDialogBody);
        btnDialogAction = dialogView.findViewById(R.id.btnDialogAction);

        alertDialog = dialogBuilder.create();
    }

    /**
     * Builds a fresh Retrofit client on every press, with body-level HTTP logging, against the
     * base URL from GlobalServices. enqueue runs the call off the main thread, and Retrofit on
     * Android delivers the callbacks back on it, so they can touch the views.
     */
    private void sendCode(){
        _globalService = new GlobalServices();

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

        try{
            Call<Response> codeCall = _orderService.PostCode(code);
            codeCall.enqueue(new Callback<Response>() {

                @Override
                public void onResponse(@NonNull Call<Response> call, @NonNull retrofit2.Response<Response> response) {

                    try{

                        // body() is null for non-2xx responses. The dereference then throws, and
                        // the catch below shows it as a failed request. A status other than
                        // exactly "Ok" or "Error" gives no feedback.
                        httpResponse = response.body();
                        if(httpResponse.getStatus().equals("Ok")) {

                            SharedPreferences.Editor editor = preferences.edit();
                            // The code is stored only after an "Ok" status, so LoginActivity stops
                            // redirecting here the next time it starts.
                            editor.putString("code", code);

                            editor.apply();

                            Toast.makeText(getApplicationContext(), R.string.codeOk, Toast.LENGTH_LONG).show();
                            redirectPrincipal();
                        } else if(httpResponse.getStatus().equals("Error")){

                            txtDialogHeader.setText(getString(R.string.response_error_status_header));
                            txtDialogBody.setText(httpResponse.getMessage());

                            alertDialog.show();

                            // The listener is attached after show; it only has to close the reused
                            // dialog when tapped.
                            btnDialogAction.setOnClickListener(new View.OnClickListener() {
                                public void onClick(View v) {
                                    alertDialog.dismiss();
                                }
                            });
                        }
                    }catch(NullPointerException npe){
                        System.out.println(npe);
                        // Reuses the failure path so that a missing body shows the generic request
                        // error.
                        onFailure(call, npe);
                    }

                }

                @Override
                public void onFailure(@NonNull Call<Response> call, @NonNull Throwable throwable) {

                    // Reached on a network failure, when Gson cannot convert the body, or from the
                    // catch above for a missing body.
                    txtDialogHeader.setText(getString(R.string.request_response_error_header));
                    txtDialogBody.setText(getString(R.string.request_response_error_body));

                    alertDialog.show();

                    btnDialogAction.setOnClickListener(new View.OnClickListener() {
                        public void onClick(View v) {
                            alertDialog.dismiss();
                        }
                    });
                }
            });
        }catch (Exception e){
            // Catches errors raised while creating or enqueuing the call; those errors never reach
            // the dialog.
            System.out.println(e);
        }
    }

    /**
     * Finishing removes this screen from the back stack, so pressing Back from LoginActivity does
     * not return here.
     */
    private void redirectPrincipal(){

        try {
            Intent principal = new Intent(this,LoginActivity.class);
            startActivity(principal);
            finish();
        }catch (Exception e){
            Log.e("Exception",e.toString());
        }
    }

    //Validate form

    private boolean validateCodeAll(){
        // Returns validateCode's result; any exception counts as invalid.
        boolean c = false;
        try {
            if(validateCode()){
                c = true;
            }

            return c;


        }catch (Exception e){
            Log.e("Exception",e.toString());
            return false;
        }
    }

    /**
     * Copies the field into code as a side effect that sendCode depends on. Only an exactly empty
     * string fails, so " " passes as a one-character code.
     */
    private boolean validateCode (){
        boolean c = true;

        try {

            code = et_code.getText().toString();


            if( code.equals("") ){
                Toast.makeText(getApplicationContext(),R.string.errorCodeEmpty,Toast.LENGTH_LONG).show();
                c = false;
            }

            return c;

        }catch (Exception e){
            Log.e("Exception",e.toString());
            return false;
        }
    }
}
