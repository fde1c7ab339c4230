/*
 * Shows a final confirmation dialog before a trace recording is created from form state owned by
 * the caller. That state is the client and topic filter sets, the message type list, the name
 * field and the two date fields, all read by reference when the dialog opens and again when it is
 * confirmed. Each click on the button it listens to adds the modal window and runs validateInput
 * to rebuild the error list. updateStartState then switches the window between an invalid state
 * with only an Ok button and a start or schedule question with the expected duration. Confirming
 * builds TraceRecordingSettings, adds it to the service, clears the changed flag and navigates to
 * the TraceRecordings view.
 */
package app.trace.ui;

import com.google.common.annotations.VisibleForTesting;
import com.hivemq.spi.annotations.NotNull;
import com.hivemq.spi.message.Message;
import com.vaadin.server.FontAwesome;
import com.vaadin.server.Sizeable;
import com.vaadin.shared.ui.label.ContentMode;
import com.vaadin.ui.Alignment;
import com.vaadin.ui.Button;
import com.vaadin.ui.DateField;
import com.vaadin.ui.HorizontalLayout;
import com.vaadin.ui.Label;
import com.vaadin.ui.TextField;
import com.vaadin.ui.UI;
import com.vaadin.ui.VerticalLayout;
import com.vaadin.ui.Window;

import components.WindowCloseButton;
import layouts.ConfirmButtonLayout;
import recording.TraceRecordingService;
import settings.TraceRecordingSettings;
import util.UiUtils;

import java.util.List;
import java.util.Set;
import java.util.concurrent.atomic.AtomicBoolean;

import org.joda.time.DateTime;
import org.joda.time.LocalDateTime;

public class TraceRecordingEditor implements Button.ClickListener {

    /**
     * The filter sets and message types are the caller's own collections, so edits made after
     * construction are seen by the next validation and by confirm.
     */
    private final Set<String> clientFilters;
    private final Set<String> topicFilters;
    private final List<Class<? extends Message>> messageTypes;
    private final Label nameLabel;
    private final Label endLabel;
    private final Label startLabel;
    private final TextField nameField;
    private final DateField startField;
    private final DateField endField;
    private final Label filterLabel;
    private final Label messageLabel;
    private final UI ui;
    private final TraceRecordingService recordings;
    /**
     * Shared unsaved-changes flag; this class only clears it, after a recording was added.
     */
    private final AtomicBoolean changed;
    private final Window window;
    /**
     * Assigned in buildLayout; its children are rebuilt on every opening by validateInput and
     * updateStartState.
     */
    private VerticalLayout messageLayout;
    /**
     * The four error labels are created once and then added to or removed from messageLayout as
     * checks fail or pass.
     */
    private final Label nameError;
    private final Label rangeError;
    private final Label filterError;
    private final Label scheduleLabel;
    @VisibleForTesting
    final Label durationLabel;
    private final Label invalidHint;
    private final Label messageError;
    private Label titleLabel;
    private Label iconLabel;
    private HorizontalLayout buttonLayout;
    @VisibleForTesting
    Button confirmButton;
    @VisibleForTesting
    Button cancelButton;


