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

import ks.voyastic.com.prestoks.Fragments.OrderInventoryFragment;
import ks.voyastic.com.prestoks.Models.Product;
import ks.voyastic.com.prestoks.R;
import ks.voyastic.com.prestoks.Utils.RepeatListener;

/**
 * Order rows for OrderInventoryFragment. Each change to a product's order or inventory quantity is
 * written back to the list and passed to the fragment's addToOrder.
 */
public class ProductAdapter extends RecyclerView.Adapter<ProductAdapter.ViewHolder>{
    private List<Product> productList;
    private Context context;
    private int layout;
    private onItemClickListener clickListener;
    private OrderInventoryFragment inventoryFragment;

    public ProductAdapter(List<Product> productList, OrderInventoryFragment inventoryFragment, Context context, int layout, onItemClickListener clickListener) {
        this.productList = productList;
        this.context = context;
        this.layout = layout;
        this.inventoryFragment = inventoryFragment;
        this.clickListener = clickListener;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(context).inflate(layout,parent,false);
        // One watcher per quantity field of a ViewHolder, attached once in the constructor. Binding
        // only moves their position, so recycled rows do not collect extra watchers.
        return new ViewHolder(v, new MyCustomEditTextListener(false), new MyCustomEditTextListener(true)); // pass the listeners to the viewHolder
    }

    @Override
    public void onBindViewHolder(@NonNull final ViewHolder viewHolder, int position) {

        // Must run before setText, because setText fires the watcher. The watcher has to write
        // into the product now bound, not the one this holder showed before.
        viewHolder.myCustomEditTextListener.updatePosition(viewHolder.getAdapterPosition());
        viewHolder.myCustomInventoryListener.updatePosition(viewHolder.getAdapterPosition());

        // Each setText on this field fires onTextChanged, so binding also calls addToOrder for the
        // product with its current quantity.
        viewHolder.productQuantity.setText(String.valueOf(productList.get(viewHolder.getAdapterPosition()).getQuantity()));

        viewHolder.productName.setText(productList.get(viewHolder.getAdapterPosition()).getProductName());
        viewHolder.productQuantity.setText(String.valueOf(productList.get(viewHolder.getAdapterPosition()).getQuantity()));
        viewHolder.productInventoryQuantity.setText(String.valueOf(productList.get(viewHolder.getAdapterPosition()).getInventoryQuantity()));

    }

    @Override
    public int getItemCount() {
        if (productList != null) { return productList.size(); }
        return 0;
    }

    /**
     * Static, so it reaches the list and fragment only through the watcher passed in.
     */
    public static class ViewHolder extends RecyclerView.ViewHolder {
        public TextView productName;
        final EditText productQuantity;
        public ImageButton btnRemove;
        public ImageButton btnAdd;
        public ImageButton btnRemoveIn;
        final EditText productInventoryQuantity;
        public ImageButton btnAddIn;

        public MyCustomEditTextListener myCustomEditTextListener;
        public MyCustomEditTextListener myCustomInventoryListener;

        public ViewHolder(View v, MyCustomEditTextListener myCustomEditTextListener, MyCustomEditTextListener myCustomInventoryListener){
            super(v);
            productName = v.findViewById(R.id.txtProductName);
            productQuantity = v.findViewById(R.id.txtOrderQuantity);
            btnRemove = v.findViewById(R.id.btnOrderLess);
            btnAdd = v.findViewById(R.id.btnOrderPlus);
            btnRemoveIn = v.findViewById(R.id.btnInventoryLess);
            productInventoryQuantity = v.findViewById(R.id.txtInventoryQuantity);
            btnAddIn = v.findViewById(R.id.btnInventoryPlus);

            this.myCustomEditTextListener = myCustomEditTextListener;
            productQuantity.addTextChangedListener(myCustomEditTextListener);
            this.myCustomInventoryListener = myCustomInventoryListener;
            productInventoryQuantity.addTextChangedListener(myCustomInventoryListener);

            btnRemove.setOnTouchListener(new RepeatListener(400, 100, new LessClickListener(productQuantity)));
            btnAdd.setOnTouchListener(new RepeatListener(400, 100, new PlusClickListener(productQuantity)));
            btnRemoveIn.setOnTouchListener(new RepeatListener(400, 100, new LessClickListener(productInventoryQuantity)));
            btnAddIn.setOnTouchListener(new RepeatListener(400, 100, new PlusClickListener(productInventoryQuantity)));

        }
    }

    /**
     * The minus button of a quantity field: the order's or the inventory's here, and the count of
     * CriticalProductAdapter's rows.
     */
    static class LessClickListener implements View.OnClickListener {
        private final EditText productQuantity;

        LessClickListener(EditText productQuantity) {
            this.productQuantity = productQuantity;
        }

        @Override
        public void onClick(View view) {
            double tmQuantity;
            try {
                tmQuantity = Double.parseDouble(productQuantity.getText().toString());
            } catch (NumberFormatException e) {
                // An empty or non-numeric field is left as it is.
                return;
            }
            // Steps down by one but never below zero. A fraction under 1 snaps to 0, so
            // 0.5 becomes 0.0 and 1.5 becomes 0.5.
            if(tmQuantity < 1 && tmQuantity%1 != 0) {
                tmQuantity = 0;
                productQuantity.setText(String.valueOf(tmQuantity));
            }
            else if(tmQuantity > 0){
                tmQuantity-=1;
                productQuantity.setText(String.valueOf(tmQuantity));
            }
        }
    }

    /**
     * No upper bound, and an empty or non-numeric field is left as it is. The new text goes
     * through the field's watcher, so every repeat updates the product (here it also calls
     * addToOrder).
     */
    static class PlusClickListener implements View.OnClickListener {
        private final EditText productQuantity;

        PlusClickListener(EditText productQuantity) {
            this.productQuantity = productQuantity;
        }

        @Override
        public void onClick(View view) {
            double tmQuantity;
            try {
                tmQuantity = Double.parseDouble(productQuantity.getText().toString());
            } catch (NumberFormatException e) {
                return;
            }
            tmQuantity+=1;
            productQuantity.setText(String.valueOf(tmQuantity));
        }
    }

    /**
     * Writes a typed or stepped value into the product, its order quantity or, for the inventory
     * field, its inventory quantity, and passes the product to addToOrder.
     */
    private class MyCustomEditTextListener implements TextWatcher {
        private int position;
        private final boolean inventory;

        private MyCustomEditTextListener(boolean inventory) {
            this.inventory = inventory;
        }

        public void updatePosition(int position) {
            this.position = position;
        }

        @Override
        public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {}

        @Override
        public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
            // Unparsable input is ignored
            try {
                // Clearing the field leaves the product's last quantity in place and skips
                // addToOrder.
                double quantity = Double.parseDouble(charSequence.toString());
                if (inventory) {
                    // Binding sets the stored count again; only a new count reaches the order.
                    if (quantity == productList.get(position).getInventoryQuantity()) {
                        return;
                    }
                    productList.get(position).setInventoryQuantity(quantity);
                } else {
                    productList.get(position).setQuantity(quantity);
                }
                inventoryFragment.addToOrder(productList.get(position));
            } catch (Exception e) {}
        }

        @Override
        public void afterTextChanged(Editable editable) {}
    }

    public interface onItemClickListener {
        void onItemClick(Product product, int position);
    }

}
