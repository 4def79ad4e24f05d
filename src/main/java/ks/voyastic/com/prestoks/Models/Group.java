/*
 * Gson model of one group: id_grupo, nombre and productos fill the fields, the last as a nested
 * list of Product objects, exposed through read-only getters.
 */
package ks.voyastic.com.prestoks.Models;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class Group {
    @SerializedName("id_grupo")
    private int GroupId;
    @SerializedName("nombre")
    private String GroupName;
    @SerializedName("productos")
    private List<Product> Products;

    public int getGroupId() {
        return GroupId;
    }

    public String getGroupName() {
        return GroupName;
    }

    public List<Product> getProducts() {
        return Products;
    }
}
