package yo.host.ui.landscape.card;

/** The landscape card as a dialog, on tablets (its theme is a dialog's). */
public final class LandscapeCardDialogActivity extends LandscapeCardActivity {
}
