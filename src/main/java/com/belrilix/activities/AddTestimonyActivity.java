/*
 * A form screen that collects a testimony, checks it and posts it to the server through
 * HttpHandler as a map of named string fields. onCreate wires the views, the category spinner, the
 * phone picker and the inner scrolling of two multi-line fields. selectFile and onActivityResult
 * fill filePath with the picked document's URI string when it is within the size limit.
 * submitTestimony reads every field, marks failing ones with an error background, and posts only
 * when all pass, connected is true and no earlier post is pending. The connected flag starts from
 * checkConnection and is then kept current by onNetworkConnectionChanged once onResume registers
 * this activity as the listener.
 */
package com.belrilix.activities;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.provider.OpenableColumns;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import com.google.android.material.snackbar.Snackbar;
import com.hbb20.CountryCodePicker;
import com.belrilix.R;
import com.belrilix.interfaces.RequestDoneInterface;
import com.belrilix.others.ConnectivityReceiver;
import com.belrilix.others.Helper;
import com.belrilix.others.HttpHandler;
import com.belrilix.others.WWWApplication;

import java.util.HashMap;
import java.util.Map;

public class AddTestimonyActivity extends AppCompatActivity implements ConnectivityReceiver.ConnectivityReceiverListener,AdapterView.OnItemSelectedListener {
    AutoCompleteTextView nameView;
    AutoCompleteTextView titleView;
    AutoCompleteTextView emailView;
    AutoCompleteTextView addressView;
    AutoCompleteTextView testimonyView;
    AutoCompleteTextView phoneView;
    CountryCodePicker ccp;
    TextView attachmentName;
    Spinner typeView;
    RelativeLayout formView;
    RelativeLayout successView;
    ProgressBar addTestimonyProgress;
    RelativeLayout navLeftView;
    Snackbar snackbar;
    TextView navigationTitle;
    /**
     * Request code for the file picker; onActivityResult ignores results that do not carry it.
     */
    private static final int PICK_FILE_REQUEST = 1852;
    /**
     * Upper bound in bytes for an attachment; the check is strictly greater, so a 2000000-byte
     * file is kept and a 2000001-byte file is refused.
     */
    private static final int MAX_FILE_SIZE =2000000;

    /**
     * Content URI of the chosen attachment as a string; empty means none, and submitTestimony then
     * sends no Attachment entry.
     */
    String filePath ="";
    /**
     * True from just before makePost until its callback runs, so repeated taps cannot start a
     * second post.
     */
    Boolean sending = false;
    Boolean connected = false;
    /**
     * Spinner label picked by the user; null until onItemSelected runs, in which case
     * submitTestimony sends OTHER.
     */
    private String type;

    /**
     * Binds the views and sets up the toolbar title, the phone picker, the spinner and the touch
     * handling of the multi-line fields.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_testimony);
        nameView = findViewById(R.id.name);
        titleView = findViewById(R.id.title);
        testimonyView = findViewById(R.id.testimony);
        emailView = findViewById(R.id.email);
        phoneView = findViewById(R.id.phone);
        ccp = findViewById(R.id.ccp);
        attachmentName = findViewById(R.id.file_name);
        addressView = findViewById(R.id.address);
        typeView = findViewById(R.id.type);
        formView = findViewById(R.id.form);
        successView = findViewById(R.id.success);
        addTestimonyProgress = findViewById(R.id.progressBar);

        //Initialize Toolbar Elements
        navigationTitle = findViewById(R.id.toolbarTitle);
        navLeftView = findViewById(R.id.toolbarLeftView);

        navigationTitle.setText(getString(R.string.share_your_testimony));

        // Linking the phone field to the picker is what lets getFullNumber and isValidFullNumber
        // combine the typed digits with the chosen country code.
        ccp.registerCarrierNumberEditText(phoneView);

        //Setup Spinner values
        ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(this,R.array.testimony_type_array,android.R.layout.simple_spinner_item);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        typeView.setAdapter(adapter);
        // The category reaches the type field only through onItemSelected.
        typeView.setOnItemSelectedListener(this);

        // Only a snapshot at creation; later changes arrive through onNetworkConnectionChanged.
        connected = checkConnection();

        /*
        * Setup Textarea to scroll
        * */

        //Testimony input
        testimonyView.setOnTouchListener(new View.OnTouchListener()
        {
            @Override
            public boolean onTouch(View v, MotionEvent event)
            {
                // Asking the parent not to intercept lets the field scroll its own text instead of
                // the enclosing layout taking the drag; on ACTION_UP the parent may intercept
                // again, and returning false leaves the field to handle the touch itself.
                if (v.getId() == R.id.testimony)
                {
                    v.getParent().requestDisallowInterceptTouchEvent(true);
                    // Masking drops the pointer index bits, so the comparison still matches on
                    // multi-touch events.
                    switch (event.getAction() & MotionEvent.ACTION_MASK)
                    {
                        case MotionEvent.ACTION_UP:
                            v.getParent().requestDisallowInterceptTouchEvent(false);
                            break;
                    }
                }
                return false;
            }
        });