    public TraceRecordingEditor(final Set<String> clientFilters, final Set<String> topicFilters,
                                final List<Class<? extends Message>> messageTypes, final Label nameLabel,
                                final Label endLabel, final Label startLabel, final TextField nameField,
                                final DateField startField, final DateField endField, final Label filterLabel,
                                final Label messageLabel, final UI ui, final TraceRecordingService recordings, final AtomicBoolean changed) {
        this.clientFilters = clientFilters;
        this.topicFilters = topicFilters;
        this.messageTypes = messageTypes;
        this.nameLabel = nameLabel;
        this.endLabel = endLabel;
        this.startLabel = startLabel;
        this.nameField = nameField;
        this.startField = startField;
        this.endField = endField;
        this.filterLabel = filterLabel;
        this.messageLabel = messageLabel;
        this.ui = ui;
        this.recordings = recordings;
        this.changed = changed;
        // The window has to exist before buildLayout runs, since the close button and the button
        // listeners refer to it.
        window = new Window();

        // This default text is rewritten by the duplicate-name check and restored by isNameInvalid
        // on each validation.
        nameError = new Label("&#x25CF; <b>Name</b> must at least have a length of <b>3</b> characters. Only <b>Letters</b>, <b>numbers</b>, <b>underscores</b> and <b>dashes</b> are allowed", ContentMode.HTML);
        rangeError = new Label("&#x25CF; <b>Start</b> must be before <b>End</b>", ContentMode.HTML);
        filterError = new Label("&#x25CF; At least one <b>Filter</b> must be set", ContentMode.HTML);
        messageError = new Label("&#x25CF; At least one <b>Message</b> must be selected", ContentMode.HTML);
        scheduleLabel = new Label("", ContentMode.HTML);
        durationLabel = new Label("", ContentMode.HTML);
        invalidHint = new Label("The following settings are invalid. Please correct them to start a trace recording. ", ContentMode.HTML);

        nameError.setStyleName("hmq-invalid-field");
        rangeError.setStyleName("hmq-invalid-field");
        filterError.setStyleName("hmq-invalid-field");
        messageError.setStyleName("hmq-invalid-field");

        // Runs last because it needs the window and the labels above, and it assigns the layout,
        // title, icon and button fields that buttonClick relies on.
        buildLayout();
    }

    @Override
    public void buttonClick(Button.ClickEvent clickEvent) {
        ui.addWindow(window);
        // Centering only applies once addWindow has attached the window to the UI.
        if (window.isAttached()) {
            window.center();
            window.bringToFront();
        }

        // Validation runs on every opening, so the dialog reflects the form as it is at that
        // click.
        updateStartState(validateInput());
    }

    private void updateStartState(final boolean valid) {
        // The invalid state hides the confirm button and turns Cancel into a right-aligned Ok,
        // leaving only a way to close the dialog.
        if (!valid) {
            iconLabel.setIcon(FontAwesome.WARNING);
            titleLabel.setValue("Invalid Trace Recording Settings");
            cancelButton.setCaption("Ok");
            buttonLayout.setComponentAlignment(cancelButton, Alignment.MIDDLE_RIGHT);
            confirmButton.setEnabled(false);
            confirmButton.setVisible(false);
        } else {
            // Restores everything the invalid state changed, since the same window may have been
            // shown as invalid on an earlier click.
            buttonLayout.setComponentAlignment(cancelButton, Alignment.MIDDLE_LEFT);
            confirmButton.setEnabled(true);
            confirmButton.setVisible(true);
            cancelButton.setCaption("Cancel");

            iconLabel.setIcon(FontAwesome.QUESTION_CIRCLE);

            // Validation has made sure that both date fields hold a value. A scheduled recording
            // runs from its start, one that starts now runs from now.
            final LocalDateTime chosenStart = new LocalDateTime(startField.getValue());
            // A start already in the past is replaced by now, e.g. start 09:00, now 10:00 and end
            // 12:00 give the duration from 10:00 to 12:00.
            final String duration = UiUtils
                    .formatDuration(chosenStart.isBefore(LocalDateTime.now()) ? LocalDateTime.now() : chosenStart,
                            new LocalDateTime(endField.getValue()));
            // Only a start strictly after the current time counts as scheduled, the same test the
            // start field's DateRangeValidator uses for the button caption.
            if (startField.getValue().after(LocalDateTime.now().toDate())) {
                titleLabel.setValue("Schedule Trace Recording?");
                final String start = new LocalDateTime(startField.getValue()).toString("yyyy-MM-dd HH:mm:ss");
                final String end = new LocalDateTime(endField.getValue()).toString("yyyy-MM-dd HH:mm:ss");
                scheduleLabel
                        .setValue("Do you want schedule this trace recording from <b>" + start + "</b> to <b>" + end + "</b>");
                durationLabel.setValue("This trace will run for <b>" + duration + "</b>.");
                // On a valid opening validateInput has removed every error, the hint and these
                // labels, so these become the only messages.
                messageLayout.addComponent(scheduleLabel);
                messageLayout.addComponent(durationLabel);
                confirmButton.setCaption("Schedule");
                confirmButton.setIcon(FontAwesome.HOURGLASS_START);
            } else {
                titleLabel.setValue("Start Trace Recording?");
                durationLabel
                        .setValue("If you start this trace recording it will run for the next <b>" + duration + "</b>.");
                // Only the duration is shown here; the schedule label stays out of the layout.
                messageLayout.addComponent(durationLabel);
                confirmButton.setCaption("Start");
                confirmButton.setIcon(FontAwesome.PLAY);
            }
        }
    }

