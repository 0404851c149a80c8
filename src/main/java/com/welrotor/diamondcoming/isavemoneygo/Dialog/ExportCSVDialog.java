/*
 * Lets the user export the current budget as an Excel, CSV or PDF report and mail it. On the
 * positive button, a non-PRO licence goes to the upgrade listener instead. Otherwise the email is
 * saved and the chosen format recorded. JSONBudget then turns the budget into JSON, which is
 * wrapped with subject, body and address, and SendReportTask posts it to the cloud-function
 * endpoint for that format. When the response reports success with a url, that file is downloaded
 * to a fixed path in external storage and handed to an email chooser by sendFileNow. EncodingType
 * and the progress dialog are shared between the click handler and the background task.
 */
package com.welrotor.diamondcoming.isavemoneygo.Dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.ScrollView;
import android.widget.Toast;

import androidx.core.content.FileProvider;

import com.welrotor.diamondcoming.isavemoneygo.ISaveMoneyApplication;
import com.welrotor.diamondcoming.isavemoneygo.R;
import com.welrotor.diamondcoming.isavemoneygo.utils.AppConfig;
import com.welrotor.diamondcoming.isavemoneygo.utils.JSONBudget;
import com.welrotor.diamondcoming.isavemoneygo.utils.RestCall;
import com.welrotor.diamondcoming.isavemoneygo.utils.DownloadFile;
import com.welrotor.diamondcoming.isavemoneygo.utils.DateFormatterClass;
import com.welrotor.diamondcoming.isavemoneygo.utils.MyPreferences;
import com.google.android.material.textfield.TextInputLayout;
import com.google.firebase.analytics.FirebaseAnalytics;

import java.io.File;
import java.util.Calendar;

import org.json.JSONException;
import org.json.JSONObject;

public class ExportCSVDialog extends BaseForm {
    FrameLayout mView;
    ScrollView mFormContainer;
    LinearLayout mProcessingBox;
    /**
     * A spinner covers the request while it runs. onCreateDialog makes it non-cancelable, and
     * onPostExecute dismisses it.
     */
    ProgressDialog dialog;
    RadioButton mRadioEncode;
    EditText mTextEmail;
    TextInputLayout mTextEmailLayout;
    /**
     * These format codes are stored in EncodingType. The click handler maps radio ids to them, and
     * SendReportTask maps them to an endpoint, an analytics label and a file extension.
     */
    private static final int ENCODE_EXCEL = 0;
    private static final int ENCODE_CSV = 1;
    private static final int ENCODE_PDF = 2;

    RadioGroup mEnCodingGroup;
    Button mBtnNegative, mBtnPositive;
    AlertDialog.Builder builder;
    /**
     * Starts as Excel and is written on the UI thread before the task starts; doInBackground reads
     * it, so the task uses the format chosen at click time.
     */
    int EncodingType =ENCODE_EXCEL;
    public ISaveMoneyApplication mISaveMoneyApplication;
    MyPreferences myPreferences;
    /**
     * Receives the destination File before the download begins.
     */
    OnFileGeneratedListener mListener;
    UpgradeListener mUpgradeListener;
    protected FirebaseAnalytics mFirebaseAnalytics;

