/*
 * Robolectric tests of groups, orders and inventory orders, plus helpers the other test classes
 * share. screen returns the view of whatever fragment R.id.content holds, row waits until a list
 * has laid out a position and returns its item view, and text reads a TextView's text.
 * orderFirstProduct opens the first group and taps plus on its first product, the usual way to
 * make an order non-empty. The names and numbers expected here come from the data StandIn serves
 * for ana.
 */
package ks.voyastic.com.prestoks;

import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import com.sun.net.httpserver.HttpServer;

import java.lang.reflect.Field;
import java.net.InetSocketAddress;

import ks.voyastic.com.prestoks.Activities.MainActivity;
import ks.voyastic.com.prestoks.Activities.SessionState;
import ks.voyastic.com.prestoks.Fragments.OrderInventoryFragment;
import ks.voyastic.com.prestoks.Models.User;
import ks.voyastic.com.prestoks.Utils.GlobalServices;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** Jobs 6 to 8: groups, orders and inventory orders. */
@RunWith(RobolectricTestRunner.class)
public class OrderJobsTest {
    @Rule
    public StandIn standIn = new StandIn();

    static View screen(MainActivity main) {
        // Looks the fragment up each time, so calling it again after a screen switch returns the
        // new screen.
        return main.getSupportFragmentManager().findFragmentById(R.id.content).getView();
    }

    /** The row at position, once the list has laid it out. */
    static View row(View screen, int list, int position) {
        RecyclerView recyclerView = screen.findViewById(list);
        // Rows appear only after the response arrives and the list lays out, and
        // findViewHolderForAdapterPosition returns null until then, so waitFor polls for the
        // holder.
        StandIn.waitFor(() -> recyclerView.findViewHolderForAdapterPosition(position) != null);
        return recyclerView.findViewHolderForAdapterPosition(position).itemView;
    }

    static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    /** Opens the first group and adds one of its first product to the order. */
    static void orderFirstProduct(MainActivity main) {
        row(screen(main), R.id.recyclerViewGroup, 0).performClick();
        // The product row is looked up after the group tap, since the tap rebinds the product
        // list.
        StandIn.tap(row(screen(main), R.id.recyclerViewProduct, 0).findViewById(R.id.btnOrderPlus));
    }

    @Test
    public void groupsOfTheUsersCompanyAreListedAndATapShowsTheirProducts() {
        MainActivity main = LoginJobsTest.openMain();
        View screen = screen(main);
        // StandIn's two groups are Lácteos at 0 and Abarrotes at 1; tapping Abarrotes shows Frijol
        // 1 kg at product position 1.
        assertEquals("Lácteos", text(row(screen, R.id.recyclerViewGroup, 0), R.id.txtGroupName));
        View second = row(screen, R.id.recyclerViewGroup, 1);
        assertEquals("Abarrotes", text(second, R.id.txtGroupName));
        assertEquals(2, ((RecyclerView) screen.findViewById(R.id.recyclerViewGroup)).getAdapter().getItemCount());
        second.performClick();
        assertEquals("Frijol 1 kg", text(row(screen, R.id.recyclerViewProduct, 1), R.id.txtProductName));
        assertEquals(View.VISIBLE, screen.findViewById(R.id.recyclerViewProduct).getVisibility());
    }

    private static void type(View row, int field, String value) {
        ((EditText) row.findViewById(field)).setText(value);
    }

    private static void finishOrder(View screen) {
        // Opens the order list with btnOrderStatus, sends, and waits for whichever result dialog
        // appears.
        screen.findViewById(R.id.btnOrderStatus).performClick();
        screen.findViewById(R.id.btnFinishOrder).performClick();
        StandIn.waitFor(() -> StandIn.dialogText(R.id.txtDialogBody) != null);
    }

    private static int visibility(View screen, int id) {
        return screen.findViewById(id).getVisibility();
    }

    @Test
    public void anOrderIsFilledReviewedAndSent() {
        MainActivity main = LoginJobsTest.openMain();
        View screen = screen(main);
        // btnOrderStatus stays hidden until the order has a line.
        assertEquals(View.GONE, visibility(screen, R.id.btnOrderStatus));
        orderFirstProduct(main);
        assertEquals("1.0", text(row(screen, R.id.recyclerViewProduct, 0), R.id.txtOrderQuantity));
        assertEquals(View.VISIBLE, visibility(screen, R.id.btnOrderStatus));
        // Typing 2.5 in the second product's quantity adds it too: the order list then shows Queso
        // fresco at position 1 with 2.5.
        type(row(screen, R.id.recyclerViewProduct, 1), R.id.txtOrderQuantity, "2.5");

        screen.findViewById(R.id.btnOrderStatus).performClick();
        // Opening the order list hides the product list.
        assertEquals(View.GONE, visibility(screen, R.id.recyclerViewProduct));
        assertEquals("Queso fresco", text(row(screen, R.id.recyclerViewOrder, 1), R.id.txtProductName));
        assertEquals("2.5", text(row(screen, R.id.recyclerViewOrder, 1), R.id.txtOrderQuantity));

        screen.findViewById(R.id.btnFinishOrder).performClick();
        StandIn.waitFor(() -> StandIn.dialogText(R.id.txtDialogBody) != null);
        assertEquals(main.getString(R.string.success_order_body), StandIn.dialogText(R.id.txtDialogBody));
        // Dismissing the success dialog finishes MainActivity.
        ShadowDialog.getLatestDialog().findViewById(R.id.btnDialogAction).performClick();
        assertTrue(main.isFinishing());
    }