    private void showDuration(final String durationPrefix) {
        final LocalDateTime start = new LocalDateTime(startField.getValue());
        final String duration =
                UiUtils.formatDuration((start.isBefore(LocalDateTime.now())) ? LocalDateTime.now() : start,
                        new LocalDateTime(endField.getValue()));
        durationLabel.setValue(durationPrefix + "<b>" + duration + "</b>");
    }

    private boolean validateInput() {
        boolean startValid = true;

        // The schedule and duration labels are dropped first, so an earlier valid opening does not
        // leave them beside new errors.
        messageLayout.removeComponent(scheduleLabel);
        messageLayout.removeComponent(durationLabel);

        // The index places each failing error at the top in check order: name, range, filter,
        // message. E.g. an invalid name and empty filters put nameError at 0 and filterError at 1,
        // and the hint later inserted at 0 pushes both down one.
        int index = 0;
        if (isNameInvalid()) {
            nameLabel.addStyleName("hmq-invalid-field");
            messageLayout.addComponent(nameError, index++);
            startValid = false;
        } else {
            // This check only runs once the format is valid. Like the format check, it uses the
            // trimmed name.
            if (recordings.findByName(nameField.getValue().trim()).isPresent()) {
                // The same nameError label carries the duplicate text, so at most one name message
                // shows.
                nameLabel.addStyleName("hmq-invalid-field");
                nameError.setValue("&#x25CF; A trace recording with the name <b>" + nameField.getValue() + "</b> already exists");
                messageLayout.addComponent(nameError, index++);
                startValid = false;
            } else {
                messageLayout.removeComponent(nameError);
                nameLabel.removeStyleName("hmq-invalid-field");
            }
        }

        // An empty date fails here. The comparison is strict, so equal start and end are accepted.
        if (startField.getValue() == null || endField.getValue() == null
                || endField.getValue().before(startField.getValue())) {
            startLabel.addStyleName("hmq-invalid-field");
            endLabel.addStyleName("hmq-invalid-field");
            messageLayout.addComponent(rangeError, index++);
            startValid = false;
        } else {
            messageLayout.removeComponent(rangeError);
            startLabel.removeStyleName("hmq-invalid-field");
            endLabel.removeStyleName("hmq-invalid-field");
        }

        // Either kind of filter is enough; only both sets being empty fails.
        if (clientFilters.isEmpty() && topicFilters.isEmpty()) {
            filterLabel.addStyleName("hmq-invalid-field");
            messageLayout.addComponent(filterError, index++);
            startValid = false;
        } else {
            messageLayout.removeComponent(filterError);
            filterLabel.removeStyleName("hmq-invalid-field");
        }

        if (messageTypes.isEmpty()) {
            messageLabel.addStyleName("hmq-invalid-field");
            // The index is not advanced here, since the message error is the last error placed.
            messageLayout.addComponent(messageError, index);
            startValid = false;
        } else {
            messageLayout.removeComponent(messageError);
            messageLabel.removeStyleName("hmq-invalid-field");
        }

        if (!startValid) {
            // The hint goes to position 0, above every error that was just placed.
            messageLayout.addComponent(invalidHint, 0);
        } else {
            messageLayout.removeComponent(invalidHint);
        }

        return startValid;
    }

    private boolean isNameInvalid() {
        // Trimmed like the name validator and the confirm step, so " abc " counts as the
        // three-character name abc.
        final String name = nameField.getValue().trim();
        // Resets the text that the duplicate-name message may have replaced on an earlier opening.
        nameError.setValue("&#x25CF; <b>Name</b> must at least have a length of <b>3</b> characters. Only <b>Letters</b>, <b>numbers</b>, <b>underscores</b> and <b>dashes</b> are allowed");
        // Length is checked before the pattern, so a short name, including an empty one, fails
        // here without the regex.
        if(name.length() < 3) {
            return true;
        }
        final String regex = "^[a-zA-Z0-9\\-_]*$";
        // E.g. "my trace" is long enough but fails the pattern because of the space.
        return !name.matches(regex);
    }

