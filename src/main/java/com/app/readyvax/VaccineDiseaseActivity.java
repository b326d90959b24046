/*
 * Shows the current user role's vaccine or disease records in a searchable list, with a two-button
 * toggle between the lists and a bottom menu that overlays the screen. onCreate builds the views
 * and starts a RecordLoader for vaccines, and each toggle tap to the other list starts a new
 * loader. The loader reads a stored JSON string from a file in the background, keeps only entries
 * for the role, and then, on the UI thread, installs the list adapters and item listeners. Text
 * typed in the search box filters the displayed adapter, and onResult swaps the list for a
 * no-results message. While the menu is open, typing and the toggle are disabled, and closeMenu
 * restores both.
 */
package com.app.readyvax;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.text.method.KeyListener;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.app.readyvax.adapter.FilterableVaccineAdapter;
import com.app.readyvax.base.BaseActionBarFragmentActivity;
import com.app.readyvax.bottommenu.BottomLeftMenu;
import com.app.readyvax.model.QuestionList;
import com.app.readyvax.util.FileStore;
import com.google.gson.Gson;

import java.io.File;
import java.io.IOException;
import java.io.NotSerializableException;

public class VaccineDiseaseActivity extends BaseActionBarFragmentActivity implements View.OnClickListener, BooleanCallback {

    private LinearLayout mainLayout, backLayout, menuLayout;
    private TextView titleView, nameView, noRecordsView, vaccinesText, diseasesText;
    ListView listView;
    private EditText searchBox;
    private ImageView vaccineCheck, diseasesCheck;
    private LinearLayout vaccineLayout, diseasesLayout;

    private BottomLeftMenu bottomMenu;
    private Activity activity;

    /**
     * Both adapters are built from the same loaded question list. displayedAdapter is shown and
     * filtered. fullAdapter is used only to look up a tapped item's position in the loaded list.
     */
    FilterableVaccineAdapter displayedAdapter = null;
    FilterableVaccineAdapter fullAdapter = null;
    QuestionList records = null;
    /**
     * These flags record which list was last requested, so tapping the toggle that is already
     * active skips the reload.
     */
    boolean vaccineMode = false;
    boolean diseaseMode = false;

    private InputMethodManager inputMethodManager;

    /**
     * Null or blank input returns "". Otherwise each whitespace-separated word gets an upper-case
     * first letter and a lower-case remainder, followed by a space. For example, "health CARE"
     * becomes "Health Care " with a trailing space.
     */
    private String capitalizeWords(String str) {
        String retStr = "";
        if (str != null && str.trim().length() > 0) {
            String[] words = str.split("\\s+");
            int count = words.length;
            StringBuffer buffer = new StringBuffer();
            for (int i = 0; i < count; i++) {
                String w = words[i];
                buffer.append(Character.toUpperCase(w.charAt(0)));
                buffer.append(w.substring(1).toLowerCase());
                buffer.append(" ");
            }
            retStr = buffer.toString();
        }
        return retStr;
    }

    // Loads the stored vaccine or disease records and keeps only those for the current role
    private class RecordLoader extends AsyncTask<Object, Object, String> {

        /**
         * Every path through doInBackground sets this to "success" or "error".
         */
        String result = "";
        String type;
        /**
         * The task keeps its own list here and passes it to showRecords and setItemListeners; the
         * activity's records field is not assigned.
         */
        QuestionList records;

        @Override
        protected void onPreExecute() {

            super.onPreExecute();
        }

