/*
 * Lists the store's recordings in a four-column grid under a header row and rebuilds the grid on
 * each entry, so it shows the store as it is now. The last cell of a row is either a Stop button,
 * whose listener is a stop dialog, or the text "stopped".
 */
package app.trace.ui;

import com.vaadin.navigator.View;
import com.vaadin.navigator.ViewChangeListener;
import com.vaadin.server.FontAwesome;
import com.vaadin.shared.ui.label.ContentMode;
import com.vaadin.ui.Button;
import com.vaadin.ui.GridLayout;
import com.vaadin.ui.Label;
import com.vaadin.ui.UI;

import recording.TraceRecording;
import recording.TraceRecordingService;
import settings.TraceRecordingSettings;

/**
 * The "TraceRecordings" view: every stored recording with its name, start and end, and a Stop
 * button for each one that is not stopped yet. It is filled anew each time it is shown.
 */
class TraceRecordingsView extends GridLayout implements View {

    private static final String DATE_FORMAT = "yyyy-MM-dd HH:mm:ss";

    private final UI ui;
    private final TraceRecordingService recordings;

    TraceRecordingsView(final UI ui, final TraceRecordingService recordings) {
        // Four columns and one row; appending past the last cell adds rows, so the grid ends with
        // one row per recording plus the header.
        super(4, 1);
        this.ui = ui;
        this.recordings = recordings;
        setMargin(true);
        setSpacing(true);
    }

    @Override
    public void enter(final ViewChangeListener.ViewChangeEvent viewChangeEvent) {
        // Clearing and shrinking back to one row keeps repeated visits from piling up rows.
        removeAllComponents();
        setRows(1);
        // The empty fourth label fills the header row, so every recording starts in column 0.
        addComponents(new Label("<b>Name</b>", ContentMode.HTML), new Label("<b>Start</b>", ContentMode.HTML),
                new Label("<b>End</b>", ContentMode.HTML), new Label());
        for (final TraceRecording recording : recordings.getRecordings()) {
            final TraceRecordingSettings settings = recording.getSettings();
            addComponents(new Label(settings.getName()), new Label(settings.getStartDate().toString(DATE_FORMAT)),
                    new Label(settings.getEndDate().toString(DATE_FORMAT)));
            if (recording.isStopped()) {
                addComponent(new Label("stopped"));
            } else {
                final Button stopButton = new Button("Stop", FontAwesome.STOP);
                stopButton.addClickListener(new StopRecordingDialog(ui, recording, recordings));
                addComponent(stopButton);
            }
        }
    }
}
