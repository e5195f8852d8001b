package yo.lib.model.landscape;

import rs.lib.mp.task.Task;

/** Loads the landscape showcase; the host sets the version codes it compares against. */
public class LoadShowcaseTask extends Task {
    public static int ourShowcaseIntroductionVersionCode;
    public static int ourInstallVersionCode;
}
