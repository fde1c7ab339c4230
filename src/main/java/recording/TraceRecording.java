package recording;

import settings.TraceRecordingSettings;

/**
 * One stored trace recording: its settings and whether it has been stopped.
 */
public class TraceRecording {

    private final TraceRecordingSettings settings;
    private volatile boolean stopped;

    TraceRecording(final TraceRecordingSettings settings) {
        this.settings = settings;
    }

    public TraceRecordingSettings getSettings() {
        return settings;
    }

    public boolean isStopped() {
        return stopped;
    }

    void stop() {
        stopped = true;
    }
}
