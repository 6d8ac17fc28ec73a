/*
 * Robolectric tests of the country screen as a user reaches it right after phone verification.
 * Before each test, signUp stores the verified user and the IP country. open() builds the screen
 * and waits for its country grid; the tiles, tile, latestList, names and pick helpers read and tap
 * the grid and the lists shown in dialogs. start() types a password and presses start, after which
 * the tests await the congratulation dialog and the next screen. They then check the number stored
 * on the user and the extras passed to the next activity.
 */
package com.welsafen.magis.ui.new_screens;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.welsafen.magis.MagisApplication;
import com.welsafen.magis.data.MagisUser;
import com.welsafen.magis.data.repository.local.UserDatabase;
import com.welsafen.magis.datingphone.R;
import com.welsafen.magis.managers.LoginManager;
import com.welsafen.magis.payment.activity.PaymentActivityWithLine;
import com.welsafen.magis.rest.BackendRule;
import com.welsafen.magis.rest.UrlService;
import com.welsafen.magis.rest.model.response.CountryData;
import com.welsafen.magis.rest.model.response.RegistrationResponse;
import com.welsafen.magis.ui.activities.PreparingHomeActivity;
import com.welsafen.magis.user.UserManager;

import org.greenrobot.eventbus.EventBus;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The country screen as a newly verified user meets it, against the backend replacement. The
 * user's IP country is Germany, so the EU countries offer a free trial.
 */
@RunWith(RobolectricTestRunner.class)
public class ChooseCountryActivityTest {

    private static final String PHONE = "+491705555555";

    @Rule
    public BackendRule backend = new BackendRule();

    /**
     * Token from the sign-up, used to register a password and to buy a number directly on the
     * server.
     */
    private String token;
    private ChooseCountryActivity activity;
    /**
     * The country grid, set by open() and read by tiles() and tile().
     */
    private RecyclerView grid;

    @Before
    public void signUp() throws IOException {
        // The database singletons outlive a test's application: point them at this one.
        UserDatabase.getInstance(MagisApplication.getAppContext());
        RegistrationResponse confirmed = backend.signUp(PHONE);
        // The user is stored at the verified stage and is not yet authenticated. That is why the
        // screen shows its password field unless setPassword runs first.
        LoginManager.getmInstance().saveUserLoginData(confirmed, UserManager.USER_VERIFIED_STAGE);
        // The DE IP country decides which countries count as related and offer a free trial.
        LoginManager.getmInstance().saveUserIPCountryCode("DE");
        token = confirmed.getToken();
    }

    @Test
    public void gridShowsRelatedCountriesFirstMoreShowsTheRestAndRegionsOpenTheirDialog() {
        open();

        // Six tiles: five countries plus More. The More list adds Canada and Israel after those
        // five.
        assertEquals(Arrays.asList("France", "United Kingdom", "Austria", "Germany", "United States", "More"), tiles());
        tile("More").performClick();
        assertEquals(Arrays.asList("France", "United Kingdom", "Austria", "Germany", "United States", "Canada", "Israel"),
                names(latestList()));

        // A country from the list takes the tile before "More", marked as picked.
        pick(latestList(), "Israel");
        // Israel replaces United States at index 4 and is activated as the current pick.
        assertEquals("Israel", tiles().get(4));
        assertTrue(tile("Israel").isActivated());

        tile("Germany").performClick();
        // Germany opens a regions dialog whose adapter arrives from the server, hence the wait for
        // it.
        ListView regions = latestList();
        BackendRule.await(() -> regions.getAdapter() != null);
        assertEquals(Arrays.asList("Berlin", "Hamburg"), names(regions));
        pick(regions, "Hamburg");
        // The picked region Hamburg takes Germany's tile at index 3.
        assertEquals("Hamburg", tiles().get(3));
    }

