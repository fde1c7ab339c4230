package layouts;

import com.vaadin.ui.Button;
import com.vaadin.ui.HorizontalLayout;

/**
 * The row of a confirmation window's two buttons, the confirm button first.
 */
public class ConfirmButtonLayout extends HorizontalLayout {

    public ConfirmButtonLayout(final Button confirm, final Button cancel) {
        super(confirm, cancel);
        setSpacing(true);
        setWidth(100f, Unit.PERCENTAGE);
        setStyleName("hmq-confirm-buttons");
    }
}