    /** The counted stock reaches the stand-in: the product leaves the critical list. */
    @Test
    public void anInventoryOrderCarriesItsCounts() {
        MainActivity main = LoginJobsTest.openMain();
        MainJobsTest.choose(main, R.id.radioInventory);
        View screen = screen(main);
        // Inventory mode relabels the finish button with finish_order_inventory.
        assertEquals(main.getString(R.string.finish_order_inventory), ((TextView) screen.findViewById(R.id.btnFinishOrder)).getText().toString());
        row(screen, R.id.recyclerViewGroup, 0).performClick();
        // Typing 29 and tapping plus counts 30 for Leche entera. After sending, a fresh login's
        // critical list holds only Arroz 1 kg: one row instead of the two that CriticalJobTest
        // sees.
        type(row(screen, R.id.recyclerViewProduct, 0), R.id.txtInventoryQuantity, "29");
        StandIn.tap(row(screen, R.id.recyclerViewProduct, 0).findViewById(R.id.btnInventoryPlus));
        assertEquals(View.VISIBLE, visibility(screen, R.id.btnOrderStatus));
        finishOrder(screen);
        assertEquals(main.getString(R.string.success_order_inventory_body), StandIn.dialogText(R.id.txtDialogBody));

        MainActivity again = LoginJobsTest.openMain();
        MainJobsTest.choose(again, R.id.radioCritical);
        View critical = screen(again);
        assertEquals("Arroz 1 kg", text(row(critical, R.id.recyclerViewCritical, 0), R.id.txtProductName));
        assertEquals(1, ((RecyclerView) critical.findViewById(R.id.recyclerViewCritical)).getAdapter().getItemCount());
    }

    /** A line stays while either quantity is non-zero, and leaves when both are zero. */
    @Test
    public void orderLinesFollowBothQuantities() {
        MainActivity main = LoginJobsTest.openMain();
        View screen = screen(main);
        orderFirstProduct(main);
        View first = row(screen, R.id.recyclerViewProduct, 0);
        // Inventory plus takes the count to 1 and order minus takes 1.0 to 0.0, yet btnOrderStatus
        // still shows. Inventory minus then brings both to 0, which hides it and makes
        // somethingOnList false.
        StandIn.tap(first.findViewById(R.id.btnInventoryPlus));
        StandIn.tap(first.findViewById(R.id.btnOrderLess));
        assertEquals("0.0", text(first, R.id.txtOrderQuantity));
        assertEquals(View.VISIBLE, visibility(screen, R.id.btnOrderStatus));
        StandIn.tap(first.findViewById(R.id.btnInventoryLess));
        assertEquals(View.GONE, visibility(screen, R.id.btnOrderStatus));
        assertFalse(((OrderInventoryFragment) main.getSupportFragmentManager().findFragmentById(R.id.content)).somethingOnList());
    }

    /** Minus never goes below zero and takes a fraction under 1 to 0; plus adds one; neither acts on an empty field. */
    @Test
    public void stepping() {
        MainActivity main = LoginJobsTest.openMain();
        View screen = screen(main);
        row(screen, R.id.recyclerViewGroup, 0).performClick();
        View first = row(screen, R.id.recyclerViewProduct, 0);
        // Traced: order minus on the initial value shows 0.0; 0.5 minus gives 0.0; inventory 2.5
        // minus gives 1.5 and plus returns 2.5; with the order field emptied, plus then minus
        // leave it empty.
        StandIn.tap(first.findViewById(R.id.btnOrderLess));
        assertEquals("0.0", text(first, R.id.txtOrderQuantity));
        type(first, R.id.txtOrderQuantity, "0.5");
        StandIn.tap(first.findViewById(R.id.btnOrderLess));
        assertEquals("0.0", text(first, R.id.txtOrderQuantity));
        type(first, R.id.txtInventoryQuantity, "2.5");
        StandIn.tap(first.findViewById(R.id.btnInventoryLess));
        assertEquals("1.5", text(first, R.id.txtInventoryQuantity));
        StandIn.tap(first.findViewById(R.id.btnInventoryPlus));
        assertEquals("2.5", text(first, R.id.txtInventoryQuantity));
        type(first, R.id.txtOrderQuantity, "");
        StandIn.tap(first.findViewById(R.id.btnOrderPlus));
        StandIn.tap(first.findViewById(R.id.btnOrderLess));
        assertEquals("", text(first, R.id.txtOrderQuantity));
    }

