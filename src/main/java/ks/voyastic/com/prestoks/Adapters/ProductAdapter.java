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
 * Order rows for OrderInventoryFragment. Each change to a product's order quantity is written back
 * to the list and passed to the fragment's addToOrder.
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
        // One watcher per ViewHolder, attached once in the constructor. Binding only moves its
        // position, so recycled rows do not collect extra watchers.
        ViewHolder vh = new ViewHolder(v, new MyCustomEditTextListener()); // pass the listener to the viewHolder
        return vh;
    }

    @Override
    public void onBindViewHolder(@NonNull final ViewHolder viewHolder, int position) {

        // Must run before setText, because setText fires the watcher. The watcher has to write
        // into the product now bound, not the one this holder showed before.
        viewHolder.myCustomEditTextListener.updatePosition(viewHolder.getAdapterPosition());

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

        public ViewHolder(View v, MyCustomEditTextListener myCustomEditTextListener){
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

            btnRemove.setOnTouchListener(new RepeatListener(400, 100, new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    double tmQuantity = Double.parseDouble(productQuantity.getText().toString());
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
            }));
            // No upper bound. The new text goes through the watcher, so every repeat updates the
            // product and calls addToOrder.
            btnAdd.setOnTouchListener(new RepeatListener(400, 100, new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    double tmQuantity = Double.parseDouble(productQuantity.getText().toString());
                    tmQuantity+=1;
                    productQuantity.setText(String.valueOf(tmQuantity));
                }
            }));

        }
    }

    private class MyCustomEditTextListener implements TextWatcher {
        private int position;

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
                productList.get(position).setQuantity(Double.parseDouble(charSequence.toString()));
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
