/*
 * Checks that findByName matches the whole name exactly and that stop marks only the recording
 * passed in.
 */
package recording;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import settings.TraceRecordingSettings;

public class TraceRecordingServiceTest {

    private final TraceRecordingService recordings = new TraceRecordingService();

    @Test
    public void findByNameTakesOnlyTheExactNameAndStopMarksOnlyThatRecording() {
        // Only names are set; the dates stay null, which add and findByName never read.
        recordings.add(new TraceRecordingSettings.Builder().name("first").build());
        recordings.add(new TraceRecordingSettings.Builder().name("second").build());

        final TraceRecording second = recordings.findByName("second").get();
        assertSame(recordings.getRecordings().get(1), second);
        // Neither case nor trailing spaces are ignored, so both lookups miss.
        assertFalse(recordings.findByName("Second").isPresent());
        assertFalse(recordings.findByName("second ").isPresent());

        recordings.stop(second);
        assertTrue(second.isStopped());
        assertFalse(recordings.findByName("first").get().isStopped());
    }
}
