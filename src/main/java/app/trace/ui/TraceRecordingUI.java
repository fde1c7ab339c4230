package app.trace.ui;

import com.vaadin.annotations.StyleSheet;
import com.vaadin.annotations.Theme;
import com.vaadin.annotations.VaadinServletConfiguration;
import com.vaadin.navigator.Navigator;
import com.vaadin.server.VaadinRequest;
import com.vaadin.server.VaadinServlet;
import com.vaadin.ui.UI;

import recording.TraceRecordingService;

import javax.servlet.annotation.WebServlet;

/**
 * The trace recording pages: the form for a new recording (the default view) and the
 * "TraceRecordings" list.
 */
@Theme("valo")
@StyleSheet("vaadin://trace.css")
public class TraceRecordingUI extends UI {

    /**
     * One store for the whole app, so that a page reload and every tab see the same recordings.
     */
    static final TraceRecordingService RECORDINGS = new TraceRecordingService();

    @Override
    protected void init(final VaadinRequest request) {
        final Navigator navigator = new Navigator(this, this);
        navigator.addView("", new NewTraceRecordingView(this, RECORDINGS));
        navigator.addView("TraceRecordings", new TraceRecordingsView(this, RECORDINGS));
    }

    /**
     * Serves the pages at the root of the app.
     */
    @WebServlet("/*")
    @VaadinServletConfiguration(ui = TraceRecordingUI.class, productionMode = false)
    public static class Servlet extends VaadinServlet {
    }
}