    /**
     * Below Android N this returns a raw file: URI, e.g. "/x/pdf-budget.pdf" becomes
     * "file:/x/pdf-budget.pdf". From N onward it builds a content URI through FileProvider with
     * authority "<package>.provider", which needs a matching provider declaration whose paths
     * cover the file.
     */
    private Uri getUriFromFilePath(String fileUrl){
        Uri uri = null;
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
            uri = Uri.parse("file:" + fileUrl);
        }
        else{
            uri = FileProvider.getUriForFile(getContext(),
                    getContext().getApplicationContext().getPackageName() + ".provider",
                    new File(fileUrl));
        }
        return uri;
    }
    private void linkEvents(){
       mTextEmail.addTextChangedListener(new TextWatcher() {
           @Override
           public void beforeTextChanged(CharSequence s, int start, int count, int after) {

           }

           @Override
           public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Re-validates the email layout on every keystroke so its error state follows the
                // current text.
                validateField(mTextEmailLayout);
           }

           @Override
           public void afterTextChanged(Editable s) {

           }
       });
       mBtnNegative.setOnClickListener(new View.OnClickListener() {
           @Override
           public void onClick(View v) {
               getDialog().cancel();
           }
       });
       mBtnPositive.setOnClickListener(new View.OnClickListener() {
           @Override
           public void onClick(View v) {
                // Without a PRO licence the export never starts. The upgrade listener, if set, is
                // notified and the dialog closes.
                if(!AppConfig.isPRO(myPreferences.getLicence())){
                    if(mUpgradeListener!=null){
                        mUpgradeListener.OnUpgrade();
                    }
                    getDialog().cancel();
                    return;
                }
                // The email is stored before the export so that onCreateDialog pre-fills it the
                // next time the dialog opens.
                myPreferences.setUserEmail(mTextEmail.getText().toString());
                int radioId = mEnCodingGroup.getCheckedRadioButtonId();
                // find the radiobutton by returned id
                mRadioEncode = (RadioButton) mView.findViewById(radioId);
               // Maps the checked radio's id to a format code; an id outside the three cases
               // leaves EncodingType at its previous value.
               switch (mRadioEncode.getId()){
                   case R.id.export_pdf:
                       EncodingType = ENCODE_PDF;
                       break;
                   case R.id.export_csv:
                       EncodingType = ENCODE_CSV;
                       break;
                   case R.id.export_excel:
                       EncodingType = ENCODE_EXCEL;
                       break;
               }

               // makeJson answers through a callback. A null payload closes the dialog without
               // contacting the server.
               JSONBudget budgetJsonBuilder = new JSONBudget(getGlobalApplication(),mISaveMoneyApplication.getCurrentBudget());
               budgetJsonBuilder.makeJson(new JSONBudget.JsonCompleted() {
                   @Override
                   public void send(JSONObject payLoad) {
                       if(payLoad!=null) {
                           // The caption defaults to "MS Excel" and only fills the [type]
                           // placeholder of the email subject sent to the server.
                           String typeCaption = "MS Excel";
                           switch (EncodingType){
                               case ENCODE_CSV:
                                   typeCaption = "CSV";
                                 break;
                               case ENCODE_PDF:
                                   typeCaption = "PDF";
                                   break;
                           }
                           JSONObject object = new JSONObject();
                           try {
                               object.put("rawData", payLoad);
                               object.put("subject", getString(R.string.email_subject).replace("[type]",typeCaption));
                               object.put("body", getString(R.string.email_body));
                               object.put("email", mTextEmail.getText().toString());

                           } catch (JSONException e) {
                               // On JSONException the error goes to Crashlytics, and whatever
                               // fields were already put are still sent.
                               com.crashlytics.android.Crashlytics.logException(e);
                           }
                           String myJson = object.toString();
                           // The spinner is shown before the task starts, and only onPostExecute
                           // dismisses it.
                           dialog.show();
                           new SendReportTask().execute(myJson);
                           Log.v("JsonBudget", myJson);
                       }else{
                           getDialog().cancel();
                       }
                   }
               });

           }
       });
    }

    public static ExportCSVDialog newInstance(Bundle args) {
        ExportCSVDialog fragment = new ExportCSVDialog();
        fragment.setArguments(args);
        return fragment;
    }
    /**
     * Chooses the caption from the extension: "pdf" gives PDF, "xlsx" gives MS Excel, and anything
     * else CSV. The caption replaces [file_type] in the subject and body. The chooser is started
     * for result with request code 20055, and if no app can take it a toast is shown instead.
     */
    private void sendFileNow(String filePath,String extension){
        String typeCaption = "CSV";
        if(extension.equals("pdf")){
            typeCaption = "PDF";
        }

        if(extension.equals("xlsx")){
            typeCaption = "MS Excel";
        }
        Uri u = getUriFromFilePath(filePath);
        Intent emailIntent = new Intent(Intent.ACTION_SEND);
        // The message/rfc822 type narrows the chooser to apps that handle email.
        emailIntent.setType("message/rfc822");

        long now = Calendar.getInstance().getTimeInMillis();
        DateFormatterClass.emailDate(now,getContext());
        emailIntent.putExtra(Intent.EXTRA_EMAIL, new String[]{mTextEmail.getText().toString()});
        emailIntent.putExtra(Intent.EXTRA_SUBJECT, getContext().getString(R.string.budget_subject).replace("[file_type]",typeCaption));
        emailIntent.putExtra(Intent.EXTRA_TEXT, getContext().getString(R.string.budget_body).replace("[file_type]",typeCaption));
        // The attachment URI comes from getUriFromFilePath, so from Android N onward it is a
        // content URI.
        emailIntent.putExtra(Intent.EXTRA_STREAM, u);
        try {
            startActivityForResult(Intent.createChooser(emailIntent, getContext().getString(R.string.budget_app_title)), 20055);
        } catch (ActivityNotFoundException ex) {
            Toast.makeText(getContext(),getGlobalApplication().getString(R.string.no_client_email_found), Toast.LENGTH_SHORT).show();
        }
    }
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        mISaveMoneyApplication = getISaveMoneyApplication();
        myPreferences = new MyPreferences(getContext());
        builder = new AlertDialog.Builder(getActivity());
        mView = (FrameLayout) getActivity().getLayoutInflater().inflate(R.layout.export_csv_dialog, null);
        mBtnNegative =mView.findViewById(R.id.negativeButton);
        mBtnPositive=mView.findViewById(R.id.positiveButton);
        mEnCodingGroup = mView.findViewById(R.id.enCodingGroup);
        mTextEmailLayout = mView.findViewById(R.id.textEmailLayout);
        mTextEmail = mView.findViewById(R.id.textEmail);
        mFormContainer = mView.findViewById(R.id.form_container);
        mProcessingBox = mView.findViewById(R.id.processing_box);
        mTextEmail.setText(myPreferences.getUserEmail());
        mTextEmail.setSelection(mTextEmail.getText().length());
        linkEvents();
        builder.setView(mView);
        mFirebaseAnalytics = FirebaseAnalytics.getInstance(getActivity());
        this.dialog = new ProgressDialog(getActivity());
        dialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        dialog.setCancelable(false);
        dialog.setMessage(getString(R.string.storage_option_wait));
        return builder.create();
    }
    public void setCheckOnGenerateFile(OnFileGeneratedListener eventListener) {
        mListener = eventListener;
    }
    public void setUpgradeListener(UpgradeListener upgradeListener) {
        mUpgradeListener = upgradeListener;
    }
    // Notified with the local file the generated report is written to
    public interface OnFileGeneratedListener {
        void updateFile(File srcFile,String extension);
    }
    public interface UpgradeListener {
        void OnUpgrade();
    }
    /**
     * Runs the HTTP request off the UI thread and returns three strings: the request JSON, the raw
     * response, and the file extension that onPostExecute uses for naming and captions.
     */
    private class SendReportTask extends AsyncTask<String, Void, String[]> {
        @Override
        protected String[] doInBackground(String... strings) {
            // Slots 1 and 2 are placeholders that are overwritten below with the response and the
            // extension.
            String[] params = {strings[0],null,"type"};
            RestCall contentRequester = new RestCall();
            String requestUrl = AppConfig.getCloudFunctionUrl() + "excelSheetReportFile";
            Bundle bundle = new Bundle();
            String encodeLabel = "export_excel";
           String extension = "xlsx";
            // The Excel endpoint, label and extension are the defaults; CSV and PDF replace them.
            // For ENCODE_PDF the result is the cloud-function base plus "pdfReportFile", label
            // "export_pdf" and extension "pdf".
            switch (EncodingType){
                case ENCODE_CSV:
                    requestUrl = AppConfig.getCloudFunctionUrl() + "csvReportFile";
                    encodeLabel = "export_csv";
                    extension = "csv";
                    break;
                case ENCODE_PDF:
                    requestUrl = AppConfig.getCloudFunctionUrl() + "pdfReportFile";
                    encodeLabel= "export_pdf";
                    extension = "pdf";
                    break;
            }
            params[2] = extension;
            // onPostExecute treats a null response as a failed load and shows an error toast.
            String res = contentRequester.requestContent(requestUrl,strings[0]);
            params[1] = res;
            //Pushing to Analytics
            bundle.putInt(FirebaseAnalytics.Param.ITEM_ID, 103);
            mFirebaseAnalytics.logEvent(encodeLabel,bundle);
            return params;
        }
        @Override
        protected void onPostExecute(final String[] result) {
            // The spinner is dismissed first so that it closes on every path below, including the
            // error returns.
            if(dialog!=null){
                dialog.dismiss();
            }
            if(result[1]==null){
                Toast.makeText(getGlobalApplication(), getString(R.string.faqs_loadError),Toast.LENGTH_LONG).show();
                return;
            }
            try {
                JSONObject object = new JSONObject(result[1]);
                String fileUrl = "";
                Log.v("AccountDetails", result[1]);
                File rootDir = Environment.getExternalStorageDirectory();
                // The file name is fixed per format: "pdf" gives pdf-budget.pdf, "xlsx" gives
                // xlsx-budget.xlsx, and anything else csv-budget.csv, all in the external storage
                // root. Each export of a given format therefore targets the same path.
                String fileName = "csv-budget";
               if(result[2].equals("pdf")){
                   fileName = "pdf-budget";
               }
                if(result[2].equals("xlsx")){
                    fileName = "xlsx-budget";
                }
                final File mFile = new File(rootDir, fileName+"."+result[2]);
                // The listener gets the file before the response status is checked, so it is
                // notified even when nothing is downloaded.
                mListener.updateFile(mFile,result[2]);
                boolean status = false;
                // A missing or null status counts as false. Nothing is then downloaded or mailed,
                // and no message is shown.
                if(!object.isNull("status")){
                    status = object.getBoolean("status");
                }
                if(status){
                    if(!object.isNull("url")){
                      fileUrl = object.getString("url");
                    }
                    // Only a non-empty url starts the download. sendFileNow runs from the
                    // completion callback, so the email attaches the file only after the download
                    // reports completion.
                    if(fileUrl.length()>0){
                        DownloadFile fileDownloader = new DownloadFile();
                        fileDownloader.downloadFile(fileUrl, Uri.fromFile(mFile), getGlobalApplication(), new DownloadFile.OnFileReadCompleted() {
                            @Override
                            public void onCompleted() {
                                sendFileNow(mFile.getAbsolutePath(),result[2]);
                            }
                        });
                    }
                }
                Log.v("AccountDetails", fileUrl);
            }catch (JSONException e){
                // A malformed response is only logged; the user sees nothing beyond the spinner
                // closing.
                Log.v("LogException", ": " + e.getMessage());
            }
        }
    }
}
