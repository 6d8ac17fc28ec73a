/*
 * Finds a phone number for a chosen country or region and buys a trial number for the user.
 * requestNumber picks the country or the region endpoint by regionId. Both lookups take the first
 * number of the first country entry, store it, and report through RequestNumberListener.
 * purchaseTrialNumber sends the purchase. When the reply has a non-empty VoIP list, it updates and
 * saves the user, stores the login data, logs analytics events, schedules
 * subscription-notification alarms and then calls PurchaseNumberListener. Listeners may be unset,
 * and each callback checks for null.
 */
package com.welsafen.magis.rest.service;

import android.os.Bundle;
import android.util.Log;

import com.appsflyer.AppsFlyerLib;
import com.welsafen.magis.MagisApplication;
import com.welsafen.magis.manager.AlarmScheduler;
import com.welsafen.magis.managers.LoginManager;
import com.welsafen.magis.data.repository.UserRepository;
import com.welsafen.magis.data.MagisUser;
import com.welsafen.magis.data.repository.local.UserDatabase;
import com.welsafen.magis.rest.model.response.CountryData;
import com.welsafen.magis.rest.model.content.CountryNumbersResponse;
import com.welsafen.magis.rest.model.account.VoipPurchaseResponse;
import com.welsafen.magis.utils.DeviceUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class PhoneNumberService extends BaseService {

    /**
     * Either the chosen number or a failure with no detail is reported. A lookup with no numbers
     * counts as a failure.
     */
    public interface RequestNumberListener{
        void onNumberAcquiredSuccessfully(String number);
        void onNumberRequestFailure();
    }

    /**
     * Purchase outcomes: success; purchase failure for a non-2xx response; configuration failure
     * for a 2xx response whose body or VoIP list is missing or empty.
     */
    public interface PurchaseNumberListener{
        void onNumberPurchasedSuccessfully();
        void onNumberPurchaseFailure();
        void onNumberConfigurationFailure();
    }

    /**
     * Serves both the country and the region lookup.
     */
    private RequestNumberListener requestNumberByCountryListener;
    private PurchaseNumberListener purchaseNumberListener;

    public void setRequestNumberListener(RequestNumberListener listener){
        this.requestNumberByCountryListener = listener;
    }

    public void setPurchaseNumberListener(PurchaseNumberListener listener){
        this.purchaseNumberListener = listener;
    }

    /**
     * Replaced by each successful lookup response, and set to null when that response has no
     * country entries.
     */
    private List<String> availableNumbers = new ArrayList<>();
    /**
     * Holds the first number from the latest lookup that found any. purchaseTrialNumber does not
     * read it and takes its number as a parameter.
     */
    private String number;

    /**
     * A regionId of 0 selects the country-wide lookup. For example, regionId 12 queries the region
     * endpoint, while 0 queries by country code only.
     */
    public void requestNumber(CountryData.Country countryData, String token){
        String countryCode = countryData.getCountryCode();
        int regionId = countryData.getRegionId();
        if(regionId != 0){
            getAvailableNumbersForRegion(token, countryCode, regionId);
        } else {
            getAvailableNumbers(token, countryCode);
        }
    }

    public void getAvailableNumbers(String token, String countryCode){
        postServiceApi.getUrlService().getAvailableNumbersByCountryCode(token,countryCode)
                .enqueue(new Callback<CountryNumbersResponse>() {
                    @Override
                    public void onResponse(Call<CountryNumbersResponse> call, Response<CountryNumbersResponse> response) {
                        if (response.isSuccessful()) {
                            CountryNumbersResponse countryNumbersResponse = response.body();
                            // Only the first country entry is used. For example, entries [[A, B],
                            // [C]] give the list [A, B], and then the number A.
                            availableNumbers = countryNumbersResponse.getCountriesNumbers() != null
                                    && !countryNumbersResponse.getCountriesNumbers().isEmpty()
                                    ? countryNumbersResponse.getCountriesNumbers().get(0).getNumbers() : null;
                            // A null or empty list reports failure and leaves number unchanged.
                            if(availableNumbers != null && availableNumbers.size() > 0){
                                number = availableNumbers.get(0);
                                if(requestNumberByCountryListener != null){
                                    requestNumberByCountryListener.onNumberAcquiredSuccessfully(number);
                                }
                            } else{
                                if(requestNumberByCountryListener != null){
                                    requestNumberByCountryListener.onNumberRequestFailure();
                                }
                            }
                        } else{
                            if(requestNumberByCountryListener != null){
                                requestNumberByCountryListener.onNumberRequestFailure();
                            }

                        }
                    }

                    @Override
                    public void onFailure(Call<CountryNumbersResponse> call, Throwable t) {
                        if(requestNumberByCountryListener != null){
                            requestNumberByCountryListener.onNumberRequestFailure();
                        }
                        // The country lookup also logs the failure message. The region lookup does
                        // not.
                        Log.d("zz onFailure", t.getMessage() + " error");
                    }
                });
    }

    /**
     * Handles the response the same way as getAvailableNumbers, but queries by region as well as
     * country code.
     */
    public void getAvailableNumbersForRegion(String token, String countryCode, int regionId){
        postServiceApi.getUrlService().getRegionNumbers(token, countryCode, regionId)
        .enqueue(new Callback<CountryNumbersResponse>() {
            @Override
            public void onResponse(Call<CountryNumbersResponse> call, Response<CountryNumbersResponse> response) {
                if (response.isSuccessful()) {
                    CountryNumbersResponse countryNumbersResponse = response.body();
                    availableNumbers = countryNumbersResponse.getCountriesNumbers() != null
                            && !countryNumbersResponse.getCountriesNumbers().isEmpty()
                            ? countryNumbersResponse.getCountriesNumbers().get(0).getNumbers() : null;
                    if(availableNumbers != null && availableNumbers.size() > 0){
                        number = availableNumbers.get(0);
                        if(requestNumberByCountryListener != null){
                            requestNumberByCountryListener.onNumberAcquiredSuccessfully(number);
                        }
                    } else{
                        if(requestNumberByCountryListener != null){
                            requestNumberByCountryListener.onNumberRequestFailure();
                        }
                    }
                } else{
                    if(requestNumberByCountryListener != null){
                        requestNumberByCountryListener.onNumberRequestFailure();
                    }

                }
            }

            @Override
            public void onFailure(Call<CountryNumbersResponse> call, Throwable t) {
                if(requestNumberByCountryListener != null){
                    requestNumberByCountryListener.onNumberRequestFailure();
                }
            }
        });
    }

    /**
     * The number parameter shadows the field, so the value the caller passes is what gets bought.
     * The user's IP country code is taken from LoginManager and sent with the request.
     */
    public void purchaseTrialNumber(String name, String email, String lang, String countryCode, String number, CountryData.Country selectedCountryForNumber){
        LoginManager loginManager = LoginManager.getmInstance();
        postServiceApi.getUrlService().purchaseNumberForUser(name, email, 0, lang, 21, countryCode, number, loginManager.getUserIPCountryCode())
                .enqueue(new Callback<VoipPurchaseResponse>() {
            @Override
            public void onResponse(Call<VoipPurchaseResponse> call, Response<VoipPurchaseResponse> response) {
                if (response.isSuccessful()) {
                    VoipPurchaseResponse voipResponse = response.body();
                    Log.d("zz purchase", "success response");
                    // Success needs a non-null body and a non-empty VoIP list. Anything else
                    // counts as a configuration failure, even on HTTP 2xx.
                    if (voipResponse != null && voipResponse.getListOfVoip() != null && !voipResponse.getListOfVoip().isEmpty()) {
                        Log.d("zz purchase", "voip ok");
                        // The user id is read before the user is changed and saved, and is later
                        // sent with the trial events.
                        Long userId = loginManager.getMagisUser().getId();
                        // save the updated user to db
                        UserRepository userRepository;
                        com.welsafen.magis.data.repository.local.UserDatabase database = com.welsafen.magis.data.repository.local.UserDatabase.getInstance(context);
                        userRepository = UserRepository.getInstance(database);
                        MagisUser magisUser = loginManager.getMagisUser();
                        // Price and free days come from the selected country, and the subscription
                        // type is set to monthly. The user is saved before the login data is
                        // stored.
                        magisUser.setSelectedLinePrice(selectedCountryForNumber.getSubscriptionPrice());
                        magisUser.setTypeOfSubscription("monthly");
                        magisUser.setFreeDays(selectedCountryForNumber.getFreeDays());
                        userRepository.saveUser(magisUser);
                        loginManager.saveUserLoginData(voipResponse.listOfVoip, 4);
                        Map<String, Object> eventValues = new HashMap<>();
                        eventValues.put("user_id", userId);
                        // Two events are logged: a total and a per-country one. For example,
                        // countryCode "US" gives "Take Free Trial Number (US)".
                        AppsFlyerLib.getInstance().trackEvent(context, "Take Free Trial Number - Total", eventValues);
                        AppsFlyerLib.getInstance().trackEvent(context, "Take Free Trial Number (" + countryCode +")", eventValues);
                        Bundle params = new Bundle();
                        params.putString("device_id", DeviceUtils.getDeviceId(context));
                        params.putString("config", MagisApplication.getUserMode());
                        logger.logEvent("User Register");

                        logger.logEvent("fb_mobile_complete_registration");
                        Map<String, Object> eventValues2 = new HashMap<String, Object>();
                        eventValues2.put("device_id", DeviceUtils.getDeviceId(context));
                        eventValues2.put("config", MagisApplication.getUserMode());
                        AppsFlyerLib.getInstance().trackEvent(context, "User Register", eventValues2);
                        // The subscription-notification alarm is scheduled from the current time,
                        // before the listener is told of success.
                        new AlarmScheduler().setAlarmForSubsNotifications(context, System.currentTimeMillis());
                        if(purchaseNumberListener != null){
                            purchaseNumberListener.onNumberPurchasedSuccessfully();
                        }
                    } else {
                        Log.d("zz purchase", "voip null");
                        if(purchaseNumberListener != null){
                            purchaseNumberListener.onNumberConfigurationFailure();
                        }
                    }
                } else {
                    // The HTTP message and code are logged before the purchase-failure callback.
                    Log.d("zz purchase", "no server success " + response.message() + " code: " + response.code());
                    if(purchaseNumberListener != null){
                        purchaseNumberListener.onNumberPurchaseFailure();
                    }
                }
            }

            @Override
            public void onFailure(Call<VoipPurchaseResponse> call, Throwable t) {
                Log.d("zz purchase ON_FAILURE", t.getMessage()+" nadia");
            }
        });
    }
}