        @Override
        protected String doInBackground(Object[] params) {
            File dataFile;

            // Only "vaccine" selects the vaccines file; any other value, such as the "diseases"
            // passed from onClick, selects the diseases file.
            type = ((String[]) params)[0];

            if (((String[]) params)[0].equals("vaccine")) {
                dataFile = FrontEngine.vaccinesFile;

            } else {
                dataFile = FrontEngine.diseasesFile;
            }

            if (dataFile.exists()) {

                try {

                    // The file holds a serialized String containing JSON. If any of the caught
                    // exceptions occurs, records stays null and the result becomes "error".
                    String recordsArray = (String) FileStore.readObject(dataFile);

                    Gson gson = new Gson();

                    records = gson.fromJson(recordsArray, QuestionList.class);

                } catch (NotSerializableException e) {
                    e.printStackTrace();

                } catch (ClassNotFoundException e) {
                    e.printStackTrace();

                } catch (IOException e) {
                    e.printStackTrace();
                }
                if (records != null && records.getQuestions() != null && records.getQuestions().size() > 0) {
                    for (int i = 0; i < records.getQuestions().size(); i++) {
                        // An entry is kept when its role equals FrontEngine.userType or "all".
                        // After a removal, i is stepped back so the element that shifted into slot
                        // i is still checked. For roles [a, all] with userType b: i=0 removes a, i
                        // returns to 0, and "all" is kept.
                        if (!records.getQuestions().get(i).getRole().equals(FrontEngine.userType) && !records.getQuestions().get(i).getRole().equals("all")) {

                            records.getQuestions().remove(records.getQuestions().get(i));
                            i--;
                        }
                    }
                    // A file whose entries are all filtered out is reported the same way as a
                    // missing file.
                    if (records.getQuestions().size() > 0) {
                        result = "success";

                    } else {
                        result = "error";
                    }
                } else {
                    result = "error";

                }
            } else {
                result = "error";
            }

            return result;
        }

        @Override
        protected void onPostExecute(String result) {

            super.onPostExecute(result);

            // This runs on the UI thread, so the views can be changed here directly.
            if (!result.equals("")) {
                if (result.equals("success")) {

                    noRecordsView.setVisibility(View.GONE);
                    listView.setVisibility(View.VISIBLE);

                    // The adapters are installed before the listeners, because the click handler
                    // reads displayedAdapter and fullAdapter.
                    showRecords(records);

                    setItemListeners(type, records);

                } else {
                    listView.setVisibility(View.GONE);
                    noRecordsView.setText("No record found.");
                    noRecordsView.setVisibility(View.VISIBLE);
                }

            }
        }
    }

    public void showRecords(QuestionList questionList) {
        // Each call replaces both adapters, so a later load for the other list fully supersedes
        // the earlier one.
        fullAdapter = new FilterableVaccineAdapter(VaccineDiseaseActivity.this, questionList.getQuestions());
        displayedAdapter = new FilterableVaccineAdapter(VaccineDiseaseActivity.this, questionList.getQuestions());
        displayedAdapter.notifyDataSetChanged();

        listView.setAdapter(displayedAdapter);

    }

