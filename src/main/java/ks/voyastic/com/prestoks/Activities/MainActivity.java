/*
 * Hosts three screens in one content area, chosen by a radio group in the toolbar: an order list,
 * an order-inventory list (two OrderInventoryFragment instances told apart by a "type" argument)
 * and a critical-inventory list. Each set*Fragment method replaces the content and stores its key
 * in currentFragment, which the check listener reads to decide whether a switch needs
 * confirmation. A switch that would leave items on an order list, or any switch away from the
 * critical screen, opens showConfirmationDialog instead. Accepting applies the switch. Cancelling
 * re-checks prevSelectedId, which runs the listener again. The toolbar's logout button opens
 * LoginActivity and finishes this activity.
 */
package ks.voyastic.com.prestoks.Activities;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.Button;
import android.widget.RadioGroup;
import android.widget.TextView;

import ks.voyastic.com.prestoks.Fragments.CriticalInventoryFragment;
import ks.voyastic.com.prestoks.Fragments.OrderInventoryFragment;
import ks.voyastic.com.prestoks.R;

public class MainActivity extends AppCompatActivity {
    private RadioGroup modeSelector;
    private OrderInventoryFragment orderFragment;
    private CriticalInventoryFragment criticalInventoryFragment;
    private OrderInventoryFragment orderInventoryFragment;
    /**
     * Holds one of "order", "order_inventory" or "critical", and only the three set*Fragment
     * methods set it; the listener compares against the same literals, so a new key must be added
     * in both places.
     */
    private String currentFragment;
    /**
     * Radio id of the fragment on screen. It changes only when a switch is applied, so cancel can
     * restore it.
     */
    private int prevSelectedId = 0;
    /**
     * Set by the dialog's cancel button, or by Back, so that the re-check of the previous button
     * does not open a second dialog. Every guarded branch clears it.
     */
    private boolean canceled = false;
    Button btnLogout;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        // Must run before modeSelector is used below, because setToolbar is what finds it in the
        // toolbar.
        setToolbar();

        orderInventoryFragment = new OrderInventoryFragment();
        criticalInventoryFragment = new CriticalInventoryFragment();
        orderFragment = new OrderInventoryFragment();


        // The button is checked before the listener is attached, so no callback fires. The first
        // fragment is then set directly, which makes currentFragment non-null before the listener
        // ever reads it.
        modeSelector.check(R.id.radioOrder);
        prevSelectedId = R.id.radioOrder;
        setOrderFragment();

        modeSelector.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, final int checkedId) {
                // Each case either switches at once or, when its guard holds, leaves the new
                // button checked and waits for the dialog. Example: with items on the order list,
                // tapping Critical opens the dialog. Cancel re-checks radioOrder, and that case
                // finds currentFragment "order", fails its guard and sets the order fragment
                // again.
                switch (checkedId){
                    case R.id.radioCritical:
                        if(     (currentFragment.equals("order_inventory") && orderInventoryFragment.somethingOnList()) ||
                                (currentFragment.equals("order") && orderFragment.somethingOnList()) ){

                            // When canceled is set, the dialog is not shown again and the flag is
                            // cleared. Either way the fragment stays as it is until the dialog is
                            // accepted.
                            if(!currentFragment.equals("critical") && !canceled) {
                                showConfirmationDialog(R.id.radioCritical);
                                System.out.println("entre critical");
                            }
                            canceled = false;
                            break;
                        }
                        setCriticalInventoryFragment();
                        prevSelectedId = R.id.radioCritical;
                        break;
                    case R.id.radioInventory:
                        // Leaving the critical screen always asks, whatever is on the lists. The
                        // order-inventory list is not checked here because this case switches to
                        // it.
                        if(     (currentFragment.equals("order") && orderFragment.somethingOnList() ) ||
                                currentFragment.equals("critical")){
                            if(!currentFragment.equals("order_inventory") && !canceled) {

                                showConfirmationDialog(R.id.radioInventory);
                                System.out.println("entre order inventory");
                            }
                            canceled = false;
                            break;
                        }
                        setOrderInventoryFragment();
                        prevSelectedId = R.id.radioInventory;
                        break;
                    case R.id.radioOrder:
                        if(     (currentFragment.equals("order_inventory") && orderInventoryFragment.somethingOnList()) ||
                                currentFragment.equals("critical")){
                            if(!currentFragment.equals("order") && !canceled) {
                                showConfirmationDialog(R.id.radioOrder);
                                System.out.println("entre order");
                            }
                            canceled = false;
                            break;
                        }
                        setOrderFragment();
                        prevSelectedId = R.id.radioOrder;
                        break;
                }
            }
        });
    }

    private void setToolbar() {
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        modeSelector = toolbar.findViewById(R.id.modeSelector);
        btnLogout = toolbar.findViewById(R.id.btnLogout);

        btnLogout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only opens the login screen and closes this activity; no session data is cleared
                // here.
                Intent intent = new Intent(MainActivity.this, LoginActivity.class);
                startActivity(intent);
                finish();
            }
        });
    }

    private void setOrderInventoryFragment() {
        Bundle bundle = new Bundle();
        bundle.putString("type", "order_inventory");
        orderInventoryFragment.setArguments(bundle);

        getSupportFragmentManager().beginTransaction().replace(R.id.content, orderInventoryFragment).commit();
        currentFragment = "order_inventory";
    }

    private void setCriticalInventoryFragment(){
        getSupportFragmentManager().beginTransaction().replace(R.id.content, criticalInventoryFragment).commit();
        currentFragment = "critical";
    }

    private void setOrderFragment(){
        Bundle bundle = new Bundle();
        bundle.putString("type", "order");
        orderFragment.setArguments(bundle);

        getSupportFragmentManager().beginTransaction().replace(R.id.content, orderFragment).commit();
        currentFragment = "order";

    }

    /**
     * id is the radio button the user has already checked; the fragment does not change until
     * btnAccept applies it.
     */
    private void showConfirmationDialog(final int id) {
        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(this);
        View dialogView = getLayoutInflater().inflate(R.layout.confirmation_alert_dialog_layout, null);
        dialogBuilder.setView(dialogView);

        TextView txtDialogHeader = dialogView.findViewById(R.id.txtDialogHeader);
        TextView txtDialogBody = dialogView.findViewById(R.id.txtDialogBody);
        Button btnAccept = dialogView.findViewById(R.id.btnOk);
        Button btnCancel = dialogView.findViewById(R.id.btnCancel);

        txtDialogHeader.setText(getString(R.string.confirmation_header));
        txtDialogBody.setText(getString(R.string.confirmation_body));

        final AlertDialog alertDialog = dialogBuilder.create();
        // Back or a tap outside the dialog restores the previous button, as the cancel button does.
        alertDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                canceled = true;
                modeSelector.check(prevSelectedId);
            }
        });
        alertDialog.show();

        btnAccept.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                switch (id){
                    case R.id.radioCritical:
                        setCriticalInventoryFragment();
                        break;
                    case R.id.radioInventory:
                        setOrderInventoryFragment();
                        break;
                    case R.id.radioOrder:
                        setOrderFragment();
                        break;
                }
                // Recorded only on accept, so a later cancel returns to this button.
                prevSelectedId = id;
                alertDialog.dismiss();
            }
        });
        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Set before check(), because check() calls the listener synchronously and the
                // guarded cases read the flag.
                canceled = true;
                modeSelector.check(prevSelectedId);
                // dismiss() does not run the cancel listener, so the flag is set and the button
                // re-checked only once.
                alertDialog.dismiss();

            }
        });
    }
}
