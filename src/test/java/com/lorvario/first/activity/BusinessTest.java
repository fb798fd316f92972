/*
 * Robolectric tests that drive the guide's business screens against a local Backend: recording,
 * reporting and deleting income, managing and shipping orders, taking trades from the board, and
 * adding a bank card before cashing out. Each test starts from AppHost.reset(), a freshly started
 * Backend and a signed-in guide, and tearDown stops that Backend. The helpers yes(), pick() and
 * row() are shared across the tests: one confirms the pending dialog, one completes a picker
 * screen through the result channel, and one finds an order in an adapter by its ID.
 */
package com.lorvario.first.activity;

import static com.lorvario.first.AppHost.app;
import static com.lorvario.first.AppHost.findText;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TabHost;
import android.widget.TextView;

import com.lorvario.first.AppHost;
import com.lorvario.first.Backend;
import com.lorvario.first.Bean.IncomeByCatelogItem;
import com.lorvario.first.Bean.KeyValueBean;
import com.lorvario.first.Bean.OrderItemBean;
import com.lorvario.first.Biz.GlobalData;
import com.lorvario.first.R;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;


@RunWith(RobolectricTestRunner.class)
public class BusinessTest {
    /**
     * Started anew before each test and stopped after it, so server-side changes never carry over
     * between tests.
     */
    private Backend backend;

    @Before
    public void setUp() throws Exception {
        // The reset comes before the Backend starts and before sign-in, so the sign-in sees a
        // clean app state.
        AppHost.reset();
        backend = Backend.start();
        AppHost.signIn("13800000000", "123456");
    }

    @After
    public void tearDown() {
        backend.stop();
    }

