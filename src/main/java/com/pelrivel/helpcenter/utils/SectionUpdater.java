/*
 * Downloads help sections as JSON over HTTP with Volley and stores each one through the activity's
 * HelpViewModel. The entry point is refreshIfStale, which fetches only when the last recorded
 * update is at least a day old. The fetch path runs requestSections, which queues a GET to the URL
 * from ThemeRes.helpContentUrl; the response listener then passes the body to parseSections.
 * Parsing builds Section, Subsection and HelpArticle objects and saves each section as soon as it
 * is complete. The update time goes into preferences only after the whole array has parsed.
 */
package com.pelrivel.helpcenter.utils;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import androidx.lifecycle.ViewModelProvider;
import androidx.lifecycle.ViewModelStoreOwner;

import com.pelrivel.helpcenter.ThemeRes;
import com.pelrivel.helpcenter.database.PreferencesHelper;
import com.pelrivel.helpcenter.viewmodel.HelpViewModel;
import com.pelrivel.helpcenter.model.HelpArticle;
import com.pelrivel.helpcenter.model.Section;
import com.pelrivel.helpcenter.model.Subsection;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;

import java.util.ArrayList;
import java.util.Calendar;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SectionUpdater {
    private HelpViewModel viewModel;
    /**
     * Created on first use by getRequestQueue and reused for every later request.
     */
    private RequestQueue requestQueue;
    /**
     * The activity passed in; it supplies the URL string resource and the context for the request
     * queue.
     */
    private Context context;

    /**
     * The activity must also be a ViewModelStoreOwner (an AppCompatActivity is one), or the cast
     * throws ClassCastException. The view model is scoped to that activity.
     */
    public SectionUpdater(Activity activity) {
        Log.d("UpdateData", "updateData int()");
        context = activity;
        viewModel = new ViewModelProvider((ViewModelStoreOwner) activity).get(HelpViewModel.class);
    }

    private void fetchSections() {
        requestSections();
    }

    /**
     * Expects a JSON array of section objects, each with sectionId and title; subsections and
     * their content are optional. A missing sectionId, title or type throws JSONException and ends
     * the loop. Sections saved before that point stay saved, and the update time is not recorded,
     * so the next stale check fetches again.
     */
    private void parseSections(String response) {
        try {
            JSONArray sectionsArray = new JSONArray(response);
            for (int i = 0; i < sectionsArray.length(); i++) {
                JSONObject jo_section = sectionsArray.getJSONObject(i);
                Section section = new Section();
                String sectionId = jo_section.get("sectionId").toString();
                String title = jo_section.get("title").toString();
                section.setSectionId(sectionId);
                section.setTitle(title);

                // isNull is true both for an absent key and for a JSON null, so either case leaves
                // the section with no subsections.
                if (!jo_section.isNull("subsections")) {
                    JSONArray subsectionArray = jo_section.getJSONArray("subsections");
                    for (int subi = 0; subi < subsectionArray.length(); subi++) {
                        JSONObject jo_subsection = subsectionArray.getJSONObject(subi);
                        Subsection subsection = new Subsection();
                        // The JSON subtitle becomes the subsection's title; without one the title
                        // is left unset.
                        if (!jo_subsection.isNull("subtitle")) {
                            subsection.setTitle(jo_subsection.getString("subtitle"));
                        }

                        if (!jo_subsection.isNull("content")) {
                            JSONArray contentArray = jo_subsection.getJSONArray("content");
                            ArrayList<HelpArticle> articles = new ArrayList<>();

                            for (int contenti = 0; contenti < contentArray.length(); contenti++) {
                                JSONObject jo_content = contentArray.getJSONObject(contenti);
                                HelpArticle helpArticle = new HelpArticle();
                                Log.d("UpdateData", "jo_content== " + jo_content.getString("type") + "");
                                // The content entry's type string is stored as the article
                                // heading, and getString throws if type is absent.
                                helpArticle.setHeading(jo_content.getString("type"));
                                // display-value takes one of two shapes. A single string becomes a
                                // one-line body, for example "Tap Save" gives {"Tap Save"}, and an
                                // array goes to setBodyLinesFromJson. Any other value leaves the
                                // body unset, and get throws if the key is missing.
                                if (jo_content.get("display-value") instanceof String) {
                                    String[] bodyStr = {jo_content.getString("display-value")};
                                    helpArticle.setBodyLines(bodyStr);
                                }
                                if (jo_content.get("display-value") instanceof JSONArray) {
                                    helpArticle.setBodyLinesFromJson(jo_content.getJSONArray("display-value"));
                                }

                                // open-link is optional; when present its text is stored as the
                                // article content.
                                if (jo_content.has("open-link")) {
                                    helpArticle.setContent(jo_content.getString("open-link"));
                                }

                                articles.add(helpArticle);
                            }
                            subsection.setArticles(articles);
                        }
                        section.addSubsection(subsection);
                    }
                }
                // One save per section, issued inside the loop rather than after it.
                viewModel.saveSection(section);

            }
            // Reached only when every section parsed; refreshIfStale compares against this key.
            PreferencesHelper.putLong("lastdataupdated", Calendar.getInstance().getTimeInMillis());
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Responses come back on the main thread through Volley's listeners. Errors are only logged,
     * so a failed fetch leaves the old timestamp in place and the next refreshIfStale call tries
     * again.
     */
    private void requestSections() {

        Response.Listener<String> connectListener = new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                Log.d("UpdateData", "Response " + response);
                // An empty body is skipped, so nothing is saved and the timestamp is not updated.
                if (!response.isEmpty())
                    parseSections(response);

            }
        };

        Response.ErrorListener connectErrorListener = new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.d("UpdateData", "error " + error.getMessage());

            }
        };

        StringRequest connectRequest;
        connectRequest = new StringRequest(Request.Method.GET, context.getString(ThemeRes.helpContentUrl),
                connectListener, connectErrorListener);

        addRequest(connectRequest, "connectQb");
    }

    /**
     * The tag lets RequestQueue.cancelAll find the request later; the queue is created here on
     * first use.
     */
    public synchronized void addRequest(Request request, String tag) {
        request.setTag(tag);
        getRequestQueue().add(request);
    }

    /**
     * With no saved time, the default of two days ago makes the check pass, so a fresh install
     * fetches on the first call. Example: last update yesterday at 10:00. A call today at 09:00
     * gives 10:00 + 24 h > 09:00, so nothing is fetched, while any call from 10:00 on fetches.
     */
    public void refreshIfStale() {
        long currentTime = Calendar.getInstance().getTimeInMillis();
        // 48*60*60*1000 is 172,800,000, which fits in an int before being widened to long.
        long twoDaysAgo = currentTime - (48 * 60 * 60 * 1000);
        long lastRefreshTime = PreferencesHelper.getLong("lastdataupdated", twoDaysAgo);

        if ((lastRefreshTime + (24 * 60 * 60 * 1000)) <= currentTime) {
            fetchSections();
        }
    }

    /**
     * The queue is built from the stored context.
     */
    public RequestQueue getRequestQueue() {
        if (requestQueue == null) {
            requestQueue = Volley.newRequestQueue(context);
        }

        return requestQueue;
    }
}
