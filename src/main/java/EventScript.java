/**
 * The event script of a stage. WorldMap loads one only for a stage with an id, and no stage has
 * one yet.
 */
public class EventScript {
    int stageId = -1;
    boolean running;

    public void load(int stageId) {
        this.stageId = stageId;
        running = false;
    }

    public void start() {
        running = stageId != -1;
    }
}
