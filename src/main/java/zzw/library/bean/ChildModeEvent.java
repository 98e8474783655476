package zzw.library.bean;

/**
 * EventBus event sent when child mode is switched on or off.
 */
public class ChildModeEvent {
    public boolean isChildMode;

    public ChildModeEvent(boolean isChildMode) {
        this.isChildMode = isChildMode;
    }
}
