/*
 * Holds one order as Gson reads and writes it, sent by the order and inventory endpoints. Each
 * field is mapped by SerializedName to the server's Spanish JSON key, so renaming a Java field
 * leaves the wire format unchanged. The accessors only read and write the fields, with no checks.
 */
package ks.voyastic.com.prestoks.Models;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class Order {
    /**
     * Kept as a plain String; nothing here enforces a date format.
     */
    @SerializedName("fecha_pedido")
    private String CreationDate;
    @SerializedName("id_sucursal")
    private int SubsidiaryId;
    @SerializedName("id_responsable")
    private int ResponsibleId;
    /**
     * Starts at 0, so an order never given setAttended is sent with "atendido" as 0. Reading JSON
     * that lacks that key also leaves it 0.
     */
    @SerializedName("atendido")
    private int Attended = 0;
    /**
     * Products and User stay null until set, and Gson by default leaves null fields out of the
     * JSON it writes.
     */
    @SerializedName("productos")
    private List<Product> Products;
    @SerializedName("usuario")
    private User User;

    public String getCreationDate() {
        return CreationDate;
    }

    public void setCreationDate(String creationDate) {
        CreationDate = creationDate;
    }

    public int getSubsidiaryId() {
        return SubsidiaryId;
    }

    public void setSubsidiaryId(int subsidiaryId) {
        SubsidiaryId = subsidiaryId;
    }

    public int getResponsibleId() {
        return ResponsibleId;
    }

    public void setResponsibleId(int responsibleId) {
        ResponsibleId = responsibleId;
    }

    public int getAttended() {
        return Attended;
    }

    public void setAttended(int attended) {
        Attended = attended;
    }

    public List<Product> getProducts() {
        return Products;
    }

    public void setProducts(List<Product> products) {
        Products = products;
    }

    public User getUser() {
        return User;
    }

    public void setUser(User user) {
        User = user;
    }
}
