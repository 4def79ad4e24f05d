/*
 * Robolectric tests of the critical screen. Each logs in with LoginJobsTest.openMain, picks
 * radioCritical through MainJobsTest.choose and reads rows of recyclerViewCritical with the
 * OrderJobsTest helpers, while the StandIn rule answers the app's requests.
 */
package ks.voyastic.com.prestoks;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;
import java.util.List;

import ks.voyastic.com.prestoks.Activities.MainActivity;
import ks.voyastic.com.prestoks.Adapters.CriticalProductAdapter;
import ks.voyastic.com.prestoks.Models.Product;

import static org.junit.Assert.assertEquals;

/** Job 9: the critical stock screen. */
@RunWith(RobolectricTestRunner.class)
public class CriticalJobTest {
    @Rule
    public StandIn standIn = new StandIn();

    @Test
    public void listsTheCompanysProductsAtOrBelowTheirMinimum() {
        MainActivity main = LoginJobsTest.openMain();
        MainJobsTest.choose(main, R.id.radioCritical);
        View screen = OrderJobsTest.screen(main);
        // StandIn's data gives two critical products: Leche entera with quantity 4.0, then Arroz 1
        // kg.
        View first = OrderJobsTest.row(screen, R.id.recyclerViewCritical, 0);
        assertEquals("Leche entera", OrderJobsTest.text(first, R.id.txtProductName));
        assertEquals("4.0", OrderJobsTest.text(first, R.id.txtOrderQuantity));
        assertEquals("Arroz 1 kg", OrderJobsTest.text(OrderJobsTest.row(screen, R.id.recyclerViewCritical, 1), R.id.txtProductName));
        assertEquals(2, ((RecyclerView) screen.findViewById(R.id.recyclerViewCritical)).getAdapter().getItemCount());

        // Plus takes 4.0 to 5.0; minus on 0.5 gives 0.0, not -0.5; and after the field is cleared,
        // plus and minus both leave it empty.
        StandIn.tap(first.findViewById(R.id.btnOrderPlus));
        assertEquals("5.0", OrderJobsTest.text(first, R.id.txtOrderQuantity));
        ((EditText) first.findViewById(R.id.txtOrderQuantity)).setText("0.5");
        StandIn.tap(first.findViewById(R.id.btnOrderLess));
        assertEquals("0.0", OrderJobsTest.text(first, R.id.txtOrderQuantity));
        ((EditText) first.findViewById(R.id.txtOrderQuantity)).setText(".");
        ((EditText) first.findViewById(R.id.txtOrderQuantity)).setText("");
        StandIn.tap(first.findViewById(R.id.btnOrderPlus));
        StandIn.tap(first.findViewById(R.id.btnOrderLess));
        assertEquals("", OrderJobsTest.text(first, R.id.txtOrderQuantity));
    }

    /** A row bound again to another product, as scrolling does, counts only for that product. */
    @Test
    @SuppressWarnings("unchecked")
    public void aReboundRowCountsForItsNewProductOnly() throws Exception {
        MainActivity main = LoginJobsTest.openMain();
        MainJobsTest.choose(main, R.id.radioCritical);
        View screen = OrderJobsTest.screen(main);
        // Types 7 while row 0 shows product 0, rebinds that holder to product 1 and types 2. The
        // adapter's private productList, read by reflection, must then show 7.0 for product 0 and
        // 2.0 for product 1, so the old product no longer follows the row's field.
        EditText count = OrderJobsTest.row(screen, R.id.recyclerViewCritical, 0).findViewById(R.id.txtOrderQuantity);
        count.setText("7");
        RecyclerView list = screen.findViewById(R.id.recyclerViewCritical);
        list.getAdapter().bindViewHolder(list.findViewHolderForAdapterPosition(0), 1);
        count.setText("2");
        Field products = CriticalProductAdapter.class.getDeclaredField("productList");
        products.setAccessible(true);
        List<Product> counted = (List<Product>) products.get(list.getAdapter());
        assertEquals(7.0, counted.get(0).getInventoryQuantity(), 0);
        assertEquals(2.0, counted.get(1).getInventoryQuantity(), 0);
    }

    @Test
    public void aFailedRequestShowsTheRequestErrorDialog() throws Exception {
        MainActivity main = LoginJobsTest.openMain();
        // Stopping StandIn first makes the critical request fail, so onFailure shows
        // request_response_error_header; waitFor polls until the dialog header matches.
        standIn.stop();
        MainJobsTest.choose(main, R.id.radioCritical);
        StandIn.waitFor(() -> main.getString(R.string.request_response_error_header).equals(StandIn.dialogText(R.id.txtDialogHeader)));
    }
}
