/*
 * Drives a country-picking screen that ends in registering the user and getting them a phone
 * number. Once the view exists, the country list is fetched, ordered as related countries, then
 * the user's own country, then the rest, and shown in a three-column grid, with a "more" tile in
 * sixth place when there are over six entries. Picking a tile either records the country or opens
 * a regions dialog, enables start and, for users not yet authenticated, reveals the password
 * field. Subclasses decide what start and skip do; startRegistrationForNumber registers,
 * requestNumberFromSelectedCountry asks for a number, the congrats dialog shows it, and
 * purchaseNumber buys a trial line or hands off to payment.
 */
package com.welsafen.magis.ui.fragments;

import android.app.Activity;
import android.app.Dialog;
import android.app.Fragment;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.Unbinder;

import com.google.firebase.iid.FirebaseInstanceId;
import com.welsafen.magis.managers.LoginManager;
import com.welsafen.magis.datingphone.R;
import com.welsafen.magis.payment.activity.PaymentActivityWithLine;
import com.welsafen.magis.rest.ApiError;
import com.welsafen.magis.rest.model.response.CountryData;
import com.welsafen.magis.rest.service.CountriesService;
import com.welsafen.magis.rest.service.PhoneNumberService;
import com.welsafen.magis.rest.service.RegistrationService;
import com.welsafen.magis.ui.activities.HomeActivity;
import com.welsafen.magis.ui.activities.PreparingHomeActivity;
import com.welsafen.magis.ui.adapters.CountryListAdapter;
import com.welsafen.magis.ui.new_screens.ChooseCountryActivity;
import com.welsafen.magis.ui.new_screens.adapters.CountryAdapter;
import com.welsafen.magis.utils.DeviceUtils;
import com.welsafen.magis.utils.NetworkUtils;

import org.greenrobot.eventbus.EventBus;

import java.util.ArrayList;
import java.util.List;

/**
 * Abstract base whose subclass supplies the adapter type and the start and skip actions; its
 * layout must hold the views bound below, though pb_container and skip_layout may be absent.
 */
public abstract class BaseChooseCountryFragment extends Fragment implements View.OnClickListener, CountryAdapter.CountrySelectionListener {

    /**
     * May be missing from the layout; setupAdapter hides it only when it is present.
     */
    @Nullable
    @BindView(R.id.pb_container)
    FrameLayout pbContainer;
    @BindView(R.id.list_countries)
    RecyclerView recyclerViewCountries;
    /**
     * Optional in the layout and not touched by this class.
     */
    @BindView(R.id.skip_layout)
    @Nullable
    LinearLayout skipLayout;
    @BindView(R.id.password)
    EditText edPassword;
    @BindView(R.id.btn_start)
    Button btnStart;
    @BindView(R.id.skip)
    TextView tvSkip;
    /**
     * Made visible once a country or region is chosen by a user who is not authenticated.
     */
    @BindView(R.id.pass_layout)
    LinearLayout passwordLayout;

    /**
     * With the more tile at index 5, three columns put it in the last cell of the second row (row
     * one holds 0 to 2, row two 3 to 5).
     */
    public static final int GRID_COLUMN_COUNT = 3;

