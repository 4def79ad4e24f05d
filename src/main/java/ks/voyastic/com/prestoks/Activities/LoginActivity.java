/*
 * Signs the user in. onCreate first checks the "presto_ks" preferences for a saved "code" and, if
 * there is none, hands off to GetCodeActivity after a short delay; otherwise the form waits for
 * the Login button. A press validates both fields, copying them into username and pass, and then
 * sendLogin posts them as a Login through OrderServices.PostLogin. An "Ok" reply carries the user
 * as JSON inside its message: getJSON extracts it, the fields fill a User that is stored in the
 * application-wide SessionState, the username is saved under "usuario", and MainActivity starts
 * after a delay. "Error" replies and failed requests reuse one alert dialog.
 */
package ks.voyastic.com.prestoks.Activities;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import ks.voyastic.com.prestoks.Interfaces.OrderServices;
import ks.voyastic.com.prestoks.Models.Login;
import ks.voyastic.com.prestoks.Models.Response;
import ks.voyastic.com.prestoks.Models.User;
import ks.voyastic.com.prestoks.R;
import ks.voyastic.com.prestoks.Utils.GlobalServices;

import okhttp3.OkHttpClient;
import okhttp3.logging.HttpLoggingInterceptor;

import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class LoginActivity extends AppCompatActivity {

    EditText et_user, et_pass;

    /**
     * Delay in milliseconds before redirect moves to GetCodeActivity.
     */
    private static int SPLASH_TIME_OUT = 100;
    /**
     * Delay in milliseconds between a successful login and the start of MainActivity.
     */
    public static int MILISEGUNDOS_ESPERA = 300;

    SharedPreferences preferences;
    String username, pass;

    private User usuarioLogueado;
    private Login login;

    /**
     * Set in onCreate from the Application object. The success path in sendLogin writes the
     * signed-in user into it, so it must be set before any request returns.
     */
    public SessionState pkSessionState;

    //Botones
    private Button btnLogin;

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

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);

        preferences = getSharedPreferences("presto_ks", android.content.Context.MODE_PRIVATE);

        bindAlertDialog();

        et_user = findViewById(R.id.txtUser);
        et_pass = findViewById(R.id.txtPassword);

        btnLogin = findViewById(R.id.btnLogin);

        btnLogin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // validateLoginAll also fills username and pass, which sendLogin reads, so it must
                // run first.
                if(validateLoginAll()){

                    sendLogin();
                }
            }
        });

        // The redirect is posted with a delay, so onCreate still runs to the end and sets the
        // session state even when leaving for GetCodeActivity.
        validateCode();

        //Se almacena la sesion a nivel global

        if(pkSessionState==null) {

            // The field is null on each new activity instance, so this branch runs on every
            // onCreate and restarts the session each time the login screen is created.
            pkSessionState=(SessionState)getApplication();
            pkSessionState.sessionRestart();
        }
    }

    private void bindAlertDialog(){
        dialogBuilder = new AlertDialog.Builder(this);
        final View dialogView = getLayoutInflater().inflate(R.layout.alert_dialog_layout, null);
        dialogBuilder.setView(dialogView);

        txtDialogHeader = dialogView.findViewById(R.id.txtDialogHeader);
        txtDialogBody = dialogView.findViewById(R.id.txtDialogBody);
        btnDialogAction = dialogView.findViewById(R.id.btnDialogAction);

        alertDialog = dialogBuilder.create();
    }

    // Unescapes \" and cuts the text down to the outermost JSON object
    private String getJSON(String data){

        // Example: a message holding {\"id\":\"5\"} with literal backslashes becomes {"id":"5"},
        // and any text before the first { or after the last } is dropped. A message with no {
        // makes indexOf return -1 and substring throw; the caller's catch turns this into the
        // parse-error toast.
        String s = data.replaceAll("[\\\\]{1}[\"]{1}", "\"");
        s = s.substring(s.indexOf("{"),s.lastIndexOf("}")+1);

        return s;
    }

    private void sendLogin(){

        // username and pass must already be filled by validateLoginAll.
        login = new Login();

        login.setUsuario(username);
        login.setPass(pass);

        _globalService = new GlobalServices();

        HttpLoggingInterceptor logging = new HttpLoggingInterceptor();
        // Logs headers only, unlike the body-level logging on the code screen, so the request body
        // carrying the password is not written to the log.
        logging.setLevel(HttpLoggingInterceptor.Level.HEADERS);

        OkHttpClient.Builder httpClient = new OkHttpClient.Builder();
        httpClient.addInterceptor(logging);

        retrofit = new Retrofit.Builder()
                .baseUrl(_globalService.getBaseUrl())
                .addConverterFactory(GsonConverterFactory.create())
                .client(httpClient.build())
                .build();

        _orderService = retrofit.create(OrderServices.class);

        try{
            Call<Response> loginCall = _orderService.PostLogin(login);
            loginCall.enqueue(new Callback<Response>() {

                @Override
                public void onResponse(@NonNull Call<Response> call, @NonNull retrofit2.Response<Response> response) {

                    try{

                        // A non-2xx reply gives a null body, and the dereference then throws into
                        // the NullPointerException catch below.
                        httpResponse = response.body();
                        if(httpResponse.getStatus().equals("Ok")) {

                            JSONObject json;

                            try {
                                // getString throws when a key is missing and parseInt throws on a
                                // non-numeric id; both cases land in the catch below with no user
                                // stored.
                                json = new JSONObject(getJSON(httpResponse.getMessage()));

                                usuarioLogueado = new User();

                                usuarioLogueado.setUserId(Integer.parseInt(json.getString("id")));
                                usuarioLogueado.setNombre(json.getString("nombre_usuario"));
                                usuarioLogueado.setUsuario(json.getString("app_usuario"));
                                // The apm_usuario value goes into the pass field, and app_usuario
                                // goes into usuario, which is the value saved to preferences.
                                usuarioLogueado.setPass(json.getString("apm_usuario"));
                                usuarioLogueado.setEstatus(json.getString("estatus"));

                                pkSessionState.setUsuario(usuarioLogueado);

                                SharedPreferences.Editor editor = preferences.edit();
                                editor.putString("usuario", usuarioLogueado.getUsuario());

                                editor.apply();

                                // Hides the keyboard before the delayed switch to MainActivity.
                                LoginActivity.ocultarTeclado(LoginActivity.this);

                                esperarYEntrar(MILISEGUNDOS_ESPERA);

                            }catch (Exception e1){

                                Log.e("ServiceSincronizacion",e1.getMessage());

                                Toast.makeText(getApplicationContext(),"error al parsear",Toast.LENGTH_LONG).show();
                            }

                        } else if(httpResponse.getStatus().equals("Error")){

                            txtDialogHeader.setText(getString(R.string.response_error_status_header));
                            txtDialogBody.setText(httpResponse.getMessage());

                            alertDialog.show();

                            btnDialogAction.setOnClickListener(new View.OnClickListener() {
                                public void onClick(View v) {
                                    alertDialog.dismiss();
                                }
                            });
                        }
                    }catch(NullPointerException npe){
                        System.out.println(npe);
                        // A missing body is reported the same way as a failed request.
                        onFailure(call, npe);
                    }

                }

                @Override
                public void onFailure(@NonNull Call<Response> call, @NonNull Throwable throwable) {

                    // Reached on network or conversion failures and from the catch above; shows
                    // the generic texts rather than a server message.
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
            System.out.println(e);
        }
    }

    /**
     * The Handler binds to the calling thread's looper. Because this is called from onResponse,
     * which Retrofit runs on the main thread, MainActivity starts there after the delay and this
     * activity finishes.
     */
    public void esperarYEntrar(int milisegundos) {

        final Handler handler = new Handler();

        handler.postDelayed(new Runnable() {
            @Override
            public void run() {

                Intent intent = new Intent(LoginActivity.this, MainActivity.class);

                startActivity(intent);
                finish();
            }
        }, milisegundos);
    }

    /**
     * getCurrentFocus returns null when no view has focus; the resulting exception is swallowed
     * and the keyboard is left as it is.
     */
    public static void ocultarTeclado(Activity activity) {

        try {
            InputMethodManager inputMethodManager = (InputMethodManager) activity.getSystemService(Activity.INPUT_METHOD_SERVICE);
            inputMethodManager.hideSoftInputFromWindow(activity.getCurrentFocus().getWindowToken(), 0);
        } catch (Exception ignore) {}
    }

    //Validate form

    private boolean validateLoginAll(){

        // Each value is copied into its field only when its check runs; with an empty user field,
        // validatePass is skipped and pass keeps its earlier value.
        boolean c = false;
        try {
            if(validateUser() && validatePass()){
                c = true;
            }

            return c;


        }catch (Exception e){
            Log.e("Exception",e.toString());
            return false;
        }
    }

    private boolean validateUser (){
        boolean c = true;

        try {

            username = et_user.getText().toString();


            if( username.equals("") ){
                Toast.makeText(getApplicationContext(),R.string.errorUserEmpty,Toast.LENGTH_LONG).show();
                c = false;
            }

            return c;

        }catch (Exception e){
            Log.e("Exception",e.toString());
            return false;
        }
    }

    private boolean validatePass (){
        boolean c = true;

        try {

            pass = et_pass.getText().toString();


            // An empty password fails here and again on the length check below, so two toasts
            // appear.
            if( pass.equals("") ){
                Toast.makeText(getApplicationContext(),R.string.errorPassEmpty,Toast.LENGTH_LONG).show();
                c = false;
            }

            Integer tam = pass.length();

            // Allowed lengths are 6 to 10 inclusive: "abc" (3) and any 11-character entry fail,
            // while "abcdef" (6) passes.
            if(tam < 6 || tam > 10){
                Toast.makeText(getApplicationContext(),R.string.errorPassLength,Toast.LENGTH_LONG).show();
                c = false;
            }

            return c;

        }catch (Exception e){
            Log.e("Exception",e.toString());
            return false;
        }
    }

    /**
     * Reads the code saved by GetCodeActivity. A missing key returns the default "" and, like an
     * empty value, sends the user to GetCodeActivity; any non-empty value keeps this screen.
     */
    private void validateCode () {

        try {

            String code = preferences.getString("code","");

            if(code.equals("")){

                Intent intent = new Intent(this, GetCodeActivity.class);
                redirect(intent);
            }

        }catch (Exception e){
            Log.e("Exception",e.toString());
        }
    }

    /**
     * Waits SPLASH_TIME_OUT (100 ms), then starts the target and finishes this activity so Back
     * does not return to the login form.
     */
    private void redirect(final Intent intent){

        try {

            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {

                    startActivity(intent);
                    finish();
                }
            }, SPLASH_TIME_OUT);

        }catch (Exception e){
            Log.e("Exception",e.toString());
        }
    }
}
