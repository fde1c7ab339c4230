/*
 * Builds the form for a new trace recording: a name field, start and end date fields each with a
 * message label, two filter rows, a multi-select of five message types and a start button. The
 * dirty flag, the two filter sets and the message type list are shared by reference with the
 * listeners wired in the constructor. As a result, the start button's editor reads, at click time,
 * whatever the fields and listeners have gathered. enter does nothing, so the form keeps its
 * values between visits.
 */
package app.trace.ui;

import com.google.common.base.Joiner;
import com.hivemq.spi.message.Connect;
import com.hivemq.spi.message.Disconnect;
import com.hivemq.spi.message.Message;
import com.hivemq.spi.message.Publish;
import com.hivemq.spi.message.Subscribe;
import com.hivemq.spi.message.Unsubscribe;
import com.vaadin.data.Property;
import com.vaadin.navigator.View;
import com.vaadin.navigator.ViewChangeListener;
import com.vaadin.server.FontAwesome;
import com.vaadin.shared.ui.datefield.Resolution;
import com.vaadin.shared.ui.label.ContentMode;
import com.vaadin.ui.Button;
import com.vaadin.ui.DateField;
import com.vaadin.ui.HorizontalLayout;
import com.vaadin.ui.Label;
import com.vaadin.ui.OptionGroup;
import com.vaadin.ui.TextField;
import com.vaadin.ui.UI;
import com.vaadin.ui.VerticalLayout;

import recording.TraceRecordingService;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.atomic.AtomicBoolean;

import org.joda.time.LocalDateTime;

/**
 * The form for a new trace recording. It hands its fields and labels to the name and date range
 * validators and to the editor behind its start button, which share one dirty flag.
 */
class NewTraceRecordingView extends VerticalLayout implements View {

    /**
     * Shared by the name validator, both date range validators and the editor; the tests show that
     * a valid name sets it and that confirming a recording clears it.
     */
    final AtomicBoolean dirty = new AtomicBoolean();
    /**
     * Insertion-ordered and free of duplicates, so a filter added twice is kept once, and the
     * row's label lists filters in the order first added.
     */
    final Set<String> clientFilters = new LinkedHashSet<>();
    final Set<String> topicFilters = new LinkedHashSet<>();
    final List<Class<? extends Message>> messageTypes = new ArrayList<>();
    final Label nameLabel = new Label("Name");
    final TextField nameField = new TextField();
    final Label nameMessage = fieldMessage();
    final Label startLabel = new Label("Start");
    final DateField startField = dateField(new Date());
    final Label startMessage = fieldMessage();
    final Label endLabel = new Label("End");
    /**
     * Defaults to one hour after now, so a fresh form already holds a one-hour range starting now.
     */
    final DateField endField = dateField(LocalDateTime.now().plusHours(1).toDate());
    final Label endMessage = fieldMessage();
    final Label filterLabel = new Label("Filter");
    final HorizontalLayout clientFilterRow = filterRow("Client ID", clientFilters);
    final HorizontalLayout topicFilterRow = filterRow("Topic", topicFilters);
    final Label messageLabel = new Label("Messages");
    final OptionGroup messageGroup = new OptionGroup();
    final Button startButton = new Button("Start Trace Recording", FontAwesome.PLAY);

    NewTraceRecordingView(final UI ui, final TraceRecordingService recordings) {
        setMargin(true);
        setSpacing(true);
        nameField.addTextChangeListener(new RecordingNameValidator(nameMessage, nameLabel, dirty, recordings));
        // Both validators get the same arguments, mirrored: their own label, the other field,
        // their own message, the other label and message, the start button and the dirty flag. The
        // boolean is true only for the start field's validator.
        startField.addValueChangeListener(new DateRangeValidator(startLabel, endField, startMessage, endLabel,
                endMessage, startButton, true, dirty));
        endField.addValueChangeListener(new DateRangeValidator(endLabel, startField, endMessage, startLabel,
                startMessage, startButton, false, dirty));

        // Item ids are the message Class objects themselves, captioned with their simple names, so
        // selected ids can be cast back to Class.
        messageGroup.setMultiSelect(true);
        for (final Class<? extends Message> type : Arrays.asList(Connect.class, Disconnect.class, Publish.class,
                Subscribe.class, Unsubscribe.class)) {
            messageGroup.addItem(type);
            messageGroup.setItemCaption(type, type.getSimpleName());
        }
        messageGroup.addValueChangeListener(new Property.ValueChangeListener() {
            @Override
            @SuppressWarnings("unchecked")
            public void valueChange(final Property.ValueChangeEvent valueChangeEvent) {
                // Clears and refills the list from getItemIds, so it follows item order, not click
                // order: selecting Subscribe and then Publish gives Publish, Subscribe. The
                // unchecked cast holds because only Class items are added above.
                messageTypes.clear();
                for (final Object type : messageGroup.getItemIds()) {
                    if (messageGroup.isSelected(type)) {
                        messageTypes.add((Class<? extends Message>) type);
                    }
                }
            }
        });

        // The editor gets the shared collections themselves, so filters and types added after
        // construction are seen when the button is clicked.
        startButton.addClickListener(new TraceRecordingEditor(clientFilters, topicFilters, messageTypes, nameLabel,
                endLabel, startLabel, nameField, startField, endField, filterLabel, messageLabel, ui, recordings,
                dirty));
        addComponents(nameLabel, nameField, nameMessage, startLabel, startField, startMessage, endLabel, endField,
                endMessage, filterLabel, clientFilterRow, topicFilterRow, messageLabel, messageGroup, startButton);
    }

    @Override
    public void enter(final ViewChangeListener.ViewChangeEvent viewChangeEvent) {
    }

    private static Label fieldMessage() {
        final Label message = new Label("", ContentMode.HTML);
        message.setStyleName("hmq-field-message");
        return message;
    }

    private static DateField dateField(final Date value) {
        final DateField field = new DateField();
        // Second resolution with a matching pattern, so values keep whole seconds and typed text
        // must follow this pattern.
        field.setResolution(Resolution.SECOND);
        field.setDateFormat("yyyy-MM-dd HH:mm:ss");
        field.setValue(value);
        return field;
    }

    /**
     * A text field whose "Add" button puts the trimmed text into the filters and shows them all.
     */
    private static HorizontalLayout filterRow(final String prompt, final Set<String> filters) {
        final TextField field = new TextField();
        field.setInputPrompt(prompt);
        final Label shown = new Label();
        final Button addButton = new Button("Add", new Button.ClickListener() {
            @Override
            public void buttonClick(final Button.ClickEvent clickEvent) {
                // Trimmed, so " client-1 " is stored as "client-1"; blank input adds nothing, and
                // the field is cleared in either case.
                final String filter = field.getValue().trim();
                if (!filter.isEmpty()) {
                    filters.add(filter);
                    // Rewrites the label with the whole set each time, for example "a, b"; a
                    // duplicate leaves both the set and the text unchanged.
                    shown.setValue(Joiner.on(", ").join(filters));
                }
                field.setValue("");
            }
        });
        final HorizontalLayout row = new HorizontalLayout(field, addButton, shown);
        row.setSpacing(true);
        return row;
    }
}
