/*
 * Builds a modal confirmation window once, in the constructor, and opens it each time a button
 * this listener is registered on is clicked. The Stop button stops the given recording through the
 * service and reloads the page. Cancel and the close button only dismiss the window. The buttons
 * and the window are package-visible so tests can click and inspect them.
 */
package app.trace.ui;

import com.google.common.annotations.VisibleForTesting;
import com.hivemq.spi.annotations.NotNull;
import com.hivemq.spi.annotations.Nullable;
import com.vaadin.server.FontAwesome;
import com.vaadin.server.Sizeable;
import com.vaadin.shared.ui.label.ContentMode;
import com.vaadin.ui.Button;
import com.vaadin.ui.HorizontalLayout;
import com.vaadin.ui.Label;
import com.vaadin.ui.UI;
import com.vaadin.ui.VerticalLayout;
import com.vaadin.ui.Window;

import components.WindowCloseButton;
import layouts.ConfirmButtonLayout;
import recording.TraceRecording;
import recording.TraceRecordingService;

public class StopRecordingDialog implements Button.ClickListener {

    private final UI ui;
    private final Window window;
    private final TraceRecording recording;
    private final TraceRecordingService recordings;
    private VerticalLayout contentLayout;
    @VisibleForTesting
    Button stopButton;
    @VisibleForTesting
    Button cancelButton;

    public StopRecordingDialog(final UI ui, final TraceRecording recording,
                               final TraceRecordingService recordings) {
        this.ui = ui;
        this.recording = recording;
        this.recordings = recordings;
        // The window must exist before buildWindow runs, since the close button and both button
        // listeners hold on to it.
        window = new Window();
        buildWindow();
    }

    @Override
    public void buttonClick(@Nullable final Button.ClickEvent clickEvent) {
        ui.addWindow(window);
        window.center();
        window.bringToFront();
    }

    private void buildWindow() {
        contentLayout = new VerticalLayout();
        contentLayout.setSpacing(true);

        final VerticalLayout content = new VerticalLayout();
        content.setStyleName("hmq-popup-layout");
        content.setSpacing(true);

        final HorizontalLayout topLayout = new HorizontalLayout();
        topLayout.setWidth(100f, Sizeable.Unit.PERCENTAGE);
        topLayout.setStyleName("hmq-popup-title");
        final Label iconLabel = new Label();
        iconLabel.setIcon(FontAwesome.QUESTION_CIRCLE);
        iconLabel.setStyleName("hmq-clients-help-head");
        final Label titleLabel = new Label("Stop Trace Recording?");
        titleLabel.setStyleName("hmq-clients-help-head");
        topLayout.addComponents(iconLabel, titleLabel, new WindowCloseButton(window, true, ""));

        final VerticalLayout messageLayout = new VerticalLayout();
        messageLayout.setStyleName("hmq-popup-content");
        // HTML content mode renders the text as markup.
        messageLayout.addComponent(new Label("Do you want to stop this trace recording?", ContentMode.HTML));

        final HorizontalLayout buttons = buildButtons();

        content.addComponent(topLayout);
        content.addComponent(messageLayout);
        content.addComponent(buttons);

        window.setContent(content);
        window.setStyleName("hmq-help");
        window.addStyleName("hmq-confirm-window");
        window.setClosable(true);
        window.setResizable(false);
        // Modal and fixed in place, so the rest of the page cannot be used until the dialog is
        // answered or closed.
        window.setModal(true);
        window.setDraggable(false);
    }

    @NotNull
    private HorizontalLayout buildButtons() {

        stopButton = new Button("Stop");
        stopButton.addStyleName("hmq-content-button");
        stopButton.addStyleName("hmq-confirm-yes");
        stopButton.setIcon(FontAwesome.STOP);
        stopButton.addClickListener(new Button.ClickListener() {
            @Override
            public void buttonClick(final Button.ClickEvent clickEvent) {
                // The page reload follows the stop directly; the window is not removed or closed
                // first.
                recordings.stop(recording);
                ui.getPage().reload();
            }
        });


        cancelButton = new Button("Cancel");
        cancelButton.addStyleName("hmq-content-button");
        cancelButton.addStyleName("hmq-confirm-no");
        cancelButton.setIcon(FontAwesome.TIMES);
        cancelButton.addClickListener(new Button.ClickListener() {
            @Override
            public void buttonClick(final Button.ClickEvent clickEvent) {
                // Removes the window from the UI and closes it; the window object stays built and
                // can be shown again by the next click.
                ui.removeWindow(window);
                window.close();
            }
        });

        // Stop is passed first and Cancel second to the shared confirm layout.
        return new ConfirmButtonLayout(stopButton, cancelButton);
    }

    @VisibleForTesting
    Window getWindow() {
        return window;
    }

}
