/*
 * Gson model of one product. The id and name are read-only, while cantidad and cantidad_inventario
 * are doubles with setters, so a loaded product's two quantities can be edited in place; keys
 * missing from the JSON leave them at 0.
 */
package ks.voyastic.com.prestoks.Models;

import com.google.gson.annotations.SerializedName;

public class Product {
    @SerializedName("id_producto")
    private int ProductId;
    @SerializedName("nombre")
    private String ProductName;
    @SerializedName("cantidad")
    private double Quantity;
    @SerializedName("cantidad_inventario")
    private double InventoryQuantity;

    public int getProductId() {
        return ProductId;
    }

    public String getProductName() {
        return ProductName;
    }

    public double getQuantity() {
        return Quantity;
    }

    public void setQuantity(double quantity) {
        Quantity = quantity;
    }

    public double getInventoryQuantity() {
        return InventoryQuantity;
    }

    public void setInventoryQuantity(double inventoryQuantity) {
        InventoryQuantity = inventoryQuantity;
    }
}