    private RecyclerView.LayoutManager mLayoutManager;
    /**
     * Built anew on each successful country fetch; the more and regions dialogs call into it, so
     * it has to exist before a pick is made there.
     */
    protected CountryAdapter adapter;
    /**
     * email is not assigned in this class; registration sends whatever value it holds at that
     * moment.
     */
    protected String deviceId, token, email;
    protected Unbinder unbinder;
    /**
     * The country or region that the number request and purchase use; tapping a country with
     * regions leaves it unchanged until a region is picked in the dialog.
     */
    protected CountryData.Country selectedCountryForNumber;
    protected LoginManager loginManager;
    private ProgressDialog progressDialog;
    private PhoneNumberService requestNumberByCountryApiService;
    /**
     * Holds the IP-derived code when it is non-empty, else the SIM one; used to pull the user's
     * own country out of the fetched lists.
     */
    public String userCountryCode;
    private CountryData.Country userCountry;
    /**
     * When set, an "invalid email" registration failure is shown here instead of in a toast.
     */
    public TextView emailErrorMsg;
    /**
     * Read from Firebase when the fragment instance is constructed, then sent with the
     * registration request.
     */
    public String devicetoken = FirebaseInstanceId.getInstance().getToken();
    /**
     * Every fetched country in grid order but without the more tile; this is what the
     * more-countries dialog lists.
     */
    private List<CountryData.Country> mergedList = new ArrayList<>();
    /**
     * Same order as mergedList plus the more tile at index 5 when there are more than six
     * countries; this feeds the grid.
     */
    private List<CountryData.Country> finalList = new ArrayList<>();
    /**
     * Set each time a regions dialog gets a non-empty answer; that dialog's search box filters it
     * only once it is non-null.
     */
    private CountryListAdapter registerCountriesDialogAdapter;
    private String passText = "";

    /**
     * Releases the view bindings, so unbinder has to be set before the fragment detaches.
     */
    @Override
    public void onDetach() {
        super.onDetach();
        unbinder.unbind();
    }

    /**
     * Reads the token and country codes and builds the progress dialog and number service that
     * later steps share; LoginManager must already hold a user here.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        loginManager = LoginManager.getmInstance();
        token = loginManager.getMagisUser().getToken();
        // Fetching the user country
        String userSimCountryCode = loginManager.getUserSimCountryCode();
        String userIPCountryCode = loginManager.getUserIPCountryCode();
        Log.d(" CODDDE", "SIM: " + userSimCountryCode + " IP: " + userIPCountryCode);
        // Example: IP "" with SIM "de" gives "de"; IP "fr" wins over any SIM value; both null
        // leaves the code null.
        if (userIPCountryCode != null && !userIPCountryCode.isEmpty()) {
            userCountryCode = userIPCountryCode;
        } else userCountryCode = userSimCountryCode;

        // The toast appears only when the launching intent carries call_ended set to false; a
        // missing extra or true shows nothing.
        if (getActivity().getIntent().hasExtra("call_ended") && !getActivity().getIntent().getBooleanExtra("call_ended", false)) {
            Toast.makeText(getActivity(), getString(R.string.call_disconnect_error_msg), Toast.LENGTH_LONG).show();
        }
        deviceId = DeviceUtils.getDeviceId(getActivity());
        progressDialog = new ProgressDialog(getActivity());
        requestNumberByCountryApiService = new PhoneNumberService();
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The fetch starts only here, after the views are bound, because its callback fills the
        // recycler.
        recyclerViewCountries.setHasFixedSize(true);
        // Use this for 3 Grid View
        mLayoutManager = new GridLayoutManager(getActivity(), GRID_COLUMN_COUNT);
        recyclerViewCountries.setLayoutManager(mLayoutManager);
        tvSkip.setOnClickListener(this);
        btnStart.setOnClickListener(this);
        getCountries();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btn_start:
                buttonStartClicked();
                break;
            case R.id.skip:
                buttonSkipClicked();
                break;
            default:
                break;
        }
    }

    /**
     * Hides the progress dialog and clears both number listeners so a late response does not reach
     * a fragment whose views are gone.
     */
    @Override
    public void onDestroyView() {
        dismissProgressDialog();
        requestNumberByCountryApiService.setRequestNumberListener(null);
        requestNumberByCountryApiService.setPurchaseNumberListener(null);
        super.onDestroyView();
    }

    /**
     * A non-zero region id marks an entry that is itself a region rather than a country.
     */
    private boolean isRegion(CountryData.Country selectedCountry) {
        return selectedCountry.getRegionId() != 0;
    }

