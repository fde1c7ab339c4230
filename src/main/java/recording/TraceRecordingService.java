package recording;

import settings.TraceRecordingSettings;

import java.util.List;
import java.util.Optional;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The trace recordings, kept in memory in the order they were added.
 */
public class TraceRecordingService {

    private final List<TraceRecording> recordings = new CopyOnWriteArrayList<>();

    public void add(final TraceRecordingSettings settings) {
        recordings.add(new TraceRecording(settings));
    }

    /**
     * The recording whose name is exactly the given one, if there is one.
     */
    public Optional<TraceRecording> findByName(final String name) {
        for (final TraceRecording recording : recordings) {
            if (recording.getSettings().getName().equals(name)) {
                return Optional.of(recording);
            }
        }
        return Optional.empty();
    }

    public void stop(final TraceRecording recording) {
        recording.stop();
    }

    public List<TraceRecording> getRecordings() {
        return recordings;
    }
}
