package yo.lib.mp.model.location;

import rs.lib.mp.task.Task;

/** The weather of the selected location; its load task announces each load on its start signal. */
public class LocationWeather {
    private final Task loadTask = new Task();

    public Task getLoadTask() {
        return loadTask;
    }
}
