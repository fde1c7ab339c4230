/*
 * Drives the new-recording form through a real UI instance without a browser. open runs the UI's
 * init with a fake request, type and changeVariables send what the client would, and scripts
 * drains queued JavaScript. Each test gets a fresh UI, form and editor, but the recordings store
 * is static and shared, so each test stores names no other test uses. The tests cover name checks,
 * date range feedback, the start button's caption, the editor window's lines and what confirming
 * stores.
 */
package app.trace.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.hivemq.spi.message.Publish;
import com.hivemq.spi.message.Subscribe;
import com.vaadin.server.ClientMethodInvocation;
import com.vaadin.server.FontAwesome;
import com.vaadin.server.VaadinRequest;
import com.vaadin.shared.ui.textfield.TextFieldConstants;
import com.vaadin.ui.Button;
import com.vaadin.ui.HorizontalLayout;
import com.vaadin.ui.Label;
import com.vaadin.ui.TextField;
import com.vaadin.ui.UI;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.joda.time.DateTime;
import org.junit.Test;

import recording.TraceRecording;
import settings.TraceRecordingSettings;

public class NewTraceRecordingViewTest {

    /**
     * The navigator shows the "" view first, so the new UI's content is the form.
     */
    private final TraceRecordingUI ui = open();
    private final NewTraceRecordingView form = (NewTraceRecordingView) ui.getContent();
    /**
     * The editor is the start button's only click listener, so the first listener found is the
     * editor.
     */
    private final TraceRecordingEditor editor =
            (TraceRecordingEditor) form.startButton.getListeners(Button.ClickEvent.class).iterator().next();

    /**
     * Opens the app's UI as the servlet does for a browser at http://localhost:8080/.
     */
    static TraceRecordingUI open() {
        final TraceRecordingUI ui = new TraceRecordingUI();
        // The proxy answers getParameter for "v-loc" with a page location and returns null for
        // every other call, which is enough for init to show the default view.
        ui.doInit((VaadinRequest) Proxy.newProxyInstance(VaadinRequest.class.getClassLoader(),
                new Class<?>[]{VaadinRequest.class}, new InvocationHandler() {
                    @Override
                    public Object invoke(final Object proxy, final Method method, final Object[] args) {
                        return "getParameter".equals(method.getName()) && "v-loc".equals(args[0])
                                ? "http://localhost:8080/" : null;
                    }
                }), 1, null);
        return ui;
    }

    /**
     * Sends what the browser sends when the text is typed and the field is left.
     */
    private static void type(final TextField field, final String text) {
        final Map<String, Object> variables = new HashMap<>();
        // The current-text variable fires the text change listeners and "text" sets the value, as
        // leaving the field would.
        variables.put(TextFieldConstants.VAR_CUR_TEXT, text);
        variables.put("text", text);
        field.changeVariables(field, variables);
    }

    private static List<String> scripts(final UI ui) {
        final List<String> scripts = new ArrayList<>();
        // Retrieving pending calls empties the queue, so each call returns only the scripts queued
        // since the previous one.
        for (final ClientMethodInvocation call : ui.getPage().getJavaScript().retrievePendingRpcCalls()) {
            scripts.add((String) call.getParameters()[0]);
        }
        return scripts;
    }

    private void assertNameMessage(final String name, final String message) {
        type(form.nameField, name);
        assertEquals(message, form.nameMessage.getValue());
        // The label carries the invalid style exactly when a message is shown.
        assertEquals(!message.isEmpty(), form.nameLabel.getStyleName().contains("hmq-invalid-field"));
    }

    /**
     * Asserts that the window's message lines are the given ones, each holding its fragment.
     */
    private void assertLines(final String... fragments) {
        // The line count must match exactly, while each line only has to contain its fragment, so
        // the markup and text around it may vary.
        assertEquals(fragments.length, editor.getMessageLayout().getComponentCount());
        for (int i = 0; i < fragments.length; i++) {
            final String line = ((Label) editor.getMessageLayout().getComponent(i)).getValue();
            assertTrue(line, line.contains(fragments[i]));
        }
    }

    private static DateTime minutesFromNow(final int minutes) {
        // Millis are zeroed because the date fields keep whole seconds, so stored dates compare
        // equal to these.
        return DateTime.now().withMillisOfSecond(0).plusMinutes(minutes);
    }

    @Test
    public void typingANameChecksCharactersThenLengthThenDuplicates() {
        TraceRecordingUI.RECORDINGS.add(new TraceRecordingSettings.Builder().name("taken")
                .startDate(DateTime.now()).endDate(DateTime.now()).build());

        assertNameMessage("a!", "A name may only contain letters, numbers, dashes and underscores");
        // " ab " trims to two characters, so it passes the character check and fails on length.
        assertNameMessage(" ab ", "Name to short: A name needs at least 3 characters");
        assertNameMessage("taken", "Name already exists. Please choose another");
        assertNameMessage(" my-trace_1 ", "");
        assertTrue(form.dirty.get());
        assertTrue(scripts(ui).contains("window.onbeforeunload = function() { return false; };"));
    }