    /**
     * Confirms the dialog the last click raised by pressing its positive button, then drains the
     * main looper so the work it posted runs before the caller checks results.
     */
    private static void yes() throws Exception {
        AlertDialog question = AppHost.waitForDialog();
        // Clearing Robolectric's record of the latest dialog here means a later dialog lookup sees
        // only dialogs raised after this confirmation, such as a refusal.
        ShadowAlertDialog.reset();
        question.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Starts the picker a screen asked for, picks a row and hands the choice back. */
    private static void pick(Activity screen, String row) throws Exception {
        // The screen must already have asked for a result; the same intent is passed back to
        // receiveResult below so the screen can match the reply to its request.
        Intent intent = shadowOf(screen).getNextStartedActivityForResult().intent;
        ModifyGuideInfoActivity picker = AppHost.start(intent);
        ListView list = (ListView) picker.findViewById(R.id.listView);
        AppHost.waitFor("the choices", () -> findText(list, row) != null);
        // Matches rows through getChildAt, so it relies on every row of the picker being laid out
        // as a child view.
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (findText(list.getChildAt(i), row) != null) shadowOf(list).performItemClick(i);
        }
        // Delivers the picker's result code and data to the requesting screen's onActivityResult,
        // as if the picker had closed.
        shadowOf(screen).receiveResult(intent, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
    }

    /**
     * Returns the adapter position of the order with this ID, or -1 when it is absent; the trade
     * test uses the -1 to check that a row has left the board.
     */
    private static int row(ListAdapter adapter, String orderId) {
        for (int i = 0; i < adapter.getCount(); i++) {
            if (((OrderItemBean) adapter.getItem(i)).getOrderID().equals(orderId)) return i;
        }
        return -1;
    }

    @Test
    public void incomeIsRecordedReportedAndDeleted() throws Exception {
        ActivityController<IncomeActivity> income = Robolectric.buildActivity(IncomeActivity.class).setup();
        ListView detail = (ListView) income.get().findViewById(R.id.listViewIncome);
        ListView report = (ListView) income.get().findViewById(R.id.listViewIncomeReport);
        // Each pair is a category and a reward. A non-null reward means the category is first
        // created through the "+" tile, while a null reward means the category already exists and
        // is only chosen.
        for (String[] entry : new String[][]{{"家电", "20"}, {"手机", null}}) {
            income.get().findViewById(R.id.imageViewAddIncome).performClick();
            // The income screen is paused while the add screen is in front and resumed at the end
            // of each round, matching the lifecycle of leaving it and coming back.
            income.pause();
            ActivityController<NewIncomeActivity> add = Robolectric.buildActivity(NewIncomeActivity.class,
                    shadowOf(app()).getNextStartedActivity()).setup();
            View tiles = add.get().findViewById(R.id.tableCatelog);
            AppHost.waitFor("the categories", () -> findText(tiles, "手机") != null);
            if (entry[1] != null) {
                findText(tiles, "+").performClick();
                add.pause();
                NewIncomeCatelogActivity category = AppHost.startNext();
                ((EditText) category.findViewById(R.id.editTextCatelogName)).setText(entry[0]);
                EditText reward = (EditText) category.findViewById(R.id.editTextReward);
                // A lone "." must be rejected: the field gets an error and the category screen
                // stays open until a valid reward is entered.
                reward.setText(".");
                findText(category.getWindow().getDecorView(), app().getString(R.string.ok)).performClick();
                assertNotNull(reward.getError());
                reward.setText(entry[1]);
                findText(category.getWindow().getDecorView(), app().getString(R.string.ok)).performClick();
                // The add screen is resumed only after the category screen finishes, and the new
                // tile is awaited because the tiles are reloaded after that resume.
                AppHost.waitFor("the new category", category::isFinishing);
                add.resume();
                AppHost.waitFor("the new tile", () -> findText(tiles, entry[0]) != null);
            }
            findText(tiles, entry[0]).performClick();
            add.get().findViewById(R.id.btnHeaderSave).performClick();
            AppHost.waitFor("the income", add.get()::isFinishing);
            add.pause().stop().destroy();
            income.resume();
        }
        // Two categories in the report and three detail rows. The report share works out from 家电's
        // reward of 20 against the shown total of 25, which is 20/25 = 80%.
        AppHost.waitFor("the month", () -> report.getAdapter().getCount() == 2 && detail.getAdapter().getCount() == 3);
        IncomeByCatelogItem share = (IncomeByCatelogItem) report.getAdapter().getItem(0);
        assertEquals("家电", share.cateName);
        assertEquals("80%", share.percent);
        assertEquals("25", ((TextView) income.get().findViewById(R.id.textViewReward)).getText().toString());

        // A long click on detail row 1 asks whether to delete it, and yes() confirms. Afterwards
        // the report holds a single category, which is then 100% of the total.
        detail.getOnItemLongClickListener().onItemLongClick(detail, null, 1, 0);
        yes();
        AppHost.waitFor("the deletion", () -> report.getAdapter().getCount() == 1);
        assertEquals("100%", ((IncomeByCatelogItem) report.getAdapter().getItem(0)).percent);

        income.get().findViewById(R.id.layoutYearMonth).performClick();
        AlertDialog months = AppHost.waitForDialog();
        // The second entry of the month picker names the month chosen next. Switching to it must
        // update the month label and reload a report with one category whose amount is 2.
        assertEquals("2026年11月", months.getListView().getAdapter().getItem(1).toString());
        shadowOf(months).clickOnItem(1);
        AppHost.waitFor("November", () -> "11".contentEquals(((TextView) income.get().findViewById(R.id.textViewMonth)).getText())
                && report.getAdapter().getCount() == 1 && ((IncomeByCatelogItem) report.getAdapter().getItem(0)).amount == 2);
    }

    @Test
    public void ordersAreListedShownTracedAndShipped() throws Exception {
        HostActivity host = AppHost.start(new Intent(app(), HostActivity.class));
        // Tab 2 holds SelfActivity2, whose order-management row carries the unread count that is
        // mirrored on the tab badge.
        host.getTabHost().setCurrentTab(2);
        SelfActivity2 me = AppHost.startTab(host);
        ListView rows = (ListView) me.findViewById(R.id.listView1);
        KeyValueBean orderRow = (KeyValueBean) rows.getAdapter().getItem(AppHost.rowTitled(rows, "订单管理"));
        TextView badge = AppHost.badge(host, SelfActivity2.class);
        AppHost.waitFor("the order counts", () -> orderRow.unread == 1 && badge.getVisibility() == View.VISIBLE);
        assertEquals("1", badge.getText().toString());
        shadowOf(rows).performItemClick(AppHost.rowTitled(rows, "订单管理"));
        OrderManageActivity orders = AppHost.startNext();
        ListView all = (ListView) orders.findViewById(R.id.listViewH1);
        View unsentTab = orders.findViewById(R.id.layoutOH2);
        // Two orders in the full list, and the unsent tab's badge shows 1 for the one unsent
        // order.
        AppHost.waitFor("the orders", () -> all.getAdapter().getCount() == 2
                && unsentTab.findViewById(R.id.textViewUnread).getVisibility() == View.VISIBLE);
        assertEquals("1", ((TextView) unsentTab.findViewById(R.id.textViewUnread)).getText().toString());
        unsentTab.performClick();
        ListView unsent = (ListView) orders.findViewById(R.id.listViewH2);
        AppHost.waitFor("the unsent orders", () -> unsent.getAdapter().getCount() == 1);

        shadowOf(unsent).performItemClick(0);
        OrderDetailActivity detail = AppHost.startNext();
        AppHost.waitFor("the order", () -> "2026120900001".contentEquals(((TextView) detail.findViewById(R.id.textViewOrderNo)).getText()));
        // A separate detail screen opened in refund mode must load the same order and enable its
        // action button.
        OrderDetailActivity refund = AppHost.start(new Intent(app(), OrderDetailActivity.class)
                .putExtra("key.start.mode", OrderDetailActivity.START_MODE_REFUND));
        AppHost.waitFor("the order to refund", () -> "2026120900001".contentEquals(((TextView) refund.findViewById(R.id.textViewOrderNo)).getText()));
        assertTrue(refund.findViewById(R.id.btnAction).isEnabled());

        detail.findViewById(R.id.layoutOrderStatus).performClick();
        ViewLogisticsActivity logistics = AppHost.startNext();
        ListView traces = (ListView) logistics.findViewById(R.id.listView);
        AppHost.waitFor("the trace", () -> traces.getAdapter().getCount() == 2);

        // Choosing the express company through the picker and entering a tracking number enables
        // the action button, which ships the order.
        detail.findViewById(R.id.textViewEMSName).performClick();
        pick(detail, "顺丰速运");
        ((EditText) detail.findViewById(R.id.editTextEmsNumber)).setText("SF0000000001");
        assertTrue(detail.findViewById(R.id.btnAction).isEnabled());
        detail.findViewById(R.id.btnAction).performClick();
        AppHost.waitFor("the shipping", detail::isFinishing);
        // The order is read back from the Backend to confirm that shipping changed its status and
        // stored the tracking number as the last trace.
        JSONObject shipped = new JSONObject(Backend.call("GET", "/orders/O1")).getJSONObject("order");
        assertEquals("delivered", shipped.getString("status"));
        assertEquals("SF0000000001", shipped.getJSONObject("last_trace").getString("number"));
    }

    @Test
    public void tradesAreShownTakenAndRefusedWhenTakenFirst() throws Exception {
        ActivityController<HostActivity> host = Robolectric.buildActivity(HostActivity.class).setup();
        MainActivity main = AppHost.startTab(host.get());
        // notify_activity 2 in a new intent switches the main tab to the trade board, which lists
        // two trades.
        host.newIntent(new Intent(app(), HostActivity.class).putExtra("notify_activity", 2));
        ListView board = (ListView) main.findViewById(R.id.lvOrders);
        AppHost.waitFor("the trade board", () -> main.findViewById(R.id.layoutOrder).getVisibility() == View.VISIBLE
                && board.getAdapter().getCount() == 2);

        shadowOf(board).performItemClick(row(board.getAdapter(), "T100"));
        GoodsDetailActivity goods = AppHost.startNext();
        goods.findViewById(R.id.btnTakeOrder).performClick();
        yes();
        // Taking a trade opens OrderDetailActivity and records the taken trade in
        // GlobalData.selectedOrder.
        AppHost.waitFor("the order", () -> shadowOf(app()).peekNextStartedActivity() != null);
        assertEquals(OrderDetailActivity.class.getName(), shadowOf(app()).getNextStartedActivity().getComponent().getClassName());
        assertEquals("T100", GlobalData.getInstance().selectedOrder.tradeID);

        // The Backend marks T101 as taken before the guide answers it, so the answer must be
        // refused.
        Backend.call("PUT", "/trades/T101/take");
        // getView builds a fresh row for T101's position so its answer button can be clicked
        // without scrolling the list.
        board.getAdapter().getView(row(board.getAdapter(), "T101"), null, board).findViewById(R.id.btnAnswer).performClick();
        yes();
        // After the refusal, T101 is dropped from the board and a dialog explains that another
        // guide took it.
        AppHost.waitFor("the refusal", () -> row(board.getAdapter(), "T101") < 0 && AppHost.dialog() != null);
        assertEquals("该询盘已被其他导购接单", shadowOf(AppHost.dialog()).getMessage().toString());

        // notify_activity 1 switches back to the question layout and leaves the host on tab 0.
        host.newIntent(new Intent(app(), HostActivity.class).putExtra("notify_activity", 1));
        assertEquals(View.VISIBLE, main.findViewById(R.id.layoutIssue).getVisibility());
        assertEquals(0, host.get().getTabHost().getCurrentTab());
    }

    @Test
    public void aCardIsAddedAndTheBalanceCashedOutOnce() throws Exception {
        // The cashing screen first shows an available balance of 120.5 and, with no card stored
        // yet, the no-card layout.
        ActivityController<CashingActivity> cashing = Robolectric.buildActivity(CashingActivity.class).setup();
        TextView available = (TextView) cashing.get().findViewById(R.id.textViewAvaliableCashing);
        AppHost.waitFor("the balance", () -> "120.5".contentEquals(available.getText()));
        assertEquals(View.VISIBLE, cashing.get().findViewById(R.id.layoutCardNone).getVisibility());

        cashing.get().findViewById(R.id.layoutCards).performClick();
        // Paused while the card screen is in front; the resume after the card is saved makes the
        // screen show the new card's number and bank.
        cashing.pause();
        NewBankCardActivity card = AppHost.startNext();
        card.findViewById(R.id.layoutSelectBank).performClick();
        pick(card, "建设银行");
        ((EditText) card.findViewById(R.id.editCardNumber)).setText("6227000012345678");
        card.findViewById(R.id.btnAdd).performClick();
        AppHost.waitFor("the card", card::isFinishing);
        cashing.resume();
        AppHost.waitFor("the card shown", () -> "6227000012345678".contentEquals(
                ((TextView) cashing.get().findViewById(R.id.textViewCardNumber)).getText()));
        assertEquals("建设银行", ((TextView) cashing.get().findViewById(R.id.textViewCardCatalog)).getText().toString());

        // With a card present, cashing out sends the request, shows the success toast and closes
        // the screen.
        cashing.get().findViewById(R.id.btnTakeCash).performClick();
        AppHost.waitFor("the cash-out", cashing.get()::isFinishing);
        assertEquals("请求发送成功！", ShadowToast.getTextOfLatestToast());

        // A fresh screen reads the updated figures: the total becomes 420.5 and the available
        // balance 0.0, so a second cash-out is refused with a toast and the screen stays open.
        CashingActivity again = Robolectric.buildActivity(CashingActivity.class).setup().get();
        AppHost.waitFor("the new total", () -> "420.5".contentEquals(((TextView) again.findViewById(R.id.textViewTotalCashing)).getText()));
        assertEquals("0.0", ((TextView) again.findViewById(R.id.textViewAvaliableCashing)).getText().toString());
        again.findViewById(R.id.btnTakeCash).performClick();
        AppHost.waitFor("the refusal", () -> "没有可提现的余额".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(again.isFinishing());
    }
}
