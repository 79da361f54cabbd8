/*
 * Stand-in for the Brightcove player SDK, which no registry serves: only the members that
 * VlcBrightCovePlugin and VlcOptions use. See the README.
 */
package com.brightcove.player.event;

/** Base of a component: keeps the emitter and adds its listeners there. */
public abstract class AbstractComponent implements Component {
    protected EventEmitter eventEmitter;

    public AbstractComponent(EventEmitter emitter, Class<? extends Component> componentClass) {
        eventEmitter = emitter;
    }

    public void addListener(String eventType, EventListener listener) {
        eventEmitter.on(eventType, listener);
    }
}