    /**
     * The more tile is recognised by its name matching the more string. For a country with
     * regions, or a region tile, the dialog makes the selection; otherwise the tapped country
     * becomes the target at once. Start is enabled in both branches, even before a region is
     * picked.
     */
    @Override
    public void onItemSelected(CountryData.Country selectedCountry, int parentCountryIndex) {
        if (selectedCountry.getCountryName().equals(getResources().getString(R.string.more))) {
            showMoreCountriesPopup(getActivity());
        } else {
            if (selectedCountry.haveRegions() || isRegion(selectedCountry))
                showRegionsDialog(parentCountryIndex, selectedCountry, loginManager.getUserIPCountryCode());
            else
                selectedCountryForNumber = selectedCountry;
            btnStart.setEnabled(true);
            if (!loginManager.getMagisUser().isAuthenticated()) {
                passwordLayout.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Clears both lists so a repeated call does not append to the previous result, then starts the
     * request and attaches the listener.
     */
    private void getCountries() {
        if (finalList != null) finalList.clear();
        mergedList.clear();
        final CountriesService countriesApiService = new CountriesService();
        countriesApiService.getCountries(token, loginManager.getUserIPCountryCode(), ChooseCountryActivity.class.getSimpleName());
        countriesApiService.setGetCountriesListener(new CountriesService.CountriesListener() {
            @Override
            public void onCountriesAcquiredSuccessfully(List<CountryData.Country> relatedCountries, List<CountryData.Country> notRelatedCountries) {
                // Check if fragment still added to prevent NPE
                if (isAdded()) {
                    // Mark each country and take the user country out of the lists
                    if (relatedCountries != null) {
                        // Walks backwards so removing the matched entry does not shift items still
                        // to be visited. If the user's code appears in both lists, the not-related
                        // entry wins because it is assigned last.
                        for (int i = relatedCountries.size() - 1; i >= 0; i--) {
                            CountryData.Country country = relatedCountries.get(i);
                            country.setRelated(true);
                            if (country.getCountryCode().equals(userCountryCode)) {
                                userCountry = country;
                                relatedCountries.remove(country);
                            }
                        }
                    }
                    if (notRelatedCountries != null) {
                        for (int i = notRelatedCountries.size() - 1; i >= 0; i--) {
                            CountryData.Country country = notRelatedCountries.get(i);
                            country.setRelated(false);
                            if (country.getCountryCode().equals(userCountryCode)) {
                                userCountry = country;
                                notRelatedCountries.remove(country);
                            }
                        }
                    }
                    // Example: 3 related, the user's country and 4 not related give 8 entries with
                    // the user's country at index 3.
                    if (relatedCountries != null) {
                        finalList.addAll(relatedCountries);
                        mergedList.addAll(relatedCountries);
                    }
                    if (userCountry != null) {
                        finalList.add(userCountry);
                        mergedList.add(userCountry);
                    }
                    if (notRelatedCountries != null) {
                        finalList.addAll(notRelatedCountries);
                        mergedList.addAll(notRelatedCountries);
                    }

                    // Over six entries, the more tile is inserted at index 5; 8 entries become 9
                    // in finalList, the former index 5 moves to 6, and mergedList keeps the 8 for
                    // the dialog.
                    if (finalList.size() > 6) {
                        // Country is an inner class, so an enclosing CountryData instance is
                        // created just to build the tile.
                        CountryData.Country moreCountry = new CountryData().new Country();
                        moreCountry.setCountryName(getResources().getString(R.string.more));
                        moreCountry.setFlag(getURLForResource(R.drawable.more_icon));
                        moreCountry.setCountryCode(getResources().getString(R.string.more));
                        moreCountry.setRelated(false);
                        finalList.add(5, moreCountry);
                    }
                    setupAdapter(finalList);
                }
            }

            @Override
            public void onGetCountriesFailure() {
                // The failure toast is shown only while the fragment is attached.
                if (isAdded())
                    Toast.makeText(getActivity(), getResources().getString(R.string.country_error_msg), Toast.LENGTH_LONG).show();
            }

        });
    }

    public abstract int getAdapterType();

    public abstract void buttonSkipClicked();

    public abstract void buttonStartClicked();

    /**
     * Returns false with a toast for an empty password or one under six characters; "abcde" fails
     * and "abcdef" passes.
     */
    protected boolean validatePassword() {
        if (edPassword.getText().toString().isEmpty()) {
            Toast.makeText(getActivity(), getResources().getString(R.string.enter_pass), Toast.LENGTH_LONG).show();
            return false;
        } else if (edPassword.getText().toString().length() < 6) {
            Toast.makeText(getActivity(), getResources().getString(R.string.pass_characters), Toast.LENGTH_LONG).show();
            return false;
        }
        return true;
    }

    /**
     * Hides the spinner container, when the layout has one, once the grid has data.
     */
    private void setupAdapter(List<CountryData.Country> countries) {
        adapter = new CountryAdapter(getActivity(), countries, this, getAdapterType());
        if (pbContainer != null)
            pbContainer.setVisibility(View.GONE);
        recyclerViewCountries.setAdapter(adapter);
    }

    /**
     * isFromEnrolment decides whether a registration that ends with no country opens home
     * preparation; proceed decides whether one with a country goes on to request a number.
     */
    protected void startRegistrationForNumber(boolean isFromEnrolment, boolean proceed) {
        // Disabled so the request is not sent twice. The registration failure callback, being
        // offline and a failed number request enable it again.
        btnStart.setEnabled(false);
        passText = edPassword.getText().toString();
        // An absent invitation id is sent as an empty string here, whereas purchaseNumber reads it
        // with a null default.
        String invitationID = getActivity().getSharedPreferences("mySharedPreferences", Context.MODE_PRIVATE).getString("Invitation_Id", "");
        if (NetworkUtils.isOnline(getActivity())) {
            RegistrationService request = new RegistrationService();
            // Sends the platform as ANDROID along with the calling activity's simple class name
            // and the Firebase token.
            request.sendRegister(token, "ANDROID", deviceId, email, passText, devicetoken, getActivity().getClass().getSimpleName(), invitationID);
            request.setRegistrationListener(new RegistrationService.RegistrationListener() {
                @Override
                public void onRegistrationSuccess() {
                    // A screen the user has left takes no further step.
                    if (!isAdded()) return;
                    // With a country chosen but proceed false, the callback ends here and no
                    // number is requested.
                    if (selectedCountryForNumber != null) {
                        if (proceed) requestNumberFromSelectedCountry();
                    } else {
                        // Without a country the activity is finished, after home preparation is
                        // launched if coming from enrolment.
                        if (isFromEnrolment) {
                            Intent intent = new Intent(getActivity(), PreparingHomeActivity.class);
                            intent.setAction("home_setup");
                            startActivity(intent);
                        }
                        getActivity().finish();
                    }
                }

                @Override
                public void onRegistrationFailure(ApiError apiError) {
                    if (isAdded()) {
                        btnStart.setEnabled(true);
                        // A null error only re-enables start, with no message shown.
                        if (apiError != null) {
                            String message = apiError.getMessage();
                            //Checking if there is text view to show the email error message
                            if (emailErrorMsg != null) {
                                // Only the text "invalid email", ignoring case, goes to the inline
                                // field; any other message is toasted, and a null message shows as
                                // "null" because of the string concatenation.
                                if (message != null && message.equalsIgnoreCase("invalid email")) {
                                    emailErrorMsg.setVisibility(View.VISIBLE);
                                    emailErrorMsg.setText(getResources().getString(R.string.email_inv));
                                } else {
                                    Toast.makeText(getActivity(), "" + message, Toast.LENGTH_SHORT).show();
                                }
                            } else if (getActivity() != null) {
                                Toast.makeText(getActivity(), "" + message, Toast.LENGTH_SHORT).show();
                            }
                        }
                    }
                }
            });
        } else {
            Toast.makeText(getActivity(), getResources().getString(R.string.no_internet), Toast.LENGTH_LONG).show();
            btnStart.setEnabled(true);
        }

    }

    /**
     * selectedCountryForNumber must not be null, as its name is read at once. The shared progress
     * dialog stays up until the service answers; success moves to the congrats dialog with the
     * given number, failure re-enables start for a retry.
     */
    protected void requestNumberFromSelectedCountry() {
        Log.d("zz ", "selected number" + selectedCountryForNumber.getCountryName());
        showProgressDialog(getResources().getString(R.string.checking_numbers), getActivity());
        requestNumberByCountryApiService.requestNumber(selectedCountryForNumber, token);
        requestNumberByCountryApiService.setRequestNumberListener(new PhoneNumberService.RequestNumberListener() {
            @Override
            public void onNumberAcquiredSuccessfully(String addedNumber) {
                dismissProgressDialog();
                showCongratsPopup(selectedCountryForNumber, token, getActivity().getClass().getSimpleName(), addedNumber);
            }

            @Override
            public void onNumberRequestFailure() {
                dismissProgressDialog();
                btnStart.setEnabled(true);
                Toast.makeText(getActivity(), getResources().getString(R.string.no_number_retry), Toast.LENGTH_LONG).show();
            }
        });
    }

    protected void dismissProgressDialog() {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

    /**
     * Reuses the one dialog built in onCreate; it is configured every time but shown only while
     * the activity is not finishing.
     */
    protected void showProgressDialog(String msg, Activity activity) {
        progressDialog.setMessage(msg);
        progressDialog.setIndeterminate(true);
        progressDialog.setCancelable(false);
        if (!activity.isFinishing()) {
            progressDialog.show();
        }
    }

    /**
     * Both the got-it button and cancelling lead to purchaseNumber with the same arguments;
     * dismiss() does not fire the cancel listener, so got-it triggers the purchase once. With 7
     * free days the line joins the your string, 7 and the period string with spaces, and it is
     * hidden when freeDays is zero or less.
     */
    public void showCongratsPopup(CountryData.Country country, String token, String comingFromActivity, String addedNumber) {
        final Dialog dialog = new Dialog(getActivity());
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_congrats_popup);
        TextView tvPeriod1 = (TextView) dialog.findViewById(R.id.free_trial_days);
        TextView givenNumberView = (TextView) dialog.findViewById(R.id.given_number);
        String number = addedNumber;
        givenNumberView.setText(number);
        int freeDays = country.getFreeDays();
        String period = getResources().getString(R.string.your) + " " + freeDays + " " + getResources().getString(R.string.period);
        tvPeriod1.setText(period);
        if (freeDays > 0) {
            tvPeriod1.setVisibility(View.VISIBLE);
        } else {
            tvPeriod1.setVisibility(View.GONE);
        }
        final TextView gotItButton = (TextView) dialog.findViewById(R.id.got_it);
        gotItButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                purchaseNumber(token, country, comingFromActivity, number);
            }
        });
        dialog.setCancelable(true);
        dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                purchaseNumber(token, country, comingFromActivity, number);
            }
        });
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.show();
    }

    /**
     * Related countries get a trial number bought in place; any other country sends the user to
     * payment with the number, the country being posted as a sticky EventBus event before the
     * activity starts so later subscribers still receive it.
     */
    private void purchaseNumber(String token, CountryData.Country selectedCountryForNumber, String comingFromActivity, String number) {
        if (selectedCountryForNumber.isRelated()) {
            showProgressDialog(getResources().getString(R.string.purchasing_message), getActivity());
            SharedPreferences sharedPreferences = getActivity().getSharedPreferences("mySharedPreferences", Context.MODE_PRIVATE);
            String invitationId = sharedPreferences.getString("Invitation_Id", null);
            requestNumberByCountryApiService.purchaseTrialNumber(token, number, selectedCountryForNumber.getPrefix(), selectedCountryForNumber.getCountryCode(), invitationId, selectedCountryForNumber);
            requestNumberByCountryApiService.setPurchaseNumberListener(new PhoneNumberService.PurchaseNumberListener() {
                @Override
                public void onNumberPurchasedSuccessfully() {
                    proceedToHome();
                }

                @Override
                public void onNumberPurchaseFailure() {
                    // On purchase failure the user still goes to home preparation, without a line,
                    // and this activity is not finished.
                    dismissProgressDialog();
                    //Enter user without line
                    Toast.makeText(getActivity(), getResources().getString(R.string.user_without_line), Toast.LENGTH_LONG).show();
                    Intent intent = new Intent(getActivity(), PreparingHomeActivity.class);
                    intent.setAction("home_setup");
                    startActivity(intent);
                }

                @Override
                public void onNumberConfigurationFailure() {
                    // A configuration failure only warns, then goes on exactly as a success does.
                    Toast.makeText(getActivity(), getResources().getString(R.string.voip_conf_null), Toast.LENGTH_SHORT).show();
                    proceedToHome();
                }
            });

        } else {
            Intent intent = new Intent(getActivity(), PaymentActivityWithLine.class);
            intent.putExtra("number", number);
            // True only when the caller passed the choose-country activity's simple name, compared
            // ignoring case.
            intent.putExtra("fromEnrollment", comingFromActivity.equalsIgnoreCase(ChooseCountryActivity.class.getSimpleName()));
            EventBus.getDefault().postSticky(selectedCountryForNumber);
            startActivity(intent);
        }
    }

    /**
     * Opens home preparation until the user's home is marked prepared, otherwise the home screen;
     * the current activity is finished in both cases.
     */
    private void proceedToHome() {
        Intent intent;
        if (!LoginManager.getmInstance().getMagisUser().isHomePrepeared()) {
            intent = new Intent(getActivity(), PreparingHomeActivity.class);
            intent.setAction("home_setup");
        } else
            intent = new Intent(getActivity(), HomeActivity.class);
        startActivity(intent);
        getActivity().finish();
    }

    /**
     * Loads the regions of the given country into a searchable list dialog with a spinner until
     * the answer arrives. A tapped region becomes the target and is passed to the grid adapter
     * under parentCountryIndex, which is Integer.MIN_VALUE when opened from the more dialog.
     */
    public void showRegionsDialog(final int parentCountryIndex, final CountryData.Country country, String ipCountryCode) {
        final Dialog dialog = new Dialog(getActivity());
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_countries);

        final ListView listView = dialog.findViewById(R.id.lv);
        EditText searchDialog = dialog.findViewById(R.id.search_countries);
        final FrameLayout pbDialogContainer = dialog.findViewById(R.id.pb_container);
        final TextView tvEmtpyRegionList = dialog.findViewById(R.id.tv_empty_region_list);
        pbDialogContainer.setVisibility(View.VISIBLE);
        final List<CountryData.Country> regionsList = new ArrayList<>();
        CountriesService countriesService = new CountriesService();
        countriesService.getCountryRegions(token, country.getCountryCode(), userCountryCode, ipCountryCode);
        countriesService.setGetCountriesListener(new CountriesService.CountriesListener() {
            @Override
            public void onCountriesAcquiredSuccessfully(List<CountryData.Country> relatedRegions, List<CountryData.Country> notRelatedRegions) {
                // Related regions come first, each flagged related so purchaseNumber later takes
                // the trial path for them.
                if (relatedRegions != null) {
                    for (CountryData.Country regionCountry : relatedRegions) {
                        regionCountry.setRelated(true);
                    }
                    regionsList.addAll(relatedRegions);
                }
                if (notRelatedRegions != null) {
                    for (CountryData.Country regionCountry : notRelatedRegions) {
                        regionCountry.setRelated(false);
                    }
                    regionsList.addAll(notRelatedRegions);
                }
                // If the dialog was closed before the answer, the regions are dropped; an empty
                // answer shows the empty-list message in place of an adapter.
                if (dialog.isShowing()) {
                    if (regionsList.isEmpty()) {
                        tvEmtpyRegionList.setVisibility(View.VISIBLE);
                        pbDialogContainer.setVisibility(View.GONE);
                    } else {
                        registerCountriesDialogAdapter = new CountryListAdapter(getActivity(), regionsList);
                        pbDialogContainer.setVisibility(View.GONE);
                        listView.setAdapter(registerCountriesDialogAdapter);
                    }
                }
            }

            @Override
            public void onGetCountriesFailure() {
                if (getActivity() != null)
                    Toast.makeText(getActivity(), "ON_FAILURE Server Bad Response", Toast.LENGTH_SHORT).show();
            }
        });
        dialog.setCancelable(true);
        dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                dialog.dismiss();
            }
        });
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        searchDialog.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Until a non-empty answer arrives for the first dialog the adapter is null and
                // typing filters nothing.
                if (registerCountriesDialogAdapter != null) {
                    registerCountriesDialogAdapter.getFilter().filter(s);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The region replaces any earlier selection, and the grid adapter is told which
                // tile it belongs to.
                CountryData.Country c = registerCountriesDialogAdapter.getItem(position);
                selectedCountryForNumber = c;
                adapter.onRegionSelected(parentCountryIndex, selectedCountryForNumber);
                if (selectedCountryForNumber != null && !loginManager.getMagisUser().isAuthenticated()) {
                    passwordLayout.setVisibility(View.VISIBLE);
                }
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    /**
     * Builds an android.resource URI from the package name and numeric id, so a bundled drawable
     * can go where a flag string is expected.
     */
    public String getURLForResource(int resourceId) {
        return Uri.parse("android.resource://" + getActivity().getPackageName() + "/" + resourceId).toString();
    }

    /**
     * Lists mergedList, which holds every fetched country but not the more tile, with the search
     * box filtering it as the user types.
     */
    public void showMoreCountriesPopup(Activity activity) {
        final Dialog dialog = new Dialog(activity);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        dialog.setContentView(R.layout.dialog_countries);

        final ListView listView = dialog.findViewById(R.id.lv);
        EditText searchDialog = dialog.findViewById(R.id.search_countries);
        final CountryListAdapter registerCountriesAdapter = new CountryListAdapter(activity, mergedList);
        listView.setAdapter(registerCountriesAdapter);
        dialog.setCancelable(true);
        dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                dialog.dismiss();
            }
        });

        searchDialog.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (registerCountriesAdapter != null) {
                    registerCountriesAdapter.getFilter().filter(s);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                CountryData.Country c = registerCountriesAdapter.getItem(position);
                // Countries with regions hand off to the regions dialog with Integer.MIN_VALUE as
                // parent index; others become the target and the grid adapter is asked to swap in
                // or activate that tile.
                if (c.haveRegions()) {
                    showRegionsDialog(Integer.MIN_VALUE, c, loginManager.getUserIPCountryCode());
                } else {
                    selectedCountryForNumber = c;
                    adapter.swapOrActivateCountry(selectedCountryForNumber);
                    if (selectedCountryForNumber != null && !loginManager.getMagisUser().isAuthenticated()) {
                        passwordLayout.setVisibility(View.VISIBLE);
                    }
                }
                // This list dialog closes in both branches, leaving any regions dialog it opened
                // showing on its own.
                dialog.dismiss();
            }
        });
        dialog.show();
    }
}
