package com.obrelix.eb.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.Context;

import com.obrelix.eb.Host;
import com.obrelix.eb.util.NullSaveComparator;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class DataStoreTest {

    private final Context app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() throws Exception {
        Host.resetDataStore();
    }

    @Test
    public void brokenFeedKeepsItemsBeforeTheErrorAndAMissingFileKeepsTheLists() throws Exception {
        write("jobs.xml", "<jobs><job><id> 7 </id><jobTitle>M&amp;P</jobTitle></job>"
                + "<job><id>8</id></job>&x;<job><id>9</id></job></jobs>");
        write("events.xml", "<events><event><title>Tag &amp; Nacht</title></event>&x;<event/></events>");
        DataStore store = DataStore.getInstance(app);

        assertEquals(2, store.getJobs().size());
        assertEquals("M&P", store.getJobWithId(7).getJobTitle());
        assertNull(store.getJobWithId(9));
        assertEquals(1, store.getEvents().size());
        assertEquals("Tag & Nacht", store.getEvents().get(0).getTitle());

        String none = new File(app.getCacheDir(), "none.xml").getPath();
        store.loadJobs(none);
        store.loadEvents(none);
        assertEquals(2, store.getJobs().size());
        assertEquals(1, store.getEvents().size());

        // missing values sort before any value, in both orders of comparing
        NullSaveComparator order = new NullSaveComparator();
        assertEquals(-1, Integer.signum(order.compare(null, "a")));
        assertEquals(1, Integer.signum(order.compare("a", null)));
        assertEquals(0, order.compare(null, null));
    }

    private void write(String name, String xml) throws Exception {
        Files.write(new File(app.getCacheDir(), name).toPath(), xml.getBytes(StandardCharsets.UTF_8));
    }
}
