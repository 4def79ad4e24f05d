/*
 * Binds the product list of CriticalInventoryFragment to rows with a name, a count field and minus
 * and plus buttons. Each bind attaches a fresh text watcher that writes typed counts into the
 * bound product's inventory quantity. It removes the previous watcher first, so a recycled row
 * writes only to its current product. A tap on the row passes the product and its adapter position
 * to the click listener.
 */
package ks.voyastic.com.prestoks.Adapters;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import java.util.List;

import ks.voyastic.com.prestoks.Fragments.CriticalInventoryFragment;
import ks.voyastic.com.prestoks.Models.Product;
import ks.voyastic.com.prestoks.R;
import ks.voyastic.com.prestoks.Utils.RepeatListener;

public class CriticalProductAdapter extends RecyclerView.Adapter<CriticalProductAdapter.ViewHolder>{
    private List<Product> productList;
    private Context context;
    private int layout;
    /**
     * Receives row taps. The position comes from getAdapterPosition at tap time, which is -1
     * (RecyclerView.NO_POSITION) if the row is no longer bound.
     */
    private onItemClickListener clickListener;
    private CriticalInventoryFragment inventoryFragment;

    public CriticalProductAdapter(List<Product> productList, CriticalInventoryFragment inventoryFragment, Context context, int layout, onItemClickListener clickListener) {
        this.productList = productList;
        this.context = context;
        this.layout = layout;
        this.inventoryFragment = inventoryFragment;
        this.clickListener = clickListener;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(layout, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder viewHolder, int position) {
        viewHolder.bindUI(productList.get(position), clickListener);
    }

    @Override
    public int getItemCount() {
        // A null list shows no rows instead of failing.
        if (productList != null) { return productList.size(); }
        return 0;
    }


    class ViewHolder extends RecyclerView.ViewHolder {
        private TextView productName;
        private EditText productQuantity;
        private ImageButton btnRemove;
        private ImageButton btnAdd;
        /**
         * The watcher attached by the last bindUI, kept so the next bind can remove it; it is null
         * before the first bind.
         */
        private TextWatcher quantityWatcher;

        private ViewHolder(@NonNull View itemView) {
            super(itemView);
            productName = itemView.findViewById(R.id.txtProductName);
            productQuantity = itemView.findViewById(R.id.txtOrderQuantity);
            btnRemove = itemView.findViewById(R.id.btnOrderLess);
            btnAdd = itemView.findViewById(R.id.btnOrderPlus);
        }

        private void bindUI(final Product product, final onItemClickListener listener) {
            productName.setText(product.getProductName());
            // The watcher of the product this row showed before goes first, so that setText does
            // not write into that product.
            productQuantity.removeTextChangedListener(quantityWatcher);
            // The field starts from getQuantity, while the watcher below writes
            // setInventoryQuantity. With the watcher removed, this setText changes neither value.
            productQuantity.setText(String.valueOf(product.getQuantity()));

            // Typed edits go to the product's inventory quantity. Empty text is skipped, and text
            // that is not a number yet, such as ".", is ignored.
            quantityWatcher = new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {}

                @Override
                public void onTextChanged(CharSequence charSequence, int start, int before, int count) {}

                @Override
                public void afterTextChanged(Editable editable) {
                    if(!editable.toString().equals("")) {
                        try {
                            // Example: typing "1", "12", "12." and then "12.5" stores 1.0, 12.0,
                            // 12.0 and 12.5. Deleting back to empty leaves the value of the last
                            // non-empty text.
                            product.setInventoryQuantity(Double.parseDouble(editable.toString()));
                        } catch (NumberFormatException e) {}
                    }
                }
            };
            productQuantity.addTextChangedListener(quantityWatcher);

            // The same steps as the order rows: minus never goes below zero, plus has no bound.
            btnRemove.setOnTouchListener(new RepeatListener(400, 100, new ProductAdapter.LessClickListener(productQuantity)));
            btnAdd.setOnTouchListener(new RepeatListener(400, 100, new ProductAdapter.PlusClickListener(productQuantity)));

            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    listener.onItemClick(product, getAdapterPosition());

                }
            });

        }
    }

    public interface onItemClickListener {
        void onItemClick(Product product, int position);
    }
}