    public void setItemListeners(final String type, final QuestionList questions) {
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {

                String vaccineName = "";

                // Position i refers to the filtered displayedAdapter, not to the full list.
                vaccineName = displayedAdapter.getVaccine(i).getName().trim();

                if (!bottomMenu.isOpen()) {

                    // This maps the filtered item back to its index in the loaded list. It relies
                    // on fullAdapter holding that list in its original order. For example,
                    // filtered position 0 that is the third loaded record gives index 2.
                    int index = fullAdapter.indexOf(displayedAdapter.getVaccine(i));


                    // The selected record is handed over through the FrontEngine singleton rather
                    // than through the intent; the intent carries only the name and the type.
                    FrontEngine.getInstance().setSelectedDetail(questions.getQuestions().get(index));

                    Intent intent;

                    if (type.equals("vaccine")) {
                        intent = new Intent(VaccineDiseaseActivity.this, VaccineActivityModified.class);
                    } else {
                        intent = new Intent(VaccineDiseaseActivity.this, DiseaseActivity.class);
                    }

                    // If the target activity is already in the back stack, CLEAR_TOP removes the
                    // activities above it instead of stacking a duplicate.
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    intent.putExtra("vdName", vaccineName);
                    intent.putExtra("Activity_Type", type);
                    intent.putExtra("Root", "Menu");
                    startActivity(intent);
                    overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);

                } else {

                    // A tap while the menu is open only closes the menu and does not open a
                    // record.
                    closeMenu();
                }
            }
        });

        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {

                //Hiding keyboard
                hideKeyboard();

                closeMenu();
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

            }
        });

    }

    @Override
    public void onResult(boolean noResults) {

        if (noResults) {
            noRecordsView.setText(getResources().getString(R.string.no_search));
            noRecordsView.setVisibility(View.VISIBLE);
            listView.setVisibility(View.GONE);

        } else {
            noRecordsView.setVisibility(View.GONE);
            listView.setVisibility(View.VISIBLE);
        }
    }

    public void initViews() {

        activity = this;
        initMenu();
        mainLayout = (LinearLayout) findViewById(R.id.mainLayout);
        mainLayout.setOnClickListener(this);
        bottomMenu = (BottomLeftMenu) findViewById(R.id.bottom_left_menu);
        bottomMenu.close();
        bottomMenu.setActivity(activity);
        nameView = (TextView) findViewById(R.id.name);
        nameView.setTypeface(regularTypeface);
        // The starting intent must carry "selectRole", since replace is called on it directly.
        // Line breaks in the role become spaces before capitalizing.
        nameView.setText(capitalizeWords(getIntent().getStringExtra("selectRole").replace("\n", " ")));

        vaccineLayout = (LinearLayout) findViewById(R.id.vaccineLay);
        vaccineLayout.setOnClickListener(this);

        diseasesLayout = (LinearLayout) findViewById(R.id.diseasesLay);
        diseasesLayout.setOnClickListener(this);

        vaccineCheck = (ImageView) findViewById(R.id.vaccineCheck);
        // The initial state shows vaccines as selected, matching vaccineMode below and the vaccine
        // loader that onCreate starts.
        vaccineCheck.setVisibility(View.VISIBLE);
        diseasesCheck = (ImageView) findViewById(R.id.diseasesCheck);
        diseasesCheck.setVisibility(View.GONE);

        vaccinesText = (TextView) findViewById(R.id.vaccinesText);
        vaccinesText.setTypeface(regularTypeface);
        diseasesText = (TextView) findViewById(R.id.diseaesText);
        diseasesText.setTypeface(regularTypeface);
        noRecordsView = (TextView) findViewById(R.id.no_more_records);
        noRecordsView.setTypeface(regularTypeface);
        listView = (ListView) findViewById(R.id.listview);

        searchBox = (EditText) findViewById(R.id.search);
        searchBox.setTypeface(regularTypeface);

        setSearchListeners();

        // This must be set before the first hideKeyboard call, which uses it without a null check.
        inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        vaccineMode = true;
        diseaseMode = false;

    }

    public void setSearchListeners() {

        searchBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                searchBox.setCursorVisible(true);
            }
        });
        searchBox.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                searchBox.setCursorVisible(true);
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                // The last argument is the number of characters inserted. A change that inserts
                // nothing, such as a deletion, hides the cursor.
                if (i2 == 0) {
                    searchBox.setCursorVisible(false);
                }

            }

            @Override
            public void afterTextChanged(Editable editable) {

                // Before the first successful load there is no adapter, so text changes are
                // ignored.
                if (displayedAdapter != null) {
                    displayedAdapter.getFilter().filter(editable);
                }
            }
        });
        searchBox.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int actionId, KeyEvent keyEvent) {

                // The search key hides the keyboard and runs the filter again with the current
                // text. It returns true to consume the action; other actions fall through to
                // default handling.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    hideKeyboard();
                    if (displayedAdapter != null) {
                        displayedAdapter.getFilter().filter(textView.getText().toString());
                    }
                    return true;
                }
                return false;
            }
        });
    }

    public void initMenu() {

        bottomMenu = (BottomLeftMenu) findViewById(R.id.bottom_left_menu);
        bottomMenu.close();
        bottomMenu.setActivity(activity);
        menuLayout = (LinearLayout) findViewById(R.id.menuLay);
        menuLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                hideKeyboard();

                if (!bottomMenu.isOpen()) {
                    // mainLayout is made visible behind the open menu so that a tap outside the
                    // menu reaches onClick and closes it.
                    mainLayout.setVisibility(View.VISIBLE);
                    bottomMenu.open();
                    // Park the key listener in the tag so typing is blocked while the menu is open
                    searchBox.setTag(searchBox.getKeyListener());
                    searchBox.setKeyListener(null);

                    // Disabling the toggle buttons stops a list switch while the menu is open.
                    // closeMenu turns them back on.
                    vaccineLayout.setClickable(false);
                    diseasesLayout.setClickable(false);

                } else {
                    closeMenu();
                }
            }
        });

        titleView = (TextView) findViewById(R.id.title);
        backLayout = (LinearLayout) findViewById(R.id.backLay);
        backLayout.setOnClickListener(this);
        titleView.setVisibility(View.GONE);

    }

    public void closeMenu() {

        // When the menu is already closed this does nothing, so the scroll, tap and back handlers
        // can call it at any time.
        if (bottomMenu.isOpen()) {
            mainLayout.setVisibility(View.GONE);
            bottomMenu.close();
            // This restores the key listener parked in the tag when the menu opened, which
            // re-enables typing.
            searchBox.setKeyListener((KeyListener) searchBox.getTag());
            searchBox.requestFocus();

            vaccineLayout.setClickable(true);
            diseasesLayout.setClickable(true);
        }
    }

    public void hideKeyboard() {
        // Besides hiding the soft keyboard, the cursor is hidden until the user taps or types in
        // the box again.
        inputMethodManager.hideSoftInputFromWindow(searchBox.getWindowToken(), 0);
        searchBox.setCursorVisible(false);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_vaccines_diseases);
        initViews();

        RecordLoader loader = new RecordLoader();
        // The task runs on the shared thread pool rather than the default serial executor.
        loader.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new String[]{"vaccine"});

    }

    @Override
    public void onResume() {

        super.onResume();
    }


    @Override
    public void onBackPressed() {
        // Back closes an open menu first; only a second press leaves the screen.
        if (bottomMenu.isOpen()) {
            closeMenu();
        } else {
            super.onBackPressed();
            hideKeyboard();
            // This reverse slide mirrors the transition used when opening a record.
            overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.vaccineLay:

                hideKeyboard();

                // Styling and keyboard hiding run before the mode check, so tapping the active tab
                // still redraws the selection and dismisses the keyboard.
                diseasesCheck.setVisibility(View.GONE);
                diseasesLayout.setBackgroundResource(R.drawable.diseases_hover);
                vaccineCheck.setVisibility(View.VISIBLE);
                vaccineLayout.setBackgroundResource(R.drawable.vaccine);

                diseasesText.setTextColor(getResources().getColor(R.color.colorPrimary));
                vaccinesText.setTextColor(getResources().getColor(R.color.color_secondary));

                if (vaccineMode) {
                    return;
                }

                // Clearing the text fires afterTextChanged, which resets the filter on the current
                // adapter before the new load replaces it.
                searchBox.setText("");
                vaccineMode = true;
                diseaseMode = false;

                RecordLoader loader1 = new RecordLoader();
                loader1.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new String[]{"vaccine"});

                break;
            case R.id.diseasesLay:

                hideKeyboard();

                vaccineCheck.setVisibility(View.GONE);
                vaccineLayout.setBackgroundResource(R.drawable.vaccine_hover);
                diseasesCheck.setVisibility(View.VISIBLE);
                diseasesLayout.setBackgroundResource(R.drawable.diseases);

                vaccinesText.setTextColor(getResources().getColor(R.color.colorPrimary));
                diseasesText.setTextColor(getResources().getColor(R.color.color_secondary));

                if (diseaseMode) {
                    return;
                }

                searchBox.setText("");
                vaccineMode = false;
                diseaseMode = true;

                RecordLoader loader2 = new RecordLoader();
                // The loader receives "diseases", which takes its non-vaccine branch and reads the
                // diseases file.
                loader2.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new String[]{"diseases"});

                break;
            case R.id.mainLayout:
                // A tap on the overlay layout outside the menu closes the menu.
                closeMenu();

                break;
            case R.id.backLay:
                onBackPressed();
                break;

        }
    }

}
