/*
 * Validates one date field of a start and end pair each time its value changes, with isStart
 * giving its role and otherDate the opposite field. Every change sets the shared dirty flag and
 * installs a before-unload script. A missing or unparsable date shows a format error and stops
 * there. For the start role the action button switches between scheduling and starting. When both
 * dates are set and ordered, it narrows the other field's selectable range, clears the shared
 * range error and then clears this field's own error.
 */
package app.trace.ui;

import com.vaadin.data.Property;
import com.vaadin.server.FontAwesome;
import com.vaadin.ui.Button;
import com.vaadin.ui.DateField;
import com.vaadin.ui.Label;

import util.UiUtils;

import java.util.Date;
import java.util.concurrent.atomic.AtomicBoolean;

import org.joda.time.LocalDateTime;

public class DateRangeValidator implements Property.ValueChangeListener {
    private final Label fieldLabel;
    private final Label messageLabel;
    private final DateField otherDate;
    private final Label rangeLabel;
    private final Label rangeMessageLabel;
    private final Button actionButton;
    private final boolean isStart;
    /**
     * Shared with the other form listeners; it is set on every change here and never cleared.
     */
    private final AtomicBoolean dirty;

    public DateRangeValidator(final Label fieldLabel, final DateField otherDate, final Label messageLabel,
                              final Label rangeLabel, final Label rangeMessageLabel, final Button actionButton,
                              final boolean isStart, final AtomicBoolean dirty) {
        this.fieldLabel = fieldLabel;
        this.otherDate = otherDate;
        this.messageLabel = messageLabel;
        this.rangeLabel = rangeLabel;
        this.rangeMessageLabel = rangeMessageLabel;
        this.actionButton = actionButton;
        this.isStart = isStart;
        this.dirty = dirty;
    }

    @Override
    public void valueChange(final Property.ValueChangeEvent valueChangeEvent) {
        final DateField component = (DateField) valueChangeEvent.getProperty();

        dirty.set(true);
        if (component.getUI() != null) {
            UiUtils.setBeforeUnloadScript(component.getUI(), "return false;");
        }
        // A null value or text the field cannot parse shows the pattern and returns before the
        // button or the range is touched.
        if (!component.isValid() || component.getValue() == null) {
            showError("Wrong date format. Please use this pattern: <br/>" + component.getDateFormat());
            return;
        }
        final Date date = component.getValue();

        if (isStart) {
            // Only a start strictly after the current time gives the schedule caption, e.g. now
            // 10:00 and start 10:05; a start of exactly now or earlier gives the start caption.
            if (date.after(LocalDateTime.now().toDate())) {
                actionButton.setCaption("Schedule Trace Recording");
                actionButton.setIcon(FontAwesome.HOURGLASS_START);
            } else {
                actionButton.setCaption("Start Trace Recording");
                actionButton.setIcon(FontAwesome.PLAY);
            }
        }

        if (otherDate.getValue() != null) {
            if (isStart) {
                // Only an end strictly earlier than the start fails here, so equal dates pass and
                // the end field's range gets the new start as its lower bound.
                if (otherDate.getValue().before(date)) {
                    showError("Start must be before End");
                    return;
                } else {
                    otherDate.setRangeStart(date);
                }
                if (isOrdered(date, otherDate.getValue())) {
                    clearRangeError();
                }
            } else {
                // In the end role the start must be strictly earlier, so an end equal to the start
                // is rejected here.
                if (!otherDate.getValue().before(date)) {
                    showError("End must be after Start");
                    return;
                } else {
                    otherDate.setRangeEnd(date);
                }
                if (isOrdered(otherDate.getValue(), date)) {
                    clearRangeError();
                }
            }
        }
        // Reached when the other field is empty or the pair is ordered; only this field's own
        // message and style are cleared.
        clearError();

    }

    private boolean isOrdered(final Date start, final Date end) {
        return !end.before(start);
    }


    private void showError(final String message) {
        messageLabel.setValue(message);
        fieldLabel.addStyleName("hmq-invalid-field");
    }

    private void clearError() {
        messageLabel.setValue("");
        fieldLabel.removeStyleName("hmq-invalid-field");
    }

    private void clearRangeError() {
        rangeMessageLabel.setValue("");
        rangeLabel.removeStyleName("hmq-invalid-field");
    }
}
