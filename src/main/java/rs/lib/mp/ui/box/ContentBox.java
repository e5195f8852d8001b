package rs.lib.mp.ui.box;

import rs.lib.mp.ui.layout.LayoutContainer;

/** A box whose content is hidden until {@link #setContentVisible} shows it. */
public class ContentBox extends LayoutContainer {
    private boolean contentVisible;

    public ContentBox() {
        setVisible(false);
    }

    public boolean isContentVisible() {
        return contentVisible;
    }

    public void setContentVisible(boolean visible) {
        contentVisible = visible;
        setVisible(visible);
    }
}