    @Test
    public void passwordShorterThanSixIsRefusedAndASixCharacterOneRegisters() throws IOException {
        open();
        tile("France").performClick();
        // Without a registered password, choosing a country shows the password field.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.pass_layout).getVisibility());

        // Five characters are refused with pass_characters, and the user stays unauthenticated.
        start("12345");
        assertEquals(activity.getString(R.string.pass_characters), ShadowToast.getTextOfLatestToast());
        assertFalse(LoginManager.getmInstance().getMagisUser().isAuthenticated());

        start("123456");
        // Six characters register the password; a login with that password then answers 200.
        BackendRule.await(() -> LoginManager.getmInstance().getMagisUser().isAuthenticated());
        UrlService api = MagisApplication.getRestClient().getUrlService();
        assertEquals(200, api.sendLogin(PHONE, "123456", "push", "device-1", "ctx").execute().code());
    }

    @Test
    public void relatedCountryGetsAFreeTrialNumberStoredOnTheUser() throws IOException {
        // The password is registered first, so start can run with an empty field.
        setPassword();
        open();
        tile("France").performClick();

        start("");
        TextView number = awaitCongrats();
        // France is related to DE, so the congratulation dialog shows the trial number
        // +33975100101.
        assertEquals("+33975100101", number.getText().toString());
        ShadowDialog.getLatestDialog().findViewById(R.id.got_it).performClick();

        // After got_it, the screen starts PreparingHomeActivity with home_setup and finishes, and
        // the number is stored on the user.
        Intent next = awaitNextActivity();
        assertEquals(PreparingHomeActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("home_setup", next.getAction());
        assertTrue(activity.isFinishing());
        assertEquals("+33975100101", LoginManager.getmInstance().getMagisUser().getMagisPhone().getVoipPhoneNumber());
    }

    @Test
    public void aRefusedTrialGoesOnWithoutALineAndEndsItsProgress() throws IOException {
        setPassword();
        // a user with a line is refused a second one
        MagisApplication.getRestClient().getUrlService()
                .purchaseNumberForUser(token, "+33975100102", 0, "+33", 21, "FR", null, "DE").execute();
        // The number bought just above makes the trial request fail.
        open();
        tile("France").performClick();

        // The congratulation dialog still appears. After got_it the flow goes home with the
        // user_without_line toast, and no dialog is left showing.
        start("");
        awaitCongrats();
        ShadowDialog.getLatestDialog().findViewById(R.id.got_it).performClick();

        assertEquals(PreparingHomeActivity.class.getName(), awaitNextActivity().getComponent().getClassName());
        assertEquals(activity.getString(R.string.user_without_line), ShadowToast.getTextOfLatestToast());
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void aScreenLeftBeforeTheRegistrationRepliesTakesNoStep() {
        // The screen is destroyed right after start, before the registration reply arrives.
        ActivityController<ChooseCountryActivity> screen = open();
        tile("France").performClick();
        start("123456");
        screen.pause().stop().destroy();

        // Registration still completes and the user becomes authenticated, yet after the looper
        // has run no activity has been started.
        BackendRule.await(() -> LoginManager.getmInstance().getMagisUser().isAuthenticated());
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void otherCountryOpensThePaidScreenAndGetsNoNumber() throws IOException {
        setPassword();
        open();
        tile("More").performClick();
        // Canada is not related to DE, so it is reached through More and gets no trial number.
        pick(latestList(), "Canada");

        start("");
        awaitCongrats();
        ShadowDialog.getLatestDialog().findViewById(R.id.got_it).performClick();

        // The payment screen receives the offered number and fromEnrollment true. The chosen
        // country is posted as a sticky EventBus event, and no phone is stored on the user.
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(PaymentActivityWithLine.class.getName(), next.getComponent().getClassName());
        assertEquals("+16135550101", next.getStringExtra("number"));
        assertTrue(next.getBooleanExtra("fromEnrollment", false));
        assertEquals("Canada", EventBus.getDefault().getStickyEvent(CountryData.Country.class).getCountryName());
        assertNull(LoginManager.getmInstance().getMagisUser().getMagisPhone());

        // The payment screen shows the number from its intent and the country with its monthly
        // price.
        PaymentActivityWithLine payment = Robolectric.buildActivity(PaymentActivityWithLine.class, next).setup().get();
        assertEquals("+16135550101", ((TextView) payment.findViewById(R.id.payment_number)).getText().toString());
        assertEquals("Canada: 3.99 a month", ((TextView) payment.findViewById(R.id.payment_country)).getText().toString());
    }

    @Test
    public void skipGoesOnWithoutANumber() {
        open();
        // Skip goes home without a password or a number.
        activity.findViewById(R.id.skip).performClick();

        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(PreparingHomeActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("home_setup", next.getAction());
        assertTrue(activity.isFinishing());
        assertNull(LoginManager.getmInstance().getMagisUser().getMagisPhone());
    }

    /** Registers a password for the user, as the registration service stores it. */
    private void setPassword() throws IOException {
        // Registers secret1 on the server with the sign-up token. Saving the reply at the finished
        // stage makes the local user authenticated.
        RegistrationResponse registered = MagisApplication.getRestClient().getUrlService()
                .registerAfterConfirm(token, "ANDROID", "device-1", null, "secret1", "push", "").execute().body();
        LoginManager.getmInstance().saveUserLoginData(registered, UserManager.USER_REGISTER_FINISHED);
        MagisUser user = LoginManager.getmInstance().getMagisUser();
        assertTrue(user.isAuthenticated());
    }

    private ActivityController<ChooseCountryActivity> open() {
        // Countries load asynchronously, so this waits until the grid has an adapter and at least
        // one laid-out tile.
        ActivityController<ChooseCountryActivity> controller = Robolectric.buildActivity(ChooseCountryActivity.class).setup();
        activity = controller.get();
        grid = activity.findViewById(R.id.list_countries);
        BackendRule.await(() -> grid.getAdapter() != null && grid.getChildCount() > 0);
        return controller;
    }

    /**
     * Types the password, which may be empty, and presses start.
     */
    private void start(String password) {
        ((EditText) activity.findViewById(R.id.password)).setText(password);
        activity.findViewById(R.id.btn_start).performClick();
    }

    /**
     * Waits until the latest dialog is the one holding given_number, then returns that view.
     */
    private TextView awaitCongrats() {
        BackendRule.await(() -> ShadowDialog.getLatestDialog() != null
                && ShadowDialog.getLatestDialog().findViewById(R.id.given_number) != null);
        return ShadowDialog.getLatestDialog().findViewById(R.id.given_number);
    }

    /**
     * The polled intent is kept in a one-slot array, because getNextStartedActivity removes the
     * intent it returns.
     */
    private Intent awaitNextActivity() {
        Intent[] next = new Intent[1];
        BackendRule.await(() -> (next[0] = shadowOf(activity).getNextStartedActivity()) != null);
        return next[0];
    }

    private List<String> tiles() {
        // Waits for layout to settle so the children reflect the latest adapter change, then reads
        // each tile's country name in grid order.
        BackendRule.await(() -> !grid.isLayoutRequested());
        List<String> names = new ArrayList<>();
        for (int i = 0; i < grid.getChildCount(); i++) {
            names.add(((TextView) grid.getChildAt(i).findViewById(R.id.country_name)).getText().toString());
        }
        return names;
    }

    private View tile(String name) {
        // The tile's index among the grid's children comes from tiles(), which also waits for
        // layout.
        return grid.getChildAt(tiles().indexOf(name));
    }

    private static ListView latestList() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        // The list of the most recent dialog, whether it shows countries or regions.
        return dialog.findViewById(R.id.lv);
    }

    private static List<String> names(ListView list) {
        List<String> names = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // Each item of these lists is a CountryData.Country, read by its country name.
            names.add(((CountryData.Country) list.getAdapter().getItem(i)).getCountryName());
        }
        return names;
    }

    private static void pick(ListView list, String name) {
        int position = names(list).indexOf(name);
        // Clicks the row of the named entry, passing no view and using the position as the id.
        list.performItemClick(null, position, position);
    }
}
