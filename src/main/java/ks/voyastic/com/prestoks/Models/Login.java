/*
 * Login request body: Gson writes the two fields under the keys "usuario" and "pass"; it has
 * setters only.
 */
package ks.voyastic.com.prestoks.Models;

import com.google.gson.annotations.SerializedName;

public class Login {
    @SerializedName("usuario")
    private String Usuario;
    @SerializedName("pass")
    private String Pass;

    public void setUsuario(String usuario) {
        Usuario = usuario;
    }

    public void setPass(String pass) {
        Pass = pass;
    }
}
