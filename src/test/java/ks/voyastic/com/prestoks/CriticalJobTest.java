package ks.voyastic.com.prestoks;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import ks.voyastic.com.prestoks.Activities.MainActivity;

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
        View first = OrderJobsTest.row(screen, R.id.recyclerViewCritical, 0);
        assertEquals("Leche entera", OrderJobsTest.text(first, R.id.txtProductName));
        assertEquals("4.0", OrderJobsTest.text(first, R.id.txtOrderQuantity));
        assertEquals("Arroz 1 kg", OrderJobsTest.text(OrderJobsTest.row(screen, R.id.recyclerViewCritical, 1), R.id.txtProductName));
        assertEquals(2, ((RecyclerView) screen.findViewById(R.id.recyclerViewCritical)).getAdapter().getItemCount());

        StandIn.tap(first.findViewById(R.id.btnOrderPlus));
        assertEquals("5.0", OrderJobsTest.text(first, R.id.txtOrderQuantity));
        ((EditText) first.findViewById(R.id.txtOrderQuantity)).setText("0.5");
        StandIn.tap(first.findViewById(R.id.btnOrderLess));
        assertEquals("0.0", OrderJobsTest.text(first, R.id.txtOrderQuantity));
    }

    @Test
    public void aFailedRequestShowsTheRequestErrorDialog() throws Exception {
        MainActivity main = LoginJobsTest.openMain();
        standIn.stop();
        MainJobsTest.choose(main, R.id.radioCritical);
        StandIn.waitFor(() -> main.getString(R.string.request_response_error_header).equals(StandIn.dialogText(R.id.txtDialogHeader)));
    }
}
