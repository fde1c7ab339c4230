/*
 * A button with a close icon and its own style name that closes the given window when clicked; the
 * borderless flag only adds the theme's borderless style.
 */
package components;

import com.vaadin.server.FontAwesome;
import com.vaadin.ui.Button;
import com.vaadin.ui.Window;
import com.vaadin.ui.themes.ValoTheme;

/**
 * The button in a window's title bar that closes that window.
 */
public class WindowCloseButton extends Button {

    public WindowCloseButton(final Window window, final boolean borderless, final String caption) {
        super(caption);
        setIcon(FontAwesome.TIMES);
        addStyleName("hmq-window-close");
        if (borderless) {
            addStyleName(ValoTheme.BUTTON_BORDERLESS);
        }
        addClickListener(new ClickListener() {
            @Override
            public void buttonClick(final ClickEvent clickEvent) {
                window.close();
            }
        });
    }
}
