/*
 * Drives the list view and its stop dialog through the same test UI as the form tests. The
 * recordings store is static, so entries from other tests may come first. The checks therefore
 * read rows counted back from the last one, where this test's own entries are.
 */
package app.trace.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.vaadin.server.ClientMethodInvocation;
import com.vaadin.ui.Button;
import com.vaadin.ui.HorizontalLayout;
import com.vaadin.ui.Label;
import com.vaadin.ui.VerticalLayout;

import org.joda.time.DateTime;
import org.junit.Test;

import recording.TraceRecording;
import settings.TraceRecordingSettings;

public class TraceRecordingsViewTest {

    private final TraceRecordingUI ui = NewTraceRecordingViewTest.open();

    private static TraceRecording store(final String name) {
        // A fixed start and end ninety minutes apart, so the formatted cells can be compared with
        // exact text.
        TraceRecordingUI.RECORDINGS.add(new TraceRecordingSettings.Builder().name(name)
                .startDate(new DateTime(2026, 12, 17, 10, 0)).endDate(new DateTime(2026, 12, 17, 11, 30)).build());
        return TraceRecordingUI.RECORDINGS.findByName(name).get();
    }

    private static TraceRecordingsView showList(final TraceRecordingUI ui) {
        ui.getNavigator().navigateTo("TraceRecordings");
        return (TraceRecordingsView) ui.getContent();
    }

    private static String text(final TraceRecordingsView list, final int column, final int row) {
        final Object cell = list.getComponent(column, row);
        // A cell is either the Stop button or a label.
        return cell instanceof Button ? ((Button) cell).getCaption() : ((Label) cell).getValue();
    }

    @Test
    public void theListShowsEveryRecordingWithStopForTheRunningOnes() {
        store("list-running");
        // The second recording is stopped before the list is built, so its last cell is the
        // "stopped" label.
        TraceRecordingUI.RECORDINGS.stop(store("list-stopped"));

        final TraceRecordingsView list = showList(ui);
        final int last = list.getRows() - 1;
        // One row per stored recording, plus the header row.
        assertEquals(TraceRecordingUI.RECORDINGS.getRecordings().size() + 1, list.getRows());
        assertEquals("list-running", text(list, 0, last - 1));
        assertEquals("2026-12-17 10:00:00", text(list, 1, last - 1));
        assertEquals("2026-12-17 11:30:00", text(list, 2, last - 1));
        assertEquals("Stop", text(list, 3, last - 1));
        assertEquals("list-stopped", text(list, 0, last));
        assertEquals("stopped", text(list, 3, last));
    }

    @Test
    public void stopAsksBeforeStoppingAndCancelOrCloseLeaveTheRecording() {
        final TraceRecording recording = store("to-stop");
        final TraceRecordingsView list = showList(ui);
        final Button stop = (Button) list.getComponent(3, list.getRows() - 1);
        final StopRecordingDialog dialog =
                (StopRecordingDialog) stop.getListeners(Button.ClickEvent.class).iterator().next();

        stop.click();
        assertTrue(ui.getWindows().contains(dialog.getWindow()));
        dialog.cancelButton.click();
        assertFalse(ui.getWindows().contains(dialog.getWindow()));

        stop.click();
        final VerticalLayout content = (VerticalLayout) dialog.getWindow().getContent();
        ((Button) ((HorizontalLayout) content.getComponent(0)).getComponent(2)).click();
        assertFalse(ui.getWindows().contains(dialog.getWindow()));
        assertFalse(recording.isStopped());

        stop.click();
        // Drains earlier calls so that the reload is the first call queued by stopping.
        ui.retrievePendingRpcCalls();
        dialog.stopButton.click();
        assertTrue(recording.isStopped());
        final ClientMethodInvocation reload = ui.retrievePendingRpcCalls().get(0);
        assertEquals("reload", reload.getMethodName());
        // A fresh UI sees the stop, because the store is shared across UIs.
        assertEquals("stopped", text(showList(NewTraceRecordingViewTest.open()), 3, list.getRows() - 1));
    }
}