    @Test
    public void aLeftSwipeRemovesALine() throws Exception {
        MainActivity main = LoginJobsTest.openMain();
        View screen = screen(main);
        orderFirstProduct(main);
        screen.findViewById(R.id.btnOrderStatus).performClick();
        RecyclerView order = screen.findViewById(R.id.recyclerViewOrder);
        row(screen, R.id.recyclerViewOrder, 0);
        // ItemTouchHelper keeps its callback in the private mCallback field, and the helper is the
        // order list's first item decoration. Reflection therefore reaches the callback, and
        // onSwiped is called directly instead of simulating a drag.
        Field callback = ItemTouchHelper.class.getDeclaredField("mCallback");
        callback.setAccessible(true);
        ((ItemTouchHelper.Callback) callback.get(order.getItemDecorationAt(0)))
                .onSwiped(order.findViewHolderForAdapterPosition(0), ItemTouchHelper.LEFT);
        // The removal dialog body is the product name followed by the removed string; the list
        // empties and the finish button hides.
        assertEquals("Leche entera" + main.getString(R.string.removed), StandIn.dialogText(R.id.txtDialogBody));
        assertEquals(0, order.getAdapter().getItemCount());
        assertEquals(View.GONE, visibility(screen, R.id.btnFinishOrder));
    }

    /** An "Error" answer (here an unknown user), a server error and an unreachable server show their dialogs and allow a retry. */
    @Test
    public void refusedAndFailedSendsShowTheirDialogs() throws Exception {
        MainActivity main = LoginJobsTest.openMain();
        SessionState session = (SessionState) main.getApplication();
        User unknown = session.getUsuario();
        // Id 99 is not a user StandIn knows, so the inventory send gets the error answer and the
        // response_error_status_body dialog; the finish button stays enabled for a retry.
        unknown.setUserId(99);
        session.setUsuario(unknown);
        MainJobsTest.choose(main, R.id.radioInventory);
        View screen = screen(main);
        row(screen, R.id.recyclerViewGroup, 0).performClick();
        type(row(screen, R.id.recyclerViewProduct, 0), R.id.txtInventoryQuantity, "3");
        finishOrder(screen);
        assertEquals(main.getString(R.string.response_error_status_body), StandIn.dialogText(R.id.txtDialogBody));
        ShadowDialog.getLatestDialog().findViewById(R.id.btnDialogAction).performClick();
        assertTrue(screen.findViewById(R.id.btnFinishOrder).isEnabled());

        // The current base URL is saved so it can be restored once the failing server is gone.
        String standInUrl = System.getProperty(GlobalServices.BASE_URL_PROPERTY);
        // Port 0 lets the system choose a free port; every path answers status 500 with no body,
        // which is what -1 means to sendResponseHeaders.
        HttpServer failing = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        failing.createContext("/", exchange -> {
            exchange.sendResponseHeaders(500, -1);
            exchange.close();
        });
        failing.start();
        // pointAt directs the next send to this server, and the send has to show
        // request_response_error_header.
        StandIn.pointAt("http://127.0.0.1:" + failing.getAddress().getPort() + "/");
        screen.findViewById(R.id.btnFinishOrder).performClick();
        StandIn.waitFor(() -> main.getString(R.string.request_response_error_header).equals(StandIn.dialogText(R.id.txtDialogHeader)));
        ShadowDialog.getLatestDialog().findViewById(R.id.btnDialogAction).performClick();
        failing.stop(0);
        // Restoring the saved URL sends the following logins back to StandIn.
        StandIn.pointAt(standInUrl);

        MainActivity other = LoginJobsTest.openMain();
        orderFirstProduct(other);
        // StandIn stops only after the product is ordered, so just the send fails; the finish
        // button stays enabled afterwards.
        standIn.stop();
        finishOrder(screen(other));
        assertEquals(main.getString(R.string.request_response_error_header), StandIn.dialogText(R.id.txtDialogHeader));
        assertTrue(screen(other).findViewById(R.id.btnFinishOrder).isEnabled());
        // With items on the order, switching asks first; after OK, the inventory screen's own
        // requests fail too and show the request-error header again.
        MainJobsTest.choose(other, R.id.radioInventory);
        ShadowDialog.getLatestDialog().findViewById(R.id.btnOk).performClick();
        StandIn.waitFor(() -> main.getString(R.string.request_response_error_header).equals(StandIn.dialogText(R.id.txtDialogHeader)));
    }
}
