/*
 * Singleton that owns the app's data lists. It fills the job and event lists from the feed files
 * in the cache directory once when created, and again whenever loadJobs or loadEvents is called
 * with a new file. Screens read the lists through the getters and build spinner entries and the
 * profile count from the jobs, while news is fetched on demand through NewsHandler.
 */
package com.obrelix.eb.model;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.common.base.Function;
import com.obrelix.eb.EmployerBranding;
import com.obrelix.eb.R;
import com.obrelix.eb.manager.NewsHandler;
import com.obrelix.eb.manager.SAXParser;
import com.obrelix.eb.util.Config;
import com.obrelix.eb.util.NullSaveComparator;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Holds the app's data: the magazine pages, the jobs and events of the cached feed files and the
 * videos. The job and event lists stay the same objects; a new feed file refills them.
 */
public class DataStore {

    /**
     * Created lazily on the first getInstance call and kept for the life of the process.
     */
    private static DataStore instance;

    private final Context context;
    private final PageStore pageStore;
    private final ArrayList<Job> jobs = new ArrayList<Job>();
    private final ArrayList<Event> events = new ArrayList<Event>();
    private final ArrayList<YoutubeVideo> youtubeVideos = new ArrayList<YoutubeVideo>();
    private int availableJobsForProfile;

    private DataStore(Context context) {
        // The application context is kept, so the singleton does not hold on to the activity that
        // first asked for it.
        this.context = context.getApplicationContext();
        pageStore = new PageStore(this.context);
        for (String url : this.context.getResources().getStringArray(R.array.youtube_videos)) {
            youtubeVideos.add(new YoutubeVideo(url));
        }
        // On a first start no cached file exists, so both lists start empty.
        loadJobs(new File(this.context.getCacheDir(), "jobs.xml").getAbsolutePath());
        loadEvents(new File(this.context.getCacheDir(), "events.xml").getAbsolutePath());
    }

    /**
     * synchronized so concurrent first calls build only one instance; after that the context
     * argument is ignored.
     */
    public static synchronized DataStore getInstance(Context context) {
        if (instance == null) {
            instance = new DataStore(context);
        }
        return instance;
    }

    public static DataStore getInstance() {
        // Relies on EmployerBranding.onCreate having stored the application context.
        return getInstance(EmployerBranding.getAppContext());
    }

    /**
     * Refills the job list from a feed file; a missing file leaves the list as it is.
     */
    public void loadJobs(String absoluteFileUrl) {
        try {
            // SAXParser closes the stream. Parsing comes before clear, so a parse that stops early
            // replaces the list with the items read so far.
            List<Job> parsed = SAXParser.parseJobs(new FileInputStream(absoluteFileUrl));
            // Clearing and refilling keeps the same list object, so callers that kept the result
            // of getJobs see the new jobs.
            jobs.clear();
            jobs.addAll(parsed);
        } catch (FileNotFoundException e) {
            // no feed downloaded yet
        }
    }

    /**
     * Refills the event list from a feed file; a missing file leaves the list as it is.
     */
    public void loadEvents(String absoluteFileUrl) {
        try {
            List<Event> parsed = SAXParser.parseEvents(new FileInputStream(absoluteFileUrl));
            events.clear();
            events.addAll(parsed);
        } catch (FileNotFoundException e) {
            // no feed downloaded yet
        }
    }

    public ArrayList<Page> getPages() {
        return pageStore.getPages();
    }

    public Page getPageWithNumber(int number) {
        for (Page page : getPages()) {
            if (page.number == number) {
                return page;
            }
        }
        return null;
    }

    public ArrayList<Job> getJobs() {
        return jobs;
    }

    public ArrayList<Event> getEvents() {
        return events;
    }

    public ArrayList<YoutubeVideo> getYoutubeVideos() {
        return youtubeVideos;
    }

    /**
     * A linear search that returns null when no job matches; jobs whose feed had no id element
     * keep id 0.
     */
    public Job getJobWithId(int id) {
        for (Job job : jobs) {
            if (job.getId() == id) {
                return job;
            }
        }
        return null;
    }

    public void getNews(NewsHandler.NewsListener listener) {
        NewsHandler.getNews(context.getString(R.string.twitter_screen_name), listener);
    }

    /* Spinner entries: entry 0 means "no filter", then the distinct values of the jobs, sorted */

    public List<String> getCountries() {
        return getValues(R.string.all_countries, null, new Function<Job, String>() {
            @Override
            public String apply(Job job) {
                return job.getCompanyCountry();
            }
        });
    }

    public List<String> getPositions() {
        return getValues(R.string.all_positions, null, new Function<Job, String>() {
            @Override
            public String apply(Job job) {
                return job.getFunctionalArea();
            }
        });
    }

    public List<String> getEmploymentTypes() {
        return getValues(R.string.all_employment_types, null, new Function<Job, String>() {
            @Override
            public String apply(Job job) {
                return job.getGroup();
            }
        });
    }

    public List<String> getCities() {
        return getCitiesForCountry(null);
    }

    /**
     * @param country only cities of this country; null for all cities
     */
    public List<String> getCitiesForCountry(String country) {
        return getValues(R.string.all_cities, country, new Function<Job, String>() {
            @Override
            public String apply(Job job) {
                return job.getCompanyCity();
            }
        });
    }

    /**
     * Skips blank values and, when country is given, jobs whose trimmed country differs ignoring
     * case; duplicates are dropped by trimmed value, with case kept. For example, cities "
     * Berlin", "Berlin" and "Hamburg" give Berlin and Hamburg once each, after the all_cities
     * entry.
     */
    private List<String> getValues(int noFilterResource, String country, Function<Job, String> field) {
        ArrayList<String> values = new ArrayList<String>();
        for (Job job : jobs) {
            String value = field.apply(job);
            if (value == null || value.trim().isEmpty()) {
                continue;
            }
            if (country != null && (job.getCompanyCountry() == null || !job.getCompanyCountry().trim().equalsIgnoreCase(country.trim()))) {
                continue;
            }
            if (!values.contains(value.trim())) {
                values.add(value.trim());
            }
        }
        Collections.sort(values, new NullSaveComparator());
        // Inserted after sorting, so the no-filter entry always stays at index 0.
        values.add(0, context.getString(noFilterResource));
        return values;
    }

    /**
     * Counts the jobs that match the profile saved in the preferences.
     */
    public void setAvailableJobsForProfile() {
        SharedPreferences config = Config.getConfig(context);
        // Unset preferences are passed as null. The count is cached in a field, and
        // getAvailableJobsForProfile returns 0 until this method has run.
        availableJobsForProfile = JobListFilter.filter(jobs, null, config.getString("Country", null),
                config.getString("Position", null), config.getString("Employment", null),
                config.getString("City", null)).size();
    }

    public int getAvailableJobsForProfile() {
        return availableJobsForProfile;
    }
}
