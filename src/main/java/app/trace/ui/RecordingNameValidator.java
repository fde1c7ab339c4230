/*
 * Validates a recording name on every text change. It sets the shared dirty flag and installs a
 * before-unload script. It then checks the trimmed text in this order: allowed characters, a
 * length of at least 3, and uniqueness through the recording service. The first failing check
 * writes its message and styles the name label, and passing all three clears both.
 */
package app.trace.ui;

import com.vaadin.event.FieldEvents;
import com.vaadin.ui.Label;

import recording.TraceRecordingService;
import util.UiUtils;

import java.util.concurrent.atomic.AtomicBoolean;

public class RecordingNameValidator implements FieldEvents.TextChangeListener {

    private final Label messageLabel;
    private final Label nameLabel;
    private final AtomicBoolean dirty;
    private final TraceRecordingService recordings;

    public RecordingNameValidator(final Label messageLabel, final Label nameLabel,
                                  final AtomicBoolean dirty, final TraceRecordingService recordings) {
        this.messageLabel = messageLabel;
        this.nameLabel = nameLabel;
        this.dirty = dirty;
        this.recordings = recordings;
    }

    @Override
    public void textChange(final FieldEvents.TextChangeEvent textChangeEvent) {
        dirty.set(true);
        if (textChangeEvent.getComponent().getUI() != null) {
            UiUtils.setBeforeUnloadScript(textChangeEvent.getComponent().getUI(), "return false;");
        }
        // Trimming means surrounding spaces neither count toward the length nor fail the character
        // check, e.g. " ab " becomes "ab" and fails on length.
        final String recordingName = textChangeEvent.getText().trim();

        // An empty name matches this pattern, so it falls through to the length check.
        final String regex = "^[a-zA-Z0-9\\-_]*$";
        if (!recordingName.matches(regex)) {
            messageLabel.setValue("A name may only contain letters, numbers, dashes and underscores");
            nameLabel.addStyleName("hmq-invalid-field");
            return;
        }
        if (recordingName.length() < 3) {
            messageLabel.setValue("Name to short: A name needs at least 3 characters");
            nameLabel.addStyleName("hmq-invalid-field");
            return;
        }

        if (recordings.findByName(recordingName).isPresent()) {
            messageLabel.setValue("Name already exists. Please choose another");
            nameLabel.addStyleName("hmq-invalid-field");
        } else {
            nameLabel.removeStyleName("hmq-invalid-field");
            messageLabel.setValue("");
        }
    }
}
