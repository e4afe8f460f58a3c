package com.obrelix.eb.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import android.content.Context;

import com.obrelix.eb.Host;
import com.obrelix.eb.util.Config;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class DataStoreTest {

    private final Context app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() throws Exception {
        Host.resetDataStore();
    }

    @Test
    public void parserReadsEveryFieldAndKeepsItemsBeforeABrokenPart() throws Exception {
        String[] names = {"jobTitle", "companyCountry", "companyCity", "companyStreet", "companyPostal",
                "companyEmail", "companyDesc", "functionalArea", "group", "jobPicture", "contactName",
                "contactLastName", "belowHeaderDescriptionText", "projectDesc", "applyMail", "url",
                "departmentDesc", "taskDesc", "requirementDesc"};
        StringBuilder xml = new StringBuilder("<jobs><job><id> 7 </id>");
        for (String name : names) {
            xml.append("<" + name + ">" + name + " M&amp;P##2</" + name + ">");
        }
        write("jobs.xml", xml + "</job>" + job(8, "Schweiz", "Bern", "Vertrieb", "Vollzeit") + "&x;"
                + job(9, "A", "B", "C", "D") + "</jobs>");
        write("events.xml", "<events><event><title>Tag &amp; Nacht</title><date> 05.03.2025 </date>"
                + "<location>Hamburg</location><url>http://e.example/1</url></event>&x;<event/></events>");
        DataStore store = DataStore.getInstance(app);

        assertEquals(2, store.getJobs().size());
        Job job = store.getJobs().get(0);
        assertEquals(7, job.getId());
        for (String name : names) {
            String getter = "get" + Character.toUpperCase(name.charAt(0)) + name.substring(1);
            assertEquals(name + " M&P##2", Job.class.getMethod(getter).invoke(job));
        }
        assertEquals("Bern", store.getJobWithId(8).getCompanyCity());
        assertNull(store.getJobWithId(9));
        assertEquals(1, store.getEvents().size());
        Event event = store.getEvents().get(0);
        assertEquals(Arrays.asList("Tag & Nacht", "05.03.2025", "Hamburg", "http://e.example/1"),
                Arrays.asList(event.getTitle(), event.getDate(), event.getLocation(), event.getUrl()));
    }

    @Test
    public void spinnerListsAndProfileCountFollowTheJobs() throws Exception {
        write("jobs.xml", "<jobs>" + job(1, "Schweiz", "Zürich", "Vertrieb", "Vollzeit")
                + job(2, " Deutschland ", "Berlin", "Entwicklung", "Teilzeit")
                + job(3, "Deutschland", "Aachen ", "Entwicklung", "Vollzeit")
                + job(4, "Deutschland", "Berlin", "Vertrieb", "Vollzeit")
                + job(5, "Schweiz", " ", "Produktion", "Praktikum") + "</jobs>");
        DataStore store = DataStore.getInstance(app);

        assertEquals(Arrays.asList("Alle Länder", "Deutschland", "Schweiz"), store.getCountries());
        assertEquals(Arrays.asList("Alle Positionen", "Entwicklung", "Produktion", "Vertrieb"), store.getPositions());
        assertEquals(Arrays.asList("Alle Anstellungsarten", "Praktikum", "Teilzeit", "Vollzeit"),
                store.getEmploymentTypes());
        assertEquals(Arrays.asList("Alle Städte", "Aachen", "Berlin", "Zürich"), store.getCitiesForCountry(null));
        assertEquals(Arrays.asList("Alle Städte", "Aachen", "Berlin"), store.getCitiesForCountry("deutschland"));

        assertEquals(5, count(null, null, null, null));
        assertEquals(3, count("Deutschland", null, null, null));
        assertEquals(2, count("Deutschland", "Entwicklung", null, null));
        assertEquals(1, count("Deutschland", "Entwicklung", "Vollzeit", null));
        assertEquals(2, count(null, null, null, "berlin "));
    }

    @Test
    public void loadRefillsTheSameListsAndAMissingFileKeepsThem() throws Exception {
        DataStore store = DataStore.getInstance(app);
        List<Job> jobs = store.getJobs();
        List<Event> events = store.getEvents();
        assertEquals(0, jobs.size() + events.size());

        store.loadJobs(write("a.xml", "<jobs>" + job(1, "A", "B", "C", "D") + job(2, "A", "Köln", "C", "D") + "</jobs>"));
        store.loadEvents(write("b.xml", "<events><event><title>T</title></event></events>"));
        String none = new File(app.getCacheDir(), "none.xml").getPath();
        store.loadJobs(none);
        store.loadEvents(none);
        assertSame(jobs, store.getJobs());
        assertSame(events, store.getEvents());
        assertEquals(2, jobs.size());
        assertEquals(1, events.size());
        assertEquals("Köln", store.getJobWithId(2).getCompanyCity());

        store.loadJobs(write("c.xml", "<jobs>" + job(3, "A", "B", "C", "D") + "</jobs>"));
        assertSame(jobs, store.getJobs());
        assertEquals(1, jobs.size());
        assertNull(store.getJobWithId(2));
    }

    private int count(String country, String position, String employment, String city) {
        DataStore store = DataStore.getInstance(app);
        Config.getConfig(app).edit().putString("Country", country).putString("Position", position)
                .putString("Employment", employment).putString("City", city).commit();
        store.setAvailableJobsForProfile();
        return store.getAvailableJobsForProfile();
    }

    private static String job(int id, String country, String city, String position, String group) {
        return "<job><id>" + id + "</id><companyCountry>" + country + "</companyCountry><companyCity>" + city
                + "</companyCity><functionalArea>" + position + "</functionalArea><group>" + group + "</group></job>";
    }

    private String write(String name, String xml) throws Exception {
        File file = new File(app.getCacheDir(), name);
        Files.write(file.toPath(), xml.getBytes(StandardCharsets.UTF_8));
        return file.getPath();
    }
}
