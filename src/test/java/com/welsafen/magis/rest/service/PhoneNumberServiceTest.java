/*
 * Drives the number service against the in-process backend as the country and number screens do: a
 * signed-up user picks a related country or region, asks for a free number and buys it as a trial
 * line. The listener helpers record each callback in a shared events list, and BackendRule.await
 * runs the main looper until one arrives. The tests then check the chosen numbers, the stored
 * line, the trial days, the scheduled trial notice and that a second trial is refused.
 */
package com.welsafen.magis.rest.service;

import android.app.AlarmManager;
import android.content.Context;

import com.welsafen.magis.MagisApplication;
import com.welsafen.magis.data.repository.local.UserDatabase;
import com.welsafen.magis.managers.LoginManager;
import com.welsafen.magis.rest.BackendRule;
import com.welsafen.magis.rest.model.response.CountryData;
import com.welsafen.magis.rest.model.response.RegistrationResponse;
import com.welsafen.magis.user.UserManager;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class PhoneNumberServiceTest {

    @Rule
    public BackendRule backend = new BackendRule();

    /**
     * The signed-up user's token, sent with each country, number and purchase call.
     */
    private String token;
    /**
     * Shared by every helper's listeners; each helper clears it first, so a callback left from an
     * earlier call cannot end its wait early or be returned as its result.
     */
    private final List<String> events = new ArrayList<>();

    /** A verified user, logged in, with the IP country the router stores at start. */
    @Before
    public void signUp() throws IOException {
        // The database singletons outlive a test's application: point them at this one.
        UserDatabase.getInstance(MagisApplication.getAppContext());
        // Signs up with call verification, then stores the login data and the country the backend
        // reports for the IP, which the country listing later reads back.
        RegistrationResponse confirmed = backend.signUp("+491703333333");
        LoginManager.getmInstance().saveUserLoginData(confirmed, UserManager.USER_VERIFIED_STAGE);
        LoginManager.getmInstance().saveUserIPCountryCode(
                MagisApplication.getNonObsRestClient().getUrlService().reqCountryDetails().execute().body().getCountry());
        token = confirmed.getToken();
    }

    /** The related country or region named, as CountriesService lists it for the country screen. */
    private CountryData.Country related(String countryCode, String regionName) {
        // Effectively final so the listener can add to it from the callback.
        List<CountryData.Country> related = new ArrayList<>();
        events.clear();
        CountriesService countries = new CountriesService();
        countries.setGetCountriesListener(new CountriesService.CountriesListener() {
            @Override
            public void onCountriesAcquiredSuccessfully(List<CountryData.Country> relatedOnes, List<CountryData.Country> others) {
                related.addAll(relatedOnes);
            }

            @Override
            public void onGetCountriesFailure() {
                events.add("countries failed");
            }
        });
        String ipCountry = LoginManager.getmInstance().getUserIPCountryCode();
        // Without a region name the country list is fetched; with one, the regions of that
        // country.
        if (regionName == null) {
            countries.getCountries(token, ipCountry, "ChooseCountryActivity");
        } else {
            // The stored IP country is passed for both of the last two arguments.
            countries.getCountryRegions(token, countryCode, ipCountry, ipCountry);
        }
        // Stops on either outcome: related results arriving or the failure callback adding an
        // event.
        BackendRule.await(() -> !related.isEmpty() || !events.isEmpty());
        for (CountryData.Country c : related) {
            // Matches the country code and, for a region, also the name the region is listed
            // under, for example "DE" with "Hamburg".
            if (c.getCountryCode().equals(countryCode) && (regionName == null || c.getCountryName().equals(regionName))) {
                return c;
            }
        }
        // Also reached when the listing failed, since then related stays empty.
        throw new AssertionError(countryCode + " " + regionName + " not related");
    }

    private String requestNumber(PhoneNumberService service, CountryData.Country country) {
        events.clear();
        service.setRequestNumberListener(new PhoneNumberService.RequestNumberListener() {
            @Override
            public void onNumberAcquiredSuccessfully(String number) {
                events.add(number);
            }

            @Override
            public void onNumberRequestFailure() {
                events.add("request failed");
            }
        });
        service.requestNumber(country, token);
        BackendRule.await(() -> !events.isEmpty());
        // Either the offered number or "request failed"; await guarantees the list is not empty.
        return events.get(0);
    }

    /**
     * Returns which of the three purchase callbacks fired, as "purchased", "refused" or "no line".
     */
    private String purchase(PhoneNumberService service, CountryData.Country country, String number) {
        events.clear();
        service.setPurchaseNumberListener(new PhoneNumberService.PurchaseNumberListener() {
            @Override
            public void onNumberPurchasedSuccessfully() {
                events.add("purchased");
            }

            @Override
            public void onNumberPurchaseFailure() {
                events.add("refused");
            }

            @Override
            public void onNumberConfigurationFailure() {
                events.add("no line");
            }
        });
        // Passes the country's prefix and code, along with null for the fifth argument.
        service.purchaseTrialNumber(token, number, country.getPrefix(), country.getCountryCode(), null, country);
        BackendRule.await(() -> !events.isEmpty());
        return events.get(0);
    }

    @Test
    public void requestNumberGivesTheFirstFreeNumberOfTheCountryOrRegion() {
        PhoneNumberService service = new PhoneNumberService();

        // The first free number of the backend's German pool, and for Hamburg the first of that
        // region's pool.
        assertEquals("+4932221000101", requestNumber(service, related("DE", null)));
        assertEquals("+4940221000301", requestNumber(service, related("DE", "Hamburg")));
    }

    @Test
    public void purchaseTrialNumberStoresTheLineAndSchedulesTheTrialNotice() {
        PhoneNumberService service = new PhoneNumberService();
        CountryData.Country germany = related("DE", null);
        String number = requestNumber(service, germany);

        assertEquals("purchased", purchase(service, germany, number));
        assertEquals(number, LoginManager.getmInstance().getMagisUser().getMagisPhone().getVoipPhoneNumber());
        assertEquals(14, LoginManager.getmInstance().getMagisUser().getFreeDays());
        // Asking again now offers the next number, ending 102, because the 101 just bought is no
        // longer free.
        assertEquals("+4932221000102", requestNumber(service, germany));
        ShadowAlarmManager alarms = shadowOf((AlarmManager) MagisApplication.getAppContext().getSystemService(Context.ALARM_SERVICE));
        ShadowAlarmManager.ScheduledAlarm notice = alarms.getNextScheduledAlarm();
        // The notice is scheduled more than six days ahead of now.
        assertTrue(notice.triggerAtTime > System.currentTimeMillis() + 6 * AlarmManager.INTERVAL_DAY);
        // The notice's intent carries 7 as the days left to subscribe.
        assertEquals(7, shadowOf(notice.operation).getSavedIntent().getIntExtra("daysLeftForSubscribe", 0));
    }

    @Test
    public void aSecondTrialLineIsRefused() {
        PhoneNumberService service = new PhoneNumberService();
        CountryData.Country france = related("FR", null);
        assertEquals("purchased", purchase(service, france, requestNumber(service, france)));
        // The user already holds a trial line, so a second trial purchase in France gets the
        // failure callback.
        assertEquals("refused", purchase(service, france, requestNumber(service, france)));
    }
}
