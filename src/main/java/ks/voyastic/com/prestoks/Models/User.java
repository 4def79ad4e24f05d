/*
 * Gson model of a user, with each field filled from the JSON key named beside it. Every field has
 * a setter, but Code has no getter, so it can be set and serialised but not read back through this
 * class. UserId is an int, so an absent id_usuario reads as 0.
 */
package ks.voyastic.com.prestoks.Models;

import com.google.gson.annotations.SerializedName;

public class User {
    @SerializedName("id_usuario")
    private int UserId;
    @SerializedName("nombre")
    private String Nombre;
    @SerializedName("usuario")
    private String Usuario;
    @SerializedName("pass")
    private String Pass;
    @SerializedName("estatus")
    private String Estatus;
    @SerializedName("code")
    private String Code;

    public int getUserId() {
        return UserId;
    }

    public void setUserId(int userId) {
        UserId = userId;
    }

    public String getNombre() {
        return Nombre;
    }

    public void setNombre(String nombre) {
        Nombre = nombre;
    }

    public String getUsuario() {
        return Usuario;
    }

    public void setUsuario(String usuario) {
        Usuario = usuario;
    }

    public String getPass() {
        return Pass;
    }

    public void setPass(String pass) {
        Pass = pass;
    }

    public String getEstatus() {
        return Estatus;
    }

    public void setEstatus(String estatus) {
        Estatus = estatus;
    }

    public void setCode(String code) {
        Code = code;
    }
}