        //address input
        addressView.setOnTouchListener(new View.OnTouchListener()
        {
            @Override
            public boolean onTouch(View v, MotionEvent event)
            {
                if (v.getId() == R.id.address)
                {
                    // Same parent interception handling as the testimony field, so long addresses
                    // scroll inside the box.
                    v.getParent().requestDisallowInterceptTouchEvent(true);
                    switch (event.getAction() & MotionEvent.ACTION_MASK)
                    {
                        case MotionEvent.ACTION_UP:
                            v.getParent().requestDisallowInterceptTouchEvent(false);
                            break;
                    }
                }
                return false;
            }
        });
    }

    /**
     * Hides the keyboard, resets every input to the normal background so only fields failing this
     * attempt show the error style, then checks and posts the form.
     */
    public void submitTestimony(View view) {
        hideKeyboard();
        //resetError
        nameView.setBackground(ContextCompat.getDrawable(WWWApplication.getAppContext(), R.drawable.round_input));
        titleView.setBackground(ContextCompat.getDrawable(WWWApplication.getAppContext(), R.drawable.round_input));
        testimonyView.setBackground(ContextCompat.getDrawable(WWWApplication.getAppContext(), R.drawable.round_input));
        addressView.setBackground(ContextCompat.getDrawable(WWWApplication.getAppContext(), R.drawable.round_input));
        emailView.setBackground(ContextCompat.getDrawable(WWWApplication.getAppContext(), R.drawable.round_input));
        phoneView.setBackground(ContextCompat.getDrawable(WWWApplication.getAppContext(), R.drawable.round_input));
        typeView.setBackground(ContextCompat.getDrawable(WWWApplication.getAppContext(), R.drawable.round_input));

        //get values from input elements
        String name = nameView.getText().toString();
        String title = titleView.getText().toString();
        String testimony = testimonyView.getText().toString();
        // Taken from the picker rather than the text field, so the sent number includes the
        // country code.
        String phone = ccp.getFullNumber();
        String email = emailView.getText().toString();
        String address = addressView.getText().toString();

        //check if submit passed error check
        Boolean valid = true;

        //Check validity of name passed
        if(!Helper.isValidName(name)) {
            //Change name box to error style
            nameView.setBackground(ContextCompat.getDrawable(WWWApplication.getAppContext(), R.drawable.round_input_error));
            // Checking goes on after a failure, so every bad field is marked in one tap; an
            // invalid form shows only the red fields, with no message or request.
            valid = false;
        }

        //Check validity of email passed
        if(!Helper.isValidEmail(email)) {
            //Change email box to error style
            emailView.setBackground(ContextCompat.getDrawable(WWWApplication.getAppContext(), R.drawable.round_input_error));
            valid = false;
        }

        //Check title validation
        if(TextUtils.isEmpty(title)) {
            //Change title box to error style
            titleView.setBackground(ContextCompat.getDrawable(WWWApplication.getAppContext(), R.drawable.round_input_error));
            valid = false;
        }

        //Check testimony validation
        if(TextUtils.isEmpty(testimony)) {
            //Change testimony box to error style
            testimonyView.setBackground(ContextCompat.getDrawable(WWWApplication.getAppContext(), R.drawable.round_input_error));
            valid = false;
        }

        //Check address validation
        if(TextUtils.isEmpty(address)) {
            //Change address box to error style
            addressView.setBackground(ContextCompat.getDrawable(WWWApplication.getAppContext(), R.drawable.round_input_error));
            valid = false;
        }

        // Phone validity is judged by the picker against the selected country, not by a local
        // pattern.
        if(!ccp.isValidFullNumber()){
            phoneView.setBackground(ContextCompat.getDrawable(WWWApplication.getAppContext(), R.drawable.round_input_error));
            valid = false;
        }

        if(TextUtils.isEmpty(type)) {
            type = "OTHER";
        }

        // From here the progress bar is shown; each branch below that finishes hides it again.
        if (valid) {
            addTestimonyProgress.setVisibility(View.VISIBLE);

            // These keys are the field names the AddTestimony endpoint receives.
            Map<String, String> testimonyData = new HashMap<>();
            testimonyData.put("Name", name);
            testimonyData.put("Title", title);
            testimonyData.put("Testimony", testimony);
            testimonyData.put("Phone", phone);
            testimonyData.put("Address", address);
            testimonyData.put("Email", email);
            testimonyData.put("Category", type);

            // The attachment value is the URI string stored by onActivityResult, not the file
            // contents.
            if(!TextUtils.isEmpty(filePath)){
                testimonyData.put("Attachment", filePath);
            }

            if (connected){
                // A tap while a post is pending does nothing further; the progress bar is already
                // visible.
                if(!sending) {
                    sending = true;
                    HttpHandler httpHandler = new HttpHandler(this);
                    httpHandler.makePost("Testimonies/AddTestimony", testimonyData, new RequestDoneInterface() {
                        @Override
                        public void onRequestDone(String response) {
                            // On completion the form is swapped for the success view. An empty
                            // response is a failed post: the form stays as typed, with the snackbar.
                            sending = false;
                            // Success is judged only by a non-empty response body.
                            addTestimonyProgress.setVisibility(View.INVISIBLE);
                            if (TextUtils.isEmpty(response)) {
                                showSnack(false);
                                return;
                            }
                            // Only name, title and testimony are cleared; the other fields keep
                            // their text behind the hidden form.
                            nameView.setText(null);
                            titleView.setText(null);
                            testimonyView.setText(null);
                            formView.setVisibility(View.INVISIBLE);
                            successView.setVisibility(View.VISIBLE);
                        }
                    });
                }
            }else{
                //No connection available
                addTestimonyProgress.setVisibility(View.INVISIBLE);
                // With no connection nothing is sent and the indefinite snackbar reports the
                // error.
                showSnack(false);
            }


        }
    }

    public void hideKeyboard(){
        // The window token of the testimony field identifies the window, so the keyboard closes
        // whichever field has focus.
        InputMethodManager imm = (InputMethodManager) getSystemService(Activity.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(testimonyView.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
    }

    public void selectFile(View view){
        Intent intent = new Intent();
        intent.setType("application/pdf");
        intent.setAction(Intent.ACTION_GET_CONTENT);
        // The wildcard type together with EXTRA_MIME_TYPES lets the picker offer images, PDF and
        // Word documents.
        intent.setType("*/*");
        intent.putExtra(Intent.EXTRA_MIME_TYPES, new String[]{"image/*", "application/pdf", "application/msword","application/vnd.openxmlformats-officedocument.wordprocessingml.document"});
        startActivityForResult(intent, PICK_FILE_REQUEST);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelling the picker leaves any earlier attachment and label unchanged.
        if (requestCode == PICK_FILE_REQUEST && resultCode == RESULT_OK) {
            Uri selectedFile = data.getData();
            Cursor returnCursor =
                    getContentResolver().query(selectedFile, null, null, null, null);
            // The display name and size come from the provider's OpenableColumns rather than from
            // the URI itself.
            int nameIndex = returnCursor.getColumnIndex(OpenableColumns.DISPLAY_NAME);
            int sizeIndex = returnCursor.getColumnIndex(OpenableColumns.SIZE);
            // Only the first row is read, as a single picked URI yields one row.
            returnCursor.moveToFirst();
            // The label shows the picked name at once and is overwritten below if the file turns
            // out too large.
            attachmentName.setText(returnCursor.getString(nameIndex));
            long filesize = returnCursor.getLong(sizeIndex);
            returnCursor.close();
            // An oversized file changes the label and drops any earlier attachment.
            if(filesize>MAX_FILE_SIZE){
                attachmentName.setText("File too large(max :2mb)");
                filePath = "";
            }else{
                filePath = selectedFile.toString();
            }
        }
    }

    //Parent go
    public void goParent(View view) {
        // Reports RESULT_OK with an empty intent to the caller before closing.
        Intent returnIntent = new Intent();
        setResult(RESULT_OK,returnIntent);
        finish();
    }

    @Override
    protected void onResume() {
        // Registering on each resume keeps this activity as the receiver of connectivity changes
        // while it is in front.
        super.onResume();

        // Manage events for network listener
        WWWApplication.getInstance().setConnectivityListener(AddTestimonyActivity.this);
    }

    @Override

    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
    }

    // Network connectivity change callback
    @Override
    public void onNetworkConnectionChanged(boolean isConnected) {
        // Only the flag changes here; no snackbar is shown or hidden.
        connected = isConnected;
    }

    //Check connection
    public boolean checkConnection() {
        return ConnectivityReceiver.isConnected();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Any exception from unregistering is printed and swallowed so destruction completes.
        try {
            unregisterReceiver(new ConnectivityReceiver());
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    // Showing the status in Snackbar
    public void showSnack(boolean isConnected) {
        // The dismiss is wrapped because snackbar stays null until the first failed-connection
        // snack is built.
        try{
            if(isConnected){
                snackbar.dismiss();
            }
        }catch (Exception e){

        }

        // Each false call builds a new indefinite snackbar on the main layout in the cancelled
        // colour with white text and keeps it in the snackbar field.
        if(!isConnected){
            //Setup Pop alert here
            snackbar = Snackbar.make(findViewById(R.id.main), "Internet connection error", Snackbar.LENGTH_INDEFINITE);
            snackbar.getView().setBackgroundColor(ContextCompat.getColor(this, R.color.cancelled));
            TextView textView = (TextView) snackbar.getView().findViewById(R.id.snackbar_text);
            textView.setTextColor(Color.WHITE);
            snackbar.show();
        }
    }

    //Testimony type selected
    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
        // The selected label from testimony_type_array becomes the Category value on the next
        // submit.
        type = parent.getSelectedItem().toString();
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {
    }
}