    @Test
    public void datesShowTheirRangeErrorsAndAFutureStartSchedules() {
        // "dateString" carries typed text, and text that does not parse gives the format message.
        form.startField.changeVariables(form.startField,
                Collections.<String, Object>singletonMap("dateString", "tomorrow"));
        assertEquals("Wrong date format. Please use this pattern: <br/>yyyy-MM-dd HH:mm:ss",
                form.startMessage.getValue());

        // A start two hours out lies after the default end one hour out.
        form.startField.setValue(minutesFromNow(120).toDate());
        assertEquals("Start must be before End", form.startMessage.getValue());
        assertTrue(form.startLabel.getStyleName().contains("hmq-invalid-field"));

        form.endField.setValue(minutesFromNow(180).toDate());
        assertEquals("", form.startMessage.getValue());
        assertFalse(form.startLabel.getStyleName().contains("hmq-invalid-field"));
        // A valid pair also bounds each field by the other: the start field's range ends at the
        // end value.
        assertEquals(form.endField.getValue(), form.startField.getRangeEnd());

        // A start in the future switches the button to scheduling.
        form.startField.setValue(minutesFromNow(30).toDate());
        assertEquals("Schedule Trace Recording", form.startButton.getCaption());
        assertEquals(FontAwesome.HOURGLASS_START, form.startButton.getIcon());
        assertEquals(form.startField.getValue(), form.endField.getRangeStart());

        form.endField.setValue(form.startField.getValue());
        assertEquals("End must be after Start", form.endMessage.getValue());

        form.startField.setValue(minutesFromNow(-1).toDate());
        assertEquals("Start Trace Recording", form.startButton.getCaption());
        assertEquals(FontAwesome.PLAY, form.startButton.getIcon());
    }

    @Test
    public void invalidSettingsListTheirErrorsInOrderAndAFixOpensTheConfirmation() {
        // The name "x" fails, the end an hour ago lies before the default start, and no filter or
        // message type is set, giving Name, Start, Filter and Message errors in that order under
        // the header line.
        type(form.nameField, "x");
        form.endField.setValue(minutesFromNow(-60).toDate());
        form.startButton.click();

        assertTrue(ui.getWindows().contains(editor.getWindow()));
        assertLines("The following settings are invalid", "<b>Name</b>", "<b>Start</b>", "<b>Filter</b>",
                "<b>Message</b>");
        assertFalse(editor.confirmButton.isVisible());
        // With errors, the confirm button is hidden and the cancel button just reads Ok.
        assertEquals("Ok", editor.cancelButton.getCaption());
        editor.cancelButton.click();
        assertFalse(ui.getWindows().contains(editor.getWindow()));

        TraceRecordingUI.RECORDINGS.add(new TraceRecordingSettings.Builder().name("in-use")
                .startDate(DateTime.now()).endDate(DateTime.now()).build());
        type(form.nameField, " in-use ");
        form.startField.setValue(null);
        form.startButton.click();
        assertLines("The following settings are invalid", "already exists", "<b>Start</b>", "<b>Filter</b>",
                "<b>Message</b>");

        final DateTime start = minutesFromNow(60);
        type(form.nameField, "scheduled");
        form.startField.setValue(start.toDate());
        form.endField.setValue(start.plusMinutes(30).toDate());
        // Fills the filter set directly, without going through the filter row.
        form.topicFilters.add("sensors/#");
        form.messageGroup.select(Publish.class);
        form.startButton.click();

        // A valid form shows the start in the field's pattern and the 30-minute length as "30m
        // 0s"; Schedule shows because the start is an hour away.
        assertLines("from <b>" + start.toString("yyyy-MM-dd HH:mm:ss") + "</b> to", "<b>30m 0s</b>");
        assertTrue(editor.confirmButton.isVisible());
        assertEquals("Schedule", editor.confirmButton.getCaption());
        assertEquals("Cancel", editor.cancelButton.getCaption());
    }

    @Test
    public void confirmingStoresTheRecordingAndOpensTheList() {
        // A start one minute ago with the end two hours after it leaves about 1h 58m from now, and
        // matching only "1h 5" lets the seconds vary.
        final DateTime start = minutesFromNow(-1);
        type(form.nameField, " started ");
        form.startField.setValue(start.toDate());
        form.endField.setValue(start.plusHours(2).toDate());
        final HorizontalLayout clientRow = form.clientFilterRow;
        ((TextField) clientRow.getComponent(0)).setValue(" client-1 ");
        ((Button) clientRow.getComponent(1)).click();
        form.messageGroup.select(Subscribe.class);
        // Selected in reverse item order, yet stored as Publish then Subscribe.
        form.messageGroup.select(Publish.class);
        form.startButton.click();

        final String duration = editor.durationLabel.getValue();
        assertTrue(duration, duration.startsWith("If you start this trace recording it will run for the next <b>1h 5"));
        // Drains the scripts that typing queued, so the check below sees only the one that
        // confirming queues.
        scripts(ui); // drops the scripts that typing installed
        editor.confirmButton.click();

        final TraceRecording recording = TraceRecordingUI.RECORDINGS.findByName("started").get();
        final TraceRecordingSettings settings = recording.getSettings();
        assertEquals(start, settings.getStartDate());
        assertEquals(start.plusHours(2), settings.getEndDate());
        assertEquals(Collections.singleton("client-1"), settings.getClientIdFilters());
        assertTrue(settings.getTopicFilters().isEmpty());
        assertEquals(Arrays.asList(Publish.class, Subscribe.class), new ArrayList<>(settings.getMessageTypes()));
        assertFalse(ui.getWindows().contains(editor.getWindow()));
        assertFalse(form.dirty.get());
        assertEquals(Collections.singletonList("window.onbeforeunload = function() { return; };"), scripts(ui));
        assertEquals("TraceRecordings", ui.getNavigator().getState());
        assertTrue(ui.getContent() instanceof TraceRecordingsView);
    }
}
