/*
 * Keeps the signed-in user in the private shared preferences file "presto_ks". setUsuario writes
 * each field as a string, getUsuario builds a new User from those strings on every call, and
 * sessionRestart overwrites them with blank values and an id of "0".
 */
package ks.voyastic.com.prestoks.Activities;

import android.app.Application;
import android.content.SharedPreferences;

import ks.voyastic.com.prestoks.Models.User;

public class SessionState extends Application {

    SharedPreferences preferences;
    private User usuario;

    @Override
    public void onCreate() {
        // Loaded in onCreate, so the getter and setters work only after the Application has been
        // created.
        preferences =getSharedPreferences("presto_ks",MODE_PRIVATE);
        super.onCreate();
    }

    public User getUsuario() {
        String UserId_Sesion = preferences.getString("UserId_Sesion", "");
        String nombre_Sesion = preferences.getString("nombre_Sesion", "");
        String usuario_Sesion = preferences.getString("usuario_Sesion", "");
        String pass_Sesion = preferences.getString("pass_Sesion", "");
        String estatus_Sesion = preferences.getString("estatus_Sesion", "");
        // Read from the key "code", which neither setUsuario nor sessionRestart writes here.
        String code_Sesion = preferences.getString("code", "");

        usuario = new User();
        // Before any setUsuario or sessionRestart, the stored id is the empty default and
        // Integer.parseInt("") throws NumberFormatException. After sessionRestart it parses to 0.
        usuario.setUserId(Integer.parseInt(UserId_Sesion));
        usuario.setNombre(nombre_Sesion);
        usuario.setUsuario(usuario_Sesion);
        usuario.setPass(pass_Sesion);
        usuario.setEstatus(estatus_Sesion);
        usuario.setCode(code_Sesion);

        return usuario;
    }

    public void setUsuario(User usuario) {
        SharedPreferences.Editor editor =preferences.edit();
        editor.putString("UserId_Sesion",String.valueOf(usuario.getUserId()));
        editor.putString("nombre_Sesion",String.valueOf(usuario.getNombre()));
        editor.putString("usuario_Sesion",String.valueOf(usuario.getUsuario()));
        editor.putString("pass_Sesion",String.valueOf(usuario.getPass()));
        editor.putString("estatus_Sesion",String.valueOf(usuario.getEstatus()));
        editor.apply();
        this.usuario=usuario;
    }

    public void sessionRestart(){
        SharedPreferences.Editor editor =preferences.edit();

        editor.putString("UserId_Sesion","0");
        editor.putString("nombre_Sesion","0");
        editor.putString("usuario_Sesion","");
        editor.putString("pass_Sesion","");
        editor.putString("estatus_Sesion","");
        editor.apply();

        usuario = new User();
    }
}
