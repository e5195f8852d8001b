package yo.alarm;

/** The alarm clock, created after the model load. */
public class AlarmController {
}