    /**
     * Builds the title bar, the empty message area and the buttons; the title text and icon are
     * set by updateStartState on each opening.
     */
    private void buildLayout() {

        final VerticalLayout content = new VerticalLayout();
        content.setStyleName("hmq-popup-layout");
        content.setSpacing(true);

        final HorizontalLayout topLayout = new HorizontalLayout();
        topLayout.setWidth(100f, Sizeable.Unit.PERCENTAGE);
        topLayout.setStyleName("hmq-popup-title");
        iconLabel = new Label();
        iconLabel.setIcon(FontAwesome.QUESTION_CIRCLE);
        iconLabel.setStyleName("hmq-clients-help-head");
        titleLabel = new Label();
        titleLabel.setStyleName("hmq-clients-help-head");
        topLayout.addComponents(iconLabel, titleLabel, new WindowCloseButton(window, true, ""));

        messageLayout = new VerticalLayout();
        messageLayout.setStyleName("hmq-popup-content");

        final HorizontalLayout buttons = buildButtons();

        content.addComponent(topLayout);
        content.addComponent(messageLayout);
        content.addComponent(buttons);

        window.setContent(content);
        window.setStyleName("hmq-help");
        window.addStyleName("hmq-confirm-window");
        window.addStyleName("hmq-popup-save-trace");
        window.setClosable(true);
        window.setResizable(false);
        // Modal and fixed, so the form behind cannot be edited while the dialog is open.
        window.setModal(true);
        window.setDraggable(false);
    }

    @NotNull
    private HorizontalLayout buildButtons() {

        // No caption here; updateStartState sets the caption and icon to Start or Schedule before
        // the button is shown.
        confirmButton = new Button();
        confirmButton.addStyleName("hmq-content-button");
        confirmButton.addStyleName("hmq-confirm-yes");
        confirmButton.setIcon(FontAwesome.CHECK);
        confirmButton.addClickListener(new Button.ClickListener() {
            @Override
            public void buttonClick(final Button.ClickEvent clickEvent) {

                // The settings take every current filter and message type, the trimmed name and the
                // dates as entered.
                final TraceRecordingSettings.Builder builder =
                        new TraceRecordingSettings.Builder();
                for (final String clientId : clientFilters) {
                    builder.addClientIdFilter(clientId);
                }
                for (final String topic : topicFilters) {
                    builder.addTopicFilter(topic);
                }
                for (final Class<? extends Message> messageType : messageTypes) {
                    builder.addMessageType(messageType);
                }
                builder.name(nameField.getValue().trim());
                // The dates are converted to Joda DateTime as entered, without replacing a past
                // start with now as the duration display does.
                builder.startDate(new DateTime(startField.getValue()));
                builder.endDate(new DateTime(endField.getValue()));

                // The recording is added before the window closes and the view changes.
                recordings.add(builder.build());

                ui.removeWindow(window);
                window.close();
                // Clearing the flag and replacing the "return false;" script set by the validators
                // ends the unsaved-changes state before navigating.
                changed.set(false);

                UiUtils.setBeforeUnloadScript(ui, "return;");
                ui.getNavigator().navigateTo("TraceRecordings");
            }
        });

        cancelButton = new Button("Cancel");
        cancelButton.addStyleName("hmq-content-button");
        cancelButton.addStyleName("hmq-confirm-no");
        cancelButton.setIcon(FontAwesome.TIMES);
        cancelButton.addClickListener(new Button.ClickListener() {
            @Override
            public void buttonClick(final Button.ClickEvent clickEvent) {
                ui.removeWindow(window);
                window.close();
            }
        });

        // Kept in a field because updateStartState realigns the cancel button inside it.
        buttonLayout = new ConfirmButtonLayout(confirmButton, cancelButton);
        return buttonLayout;
    }

    @VisibleForTesting
    Window getWindow() {
        return window;
    }

    @VisibleForTesting
    VerticalLayout getMessageLayout() {
        return messageLayout;
    }
}
