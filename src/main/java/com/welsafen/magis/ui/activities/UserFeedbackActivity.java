/*
 * Lets a logged-in user type a feedback message and post it to the server, then reports the
 * outcome in toasts. onCreate binds the views, reads the REST client and the user's token, and
 * wires the send button. The button checks connectivity, and sendFeedback then validates the text
 * before enqueuing the request. Retrofit's callback either shows a thanks message and closes the
 * screen, or shows the parsed server error.
 */
package com.welsafen.magis.ui.activities;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.ActionBar;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.welsafen.magis.MagisApplication;
import com.welsafen.magis.managers.LoginManager;
import com.welsafen.magis.datingphone.R;
import com.welsafen.magis.rest.ApiError;
import com.welsafen.magis.rest.ApiErrorParser;
import com.welsafen.magis.rest.RestClient;
import com.welsafen.magis.rest.model.response.SmsResponse;
import com.welsafen.magis.utils.NetworkUtils;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class UserFeedbackActivity extends BaseActivity {


    @BindView(R.id.et_user_message)
    EditText etMessage;

    @BindView(R.id.btn_send_feedback)
    Button btnSend;


    private RestClient postServiceApi;

    @BindView(R.id.server_response)
    TextView serverResponseView;
    /**
     * Session token read once in onCreate and sent with every feedback request.
     */
    private String token;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_feedback);
        ButterKnife.bind(this);
        final ActionBar ab = getSupportActionBar();
        ab.setHomeButtonEnabled(true);
        ab.setDisplayHomeAsUpEnabled(true);
        setActionBarTitle(getResources().getString(R.string.feedback_label));
        postServiceApi = MagisApplication.getRestClient();
        // The token is fixed for the activity's lifetime, so a token that changes later is not
        // picked up here.
        token = LoginManager.getmInstance().getMagisUser().getToken();

        btnSend.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Offline taps only show a toast and never build a request.
                if (NetworkUtils.isOnline(UserFeedbackActivity.this)) {
                    sendFeedback();
                } else {
                    Toast.makeText(UserFeedbackActivity.this, getResources().getString(R.string.no_internet), Toast.LENGTH_LONG).show();
                }
            }
        });
        ButterKnife.bind(this);
    }


    /**
     * Reads the message text, so the views must already be bound.
     */
    public void sendFeedback() {
        // Rejects empty or whitespace-only text, e.g. "   " has length 3 but trims to "", so the
        // enter_feedback toast is shown.
        if (etMessage.getText().length()!=0&&!etMessage.getText().toString().trim().matches("")) {

            // Text made only of digits, such as "12345", is refused; "hi 123" passes because it
            // contains other characters.
            if (etMessage.getText().toString().matches("\\d+")) {
                Toast.makeText(UserFeedbackActivity.this, getResources().getString(R.string.valid_feedback), Toast.LENGTH_LONG).show();
            }
            else {
                    // Enqueued asynchronously; the callback runs later, after onClick has
                    // returned.
                    postServiceApi.getUrlService().sendFeedback(token, etMessage.getText().toString()).enqueue(new Callback<SmsResponse>() {
                        @Override
                        public void onResponse(Call<SmsResponse> call, Response<SmsResponse> response) {
                            if (response.isSuccessful()) {
                                showResponse(getResources().getString(R.string.thanks_feedback));
                                // The screen closes only after a successful response, so on any
                                // error the user keeps the typed text.
                                finish();
                            } else {
                                // A non-2xx response is turned into an ApiError, and its message
                                // is shown as is.
                                ApiError apiError = ApiErrorParser.parseError(response);
                                showResponse(apiError.getMessage());
                            }
                        }

                        @Override
                        public void onFailure(Call<SmsResponse> call, Throwable t) {
                            // A network or conversion failure shows a generic message and leaves
                            // the screen open.
                            showResponse(getResources().getString(R.string.smtg_wrong));

                        }
                    });
                }
            }
            else {
                Toast.makeText(UserFeedbackActivity.this, getResources().getString(R.string.enter_feedback), Toast.LENGTH_LONG).show();
            }

    }

    /**
     * Uses the application context, so the toast can still be shown after finish().
     */
    public void showResponse(String response){
        Toast.makeText(getApplicationContext(),response,Toast.LENGTH_SHORT).show();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // The action bar's up arrow, enabled in onCreate, closes the screen like back.
            case android.R.id.home:
                this.finish();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }

    }
}
