/*
 * Loads the terms-and-conditions content from FrontEngine's termsUrl on a background task and
 * shows it as HTML with tappable links. FetchTermsTask hides the text and buttons while loading.
 * fetchTerms either parses the fresh body into terms and caches it in termsFile, or on a
 * connection error reads the cached copy back. handleResult then shows the text or a toast.
 * Accepting records IS_ACCEPT_TERMS and moves on to MenuActivity; declining only shows a dialog.
 */
package com.app.readyvax;

import android.app.Activity;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.app.readyvax.base.BaseActionBarFragmentActivity;
import com.app.readyvax.model.ContentItem;
import com.app.readyvax.util.FileStore;
import com.google.gson.Gson;

import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

public class TermsActivity extends BaseActionBarFragmentActivity implements
		View.OnClickListener {

	TextView titleView;
	TextView termsText;
	TextView acceptButton, declineButton;

	private ProgressBar progressBar;
	private Activity activity;

	/**
	 * Shared between the background fetch and handleResult; it stays null when neither the network
	 * body nor the cache could be read.
	 */
	private ContentItem terms;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_terms);
		activity = TermsActivity.this;

		initViews();
	}

	public void initViews() {
		titleView = (TextView) findViewById(R.id.name);

		termsText = (TextView) findViewById(R.id.terms_txt1);
		acceptButton = (TextView) findViewById(R.id.terms_accept);
		declineButton = (TextView) findViewById(R.id.terms_decline);

		progressBar = (ProgressBar) findViewById(R.id.progressBar);
		// Tints the spinner with the primary color; SRC_ATOP keeps the drawable's shape and
		// replaces its color.
		progressBar
				.getIndeterminateDrawable()
				.setColorFilter(
						getResources().getColor(R.color.color_primary),
						android.graphics.PorterDuff.Mode.SRC_ATOP);

		termsText.setTypeface(regularTypeface);
		// LinkMovementMethod makes the links inside the HTML content tappable.
		termsText.setMovementMethod(LinkMovementMethod.getInstance());

		acceptButton.setTypeface(regularTypeface);
		declineButton.setTypeface(regularTypeface);

		acceptButton.setOnClickListener(this);
		declineButton.setOnClickListener(this);

		// Fetching starts as soon as the views are bound; onPreExecute shows the spinner and hides
		// the content until handleResult decides what to show.
		FetchTermsTask task = new FetchTermsTask();
		task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,
				new String[] { FrontEngine.getInstance().termsUrl });
	}

	public void hideContent() {
		termsText.setVisibility(View.GONE);
		acceptButton.setVisibility(View.GONE);
		declineButton.setVisibility(View.GONE);
	}

	public void showContent() {
		termsText.setVisibility(View.VISIBLE);
		acceptButton.setVisibility(View.VISIBLE);
		declineButton.setVisibility(View.VISIBLE);
	}

	private class FetchTermsTask extends AsyncTask {

		String status = "", body = "";

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			progressBar.setVisibility(View.VISIBLE);
			hideContent();
		}

		@Override
		protected String doInBackground(Object... params) {
			return fetchTerms((String[]) params);
		}

		protected void onPostExecute(Object res) {
			handleResult((String) res);
		}

		protected String fetchTerms(String... params) {
			// The Authorization header carries FrontEngine.authToken.
			String httpHeaders[] = { "Content-Type", "application/json",
					"Authorization", FrontEngine.authToken };
			body = FrontEngine.getInstance().getRequest(params[0], httpHeaders,
					activity);

			// getRequest reports a lost connection by returning the literal body "errorConnection"
			// rather than throwing.
			if (body.equals("errorConnection")) {
				// Offline: fall back to the cached copy
				try {
					String jsonStr = (String) FileStore
							.readObject(FrontEngine.getInstance().termsFile);
					// The cache holds the Gson JSON string of a ContentItem, written by
					// writeObject below; a read failure leaves terms as it was.
					terms = (new Gson()).fromJson(jsonStr, ContentItem.class);
				} catch (IOException e) {
					e.printStackTrace();
				} catch (ClassNotFoundException e) {
					e.printStackTrace();
				}
			} else {
				try {
					JSONObject jObj = new JSONObject(body);
					terms = (new Gson()).fromJson(jObj.toString(),
							ContentItem.class);
				} catch (JSONException e) {
					e.printStackTrace();
				}

				// A body that did not parse keeps the last good copy for offline use.
				if (terms != null) {
					if (FrontEngine.getInstance().termsFile.exists())
						FrontEngine.getInstance().termsFile.delete();

					try {
						FileStore.writeObject(new Gson().toJson(terms),
								FrontEngine.getInstance().termsFile);
					} catch (IOException | ClassNotFoundException e1) {
						e1.printStackTrace();
					}
				}
			}
			// status is always "success"; whether anything can be shown is decided in handleResult
			// from terms alone.
			status = "success";
			return status;
		}

		protected void handleResult(String result) {
			super.onPostExecute(result);

			if (result.equals("success")) {

				// Null terms means neither the fetch nor the cache produced content, reported with
				// a connection toast; content that is present but empty gets a separate
				// not-available toast.
				if (terms != null) {

					if (!TextUtils.isEmpty(terms.getContent())) {
						showContent();
						Spanned content = TermsActivity
								.fromHtml(terms.getContent());
						termsText.setText(content);
						if (terms.getTitle() != null)
							titleView.setText("" + terms.getTitle());
					} else {
						hideContent();
						Toast.makeText(activity,
								"Terms and Condition is not available.",
								Toast.LENGTH_SHORT).show();
					}
				} else {
					hideContent();
					Toast.makeText(activity, "Internet is not responding.",
							Toast.LENGTH_SHORT).show();
				}
			}

			// The spinner is hidden on every outcome.
			progressBar.setVisibility(View.GONE);
		}
	}

	/**
	 * On Android N and later the flagged overload is called with FROM_HTML_MODE_LEGACY, which
	 * matches the single-argument form used on older versions.
	 */
	public static Spanned fromHtml(String html) {
		Spanned result;
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
			result = Html.fromHtml(html, Html.FROM_HTML_MODE_LEGACY);
		} else {
			result = Html.fromHtml(html);
		}
		return result;
	}

	@Override
	public void onClick(View view) {

		int id = view.getId();

		switch (id) {
		case R.id.terms_accept:
			// commit writes the flag before leaving; CLEAR_TOP removes activities above an
			// existing MenuActivity, and finish drops this screen from the stack.
			preferencesEditor.putBoolean("IS_ACCEPT_TERMS", true).commit();
			startActivityWithTransition(TermsActivity.this, MenuActivity.class,
					R.anim.slide_in_right, R.anim.slide_out_left,
					Intent.FLAG_ACTIVITY_CLEAR_TOP, null);
			finish();
			break;

		case R.id.terms_decline:
			// Declining shows a dialog and keeps the user on this screen with IS_ACCEPT_TERMS
			// unchanged.
			FrontEngine.getInstance().showDialog(TermsActivity.this, "Sorry",
					getString(R.string.decline_sorry_msg));
			break;
		}
	}
}
